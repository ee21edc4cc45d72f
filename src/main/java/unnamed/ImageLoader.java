/*
 * Starts a Glide load for an image URL after mirror() swaps in the configured mirror prefix.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public final class ImageLoader {

    /**
     * The Glide request for an image on the HTTP mirror.
     */
    public static DrawableTypeRequest<String> load(Context context, String url) {
        return Glide.with(context).load(BrandDataRepository.mirror(url));
    }
}
