/*
 * Schedules and cancels one-shot delayed notifications with WorkManager. Each notification is
 * keyed by an ID derived from its tag, so scheduling the same tag again replaces the pending one,
 * and cancelNotification removes it. The title, message and tag travel to NotificationWorker as
 * input data under keys that the worker reads back.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class NotificationScheduler {

    public static void scheduleNotification(Context context, String tag, String title, String message, long delayMillis) {
        String uniqueId = generateUniqueId(tag);

        WorkManager workManager = WorkManager.getInstance(context);
        // Clears any pending work under this ID before the new request is queued.
        workManager.cancelUniqueWork(uniqueId);

        // These keys must match the ones NotificationWorker.doWork reads.
        Data data = new Data.Builder()
                .putString("notification_message", message)
                .putString("notification_tag", tag)
                .putString("notification_title", title)
                .build();

        OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .addTag(tag)  // 设置标签
                .setInputData(data)
                .build();

        workManager.enqueueUniqueWork(uniqueId, ExistingWorkPolicy.REPLACE, notificationWork);
    }

    public static void cancelNotification(Context context, String tag) {
        String uniqueId = generateUniqueId(tag);
        WorkManager.getInstance(context).cancelUniqueWork(uniqueId);
    }

    /**
     * The String hashCode is deterministic, so schedule and cancel calls with the same tag always
     * get the same ID; a null tag throws NullPointerException.
     */
    public static String generateUniqueId(String tag) {
        return tag.hashCode() + "";
    }
}
