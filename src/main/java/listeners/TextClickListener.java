/*
 * Callback that passes the tapped step's text line to its handler.
 */
package listeners;

/** Tap on a step's text line (SettingsAdapter). */
public interface TextClickListener {
    void onTextClick(String text);
}
