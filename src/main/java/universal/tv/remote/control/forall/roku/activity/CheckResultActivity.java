/*
 * Shows whether the device has an IR blaster and routes the user onward. initView first marks the
 * user as no longer new, stores the check result in isCheckPassed, then shows one of two states of
 * the same layout and logs which state was shown. The back icon and the hardware back key both
 * return to IRDescriptionActivity and close this screen, and retry does the same with is_checking
 * set. Next opens BrandListActivity as a new user while this screen stays open. Views are looked
 * up once through findCachedView.
 */
package universal.tv.remote.control.forall.roku.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

import universal.tv.remote.control.forall.roku.R;
import universal.tv.remote.control.forall.roku.base.BaseStatusBarActivity;

import unnamed.EventLogger;
import unnamed.IrUtils;
import unnamed.LocalPrefs;
import unnamed.SingleClickListener;

/**
 * IR设备检查结果页面
 */
public final class CheckResultActivity extends BaseStatusBarActivity {
    /**
     * Set once in initView and read again when next is clicked, to choose which event to log.
     */
    public boolean isCheckPassed;

    @Override
    public void initView() {
        super.initView();
        // Cleared on every visit, so reaching this screen ends the new-user state whether the
        // check passes or not.
        LocalPrefs.putBoolean(this, "key_new_user", false);
        isCheckPassed = IrUtils.hasIrBlaster(this);

        if (isCheckPassed) {
            EventLogger.log(this, "NG_IRcheckyes_show", "");

            final TextView txtTip_1 = (AppCompatTextView) findCachedView(R.id.success_tip_1);
            txtTip_1.setText(getString(R.string.check_success_tip));

            final TextView txtContinue = (AppCompatTextView) findCachedView(R.id.continue_tv);
            txtContinue.setVisibility(View.VISIBLE);

            final Button retry = (Button) findCachedView(R.id.btn_retry);
            retry.setVisibility(View.GONE);

            final TextView txtOr = (AppCompatTextView) findCachedView(R.id.or_tv);
            txtOr.setVisibility(View.GONE);

            // The divider lines are hidden only on success; the fail branch leaves them as the
            // layout sets them.
            final View lineLeft = findCachedView(R.id.line_1);
            lineLeft.setVisibility(View.GONE);

            final View lineRight = findCachedView(R.id.line_2);
            lineRight.setVisibility(View.GONE);

            final TextView tipsBottom = (AppCompatTextView) findCachedView(R.id.tip_bottom);
            tipsBottom.setVisibility(View.GONE);

            final ImageView imgResult = (ImageView) findCachedView(R.id.img);
            imgResult.setImageResource(R.drawable.ic_img_guide_yes);
        } else {
            EventLogger.log(this, "NG_IRcheckno_show", "");

            final TextView txtTip_1 = (AppCompatTextView) findCachedView(R.id.success_tip_1);
            txtTip_1.setText(getString(R.string.check_fail_tip));

            final TextView txtContinue = (AppCompatTextView) findCachedView(R.id.continue_tv);
            txtContinue.setVisibility(View.GONE);

            final Button retry = (Button) findCachedView(R.id.btn_retry);
            retry.setVisibility(View.VISIBLE);

            final TextView txtOr = (AppCompatTextView) findCachedView(R.id.or_tv);
            txtOr.setVisibility(View.VISIBLE);

            final TextView tipsBottom = (AppCompatTextView) findCachedView(R.id.tip_bottom);
            // The fail hint is a format string whose placeholder is filled with the text of
            // rp_next.
            tipsBottom.setText(String.format(getString(R.string.check_fail_tip_2), getString(R.string.rp_next)));
            tipsBottom.setVisibility(View.VISIBLE);

            final ImageView imgResult = (ImageView) findCachedView(R.id.img);
            imgResult.setImageResource(R.drawable.ic_img_guide_no);
        }


        final ImageView back = (ImageView) findCachedView(R.id.back);
        back.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(CheckResultActivity.this, IRDescriptionActivity.class));
                finish();
            }
        });

        Button btnReTry = (Button) findCachedView(R.id.btn_retry);
        btnReTry.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventLogger.log(CheckResultActivity.this, "NG_IRchecknoagain_click", "");

                Intent intent = new Intent(CheckResultActivity.this, IRDescriptionActivity.class);
                // Only the retry path adds is_checking set to true; both back paths start
                // IRDescriptionActivity without it.
                intent.putExtra("is_checking", true);
                startActivity(intent);

                finish();
            }
        });

        Button btnNext = (Button) findCachedView(R.id.btn_next);
        btnNext.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventLogger.log(CheckResultActivity.this, isCheckPassed ? "NG_IRcheckyesnext_click" : "NG_IRchecknonext_click", "");

                Intent intent = new Intent(CheckResultActivity.this, BrandListActivity.class);
                intent.putExtra("new_user", true);
                // This screen is not finished here, so it stays beneath BrandListActivity in the
                // back stack.
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes to IRDescriptionActivity like the back icon, in place of the default
        // back behavior; other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, IRDescriptionActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_result;
    }
    /**
     * Created lazily on the first lookup and keyed by view id.
     */
    public HashMap<Integer, View> viewCache;

    /**
     * Returns the cached view for an id, or finds and stores it. A null result from findViewById
     * is stored too, so the next call for that id searches again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
