/*
 * Keeps only the native part of a loaded ad's bean and reads its first title, its first image and
 * its click link. It opens that link with an ACTION_VIEW intent and fires tracker URLs. getAssets
 * turns a missing asset list into an empty one, so the title and image lookups simply return null.
 * Both tracker methods hand their URLs to report, which requests them on a new background thread
 * and ignores the responses.
 */
package net.galdelio.ad.api.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.galdelio.ad.api.model.SomaNativeAdBean;
import net.galdelio.ad.api.model.SomaNativeAdBean.NativeBean;
import net.galdelio.ad.api.utils.SomaHttpFunction;

/**
 * A loaded native ad. Every part of the bean may be null, so each is checked before use.
 */
public class SomaNativeResponse {
    /**
     * These are the event and method codes reportImpressTrackers matches: only trackers with event
     * 1 and method 1 are fired.
     */
    private static final int EVENT_IMPRESSION = 1;
    private static final int METHOD_IMAGE = 1;

    private final NativeBean nativeBean;

    public SomaNativeResponse(SomaNativeAdBean bean) {
        // A null bean leaves nativeBean null, and every getter then treats the ad as having no
        // parts.
        this.nativeBean = bean == null ? null : bean.getNativeX();
    }

    public String getTitle() {
        // Returns the text of the first asset that carries a title and ignores the assets after
        // it. If no asset has a title, the result is null.
        for (NativeBean.AssetsBean asset : getAssets()) {
            if (asset.getTitle() != null) {
                return asset.getTitle().getText();
            }
        }
        return null;
    }

    public String getImageUrl() {
        for (NativeBean.AssetsBean asset : getAssets()) {
            if (asset.getImg() != null) {
                return asset.getImg().getUrl();
            }
        }
        return null;
    }

    public String getLinkUrl() {
        return nativeBean == null || nativeBean.getLink() == null ? null : nativeBean.getLink().getUrl();
    }

    public void jumpToLandingPage(Context context) {
        String url = getLinkUrl();
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void reportClickTrackers() {
        // A missing link or a missing click-tracker list means nothing is reported.
        if (nativeBean != null && nativeBean.getLink() != null && nativeBean.getLink().getClicktrackers() != null) {
            report(nativeBean.getLink().getClicktrackers());
        }
    }

    public void reportImpressTrackers() {
        if (nativeBean == null || nativeBean.getEventTrackers() == null) {
            return;
        }
        List<String> urls = new ArrayList<>();
        for (NativeBean.EventtrackersBean tracker : nativeBean.getEventTrackers()) {
            // Example: trackers (event 1, method 1, u1), (2, 1, u2) and (1, 2, u3) yield just
            // [u1]. An empty result still starts a reporting thread.
            if (tracker.getEvent() == EVENT_IMPRESSION && tracker.getMethod() == METHOD_IMAGE && tracker.getUrl() != null) {
                urls.add(tracker.getUrl());
            }
        }
        report(urls);
    }

    /**
     * Never returns null, so the for-each loops in getTitle and getImageUrl need no null check.
     */
    private List<NativeBean.AssetsBean> getAssets() {
        List<NativeBean.AssetsBean> assets = nativeBean == null ? null : nativeBean.getAssets();
        return assets == null ? new ArrayList<NativeBean.AssetsBean>() : assets;
    }

    /**
     * getRespCodeFromUrl blocks, so the urls are requested one after another on a thread of their own.
     */
    private static void report(final List<String> urls) {
        // A new thread is started per call and nothing waits for it. report returns at once, and
        // request results or failures are not passed back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    if (url != null) {
                        SomaHttpFunction.getRespCodeFromUrl(url);
                    }
                }
            }
        }).start();
    }
}
