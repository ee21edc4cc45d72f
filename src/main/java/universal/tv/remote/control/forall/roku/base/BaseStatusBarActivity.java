/*
 * Base for screens that show one layout and then wire up its views. Subclasses supply the layout
 * id and may override initView.
 */
package universal.tv.remote.control.forall.roku.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the content view from getLayoutId(), then calls initView().
 */
public abstract class BaseStatusBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initView runs after setContentView, so findViewById already finds the layout's views
        // inside it.
        initView();
    }

    public abstract int getLayoutId();

    public void initView() {
    }
}
