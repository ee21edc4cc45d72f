/*
 * Opens FeedbackActivity for a result under request code 601, passing whether it was opened from
 * the main screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import universal.tv.remote.control.forall.roku.activity.FeedbackActivity;

public final class FeedbackLauncher {
    /**
     * Results for this request come back carrying this code.
     */
    public static final int REQUEST_CODE = 601;

    /**
     * Opens the feedback screen; a sent feedback comes back as result 602 to request 601.
     */
    public static void start(Activity activity, boolean isFromMain) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("is_from_main", isFromMain);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
