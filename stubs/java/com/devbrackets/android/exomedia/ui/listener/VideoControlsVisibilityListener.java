// Stand-in for ExoMedia (5.0.0 is served but needs media3 1.1.0, which no registry here serves):
// told when the video controls appear or disappear.
package com.devbrackets.android.exomedia.ui.listener;

public interface VideoControlsVisibilityListener {
    void onControlsShown();

    void onControlsHidden();
}
