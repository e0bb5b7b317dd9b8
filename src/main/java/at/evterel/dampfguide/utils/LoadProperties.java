/*
 * Loads the native library "app" on first use of the class and declares two native string getters
 * implemented there.
 */
package at.evterel.dampfguide.utils;

public abstract class LoadProperties {

    static {
        System.loadLibrary("app");
    }

    public static native String stringAUFromJNI();
    public static native String stringIAKFromJNI();
}
