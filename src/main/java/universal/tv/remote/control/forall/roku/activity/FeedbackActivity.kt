/*
 * Logs the feedback text as a feedback_send event and hands RESULT_SENT back to the activity that
 * started this screen for a result.
 */
package universal.tv.remote.control.forall.roku.activity

import android.widget.Button
import android.widget.EditText
import universal.tv.remote.control.forall.roku.R
import universal.tv.remote.control.forall.roku.base.BaseStatusBarActivity
import unnamed.EventLogger

/**
 * The feedback screen: a sent text goes to the event log and the screen closes with RESULT_SENT.
 * An empty text is not sent.
 */
class FeedbackActivity : BaseStatusBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        super.initView()
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            // Trimming first means text made only of spaces counts as empty, so the tap does
            // nothing.
            val text = findViewById<EditText>(R.id.feedback_et).text.toString().trim()
            if (text.isNotEmpty()) {
                EventLogger.log(this, "feedback_send", text)
                setResult(RESULT_SENT)
                finish()
            }
        }
    }

    companion object {
        /**
         * FeedbackLauncher starts this screen with request code 601, and this result comes back
         * paired with it.
         */
        const val RESULT_SENT = 602
    }
}
