/*
 * Runs when WorkManager starts a scheduled notification job. It reads the tag, title and message
 * from the input data and posts a notification. Tapping the notification opens AppActivity,
 * carrying the tag.
 */
package org.cocos2dx.javascript.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.xgxy.irgame.hokm.R;

import org.cocos2dx.javascript.AppActivity;

public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns success even when posting fails, so WorkManager never retries.
     */
    @Override
    @NonNull
    public Result doWork() {
        Context context = getApplicationContext();
        String tag = getInputData().getString("notification_tag");
        String title = getInputData().getString("notification_title");
        String message = getInputData().getString("notification_message");

        showNotification(context, tag, title, message);

        return Result.success();
    }

    private void showNotification(Context context, String tag, String title, String message) {
        Intent notificationIntent = new Intent(context, AppActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets AppActivity find out which scheduled notification launched it.
        notificationIntent.putExtra("notification_tag", tag);

        // Request code 0 together with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, so the tag extra from the latest notification replaces earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // On Android 8 and later, the notification appears only if a channel with the ID
        // "notificationId2" is registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationId2")
                .setPriority(3)
                .setSmallIcon(R.mipmap.launcherIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        try {
            // Uses the fixed notification ID 0, so a new notification replaces any earlier one
            // still showing.
            NotificationManagerCompat.from(context).notify(0, builder.build());
        } catch (SecurityException e) {
            Log.e("NotificationError", "Notification permission error", e);
        }
    }
}
