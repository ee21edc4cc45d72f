/*
 * The fallback for a failed storage download: it logs the failure with the brand name, then starts
 * the mirror download into the same zip file with the same result callback.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The storage download failed: the brand data is fetched from the HTTP mirror instead.
 */
public final class DownloadFailureListener implements StorageProvider.FailureListener {
    private final BrandDataRepository repository;
    private final Context context;
    private final String name;
    private final File zipFile;
    private final DownloadResultCallback callback;

    public DownloadFailureListener(BrandDataRepository repository, Context context, String name, File zipFile,
                                   DownloadResultCallback callback) {
        this.repository = repository;
        this.context = context;
        this.name = name;
        this.zipFile = zipFile;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        // The logged value joins the exception message and the brand name with a comma, e.g.
        // "timeout,abc".
        EventLogger.log(context, "branddata_fbload_fail", e.getMessage() + "," + name);
        // Reusing the shared callback keeps its first-result rule in force if another path also
        // reports.
        repository.downloadFromUrl(context, zipFile, BrandDataRepository.mirrorDataUrl(name), name, callback);
    }
}
