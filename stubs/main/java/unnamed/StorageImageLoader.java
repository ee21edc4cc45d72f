/*
 * Each fetch opens the referenced file on load, closes it on cleanup, keys Glide's cache by its
 * path, and ignores cancel.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * STAND-IN: Glide 3's model loader for a file in the storage stand-in (StorageProvider), reading
 * it from the local folder.
 */
public final class StorageImageLoader implements StreamModelLoader<StorageProvider.Reference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageProvider.Reference model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                stream = model.getStream();
                return stream;
            }

            @Override
            public void cleanup() {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ignored) {
                }
            }

            @Override
            public String getId() {
                return model.toString();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
