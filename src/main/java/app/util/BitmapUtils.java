/*
 * Decodes images from resources or files. For a file, it measures the image first, decodes it at a
 * power-of-two sample size, then finishes with an exact downscale before writing a JPEG.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: decode a bundled image, and shrink a picked photo before it is uploaded.
 */
public class BitmapUtils {

    // longest side of a processed photo, in pixels
    private static final int MAX_SIZE = 1280;

    /**
     * decodeResource gives null for a resource it cannot decode.
     */
    public static Bitmap fromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decodes the image at srcPath, scales it down so its longest side is at most MAX_SIZE and
     * writes it as JPEG to dest (which may be the source file). Leaves dest as it is when the
     * source cannot be decoded.
     */
    public static void processImageFile(String srcPath, File dest) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample while the next halving would still keep the longest side at or above
        // MAX_SIZE; for 4000x3000, 4000/2 is 2000 so sample becomes 2, then 4000/4 is 1000 so it
        // stops. An unreadable file reports -1 sizes, so the loop stops at once.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        // Capped at 1 so small images are never enlarged; the 2000x1500 decode gives 0.64 and a
        // 1280x960 result.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The full-size bitmap is freed once the scaled copy exists.
            bitmap.recycle();
            bitmap = scaled;
        }
        // The source was fully decoded before this stream opens, so dest may be the same file.
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }
}
