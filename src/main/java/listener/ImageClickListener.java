/*
 * Callback reporting which row's photo was tapped, along with its url.
 */
package listener;

/** Tap on a review photo: row position and image url. */
public interface ImageClickListener {
    void onImageClick(int position, String url);
}
