/*
 * Robolectric tests of how the test page gets a brand's remote list and what it shows when that
 * fails. The list can come from a zip in the folder named by the storage.dir property, from a disk
 * copy whose version is recorded in LocalPrefs, or from a mirror HTTP server. loaded() waits for
 * either the 1/3 counter or the retry button, then asserts 1/3, so a failed load ends the wait
 * instead of timing out. tearDown clears the shared cache and points mirror.url at a port with no
 * server, so the mirror fallback fails unless a test serves one.
 */
package universal.tv.remote.control.forall.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.tv.remote.control.forall.roku.TestSupport.startTestPage;
import static universal.tv.remote.control.forall.roku.TestSupport.text;
import static universal.tv.remote.control.forall.roku.TestSupport.waitUntil;
import static universal.tv.remote.control.forall.roku.TestSupport.zip;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import universal.tv.remote.control.forall.roku.activity.BrandListActivity;
import universal.tv.remote.control.forall.roku.activity.RemoteControlTestActivity;
import universal.tv.remote.control.forall.roku.entity.Brand;
import universal.tv.remote.control.forall.roku.entity.RemoteControl;
import unnamed.BrandDataRepository;
import unnamed.DownloadResultCallback;
import unnamed.DownloadTimeoutTask;
import unnamed.LocalPrefs;
import unnamed.StorageProvider;

@RunWith(RobolectricTestRunner.class)
public class BrandLoadingTest {
    private static final Brand BRAND = new Brand("My_Brand", "");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File storage;
    private HttpServer mirror;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        storage = folder.getRoot();
        // Points storage at this test's own temporary folder, so only the zips that inStorage
        // writes can be downloaded.
        System.setProperty("storage.dir", storage.getPath());
    }

    @After
    public void tearDown() {
        BrandDataRepository.getInstance().cache.clear();
        System.setProperty("mirror.url", "http://127.0.0.1:1");
        if (mirror != null) {
            mirror.stop(0);
        }
    }

    private File inStorage(String version) throws Exception {
        // Writes the zip at the path a download of that version reads; version "1" gives
        // android/brands/data/1/My_Brand.zip, the same reference the timeout test uses.
        return zip(new File(storage, "android/brands/data/" + version + "/My_Brand.zip"), "My_Brand");
    }

    private File dataFile() {
        // The unpacked brand data kept between loads, under the app's cache directory.
        return new File(context.getCacheDir(), "remoteControl/My_Brand");
    }

    private static boolean failed(RemoteControlTestActivity page) {
        return page.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE;
    }

    private static RemoteControlTestActivity loaded(RemoteControlTestActivity page) throws Exception {
        waitUntil(() -> "1/3".equals(text(page, R.id.num_tv)) || failed(page));
        assertEquals("1/3", text(page, R.id.num_tv));
        return page;
    }

    @Test
    public void brandTapOpensTestPageThatDownloadsFromStorage() throws Exception {
        // new_user set on the list intent must be carried into the test page intent, which the
        // asserts below check.
        BrandListActivity list = Robolectric.buildActivity(BrandListActivity.class,
                new Intent(context, BrandListActivity.class).putExtra("new_user", true)).setup().get();
        shadowOf((ListView) list.findViewById(R.id.brand_list)).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RemoteControlTestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("My_Brand", ((Brand) intent.getParcelableExtra("BRAND")).getName());
        assertTrue(intent.getBooleanExtra("new_user", false));

        inStorage("1");
        RemoteControlTestActivity page = loaded(Robolectric.buildActivity(RemoteControlTestActivity.class, intent).setup().get());
        assertEquals("Test MyBrand remote", text(page, R.id.title_tv));
        // A successful download records its version under the brand name, and the brand data
        // yields three remotes, matching the 1/3 counter.
        assertEquals("1", LocalPrefs.getString(context, "My_Brand", ""));
        assertEquals(3, BrandDataRepository.getInstance().cache.get("My_Brand").size());
        assertFalse(page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void diskCopyIsReusedOnlyWhileItsVersionMatches() throws Exception {
        // Storage and the mirror have nothing here, so reaching 1/3 proves the disk copy tagged
        // version 1 was used.
        dataFile().getParentFile().mkdirs();
        Files.write(dataFile().toPath(), TestSupport.brandData());
        LocalPrefs.putString(context, "My_Brand", "1");
        loaded(startTestPage(BRAND).get());

        // Not in storage, nor on the mirror: the failed state
        BrandDataRepository.getInstance().cache.clear();
        // An empty memory cache and a recorded version of 0 push the load past the disk copy, and
        // with no storage zip and no mirror the load fails.
        LocalPrefs.putString(context, "My_Brand", "0");
        RemoteControlTestActivity page = startTestPage(BRAND).get();
        waitUntil(() -> failed(page));
        assertEquals(context.getString(R.string.load_failed), text(page, R.id.loading_tx));
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_error).getVisibility());
    }

    @Test
    public void noNetworkFailsWithoutDownloadAndRetryLoads() throws Exception {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the page fails without fetching, so no zip appears next to the
        // data file even though storage has one.
        shadowOf(manager).setActiveNetworkInfo(null);
        inStorage("1");
        RemoteControlTestActivity page = startTestPage(BRAND).get();
        waitUntil(() -> failed(page));
        assertFalse(new File(dataFile().getParent(), "My_Brand.zip").exists());

        // The retry's result comes after the first load's 50-second fallback would have fired
        shadowOf(manager).setActiveNetworkInfo(online);
        // The clock reads 49 s before the retry and 51 s after it, putting the first load's
        // fallback inside the retry's run; loaded() still requires 1/3 rather than the retry
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
        page.findViewById(R.id.btn_retry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        loaded(page);
    }

    @Test
    public void brandMissingFromStorageComesFromMirror() throws Exception {
        // Storage is empty in this test, so only the mirror can supply the brand.
        mirror = TestSupport.serve(zip(folder.newFile("mirror.zip"), "My_Brand"));
        loaded(startTestPage(BRAND).get());
    }

    @Test
    public void timeoutCancelsStorageDownloadAndUsesMirror() throws Exception {
        mirror = TestSupport.serve(zip(folder.newFile("mirror.zip"), "My_Brand"));
        StorageProvider.Reference reference = StorageProvider.getDefault().getReference().child("/android/brands/data/1/My_Brand.zip");
        inStorage("1");
        File zipFile = folder.newFile("My_Brand.zip");
        AtomicReference<List<RemoteControl>> result = new AtomicReference<>();
        DownloadResultCallback callback = new DownloadResultCallback(BrandDataRepository.getInstance(), context, "My_Brand", "1",
                new File(folder.getRoot(), "My_Brand"), BRAND, new BrandDataRepository.OnLoadListener() {
                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onLoaded(List<RemoteControl> list) {
                        result.set(list);
                    }
                });
        // Starts a real storage download whose success would report through the callback. The
        // timeout task then runs directly, which cancels it, as the isInProgress check shows, and
        // hands loading to the mirror.
        StorageProvider.DownloadTask task = reference.getFile(zipFile);
        task.addOnSuccessListener(t -> callback.onResult(false));
        new DownloadTimeoutTask(BrandDataRepository.getInstance(), reference, context, "My_Brand", zipFile, callback).run();
        assertFalse(task.isInProgress());
        waitUntil(() -> result.get() != null);
        // The three remotes reach onLoaded, the same count the brand zip gives in the other tests.
        assertEquals(3, result.get().size());
    }
}
