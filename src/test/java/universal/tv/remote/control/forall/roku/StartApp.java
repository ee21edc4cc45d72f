/*
 * Runs as a JUnit test with no assertions. It prepares the ad server, the IR service and a storage
 * folder holding a zipped My_Brand before any activity exists. It then looks up the launcher
 * activity by name through the package manager and takes it through Robolectric's full lifecycle.
 * Finally it walks the view tree depth-first.
 */
package universal.tv.remote.control.forall.roku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServerStub;
import stubs.IrDeviceStub;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity, with the
 * stand-ins of stubs/ set up (README), and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdServerStub.start();
        IrDeviceStub.install();
        File storage = Files.createTempDirectory("storage").toFile();
        TestSupport.zip(new File(storage, "android/brands/data/1/My_Brand.zip"), "My_Brand");
        System.setProperty("storage.dir", storage.getPath());

        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // next line would then fail with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, so the returned activity has already laid out its
        // first screen.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launcher " + launcher.getLocalClassName() + " shows:");
        print(launcher.getWindow().getDecorView());
        IrDeviceStub.uninstall();
    }

    /**
     * Walks the tree in pre-order and prints only visible TextViews, which include buttons. A
     * hidden parent's children are still visited, because the recursion does not check visibility.
     */
    private static void print(View view) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
