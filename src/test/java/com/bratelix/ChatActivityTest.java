/*
 * Robolectric tests of ChatActivity for member 10261 against the school service. Each test starts
 * the screen, waits until rvChat has an adapter, and acts through the screen's own controls.
 * Results are checked in the app's SQLite store through DatabaseHandler, in rows laid out from
 * rvChat, in toasts, and in files fetched back from Constants.mediaPath. PlatformRequest lets the
 * download test run DownloadManager.Request's platform method for the destination folder.
 */
package com.bratelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratelix.database.DatabaseHandler;
import com.bratelix.model.Chat;
import com.bratelix.utils.Constants;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** ChatActivity's notices (GetAllNotices/GetNotices, SQLite), replies, thumbnails, downloads, photos. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ChatActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(context);
        // Dealer_Type is static, so it is reset before each test.
        Constants.Dealer_Type = "";
        // Registers Picasso's content provider, from which Picasso takes its context, so Picasso
        // can load images in these tests.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void listsTheNoticesKeptInSqliteAndSendsAnEscapedReply() {
        start();
        int kept = chats().size();
        assertTrue(kept >= 6);
        assertNotNull(row("School will remain closed tomorrow on account of the local festival."));
        // the school's notice of 12:00 keeps its hour
        TextView noon = row("The fee structure for Term 2 is attached.").findViewById(R.id.tvFromDateChat);
        // The assertion message is the shown text, so a failure prints the time as it is
        // displayed.
        assertTrue(noon.getText().toString(), noon.getText().toString().endsWith(" 12:00:00"));

        activity.findViewById(R.id.ivSend).performClick();
        assertEquals(context.getString(R.string.empty_message), TestSupport.latestToast());

        // Quotes, backslashes and a newline must survive the send and the SQLite round trip
        // unchanged. nanoTime makes the text unique, so a row kept from an earlier send can't
        // match it.
        String reply = "He said \"ok\" \\ C:\\temp\nSecond line " + System.nanoTime();
        ChatActivity.etMessage.setText(reply);
        clickAndWait(R.id.ivSend);
        // The reply is stored as the last row, one past the notices kept before.
        assertEquals(kept + 1, chats().size());
        assertEquals(reply, chats().get(kept).getNotice_Msg());
        assertNotNull(row(reply));
        // The input field, a static on ChatActivity, is cleared after a send.
        assertEquals("", ChatActivity.etMessage.getText().toString());
    }

    @Test
    public void reloadFetchesAllAgainAndOfflineListsTheCache() {
        start();
        int kept = chats().size();
        // Emptying this member's cache first shows that a reload fetches every notice again rather
        // than keeping what was stored.
        new DatabaseHandler(context).DeleteAllChatMemberWise("10261");
        clickAndWait(R.id.iv_reload_chat);
        assertEquals(kept, chats().size());

        // With no active network, a reload lists the SQLite rows, and a send toasts
        // no_internet_connection_found instead of sending.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickAndWait(R.id.iv_reload_chat);
        assertEquals(kept, rv.getAdapter().getItemCount());
        ChatActivity.etMessage.setText("offline");
        activity.findViewById(R.id.ivSend).performClick();
        assertEquals(context.getString(R.string.no_internet_connection_found), TestSupport.latestToast());
    }

    @Test
    public void thumbnailComesFromMediaPathThroughPicassoAndIsKept() {
        start();
        View row = row("Photos of the annual sports day. Aarav won the 100 m race!");
        // The thumbnail arrives in the background, so the test waits until it is stored on the
        // notice whose file is sports-day.png.
        TestSupport.waitUntil(() -> chat("sports-day.png").getThumbnail1() != null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivImage1).getVisibility());
        byte[] kept = chat("sports-day.png").getThumbnail1();
        assertEquals("the 32x20 Thumbnail, not the 64x40 file", 32, BitmapFactory.decodeByteArray(kept, 0, kept.length).getWidth());
    }

    @Test
    @Config(shadows = PlatformRequest.class)
    public void downloadsAnAttachmentFromMediaPathOnceStorageIsAllowed() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true); // as Android has it for a targetSdk 28 app
        start();
        View download = row("The fee structure for Term 2 is attached.").findViewById(R.id.lvDownload1);
        download.performClick();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // Before storage permission is granted, the click asks in a dialog and queues no download.
        assertEquals(0, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        // The request is looked up by the downloadId the activity kept from its enqueue.
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(activity.downloadId);
        String url = Constants.mediaPath + "326/fee-circular.pdf";
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // Saved under brateLix/pdf with the attachment's own file name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("brateLix/pdf/fee-circular.pdf"));
        try (InputStream in = new URL(url).openStream()) {
            // A PDF file starts with the bytes %PDF, so this checks that the URL serves the PDF
            // attachment.
            assertEquals("%PDF", new String(new byte[] {(byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read()}));
        }
    }

    @Test
    public void sendsAPhotoFromTheGallery() throws Exception {
        start();
        activity.findViewById(R.id.ivAttach).performClick();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button leads to the permission request, which runs once the main
        // looper is idle.
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The test grants what was asked and reports it itself through onRequestPermissionsResult,
        // with request code 1 and two grants.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowDialog.getLatestDialog().findViewById(R.id.lvGallery).performClick();
        // The gallery choice starts a chooser whose wrapped intent is a GET_CONTENT pick for
        // images.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 3x2 PNG on external storage is returned as the picked file.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int kept = chats().size();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestSupport.waitUntil(() -> chats().size() > kept);
        Chat photo = chats().get(kept);
        // The sent photo is stored as a reply with File1Type IMG, and the copy the service holds
        // decodes at the same 3x2 size.
        assertEquals(1, photo.getNotice_Replay());
        assertEquals("IMG", photo.getFile1Type());
        try (InputStream in = new URL(Constants.mediaPath + "326/" + photo.getFile1()).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertEquals(3, sent.getWidth());
            assertEquals(2, sent.getHeight());
        }

        // a picked file that isn't an image sends nothing and says so (as on Android, it decodes to null)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "not a photo".getBytes());
        // Decoded as a bitmap, the text file gives null, so no row is added and message_not_send
        // is toasted.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        TestSupport.waitUntil(() -> context.getString(R.string.message_not_send).equals(TestSupport.latestToast()));
        assertEquals(kept + 1, chats().size());
    }

    /**
     * Robolectric's Request shadow refuses a folder outside Environment's standard ones from SDK 29
     * on, whatever the app's target; Android itself allows it for a targetSdk 28 app with legacy
     * storage, so this runs Android's own method.
     */
    @Implements(DownloadManager.Request.class)
    public static class PlatformRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request object this shadow is attached to.
         */
        @RealObject private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // @Direct on the Platform interface makes the reflector call DownloadManager.Request's
            // own method on that object, not the shadow's.
            return reflector(Platform.class, request).setDestinationInExternalPublicDir(dirType, subPath);
        }

        @ForType(DownloadManager.Request.class)
        interface Platform {
            @Direct
            DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath);
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(ChatActivity.class, TestSupport.child(context, ChatActivity.class))
                .setup().visible().get();
        rv = activity.findViewById(R.id.rvChat);
        // The adapter is set once the first load is shown, so its presence marks the start as
        // finished.
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
    }

    private void clickAndWait(int control) {
        Object before = rv.getAdapter();
        activity.findViewById(control).performClick();
        // Waits until rvChat holds a different adapter instance, so it relies on the clicked
        // action ending with a new adapter being set.
        TestSupport.waitUntil(() -> rv.getAdapter() != before);
    }

    private List<Chat> chats() {
        // Reads member 10261's notices from SQLite on each call, so counts taken before and after
        // an action can be compared.
        return new DatabaseHandler(context).getChatList("10261");
    }

    private Chat chat(String file1) {
        for (Chat c : chats()) {
            // The first notice whose File1 matches is returned. If none matches, the test fails
            // with an AssertionError.
            if (file1.equals(c.getFile1())) {
                return c;
            }
        }
        throw new AssertionError("no notice with " + file1);
    }

    /** The row of rvChat showing the message, with the list laid out tall enough for every row. */
    private View row(String message) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100_000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView text = row.findViewById(R.id.tvFromMessage);
            // A row carries its text in tvFromMessage or, failing that, in tvToMessage.
            text = text != null ? text : row.findViewById(R.id.tvToMessage);
            if (message.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("rvChat doesn't show " + message);
    }
}
