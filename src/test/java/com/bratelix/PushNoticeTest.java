/*
 * Drives the Firebase messaging service through Robolectric with intents shaped like data
 * messages, then inspects what the shadow NotificationManager recorded. Only the chat-message type
 * is expected to post. The one notification it posts is checked for its title, big title and
 * channel, and for the activity and extras its content intent opens.
 */
package com.bratelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bratelix.firebase.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A "chat_message" data message posts a notification that opens ChatActivity with its extras. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    @Test
    public void chatMessagePostsANotificationThatOpensTheChat() {
        receive(message("attendance"));
        receive(message(null));
        // Both earlier deliveries must leave the manager empty, so the later count of 1 can only
        // come from the chat message.
        assertEquals("other types and none post nothing", 0, shadowOf(manager).size());
        receive(message("chat_message"));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Homework", notification.extras.getString(Notification.EXTRA_TITLE));
        // The big title joins the messagetype extra, " For " and the memberName extra; the extra
        // is read as a CharSequence, hence toString.
        assertEquals("Homework For Aarav Patel", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("my_channel_01", notification.getChannelId());
        // The channel must also exist on the manager, not only be named on the notification,
        // because Android 8 and later do not show notifications posted to a missing channel.
        assertNotNull(manager.getNotificationChannel("my_channel_01"));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The expected values come from a fresh child intent; message() built the delivered intent
        // from the same helper, so each of the five keys must pass through the service into the
        // pending intent unchanged.
        Intent child = TestSupport.child(context, ChatActivity.class);
        for (String key : new String[] {"companyKey", "memberId", "standard", "division", "companyId"}) {
            assertEquals(key, child.getStringExtra(key), open.getStringExtra(key));
        }
    }

    private Intent message(String type) {
        // The escaped backslash puts a literal backslash-n into the message text, not a newline.
        return TestSupport.child(context, MyFirebaseMessagingService.class).putExtra("type", type)
                .putExtra("message", "Read page 42.\\nThen write").putExtra("messagetype", "Homework")
                .putExtra("memberName", "Aarav Patel");
    }

    private static void receive(Intent intent) {
        // create() must run before startCommand; startCommand(0, 1) delivers the intent through
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }
}
