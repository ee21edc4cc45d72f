/*
 * Runs a simulated IR check screen with an idle state and a checking state, chosen by isChecking
 * and redrawn by refreshViewState. Tapping the check button sets isChecking, switches the views
 * and starts a three-second ValueAnimator. ProgressEvaluator shapes that animator's values, which
 * fill the progress bar and slide the percent label along it. When the animator ends with
 * isChecking still true, CheckResultActivity opens. The back view and the back key cancel a
 * running check instead of closing the screen, and onNewIntent can restart a check on the existing
 * instance.
 */
package universal.tv.remote.control.forall.roku.activity

import android.animation.Animator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.RenderMode
import kotlinx.android.synthetic.main.activity_ir_description.*
import java.util.Locale
import universal.tv.remote.control.forall.roku.R
import universal.tv.remote.control.forall.roku.base.BaseStatusBarActivity
import unnamed.EventLogger
import unnamed.MathUtils
import unnamed.SingleClickListener

class IRDescriptionActivity : BaseStatusBarActivity() {
    private var isChecking = false
    private var animator: ValueAnimator? = null

    /**
     * Last integer percent written to the views, so an update only redraws when the rounded value
     * changes.
     */
    private var progress = 0
    private var animatedProgress = 0

    /**
     * Cached on the first update and then changed in place on each later step.
     */
    private var progressParams: ConstraintLayout.LayoutParams? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_ir_description
    }

    override fun initView() {
        super.initView()
        EventLogger.log(this, "NG_IRinfo_show", "")
        isChecking = intent.getBooleanExtra("is_checking", false)

        back.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                if (isChecking) {
                    isChecking = false
                    animator?.cancel()
                    wifi_lottie.cancelAnimation()
                    refreshViewState()
                } else {
                    finish()
                }
            }
        })

        // Locale.ROOT keeps the upper-casing the same on every device locale, so Turkish dotted
        // and dotless i rules never apply.
        btn_ir_check.text = getString(R.string.check_ir).uppercase(Locale.ROOT)

        btn_ir_check.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                isChecking = true
                refreshViewState()
                startCheckAnimation()
            }
        })

        refreshViewState()
    }

    private fun startCheckAnimation() {
        // ProgressEvaluator never reads the 0 and 90 given here. With a linear interpolator over
        // 3000 ms, fraction is elapsed time divided by 3000, so fraction 0.14 is reached at 420
        // ms.
        animator = ValueAnimator.ofObject(ProgressEvaluator(), 0, 90).apply {
            duration = 3000
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                animatedProgress = animation.animatedValue as Int
                // Many frames round to the same integer, and this check skips writing the same
                // text and margin again.
                if (progress != animatedProgress) {
                    progress = animatedProgress
                    progressbar.progress = progress
                    progress_tv.text = "${progress}%"

                    if (progressParams == null) {
                        progressParams = progress_tv.layoutParams as ConstraintLayout.LayoutParams
                    }
                    progressParams?.let { layoutParams ->
                        val start = resources.getDimensionPixelOffset(R.dimen.dp_88)
                        // Centres the label over the filled end of the bar. For example, with
                        // start 200, bar width 600, progress 50 and label width 80: 200 + 300 - 40
                        // = 460 px.
                        val left = (start + progressbar.width * progress / 100f - progress_tv.width / 2f).toInt()
                        layoutParams.leftMargin = left
                    }
                }
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit
                // This also runs after cancel(). Back and onDestroy clear isChecking before calling
                // cancel(), and that order keeps a cancelled check from opening the result screen.
                override fun onAnimationEnd(animation: Animator) {
                    if (isChecking) {
                        startActivity(
                            Intent(
                                this@IRDescriptionActivity,
                                CheckResultActivity::class.java
                            )
                        )
                    }
                }

                override fun onAnimationCancel(animation: Animator) = Unit
                override fun onAnimationRepeat(animation: Animator) = Unit
            })

            start()
        }
    }

    private fun refreshViewState() {
        val strDes = getString(R.string.before_start)
        // The string must contain a newline, or indexOf returns -1 and substring throws. Text from
        // the newline onward, newline included, goes here, and the text before it goes to des_tv_1
        // in the idle branch.
        des_tv_2.text = strDes.substring(strDes.indexOf("\n"))
        if (isChecking) {
            // Logged on every redraw in the checking state, including the one in onNewIntent.
            EventLogger.log(this, "NG_IRcheck_show", "")
            progressbar.visibility = View.VISIBLE
            progress_tv.visibility = View.VISIBLE

            des_tv_1.text = getString(R.string.checking)

            btn_ir_check.visibility = View.GONE

            wifi_lottie.visibility = View.VISIBLE
            img_wifi.visibility = View.GONE

            try {
                //Android 5.0-6.0 上 lottie 使用软件渲染
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP
                    || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1
                    || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M
                ) {
                    wifi_lottie.setRenderMode(RenderMode.SOFTWARE)
                }
                wifi_lottie.loop(true)
                wifi_lottie.setRepeatCount(ValueAnimator.INFINITE)
                wifi_lottie.setAnimation("lottie/wifi_anim_red.json")
                wifi_lottie.playAnimation()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            img_wifi.visibility = View.VISIBLE
            wifi_lottie.visibility = View.GONE
            progressbar.visibility = View.GONE
            progress_tv.visibility = View.GONE
            des_tv_1.text = strDes.substring(0, strDes.indexOf("\n"))
            btn_ir_check.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isChecking = false
        animator?.cancel()
    }

    /**
     * Handles back the same way as the back view and always consumes the key, so the default back
     * handling never runs here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChecking) {
                isChecking = false
                animator?.cancel()
                wifi_lottie.cancelAnimation()
                refreshViewState()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing intent or extra gives false, so the screen then shows the idle state.
        isChecking = intent?.getBooleanExtra("is_checking", false) == true
        if (isChecking) {
            // Resets the visible bar and text to zero before the new animator's first update
            // arrives.
            progress_tv.text = "0%"
            progressbar.progress = 0
            startCheckAnimation()
        }
        refreshViewState()
    }

    /**
     * Builds a staged progress curve out of straight-line pieces that meet at the stage
     * boundaries. Examples: fraction 0.1 gives 164 × 0.1 = 16.4, shown as 16. Fraction 0.42 gives
     * 59 + 0 = 59. Fraction 1.0 gives 75 + 156.25 × 0.16 = 100. The pieces after the second all
     * end just under the next one's start. For example, at 0.7 the fourth piece gives 59 + 21.4 ×
     * 0.14 ≈ 61.996, which truncates to 61 before the fifth piece starts at 62.
     */
    class ProgressEvaluator : TypeEvaluator<Any> {
        override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
            // 按动画进度分段计算进度值
            return (if (fraction < 0.14f) {
                (164 * fraction)
            } else if (fraction < 0.28f) {
                MathUtils.scaleFrom(fraction, 0.14f, 28, 23)
            } else if (fraction < 0.42f) {
                (27 + 228.5 * (fraction - 0.28f))
            } else if (fraction < 0.56f) {
                (59 + 21.4 * (fraction - 0.42f))
            } else if (fraction < 0.7f) {
                (62 + 71.4 * (fraction - 0.56f))
            } else if (fraction < 0.84f) {
                (72 + 21.4 * (fraction - 0.7f))
            } else {
                (75 + 156.25 * (fraction - 0.84f))
            }).toInt()
        }
    }
}
