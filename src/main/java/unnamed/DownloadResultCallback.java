/*
 * The shared end point of one brand data download. The storage success listener, the failure
 * fallback and the timeout fallback all report into the same instance, and only the first onResult
 * takes effect. Success saves the version and loads the data file into the repository cache.
 * Failure goes straight to the load listener.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import universal.tv.remote.control.forall.roku.entity.Brand;

/**
 * The end of a brand data download. Success, failure and timeout can race, so only the first
 * result is passed on.
 */
public final class DownloadResultCallback {
    private final BrandDataRepository repository;
    private final Context context;
    private final String name;
    private final String version;
    private final File dataFile;
    private final Brand brand;
    private final BrandDataRepository.OnLoadListener listener;
    /**
     * Set by the first onResult and never cleared, so each instance serves exactly one download.
     */
    private final AtomicBoolean done = new AtomicBoolean();

    public DownloadResultCallback(BrandDataRepository repository, Context context, String name, String version,
                                  File dataFile, Brand brand, BrandDataRepository.OnLoadListener listener) {
        this.repository = repository;
        this.context = context;
        this.name = name;
        this.version = version;
        this.dataFile = dataFile;
        this.brand = brand;
        this.listener = listener;
    }

    /**
     * On success the version is saved under the brand's name, so that the disk copy is reused
     * while the version stays the same, and the data file is loaded.
     */
    public void onResult(boolean ok) {
        // compareAndSet checks and sets in one atomic step, so two threads reporting at the same
        // moment cannot both get through.
        if (!done.compareAndSet(false, true)) {
            return;
        }
        if (ok) {
            // The preference key is the name itself, so the value stored under a brand's name is
            // the version last downloaded for it.
            LocalPrefs.putString(context, name, version);
            repository.loadFromFile(dataFile, brand, listener);
        } else {
            listener.onFailed();
        }
    }
}
