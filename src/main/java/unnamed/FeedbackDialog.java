/*
 * A plain dialog with no title bar. requestWindowFeature runs in the constructor, before any
 * content is set, as the platform requires.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The dialog that tells a feedback was sent; its caller gives it its content.
 */
public class FeedbackDialog extends Dialog {

    public FeedbackDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
