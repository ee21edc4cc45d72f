/*
 * The timer task for the storage download deadline. It cancels the reference's active downloads
 * and starts the mirror download with the same callback, but only if at least one task was
 * actually cancelled. A download that already ended leaves nothing to cancel, so its own listeners
 * stay in charge.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.TimerTask;

/**
 * Runs when the storage download has had its time: a download still running is cancelled and the
 * brand data is fetched from the HTTP mirror instead. A finished one is left alone.
 */
public final class DownloadTimeoutTask extends TimerTask {
    private final BrandDataRepository repository;
    private final StorageProvider.Reference reference;
    private final Context context;
    private final String name;
    private final File zipFile;
    private final DownloadResultCallback callback;

    public DownloadTimeoutTask(BrandDataRepository repository, StorageProvider.Reference reference, Context context,
                               String name, File zipFile, DownloadResultCallback callback) {
        this.repository = repository;
        this.reference = reference;
        this.context = context;
        this.name = name;
        this.zipFile = zipFile;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean cancelled = false;
        for (StorageProvider.DownloadTask task : reference.getActiveDownloadTasks()) {
            // The |= operator does not short-circuit, so cancel is called on every task even after
            // one has already returned true.
            cancelled |= task.cancel();
        }
        // Example: with two active tasks where one cancels, this is true. With no active tasks it
        // is false and nothing happens.
        if (cancelled) {
            EventLogger.log(context, "branddata_fbload_timeout", name);
            repository.downloadFromUrl(context, zipFile, BrandDataRepository.mirrorDataUrl(name), name, callback);
        }
    }
}
