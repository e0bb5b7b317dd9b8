package base;

import android.app.Application;

/**
 * Base of AppApplication, the Application class the manifest names.
 */
public class BaseApplication extends Application {
}
