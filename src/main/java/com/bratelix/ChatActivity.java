/*
 * Shows a chat thread of notices and replies for one member, keeps it in a local database, and
 * lets the user send a text or a compressed photo reply. onCreate copies the member and company
 * keys from the launching Intent into static fields, then either fetches from the server with
 * getNotice or, when offline, draws the stored list straight away. Every refresh path builds a new
 * ChatAdapter from DatabaseHandler.getChatList rather than from a network response. Sending goes
 * through setNotice, which on success calls getNotice again so the reply returns from the server
 * and is saved. Attachments are fetched with DownloadManager through permissionGenerate and
 * downloadFile, and picked or captured photos go from onActivityResult through CompressImageTask
 * into setNotice.
 */
package com.bratelix;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.squareup.picasso.Picasso;
import com.bratelix.database.DatabaseHandler;
import com.bratelix.model.AddLeaveResponse;
import com.bratelix.model.Chat;
import com.bratelix.model.ChatResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.CustomToast;
import com.bratelix.utils.GujaratiTextView;
import com.bratelix.utils.ImageCompressor;
import com.bratelix.utils.PreferencesHandler;
import com.bratelix.utils.Validator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single screen that owns the chat list, the send and attach buttons, the download flow for
 * attachments and the photo pipeline. Network callbacks, the download receiver and the compression
 * task all reach back into its fields, so several of them are static or kept as instance state
 * between calls.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * These view references are static so the adapter callbacks, the receiver and
     * CompressImageTask can reach them; onCreate reassigns them each time, so they point at the
     * views of the most recently created instance of this screen.
     */
    static RecyclerView rvChat;
    static TextView tvLoading;
    static EditText etMessage;
    /**
     * Set in CompressImageTask.onPostExecute to the compressed file that was encoded and sent; it
     * is replaced on every photo send.
     */
    static File imageFile;

    /**
     * Filled from the Intent extras in onCreate and read by getNotice and CompressImageTask.
     * getStringExtra returns null for a missing extra, so these can be null even though they start
     * as empty strings.
     */
    static String companyKey = "";
    static String memberId = "";
    static String standard = "";
    static String division = "";
    /**
     * Stored from the "companyId" extra. The adapter and the download code read that extra from
     * the activity's Intent, not from this field.
     */
    static String companyId;

    /**
     * Absolute path of the temporary file created for the camera in createImageFile.
     * onActivityResult reads it for request code 0, so it must be set before the camera is
     * launched.
     */
    String path = "";
    /**
     * Activity last passed to getNotice. Each of getNotice's callbacks sets it, and onComplete
     * uses it to rebuild the list; while it is still null the receiver falls back to this
     * activity.
     */
    Activity globalActivity = null;
    /**
     * Id returned by DownloadManager.enqueue for the most recent download; each new download
     * overwrites it.
     */
    long downloadId;
    /**
     * Obtained in onCreate; downloadFile fetches it again from the passed activity if it is null.
     */
    DownloadManager dManager;
    /**
     * Overlay shown while a fetch or a send is in progress; tvLoading holds its caption.
     */
    static LinearLayout lvProgress;

    /**
     * Reads the member context from the Intent, wires the buttons, and picks the first load. With
     * a network connection it asks the server (a full reload when nothing is stored yet); without
     * one it shows what the database already holds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // These lookups must come after setContentView, because findViewById searches the layout
        // inflated there and would return null before it.
        rvChat = findViewById(R.id.rvChat);
        tvLoading = findViewById(R.id.tvLoading);
        etMessage = findViewById(R.id.etMessage);
        dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        lvProgress = findViewById(R.id.lvProgress);

        companyKey = getIntent().getStringExtra("companyKey");
        memberId = getIntent().getStringExtra("memberId");
        standard = getIntent().getStringExtra("standard");
        division = getIntent().getStringExtra("division");
        companyId = getIntent().getStringExtra("companyId");

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ad row is made visible and filled only when Dealer_Type equals "FREE"; equals is
        // called on the constant, so Dealer_Type must not be null here.
        if (Constants.Dealer_Type.equals("FREE")){

            LinearLayout adsview = findViewById(R.id.adslayout);
            adsview.setVisibility(View.VISIBLE);

            BAnnerAd();

        }

        // Manual reload. Online, getNotice(true) asks for the full history and, on a non-empty
        // success, deletes this member's stored chats before saving the new ones. Offline, it
        // redraws the stored list without any network call.
        findViewById(R.id.iv_reload_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Validator.isInternetConnected(ChatActivity.this)){
                    getNotice(ChatActivity.this, true);
                } else{
                    // Reads the "memberId" extra again instead of the memberId field; both come
                    // from the same Intent.
                    List<Chat> chatList = new DatabaseHandler(ChatActivity.this).getChatList(getIntent().getStringExtra("memberId"));

                    ChatAdapter adapter = new ChatAdapter(chatList, ChatActivity.this);
                    rvChat.setLayoutManager(new LinearLayoutManager(ChatActivity.this, RecyclerView.VERTICAL, false));
                    rvChat.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Scrolls so the last list entry is on screen; with 12 stored messages this is
                    // position 11.
                    rvChat.scrollToPosition(chatList.size()-1);
                }

            }
        });

        // Whether anything is stored for this member decides the first fetch: a non-empty list
        // leads to getNotice(false), which calls getNotices and keeps existing rows, while a null
        // or empty list leads to getNotice(true), which calls getAllNotices.
        List<Chat> chatList = new DatabaseHandler(this).getChatList(getIntent().getStringExtra("memberId"));
        if (Validator.isInternetConnected(ChatActivity.this)){

            if (chatList!=null && chatList.size()>0){
                getNotice(ChatActivity.this, false);
            } else{
                getNotice(ChatActivity.this, true);
            }

        } else{
            // Offline start: the stored list is drawn as it is, with no server call until the
            // reload button or a send is used.
            ChatAdapter adapter = new ChatAdapter(chatList, ChatActivity.this);
            rvChat.setLayoutManager(new LinearLayoutManager(ChatActivity.this, RecyclerView.VERTICAL, false));
            rvChat.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            rvChat.scrollToPosition(chatList.size()-1);
        }

        // Send button: it needs a connection, rejects an empty field, builds the reply JSON by
        // hand and passes it to setNotice.
        findViewById(R.id.ivSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validator.isInternetConnected(ChatActivity.this)){
                    // Only a truly empty field is rejected; isEmpty does not trim, so a message of
                    // only spaces is sent.
                    if (etMessage.getText().toString().isEmpty()){
                        new CustomToast().ShowCustomToast(getString(R.string.empty_message), getApplicationContext());
                    } else{
                        // This is the same pattern the adapter parses when it shows a message
                        // date; Locale.US keeps the digits ASCII whatever the device language.
                        String chatDate = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat simpleDateFormatC = new SimpleDateFormat(chatDate, Locale.US);
                        String currentTime = simpleDateFormatC.format(new Date());
                        Log.d("currentTime", ""+ currentTime);
                        // escape the message so it stays a valid JSON string value
                        String messageSend = JSONObject.quote(etMessage.getText().toString());
                        // JSONObject.quote wraps its result in double quotes, and the template
                        // below adds its own, so the outer pair is cut off. For input He said
                        // "hi", quote gives "He said \"hi\"" and the substring leaves He said
                        // \"hi\".
                        messageSend = messageSend.substring(1, messageSend.length() - 1);
                        // Any raw line feed still present becomes the two characters backslash and
                        // n. The adapter turns that literal \n back into a line break with <br>
                        // when it shows a received message.
                        if (messageSend.contains("\n")){
                            messageSend = messageSend.replace("\n", "\\n");
                        }

                        // Request body for a text reply. Only the message is escaped; the other
                        // values are pasted in from the Intent as they are, and a missing extra
                        // becomes the text null. The three file slots are empty, and Notice_Replay
                        // is 1, which is the value the adapter uses to draw a message on the sent
                        // side.
                        String finalJson = "{\"Cmpkey\":\"" + getIntent().getStringExtra("companyKey") + "\",\"MemID\":\"" + getIntent().getStringExtra("memberId") + "\"" +
                                ",\"Standard\":\"" + getIntent().getStringExtra("standard") + "\",\"Division\":\"" + getIntent().getStringExtra("division") + "\"" +
                                ",\"Notice_Date\":\"" + currentTime + "\",\"Notice_Type\": \"Replay\",\"Notice_Msg\":\"" + messageSend + "\"" +
                                ",\"base64File1\":\"\",\"File1Type\":\"\",\"File1Ext\":\"\",\"base64File2\":\"\"" +
                                ",\"File2Type\":\"\",\"File2Ext\":\"\",\"base64File3\":\"\",\"File3Type\":\"\"" +
                                ",\"File3Ext\":\"\",\"Replay_Type\": \"1\",\"Notice_Replay\": \"1\",\"Notification\": \"0\"" +
                                ",\"Mobile1_Status\": \"0\",\"Mobile2_Status\": \"0\",\"Mobile3_Status\": \"0\"}";
                        // On success setNotice clears the field and runs an incremental getNotice,
                        // which is how this reply reaches the local database and the list.
                        setNotice(finalJson, ChatActivity.this);
                    }

                } else{
                    new CustomToast().ShowCustomToast(getString(R.string.no_internet_connection_found), getApplicationContext());

                }
            }
        });

        // isPermissionGranted shows a request dialog and returns false when camera or storage
        // access is missing. In that case the bottom sheet opens later from
        // onRequestPermissionsResult once both are granted.
        findViewById(R.id.ivAttach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermissionGranted()) openAttachment();
            }
        });

    }
    /**
     * Fetches notices for the current member and company, saves them, and redraws the list from
     * the database. isNumberReset picks getAllNotices and allows the stored chats to be wiped
     * first; otherwise getNotices is used and existing rows stay. Both callbacks end by rebuilding
     * the adapter, so the screen always shows the database contents, even after a failure.
     */
    void getNotice(final Activity activity, boolean isNumberReset){
        lvProgress.setVisibility(View.VISIBLE);
        tvLoading.setText(R.string.chat_received);
        // FLAG_NOT_TOUCHABLE blocks all taps on this window while the request is running. Each of
        // the two callbacks below clears it; a new exit path that skipped clearFlags would leave
        // the screen unable to respond to touch.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Call<ChatResponse> noticesCall;

        // A fresh service proxy is created for each call; the member id, company key and stored
        // login mobile number are the only query inputs.
        NetworkService networkService = NetworkClient.getClient().create(NetworkService.class);
        if (isNumberReset){
            noticesCall = networkService.getAllNotices(memberId,
                    companyKey, PreferencesHandler.getStringPreference(activity, Constants.LOGIN_MOBILE_NUMBER));
        } else{
            noticesCall = networkService.getNotices(memberId,
                    companyKey, PreferencesHandler.getStringPreference(activity, Constants.LOGIN_MOBILE_NUMBER));
        }

        // enqueue runs the request in the background, and on Android Retrofit delivers these
        // callbacks on the main thread, which is why they can touch views directly.
        noticesCall.enqueue(new Callback<ChatResponse>() {
            @Override
            public void onResponse(@NonNull Call<ChatResponse> call, @NonNull Response<ChatResponse> response) {
                lvProgress.setVisibility(View.GONE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                ChatResponse chatResponse = response.body();
                // Rows are saved only when the body exists, success is 1 and the list has at least
                // one entry. A success with an empty list falls into the else branch, which still
                // redraws the stored history.
                if (chatResponse != null && chatResponse.getSuccess() == 1 && chatResponse.getChatList() != null && chatResponse.getChatList().size()>0) {

                    List<Chat> chatList = chatResponse.getChatList();

                    // The wipe happens only in reset mode and only after a non-empty success, so a
                    // failed or empty full reload never clears what is already stored.
                    if (isNumberReset){
                        new DatabaseHandler(activity).DeleteAllChatMemberWise(memberId);
                    }
                    // Each server row is saved as it arrives. The three thumbnail arguments are
                    // null here; the adapter fills them later through updateThumbnail1 to
                    // updateThumbnail3 once Picasso has loaded a preview.
                    for (int i = 0; i < chatResponse.getChatList().size(); i++){
                        new DatabaseHandler(activity).addChat(chatList.get(i).getCompanyId(), chatList.get(i).getFile1(), null, chatList.get(i).getFile1Size(),
                                chatList.get(i).getFile1Type(), chatList.get(i).getFile2(), null, chatList.get(i).getFile2Size(),
                                chatList.get(i).getFile2Type(), chatList.get(i).getFile3(), null, chatList.get(i).getFile3Size(),
                                chatList.get(i).getFile3Type(), chatList.get(i).getMobile1_Status(), chatList.get(i).getMobile2_Status(),
                                chatList.get(i).getMobile3_Status(), chatList.get(i).getNotice_Date(), chatList.get(i).getNotice_Msg(),
                                String.valueOf(chatList.get(i).getNotice_Replay()), chatList.get(i).getNotice_Type(),
                                chatList.get(i).getNotification(), chatList.get(i).getReplay_Type(), chatList.get(i).getViewMessage(), memberId);
                    }
                    // The stored list is read back instead of showing the response, so in
                    // incremental mode older saved messages stay visible together with the new
                    // ones, and each item carries its database row.
                    List<Chat> chatListInside = new DatabaseHandler(activity).getChatList(memberId);

                    // Remembered so onComplete can rebuild the list with this activity when a
                    // download finishes.
                    globalActivity = activity;
                    // A new adapter and layout manager replace the old ones on every refresh, so
                    // nothing from the previous adapter is reused.
                    ChatAdapter adapter = new ChatAdapter(chatListInside, activity);
                    rvChat.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                    rvChat.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    rvChat.scrollToPosition(chatListInside.size()-1);

                } else {
                    // Unsuccessful or empty response: the list is still redrawn from the database
                    // so the screen is never left on the loading overlay with stale data.
                    List<Chat> chatListInside = new DatabaseHandler(activity).getChatList(memberId);
                    globalActivity = activity;
                    ChatAdapter adapter = new ChatAdapter(chatListInside, activity);
                    rvChat.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                    rvChat.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    rvChat.scrollToPosition(chatListInside.size()-1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChatResponse> call, @NonNull Throwable t) {
                // Network failure: the overlay and the touch block are removed and the stored
                // messages are shown, with no toast.
                lvProgress.setVisibility(View.GONE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                List<Chat> chatListInside = new DatabaseHandler(activity).getChatList(memberId);
                globalActivity = activity;
                ChatAdapter adapter = new ChatAdapter(chatListInside, activity);
                rvChat.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                rvChat.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                rvChat.scrollToPosition(chatListInside.size()-1);
            }
        });
    }
    /**
     * Posts a finished JSON string as the body of addNotice. Text replies and photo replies both
     * come through here. The same overlay and touch block as getNotice are used, and each callback
     * clears them.
     */
    void setNotice(String idFinalJson, final Activity activity){
        lvProgress.setVisibility(View.VISIBLE);
        tvLoading.setText(R.string.chat_send);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Call<AddLeaveResponse> addNoticeCall;
        NetworkService networkService = NetworkClient.getClient().create(NetworkService.class);

            // The string is sent as it is, with a JSON media type, so the caller is responsible
            // for producing valid JSON.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), idFinalJson);
            addNoticeCall = networkService.addNotice(body);

        addNoticeCall.enqueue(new Callback<AddLeaveResponse>() {
            @Override
            public void onResponse(@NonNull Call<AddLeaveResponse> call, @NonNull Response<AddLeaveResponse> response) {
                lvProgress.setVisibility(View.GONE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                AddLeaveResponse getTaskResponse = response.body();
                // On success the input is cleared and an incremental getNotice runs. The reply is
                // not written to the database here; it appears only once getNotice saves the
                // server's copy.
                if (getTaskResponse != null && getTaskResponse.getSuccess() == 1) {

                    etMessage.setText("");

                    getNotice(activity, false);
                } else {

                    // On failure the input is left as typed, so the user can press send again.
                    new CustomToast().ShowCustomToast(activity.getString(R.string.message_not_send), activity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddLeaveResponse> call, @NonNull Throwable t) {
                lvProgress.setVisibility(View.GONE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                new CustomToast().ShowCustomToast(activity.getString(R.string.message_not_send), activity);
            }
        });
    }
    /**
     * Adapter over the stored messages with two row kinds. Received rows (type 0) show the text, a
     * type label, a date and up to three attachment slots. Sent rows (type 1) show the text, the
     * date, one image and a view tick. Thumbnails are loaded online and cached as JPEG bytes in
     * the database for offline display.
     */
    class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * The list passed in is kept as is; the thumbnail callbacks write their cached bytes into
         * these same Chat objects.
         */
        List<Chat> chatList;
        Activity activity;

        ChatAdapter(List<Chat> chatList, final Activity activity){
            this.chatList = chatList;
            this.activity = activity;
        }

        @Override
        public int getItemViewType(int position) {

            // Notice_Replay 1 gives view type 1 and the raw_to_chat layout; any other value, such
            // as 0 or 2, gives type 0 and raw_from_chat.
            if (chatList.get(position).getNotice_Replay() == 1){
                return 1;
            } else{
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            return chatList.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type comes only from getItemViewType, which returns 0 or 1.
            switch (viewType){

                case 0:
                    View fromView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_from_chat, parent, false);
                    return new ChatFromHolder(fromView);
                case 1:
                    View toView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_to_chat, parent, false);
                    return new ToChatHolder(toView);

            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

            // Branches on the holder's view type, which matches the layout chosen in
            // onCreateViewHolder.
            switch (holder.getItemViewType()){

                case 0:
                    // Received message. The same steps are repeated for slots 1, 2 and 3, each
                    // with its own File, Type, Size and Thumbnail getters.
                    final ChatFromHolder chatFromHolder = (ChatFromHolder) holder;

                    // The stored date is parsed as year-first and shown day-first with the same
                    // time, for example 14:05:09 on the 3rd of the 7th month becomes 03-07-<year>
                    // 14:05:09. If parsing fails, the exception is logged and the date view keeps
                    // whatever text it already had.
                    try {
                        chatFromHolder.tvFromDateChat.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
                                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                        .parse(chatList.get(holder.getAdapterPosition()).getNotice_Date())));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // The regex matches a literal backslash followed by n and replaces it with
                    // <br>, which Html.fromHtml then renders as a line break. For example,
                    // Line1\nLine2 shows on two lines. Any HTML tags in the message are
                    // interpreted in the same way.
                    chatFromHolder.tvFromMessage.setText(Html.fromHtml(chatList.get(holder.getAdapterPosition()).getNotice_Msg().replaceAll("\\\\n", "<br>")));
                    // An empty type hides the label. getNotice_Type must not be null, because
                    // isEmpty is called on it directly.
                    if (chatList.get(holder.getAdapterPosition()).getNotice_Type().isEmpty()){
                        chatFromHolder.tvFromType.setVisibility(View.GONE);
                    } else{
                        chatFromHolder.tvFromType.setText(chatList.get(holder.getAdapterPosition()).getNotice_Type());
                        chatFromHolder.tvFromType.setVisibility(View.VISIBLE);
                    }

                    // A slot is shown only when its type is non-null and non-empty, with the
                    // server-provided size string under it; otherwise its whole frame is hidden.
                    if (chatList.get(chatFromHolder.getAdapterPosition()).getFile1Type() != null && !chatList.get(chatFromHolder.getAdapterPosition()).getFile1Type().isEmpty()){
                        chatFromHolder.frameImage1.setVisibility(View.VISIBLE);
                        chatFromHolder.tvSize1.setText(chatList.get(chatFromHolder.getAdapterPosition()).getFile1Size());

                        // PDFs get a fixed icon instead of a thumbnail. The download badge depends
                        // only on whether the named file already exists in the pdf download
                        // folder.
                        if (chatList.get(chatFromHolder.getAdapterPosition()).getFile1Type().equalsIgnoreCase("pdf")){
                            File file = new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath().concat("/")
                                    .concat("brateLix/pdf").concat("/")
                                    .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile1()));

                            // Once the file exists the badge is hidden; a tap on the image then
                            // opens the local copy instead of downloading it again.
                            if (file.exists()){
                                chatFromHolder.lvDownload1.setVisibility(View.GONE);
                            } else{
                                chatFromHolder.lvDownload1.setVisibility(View.VISIBLE);
                            }

                            chatFromHolder.ivImage1.setImageResource(R.drawable.pdf);

                        }

                        else {
                            // Other types: online, the preview is fetched from the Thumbnail
                            // folder under the company's media path; offline, the bytes cached in
                            // the database are decoded instead.
                            if (Validator.isInternetConnected(activity)){
                                final Picasso picasso = Picasso.get();
                                // The company id is read from the activity's Intent each time a
                                // row is bound; the URL is mediaPath, then the company id, then
                                // /Thumbnail/, then the file name.
                                picasso.load(Constants.mediaPath.concat(activity.getIntent().getStringExtra("companyId")).concat("/")
                                        .concat("Thumbnail").concat("/")
                                        .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile1()))
                                        .error(R.drawable.no_thumbnail1)
                                        .into(chatFromHolder.ivImage1, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    chatFromHolder.ivImage1.setVisibility(View.VISIBLE);

                                                    // The loaded drawable is read back as a bitmap and
                                                    // re-encoded as JPEG at quality 100. If the drawable
                                                    // is not a BitmapDrawable, the cast throws, the
                                                    // catch hides the image, and nothing is cached.
                                                    Bitmap loadedImage = ((BitmapDrawable) (chatFromHolder.ivImage1).getDrawable()).getBitmap();
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                                    byte[] imageData = stream.toByteArray();

                                                    // The bytes are saved against the row's AutoId,
                                                    // using the holder's adapter position at the moment
                                                    // the load finishes.
                                                    long updatedRows = new DatabaseHandler(activity).updateThumbnail1(chatList.get(chatFromHolder.getAdapterPosition()).getAutoId(), imageData);
                                                    // The in-memory item is updated only when the
                                                    // database call did not return -1, so a later
                                                    // offline bind sees the same bytes that were stored.
                                                    if (updatedRows != -1){
                                                        chatList.get(chatFromHolder.getAdapterPosition()).setThumbnail1(imageData);
                                                    }

                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                    chatFromHolder.ivImage1.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // A failed load hides the image view for this slot.
                                                chatFromHolder.ivImage1.setVisibility(View.GONE);
                                            }
                                        });
                            } else{
                                // Offline with no cached bytes, the image view is left as it is.
                                // If decodeByteArray cannot read the bytes it returns null and the
                                // view is also left unchanged.
                                if (chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail1() != null){
                                    try {
                                        Bitmap thumbnailImage = BitmapFactory.decodeByteArray(chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail1(), 0,
                                                chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail1().length);
                                        if (thumbnailImage != null){
                                            chatFromHolder.ivImage1.setImageBitmap(thumbnailImage);
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }
                            // Same existence check as for PDFs, against the image download folder;
                            // it decides whether the download badge shows.
                            File file = new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath().concat("/")
                                    .concat("brateLix/image").concat("/")
                                    .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile1()));

                            if (file.exists()){
                                chatFromHolder.lvDownload1.setVisibility(View.GONE);
                            } else{
                                chatFromHolder.lvDownload1.setVisibility(View.VISIBLE);
                            }

                        }
                    }else{
                        chatFromHolder.frameImage1.setVisibility(View.GONE);
                    }

                    // Slot 2 repeats slot 1 with the File2 fields, the Thumbnail2 cache and the
                    // updateThumbnail2 call.
                    if (chatList.get(chatFromHolder.getAdapterPosition()).getFile2Type() != null && !chatList.get(chatFromHolder.getAdapterPosition()).getFile2Type().isEmpty()){
                        chatFromHolder.frameImage2.setVisibility(View.VISIBLE);
                        chatFromHolder.tvSize2.setText(chatList.get(chatFromHolder.getAdapterPosition()).getFile2Size());

                        if (chatList.get(chatFromHolder.getAdapterPosition()).getFile2Type().equalsIgnoreCase("pdf")){
                            File file = new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath().concat("/")
                                    .concat("brateLix/pdf").concat("/")
                                    .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile2()));

                            if (file.exists()){
                                chatFromHolder.lvDownload2.setVisibility(View.GONE);
                            } else{
                                chatFromHolder.lvDownload2.setVisibility(View.VISIBLE);
                            }

                            chatFromHolder.ivImage2.setImageResource(R.drawable.pdf);

                        } else {
                            // Online thumbnail load for slot 2, cached through updateThumbnail2 on
                            // success.
                            if (Validator.isInternetConnected(activity)){
                                final Picasso picasso = Picasso.get();
                                picasso.load(Constants.mediaPath.concat(activity.getIntent().getStringExtra("companyId")).concat("/")
                                        .concat("Thumbnail").concat("/")
                                        .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile2()))
                                        .error(R.drawable.no_thumbnail1)
                                        .into(chatFromHolder.ivImage2, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    chatFromHolder.ivImage2.setVisibility(View.VISIBLE);

                                                    Bitmap loadedImage = ((BitmapDrawable) (chatFromHolder.ivImage2).getDrawable()).getBitmap();
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                                    byte[] imageData = stream.toByteArray();
                                                    long updatedRows = new DatabaseHandler(activity).updateThumbnail2(chatList.get(chatFromHolder.getAdapterPosition()).getAutoId(), imageData);
                                                    if (updatedRows != -1){
                                                        chatList.get(chatFromHolder.getAdapterPosition()).setThumbnail2(imageData);
                                                    }

                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                    chatFromHolder.ivImage2.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                chatFromHolder.ivImage2.setVisibility(View.GONE);
                                            }
                                        });
                            } else{
                                // Offline fallback for slot 2 from its cached bytes.
                                if (chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail2() != null){
                                    try {
                                        Bitmap thumbnailImage = BitmapFactory.decodeByteArray(chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail2(), 0,
                                                chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail2().length);
                                        if (thumbnailImage != null){
                                            chatFromHolder.ivImage2.setImageBitmap(thumbnailImage);
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }
                            File file = new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath().concat("/")
                                    .concat("brateLix/image").concat("/")
                                    .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile2()));

                            if (file.exists()){
                                chatFromHolder.lvDownload2.setVisibility(View.GONE);
                            } else{
                                chatFromHolder.lvDownload2.setVisibility(View.VISIBLE);
                            }
                        }
                    } else{
                        chatFromHolder.frameImage2.setVisibility(View.GONE);
                    }

                    // Slot 3 repeats the same steps with the File3 fields and the Thumbnail3
                    // cache.
                    if (chatList.get(chatFromHolder.getAdapterPosition()).getFile3Type() != null && !chatList.get(chatFromHolder.getAdapterPosition()).getFile3Type().isEmpty()){
                        chatFromHolder.frameImage3.setVisibility(View.VISIBLE);
                        chatFromHolder.tvSize3.setText(chatList.get(chatFromHolder.getAdapterPosition()).getFile3Size());

                        if (chatList.get(holder.getAdapterPosition()).getFile3Type().equalsIgnoreCase("pdf")){
                            File file = new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath().concat("/")
                                    .concat("brateLix/pdf").concat("/")
                                    .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile3()));

                            if (file.exists()){
                                chatFromHolder.lvDownload3.setVisibility(View.GONE);
                            } else{
                                chatFromHolder.lvDownload3.setVisibility(View.VISIBLE);
                            }

                            chatFromHolder.ivImage3.setImageResource(R.drawable.pdf);

                        } else {
                            // Online thumbnail load for slot 3, cached through updateThumbnail3 on
                            // success.
                            if (Validator.isInternetConnected(activity)){
                                final Picasso picasso = Picasso.get();
                                picasso.load(Constants.mediaPath.concat(activity.getIntent().getStringExtra("companyId")).concat("/")
                                        .concat("Thumbnail").concat("/")
                                        .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile3()))
                                        .error(R.drawable.no_thumbnail1)
                                        .into(chatFromHolder.ivImage3, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    chatFromHolder.ivImage3.setVisibility(View.VISIBLE);

                                                    Bitmap loadedImage = ((BitmapDrawable) (chatFromHolder.ivImage3).getDrawable()).getBitmap();
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                                    byte[] imageData = stream.toByteArray();
                                                    long updatedRows = new DatabaseHandler(activity).updateThumbnail3(chatList.get(chatFromHolder.getAdapterPosition()).getAutoId(), imageData);
                                                    if (updatedRows != -1){
                                                        chatList.get(chatFromHolder.getAdapterPosition()).setThumbnail3(imageData);
                                                    }

                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                    chatFromHolder.ivImage3.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                chatFromHolder.ivImage3.setVisibility(View.GONE);
                                            }
                                        });
                            } else{
                                // Offline fallback for slot 3 from its cached bytes.
                                if (chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail3() != null){
                                    try {
                                        Bitmap thumbnailImage = BitmapFactory.decodeByteArray(chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail3(), 0,
                                                chatList.get(chatFromHolder.getAdapterPosition()).getThumbnail3().length);
                                        if (thumbnailImage != null){
                                            chatFromHolder.ivImage3.setImageBitmap(thumbnailImage);
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }
                            File file = new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath().concat("/")
                                    .concat("brateLix/image").concat("/")
                                    .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile3()));

                            if (file.exists()){
                                chatFromHolder.lvDownload3.setVisibility(View.GONE);
                            } else{
                                chatFromHolder.lvDownload3.setVisibility(View.VISIBLE);
                            }
                        }
                    } else{
                        chatFromHolder.frameImage3.setVisibility(View.GONE);
                    }

                    // Download badge for slot 1: it needs a connection, then either opens the
                    // local file or starts a download. Types other than image, img or pdf do
                    // nothing.
                    chatFromHolder.lvDownload1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Validator.isInternetConnected(activity)){

                                // Both "image" and "img" are accepted, ignoring case, so the "IMG"
                                // type that CompressImageTask sends is handled like "image".
                                if (chatList.get(chatFromHolder.getAdapterPosition()).getFile1Type().equalsIgnoreCase("image") || chatList.get(chatFromHolder.getAdapterPosition()).getFile1Type().equalsIgnoreCase("img")) {
                                    File file = new File(Environment.getExternalStorageDirectory()
                                            .getAbsolutePath().concat("/")
                                            .concat("brateLix/image").concat("/")
                                            .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile1()));
                                    // A file that already exists is opened in a viewer; otherwise
                                    // permissionGenerate checks storage permission and enqueues
                                    // the download.
                                    if (file.exists()) {
                                        // From Android M onward the file is shared through a
                                        // FileProvider content URI with the authority
                                        // packageName.provider and a read grant; older versions
                                        // pass a plain file URI.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "image/*");
                                            // setFlags replaces every flag, so it must come before
                                            // addFlags; in the other order the read grant would be
                                            // wiped. NO_HISTORY keeps the viewer out of the back
                                            // stack.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                                            activity.startActivity(intent);
                                        }

                                    } else {
                                        // Passes the file name, a type label matching the folder
                                        // choice in downloadFile, and the company id used to build
                                        // the full-file URL.
                                        permissionGenerate(chatList.get(chatFromHolder.getAdapterPosition()).getFile1(),
                                                "image",
                                                activity.getIntent().getStringExtra("companyId"),
                                                activity);
                                    }
                                } else if (chatList.get(holder.getAdapterPosition()).getFile1Type().equalsIgnoreCase("pdf")) {
                                    File file = new File(Environment.getExternalStorageDirectory()
                                            .getAbsolutePath().concat("/")
                                            .concat("brateLix/pdf").concat("/")
                                            .concat(chatList.get(holder.getAdapterPosition()).getFile1()));
                                    if (file.exists()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                            activity.startActivity(intent);
                                        }

                                    } else {
                                        permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile1(),
                                                "pdf",
                                                activity.getIntent().getStringExtra("companyId"),
                                                activity);
                                    }
                                }
                            } else{
                                // The badge does nothing offline except show this toast.
                                new CustomToast().ShowCustomToast(getString(R.string.no_internet_connection_found), getApplicationContext());
                            }
                        }
                    });

                    // Tapping the slot 1 image does the same as its badge but skips the connection
                    // check, so an offline tap on a missing file still reaches permissionGenerate.
                    chatFromHolder.ivImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatList.get(chatFromHolder.getAdapterPosition()).getFile1Type().equalsIgnoreCase("image") || chatList.get(chatFromHolder.getAdapterPosition()).getFile1Type().equalsIgnoreCase("img")) {
                                File file = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath().concat("/")
                                        .concat("brateLix/image").concat("/")
                                        .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile1()));
                                if (file.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "image/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                                        activity.startActivity(intent);
                                    }

                                } else {
                                    permissionGenerate(chatList.get(chatFromHolder.getAdapterPosition()).getFile1(),
                                            "image",
                                            activity.getIntent().getStringExtra("companyId"),
                                            activity);
                                }
                            } else if (chatList.get(holder.getAdapterPosition()).getFile1Type().equalsIgnoreCase("pdf")) {
                                File file = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath().concat("/")
                                        .concat("brateLix/pdf").concat("/")
                                        .concat(chatList.get(holder.getAdapterPosition()).getFile1()));
                                if (file.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        activity.startActivity(intent);
                                    }

                                } else {
                                    permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile1(),
                                            "pdf",
                                            activity.getIntent().getStringExtra("companyId"),
                                            activity);
                                }
                            }

                        }
                    });

                    // Image tap for slot 2, with the same open-or-download logic using the File2
                    // fields.
                    chatFromHolder.ivImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatList.get(chatFromHolder.getAdapterPosition()).getFile2Type().equalsIgnoreCase("image") || chatList.get(chatFromHolder.getAdapterPosition()).getFile2Type().equalsIgnoreCase("img")) {
                                File file = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath().concat("/")
                                        .concat("brateLix/image").concat("/")
                                        .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile2()));
                                if (file.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "image/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                                        activity.startActivity(intent);
                                    }

                                } else {
                                    permissionGenerate(chatList.get(chatFromHolder.getAdapterPosition()).getFile2(),
                                            "image",
                                            activity.getIntent().getStringExtra("companyId"),
                                            activity);
                                }
                            } else if (chatList.get(holder.getAdapterPosition()).getFile2Type().equalsIgnoreCase("pdf")) {
                                File file = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath().concat("/")
                                        .concat("brateLix/pdf").concat("/")
                                        .concat(chatList.get(holder.getAdapterPosition()).getFile2()));
                                if (file.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        activity.startActivity(intent);
                                    }

                                } else {
                                    permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile2(),
                                            "pdf",
                                            activity.getIntent().getStringExtra("companyId"),
                                            activity);
                                }
                            }

                        }
                    });

                    // Image tap for slot 3, with the same open-or-download logic using the File3
                    // fields.
                    chatFromHolder.ivImage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatList.get(chatFromHolder.getAdapterPosition()).getFile3Type().equalsIgnoreCase("image") || chatList.get(chatFromHolder.getAdapterPosition()).getFile3Type().equalsIgnoreCase("img")) {
                                File file = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath().concat("/")
                                        .concat("brateLix/image").concat("/")
                                        .concat(chatList.get(chatFromHolder.getAdapterPosition()).getFile3()));
                                if (file.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "image/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                                        activity.startActivity(intent);
                                    }

                                } else {
                                    permissionGenerate(chatList.get(chatFromHolder.getAdapterPosition()).getFile3(),
                                            "image",
                                            activity.getIntent().getStringExtra("companyId"),
                                            activity);
                                }
                            } else if (chatList.get(holder.getAdapterPosition()).getFile3Type().equalsIgnoreCase("pdf")) {
                                File file = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath().concat("/")
                                        .concat("brateLix/pdf").concat("/")
                                        .concat(chatList.get(holder.getAdapterPosition()).getFile3()));
                                if (file.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        activity.startActivity(intent);
                                    }

                                } else {
                                    permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile3(),
                                            "pdf",
                                            activity.getIntent().getStringExtra("companyId"),
                                            activity);
                                }
                            }

                        }
                    });

                    // Download badge for slot 2; like slot 1 it needs a connection.
                    chatFromHolder.lvDownload2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Validator.isInternetConnected(activity)){

                                if (chatList.get(holder.getAdapterPosition()).getFile2Type().equalsIgnoreCase("image") || chatList.get(holder.getAdapterPosition()).getFile2Type().equalsIgnoreCase("img")) {
                                    File file = new File(Environment.getExternalStorageDirectory()
                                            .getAbsolutePath().concat("/")
                                            .concat("brateLix/image").concat("/")
                                            .concat(chatList.get(holder.getAdapterPosition()).getFile2()));
                                    if (file.exists()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "image/*");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                                            activity.startActivity(intent);
                                        }

                                    } else {
                                        permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile2(),
                                                "image",
                                                activity.getIntent().getStringExtra("companyId"),
                                                activity);
                                    }
                                } else if (chatList.get(holder.getAdapterPosition()).getFile2Type().equalsIgnoreCase("pdf")) {
                                    File file = new File(Environment.getExternalStorageDirectory()
                                            .getAbsolutePath().concat("/")
                                            .concat("brateLix/pdf").concat("/")
                                            .concat(chatList.get(holder.getAdapterPosition()).getFile2()));
                                    if (file.exists()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                            activity.startActivity(intent);
                                        }

                                    } else {
                                        permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile2(),
                                                "pdf",
                                                activity.getIntent().getStringExtra("companyId"),
                                                activity);
                                    }
                                }
                            } else{
                                new CustomToast().ShowCustomToast(getString(R.string.no_internet_connection_found), getApplicationContext());
                            }

                        }
                    });

                    // Download badge for slot 3; like slot 1 it needs a connection.
                    chatFromHolder.lvDownload3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Validator.isInternetConnected(activity)){
                                if (chatList.get(holder.getAdapterPosition()).getFile3Type().equalsIgnoreCase("image") || chatList.get(holder.getAdapterPosition()).getFile3Type().equalsIgnoreCase("img")) {
                                    File file = new File(Environment.getExternalStorageDirectory()
                                            .getAbsolutePath().concat("/")
                                            .concat("brateLix/image").concat("/")
                                            .concat(chatList.get(holder.getAdapterPosition()).getFile3()));
                                    if (file.exists()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "image/*");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                                            activity.startActivity(intent);
                                        }

                                    } else {
                                        permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile3(),
                                                "image",
                                                activity.getIntent().getStringExtra("companyId"),
                                                activity);
                                    }
                                } else if (chatList.get(holder.getAdapterPosition()).getFile3Type().equalsIgnoreCase("pdf")) {
                                    File file = new File(Environment.getExternalStorageDirectory()
                                            .getAbsolutePath().concat("/")
                                            .concat("brateLix/pdf").concat("/")
                                            .concat(chatList.get(holder.getAdapterPosition()).getFile3()));
                                    if (file.exists()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                            activity.startActivity(intent);
                                        }

                                    } else {
                                        permissionGenerate(chatList.get(holder.getAdapterPosition()).getFile3(),
                                                "pdf",
                                                activity.getIntent().getStringExtra("companyId"),
                                                activity);
                                    }
                                }
                            }else{
                                new CustomToast().ShowCustomToast(getString(R.string.no_internet_connection_found), getApplicationContext());
                            }

                        }
                    });
                    break;

                case 1:
                    // Sent message: date, plain text, at most one image from the File1 fields, and
                    // a tick that reflects ViewMessage.
                    final ToChatHolder toChatHolder = (ToChatHolder) holder;

                    try {
                        toChatHolder.tvToDateChat.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
                                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                        .parse(chatList.get(holder.getAdapterPosition()).getNotice_Date())));
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // Set as plain text, without the <br> conversion used for received rows, so a
                    // literal \n appears exactly as stored.
                    toChatHolder.tvToMessage.setText(chatList.get(holder.getAdapterPosition()).getNotice_Msg());

                    // With a File1 name and a connection, the image is loaded from the Thumbnail
                    // folder and cached. Offline, or when there is no File1 name, any cached
                    // Thumbnail1 bytes are shown; with no bytes the image is hidden.
                    if (chatList.get(holder.getAdapterPosition()).getFile1() != null && !chatList.get(holder.getAdapterPosition()).getFile1().isEmpty()){
                        if (Validator.isInternetConnected(activity)){
                            final Picasso picasso = Picasso.get();
                            picasso.load(Constants.mediaPath.concat(activity.getIntent().getStringExtra("companyId")).concat("/")
                                    .concat("Thumbnail").concat("/")
                                    .concat(chatList.get(toChatHolder.getAdapterPosition()).getFile1()))
                                    .error(R.drawable.no_thumbnail1)
                                    .into(toChatHolder.ivImageSent, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                // Visibility is set only after the bitmap has been
                                                // encoded; if the cast or the encoding throws, the
                                                // view keeps its previous visibility.
                                                Bitmap loadedImage = ((BitmapDrawable) (toChatHolder.ivImageSent).getDrawable()).getBitmap();
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                                byte[] imageData = stream.toByteArray();
                                                toChatHolder.ivImageSent.setVisibility(View.VISIBLE);
                                                // Caches into the Thumbnail1 column by AutoId, the
                                                // same column received rows use for slot 1.
                                                long updatedRows = new DatabaseHandler(activity).updateThumbnail1(chatList.get(toChatHolder.getAdapterPosition()).getAutoId(), imageData);
                                                if (updatedRows != -1){
                                                    chatList.get(toChatHolder.getAdapterPosition()).setThumbnail1(imageData);
                                                }

                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            toChatHolder.ivImageSent.setVisibility(View.GONE);
                                        }
                                    });
                        } else{
                            if (chatList.get(toChatHolder.getAdapterPosition()).getThumbnail1() != null){

                                try {
                                    Bitmap thumbnailImage = BitmapFactory.decodeByteArray(chatList.get(toChatHolder.getAdapterPosition()).getThumbnail1(), 0,
                                            chatList.get(toChatHolder.getAdapterPosition()).getThumbnail1().length);
                                    if (thumbnailImage != null){
                                        toChatHolder.ivImageSent.setImageBitmap(thumbnailImage);
                                        toChatHolder.ivImageSent.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                            } else{
                                toChatHolder.ivImageSent.setVisibility(View.GONE);
                            }
                        }

                    } else{
                        // A sent row without a File1 name can still show an image when Thumbnail1
                        // bytes were cached earlier.
                        if (chatList.get(toChatHolder.getAdapterPosition()).getThumbnail1() != null){

                            try {
                                Bitmap thumbnailImage = BitmapFactory.decodeByteArray(chatList.get(toChatHolder.getAdapterPosition()).getThumbnail1(), 0,
                                        chatList.get(toChatHolder.getAdapterPosition()).getThumbnail1().length);
                                if (thumbnailImage != null){
                                    toChatHolder.ivImageSent.setImageBitmap(thumbnailImage);
                                    toChatHolder.ivImageSent.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        } else{
                            toChatHolder.ivImageSent.setVisibility(View.GONE);
                        }
                    }
                    // ViewMessage "0" shows a single tick and any other value shows a double tick;
                    // the value must not be null, because equalsIgnoreCase is called on it.
                    if (chatList.get(toChatHolder.getAdapterPosition()).getViewMessage().equalsIgnoreCase("0")){
                        toChatHolder.ivIsView.setImageResource(R.drawable.done_tick);
                    } else{
                        toChatHolder.ivIsView.setImageResource(R.drawable.double_tick);
                    }
                    break;
            }

        }

        /**
         * Holder for raw_to_chat; fields are looked up once per inflated row and reused when
         * RecyclerView recycles it.
         */
        class ToChatHolder extends RecyclerView.ViewHolder {
            GujaratiTextView tvToMessage;
            TextView tvToDateChat;
            ImageView ivIsView;
            ImageView ivImageSent;

            ToChatHolder(View itemView) {
                super(itemView);

                tvToMessage = itemView.findViewById(R.id.tvToMessage);
                tvToDateChat = itemView.findViewById(R.id.tvToDateChat);
                ivIsView = itemView.findViewById(R.id.ivIsView);
                ivImageSent = itemView.findViewById(R.id.ivImageSent);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * Holder for raw_from_chat with three parallel attachment slots, each made of an image, a
         * download badge, a size label and an enclosing frame.
         */
        class ChatFromHolder extends RecyclerView.ViewHolder{

            ImageView ivImage1, ivImage2, ivImage3;
            LinearLayout lvDownload1, lvDownload2, lvDownload3;
            TextView tvSize1, tvSize2, tvSize3;
            FrameLayout frameImage1, frameImage2, frameImage3;
            TextView tvFromType;
            GujaratiTextView tvFromMessage;
            TextView tvFromDateChat;

            ChatFromHolder(View itemView) {
                super(itemView);

                ivImage1 = itemView.findViewById(R.id.ivImage1);
                ivImage2 = itemView.findViewById(R.id.ivImage2);
                ivImage3 = itemView.findViewById(R.id.ivImage3);
                lvDownload1 = itemView.findViewById(R.id.lvDownload1);
                lvDownload2 = itemView.findViewById(R.id.lvDownload2);
                lvDownload3 = itemView.findViewById(R.id.lvDownload3);
                tvSize1 = itemView.findViewById(R.id.tvSize1);
                tvSize2 = itemView.findViewById(R.id.tvSize2);
                tvSize3 = itemView.findViewById(R.id.tvSize3);
                frameImage1 = itemView.findViewById(R.id.frameImage1);
                frameImage2 = itemView.findViewById(R.id.frameImage2);
                frameImage3 = itemView.findViewById(R.id.frameImage3);
                tvFromType = itemView.findViewById(R.id.tvFromType);
                tvFromMessage = itemView.findViewById(R.id.tvFromMessage);
                tvFromDateChat = itemView.findViewById(R.id.tvFromDateChat);

            }
            @Override
            public String toString() {
                return super.toString();
            }
        }
    }
    //process files
    void permissionGenerate(String fileName, String fileType, String companyId, Activity activity){
        // Runtime permission checks apply from Android M; before that the storage permission is
        // granted at install, so that branch downloads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                // Makes sure a folder for this type exists before the download; downloadFile
                // creates its own destination folder again before enqueueing.
                if (fileType.equalsIgnoreCase("image") || fileType.equalsIgnoreCase("img")) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/".concat("brateLix"))
                            .concat("/".concat("brateLix/image")));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (fileType.equalsIgnoreCase("pdf")) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/".concat("brateLix"))
                            .concat("/".concat("brateLix/pdf")));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }

                // The receiver is registered before the download is enqueued, so the completion
                // broadcast for this download is not missed.
                activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // Full files come from mediaPath, then the company id, then the file name, without
                // the Thumbnail segment used for previews.
                downloadFile(Constants.mediaPath.concat(companyId).concat("/").concat(fileName), fileName, fileType, activity);

            } else {

                // Without storage permission nothing is downloaded. The Grant button asks for
                // storage only, using request code 1, and the user must tap again after granting.
                // onRequestPermissionsResult ignores this single-permission result, because it
                // expects two.
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle("Permission needed");
                alertDialog.setMessage("We need permission for accessing storage from this device . Kindly grant this permission so that you can download media to this device.");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(activity, permissionArray, 1);
                    }
                });
                // The dialog cannot be cancelled and has only the Grant button, so pressing it is
                // the only way to close it.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }

        } else {
            if (fileType.equalsIgnoreCase("image") || fileType.equalsIgnoreCase("img")) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/".concat("brateLix"))
                        .concat("/".concat("brateLix/image")));
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else if (fileType.equalsIgnoreCase("pdf")) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/".concat("brateLix"))
                        .concat("/".concat("brateLix/pdf")));
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // Only this pre-M branch shows the toast before starting.
            new CustomToast().ShowCustomToast("Your File Will Be Downloaded, Check Notifications !", getApplicationContext());
            activity.registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadFile(Constants.mediaPath.concat(companyId).concat("/").concat(fileName) ,fileName, fileType, activity);
        }
    }

    /**
     * Enqueues a DownloadManager request for path into the image or pdf public folder under
     * fileName. An empty path, a name that resolves outside the folder, or any exception results
     * in no download and no message.
     */
    public void downloadFile(String path, String fileName, String fileType , Activity activity) {
        if (!path.equals("")) {
            try {

                // The notification title is the last path segment; a path ending in /12/report.pdf
                // gives report.pdf.
                String fileTitle = path.substring(path.lastIndexOf("/") + 1);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
                // The system notification stays visible during the download and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDescription("Please Wait, Downloading...");
                request.setTitle(fileTitle);

                // An image is recognised by the string resource R.string.image or by "img",
                // ignoring case.
                if (fileType.equalsIgnoreCase(activity.getString(R.string.image)) || fileType.equalsIgnoreCase("img")) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/")
                            .concat("brateLix/image").concat("/"));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The name is checked against the folder before it is used as a destination; a
                    // name that leaves the folder returns early, with the receiver already
                    // registered by the caller.
                    if (!isInsideFolder("brateLix/image", fileName)) {
                        return;
                    }
                    // The destination is relative to the public external storage root, matching
                    // the folder the adapter checks with file.exists.
                    request.setDestinationInExternalPublicDir("brateLix/image" + "/", fileName);
                } else if (fileType.equalsIgnoreCase("pdf")) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/")
                            .concat("brateLix/pdf").concat("/"));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    if (!isInsideFolder("brateLix/pdf", fileName)) {
                        return;
                    }
                    // PDFs go to the pdf folder under the same name, which is where the adapter
                    // looks for them.
                    request.setDestinationInExternalPublicDir("brateLix/pdf" + "/", fileName);
                }

                // A type that is neither image nor pdf reaches here with no destination set on the
                // request.
                if (dManager == null) {
                    dManager = (DownloadManager) activity.getSystemService(DOWNLOAD_SERVICE);
                }

                // Each call overwrites downloadId; onComplete does not compare it with the id in
                // the broadcast.
                downloadId = dManager.enqueue(request);

            } catch (Exception e) {
                // IOException from isInsideFolder and errors from parsing or enqueueing end here;
                // they are only logged.
                e.printStackTrace();
            }
        }
    }
    /**
     * Resolves both paths canonically, which removes .. parts and follows symlinks. a.jpg gives
     * base/a.jpg and passes; ../x.jpg resolves to the parent and fails; a name of . resolves to
     * the base itself and fails, because a separator must follow the base. A null or empty name
     * fails without touching the file system.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws IOException {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        File base = new File(Environment.getExternalStorageDirectory(), folder).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }
    /**
     * Reads a URL one byte at a time into a buffer that starts at 500 bytes and grows, returning
     * all bytes or null on any exception. It opens a network connection, so on Android it cannot
     * run on the main thread.
     */
    private byte[] getByteArrayImage(String url) {
        try {
            URL imageUrl = new URL(url);

            InputStream is = imageUrl.openConnection().getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            return baf.toByteArray();
        } catch (Exception e) {
            Log.d("ImageManager", "Error: " + e.toString());
            return null;
        }
    }
    /**
     * Runs for every download-complete broadcast while registered, without checking the download
     * id. It shows a toast and rebuilds the list from the database, so each row's download badge
     * reflects the files now on disk.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Uses the activity recorded by getNotice when there is one, otherwise this activity
            // and its own Intent.
            if (globalActivity!=null){
                new CustomToast().ShowCustomToast("Download completed!", globalActivity);
                List<Chat> chatList = new DatabaseHandler(globalActivity).getChatList(globalActivity.getIntent().getStringExtra("memberId"));

                ChatAdapter adapter = new ChatAdapter(chatList, globalActivity);
                rvChat.setLayoutManager(new LinearLayoutManager(globalActivity, RecyclerView.VERTICAL, false));
                rvChat.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                rvChat.scrollToPosition(chatList.size()-1);
            } else{
                new CustomToast().ShowCustomToast("Download completed!", getApplicationContext());
                List<Chat> chatList = new DatabaseHandler(ChatActivity.this).getChatList(getIntent().getStringExtra("memberId"));

                ChatAdapter adapter = new ChatAdapter(chatList, ChatActivity.this);
                rvChat.setLayoutManager(new LinearLayoutManager(ChatActivity.this, RecyclerView.VERTICAL, false));
                rvChat.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                rvChat.scrollToPosition(chatList.size()-1);
            }

        }
    };
    /**
     * True only when both the camera and storage permissions are already granted. Otherwise it
     * shows a non-cancellable dialog whose Grant button requests both, and returns false straight
     * away. The attachment sheet then opens from onRequestPermissionsResult.
     */
    boolean isPermissionGranted() {
        int externalStoragePermissionState, cameraPermissionState;
        externalStoragePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (cameraPermissionState == PackageManager.PERMISSION_GRANTED && externalStoragePermissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Permissions needed");
            alertDialog.setMessage("We need permissions for accessing camera and storage from this device . Kindly grant these permissions so that you can " +
                    "send photo.");

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both permissions are requested together with code 1, so the result arrives
                    // with two entries in this order.
                    String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(ChatActivity.this, permissionArray, 1);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked. Only a two-entry result with both granted opens the
        // sheet, so the single storage request from permissionGenerate and a cancelled request
        // with empty results do nothing.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            openAttachment();
        }
    }

    //attachment
    void openAttachment(){
        // Bottom sheet offering camera or gallery; each choice dismisses the sheet before starting
        // its intent. The null checks guard against the layout lacking those ids.
        final BottomSheetDialog dialogAttachment = new BottomSheetDialog(ChatActivity.this);
        dialogAttachment.setContentView(R.layout.raw_attachment);
        LinearLayout lvCamera = dialogAttachment.findViewById(R.id.lvCamera);
        LinearLayout lvGallery = dialogAttachment.findViewById(R.id.lvGallery);

        if (lvCamera!=null){
            lvCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAttachment.dismiss();
                    openCamera();
                }
            });
        }

        if (lvGallery!=null){
            lvGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAttachment.dismiss();
                    openGallery();
                }
            });
        }


        dialogAttachment.show();
    }
    /**
     * Starts the camera with request code 0, writing the photo into a new file from
     * createImageFile whose path onActivityResult compresses. If no app handles
     * ACTION_IMAGE_CAPTURE, nothing happens.
     */
    void openCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

            if(takePictureIntent.resolveActivity(getPackageManager()) != null){
                try {
                    File photoFile = createImageFile();
                    // The authority here is the fixed string com.bratelix.provider, while the
                    // adapter builds it from the package name; the two match only when the package
                    // name is com.bratelix.
                    Uri photoUri = FileProvider.getUriForFile(ChatActivity.this, "com.bratelix.provider", photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // The read grant is added to the intent along with the content URI passed as
                    // EXTRA_OUTPUT.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, 0);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

        } else{
            if(takePictureIntent.resolveActivity(getPackageManager()) != null){
                try {

                    File photoFile = createImageFile();
                    if(photoFile != null) {

                        Uri photoUri = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(takePictureIntent, 0);
                    }

                } catch (IOException e){
                    e.printStackTrace();
                }

            }
        }
    }
    /**
     * Creates an empty file in the public Pictures folder named JPEG_, the date and time, an
     * underscore, a number added by createTempFile, and .jpg. The added number keeps two captures
     * in the same second from sharing a name.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored before the camera starts, because the camera result carries no path and
        // onActivityResult relies on this field.
        path = image.getAbsolutePath();
        return image;
    }
    /**
     * Opens an image picker with request code 1: ACTION_GET_CONTENT from Android M onward,
     * ACTION_PICK on the MediaStore images collection before that; both are wrapped in a chooser.
     */
    void openGallery(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        }else{
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        }
    }
    /**
     * Writes a bitmap as a quality 100 JPEG into a Compressed folder under Pictures and returns
     * its path. It is used when a picked image has no readable file path.
     */
    private String saveBitmap(Bitmap finalBitmap) {

        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "myInstituteApp/Compressed");
        try{
            if (!myDir.exists()){
                myDir.mkdirs();
            }
        } catch (Exception e){
            Log.d("Error", e.toString());
        }

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/myInstituteApp/Compressed";

        // The name is IMG_ plus the current time in milliseconds, for example
        // IMG_1700000000000.jpg.
        File file = new File (root, "IMG_" + String.valueOf(System.currentTimeMillis()) +".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an exception the same path is returned, whatever was written to the file.
        return file.getAbsolutePath();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every download registers onComplete again; one unregister releases it.
        try {
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            // no download was started from this screen
        }
    }
    /**
     * Request code 0 is the camera and 1 is the gallery; any result other than RESULT_OK is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The captured photo is at the path chosen in createImageFile, so compression starts from
        // that field.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            try {
                new CompressImageTask(ChatActivity.this).execute(path);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            try {
                String selectedImagePath ="";
                // Content URIs are asked for the MediaStore DATA column to get a file path; other
                // URIs use their own path. If the cursor is empty, the path stays the empty string
                // and is passed on as it is.
                Uri _uri = data.getData();
                if (_uri.toString().startsWith("content")) {

                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(_uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        cursor.moveToFirst();
                        selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    selectedImagePath = _uri.getPath();

                }

                // A null path, for example when the DATA column is null, makes the image get
                // decoded from the URI stream, saved with saveBitmap, and compressed from that
                // copy.
                if (selectedImagePath == null){
                    InputStream imageStream = getContentResolver().openInputStream(_uri);
                    if (imageStream != null){
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        if (selectedImage != null){
                            new CompressImageTask(ChatActivity.this).execute(saveBitmap(selectedImage));
                        }

                    }

                }
                else{
                    new CompressImageTask(ChatActivity.this).execute(selectedImagePath);
                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Compresses one image off the main thread and sends it as a reply. onPreExecute shows a
     * blocking dialog, doInBackground compresses the file and Base64-encodes it, and onPostExecute
     * builds the JSON and calls setNotice, all on the main thread apart from doInBackground.
     */
    private class CompressImageTask extends AsyncTask<String, Void, String>{

        /**
         * Only the activity is held weakly; the dialog built in the constructor keeps its own
         * context.
         */
        private final WeakReference<Activity> activityWeakReference;
        ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes values set in the
         * background step visible in the result step.
         */
        String extension = "";
        String base64String = "";

        CompressImageTask(Activity activity){
            activityWeakReference = new WeakReference<>(activity);
            progressDialog = new ProgressDialog(activityWeakReference.get());
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing image");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // With no argument or a null path, the task returns null, and onPostExecute shows the
            // not-sent toast.
            if (strings.length != 0 && strings[0] != null){
                // ImageCompressor returns the path of the compressed copy, or null when it fails.
                String filePath = ImageCompressor.compressImage(strings[0]);
                if (filePath == null) {
                    return null;
                }

                // The text after the last dot: /x/IMG_1.jpg gives jpg. With no dot, lastIndexOf is
                // -1, so the substring starts at 0 and the whole path is used.
                extension = filePath.substring(filePath.lastIndexOf(".")+1);

                // If decoding fails, base64String stays empty and the reply is still sent with an
                // empty image field.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    base64String = bitmapToBase64(bitmap);
                }

                return filePath;
            } else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            // The dialog must be dismissed on this path too, because it was shown as
            // non-cancellable.
            if (filePath == null) {
                progressDialog.dismiss();
                new CustomToast().ShowCustomToast(getString(R.string.message_not_send), getApplicationContext());
                return;
            }
            imageFile = new File(filePath);

            String chatDate = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormatC = new SimpleDateFormat(chatDate, Locale.US);
            String currentTime = simpleDateFormatC.format(new Date());
            Log.d("currentTime", ""+ currentTime);

            // Uses the static fields copied in onCreate instead of the Intent. The URL-safe,
            // no-wrap Base64 contains no quotes, backslashes or line breaks, so pasting it in
            // keeps the JSON valid. File1Type IMG matches the adapter's img check.
            String finalJson = "{\"Cmpkey\":\"" + companyKey + "\",\"MemID\":\"" + memberId + "\"" +
                    ",\"Standard\":\"" + standard + "\",\"Division\":\"" + division + "\"" +
                    ",\"Notice_Date\":\"" + currentTime + "\",\"Notice_Type\": \"Replay\",\"Notice_Msg\":\"\"" +
                    ",\"base64File1\":\"" +base64String+"\",\"File1Type\":\"IMG\",\"File1Ext\":\"" +extension +"\"" +
                    ",\"base64File2\":\"\",\"File2Type\":\"\",\"File2Ext\":\"\"" +
                    ",\"base64File3\":\"\",\"File3Type\":\"\",\"File3Ext\":\"\",\"Replay_Type\": \"1\",\"Notice_Replay\": \"1\",\"Notification\": \"0\"" +
                    ",\"Mobile1_Status\": \"0\",\"Mobile2_Status\": \"0\",\"Mobile3_Status\": \"0\"}";

            // The dialog closes as soon as the request is enqueued; from then on setNotice's own
            // overlay covers the wait.
            setNotice(finalJson, activityWeakReference.get());
            progressDialog.dismiss();
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80 and Base64-encodes it with - and _ in place of +
     * and / and without line breaks. Each 3 bytes become 4 characters, so a 300,000-byte JPEG
     * becomes a 400,000-character string.
     */
    static String bitmapToBase64(Bitmap b){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] imageByte = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(imageByte, Base64.URL_SAFE | Base64.NO_WRAP);

    }

    /**
     * Decodes a string made by bitmapToBase64 with the same flags and prints the resulting Bitmap
     * object, which is null if the bytes are not an image.
     */
    static void decodeBase64Image(String image){
        //Prepare decode Base64 to image
        byte[] imageAsBytes = Base64.decode(image, Base64.URL_SAFE | Base64.NO_WRAP);
        Bitmap decodedImage = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

        System.out.print(decodedImage);
    }

    /**
     * Called from onCreate only for the FREE dealer type. It builds a 50-dp-high banner AdView
     * with the placement id string given here, adds it to banner_container, and starts loading it.
     */
    public void BAnnerAd() {

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();


    }

}
