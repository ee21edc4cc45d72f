/*
 * Receives the outcome of a native ad load: the response, or an error message.
 */
package net.galdelio.ad.api.listener;

import net.galdelio.ad.api.nativead.SomaNativeResponse;

public interface NativeAdListener {
    void onNativeAdLoaded(SomaNativeResponse response);

    void onNativeAdFailed(String errMsg);
}
