/*
 * Lets a user try a brand's candidate IR remotes one at a time. It loads the brand's remote list
 * in the background, from an in-memory cache, from a versioned file under the cache directory, or
 * by download. It then shows three test keys for the current remote and asks whether the device
 * reacted. index picks the current entry of remoteControls, keyCodes holds that entry's test keys,
 * and refreshUi redraws the counter, the prev/next buttons and the keys from these two lists. One
 * WeakHandler carries both the 50-second load fallback and the 2-second blaster check, so each
 * removeCallbacksAndMessages(null) cancels both. Answering yes opens EditRemoteActivity for the
 * current remote; answering no moves to the next remote, or shows a not-working panel after the
 * last one.
 */
package universal.tv.remote.control.forall.roku.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.bumptech.glide.Glide

import java.io.File
import java.util.Locale
import java.util.Timer

import org.json.JSONObject

import universal.tv.remote.control.forall.roku.R
import universal.tv.remote.control.forall.roku.base.BaseStatusBarActivity
import universal.tv.remote.control.forall.roku.entity.Brand
import universal.tv.remote.control.forall.roku.entity.RemoteControl
import universal.tv.remote.control.forall.roku.entity.RemoteControl.KeyCode
import universal.tv.remote.control.forall.roku.widget.MarqueeTextView
import universal.tv.remote.control.forall.roku.widget.RoundKeyView
import universal.tv.remote.control.forall.roku.widget.RoundRectView

import unnamed.BrandDataRepository
import unnamed.ConfigValues
import unnamed.DownloadFailureListener
import unnamed.DownloadResultCallback
import unnamed.DownloadSuccessListener
import unnamed.DownloadTimeoutTask
import unnamed.EditPageLoader
import unnamed.EventLogger
import unnamed.FeedbackDialog
import unnamed.FeedbackLauncher
import unnamed.ImageLoader
import unnamed.IrManager
import unnamed.IrUtils
import unnamed.KeyNames
import unnamed.LocalPrefs
import unnamed.NavButtonHelper
import unnamed.NetworkUtils
import unnamed.OkButtonClickListener
import unnamed.SingleClickListener
import unnamed.StatusBarUtils
import unnamed.StorageImageLoader
import unnamed.StorageProvider
import unnamed.TestKeys
import unnamed.TestPageLoader
import unnamed.WeakHandler

/**
 * Implements WeakHandler.Callback only so it can own handler. handleMessage ignores every message,
 * so the handler is used only for posted runnables.
 */
class RemoteControlTestActivity : BaseStatusBarActivity(), WeakHandler.Callback {

    /**
     * Chooses the "NG_" or "HP_" prefix of every logged event name. It is read from the "new_user"
     * extra in initView and saved across recreation.
     */
    var newUser = false
    /**
     * Null when the intent has no "BRAND" extra. In that case initView returns before wiring any
     * listener or starting a load.
     */
    var brand: Brand? = null
    /**
     * Position in remoteControls of the remote under test. The nav and "no" handlers keep it
     * within 0..size-1, and it is saved in instance state.
     */
    var index = DEFAULT_INDEX
    /**
     * True from the start of a load until its first result or the 50-second fallback. onLoaded
     * applies a list only while this is true, so a result that arrives after the fallback is
     * dropped.
     */
    var isLoading = false
    /**
     * Overlay flags. Each one records whether its panel is visible, so refreshUi and a recreated
     * instance can show the same panel again.
     */
    var isShowReaction = false
    var isShowIR = false
    var isShowNotWork = false

    /**
     * Map from view id to view, created on first use by findViewCached.
     */
    var viewCache: HashMap<Int, View>? = null
    /**
     * Brand name with underscores removed, for example "LG_TV" becomes "LGTV". An empty result
     * stops initView before any setup.
     */
    var brandName = ""
    /**
     * Candidate remotes for the brand. onLoaded appends to this list and never replaces it.
     */
    val remoteControls = ArrayList<RemoteControl>()
    /**
     * Test keys of remoteControls[index]. test_1..test_3 send entries 0..2, and refreshUi redraws
     * the key faces only when there are exactly three.
     */
    val keyCodes = ArrayList<KeyCode>()

