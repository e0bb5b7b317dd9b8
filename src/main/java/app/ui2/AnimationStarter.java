/*
 * Starts two view animations together from a background thread, holding the activity, views and
 * animations only weakly so this runner keeps none of them alive. start sets running and spawns a
 * thread whose run posts the startAnimations work to the UI thread; stop clears running and the
 * views' animations. If the activity, either view or either animation has been collected, starting
 * does nothing.
 */
package app.ui2;

import android.app.Activity;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class AnimationStarter implements Runnable {

    private WeakReference firstView;
    private WeakReference secondView;
    private WeakReference firstAnimation = null;
    private WeakReference secondAnimation = null;
    private WeakReference activity;
    /**
     * Read once in run; if stop clears it before the new thread gets there, nothing starts.
     */
    private boolean running = false;

    public AnimationStarter(
        Activity activity,
        ImageView firstView,
        ImageView secondView,
        Animation firstAnim,
        Animation secondAnim
    ) {
        this.activity = new WeakReference<>(activity);
        this.firstView = new WeakReference<>(firstView);
        this.secondView = new WeakReference<>(secondView);
        this.firstAnimation = new WeakReference<>(firstAnim);
        this.secondAnimation = new WeakReference<>(secondAnim);
    }

    /**
     * Returns on the first missing reference, so both animations start or neither does.
     */
    private void startAnimations() {
        if (activity == null || activity.get() == null) {
            return;
        }
        if (firstView == null || secondView == null) {
            return;
        }
        if (firstView.get() == null || secondView.get() == null) {
            return;
        }
        if (firstAnimation == null || firstAnimation.get() == null) {
            return;
        }

        if (secondAnimation == null || secondAnimation.get() == null) {
            return;
        }

        ((Activity) activity.get()).runOnUiThread(new Runnable() {

            // Runs on the UI thread, where view animations have to be started. A referent cleared
            // since the checks above makes this a no-op as well.
            @Override
            public void run() {
                ImageView first = (ImageView) firstView.get();
                ImageView second = (ImageView) secondView.get();
                Animation firstAnim = (Animation) firstAnimation.get();
                Animation secondAnim = (Animation) secondAnimation.get();
                if (first == null || second == null || firstAnim == null || secondAnim == null) {
                    return;
                }
                first.startAnimation(firstAnim);
                second.startAnimation(secondAnim);
            }
        });
    }

    /**
     * Each call spawns a new thread, so repeated calls post the animations again.
     */
    public void start() {
        running = true;
        (new Thread(this)).start();
    }

    public void start2() {
        start();
    }

    /**
     * running is cleared even when a view has been collected; animations are cleared only when
     * both views remain.
     */
    public void stop() {
        running = false;
        if (firstView == null || secondView == null) {
            return;
        }
        if (firstView.get() == null || secondView.get() == null) {
            return;
        }
        ((ImageView) firstView.get()).clearAnimation();
        ((ImageView) secondView.get()).clearAnimation();
    }

    @Override
    public void run() {
        if (running) {
            startAnimations();
        }
    }

}
