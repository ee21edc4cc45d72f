/*
 * Robolectric tests that run the ad SDK against a local AdServerStub. They cover parsing a loaded
 * ad, reporting trackers, failure messages, and the test page's ad reaching the edit page dialog.
 * The shared listener puts either the response or a failure string into result, and request()
 * blocks through waitUntil until one arrives. Each test starts a fresh stub server, and tearDown
 * stops it and clears the brand cache.
 */
package universal.tv.remote.control.forall.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.tv.remote.control.forall.roku.TestSupport.openTestPage;
import static universal.tv.remote.control.forall.roku.TestSupport.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import net.galdelio.ad.api.listener.NativeAdListener;
import net.galdelio.ad.api.nativead.SomaNativeRequest;
import net.galdelio.ad.api.nativead.SomaNativeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AdServerStub;
import universal.tv.remote.control.forall.roku.activity.EditRemoteActivity;
import universal.tv.remote.control.forall.roku.activity.RemoteControlTestActivity;
import unnamed.BrandDataRepository;
import unnamed.TestPageLoader;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private AdServerStub server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the single outcome of the last request. It is a SomaNativeResponse, a "failed: "
     * string, or "not on main thread" when a callback ran off the main looper, which then breaks
     * the casts and comparisons in the tests.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onNativeAdLoaded(SomaNativeResponse response) {
            result.set(Looper.myLooper() == Looper.getMainLooper() ? response : "not on main thread");
        }

        @Override
        public void onNativeAdFailed(String errMsg) {
            result.set(Looper.myLooper() == Looper.getMainLooper() ? "failed: " + errMsg : "not on main thread");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = AdServerStub.start();
    }

    @After
    public void tearDown() {
        server.stop();
        BrandDataRepository.getInstance().cache.clear();
    }

    private Object request(SomaNativeRequest request, String adSpace) throws Exception {
        request.requestNativeAd(activity, adSpace, listener);
        waitUntil(() -> result.get() != null);
        // getAndSet(null) empties the slot so the next call's waitUntil doesn't return this same
        // result.
        return result.getAndSet(null);
    }

    @Test
    public void loadedAdIsParsedAndReportsItsTrackers() throws Exception {
        SomaNativeRequest request = new SomaNativeRequest();
        // Reporting before any ad is loaded must open no page and send nothing, which the
        // assertNull below and the zero tracker count confirm.
        request.reportImpressTrackers();
        request.reportClickTrackers();
        assertNull(shadowOf(activity).getNextStartedActivity());

        SomaNativeResponse ad = (SomaNativeResponse) request(request, "123");
        assertTrue(server.lastRequestBody.startsWith("adspace=123&format=native&dimension=full_320x480&googlednt=false"
                + "&bundle=universal.tv.remote.control.forall.roku&lang="));
        assertEquals("Ad 123", ad.getTitle());
        assertEquals(server.url + "/img.png", ad.getImageUrl());
        assertEquals(server.url + "/landing", ad.getLinkUrl());
        // The pause gives any stray tracker hit from the early calls time to reach the stub before
        // the counts are read.
        Thread.sleep(100);
        assertEquals(0, server.impressions.get() + server.clicks.get());

        request.reportImpressTrackers();
        waitUntil(() -> server.impressions.get() == 1);
        request.reportClickTrackers();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(server.url + "/landing", landing.getDataString());
        // This one click report produces two click hits on the stub, and they arrive
        // asynchronously, so the count is polled.
        waitUntil(() -> server.clicks.get() == 2);
    }

    @Test
    public void emptyAdSpaceBadAnswerAndServerDownFail() throws Exception {
        // The SDK reports an empty ad space as a failure with this exact message, then a non-ad
        // body as some failure, then a stopped server as a refused connection.
        assertEquals("failed: error: responese code is 204", request(new SomaNativeRequest(), ""));
        server.answer = "<html>Service Unavailable</html>";
        assertTrue(((String) request(new SomaNativeRequest(), "123")).startsWith("failed: "));
        server.stop();
        assertTrue(((String) request(new SomaNativeRequest(), "123")).startsWith("failed: Connection refused"));
    }

    @Test
    public void testPageAdShowsOnEditPageAndReportsTap() throws Exception {
        SomaNativeResponse before = TestPageLoader.getInstance().getResponse();
        RemoteControlTestActivity page = openTestPage().get();
        // The response is compared by reference with the one held before opening, so the wait ends
        // only when the page's own load has landed, even if a response was already held.
        waitUntil(() -> TestPageLoader.getInstance().getResponse() != before);

        page.findViewById(R.id.test_1).performClick();
        page.findViewById(R.id.btn_ok).performClick();
        assertEquals(EditRemoteActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The stub titles each ad "Ad " plus its ad space, as "Ad 123" shows above, so this proves
        // the dialog shows the ad loaded for AD_SPACE.
        assertEquals("Ad " + TestPageLoader.AD_SPACE, ((TextView) dialog.findViewById(R.id.ad_title)).getText().toString());
        waitUntil(() -> server.impressions.get() == 1);

        dialog.findViewById(R.id.ad_layout).performClick();
        assertEquals(server.url + "/landing", shadowOf(page).getNextStartedActivity().getDataString());
        waitUntil(() -> server.clicks.get() == 2);
    }
}
