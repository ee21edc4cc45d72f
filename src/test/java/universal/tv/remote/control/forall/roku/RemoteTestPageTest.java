/*
 * Robolectric tests of the remote test page, which steps through a brand's three remotes with a
 * counter such as 1/3. A test key sends over IR when IrDeviceStub is installed and then asks
 * whether the TV reacted. No moves to the next remote, shows the blaster tip when there is no
 * emitter, or shows a not-working panel on the last remote. step() taps a control and waits for
 * the counter, because remote switching finishes asynchronously. tearDown removes the emitter and
 * clears the brand cache.
 */
package universal.tv.remote.control.forall.roku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.tv.remote.control.forall.roku.TestSupport.openTestPage;
import static universal.tv.remote.control.forall.roku.TestSupport.text;
import static universal.tv.remote.control.forall.roku.TestSupport.waitUntil;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.IrDeviceStub;
import universal.tv.remote.control.forall.roku.activity.RemoteControlTestActivity;
import universal.tv.remote.control.forall.roku.entity.RemoteControl;
import unnamed.BrandDataRepository;

@RunWith(RobolectricTestRunner.class)
public class RemoteTestPageTest {

    @After
    public void tearDown() {
        IrDeviceStub.uninstall();
        BrandDataRepository.getInstance().cache.clear();
    }

    private static int keyColor(RemoteControlTestActivity page) {
        // Reads the first key's fill colour, which depends on the key: POWER gets color_power,
        // while MENU gets the dark translucent colour checked later.
        return ((GradientDrawable) page.findViewById(R.id.test_1).getBackground()).getColor().getDefaultColor();
    }

    private static boolean shown(RemoteControlTestActivity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void step(RemoteControlTestActivity page, int id, String counter) throws Exception {
        page.findViewById(id).performClick();
        waitUntil(() -> counter.equals(text(page, R.id.num_tv)));
    }

    @Test
    public void testKeySendsOverIrAndNoStepsToNextRemote() throws Exception {
        IrDeviceStub device = IrDeviceStub.install();
        RemoteControlTestActivity page = openTestPage().get();
        Spanned counter = (Spanned) ((TextView) page.findViewById(R.id.num_tv)).getText();
        // A StyleSpan starts at index 0, so the current remote's number is styled apart from the
        // rest of the counter.
        assertEquals(0, counter.getSpanStart(counter.getSpans(0, 3, StyleSpan.class)[0]));
        assertEquals("POWER VOL_UP MUTE", text(page, R.id.test_1) + " " + text(page, R.id.test_2) + " " + text(page, R.id.test_3));
        assertEquals(page.getColor(R.color.color_power), keyColor(page));
        assertFalse(page.findViewById(R.id.btn_pre).isEnabled());
        // A disabled arrow is also dimmed to 0.3 alpha, and the zero delta demands that exact
        // value.
        assertEquals(0.3f, page.findViewById(R.id.btn_pre).getAlpha(), 0f);
        assertTrue(page.findViewById(R.id.btn_next).isEnabled());

        page.findViewById(R.id.test_2).performClick();
        assertEquals(1, device.transmits.size());
        assertEquals(38000, device.transmits.get(0).frequency);
        // The stub records each transmit's frequency and pattern; these are the values the first
        // remote's VOL_UP key carries in the test brand data.
        assertArrayEquals(new int[] {9000, 4500, 560, 560}, device.transmits.get(0).pattern);
        assertTrue(shown(page, R.id.reaction_layout));

        step(page, R.id.btn_no, "2/3");
        assertFalse(shown(page, R.id.reaction_layout));
        assertEquals("MENU OK", text(page, R.id.test_1) + " " + text(page, R.id.test_2));
        assertEquals(Color.parseColor("#CC000000"), keyColor(page));
        assertTrue(page.findViewById(R.id.btn_pre).isEnabled());
    }

    @Test
    public void noWithoutEmitterShowsBlasterTipAfterTwoSeconds() throws Exception {
        RemoteControlTestActivity page = openTestPage().get();
        page.findViewById(R.id.test_1).performClick();
        page.findViewById(R.id.btn_no).performClick();
        // Without an emitter, No first shows a checking state. The tip and its button appear only
        // after two seconds of looper time, and the counter stays at 1/3.
        assertTrue(shown(page, R.id.checking_ir_blaster));
        assertFalse(shown(page, R.id.no_blaster_tip));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(page, R.id.no_blaster_tip));
        assertTrue(shown(page, R.id.btn));
        assertFalse(shown(page, R.id.checking_ir_blaster));
        assertEquals("1/3", text(page, R.id.num_tv));
    }

    @Test
    public void arrowsStopAtTheEndsAndNoOnLastRemoteShowsNotWorking() throws Exception {
        IrDeviceStub.install();
        RemoteControlTestActivity page = openTestPage().get();
        List<RemoteControl.KeyCode> shown = new ArrayList<>(page.getKeyCodes());
        page.findViewById(R.id.btn_next).performClick();
        page.findViewById(R.id.btn_next).performClick();
        // The pause gives both background loads time to run before the key list is compared.
        Thread.sleep(200);
        // Two quick taps: the loaders leave the keys that the page shows and sends to the UI thread
        assertEquals(shown, page.getKeyCodes());
        waitUntil(() -> "3/3".equals(text(page, R.id.num_tv)));
        assertFalse(page.findViewById(R.id.btn_next).isEnabled());
        assertEquals(0.3f, page.findViewById(R.id.btn_next).getAlpha(), 0f);
        // The next arrow is disabled on 3/3, so the counter stays put and the last remote's keys
        // remain.
        step(page, R.id.btn_next, "3/3");
        assertEquals("POWER HOME INFO", text(page, R.id.test_1) + " " + text(page, R.id.test_2) + " " + text(page, R.id.test_3));

        page.findViewById(R.id.test_1).performClick();
        page.findViewById(R.id.btn_no).performClick();
        // On the last remote No has nowhere to go, so the not-working panel appears.
        assertTrue(shown(page, R.id.not_work_layout));

        step(page, R.id.btn_pre, "2/3");
        assertTrue(page.findViewById(R.id.btn_next).isEnabled());
        // Leaving the last remote enables the next arrow again and restores its full alpha.
        assertEquals(1f, page.findViewById(R.id.btn_next).getAlpha(), 0f);
    }

    @Test
    public void recreatedPageComesBackOnSameRemoteAndPanel() throws Exception {
        IrDeviceStub.install();
        ActivityController<RemoteControlTestActivity> controller = openTestPage();
        step(controller.get(), R.id.btn_next, "2/3");
        controller.get().findViewById(R.id.test_1).performClick();

        // recreate destroys and rebuilds the activity, and the page must come back on the second
        // remote with the reaction panel open, not restart at 1/3.
        RemoteControlTestActivity page = controller.recreate().get();
        waitUntil(() -> "2/3".equals(text(page, R.id.num_tv)));
        assertTrue(shown(page, R.id.reaction_layout));
        assertEquals("MENU", text(page, R.id.test_1));
    }
}
