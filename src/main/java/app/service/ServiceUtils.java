/*
 * Static helpers that start or stop a service only after asking ActivityManager whether a service
 * with that class name is running.
 */
package app.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public abstract class ServiceUtils {

    /**
     * Compares the fully qualified class name against at most 100 running services; a null
     * ActivityManager counts as not running.
     */
    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both helpers send an explicit Intent for serviceClass, and do nothing when the check already
     * matches the wanted state.
     */
    public static void startServiceIfNotRunning(Context context, Class serviceClass) {
        if (!ServiceUtils.isServiceRunning(context, serviceClass)) {
            context.startService(new Intent(context, serviceClass));
        }
    }

    public static void stopServiceIfRunning(Context context, Class serviceClass) {
        if (ServiceUtils.isServiceRunning(context, serviceClass)) {
            context.stopService(new Intent(context, serviceClass));
        }
    }
}
