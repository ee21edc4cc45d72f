/*
 * A debounce base for click handlers; subclasses put their click logic in onSingleClick.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click to onSingleClick and drops a repeat that comes within MIN_INTERVAL ms of the last
 * one passed on.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    /**
     * Starting at -500 lets the very first click through even when elapsedRealtime is 0. Example:
     * clicks at 1000, 1300 and 1600 ms pass the first and third.
     */
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
