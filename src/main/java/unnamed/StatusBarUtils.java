/*
 * Sets an activity's status bar colour and, when asked, the flag for dark icons on a light bar.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class StatusBarUtils {

    /**
     * Colours the status bar; lightIcons asks for dark icons on a light bar (Android 6 and up).
     */
    public static void setColor(Activity activity, int color, boolean lightIcons) {
        activity.getWindow().setStatusBarColor(color);
        // The light-bar flag exists only from API 23; older versions get the colour alone. OR-ing
        // the flag in keeps the UI flags already set.
        if (lightIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
