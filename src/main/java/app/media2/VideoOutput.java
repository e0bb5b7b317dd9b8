/*
 * Defines the contract for a video render target: it exposes a drawing Surface, takes size, pixel
 * aspect and a frame renderer, toggles visibility, and reports Surface lifecycle to registered
 * listeners.
 */
package app.media2;

import android.view.Surface;

import render.FrameRenderer;

public interface VideoOutput {
  /**
   * Callbacks for when the Surface is created, resized (sizes in pixels) or destroyed.
   */
  interface VideoOutputListener {
    void onSurfaceCreated(VideoOutput videoOutput);
    void onSurfaceChanged(VideoOutput videoOutput, int pixelWidth, int pixelHeight);
    void onSurfaceDestroyed(VideoOutput videoOutput);
  }

  Surface getSurface();

  void clear();

  boolean resize(int width, int height);

  boolean setPixelAspect(int width, int height, float ratio);

  void setFrameRenderer(FrameRenderer frameRenderer);

  void release();
  void addListener(VideoOutputListener videoOutputListener);

  void removeListener(VideoOutputListener videoOutputListener);

  void setSurfaceVisible(int backgroundColor, boolean visible);
}
