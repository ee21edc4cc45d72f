/*
 * Loads one native ad and relays its tracking calls. requestNativeAd builds a form-style parameter
 * string and hands it to SomaHttpFunction.request, which runs on a worker thread. Both outcomes
 * are posted to the main thread, where the reply is parsed into SomaNativeAdBean and wrapped in a
 * SomaNativeResponse. That response and the context from the latest request are kept, and
 * reportClickTrackers and reportImpressTrackers act on them. Both report methods do nothing until
 * a load has succeeded.
 */
package net.galdelio.ad.api.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.galdelio.ad.api.SomaSdk;
import net.galdelio.ad.api.listener.NativeAdListener;
import net.galdelio.ad.api.listener.NetRequestListener;
import net.galdelio.ad.api.model.SomaNativeAdBean;
import net.galdelio.ad.api.utils.SomaHttpFunction;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class SomaNativeRequest {
    private Context mContext;
    private SomaNativeResponse nativeResponse;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread the
     * network reply arrives on.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public void reportClickTrackers() {
        if (nativeResponse == null) {
            return;
        }
        // Opens the landing page before the click trackers are sent, using the context saved by
        // the last requestNativeAd.
        nativeResponse.jumpToLandingPage(mContext);
        nativeResponse.reportClickTrackers();
    }

    public void reportImpressTrackers() {
        if (nativeResponse == null) {
            return;
        }
        nativeResponse.reportImpressTrackers();
    }

    public void requestNativeAd(Context context, String adSpaceId, final NativeAdListener listener) {
        this.mContext = context;
        final String paramsStr = getRequestParams(context, adSpaceId);
        SomaHttpFunction.request(context, paramsStr,new NetRequestListener() {
            @Override
            public void onSuccess(final String resultJson) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // parse resultJson to native ad bean; a body that is not JSON fails the load
                        SomaNativeAdBean bean;
                        try {
                            bean = new Gson().fromJson(resultJson, SomaNativeAdBean.class);
                        } catch (JsonParseException e) {
                            if (null != listener) {
                                listener.onNativeAdFailed(e.getMessage());
                            }
                            return;
                        }
                        // Each new success replaces the stored response, so later report calls act
                        // on the most recent ad.
                        nativeResponse = new SomaNativeResponse(bean);
                        if (null != listener) {
                            listener.onNativeAdLoaded(nativeResponse);
                        }
                    }
                });

            }

            @Override
            public void onError(final String errMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onNativeAdFailed(errMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Example: adSpaceId 123 gives
     * adspace=123&format=native&dimension=full_320x480&googlednt=false followed by the SDK's
     * common parameters; the id is appended as is, without URL encoding.
     */
    private String getRequestParams(Context context, String adSpaceId) {
        StringBuilder request = new StringBuilder()
                .append("adspace=")
                .append(adSpaceId)
                .append("&format=native")
                .append("&dimension=full_320x480").append("&googlednt=false").append(SomaSdk.getCommonRequestParams(context));
        return request.toString();
    }
}
