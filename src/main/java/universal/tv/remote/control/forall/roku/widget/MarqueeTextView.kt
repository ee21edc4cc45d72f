/*
 * A text view that switches between a single scrolling marquee line and plain text ellipsized at
 * the end.
 */
package universal.tv.remote.control.forall.roku.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text view whose text, once marquee is enabled, scrolls when it is too long to fit.
 */
class MarqueeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setMarqueeEnable(enable: Boolean) {
        setSingleLine(enable)
        ellipsize = if (enable) TextUtils.TruncateAt.MARQUEE else TextUtils.TruncateAt.END
        // A limit of -1 makes the marquee repeat without end.
        marqueeRepeatLimit = -1
        // The marquee scrolls only while the view is selected.
        isSelected = enable
    }
}
