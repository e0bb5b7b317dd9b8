/*
 * Single-method callback that hands the picked image's Uri to its listener.
 */
package callbacks;

import android.net.Uri;

/** Result of ImagePickerHelper: the picked image. */
public interface ImagePickCallback {
    void onImagePicked(Uri uri);
}
