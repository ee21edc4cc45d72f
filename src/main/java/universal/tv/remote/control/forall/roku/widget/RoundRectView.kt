/*
 * A frame with a rounded accent-coloured background and padding, all set once in the constructor.
 */
package universal.tv.remote.control.forall.roku.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import universal.tv.remote.control.forall.roku.R

/**
 * A clickable rounded rectangle that holds its text.
 */
class RoundRectView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        val density = resources.displayMetrics.density
        background = GradientDrawable().apply {
            // Sizes are in dp scaled by density. At a density of 2.0 the corner radius is 48 px.
            cornerRadius = 24 * density
            setColor(ContextCompat.getColor(context, R.color.accent))
        }
        val padding = (12 * density).toInt()
        // Horizontal padding is twice the vertical padding. At density 2.0 that is 24 px top and
        // bottom and 48 px left and right.
        setPadding(2 * padding, padding, 2 * padding, padding)
        isClickable = true
    }
}
