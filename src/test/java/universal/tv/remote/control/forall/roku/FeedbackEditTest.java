/*
 * Robolectric tests of the feedback screen reached from the test page and of the edit page opened
 * by OK. Feedback is started for a result with request code 601 and, once sent, finishes with
 * result 602. The test hands that result back to the page, which then shows a success dialog. The
 * edit page refuses an empty name and stores a non-empty one under remote_name_ plus the remote's
 * name.
 */
package universal.tv.remote.control.forall.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.tv.remote.control.forall.roku.TestSupport.openTestPage;
import static universal.tv.remote.control.forall.roku.TestSupport.text;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import universal.tv.remote.control.forall.roku.activity.EditRemoteActivity;
import universal.tv.remote.control.forall.roku.activity.FeedbackActivity;
import universal.tv.remote.control.forall.roku.activity.RemoteControlTestActivity;
import universal.tv.remote.control.forall.roku.entity.RemoteControl;
import unnamed.BrandDataRepository;
import unnamed.LocalPrefs;

@RunWith(RobolectricTestRunner.class)
public class FeedbackEditTest {

    @After
    public void tearDown() {
        BrandDataRepository.getInstance().cache.clear();
    }

    /**
     * Fills the feedback field and taps send; callers check isFinishing to see whether the text
     * was accepted.
     */
    private static FeedbackActivity send(Intent intent, String feedback) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_et)).setText(feedback);
        screen.findViewById(R.id.btn_send).performClick();
        return screen;
    }

    @Test
    public void sentFeedbackBringsSuccessDialogToTestPage() throws Exception {
        RemoteControlTestActivity page = openTestPage().get();
        // The button shown with the no-blaster tip and the feedback button run the same flow; only
        // the control that closes the dialog differs.
        for (int button : new int[] {R.id.btn, R.id.btn_feedback}) {
            page.findViewById(button).performClick();
            ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(601, request.requestCode);
            assertEquals(FeedbackActivity.class.getName(), request.intent.getComponent().getClassName());

            FeedbackActivity screen = send(request.intent, "No key worked on my TV");
            assertTrue(screen.isFinishing());
            assertEquals(602, shadowOf(screen).getResultCode());
            // Robolectric doesn't deliver the result by itself, so the page receives it here with
            // the same 602 the screen set.
            shadowOf(page).receiveResult(request.intent, 602, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The btn dialog closes through bt_ok, and the feedback button's dialog closes through
            // top_click_view.
            dialog.findViewById(button == R.id.btn ? R.id.bt_ok : R.id.top_click_view).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        // Whitespace-only text counts as empty, so the screen stays open.
        FeedbackActivity screen = send(new Intent(), " ");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void okOpensEditWithWorkingRemoteAndSaveKeepsNewName() throws Exception {
        RemoteControlTestActivity page = openTestPage().get();
        page.findViewById(R.id.test_1).performClick();
        page.findViewById(R.id.btn_ok).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(EditRemoteActivity.class.getName(), intent.getComponent().getClassName());
        // A test key then OK passes the current remote, MB-1, first of the brand's three, with
        // is_from_main false and new_user true.
        assertEquals("MB-1", ((RemoteControl) intent.getSerializableExtra("remote_control")).getName());
        assertFalse(intent.getBooleanExtra("is_from_main", true));
        assertTrue(intent.getBooleanExtra("new_user", false));

        EditRemoteActivity edit = Robolectric.buildActivity(EditRemoteActivity.class, intent).setup().get();
        assertEquals("MB-1", text(edit, R.id.name_et));
        ((EditText) edit.findViewById(R.id.name_et)).setText("");
        // An empty name is rejected: the page stays open and nothing is stored under the name key.
        edit.findViewById(R.id.btn_save).performClick();
        assertFalse(edit.isFinishing());
        assertNull(LocalPrefs.getString(edit, "remote_name_MB-1", null));

        ((EditText) edit.findViewById(R.id.name_et)).setText("Living room TV");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Living room TV", LocalPrefs.getString(edit, "remote_name_MB-1", null));
    }
}
