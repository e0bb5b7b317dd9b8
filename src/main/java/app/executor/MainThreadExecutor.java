/*
 * Single-instance Executor that runs each submitted Runnable later, on the Android main thread, by
 * posting it to a Handler bound to the main Looper.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public void execute(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
