/*
 * On each handled intent, logs and asks ServiceUtils to start RecipeSteamGuideTaskService if it is
 * not already running.
 */
package at.evterel.dampfguide.service;

import app.service.ServiceUtils;
import util.Logger;

import android.app.IntentService;
import android.content.Intent;

public class NotifyUserIntentService extends IntentService {

    public NotifyUserIntentService() {
        super("NotifyUserIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d("got alarm! check service!");
        ServiceUtils.startServiceIfNotRunning(getApplicationContext(), RecipeSteamGuideTaskService.class);

    }
}
