/*
 * Draws a remote key as a centred white-text view over one oval drawable. The colour is set on
 * that drawable, and the pressed state is shown by lowering the drawable's alpha.
 */
package universal.tv.remote.control.forall.roku.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A round key: a circle in its normal colour (darker while pressed) with its icon over its label.
 */
class RoundKeyView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Held as a field so that setNormalColor and setPressed both change the very drawable used as
     * the background.
     */
    private val circle = GradientDrawable().apply { shape = GradientDrawable.OVAL }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = circle
        setNormalColor(Color.parseColor("#CC000000"))
    }

    fun setNormalColor(color: Int) {
        circle.setColor(color)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Alpha is 160 of 255 while pressed and back to a full 255 on release.
        circle.alpha = if (pressed) 160 else 255
    }

    /** A key with icon 0 shows its label alone. */
    fun setKey(icon: Int, name: String) {
        // The icon goes in the top slot, above the label. A resource id of 0 puts no drawable
        // there.
        setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
        text = name
    }

    fun setOnKeyClickListener(listener: View.OnClickListener) {
        setOnClickListener(listener)
    }
}
