/*
 * Supplies fixtures built from the My_Brand.json test resource: parsed remotes, raw bytes, a zip
 * shaped like published brand data, or a local HTTP server whose address is published as
 * "mirror.url". openTestPage first puts the remotes in the repository cache, so the page has no
 * download to make. It then drives the main looper through waitUntil until the counter reads
 * "1/3". Everything runs on the test thread, and work posted from other threads runs only when
 * waitUntil idles the looper.
 */
package universal.tv.remote.control.forall.roku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import universal.tv.remote.control.forall.roku.activity.RemoteControlTestActivity;
import universal.tv.remote.control.forall.roku.entity.Brand;
import universal.tv.remote.control.forall.roku.entity.RemoteControl;
import unnamed.BrandDataRepository;

/** Test data (My_Brand.json: three remotes), opening the test page and waiting for background work. */
public final class TestSupport {

    /**
     * Throws a NullPointerException when the id is not in the layout and a ClassCastException when
     * the view is not a TextView.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static ActivityController<RemoteControlTestActivity> startTestPage(Brand brand) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteControlTestActivity.class)
                .putExtra("BRAND", brand).putExtra("new_user", true);
        // setup() creates and resumes the page synchronously, so anything it reads at startup has
        // to be in place before this call.
        return Robolectric.buildActivity(RemoteControlTestActivity.class, intent).setup();
    }

    /** The test page for My_Brand, its remotes already in memory, once it shows the first one. */
    public static ActivityController<RemoteControlTestActivity> openTestPage() throws Exception {
        // Filled before startTestPage, because the page is built within that call.
        BrandDataRepository.getInstance().cache.put("My_Brand", remotes());
        ActivityController<RemoteControlTestActivity> controller = startTestPage(new Brand("My_Brand", ""));
        // "1/3" means the first of the three remotes in My_Brand.json.
        waitUntil(() -> "1/3".equals(text(controller.get(), R.id.num_tv)));
        return controller;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task now due on the main looper, including results that background
            // threads have posted, such as StorageProvider's download callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that first holds at the
            // deadline still passes. Otherwise the test fails with an AssertionError saying "timed
            // out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to post before the next idle.
            Thread.sleep(10);
        }
    }

    public static byte[] brandData() throws Exception {
        // Paths.get needs a file-system URI, so this works only when the resource is a plain file
        // on the test classpath, not an entry inside a jar.
        return Files.readAllBytes(Paths.get(TestSupport.class.getResource("/My_Brand.json").toURI()));
    }

    public static List<RemoteControl> remotes() {
        return Arrays.asList(new Gson().fromJson(new InputStreamReader(
                TestSupport.class.getResourceAsStream("/My_Brand.json")), RemoteControl[].class));
    }

    /** Writes brand data as it is published: a zip with one entry named after the brand. */
    public static File zip(File file, String name) throws Exception {
        // Creates nested folders such as android/brands/data/1 that StartApp passes in.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // The single entry is the bare brand name with no extension, and it holds the JSON
            // bytes.
            out.putNextEntry(new ZipEntry(name));
            out.write(brandData());
        }
        return file;
    }

    /** A server on 127.0.0.1 answering every GET with the file, or 404 when it is null. */
    public static HttpServer serve(final File file) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The file is read on every request, so changes made between requests are served.
            byte[] body = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
            // A length of -1 tells HttpServer there is no body. Both a 404 and an empty file
            // therefore send headers only.
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Later callers reading "mirror.url" reach this server, and a second call to serve
        // overwrites the value.
        System.setProperty("mirror.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
