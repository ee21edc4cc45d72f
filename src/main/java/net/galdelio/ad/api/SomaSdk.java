/*
 * Builds what an ad request sends about the host app and device: a query-string tail and a
 * User-Agent. Both are read from the platform on every call.
 */
package net.galdelio.ad.api;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class SomaSdk {

    /**
     * The params every ad request carries, each led by "&": the app's package, the device's
     * language and its Android version.
     */
    public static String getCommonRequestParams(Context context) {
        return "&bundle=" + context.getPackageName()
                + "&lang=" + Locale.getDefault().getLanguage()
                + "&osv=" + Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        return "SomaSdk (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
