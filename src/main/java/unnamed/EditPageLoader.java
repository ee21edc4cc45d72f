/*
 * Pops up a dialog for the native ad that TestPageLoader holds, showing the ad's title text and an
 * image loaded by Glide. Impression trackers fire right after the dialog is shown. A tap on the ad
 * area fires the click trackers and closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.galdelio.ad.api.nativead.SomaNativeRequest;
import net.galdelio.ad.api.nativead.SomaNativeResponse;

import universal.tv.remote.control.forall.roku.R;

/**
 * Shows the ad TestPageLoader got, if any, in a plain dialog: showing it reports the impression,
 * a tap on it the click.
 */
public final class EditPageLoader {
    private static final EditPageLoader INSTANCE = new EditPageLoader();

    public static EditPageLoader getInstance() {
        return INSTANCE;
    }

    public void show(Context context) {
        final SomaNativeRequest request = TestPageLoader.getInstance().getRequest();
        SomaNativeResponse response = TestPageLoader.getInstance().getResponse();
        // Without a request there is nothing to track, so no dialog is shown.
        if (request == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_native_ad);
        ((TextView) dialog.findViewById(R.id.ad_title)).setText(response.getTitle());
        Glide.with(context).load(response.getImageUrl()).into((ImageView) dialog.findViewById(R.id.ad_image));
        dialog.findViewById(R.id.ad_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.reportClickTrackers();
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sent only after show(), so the impression is reported once the dialog is on screen.
        request.reportImpressTrackers();
    }
}
