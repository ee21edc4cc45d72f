/*
 * Parses brand remote lists into a shared in-memory cache keyed by brand name and fetches brand
 * data zips from the HTTP mirror. downloadFromUrl copies the response into the zip file and unzip
 * extracts the brand's entry beside it. The result then goes to a DownloadResultCallback, which
 * calls loadFromFile on success. loadFromFile parses the extracted JSON and fills the cache before
 * telling its listener. The static helpers are also called by the storage download listeners and
 * the timeout task.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import universal.tv.remote.control.forall.roku.entity.Brand;
import universal.tv.remote.control.forall.roku.entity.RemoteControl;

/**
 * Brand data: a brand's remotes, kept in memory by brand name once loaded. A brand data file is a
 * JSON array of remotes; it comes zipped, one entry named after the brand.
 */
public final class BrandDataRepository {
    /** The HTTP mirror of the brand data; the "mirror.url" setting points runs and tests elsewhere. */
    public static final String MIRROR = "https://files.example/appself/universal.tv.remote.control.forall";
    private static final BrandDataRepository INSTANCE = new BrandDataRepository();

    /**
     * A concurrent map, because loadFromFile runs on download threads while other threads may read
     * the cache. A later load for the same brand name replaces the earlier list.
     */
    public final Map<String, List<RemoteControl>> cache = new ConcurrentHashMap<>();

    public static BrandDataRepository getInstance() {
        return INSTANCE;
    }

    public static String mirror(String url) {
        // Swaps the MIRROR prefix for the mirror.url system property when that property is set;
        // otherwise the URL comes back unchanged. Example: with the property set to B, MIRROR +
        // "/x" becomes B + "/x". URLs not built on MIRROR pass through as they are.
        return url.replace(MIRROR, System.getProperty("mirror.url", MIRROR));
    }

    public static String mirrorDataUrl(String name) {
        // Example: the name abc gives MIRROR + "/android/brands/data/abc.zip". The name is
        // inserted exactly as given.
        return MIRROR + "/android/brands/data/" + name + ".zip";
    }

    public void loadFromFile(File file, Brand brand, OnLoadListener listener) {
        List<RemoteControl> list;
        try (Reader reader = new FileReader(file)) {
            // Arrays.asList gives a fixed-size list backed by the parsed array. Any read or parse
            // error goes to onFailed and leaves the cache as it was.
            list = Arrays.asList(new Gson().fromJson(reader, RemoteControl[].class));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed();
            return;
        }
        // Only a successful parse reaches the cache. onLoaded runs on the calling thread, which is
        // a download thread when the call comes through DownloadResultCallback.
        cache.put(brand.getName(), list);
        listener.onLoaded(list);
    }

    /**
     * Downloads the zip on a thread of its own, unpacks it beside itself and calls back.
     */
    public void downloadFromUrl(Context context, final File zipFile, final String url, final String name,
                                final DownloadResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // mirror() is applied here, so callers pass URLs built on MIRROR, such as
                    // mirrorDataUrl's.
                    connection = (HttpURLConnection) new URL(mirror(url)).openConnection();
                    // Allows 15 seconds to connect and 15 seconds for each read. A stall past
                    // either one throws and ends as onResult(false).
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // The zip file is overwritten, and both streams are closed before unzip opens
                    // it.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zipFile)) {
                        copy(in, out);
                    }
                    // The outcome is unzip's result, so a downloaded zip with no entry named after
                    // the brand still reports false.
                    callback.onResult(unzip(zipFile, name));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network errors, HTTP error statuses (getInputStream throws on those) and
                    // file errors all end here as a failure.
                    callback.onResult(false);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Unpacks the zip's entry named after the brand into a file of that name beside the zip.
     */
    public static boolean unzip(File zipFile, String name) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            // Entries are scanned in order, and only the first entry whose name matches exactly is
            // extracted.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().equals(name)) {
                    // Reading from the ZipInputStream returns only the current entry's bytes, so
                    // copy stops at that entry's end.
                    try (OutputStream out = new FileOutputStream(new File(zipFile.getParentFile(), name))) {
                        copy(in, out);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no matching entry, or after any read or write error, the result is false.
        return false;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read returns -1 at the end of the stream, and each write covers only the bytes that were
        // just read.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * The outcome of loadFromFile, which calls exactly one of these per load.
     */
    public interface OnLoadListener {
        void onFailed();

        void onLoaded(List<RemoteControl> list);
    }
}