    val handler: WeakHandler<RemoteControlTestActivity> = WeakHandler(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_remotecontrol_test_new
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun handleMessage(message: Message) {
        // ignore
    }

    override fun initView() {
        super.initView()
        StatusBarUtils.setColor(this, resources.getColor(R.color.light_gray), true)
        TestPageLoader.getInstance().load(this)
        // Comparing with true turns a missing extras bundle into false.
        newUser = intent.extras?.getBoolean("new_user") == true
        EventLogger.log(this, if (newUser) "NG_testpage_show" else "HP_testpage_show", "")
        brand = intent.extras?.getParcelable("BRAND")

        val currentBrand = brand ?: return
        brandName = currentBrand.name.toString().replace("_", "")
        if (TextUtils.isEmpty(brandName)) return
        findViewCached<MarqueeTextView>(R.id.title_tv).setMarqueeEnable(true)
        findViewCached<MarqueeTextView>(R.id.title_tv).text =
            String.format(getString(R.string.test_brand_remote), brandName)

        val logo = currentBrand.logo
        // Logos that start with BrandDataRepository.MIRROR go through ImageLoader. Any other
        // non-empty logo is treated as a path in the default storage reference and loaded by
        // Glide.
        if (logo != null && logo.startsWith(BrandDataRepository.MIRROR)) {
            ImageLoader.load(this, logo)
                .placeholder(R.drawable.ic_logo_brand_loading)
                .into(findViewCached<ImageView>(R.id.logo))
        } else if (!TextUtils.isEmpty(currentBrand.logo)) {
            Glide.with(this)
                .using(StorageImageLoader())
                .load(StorageProvider.getDefault().getReference().child(currentBrand.logo!!))
                .placeholder(R.drawable.ic_logo_brand_loading)
                .into(findViewCached<ImageView>(R.id.logo))
        }

        findViewCached<ImageView>(R.id.back).setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                finish()
            }
        })
        // Each test key sends the keyCodes entry at its position. The size checks make taps before
        // the keys load do nothing.
        findViewCached<RoundKeyView>(R.id.test_1).setOnKeyClickListener {
            if (keyCodes.size > 0) {
                sendTestKey(keyCodes[0])
            }
        }
        findViewCached<RoundKeyView>(R.id.test_2).setOnKeyClickListener {
            if (keyCodes.size > 1) {
                sendTestKey(keyCodes[1])
            }
        }
        findViewCached<RoundKeyView>(R.id.test_3).setOnKeyClickListener {
            if (keyCodes.size > 2) {
                sendTestKey(keyCodes[2])
            }
        }
        findViewCached<ImageView>(R.id.btn_pre).setOnClickListener {
            // Steps back one remote. Reaching 0 disables prev, and next is re-enabled unless the
            // new index is the last. Example: 3 remotes, index 1 becomes 0, prev is disabled and
            // next is enabled because 0 < 2.
            if (index > 0) {
                index--
                if (index == 0) {
                    NavButtonHelper.setEnabled(
                        findViewCached<ImageView>(R.id.btn_pre),
                        "btn_pre",
                        false,
                        this,
                        R.id.btn_pre
                    ).alpha = 0.3f
                }
                if (remoteControls.size > 1 && index < remoteControls.size - 1) {
                    NavButtonHelper.setEnabled(
                        findViewCached<ImageView>(R.id.btn_next),
                        "btn_next",
                        true,
                        this,
                        R.id.btn_next
                    ).alpha = 1.0f
                }
                // Also hides the reaction panel, then swaps keyCodes on the UI thread once the new
                // keys are computed.
                loadKeyCodes()
                EventLogger.log(this, if (newUser) "NG_testrightleft_click" else "HP_testrightleft_click", "")
            }
        }
        findViewCached<ImageView>(R.id.btn_next).setOnClickListener {
            // Mirrors btn_pre. Example: 3 remotes, index 1 becomes 2, next is disabled because 2
            // == size-1, and prev is enabled because index > 0.
            if (index < remoteControls.size - 1) {
                index++
                if (index == remoteControls.size - 1) {
                    NavButtonHelper.setEnabled(
                        findViewCached<ImageView>(R.id.btn_next),
                        "btn_next",
                        false,
                        this,
                        R.id.btn_next
                    ).alpha = 0.3f
                }
                if (remoteControls.size > 1 && index > 0) {
                    NavButtonHelper.setEnabled(
                        findViewCached<ImageView>(R.id.btn_pre),
                        "btn_pre",
                        true,
                        this,
                        R.id.btn_pre
                    ).alpha = 1.0f
                }
                loadKeyCodes()
                EventLogger.log(this, if (newUser) "NG_testrightleft_click" else "HP_testrightleft_click", "")
            }
        }
        // The "device did not respond" answer.
        findViewCached<RoundKeyView>(R.id.btn_no).setOnKeyClickListener {
            EventLogger.log(this, if (newUser) "NG_norespond_click" else "HP_norespond_click", "")
            hideReactionLayout()
            // With an IR blaster, it moves to the next remote, or shows the not-working panel once
            // the last remote has been tried.
            if (IrUtils.hasIrBlaster(this)) {
                if (index < remoteControls.size - 1) {
                    // Moving forward always leaves index above 0, so prev is enabled here. The
                    // next button is updated by refreshUi after loadKeyCodes finishes.
                    index++
                    NavButtonHelper.setEnabled(
                        findViewCached<ImageView>(R.id.btn_pre),
                        "btn_pre",
                        true,
                        this,
                        R.id.btn_pre
                    ).alpha = 1.0f
                    loadKeyCodes()
                } else {
                    showNotWorkLayout()
                }
            } else {
                // Without a blaster, the no-blaster panel shows a looping loading animation, and 2
                // seconds later showIrBlasterCheck swaps it for the tip and feedback button.
                showNoBlasterLayout()
                findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).visibility =
                    View.VISIBLE
                try {
                    // Uses software rendering only on API 21, 22 and 23.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).setRenderMode(
                            RenderMode.SOFTWARE
                        )
                    }
                    findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).loop(true)
                    findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).repeatCount =
                        LottieDrawable.INFINITE
                    findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).setAnimation("lottie/loading.json")
                    findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).playAnimation()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Shares handler with the load fallback, so showReactionLayout, onLoaded, a retry
                // or onDestroy cancels this check before it runs.
                handler.postDelayed({ showIrBlasterCheck() }, 2000)
            }
        }
        findViewCached<RoundKeyView>(R.id.btn_ok).setOnKeyClickListener {
            // Opens the editor for the remote under test, passing the new_user flag along. The
            // reaction panel is hidden after the launch so the test screen is clean on return.
            val control = remoteControls[index]
            val intent = Intent(this, EditRemoteActivity::class.java)
            intent.putExtra("remote_control", control)
            intent.putExtra("is_from_main", false)
            intent.putExtra("new_user", newUser)
            startActivity(intent)
            hideReactionLayout()
            EditPageLoader.getInstance().show(this)
        }
        // btn sits in the no-blaster panel, which showNoBlasterLayout hides and showIrBlasterCheck
        // reveals. It and btn_feedback open the same feedback screen and differ only in the logged
        // event.
        findViewCached<RoundRectView>(R.id.btn).setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                EventLogger.log(
                    this@RemoteControlTestActivity,
                    if (newUser) "NG_noIRfeedback_click" else "HP_noIRfeedback_click",
                    ""
                )
                FeedbackLauncher.start(this@RemoteControlTestActivity, false)
            }
        })
        findViewCached<RoundRectView>(R.id.btn_feedback).setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                EventLogger.log(
                    this@RemoteControlTestActivity,
                    if (newUser) "NG_yesIRfeedback_click" else "HP_yesIRfeedback_click",
                    ""
                )
                FeedbackLauncher.start(this@RemoteControlTestActivity, false)
            }
        })
        // The retry button inside empty_layout restarts the whole load, including its fallback
        // timer.
        findViewCached<View>(R.id.empty_layout).findViewById<Button>(R.id.btn_retry)
            .setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(v: View?) {
                    loadRemoteControls()
                }
            })

        // Locale.ROOT makes the uppercase result independent of the device locale; the Turkish
        // dotted i is one case it avoids.
        findViewCached<AppCompatTextView>(R.id.btn_feedback_tv).text =
            getString(R.string.feedback).uppercase(Locale.ROOT)
        findViewCached<AppCompatTextView>(R.id.fb_bt).text =
            getString(R.string.feedback).uppercase(Locale.ROOT)

        // The first load. The empty layout shows a loading state until refreshUi replaces it.
        loadRemoteControls()
    }

    /**
     * Logs the tap, sends the key through IrManager, then shows the panel that asks whether the
     * device reacted.
     */
    fun sendTestKey(keyCode: KeyCode) {
        EventLogger.log(
            this@RemoteControlTestActivity,
            if (newUser) "NG_testbutton_click" else "HP_testbutton_click",
            ""
        )
        IrManager.getInstance().send(keyCode)
        showReactionLayout()
    }

    /**
     * Strips BUTTON/KEY words case-insensitively and uppercases the rest. Example: "Key_Ok" loses
     * "Key" to give "_Ok", uppercases to "_OK", then the leading underscore goes to give "OK".
     * Only one leading underscore is removed, and names with neither word, like "VOL_UP", come
     * back only uppercased.
     */
    fun formatKeyName(keyName: String): String {
        // Null-free empty input is returned unchanged.
        if (TextUtils.isEmpty(keyName)) {
            return keyName
        }
        var transKeyName = keyName
        transKeyName = transKeyName.replace("BUTTON", "", true)
        transKeyName = transKeyName.replace("BUTTON_", "", true)
        transKeyName = transKeyName.replace("KEY", "", true)
        transKeyName = transKeyName.replace("KEY_", "", true)
        transKeyName = transKeyName.uppercase(Locale.getDefault())
        if (transKeyName.startsWith("_")) {
            transKeyName = transKeyName.substring(1)
        }
        return transKeyName
    }

    /**
     * The checking state of the no-blaster panel: the container shows, but the emoji, tip and
     * feedback button stay hidden. Clearing isShowIR stops a redraw from jumping straight to the
     * revealed state. showReactionLayout also calls this.
     */
    fun showNoBlasterLayout() {
        isShowIR = false
        findViewCached<ConstraintLayout>(R.id.no_blaster).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.emoji_layout).visibility = View.GONE
        findViewCached<AppCompatTextView>(R.id.no_blaster_tip).visibility = View.GONE
        findViewCached<RoundRectView>(R.id.btn).visibility = View.GONE
    }

    /**
     * Clears the flag as well, so refreshUi does not bring the panel back.
     */
    fun hideReactionLayout() {
        isShowReaction = false
        findViewCached<ConstraintLayout>(R.id.reaction_layout).visibility = View.GONE
    }

    /**
     * The revealed state of the blaster check. The views are set INVISIBLE rather than GONE so
     * they keep their layout space while the emoji is sized in a post, and then they are all shown
     * together.
     */
    fun showIrBlasterCheck() {
        isShowIR = true
        findViewCached<LinearLayout>(R.id.emoji_layout).visibility = View.INVISIBLE
        findViewCached<AppCompatTextView>(R.id.no_blaster_tip).visibility = View.INVISIBLE
        findViewCached<RoundRectView>(R.id.btn).visibility = View.INVISIBLE
        findViewCached<AppCompatTextView>(R.id.fb_bt).visibility = View.INVISIBLE
        findViewCached<AppCompatTextView>(R.id.fb_bt).requestLayout()
        // Size the emoji relative to the tip text, then reveal the layout
        findViewCached<LinearLayout>(R.id.emoji_layout).post {
            val textSize = findViewCached<AppCompatTextView>(R.id.no_blaster_tip).textSize
            // The emoji is 1.286 times the tip text size. Example: a tip of 14 gives about 18.
            findViewCached<AppCompatTextView>(R.id.emoji).textSize = textSize * 1.286f
            // Sets the width to the measured width of the emoji text at its new size.
            findViewCached<AppCompatTextView>(R.id.emoji).width =
                findViewCached<AppCompatTextView>(R.id.emoji).paint
                    .measureText(findViewCached<AppCompatTextView>(R.id.emoji).text.toString())
                    .toInt()
            findViewCached<ConstraintLayout>(R.id.no_blaster).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.emoji_layout).visibility = View.VISIBLE
            findViewCached<AppCompatTextView>(R.id.no_blaster_tip).visibility = View.VISIBLE
            findViewCached<RoundRectView>(R.id.btn).visibility = View.VISIBLE
            findViewCached<AppCompatTextView>(R.id.fb_bt).visibility = View.VISIBLE
            findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).visibility = View.GONE
            findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).cancelAnimation()
        }
    }

    /**
     * Shows the success dialog only when the feedback screen returns RESULT_SENT for
     * FeedbackLauncher.REQUEST_CODE. Both the top area and the OK button get an
     * OkButtonClickListener bound to the dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FeedbackLauncher.REQUEST_CODE && resultCode == FeedbackActivity.RESULT_SENT) {
            val resultDialog = FeedbackDialog(this)
            resultDialog.setCancelable(true)
            resultDialog.setContentView(R.layout.fb_layout_dialog_success)
            resultDialog.findViewById<View>(R.id.top_click_view)
                ?.setOnClickListener(OkButtonClickListener(resultDialog))
            resultDialog.findViewById<View>(R.id.bt_ok)
                ?.setOnClickListener(OkButtonClickListener(resultDialog))
            resultDialog.show()
        }
    }

    /**
     * Shown after the last remote gets a "no" answer. Its title is sized to 1.286 times the
     * description in a post that runs after the panel becomes visible.
     */
    fun showNotWorkLayout() {
        isShowNotWork = true
        findViewCached<ConstraintLayout>(R.id.not_work_layout).visibility = View.VISIBLE
        findViewCached<ConstraintLayout>(R.id.not_work_layout).post {
            findViewCached<AppCompatTextView>(R.id.not_work_title).textSize =
                findViewCached<AppCompatTextView>(R.id.not_work_des).textSize * 1.286f
        }
    }

    /**
     * Opens the reaction question and resets every other overlay. It puts the no-blaster panel
     * back into its checking state, clearing isShowIR, and hides the not-working panel. It also
     * empties handler, which drops the 2-second check and any pending 50-second load fallback.
     */
    fun showReactionLayout() {
        isShowReaction = true
        findViewCached<ConstraintLayout>(R.id.reaction_layout).visibility = View.VISIBLE
        showNoBlasterLayout()
        handler.removeCallbacksAndMessages(null)
        // cancel blaster check
        if (findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).visibility == View.VISIBLE) {
            findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).visibility = View.GONE
            findViewCached<LottieAnimationView>(R.id.checking_ir_blaster).cancelAnimation()
        }
        isShowNotWork = false
        findViewCached<ConstraintLayout>(R.id.not_work_layout).visibility = View.GONE
    }

    fun loadKeyCodes() {
        hideReactionLayout()
        // Runs TestKeys.from off the UI thread. keyCodes is changed and redrawn on the UI thread,
        // and only while index is still the one read here, so quick taps keep the last remote.
        val index = this.index
        // Read on the UI thread before the worker starts, so index must already be in range for
        // remoteControls.
        val control = this.remoteControls[index]
        Thread {
            val keys = TestKeys.from(control).keys
            this.runOnUiThread {
                if (index == this.index) {
                    this.keyCodes.clear()
                    this.keyCodes.addAll(keys)
                    // Redraws the keys, counter and nav buttons for the remote that was just
                    // reached.
                    this.refreshUi()
                }
            }
        }.start()
    }

    /**
     * Tries sources in order: the repository's memory cache, a cached file whose saved version
     * matches, then a download. If the download cannot start, it falls back to the mirror. Every
     * path reports through listener, which applies the result on the UI thread.
     */
    fun loadRemoteControls() {
        if (brand == null) {
            refreshUi()
            return
        }
        // Switches empty_layout to its loading state: spinner on, loading text, and the error icon
        // and retry button hidden.
        isLoading = true
        findViewCached<View>(R.id.empty_layout).visibility = View.VISIBLE
        findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading).visibility =
            View.VISIBLE
        findViewCached<View>(R.id.empty_layout).findViewById<AppCompatTextView>(R.id.loading_tx).text =
            getString(R.string.loading)
        findViewCached<View>(R.id.empty_layout).findViewById<ImageView>(R.id.loading_error).visibility =
            View.GONE
        findViewCached<View>(R.id.empty_layout).findViewById<Button>(R.id.btn_retry).visibility =
            View.GONE
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading)
                    .setRenderMode(RenderMode.SOFTWARE)
            }
            findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading)
                .loop(true)
            findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading).repeatCount =
                LottieDrawable.INFINITE
            findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading)
                .setAnimation("lottie/loading.json")
            findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading)
                .playAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Fallback after 50 seconds. If no result has arrived, isLoading is cleared and refreshUi
        // shows the failed state when the list is still empty. A retry first drops the fallback of
        // the load before it.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            isLoading = false
            refreshUi()
        }, 50000)

        // Cache checks, file reads and download setup all run off the UI thread.
        Thread {
            val repository = BrandDataRepository.getInstance()
            val currentBrand = brand!!
            val listener = object : BrandDataRepository.OnLoadListener {
                // Leaves remoteControls as it is and redraws. An empty list shows the failed state
                // with retry.
                override fun onFailed() {
                    runOnUiThread {
                        refreshUi()
                    }
                }

                override fun onLoaded(list: List<RemoteControl>?) = runOnUiThread {
                    // Runs on the UI thread, which also reads the lists and runs the fallback.
                    // Removes every pending callback on handler, including the 50-second fallback
                    // above and any 2-second blaster check.
                    handler.removeCallbacksAndMessages(null)
                    if (isLoading) {
                        isLoading = false
                        list?.let {
                            remoteControls.addAll(it)
                        }
                        // Protects against an index restored from saved state that is outside a
                        // shorter list. In that case keyCodes stays empty and no keys are drawn.
                        if (index >= 0 && remoteControls.size > 0 && index < remoteControls.size) {
                            keyCodes.clear()
                            keyCodes.addAll(TestKeys.from(remoteControls[index]).keys)
                        }
                        refreshUi()
                    }
                }
            }
            // The memory cache is keyed by brand name. A hit skips both disk and network.
            if (repository.cache.isNotEmpty()) {
                if (repository.cache.containsKey(currentBrand.name)) {
                    listener.onLoaded(repository.cache[currentBrand.name])
                    return@Thread
                }
            }
            val name = currentBrand.name
            // All brand data lives under cacheDir/remoteControl/. A second mkdirs is tried if the
            // path still is not a directory.
            val dir = File(cacheDir.absolutePath + "/remoteControl/")
            if (!dir.exists()) {
                dir.mkdirs()
                if (!dir.isDirectory) {
                    dir.mkdirs()
                }
            }
            val dataFile = File(dir.absolutePath + File.separator + name)
            // brand_version is a JSON object of brand name to version. A parse failure or a
            // missing entry gives an empty string, which becomes "1". Example: with {"sony":"3"},
            // brand sony gets "3" and any other brand gets "1".
            val versions = ConfigValues.getString("brand_version", "")
            var version: String
            try {
                version = JSONObject(versions).optString(name)
            } catch (e: Exception) {
                e.printStackTrace()
                version = ""
            }
            if (TextUtils.isEmpty(version)) {
                version = "1"
            }
            // Reuse the cached brand data when its saved version matches
            if (dataFile.exists()) {
                // The version of the file on disk is stored in LocalPrefs under the brand name.
                // The file is reused only when that value is non-empty and equals the current
                // version.
                val savedVersion = LocalPrefs.getString(this, name, "")
                if (!TextUtils.isEmpty(savedVersion) && savedVersion == version) {
                    repository.loadFromFile(dataFile, currentBrand, listener)
                    return@Thread
                }
            }
            // The callback gets the repository, file, version and listener so it can finish the
            // load. With no network, it is told straight away that the download failed.
            val callback = DownloadResultCallback(repository, this, name, version, dataFile, currentBrand, listener)
            if (!NetworkUtils.isAvailable(this)) {
                callback.onResult(false)
            } else {
                val zipDir = File(cacheDir.absolutePath + "/remoteControl/")
                if (!zipDir.exists()) {
                    zipDir.mkdirs()
                    if (!zipDir.isDirectory) {
                        zipDir.mkdirs()
                    }
                }
                // The download target is <brand name>.zip next to the data file. createNewFile
                // does nothing if the file already exists.
                val zipFile = File(zipDir.absolutePath + File.separator + name + ".zip")
                zipFile.createNewFile()
                try {
                    // The object path includes the version, for example version "1" and brand name
                    // "X" give /android/brands/data/1/X.zip. A new version therefore fetches a
                    // different object.
                    val reference = StorageProvider.getForUrl("gs://YOUR_STORAGE_BUCKET").getReference()
                        .child("/android/brands/data/$version/$name.zip")
                    val task = reference.getFile(zipFile)
                    // Schedules DownloadTimeoutTask 15 seconds after the download starts, on a
                    // non-daemon Timer named fb_timeout. The success and failure listeners share
                    // the same callback.
                    Timer("fb_timeout", false).schedule(
                        DownloadTimeoutTask(repository, reference, this, name, zipFile, callback),
                        15000
                    )
                    task.addOnSuccessListener(DownloadSuccessListener(zipFile, this, name, callback))
                    task.addOnFailureListener(DownloadFailureListener(repository, this, name, zipFile, callback))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Logs the exception message and the brand name before switching sources.
                    EventLogger.log(this, "branddata_fbload_fail", "${e.message},$name")
                    // Fall back to the HTTP mirror when the storage download cannot start
                    repository.downloadFromUrl(
                        this,
                        zipFile,
                        BrandDataRepository.mirrorDataUrl(name),
                        name,
                        callback
                    )
                }
            }
        }.start()
    }

    /**
     * With no remotes, it shows the failed state with retry and stops. Otherwise it hides
     * empty_layout, sets the nav buttons, counter and keys, and reshows whichever overlay flags
     * are set.
     */
    fun refreshUi() {
        if (remoteControls.isEmpty()) {
            findViewCached<View>(R.id.empty_layout).visibility = View.VISIBLE
            findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading)
                .cancelAnimation()
            findViewCached<View>(R.id.empty_layout).findViewById<LottieAnimationView>(R.id.loading).visibility =
                View.GONE
            findViewCached<View>(R.id.empty_layout).findViewById<AppCompatTextView>(R.id.loading_tx).text =
                getString(R.string.load_failed)
            findViewCached<View>(R.id.empty_layout).findViewById<ImageView>(R.id.loading_error).visibility =
                View.VISIBLE
            findViewCached<View>(R.id.empty_layout).findViewById<Button>(R.id.btn_retry).visibility =
                View.VISIBLE
            return
        }
        findViewCached<View>(R.id.empty_layout).visibility = View.GONE

        // Zero or one remote leaves nothing to step to, so both nav buttons are disabled.
        if (remoteControls.size <= 1) {
            NavButtonHelper.setEnabled(
                findViewCached<ImageView>(R.id.btn_next),
                "btn_next",
                false,
                this,
                R.id.btn_next
            ).alpha = 0.3f
            NavButtonHelper.setEnabled(
                findViewCached<ImageView>(R.id.btn_pre),
                "btn_pre",
                false,
                this,
                R.id.btn_pre
            ).alpha = 0.3f
        } else {
            // Example: 3 remotes at index 2 disables next and enables prev; at index 0 next is
            // enabled and prev is disabled.
            if (index == remoteControls.size - 1) {
                NavButtonHelper.setEnabled(
                    findViewCached<ImageView>(R.id.btn_next),
                    "btn_next",
                    false,
                    this,
                    R.id.btn_next
                ).alpha = 0.3f
            } else {
                NavButtonHelper.setEnabled(
                    findViewCached<ImageView>(R.id.btn_next),
                    "btn_next",
                    true,
                    this,
                    R.id.btn_next
                ).alpha = 1.0f
            }
            if (index == 0) {
                NavButtonHelper.setEnabled(
                    findViewCached<ImageView>(R.id.btn_pre),
                    "btn_pre",
                    false,
                    this,
                    R.id.btn_pre
                ).alpha = 0.3f
            } else {
                NavButtonHelper.setEnabled(
                    findViewCached<ImageView>(R.id.btn_pre),
                    "btn_pre",
                    true,
                    this,
                    R.id.btn_pre
                ).alpha = 1.0f
            }
        }

        // The counter reads like "2/5", with only the current position in bold.
        val numberStr = (index + 1).toString()
        val sp = SpannableString(numberStr + "/" + remoteControls.size.toString())
        sp.setSpan(StyleSpan(Typeface.BOLD), 0, numberStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewCached<AppCompatTextView>(R.id.num_tv).text = sp

        // Key faces are redrawn only when there are exactly three keys. With any other count, the
        // previous labels stay.
        if (keyCodes.size == 3) {
            val codeKey = keyCodes[0]
            // The power key gets color_power, and every other first key gets translucent black.
            if (codeKey.key == KeyNames.POWER) {
                findViewCached<RoundKeyView>(R.id.test_1).setNormalColor(
                    ContextCompat.getColor(this, R.color.color_power)
                )
            } else {
                findViewCached<RoundKeyView>(R.id.test_1).setNormalColor(
                    Color.parseColor("#CC000000")
                )
            }
            findViewCached<RoundKeyView>(R.id.test_1).setKey(
                keyCodes[0].icon,
                formatKeyName(keyCodes[0].key)
            )
            findViewCached<RoundKeyView>(R.id.test_2).setKey(
                keyCodes[1].icon,
                formatKeyName(keyCodes[1].key)
            )
            findViewCached<RoundKeyView>(R.id.test_3).setKey(
                keyCodes[2].icon,
                formatKeyName(keyCodes[2].key)
            )
        }
        // The order matters. showReactionLayout clears isShowIR and isShowNotWork, so when the
        // reaction flag is set, the two checks after it find false.
        if (isShowReaction) {
            showReactionLayout()
        }
        if (isShowIR) {
            showIrBlasterCheck()
        }
        if (isShowNotWork) {
            showNotWorkLayout()
        }
    }

    /**
     * Back always closes this screen directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // index and the overlay flags are restored before super.onCreate. onLoaded later uses
            // the restored index to choose which remote's keys to load.
            index = savedInstanceState.getInt("index")
            isShowReaction = savedInstanceState.getBoolean("isShowReaction")
            isShowIR = savedInstanceState.getBoolean("isShowIR")
            isShowNotWork = savedInstanceState.getBoolean("isShowNotWork")
            newUser = savedInstanceState.getBoolean("isNewUser")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves exactly the fields that onCreate restores, under the same keys.
        outState.putInt("index", index)
        outState.putBoolean("isShowReaction", isShowReaction)
        outState.putBoolean("isShowIR", isShowIR)
        outState.putBoolean("isShowNotWork", isShowNotWork)
        outState.putBoolean("isNewUser", newUser)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending load fallback or blaster check so neither runs after destroy.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Testing starts at the first remote.
         */
        const val DEFAULT_INDEX = 0
    }
}
