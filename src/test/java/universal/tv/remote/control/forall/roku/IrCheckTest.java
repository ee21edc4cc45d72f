/*
 * Robolectric tests of the IR check flow. The description page runs a three-second check driven by
 * animation frames, then opens the result page. The result page passes or fails depending on
 * whether IrDeviceStub installed an emitter. pauseFrames makes frames advance only with the looper
 * clock, and advance() moves that clock in 16 ms steps. removeIrDevice uninstalls the stub after
 * each test so an emitter never carries over into the next.
 */
package universal.tv.remote.control.forall.roku;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.tv.remote.control.forall.roku.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.IrDeviceStub;
import universal.tv.remote.control.forall.roku.activity.BrandListActivity;
import universal.tv.remote.control.forall.roku.activity.CheckResultActivity;
import universal.tv.remote.control.forall.roku.activity.IRDescriptionActivity;
import unnamed.LocalPrefs;

@RunWith(RobolectricTestRunner.class)
public class IrCheckTest {

    /** Frames then come as the clock moves, so that a check takes its 3 seconds. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void removeIrDevice() {
        IrDeviceStub.uninstall();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Moves the clock frame by frame. */
    private static void advance(int millis) {
        // A duration that isn't a multiple of 16 rounds up to whole steps; for example 1500 runs
        // 94 steps, or 1504 ms, and 1600 runs exactly 100.
        for (int i = 0; i < millis; i += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherRunsThreeSecondCheckThenOpensResult() {
        IRDescriptionActivity activity = Robolectric.buildActivity(IRDescriptionActivity.class).setup().get();
        assertEquals("Before you start", text(activity, R.id.des_tv_1));
        assertTrue(text(activity, R.id.des_tv_2).startsWith("\nYour phone needs an IR blaster"));
        assertEquals("CHECK IR", text(activity, R.id.btn_ir_check));

        activity.findViewById(R.id.btn_ir_check).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.btn_ir_check));
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressbar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.wifi_lottie));
        // About halfway through the 3 s check, the bar must sit strictly between 0 and 100, its
        // percentage text must match, and nothing has opened yet.
        advance(1500);
        int progress = ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress();
        assertTrue(progress > 0 && progress < 100);
        assertEquals(progress + "%", text(activity, R.id.progress_tv));
        assertNull(nextStarted(activity));

        // 1504 + 1600 ms is just past 3 s, so the result page has opened by now.
        advance(1600);
        assertEquals(CheckResultActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backCancelsRunningCheckAndReopeningStartsANewOne() {
        ActivityController<IRDescriptionActivity> controller = Robolectric.buildActivity(IRDescriptionActivity.class).setup();
        IRDescriptionActivity activity = controller.get();
        activity.findViewById(R.id.btn_ir_check).performClick();
        advance(1000);

        // Back during a check is consumed, returning true, and it resets the page instead of
        // closing it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_ir_check));
        assertEquals(View.GONE, visibility(activity, R.id.progressbar));
        assertEquals("Before you start", text(activity, R.id.des_tv_1));
        // Running past what was left of the original 3 s shows the cancelled check never completes
        // later.
        advance(3000);
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());

        // is_checking in a new intent, as the result page's retry sends, starts a fresh check from
        // 0%; 3100 ms, or 194 steps, lets it finish.
        controller.newIntent(new Intent().putExtra("is_checking", true));
        assertEquals("0%", text(activity, R.id.progress_tv));
        assertEquals(View.GONE, visibility(activity, R.id.btn_ir_check));
        advance(3100);
        assertEquals(CheckResultActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The page keeps its checking state under the result page: back first leaves it, then closes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultWithEmitterPassesAndNextOpensBrandList() {
        IrDeviceStub.install();
        CheckResultActivity activity = Robolectric.buildActivity(CheckResultActivity.class).setup().get();
        // With the stub installed the check passes; either outcome clears key_new_user, as the
        // failing test also asserts.
        assertTrue(activity.isCheckPassed);
        assertEquals(activity.getString(R.string.check_success_tip), text(activity, R.id.success_tip_1));
        assertEquals(View.VISIBLE, visibility(activity, R.id.continue_tv));
        // On a pass, every retry and failure hint is hidden.
        for (int id : new int[] {R.id.btn_retry, R.id.or_tv, R.id.line_1, R.id.line_2, R.id.tip_bottom}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
        // getCreatedFromResId tells which drawable resource the result image was built from.
        assertEquals(R.drawable.ic_img_guide_yes,
                shadowOf(((ImageView) activity.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertFalse(activity.getSharedPreferences(LocalPrefs.NAME, 0).getBoolean("key_new_user", true));

        activity.findViewById(R.id.btn_next).performClick();
        Intent next = nextStarted(activity);
        assertEquals(BrandListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("new_user", false));
        // Next leaves the result page open underneath, while back below reopens the description
        // page and finishes the result page.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back).performClick();
        assertEquals(IRDescriptionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultWithoutEmitterFailsAndRetryChecksAgain() {
        // No stub is installed here, so no emitter is found and the check fails.
        CheckResultActivity activity = Robolectric.buildActivity(CheckResultActivity.class).setup().get();
        assertFalse(activity.isCheckPassed);
        assertEquals(activity.getString(R.string.check_fail_tip), text(activity, R.id.success_tip_1));
        assertEquals(View.GONE, visibility(activity, R.id.continue_tv));
        assertEquals(View.VISIBLE, visibility(activity, R.id.or_tv));
        assertEquals("You can still tap Next to try the remotes.", text(activity, R.id.tip_bottom));
        assertEquals(R.drawable.ic_img_guide_no,
                shadowOf(((ImageView) activity.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertFalse(activity.getSharedPreferences(LocalPrefs.NAME, 0).getBoolean("key_new_user", true));

        activity.findViewById(R.id.btn_retry).performClick();
        Intent retry = nextStarted(activity);
        assertEquals(IRDescriptionActivity.class.getName(), retry.getComponent().getClassName());
        // Retry asks the description page to start checking at once, then closes the result page.
        assertTrue(retry.getBooleanExtra("is_checking", false));
        assertTrue(activity.isFinishing());
    }
}
