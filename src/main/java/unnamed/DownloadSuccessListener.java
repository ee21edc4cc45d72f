/*
 * Handles a finished storage download by extracting the brand's entry on a new thread and
 * reporting the result to the shared callback.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The storage download is done: the zip is unpacked beside itself, off the main thread.
 */
public final class DownloadSuccessListener implements StorageProvider.SuccessListener {
    private final File zipFile;
    private final String name;
    private final DownloadResultCallback callback;

    public DownloadSuccessListener(File zipFile, Context context, String name, DownloadResultCallback callback) {
        this.zipFile = zipFile;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void onSuccess(StorageProvider.DownloadTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A zip without the brand's entry reports false even though the download itself
                // succeeded.
                callback.onResult(BrandDataRepository.unzip(zipFile, name));
            }
        }).start();
    }
}
