/*
 * A click listener that closes one dialog, for its OK button.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog it was given.
 */
public class OkButtonClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public OkButtonClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
