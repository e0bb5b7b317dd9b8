/*
 * Sends subject, text and an optional image through the system share chooser. A bitmap, when
 * present, is written as a JPEG into the app's image directory and attached through a FileProvider
 * content uri. Without a bitmap, or when saving it fails, the type is text/html and only the text
 * extras are sent.
 */
package app.media;

import app.storage.StorageUtils;
import util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import at.evterel.dampfguide.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {

    private Activity activity = null;
    private View view = null;
    private String fileName = null;
    private String subject = null;
    private String text = null;
    private android.graphics.Bitmap bitmap = null;

    /**
     * fileName may be null or blank, and then a default name is used when saving.
     */
    public ShareHelper(Activity activity, String subject, String text, android.graphics.Bitmap bitmap, String fileName) {
        this.activity = activity;
        this.subject = subject;
        this.text = text;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    /**
     * Returns a content uri for the saved JPEG, or null when there is no image directory, the
     * write fails or a NullPointerException occurs. A null result makes share fall back to text.
     */
    private Uri saveBitmapToCache(android.graphics.Bitmap image) {
        try {
            File storageDir = StorageUtils.getImageDirectory(this.activity.getApplicationContext());

            if (storageDir == null) {
                return null;
            } else {
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                String mFileName = this.fileName;

                // Only spaces are stripped, so a name of three spaces counts as empty and becomes
                // the recommendation list title plus .jpg.
                if (mFileName == null || mFileName.replaceAll(" ", "").equals("")) {
                    mFileName = this.activity.getApplicationContext().getResources().getString(R.string.recommendation_list_title) + ".jpg";
                }

                // Example: "list" becomes "list.jpg", while any name that already contains ".jpg"
                // anywhere is kept unchanged.
                if (!mFileName.contains(".jpg")) {
                    mFileName += ".jpg";
                }

                File file = new File(storageDir, mFileName);
                FileOutputStream fOutputStream = null;

                try {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // Opening the stream truncates an existing file, so sharing again under the
                    // same name replaces the earlier image.
                    fOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fOutputStream);
                    image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    fOutputStream.flush();
                    fOutputStream.close();
                } catch (IOException e) {
                    // a failed write shares no image
                    e.printStackTrace();
                    return null;
                } finally {
                    if (fOutputStream != null) {
                        try {
                            fOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Logger.d("file path:" + file.getAbsolutePath());
                // The authority string has to match the FileProvider the app declares for this uri
                // to be created.
                return FileProvider.getUriForFile(this.activity.getApplicationContext(), "at.evterel.dampfguide", file);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds and starts the share chooser from the fields given to the constructor.
     */
    public void share() {
        Intent intent = new Intent("android.intent.action.SEND");

        if (this.view != null) {
            this.view.setDrawingCacheEnabled(true);
            this.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            this.view.layout(0, 0, this.view.getMeasuredWidth(),
                    this.view.getMeasuredHeight());
            this.view.buildDrawingCache(true);
            this.bitmap = this.view.getDrawingCache();
        }

        Uri uri = null;

        // The type first follows whether a bitmap exists, and it is reset to text/html below if
        // saving fails.
        if (this.bitmap == null) {
            intent.setType("text/html");
        } else {
            intent.setType("image/*");
        }

        intent.putExtra("android.intent.extra.SUBJECT", this.subject);
        intent.putExtra("android.intent.extra.TEXT", this.text);
        // The chooser's own title is the activity title, and this extra carries a separate share
        // title.
        intent.putExtra("android.intent.extra.TITLE", this.activity.getString(R.string.share_chooser_title));

        if (this.bitmap != null) {
            uri = this.saveBitmapToCache(this.bitmap);

            if (uri != null) {
                intent.putExtra("android.intent.extra.STREAM", uri);
            } else {
                intent.setType("text/html");
            }
        }

        if (this.view != null) {
            this.view.setDrawingCacheEnabled(false);
        }

        intent.setFlags(268435457);
        // Starts the chooser from the stored activity, so that activity must still be valid when
        // share is called.
        this.activity.startActivity(Intent.createChooser(intent, this.activity.getTitle()));
    }
}
