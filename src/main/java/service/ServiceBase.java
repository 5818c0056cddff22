package service;

import android.app.IntentService;
import android.content.Intent;

/**
 * A service that runs one upload task per start.
 */
public abstract class ServiceBase extends IntentService {

    public ServiceBase(String name) {
        super(name);
    }

    protected abstract TaskBase createTask();

    @Override
    protected void onHandleIntent(Intent intent) {
        createTask().execute();
    }
}
