/*
 * A WorkManager worker. Each run hands AppUtils.showNotification the app name as title, the
 * reminder string, the fixed id 1001 and a splash-screen intent, then reports success.
 */
package com.b01t.textreader.notification.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.b01t.textreader.R;

import app.ui.dialog.AppUtils;

/**
 * Posts the reminder notification; its tap opens the splash screen.
 */
public class NotificationWorkStart extends Worker {

    public NotificationWorkStart(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The application context is used because a worker has no activity of its own.
        Context context = getApplicationContext();
        AppUtils.showNotification(context, "scheduled_notification", 1001, context.getString(R.string.app_name),
                context.getString(R.string.reminder_notification_text), AppUtils.createSplashIntent(context));
        // Success is returned whatever the notification step did, so WorkManager never retries
        // this run; only an exception thrown above fails it.
        return Result.success();
    }
}
