/*
 * Reports a tapped link and whether it is a YouTube video.
 */
package listeners;

/** Tap on a step's detail link (SettingsAdapter). */
public interface DetailClickListener {
    void onDetailClick(String link, boolean isYoutubeVideo);
}
