/*
 * Turns each incoming Firebase push message into one system notification that opens an app screen
 * when tapped. onMessageReceived reads the message, sound and optional code entries, then uses the
 * shared AppDelegate screen flags to pick a tag. sendNotification builds the tap intent from the
 * code, the tag and the screen state, then posts the notification. The sound value reaches
 * sendNotification only through the globalSound field, so onMessageReceived must set it first.
 */
package org.valtebex.saspro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.RecommendationViewController;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Used by both the builder and createChannel; on Android 8 and later a notification only shows
     * if its channel id has been registered.
     */
    private static final String CHANNEL_ID = "media_playback_channel_saspro";
    private static final String TAG = "MyFcmListenerService";
    /**
     * Sound entry of the latest message; any non-empty value turns on the default notification
     * sound.
     */
    String globalSound = "";
    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Registers the high-importance channel the builder posts to. It runs before every notify on
     * API 26+, and registering an id that already exists does not add a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel =
                new NotificationChannel(CHANNEL_ID, "Media playback", importance);

        mChannel.setDescription("Media playback controls");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        Map data = message.getData();
        // The payload is expected to carry the message and sound entries; only code is read with a
        // null check.
        String msg = data.get("message").toString();
        globalSound = data.get("sound").toString();
        // A message may come without a code
        Object codeValue = data.get("code");
        String code = codeValue != null ? codeValue.toString() : null;
        String tag = "";

        // A code on the main screen gives tag N. A code on the detail screen gives E when it
        // equals the selected field season id and D otherwise. Every other case, including a
        // missing selection or id, keeps the empty tag. For example, selected id 42 with code 42
        // gives E, and code 7 gives D.
        if (appDelegate.getAppIsOnMainScreen() == true) {
            if (code != null) {
                appDelegate.setFromNotification(true);
                tag = "N";
            }
        } else if (appDelegate.getAppIsOnDetailScreen() == true) {
            if (code != null) {
                appDelegate.setFromNotificationDetail(true);
                if (appDelegate.getFieldSeasonSelected() != null && appDelegate.getFieldSeasonSelected().getFieldSeasonId() != null) {
                    if (appDelegate.getFieldSeasonSelected().getFieldSeasonId().equals(code)) {
                        tag = "E";
                    } else {
                        tag = "D";
                    }
                }
            }
        }

        sendNotification(msg, code, tag);
    }

    private void sendNotification(String msg, String code, String tag) {
        Intent intent;
        PendingIntent pendingIntent;

        // This flag is set on every call, whether or not the message had a code.
        appDelegate.setFromNotification(true);

        if (code != null) {
            // With a code, the recommendation screen opens only from the detail screen; otherwise
            // the fields screen receives the code and tag. CLEAR_TOP with SINGLE_TOP lets an
            // existing instance of the target receive the intent instead of a new one being
            // stacked.
            if (appDelegate.getAppIsOnDetailScreen() == true) {
                intent = new Intent(this, RecommendationViewController.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("code", code);
                intent.putExtra("tag", tag);
                // All branches use request code 0, so FLAG_CANCEL_CURRENT cancels the pending
                // intent of an earlier notification, and FLAG_ONE_SHOT lets this one fire once.
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                intent = new Intent(this, FieldsViewController.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("code", code);
                intent.putExtra("tag", tag);
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            }
        } else {
            intent = new Intent(this, FieldsViewController.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Uri defaultSoundUri = null;
        if (globalSound != null && globalSound.equals("") == false) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setLargeIcon(icon)
                .setSmallIcon(R.mipmap.ic_launcher_small)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setVibrate(new long[]{0L, 100L, 100L, 100L, 100L})
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(1)
                .setDefaults(0)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setTicker(msg)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel();
        // Id 0 is reused for every message, so a new notification replaces the one already shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
