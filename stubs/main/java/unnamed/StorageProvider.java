/*
 * getReference roots each Reference at storage.dir as read at that moment, and child only appends
 * path segments. getFile starts the copy thread at once and records the task on that Reference
 * object only, so getActiveDownloadTasks sees only tasks made through the same instance. Listeners
 * run after two main-looper posts, one from finish and one from deliver, so they run only when the
 * main looper is idled, as TestSupport.waitUntil does.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the cloud file storage the app downloads brand data and logos from (no registry
 * serves it). Every bucket is one local folder, named by the "storage.dir" setting (default
 * "storage"); a path in a bucket is a file under that folder. Downloads copy on a thread of their
 * own and report on the main thread; a missing file fails.
 */
public final class StorageProvider {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static StorageProvider getForUrl(String bucketUrl) {
        return new StorageProvider();
    }

    public static StorageProvider getDefault() {
        return new StorageProvider();
    }

    /** The bucket's root reference. */
    public Reference getReference() {
        return new Reference(new File(System.getProperty("storage.dir", "storage")));
    }

    public interface SuccessListener {
        void onSuccess(DownloadTask task);
    }

    public interface FailureListener {
        void onFailure(Exception e);
    }

    public static final class Reference {
        private final File file;
        private final List<DownloadTask> tasks = new ArrayList<>();

        Reference(File file) {
            this.file = file;
        }

        public Reference child(String path) {
            return new Reference(new File(file, path));
        }

        public InputStream getStream() throws IOException {
            return new FileInputStream(file);
        }

        public synchronized DownloadTask getFile(File destination) {
            DownloadTask task = new DownloadTask(file, destination);
            tasks.add(task);
            return task;
        }

        public synchronized List<DownloadTask> getActiveDownloadTasks() {
            List<DownloadTask> active = new ArrayList<>();
            for (DownloadTask task : tasks) {
                if (task.isInProgress()) {
                    active.add(task);
                }
            }
            return active;
        }

        @Override
        public String toString() {
            return file.getPath();
        }
    }

    /**
     * In progress until its result reaches the main thread. Listeners added after that are
     * called too; a cancelled task calls none.
     */
    public static final class DownloadTask {
        private final List<SuccessListener> successListeners = new ArrayList<>();
        private final List<FailureListener> failureListeners = new ArrayList<>();
        private boolean done;
        private boolean cancelled;
        private Exception error;

        DownloadTask(final File source, final File destination) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Exception result = null;
                    try {
                        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (Exception e) {
                        result = e;
                    }
                    final Exception finalResult = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            finish(finalResult);
                        }
                    });
                }
            }).start();
        }

        private synchronized void finish(Exception result) {
            if (!cancelled) {
                done = true;
                error = result;
                deliver();
            }
        }

        private synchronized void deliver() {
            if (!done) {
                return;
            }
            final List<SuccessListener> successes = new ArrayList<>(successListeners);
            final List<FailureListener> failures = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        for (SuccessListener listener : successes) {
                            listener.onSuccess(DownloadTask.this);
                        }
                    } else {
                        for (FailureListener listener : failures) {
                            listener.onFailure(error);
                        }
                    }
                }
            });
        }

        public synchronized boolean isInProgress() {
            return !done && !cancelled;
        }

        /** Stops a download still in progress; returns whether it did. */
        public synchronized boolean cancel() {
            if (!isInProgress()) {
                return false;
            }
            cancelled = true;
            return true;
        }

        public synchronized DownloadTask addOnSuccessListener(SuccessListener listener) {
            successListeners.add(listener);
            deliver();
            return this;
        }

        public synchronized DownloadTask addOnFailureListener(FailureListener listener) {
            failureListeners.add(listener);
            deliver();
            return this;
        }
    }
}
