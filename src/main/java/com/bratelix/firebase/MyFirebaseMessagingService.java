/*
 * Turns incoming Firebase data messages of type "chat_message" into notifications that open
 * ChatActivity, and ignores every other type. onMessageReceived picks one of two builders by API
 * level. From Android O on, the notification is posted to a high-importance channel that is
 * created just before posting. Older releases post it with no channel. Both paths copy the same
 * five payload entries into the ChatActivity intent and build the same big-text layout from the
 * "message", "messagetype" and "memberName" entries.
 */
package com.bratelix.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bratelix.ChatActivity;
import com.bratelix.R;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Notification channels exist only from Android O, so the check sends older devices to a
        // builder that never touches the channel API.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            showMessageNotificationForOreoAndHigh(remoteMessage);
        else
            showMessageNotificationForGeneralDevice(remoteMessage);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    void showMessageNotificationForOreoAndHigh(RemoteMessage remoteMessage) {
        // A payload without "type" switches on the text "null", which matches no case, so it shows
        // nothing.
        switch (String.valueOf(remoteMessage.getData().get("type"))) {
            case "chat_message":
                // This random int is both the notification id and the PendingIntent request code,
                // so each message gets its own slot and keeps its extras.
                int notificationID = new Random().nextInt();
                // The ID is the same for every message, so all chat notifications share one
                // channel. Re-creating a channel with the same ID and values does nothing, so
                // creating it for each message still leaves one channel.
                String channelID = "my_channel_01";

                NotificationChannel mChannel = new NotificationChannel(channelID,
                        "Notification",
                        NotificationManager.IMPORTANCE_HIGH);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The five extras are copied as strings straight from the payload. A missing key
                // puts a null extra, which ChatActivity then receives as it stands.
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("companyKey", remoteMessage.getData().get("companyKey"));
                intent.putExtra("memberId", remoteMessage.getData().get("memberId"));
                intent.putExtra("standard", remoteMessage.getData().get("standard"));
                intent.putExtra("division", remoteMessage.getData().get("division"));
                intent.putExtra("companyId", remoteMessage.getData().get("companyId"));
                // FLAG_UPDATE_CURRENT makes a PendingIntent that matches an earlier one take the
                // new extras instead of keeping the old ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder notificationBuilder = new Notification.Builder(this);
                // The "message", "messagetype" and "memberName" entries must be present, because
                // replaceAll and concat throw on null. The regex turns each literal backslash-n
                // pair in the payload into a <br>, which the HTML keeps as a line break.
                notificationBuilder.setStyle(new Notification.BigTextStyle(notificationBuilder)
                        .bigText(Html.fromHtml(remoteMessage.getData().get("message").replaceAll("\\\\n", "<br>")))
                        .setBigContentTitle(remoteMessage.getData().get("messagetype").concat(" For ").concat(remoteMessage.getData().get("memberName")))
                        .setSummaryText("Click to view message"))
                        .setContentTitle(remoteMessage.getData().get("messagetype"))
                        .setContentText(Html.fromHtml(remoteMessage.getData().get("message").replaceAll("\\\\n", "<br>")))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri)
                        .setChannelId(channelID)
                        .setSmallIcon(R.mipmap.app_icon);

                // The channel is created before notify because, from Android O on, a notification
                // posted to a channel that does not exist is not shown.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                    notificationManager.notify(notificationID, notificationBuilder.build());
                }
        }
    }

    /**
     * Pre-O counterpart of the channel path. It has the same switch, id and intent, and sets sound
     * and icon only on the builder, since there is no channel to carry them.
     */
    void showMessageNotificationForGeneralDevice(RemoteMessage remoteMessage) {
        switch (String.valueOf(remoteMessage.getData().get("type"))) {
            case "chat_message":
                int notificationID = new Random().nextInt();

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("companyKey", remoteMessage.getData().get("companyKey"));
                intent.putExtra("memberId", remoteMessage.getData().get("memberId"));
                intent.putExtra("standard", remoteMessage.getData().get("standard"));
                intent.putExtra("division", remoteMessage.getData().get("division"));
                intent.putExtra("companyId", remoteMessage.getData().get("companyId"));
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder notificationBuilder = new Notification.Builder(this);
                // As in the channel path, a payload missing "message", "messagetype" or
                // "memberName" throws here before anything is posted.
                notificationBuilder.setStyle(new Notification.BigTextStyle(notificationBuilder)
                        .bigText(Html.fromHtml(remoteMessage.getData().get("message").replaceAll("\\\\n", "<br>")))
                        .setBigContentTitle(remoteMessage.getData().get("messagetype").concat(" For ").concat(remoteMessage.getData().get("memberName")))
                        .setSummaryText("Click to view message"))
                        .setContentTitle(remoteMessage.getData().get("messagetype"))
                        .setContentText(Html.fromHtml(remoteMessage.getData().get("message").replaceAll("\\\\n", "<br>")))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(R.mipmap.app_icon);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // A null manager skips posting without an error, so the message is silently
                // dropped.
                if (notificationManager != null) {
                    notificationManager.notify(notificationID, notificationBuilder.build());
                }
        }
    }
}
