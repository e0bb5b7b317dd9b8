/*
 * Single lookup for the folder that holds the app's images.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps camera, picked and shared images.
 */
public class StorageUtils {

    /**
     * The app's own pictures folder on external storage (shared through the FileProvider), or
     * null when external storage is not available.
     */
    public static File getImageDirectory(Context context) {
        // getExternalFilesDir needs no storage permission, and its contents are deleted when the
        // app is uninstalled.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }
}
