/*
 * Holds one process-wide native ad for the test page. load starts a request for AD_SPACE and, only
 * when it succeeds, stores the new request and response together. Callers read the pair back
 * through the getters, which return null until a first success.
 */
package unnamed;

import android.app.Activity;

import net.galdelio.ad.api.listener.NativeAdListener;
import net.galdelio.ad.api.nativead.SomaNativeRequest;
import net.galdelio.ad.api.nativead.SomaNativeResponse;
import net.galdelio.ad.api.utils.SomaLogger;

/**
 * The test page's native ad: loaded when the page opens, shown by EditPageLoader.
 */
public final class TestPageLoader {
    public static final String AD_SPACE = "130626";
    private static final TestPageLoader INSTANCE = new TestPageLoader();

    private SomaNativeRequest request;
    private SomaNativeResponse response;

    public static TestPageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Activity activity) {
        final SomaNativeRequest newRequest = new SomaNativeRequest();
        newRequest.requestNativeAd(activity, AD_SPACE, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(SomaNativeResponse loaded) {
                // Both fields are replaced together so getRequest always matches getResponse. A
                // failed load keeps the previous pair, or the nulls if nothing has loaded yet.
                request = newRequest;
                response = loaded;
            }

            @Override
            public void onNativeAdFailed(String errMsg) {
                SomaLogger.d("test page ad failed: " + errMsg);
            }
        });
    }

    public SomaNativeRequest getRequest() {
        return request;
    }

    public SomaNativeResponse getResponse() {
        return response;
    }
}
