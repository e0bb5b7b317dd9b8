/*
 * Every method ends in Toast.makeText(...).show(). The error, info, success and warning variants
 * differ only in name and produce the same short toast.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast with a text or a string resource. The several names are kept as the screens
 * call them.
 */
public class ToastUtil {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showResMessageWithDuration(Context context, int resId, int duration) {
        // Toast resolves the resource id to text through the context.
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Fixes the duration to LENGTH_SHORT; every other wrapper goes through this method or the
     * resource overload below.
     */
    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        showResMessageWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }

    public static void showResMessage(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Looks the same as any other message; nothing marks it as an error.
     */
    public static void showError(Context context, String message) {
        show(context, message);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Context context, String message) {
        show(context, message);
    }

    /**
     * The info, success and warning variants take only resource ids, not strings.
     */
    public static void showInfo(Context context, int resId) {
        show(context, resId);
    }

    public static void showInfoToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showSuccess(Context context, int resId) {
        show(context, resId);
    }

    public static void showSuccessToast(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Same short toast as show(context, resId); no warning styling is applied.
     */
    public static void showWarning(Context context, int resId) {
        show(context, resId);
    }

    public static void showWarningToast(Context context, int resId) {
        show(context, resId);
    }
}
