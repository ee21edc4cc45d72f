/*
 * Enables or disables a navigation arrow view and returns that same view, so the caller can keep
 * working with it.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class NavButtonHelper {

    /**
     * Sets the arrow's enabled state and returns it, for the caller to set its alpha.
     */
    public static View setEnabled(View view, String name, boolean enabled, Context context, int id) {
        view.setEnabled(enabled);
        return view;
    }
}
