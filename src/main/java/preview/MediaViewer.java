/*
 * Shows one image full screen: show() builds an ImageView, puts it in a full-screen dialog tied to
 * the activity, starts an asynchronous Glide load into it and then opens the dialog. open() is the
 * same call under another name.
 */
package preview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;

/**
 * Full-screen image viewer: shows one image (a URL or a local file path) in a full-screen dialog
 * over the calling screen; a tap on the image closes it.
 */
public class MediaViewer {

    private final Activity activity;

    public MediaViewer(Activity activity) {
        this.activity = activity;
    }

    public void show(String pathOrUrl) {
        ImageView image = new ImageView(activity);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setContentDescription(activity.getString(R.string.media_viewer_close));

        // The theme drops the title bar and the status bar, so the image covers the whole screen.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The placeholder shows while the image loads and stays if the load fails, so the dialog
        // never opens empty.
        Glide.with(activity)
                .load(pathOrUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(image);
        dialog.show();
    }

    public void open(String pathOrUrl) {
        show(pathOrUrl);
    }
}
