/*
 * Runs a one-to-one chat screen between a group member and the group admin. Messages show in a
 * reversed RecyclerView and travel over a PubNub message channel, with a second channel carrying
 * typing hints. Outgoing text and media are added to the list, written to the local private-post
 * table and then handed to processPrivateUnSynchedPosts. publish and the upload task mark posts
 * synced, post a notification request and call checkNextPrivateSync to move on. Live channel
 * messages, the channel history reloaded on reconnect, and server-side deletions all reach the
 * list and local chat table through checkforExistanceandAddMessageintoTableandList. setUpDefault
 * must read the intent before initPubNub and initChannels run, because the clients need the
 * channel names and user fields it sets.
 */
package com.renrorex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.AndroidMultiPartEntity;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.Utils.ServerRequest;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TempManager;
import com.renrorex.Utils.TextUtils;
import com.renrorex.Utils.TouchImageView;
import com.renrorex.adapter.PrivateChatAdapter;
import com.renrorex.application.Application;
import com.renrorex.base.BaseActivity;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.listeners.AdapterUpdateListener;
import com.renrorex.listeners.DeleteListener;
import com.renrorex.network.ConnectivityReceiver;
import com.renrorex.objects.Groups;
import com.renrorex.objects.MessageModel;
import com.renrorex.objects.PrivateMessage;
import com.renrorex.objects.UserDataObj;
import com.renrorex.objects.WhosTyping;
import com.renrorex.prefrence.ChatPreference;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yovenny.videocompress.MediaController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's image-click handler through onImageClick and its delete handler through
 * delete. The static privateChatActivity and chatMessageAdapter fields are set on each init, so
 * the static update methods reach the adapter of the most recently created screen.
 */
public class PrivateChatActivity extends BaseActivity implements PrivateChatAdapter.ImageClick, DeleteListener {
    /**
     * Passed to PNConfiguration in initPubNub together with the subscribe key; the message client
     * and the typing client are both built from that one configuration.
     */
    public static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    /**
     * Set to this in init, so it refers to the most recently created instance of the screen.
     */
    public static PrivateChatActivity privateChatActivity;
    /**
     * True from init until onDestroy; the upload task's onPostExecute reads it together with
     * isFinishing to decide whether to rewrite the chat row after the screen has closed.
     */
    private static boolean isActivityOpen;
    /**
     * Millisecond time of the latest outgoing message. It is set when text is sent, on every
     * activity result and when a recording is accepted, and the insert methods then use it as the
     * post time. Being static, it is shared by every instance and outlives a destroyed screen.
     */
    private static long lastMessageTimeStamp;
    public final String TAG = "PrivateChatActivity";
    ChatDataOperation chatDataOperation;
    /**
     * Rebuilt by each checkhistory call and keyed by uniqueMessageId, so two history items with
     * the same id collapse into one entry and the later item wins.
     */
    HashMap<String, PNHistoryItemResult> historyItemResultHashMap;
    Groups groups;
    UserDataObj userDataObj;
    ImageButton btn_media, btn_record;
    /**
     * Newest first: lists loaded from the database are reversed before display, and new messages
     * go in at index 0 to match the reversed layout manager.
     */
    LinkedList<MessageModel> itemList;
    PubNub pubnub;
    /**
     * Separate client subscribed only to CHANNEL_NAME_TYPING, so typing hints reach only the
     * typing listener and never the message listener.
     */
    PubNub typingPubnub;
    /**
     * Cancelled and replaced on every typing message, so the typing hint clears 900 ms after the
     * most recent one.
     */
    Timer clearTimer;
    TimerTask clearTimerTask;
    RecyclerView rv_chatting_msg;
    ImageView btn_send;
    Button btn_accept, btn_discard;
    EditText input_msg;
    GroupDataOperation homeDataOperation;
    ImageView image_start, image_stop, image_startplay, image_stopplay;
    LinearLayout lay_recordingstart, lay_recorderstart, lay_recorderstop, lay_recordingplay,
            lay_audiostart, lay_audiostop;
    SessionData sessionData;
    PNConfiguration config;
    MediaPlayer mediaPlayer;
    public String user_name_noti, gr_name, gr_code;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    final int CAPTURE_IMAGE = 0;
    final int SELECT_IMAGE = 1;
    final int VIDEO_CAPTURE = 2;
    public String gr_id, user_name;
    /**
     * HHmmss stamp written by saveImage and read right after it by the callers, which use it to
     * build the full path of the file just saved.
     */
    String timeStamp;
    Long tsLong;
    /**
     * CHANNEL_NAME carries chat messages and CHANNEL_NAME_TYPING carries typing hints; both stay
     * empty until setUpDefault fills them from the intent or the local group data.
     */
    public String CHANNEL_NAME = "", CHANNEL_NAME_TYPING = "";
    /**
     * Static so updateDeletedMessage and updateUserProfilePhoto can reach it without an instance;
     * each init replaces it with a new adapter.
     */
    static PrivateChatAdapter chatMessageAdapter;
    /**
     * The user's gu_admin value, parsed as an int in two of the three setUpDefault branches; a
     * value of 1 sends the notification back-navigation to PrivateChatListActivity.
     */
    private int admin;
    private RelativeLayout bottomLayout;
    private ProgressDialog progressDialog;
    /**
     * Video file that is about to be sent: either the compressor's output in CHATAPP or a picked
     * file that already lives there. videoProgressing reads its size.
     */
    private String outpath;
    /**
     * Each starts as "0" and keeps that value until setUpDefault overwrites it from the extras or
     * the local user record.
     */
    public String gu_id = "0", rec_gu_id = "0", rec_gu_id_1 = "0", sender_gu_id = "0",
            gr_gu_id;
    /**
     * isAdminUser ends up as the value read back from the stored preference at the end of
     * setUpDefault, so the value assigned inside each branch is replaced.
     */
    public boolean isFromPrivateChatNotification = false, isAdminUser = false;
    public String finalImageUrl = null;
    FloatingActionButton flt_private_chat;
    /**
     * Template for outgoing posts. It holds the channel, group and user fields, and each send path
     * sets its text or file path just before inserting.
     */
    private PrivateMessage privateMessage;
    private Bitmap resized;
    MediaRecorder myAudioRecorder = null;
    /**
     * CHATAPP folder under external storage; init creates it when it is absent, and saveImage
     * writes into it.
     */
    private File myDir;
    /**
     * Path of the current voice recording; record sets it each time the dialog opens.
     */
    String outputFile = null;
    private ChatPreference chatPreference;
    public String other;
    /**
     * Set just before the connectivity receiver is registered, so onDestroy only tries to
     * unregister a receiver that was registered.
     */
    private boolean mIsConnListenerRegistered;
    /**
     * Shared path of the photo, video or recording being handled. It is set before the camera or
     * recorder is launched, then rewritten in onActivityResult as the file is rotated, scaled,
     * saved or compressed.
     */
    private String FINAL_IMAGE_VIDEO = null;
    /**
     * A value of "1" hides the input bar; only the "usertoadmin" branch and the default branch
     * read it from the extras.
     */
    private String logoutStatus = "";
    /**
     * Adapter callback. When the adapter reports a local file path for a message, loadFileName
     * writes that path into the matching list row.
     */
    AdapterUpdateListener adapterUpdateListener = new AdapterUpdateListener() {
        @Override
        public void updateAdapter(String path, String name, long time) {
            loadFileName(name, time, path);
        }
    };

    // on reconnect, posts pending messages and reloads the channel history
    private final ConnectivityReceiver mConnectionListener = new ConnectivityReceiver() {
        @Override
        public void onStateChange(boolean isConnected) {
            super.onStateChange(isConnected);
            // Stores the connection state app-wide first. Then, each time the state is connected,
            // pending private posts are processed and the channel history is reloaded.
            PrivateChatActivity.this.getApp().setInternetStatus(isConnected);
            Log.i("TAG", "===================connectivity status:" + isConnected);
            if (isConnected) {
                PrivateChatActivity.this.processPrivateUnSynchedPosts();
                PrivateChatActivity.this.checkhistory();
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause; when the update action arrives it only
     * writes a log line.
     */
    private BroadcastReceiver updateAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("PrivateChatActivity", "BroadcastReceiver to update list");
        }
    };

    /**
     * Passes a message identifier to the adapter's delete update; it does nothing if no screen has
     * built an adapter yet.
     */
    public static void updateDeletedMessage(String s) {
        if (chatMessageAdapter != null) {
            chatMessageAdapter.updateDelete(s);
        }
    }

    /**
     * Redraws every row so profile photos are loaded again; it does nothing before the first init.
     */
    public static void updateUserProfilePhoto() {
        if (chatMessageAdapter != null) {
            chatMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Listens for connectivity broadcasts. The flag is raised before registerReceiver so onDestroy
     * knows there is something to unregister.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mIsConnListenerRegistered = true;
        registerReceiver(mConnectionListener, filter);
    }

    /**
     * Uses a custom action string; it is called from every onResume and paired with the unregister
     * in every onPause.
     */
    private void registerupdateAdapterReceiver() {
        IntentFilter filter = new IntentFilter("com.renrorex.activities.PrivateChatActivity.action.updateAdapter");
        registerReceiver(updateAdapterReceiver, filter);
    }

    /**
     * Scans the whole list and matches on sender name, ignoring case, plus the exact time. Every
     * match, not just the first, gets its text replaced and is redrawn; for example, name "amy"
     * and time 1500 match a row with name "AMY" and time 1500.
     */
    public void loadFileName(String name, long time, String text) {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getName().equalsIgnoreCase(name) && itemList.get(i).getTime() == time) {
                itemList.get(i).text = text;
                chatMessageAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);
        Log.e("PrivateChatActivity", "======PrivateChatActivity=====");
        // The order matters. init creates the views, adapter and database helpers; setUpDefault
        // reads the intent and opens the PubNub channels; setUpEvents then wires listeners that
        // use the fields both of them set.
        init();
        setUpDefault();
        setUpEvents();
    }

    private void init() {
        isActivityOpen = true;
        // Registers the connectivity listener, whose connected callback calls checkhistory;
        // checkhistory returns at once while pubnub is still null.
        registerReceiver();
        privateChatActivity = this;
        chatDataOperation = new ChatDataOperation();
        homeDataOperation = new GroupDataOperation();
        sessionData = new SessionData(this);
        itemList = new LinkedList<>();
        setLeftDrawable(R.drawable.ic_back_wh);
        // The adapter receives this activity twice, once as context and once as listener, along
        // with the list and the file-path callback.
        chatMessageAdapter = new PrivateChatAdapter(this, this, itemList, adapterUpdateListener);
        rv_chatting_msg = findViewById(R.id.rv_chatting_msg);
        btn_send = findViewById(R.id.btn_send);
        btn_media = findViewById(R.id.imageButton);
        btn_record = findViewById(R.id.imageButton2);
        input_msg = findViewById(R.id.editText);
        flt_private_chat = findViewById(R.id.flt_private_chat);
        bottomLayout = findViewById(R.id.rel_bottom);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout combined with stack-from-end puts position 0 at the bottom of the screen.
        // Inserting at index 0 and scrolling to 0 therefore keeps the latest message visible at
        // the bottom.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        rv_chatting_msg.setLayoutManager(layoutManager);
        rv_chatting_msg.setAdapter(chatMessageAdapter);
        File path = Environment.getExternalStorageDirectory();
        String root = path.getAbsolutePath();
        // mkdirs also creates missing parent folders; its boolean result is not checked.
        myDir = new File(root + "/CHATAPP");
        if (!myDir.exists()) {
            // create folder if not exist
            myDir.mkdirs();
        }
        chatPreference = new ChatPreference(this);
    }

    private void setUpDefault() {
        // Picks one of three entry modes from the "event" extra. With no extras at all, the whole
        // block is skipped and the channel and user fields keep their initial values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            privateMessage = new PrivateMessage();
            // Member opening a chat with the admin. Group and user data come from the local
            // database, and the message channel is group code + group name + own user name; for
            // example, code "G1", name "Team" and user "amy" give "G1Teamamy". getString("event")
            // must not be null here, because equals is called on it.
            if ((bundle.getString("event")).equals("usertoadmin")) {
                gr_id = bundle.getString("gr_id");
                groups = homeDataOperation.getGroup(gr_id);
                gr_code = groups.getGr_code();
                gr_name = groups.getGr_name();
                tsLong = System.currentTimeMillis();
                userDataObj = homeDataOperation.getUserInformation(gr_id);
                gu_id = userDataObj.getGu_id();
                user_name = userDataObj.getGu_name();
                user_name_noti = "100";
                gr_gu_id = userDataObj.getGr_gu_id();
                admin = Integer.parseInt(userDataObj.getGu_admin());
                CHANNEL_NAME = gr_code + gr_name + user_name;
                // The typing channel uses the encoded group name, so it need not equal the message
                // channel name with "type" appended.
                CHANNEL_NAME_TYPING = gr_code + CommonUtils.encodeString(gr_name) + user_name + "type";
                isFromPrivateChatNotification = false;
                isAdminUser = false;
                Application.getInstance().getChatPreference().setPrefIsAdmin(false);
                privateMessage.setGroupUserId(gu_id);
                logoutStatus = bundle.getString("logout_status", "");
            } else if ((bundle.getString("event")).equals("Private chat")) {
                // Opened from a private-chat notification. The channel comes from the extras
                // unchanged, the typing channel appends "type", and the local user's gr_gu_id
                // becomes gu_id.
                gr_id = bundle.getString("gr_id");
                sender_gu_id = bundle.getString("gu_id");
                user_name_noti = bundle.getString("user_name");
                gr_gu_id = bundle.getString("gr_gu_id");
                gr_name = bundle.getString("gr_name");
                gr_code = homeDataOperation.getGroup(gr_id).getGr_code();
                rec_gu_id = bundle.getString("rec_gu_id");
                rec_gu_id_1 = bundle.getString("rec_gu_id");
                CHANNEL_NAME = bundle.getString("channel");
                CHANNEL_NAME_TYPING = bundle.getString("channel") + "type";
                userDataObj = homeDataOperation.getUserInformation(gr_id);
                user_name = userDataObj.getGu_name();
                gu_id = userDataObj.getGr_gu_id();
                admin = Integer.parseInt(userDataObj.getGu_admin());
                isFromPrivateChatNotification = true;
                isAdminUser = false;
                // The stored admin flag is set only when the notification's sender id equals this
                // user's gr_gu_id, ignoring case; otherwise it is cleared.
                if (sender_gu_id.equalsIgnoreCase(gu_id)) {
                    Application.getInstance().getChatPreference().setPrefIsAdmin(true);
                } else {
                    Application.getInstance().getChatPreference().setPrefIsAdmin(false);
                }
                privateMessage.setGroupUserId(sender_gu_id);
                logoutStatus = "";
            } else {
                // Default mode, where the admin opens a member's chat with every field passed in
                // the extras and the admin preference set to true.
                gr_id = bundle.getString("gr_id");
                gr_name = bundle.getString("gr_name");
                gr_code = bundle.getString("gr_code");
                user_name = bundle.getString("user_name");
                user_name_noti = bundle.getString("user_name_noti");
                gu_id = bundle.getString("gu_id");
                gr_gu_id = bundle.getString("gr_gu_id");
                CHANNEL_NAME = gr_code + gr_name + user_name;
                CHANNEL_NAME_TYPING = gr_code + CommonUtils.encodeString(gr_name) + user_name + "type";
                isFromPrivateChatNotification = false;
                isAdminUser = true;
                Application.getInstance().getChatPreference().setPrefIsAdmin(true);
                privateMessage.setGroupUserId(gu_id);
                // The channel names were built from the "user_name" extra before this swap.
                // Afterwards user_name holds the "user_name_noti" extra and is used as the sender
                // name, while user_name_noti holds the name the channel was built from.
                String temp = user_name;
                user_name = user_name_noti;
                user_name_noti = temp;
                logoutStatus = bundle.getString("logout_status", "");
            }
            // Removes "/", each pair of backslashes, ",", ":" and "*" from the message channel
            // name only; the typing channel name is left as built. For example, "G1Te:am/amy"
            // becomes "G1Teamamy".
            CHANNEL_NAME = CHANNEL_NAME.
                    replace("/", "").
                    replace("\\\\", "").
                    replace(",", "").
                    replace(":", "").
                    replace("*", "");

            // Reads back the stored flag, so in the notification branch the sender-id comparison
            // above decides admin mode.
            isAdminUser = Application.getInstance().getChatPreference().getPrefIsAdmin();
            privateMessage.setMessage("");
            privateMessage.setFilePath("");
            privateMessage.setChannelName(CHANNEL_NAME);
            privateMessage.setGroupId(gr_id);
            privateMessage.setGroupCode(gr_code);
            privateMessage.setGroupName(gr_name);
            // The title starts as the fixed member label and is replaced with group name plus the
            // other party's name when in admin mode.
            setPageTitleforPrivateChat("Private chat with admin", false);
            if (isAdminUser) {
                setPageTitleforPrivateChat(gr_name + " (" + user_name_noti + ")", false);
            }
            privateMessage.setUserName(user_name);
            privateMessage.setReceiverUserName(user_name_noti);
            privateMessage.setGroupCodeGroupUserId(gr_gu_id);
            Log.e("Offline Post", "gr_id: " + gr_id + " \n gr_name: " + gr_name + " \n gr_code: " + gr_code + " \n channel name: " + CHANNEL_NAME + "\n username: " + user_name + " \n UserNameNoti: " + user_name_noti);
        }
        // The input bar is hidden if the intent marks the group as expired, the session says it is
        // expired, or the logout status is "1"; these are checked in that order, and otherwise the
        // bar is shown.
        if (getIntent().hasExtra("isGroupExpired") && getIntent().getBooleanExtra("isGroupExpired", false)) {
            bottomLayout.setVisibility(View.GONE);
        } else if (sessionData.isGroupExpired()) {
            bottomLayout.setVisibility(View.GONE);
        } else if (logoutStatus.equalsIgnoreCase("1")) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // The configuration must exist before initChannels builds both clients from it.
        initPubNub();
        initChannels();
        // Admin mode loads rows filtered by both names, while member mode passes empty names; the
        // result is reversed to newest-first before it goes to the adapter.
        if (isAdminUser) {
            itemList = chatDataOperation.getPRivateChatData(gr_id, user_name, user_name_noti);
        } else {
            itemList = chatDataOperation.getPRivateChatData(gr_id, "", "");
        }
        Collections.reverse(itemList);
        chatMessageAdapter.update(itemList);
        rv_chatting_msg.scrollToPosition(0);
    }

    private void setUpEvents() {
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending clears the typing hint at once, even when the input is empty.
                getTypingView().setText("");
                getTypingView().setVisibility(View.GONE);
                String msg = input_msg.getText().toString().trim();
                // Input that is blank after trimming is ignored. The timestamp is set before
                // insertPrivateMessageInLocalDB, because that method reads it as the post time.
                if (!msg.equals("")) {
                    input_msg.setText("");
                    privateMessage.setMessage(msg);
                    privateMessage.setFilePath("");
                    lastMessageTimeStamp = new Date().getTime();
                    insertPrivateMessageInLocalDB();
                }
            }
        });

        btn_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });

        input_msg.addTextChangedListener(new TextWatcher() {

            // Publishes a typing hint only when the text length leaves remainder 1 when divided by
            // 3, that is at lengths 1, 4, 7 and so on, so roughly every third keystroke sends one.
            // Deleting back down to such a length also sends a hint.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                length = length % 3;
                if (length == 1) {
                    WhosTyping whosTyping = new WhosTyping(user_name, "true");
                    isTyping(whosTyping);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onLeftActionClick(View view) {
        // The toolbar back action goes through the same navigation as the system back button, but
        // it does not stop the adapter's media player first.
        super.onLeftActionClick(view);
        getActivityOnBackPress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads the rows from the database using the names and admin mode kept from the first
        // intent; the new intent's extras are not read.
        super.onNewIntent(intent);
        Log.e("ONNEWINTENT", "ON_NEW_INTENT");

        // Both branches query the same way and differ only in where the admin flag comes from: the
        // stored preference or the field.
        if (isFromPrivateChatNotification) {
            boolean isAdminUser = Application.getInstance().getChatPreference().getPrefIsAdmin();
            if (isAdminUser) {
                itemList = chatDataOperation.getPRivateChatData(gr_id, user_name, user_name_noti);
            } else {
                itemList = chatDataOperation.getPRivateChatData(gr_id, "", "");
            }
        } else {
            if (isAdminUser) {
                itemList = chatDataOperation.getPRivateChatData(gr_id, user_name, user_name_noti);
            } else {
                itemList = chatDataOperation.getPRivateChatData(gr_id, "", "");
            }
        }
        for (int i = 0; i < itemList.size(); i++) {
            Log.e("PrivateChatActivity", "itemlist = " + itemList.get(i).getText());
        }
        // The reversed list is appended with addItems rather than update; the adapter is then
        // reattached, fully redrawn and scrolled to the newest row.
        Collections.reverse(itemList);
        getChatAdapter().addItems(itemList);
        rv_chatting_msg.setAdapter(chatMessageAdapter);
        chatMessageAdapter.notifyDataSetChanged();
        rv_chatting_msg.scrollToPosition(0);
    }

    // compresses the selected video into the app folder before it is sent
    class VideoCompressor extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a modal dialog that cannot be cancelled while compression runs. It is kept in
            // the activity field so onDestroy can dismiss it and set it to null.
            progressDialog = new ProgressDialog(PrivateChatActivity.this);
            progressDialog.setMessage("Video access in progress...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            Log.e("PrivateChatActivity", "Start video compression");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // compress file to send
            boolean compressed;
            // Keeps the source file name but writes into CHATAPP, and stores the destination in
            // outpath for videoProgressing; for example, "/DCIM/clip.mp4" becomes
            // "/storage/emulated/0/CHATAPP/clip.mp4".
            String fileNmae = FINAL_IMAGE_VIDEO.substring(FINAL_IMAGE_VIDEO.lastIndexOf("/") + 1);
            outpath = "/storage/emulated/0/CHATAPP/" + fileNmae;
            compressed = MediaController.getInstance().convertVideo(FINAL_IMAGE_VIDEO, outpath);
            return compressed;
        }

        @Override
        protected void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);
            Log.e("PrivateChatActivity", "compressed = " + compressed);
            // A null dialog means onDestroy has already run, so the result is dropped and nothing
            // is posted.
            if (progressDialog == null) {
                return;
            }
            if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success, the size check and the posting happen in videoProgressing; on failure
            // only a toast is shown.
            if (compressed) {
                videoProgressing();
            } else {

                Log.e("PrivateChatActivity", "-->compressed ttt");
                Toast.makeText(PrivateChatActivity.this, "Error in Video File", Toast.LENGTH_LONG).show();
            }
        }
    }

    // shows the selcted media onto list
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancelled one, refreshes lastMessageTimeStamp; only RESULT_OK
        // results are processed.
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap originalbitmap = null;
        Log.e("PrivateChatActivity", "resultCode" + resultCode);
        lastMessageTimeStamp = new Date().getTime();
        if (resultCode == RESULT_OK) {
            // Camera photo. FINAL_IMAGE_VIDEO holds the temp path that openCamera set; if it is
            // null, the camera is opened again instead.
            if (requestCode == CAPTURE_IMAGE) {
                if (FINAL_IMAGE_VIDEO == null) {
                    openCamera();
                } else if (FINAL_IMAGE_VIDEO.contains(".jpg") || FINAL_IMAGE_VIDEO.contains(".png")) {
                    // A path ending in .jpg or .png is rotated, scaled to a quarter on each side
                    // and saved; for example, 4000x3000 becomes 1000x750. Any other value is
                    // resolved as a content Uri first.
                    originalbitmap = rotateImage(FINAL_IMAGE_VIDEO);
                    resized = Bitmap.createScaledBitmap(originalbitmap, originalbitmap.getWidth() / 4, originalbitmap.getHeight() / 4, true);
                    // saveImage runs before timeStamp is read, because Java evaluates the operands
                    // of + from left to right, so the path names the file just written.
                    FINAL_IMAGE_VIDEO = saveImage(resized) + "/" + timeStamp + "IMG.jpg";
                    insertPrivateFilesInLocalDB(FINAL_IMAGE_VIDEO);
                } else {
                    FINAL_IMAGE_VIDEO = CommonUtils.getRealPathFromUri(getApplicationContext(), Uri.parse(FINAL_IMAGE_VIDEO));
                    originalbitmap = rotateImage(FINAL_IMAGE_VIDEO);
                    resized = Bitmap.createScaledBitmap(originalbitmap, originalbitmap.getWidth() / 4, originalbitmap.getHeight() / 4, true);
                    FINAL_IMAGE_VIDEO = saveImage(resized) + "/" + timeStamp + "IMG.jpg";
                    insertPrivateFilesInLocalDB(FINAL_IMAGE_VIDEO);
                }
            } else if (requestCode == SELECT_IMAGE) {
                // Gallery pick whose Uri path contains an image extension in one of the listed
                // cases. An image already inside CHATAPP is saved again at full size instead of
                // being scaled.
                if (data.getData().getPath().contains(".jpg") || data.getData().getPath().contains(".JPG") || data.getData().getPath().contains(".jpeg") || data.getData().getPath().contains(".JPEG") || data.getData().getPath().contains(".PNG") || data.getData().getPath().contains(".png")) {
                    FINAL_IMAGE_VIDEO = data.getData().getPath();
                    originalbitmap = rotateImage(FINAL_IMAGE_VIDEO);
                    if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                        resized = originalbitmap;
                    } else {
                        resized = Bitmap.createScaledBitmap(originalbitmap, originalbitmap.getWidth() / 4, originalbitmap.getHeight() / 4, true);
                    }
                    FINAL_IMAGE_VIDEO = saveImage(resized) + "/" + timeStamp + "IMG.jpg";
                    insertPrivateFilesInLocalDB(FINAL_IMAGE_VIDEO);
                } else if (data.getData().getPath().contains(".mp4") || data.getData().getPath().contains(".mp3")) {
                    // A path containing ".mp4" or ".mp3" counts as a video. Files already inside
                    // CHATAPP skip compression and go straight to the size check.
                    FINAL_IMAGE_VIDEO = data.getData().getPath();
                    rv_chatting_msg.smoothScrollToPosition(0);
                    if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                        outpath = FINAL_IMAGE_VIDEO;
                        videoProgressing();
                    } else {
                        new VideoCompressor().execute();
                    }
                } else {
                    // Otherwise the Uri is resolved to a file path. An empty result opens the
                    // gallery again, paths containing "google" are dropped, image extensions
                    // follow the image path and everything else follows the video path.
                    FINAL_IMAGE_VIDEO = CommonUtils.getPathforKitKatandAbove(getApplicationContext(), data.getData());
                    if (TextUtils.isNullOrEmpty(FINAL_IMAGE_VIDEO)) {
                        openGallery();
                    } else if (FINAL_IMAGE_VIDEO.contains("google")) {
                        // paths from Google providers are not handled
                    } else if (FINAL_IMAGE_VIDEO.contains(".jpg") || FINAL_IMAGE_VIDEO.contains(".png") || FINAL_IMAGE_VIDEO.contains(".jpeg") ||
                            FINAL_IMAGE_VIDEO.contains(".JPG") || FINAL_IMAGE_VIDEO.contains(".PNG") || FINAL_IMAGE_VIDEO.contains(".JPEG")) {
                        originalbitmap = rotateImage(FINAL_IMAGE_VIDEO);
                        if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                            resized = originalbitmap;
                        } else {
                            resized = Bitmap.createScaledBitmap(originalbitmap, originalbitmap.getWidth() / 4, originalbitmap.getHeight() / 4, true);
                        }
                        FINAL_IMAGE_VIDEO = saveImage(resized) + "/" + timeStamp + "IMG.jpg";
                        insertPrivateFilesInLocalDB(FINAL_IMAGE_VIDEO);
                    } else {
                        // anything else is treated as a video
                        rv_chatting_msg.smoothScrollToPosition(0);
                        if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                            outpath = FINAL_IMAGE_VIDEO;
                            videoProgressing();
                        } else {
                            new VideoCompressor().execute();
                        }
                    }
                }
            } else if (requestCode == VIDEO_CAPTURE) {
                // Video capture. The file comes from TempManager's temp video file, and only a
                // path containing ".mp4" is processed further.
                rv_chatting_msg.smoothScrollToPosition(chatMessageAdapter.getItemCount());
                File temp = TempManager.getTempVideoFile(PrivateChatActivity.this);
                if (temp != null) {
                    FINAL_IMAGE_VIDEO = temp.getAbsolutePath();
                    if (FINAL_IMAGE_VIDEO.contains(".mp4")) {
                        rv_chatting_msg.smoothScrollToPosition(0);
                        if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                            outpath = FINAL_IMAGE_VIDEO;
                            videoProgressing();
                        } else {
                            new VideoCompressor().execute();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears isActivityOpen and dismisses the compression dialog, setting it to null so a
        // running VideoCompressor skips posting. It then unregisters the connectivity receiver,
        // and finally stops both PubNub clients and unsubscribes their channels.
        super.onDestroy();
        isActivityOpen = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (mConnectionListener != null) {
            // The registration flag guards the unregister call, and any exception it still throws
            // is caught and printed.
            try {
                if (mIsConnListenerRegistered) {
                    unregisterReceiver(mConnectionListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pubnub.stop();
        pubnub.unsubscribe().channels(Arrays.asList(CHANNEL_NAME)).execute();
        typingPubnub.stop();
        typingPubnub.unsubscribe().channels(Arrays.asList(CHANNEL_NAME_TYPING)).execute();
    }

    /**
     * On back press step on previous activity
     */
    @Override
    public void onBackPressed() {
        // Stops adapter playback before navigating. getActivityOnBackPress may already call finish
        // before super.onBackPressed runs.
        chatMessageAdapter.stopMediaPlayer();
        getActivityOnBackPress();
        super.onBackPressed();
    }

    private void getActivityOnBackPress() {
        // Only when the intent says the screen was opened from a notification are both
        // notification flags stored and a parent screen started, instead of simply finishing.
        if (getIntent() != null && getIntent().hasExtra("isFromNotification") && getIntent().getBooleanExtra("isFromNotification", false)) {
            chatPreference.setIsFromNotificationToPrivateChat(true);
            chatPreference.setIsFromNotificationToGroupActivity(true);
            Intent i = null;
            // Admins (admin == 1) go to the private chat list with the group fields and gu_id;
            // everyone else goes to the group chat with its title, group fields and admin value.
            // Both intents carry the group's creation time.
            if (admin == 1) {
                i = new Intent(PrivateChatActivity.this, PrivateChatListActivity.class);
                Log.e("ss-- ", "intent--gr_id  " + gr_id + "-gr_code-" + gr_code + "-gr_name-" + gr_name + "-user_name-" + user_name);
                i.putExtra("gr_id", gr_id);
                i.putExtra("gr_code", gr_code);
                i.putExtra("gr_name", gr_name);
                i.putExtra("user_name", user_name);
                i.putExtra("gu_id", gu_id);
                i.putExtra("gr_created_at", homeDataOperation.getGroupCreatedTime(gr_id));
            } else {
                i = new Intent(PrivateChatActivity.this, GroupChatActivitySupriya.class);
                i.putExtra("title", "home");
                i.putExtra("gr_name", gr_name);
                i.putExtra("gr_code", gr_code);
                i.putExtra("gr_id", gr_id);
                i.putExtra("is_admin", admin);
                i.putExtra("gr_created_at", homeDataOperation.getGroupCreatedTime(gr_id));
            }

            startActivity(i);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds the single configuration shared by both clients. The uuid is the group id, and the
     * origin and secure flag come from resources.
     */
    private final void initPubNub() {
        config = new PNConfiguration();
        config.setPublishKey(PUBNUB_PUBLISH_KEY);
        config.setSubscribeKey(PUBNUB_SUBSCRIBE_KEY);
        config.setUuid(gr_id);
        config.setOrigin(getString(R.string.pubnub_origin));
        config.setSecure(getResources().getBoolean(R.bool.pubnub_secure));
    }

    private final void initChannels() {
        pubnub = new PubNub(config);
        typingPubnub = new PubNub(config);
        // Both subscriptions include presence events, but the presence callbacks below are empty.
        pubnub.subscribe().channels(Arrays.asList(CHANNEL_NAME)).withPresence().execute();
        typingPubnub.subscribe().channels(Arrays.asList(CHANNEL_NAME_TYPING)).withPresence().execute();
        pubnub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                // The parsing and list changes are posted with runOnUiThread, because Android
                // allows adapter and view changes only on the UI thread.
                PrivateChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String sender_name = "";
                        String msg = "";
                        long m_time = 0L;
                        String uniqueMessageId = "";
                        int type = 0;
                        boolean isDeleted = false;
                        String grId = "";
                        try {
                            // Each field is read in turn, so a missing key throws and leaves the
                            // later defaults in place. For example, a message without "grId" keeps
                            // grId "" and isDeleted false, while name, text, time, type and id are
                            // already set.
                            JSONObject jsonObject = new JSONObject(message.getMessage().toString());
                            sender_name = jsonObject.getString("name");
                            msg = jsonObject.getString("text");
                            m_time = jsonObject.getLong("time");
                            type = jsonObject.getInt("type");
                            uniqueMessageId = jsonObject.getString("uniqueMessageId");
                            grId = jsonObject.getString("grId");
                            isDeleted = jsonObject.getBoolean("isDeleted");
                            // A deleted flag removes the local row and stops, so nothing is added
                            // to the list.
                            if (isDeleted) {
                                chatDataOperation.deletePrivateChat(uniqueMessageId, " From Addlistener check isDeleted status true");
                                return;
                            } else {
                                // Messages from other senders have their OUT types mapped to the
                                // matching IN types so they render as received; the user's own
                                // messages keep their OUT types.
                                if (!sender_name.equalsIgnoreCase(user_name)) {
                                    if (type == AppConstants.TYPE_MESSAGE_OUT_TEXT) {
                                        type = AppConstants.TYPE_MESSAGE_IN_TEXT;
                                    } else if (type == AppConstants.TYPE_MESSAGE_OUT_IMAGE) {
                                        type = AppConstants.TYPE_MESSAGE_IN_IMAGE;
                                    } else if (type == AppConstants.TYPE_MESSAGE_OUT_VIDEO) {
                                        type = AppConstants.TYPE_MESSAGE_IN_VIDEO;
                                    } else if (type == AppConstants.TYPE_MESSAGE_OUT_AUDIO) {
                                        type = AppConstants.TYPE_MESSAGE_IN_AUDIO;
                                    }
                                }

                            }
                        } catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON");
                        }
                        // A type that is not IN here is the user's own message coming back from
                        // the channel. Own media text is a file name that mediaPathFor turns into
                        // a CHATAPP link, and the message is dropped when that name resolves
                        // outside the folder.
                        if (type != AppConstants.TYPE_MESSAGE_IN_TEXT && type != AppConstants.TYPE_MESSAGE_IN_IMAGE && type != AppConstants.TYPE_MESSAGE_IN_VIDEO && type != AppConstants.TYPE_MESSAGE_IN_AUDIO) {
                            if (type != AppConstants.TYPE_MESSAGE_OUT_TEXT) {
                                String mediaPath = mediaPathFor(msg);
                                if (mediaPath == null) {
                                    Log.e("PrivateChatActivity", "Ignoring media outside of the app folder");
                                    return;
                                }
                                msg = mediaPath;
                            }
                            // Deletes any stored row with the same uniqueMessageId before
                            // inserting, so the echoed copy replaces the row that was written
                            // locally when the message was sent.
                            chatDataOperation.deletePrivateChat(uniqueMessageId, "Private Chat Add listener media");
                            checkforExistanceandAddMessageintoTableandList(msg, sender_name, user_name_noti, m_time,
                                    false, type, true, true, grId, gu_id, uniqueMessageId, isDeleted,
                                    "Private Message From Pubnub add Listener as Owner");
                        } else {
                            // Incoming messages play the whisper sound, then go into the list and
                            // the table without deleting an earlier row first.
                            MediaPlayer mediaPlayer = MediaPlayer.create(PrivateChatActivity.this, R.raw.whisper_sound);
                            mediaPlayer.start();
                            checkforExistanceandAddMessageintoTableandList(msg, sender_name, user_name_noti, m_time,
                                    false, type, true, true, grId, gu_id, uniqueMessageId, isDeleted,
                                    "Private Message From Pubnub add Listener as Receiver");
                        }
                        rv_chatting_msg.smoothScrollToPosition(0);
                    }
                });
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            }
        });

        typingPubnub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                //Listener for subscribing typing channel
            }

            @Override
            public void message(PubNub pubnub, final PNMessageResult message) {

                // Every typing message cancels the previous clear timer and starts a new one
                // before the UI update, so the hint stays visible while hints keep arriving.
                if (clearTimer != null) {
                    clearTimer.cancel();
                }
                startClearTimer();
                PrivateChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String sender_name = "";

                        try {
                            JSONObject jsonObject = new JSONObject(message.getMessage().toString());
                            sender_name = jsonObject.getString("username");
                            // The hint is shown only for other senders, so the user's own typing
                            // messages are ignored.
                            if (!sender_name.equals(user_name)) {
                                setTypingText(sender_name + " is typing....");
                            }
                        } catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON");
                        }

                    }
                });
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            }
        });
    }

    /**
     * Returns at once for a null message. Otherwise it builds a MessageModel whose type comes from
     * the message text and publishes it to the message's own channel, stored with a ttl of 24.
     */
    public void publish(final PrivateMessage privateMessage) {
        if (privateMessage == null) {
            return;
        }
        int type = CommonUtils.getMessageOutType(privateMessage.getMessage());
        final MessageModel msgPost = new MessageModel(privateMessage.getMessage(), privateMessage.getUserName(),
                privateMessage.getTime(), false, type, privateMessage.getUniqueMessageId(), privateMessage.getGroupId(), false);
        pubnub.publish().channel(privateMessage.getChannelName()).message(msgPost).shouldStore(true).ttl(24).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // A failed publish stays unsynced and the gate is opened, so the next pass sends it again.
                if (status.isError()) {
                    mPrivateSyncInProgress = false;
                    return;
                }
                // Marks the post synced by message id; the response count is updated only when a
                // row actually changed.
                if (chatDataOperation.updateSynchedPrivatePostedMessages(privateMessage.getMessageId()) != 0) {
                    Log.e("PrivateChatActivity", "Published text " + privateMessage.getMessage());
                    updatePrivateResponseCount(privateMessage.getTime());
                }
                // Asks the server for presence on this channel only. The notification request and
                // checkNextPrivateSync both run inside this callback, so when the result is null
                // neither of them runs.
                pubnub.hereNow()
                        .channels(Arrays.asList(privateMessage.getChannelName()))
                        .includeState(true)
                        .includeUUIDs(false)
                        .async(new PNCallback<PNHereNowResult>() {
                            int users = 0;

                            @Override
                            public void onResponse(PNHereNowResult result, PNStatus status) {
                                if (result == null) {
                                    return;
                                }
                                // The loop keeps the occupancy of the last channel in the map,
                                // which is this single channel.
                                Map<String, PNHereNowChannelData> m = result.getChannels();
                                for (PNHereNowChannelData t : m.values()) {
                                    users = t.getOccupancy();
                                }
                                Log.e("PrivateChatActivity", "Notification sent for the message : " + privateMessage.getMessage() + " to the userid : " + gr_gu_id);
                                // The argument order must match the indices 0 to 8 that
                                // SendNotificationAsyncTask reads from args.
                                new SendNotificationAsyncTask().execute(privateMessage.getGroupId(), privateMessage.getGroupName(),
                                        privateMessage.getMessage(), privateMessage.getUserName(), privateMessage.getChannelName(),
                                        privateMessage.getGroupUserId(), privateMessage.getGroupCodeGroupUserId(), String.valueOf(privateMessage.getTime()), privateMessage.getUniqueMessageId());
                                checkNextPrivateSync();
                            }
                        });

            }
        });
    }

    public void isTyping(final WhosTyping whosTyping) {
        // Publishes the typing hint and ignores the result.
        typingPubnub.publish().channel(CHANNEL_NAME_TYPING).message(whosTyping).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
            }
        });
    }

    /**
     * Builds a new TimerTask and Timer on each call. The task hides and clears the typing view on
     * the UI thread after 900 ms, and callers cancel the previous timer first.
     */
    private void startClearTimer() {
        clearTimerTask = new TimerTask() {
            @Override
            public void run() {
                PrivateChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getTypingView().setText("");
                        getTypingView().setVisibility(View.GONE);
                    }
                });
            }
        };
        clearTimer = new Timer();
        clearTimer.schedule(clearTimerTask, 900);
    }

    /**
     * Options are matched by their label text. "Take Video" first shows an alert, and capture
     * starts only from that alert's button.
     */
    public void selectImage() {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Take Video", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (options[i].equals("Take Photo")) {
                    openCamera();
                } else if (options[i].equals("Choose from Gallery")) {

                    openGallery();
                } else if (options[i].equals("Take Video")) {
                    AlertUtils.showAlert(PrivateChatActivity.this, "Video duration", "less than 10 seconds", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                                // Remembers the temp file path in FINAL_IMAGE_VIDEO so
                                // onActivityResult can find the recording.
                                File videoFile = TempManager.createTempVideoFile(PrivateChatActivity.this);
                                String s = videoFile.getAbsolutePath();
                                File f = new File(s);
                                FINAL_IMAGE_VIDEO = new File(s).toString();
                                // From Android N onward, a file Uri passed to another app throws
                                // FileUriExposedException, so a FileProvider content Uri is used
                                // instead; older versions get a plain file Uri.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                            PrivateChatActivity.this, getPackageName() + ".provider", f));
                                    startActivityForResult(takeVideoIntent, VIDEO_CAPTURE);
                                } else {
                                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                                    startActivityForResult(takeVideoIntent, VIDEO_CAPTURE);
                                }
                            }
                        }
                    }, false);

                } else if (options[i].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openGallery() {
        // Requests openable content of type image or video; if the picker cannot start, the
        // failure is only logged.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            intent.setType("image/*,video/*");
            startActivityForResult(intent, SELECT_IMAGE);
        } catch (Exception e) {
            Log.e("PrivateChatActivity", "Gallery pick exception ");
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent. Otherwise the temp path is
        // stored in FINAL_IMAGE_VIDEO before launch, using the same FileProvider split as video
        // capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File pictureFile = TempManager.createTempPictureFile(this);
            String s = pictureFile.getAbsolutePath();
            File f = new File(s);
            FINAL_IMAGE_VIDEO = new File(s).toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        PrivateChatActivity.this, getPackageName() + ".provider", f));
                startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
            }
        }
    }

    /**
     * Opens the recording dialog. The flow is start, stop, optional play and stop-play, then
     * accept or discard, and only accept posts anything.
     */
    private void record() {
        SimpleDateFormat dfDate = new SimpleDateFormat("HHmmss");
        String currentDateTime = dfDate.format(new Date());

        // The file name is the HHmmss time plus "rec.mp3" inside CHATAPP, so two dialogs opened in
        // the same second share one file name.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CHATAPP/" + currentDateTime + "rec.mp3";
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_recording);
        dialog.setCancelable(false);
        dialog.setTitle("Recording...");
        lay_recordingstart = dialog.findViewById(R.id.lay_recordingstart);
        lay_recorderstart = dialog.findViewById(R.id.lay_recorderstart);
        lay_recorderstop = dialog.findViewById(R.id.lay_recorderstop);
        lay_recordingplay = dialog.findViewById(R.id.lay_recordingplay);
        lay_audiostart = dialog.findViewById(R.id.lay_audiostart);
        lay_audiostop = dialog.findViewById(R.id.lay_audiostop);
        image_start = dialog.findViewById(R.id.image_start);
        image_stop = dialog.findViewById(R.id.image_stop);
        image_startplay = dialog.findViewById(R.id.image_startplay);
        image_stopplay = dialog.findViewById(R.id.image_stopplay);
        btn_accept = dialog.findViewById(R.id.btn_accept);
        btn_discard = dialog.findViewById(R.id.btn_discard);
        final Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        image_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a new recorder on each start. MediaRecorder requires the output format
                // to be set before the encoder and output file, and all of them before prepare,
                // which this order follows.
                myAudioRecorder = new MediaRecorder();
                myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                myAudioRecorder.setOutputFile(outputFile);
                myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                try {
                    myAudioRecorder.prepare();
                    myAudioRecorder.start();
                } catch (IOException ise) {
                    Toast.makeText(PrivateChatActivity.this, "Recording started", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(PrivateChatActivity.this, "Audio player: Invalid state", Toast.LENGTH_LONG).show();
                }
                Toast.makeText(PrivateChatActivity.this, "Recording started", Toast.LENGTH_LONG).show();
                lay_recorderstart.setVisibility(View.GONE);
                lay_recorderstop.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.GONE);
            }
        });

        image_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop releases the recorder and sets it to null. MediaRecorder.stop throws when
                // nothing was captured, and that exception is caught and logged before the
                // playback panel is shown.
                lay_recorderstart.setVisibility(View.VISIBLE);
                lay_recorderstop.setVisibility(View.GONE);

                try {
                    if (myAudioRecorder != null) {
                        myAudioRecorder.stop();
                        myAudioRecorder.release();
                        myAudioRecorder = null;
                    } else {
                        Log.e("PrivateChatActivity", "null in audio= ");
                    }
                    Toast.makeText(PrivateChatActivity.this, "Audio recorded successfully", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("PrivateChatActivity", "exception in audio= " + e);
                }
                lay_recordingstart.setVisibility(View.GONE);
                lay_recordingplay.setVisibility(View.VISIBLE);
            }
        });

        image_startplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException,
                    SecurityException, IllegalStateException {
                // Creates a new player for the recorded file on each press; an IOException from
                // setDataSource or prepare is swallowed.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(outputFile);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                }
                Toast.makeText(PrivateChatActivity.this, "Playing audio", Toast.LENGTH_LONG).show();
                lay_audiostart.setVisibility(View.GONE);
                lay_audiostop.setVisibility(View.VISIBLE);
            }
        });

        image_stopplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing the player and setting it to null lets discard and accept skip it
                // later.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                lay_audiostart.setVisibility(View.VISIBLE);
                lay_audiostop.setVisibility(View.GONE);
            }
        });


        btn_discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard stops playback and returns to the record panel without deleting the
                // file, so the next recording in this dialog writes to the same outputFile path.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                lay_recordingplay.setVisibility(View.GONE);
                lay_recordingstart.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.VISIBLE);
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FINAL_IMAGE_VIDEO and the timestamp are set before insertPrivateFilesInLocalDB,
                // which builds the file link from FINAL_IMAGE_VIDEO and reads the timestamp as the
                // post time.
                FINAL_IMAGE_VIDEO = outputFile;
                lastMessageTimeStamp = new Date().getTime();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                dialog.dismiss();
                privateMessage.setMessage("");
                privateMessage.setFilePath(FINAL_IMAGE_VIDEO);
                insertPrivateFilesInLocalDB(FINAL_IMAGE_VIDEO);
            }
        });

        dialog.show();
    }

    @Override
    public void onImageClick(View view, String imageUrl) {
        // Shows the image in a full-screen dialog with a spinner that is hidden once loading ends.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.layout_full_image_with_close);
        final TouchImageView bmImage = dialog.findViewById(R.id.img_receipt);
        final ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // An empty URL returns before the dialog is shown, so nothing appears on screen.
        if (TextUtils.isNullOrEmpty(imageUrl)) {
            return;
        }
        // Tries Picasso's local cache only (OFFLINE) first; on error it loads again with the
        // network allowed, using the same placeholder.
        Picasso.get().load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile_image).into(bmImage, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isNullOrEmpty(imageUrl)) {
                    Picasso.get().load(imageUrl).placeholder(R.drawable.profile_image).into(bmImage);
                }
            }
        });
        ImageView btn_dissmiss = dialog.findViewById(R.id.btn_dissmiss);
        dialog.setCancelable(true);
        dialog.show();

        btn_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void delete(String userName, long time, String grid, String gr_code, String id, String gr_name,
                       int position, String uniqueMessageId) {
        // When offline, only a network alert is shown. When online, every argument is passed as a
        // string in the order the task reads by index: 0 user, 1 time, 2 group id, 3 group code, 4
        // user id, 5 group name, 6 list position, 7 unique id.
        if (!BDevice.isInternetConnected(PrivateChatActivity.this)) {
            AlertUtils.showNetworkAlert(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            new DeleteItemAsyncTask().execute(userName, String.valueOf(time), grid, gr_code, id, gr_name,
                    String.valueOf(position), uniqueMessageId);
        }
    }

    // deletes a message on the server and marks it deleted in the channel
    public class DeleteItemAsyncTask extends AsyncTask<String, Void, JSONObject> {
        JSONObject jsonParams;
        String api;
        JSONArray jsonArray;
        /**
         * Created with the task, so each delete shows its own dialog that cannot be cancelled.
         */
        ProgressDialog progress = new ProgressDialog(PrivateChatActivity.this);
        String position;
        String timeLocal;
        String uniqueMessageId;

        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("deleting....");
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // The request carries type 1 and the encoded user name. Position, time and unique
                // id are kept in fields for onPostExecute.
                api = getResources().getString(R.string.server_url) + "delete_notification.php";
                jsonParams = new JSONObject();
                jsonArray = new JSONArray();
                jsonParams.put("gr_id", args[2]);
                jsonParams.put("gr_code", args[3]);
                jsonParams.put("gr_name", args[5]);
                jsonParams.put("message_time_stamp", args[1]);
                jsonParams.put("user_name", CommonUtils.encodeString(args[0]));
                jsonParams.put("user_id", args[4]);
                jsonParams.put("type", 1);
                position = args[6];
                timeLocal = args[1];
                uniqueMessageId = args[7];
                ServerRequest request = new ServerRequest(api, jsonParams);
                return request.postRequest();
            } catch (JSONException jsonException) {
                // Exceptions are turned into a JSON response through Excpetion2JSON instead of
                // being thrown out of the task.
                return Excpetion2JSON.getJSON(jsonException);
            } catch (Exception excp) {
                return Excpetion2JSON.getJSON(excp);
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // The dialog is dismissed only while the activity is alive; after destruction the
            // method logs and returns, making no list or database change.
            if (!isDestroyed() && progress.isShowing()) {
                progress.dismiss();
            }
            Log.e("PrivateChatActivity", "response=" + response);

            if (PrivateChatActivity.this == null || isDestroyed()) {
                Log.e("Offline post", "On Destroyed");
                return;
            }

            try {
                // Status 1 republishes the message with its deleted flag set, updates the adapter
                // and removes the local row. Status -4 shows a connection alert, and any other
                // status does nothing. A response without "status" throws JSONException, which is
                // caught and logged.
                if (response.getInt("status") == 1) {
                    // The position string is parsed back to an int and used as an index into
                    // itemList.
                    updateDeleteStatusinChannel(Integer.parseInt(position));
                    chatMessageAdapter.updateDeleteMessage(position);
                    new ChatDataOperation().deletePrivateChat(uniqueMessageId, " From onPostExecute of the delete method");
                }
                if (response.getInt("status") == -4) {
                    AlertUtils.showAlert(PrivateChatActivity.this, "Failed to Connect");
                }
            } catch (JSONException e) {
                Log.e("===", "==catch==" + e);
                e.printStackTrace();
            }
            Log.e("PrivateChatActivity", "response=====delete" + response.toString());
        }
    }

    /**
     * Returns the static adapter shared with the static update methods.
     */
    public PrivateChatAdapter getChatAdapter() {
        return chatMessageAdapter;
    }

    public void publishMultimediaFile(PrivateMessage privateMessage) {
        // Replaces the screen's template message, so later sends from this screen use the passed
        // message's channel and user fields.
        this.privateMessage = privateMessage;
        new UploadFileToServer(privateMessage).execute();
    }

    // information send to server
    private class UploadFileToServer extends AsyncTask<String, Integer, String> {
        PrivateMessage privateMessage;

        public UploadFileToServer(PrivateMessage privateMessage) {
            this.privateMessage = privateMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the post synced before the upload starts; the response count is updated only
            // when a row changed.
            if (chatDataOperation.updateSynchedPrivatePostedMessages(privateMessage.getMessageId()) != 0) {
                updatePrivateResponseCount(privateMessage.getTime());
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpClient httpClient = new DefaultHttpClient();
            String url = getResources().getString(R.string.server_url) + "upload_file.php";
            HttpPost httpPost = new HttpPost(url);
            String responseString;

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                publishProgress((int) ((num / (float) 0) * 100));
                            }
                        });
                File sourceFile;
                // Videos are read from CHATAPP by file name, because the compressor writes its
                // output there under the same name. Other files are read from the stored path.
                if (CommonUtils.isVideo(privateMessage.getFilePath())) {
                    String filepath = privateMessage.getFilePath();
                    String fileName = filepath.substring(filepath.lastIndexOf("/") + 1);
                    sourceFile = new File("/storage/emulated/0/CHATAPP/" + fileName);
                } else {
                    sourceFile = new File(privateMessage.getFilePath());
                }
                Log.e("PrivateChatActivity", " sourceFile " + sourceFile);
                // The multipart body carries the file as "media", the group id, and an upload time
                // formatted from the message time.
                entity.addPart("media", new FileBody(sourceFile.getAbsoluteFile()));
                entity.addPart("gr_id", new StringBody(privateMessage.getGroupId()));
                entity.addPart("md_upl_at", new StringBody(CommonUtils.getDateCurrentTimeZone(privateMessage.getTime())));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 produces a plain text string, which fails JSON parsing
                // in onPostExecute and is only logged.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(httpEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("PrivateChatActivity", "UploadFile" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                // On status 1, the returned md_link becomes the message text and is stored as a
                // new private post. Any other status shows a "problem" alert.
                if (status == 1) {
                    JSONObject mediaJsonObject = jsonObject.getJSONObject("media");
                    String mdLink = mediaJsonObject.getString("md_link");
                    privateMessage.setMessage(mdLink);
                    insertMultimediaResponseInLocalDB(mdLink, privateMessage);
                    // Only when the activity is finishing and onDestroy has cleared isActivityOpen
                    // is the chat row replaced by a CHATAPP file link built from md_link. That row
                    // is timed with lastMessageTimeStamp rather than the message's own time.
                    if (isFinishing() && !isActivityOpen) {
                        String link = "file:///storage/emulated/0/CHATAPP/" + mdLink;
                        chatDataOperation.deletePrivateChat(privateMessage.getUniqueMessageId(), "PrivateChatActivity onPostExecute of Media upload");
                        chatDataOperation.insertPrivateChat("PrivateChatActivity onPostExecute of Media upload",
                                link, user_name, user_name_noti, lastMessageTimeStamp, CommonUtils.getMessageOutType(link),
                                gr_id, gu_id, privateMessage.getUniqueMessageId(), 0);
                    }

                } else {
                    CommonUtils.showAlert(PrivateChatActivity.this, "problem");
                }
            } catch (Throwable t) {
                Log.e("PrivateChatActivity", "Could not parse malformed JSON: \"" + result + "\"");
            }
            super.onPostExecute(result);
        }
    }

    // sends the private message details to the notification endpoint
    public class SendNotificationAsyncTask extends AsyncTask<String, Void, JSONObject> {
        JSONObject jsonParams;
        String api;
        JSONArray jsonArray;

        @Override
        protected JSONObject doInBackground(String... args) {
            Log.e("SEND_NOTI ", "doInBackground");
            try {
                // Reads args by index 0 to 8 in the same order publish passes them; the user name
                // is encoded before it is sent.
                api = getResources().getString(R.string.server_url) + "noti_pri_chat2.php";
                jsonParams = new JSONObject();
                jsonArray = new JSONArray();
                jsonParams.put("gr_id", args[0]);
                jsonParams.put("gr_name", args[1]);
                jsonParams.put("input", args[2]);
                jsonParams.put("user_name", CommonUtils.encodeString(args[3]));
                jsonParams.put("channel", args[4]);
                jsonParams.put("gu_id", args[5]);
                jsonParams.put("gr_gu_id", args[6]);
                jsonParams.put("message_created_at", args[7]);
                jsonParams.put("message_id", args[8]);
                ServerRequest request = new ServerRequest(api, jsonParams);
                return request.postRequest();
            } catch (JSONException jsonException) {
                return Excpetion2JSON.getJSON(jsonException);
            } catch (Exception excp) {
                return Excpetion2JSON.getJSON(excp);
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Only logs the response; nothing on screen or in the database depends on it.
            Log.e("SEND_NOTI", "doInBackground" + response.toString());
        }
    }

    // stores the uploaded media link as a private post and continues syncing
    private void insertMultimediaResponseInLocalDB(String mdLink, PrivateMessage privateMessage) {
        // Stores the media link as the post text with an empty file path, keeping the original
        // time and unique id. If publish later sends this post, getMessageOutType derives its type
        // from the link.
        if (privateMessage == null) {
            return;
        }
        long time = chatDataOperation.insertPrivatePostRecord(mdLink, "", privateMessage.getChannelName(),
                privateMessage.getGroupId(), privateMessage.getGroupCode(), privateMessage.getGroupName(),
                privateMessage.getUserName(), privateMessage.getReceiverUserName(),
                privateMessage.getTime(), privateMessage.getGroupUserId(), privateMessage.getGroupCodeGroupUserId(), privateMessage.getUniqueMessageId());
        // A positive return means the insert succeeded; checkNextPrivateSync then resets the sync
        // gate and processes the queue again.
        if (time > 0) {
            Log.e("PrivateChatActivity", "process Synching from GroupChatActivity File upload response posting");
            checkNextPrivateSync();
        }
    }

    // adds the typed message to the list and queues it for posting
    private void insertPrivateMessageInLocalDB() {
        // The unique id is derived from the group id. The same id goes to the list row, the chat
        // table and the post record, which lets later echoes and deletions find all of them.
        String uniqueMessageId = CommonUtils.getUniqueId(privateMessage.getGroupId());

        checkforExistanceandAddMessageintoTableandList(privateMessage.getMessage(), privateMessage.getUserName(), privateMessage.getReceiverUserName(), lastMessageTimeStamp,
                true, AppConstants.TYPE_MESSAGE_OUT_TEXT, true, true, privateMessage.getGroupId(),
                privateMessage.getGroupUserId(), uniqueMessageId, false, "Private Text Message posted from btn_send");
        rv_chatting_msg.smoothScrollToPosition(0);

        // The post record gets the message text with an empty file path, and the same time and id
        // as the displayed row.
        long time = chatDataOperation.insertPrivatePostRecord(privateMessage.getMessage(), "", privateMessage.getChannelName(),
                privateMessage.getGroupId(), privateMessage.getGroupCode(), privateMessage.getGroupName(),
                privateMessage.getUserName(), privateMessage.getReceiverUserName(),
                lastMessageTimeStamp, privateMessage.getGroupUserId(), privateMessage.getGroupCodeGroupUserId(), uniqueMessageId);
        if (time > 0) {
            Log.e("PrivateChatActivity", "process Synching from PrivateChatActivity text posting");
            processPrivateUnSynchedPosts();
        }
    }

    // update in local db and send file name
    private void insertPrivateFilesInLocalDB(String fileUri) {
        // A new unique id is made for each media post, from the screen's group id.
        String uniqueMessageId = CommonUtils.getUniqueId(gr_id);
        String link;
        if (FINAL_IMAGE_VIDEO == null) {
            File dir = new File(Environment.getExternalStorageDirectory(), "CHATAPP/");
            String dirPath = dir.getAbsolutePath();
            String fileName = fileUri.substring(fileUri.lastIndexOf('/') + 1, fileUri.length());
            FINAL_IMAGE_VIDEO = dirPath + "/" + fileName;
            link = "file://" + FINAL_IMAGE_VIDEO;
        } else {
            link = "file://" + FINAL_IMAGE_VIDEO;
        }

        // Both connectivity branches add the same row with the same arguments.
        if (CommonUtils.isConnectedToInternet(this)) {
            checkforExistanceandAddMessageintoTableandList(link, privateMessage.getUserName(), privateMessage.getReceiverUserName(), lastMessageTimeStamp,
                    true, CommonUtils.getMessageOutType(link), true, true, privateMessage.getGroupId(),
                    privateMessage.getGroupUserId(), uniqueMessageId, false, "Private Media posted while device in offline");
            rv_chatting_msg.smoothScrollToPosition(0);
        } else {
            checkforExistanceandAddMessageintoTableandList(link, privateMessage.getUserName(), privateMessage.getReceiverUserName(), lastMessageTimeStamp, true,
                    CommonUtils.getMessageOutType(link), true, true, privateMessage.getGroupId(), privateMessage.getGroupUserId(), uniqueMessageId,
                    false, "Private Media posted while device in offline");
            rv_chatting_msg.smoothScrollToPosition(0);
        }


        // Unlike the text path, this record stores an empty text and the file path, with the same
        // time and unique id as the displayed row.
        long time = chatDataOperation.insertPrivatePostRecord("", fileUri, privateMessage.getChannelName(),
                privateMessage.getGroupId(), privateMessage.getGroupCode(), privateMessage.getGroupName(),
                privateMessage.getUserName(), privateMessage.getReceiverUserName(),
                lastMessageTimeStamp, privateMessage.getGroupUserId(), privateMessage.getGroupCodeGroupUserId(), uniqueMessageId);
        if (time > 0) {
            Log.e("PrivateChatActivity", "process Synching from PrivateChatActivity image posting");
            processPrivateUnSynchedPosts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so it stays paired with the unregister in onPause.
        registerupdateAdapterReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateAdapterReceiver);
    }

    // saves the bitmap into the app folder and returns the folder path
    public String saveImage(Bitmap finalBitmap) {
        // The file name is the HHmmss time plus "IMG.jpg". Because an existing file with that name
        // is deleted first, two saves in the same second overwrite each other.
        SimpleDateFormat dfDate = new SimpleDateFormat("HHmmss");
        timeStamp = dfDate.format(new Date());
        String fname = timeStamp + "IMG.jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Write errors are only printed, and the folder path is still returned.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the folder rather than the file; callers append "/" + timeStamp + "IMG.jpg" to
        // get the saved file.
        return myDir.getPath();
    }


    public Bitmap rotateImage(String filePath) {
        int orientation = 0;
        // Every caller in this class passes FINAL_IMAGE_VIDEO, so the decoded pixels and the EXIF
        // tag come from the same file.
        Bitmap originalbitmap = BitmapFactory.decodeFile(FINAL_IMAGE_VIDEO);
        try {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Only the 90, 180 and 270 orientation tags rotate the image; any other value leaves
            // the matrix as identity, and createBitmap still makes a copy.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            originalbitmap = Bitmap.createBitmap(originalbitmap, 0, 0, originalbitmap.getWidth(), originalbitmap.getHeight(),
                    matrix, true); // rotating bitmap
        } catch (IOException e) {
            // If EXIF cannot be read, the decoded bitmap is returned without rotation.
            e.printStackTrace();
        }
        return originalbitmap;
    }

    private void videoProgressing() {
        // Size in whole megabytes by integer division. A 30.9 MB file gives 30 and passes; a 31 MB
        // file gives 31 and shows the alert instead of posting.
        long sourceFileLength = new File(outpath).length() / (1024 * 1024);
        Log.e("File size", "--> " + sourceFileLength);
        if (sourceFileLength > 30) {
            AlertUtils.showAlert(PrivateChatActivity.this, "Your video size exceeds 30 MB");
        } else {
            insertPrivateFilesInLocalDB(FINAL_IMAGE_VIDEO);
        }

    }

    private void updateDeleteStatusinChannel(int position) {
        // Marks the list item deleted and republishes it with storage enabled, so both the live
        // listener and checkhistory see the deleted flag and remove their rows. The callback only
        // logs, whatever the status.
        final MessageModel messageModel = itemList.get(position);
        messageModel.setDeleted(true);
        if (pubnub == null) {
            return;
        }
        pubnub.publish().channel(CHANNEL_NAME).message(messageModel).shouldStore(true).ttl(24).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                Log.e("PrivateChatActivity", "Updated Delete status for the Private message : " + messageModel.getText() + " in the channel " + CHANNEL_NAME);
            }
        });
    }

    private void checkNextPrivateSync() {
        // Opens the sync gate before processing, so the next pending post can start.
        mPrivateSyncInProgress = false;
        processPrivateUnSynchedPosts();
    }

    private void checkhistory() {
        // Needs both pubnub and chatPreference; a connectivity event before init and setUpDefault
        // finish returns here.
        if (pubnub == null || chatPreference == null) {
            return;
        }
        historyItemResultHashMap = new HashMap<>();
        // Fetches up to 50 stored messages of the message channel; an empty or null result ends
        // the method.
        pubnub.history().channel(CHANNEL_NAME).count(50).async(new PNCallback<PNHistoryResult>() {
            @Override
            public void onResponse(PNHistoryResult result, PNStatus status) {
                if (result == null) {
                    return;
                }
                List<PNHistoryItemResult> list = result.getMessages();
                if (list.isEmpty()) {
                    return;
                }
                Log.e("PrivateChatActivity", "Total Number of history messages : " + list.size());

                // Collapses the history by uniqueMessageId first; the map is then walked in
                // HashMap order, not in time order.
                for (PNHistoryItemResult item : list) {
                    JsonObject object = item.getEntry().getAsJsonObject();
                    historyItemResultHashMap.put(object.get("uniqueMessageId").getAsString(), item);
                }

                // Each entry follows the same rules as the live listener: deleted items remove the
                // local row, other senders get their types mapped to IN, and own media names
                // become CHATAPP links.
                for (Map.Entry<String, PNHistoryItemResult> entry : historyItemResultHashMap.entrySet()) {
                    String sender_name = "";
                    String msg = "";
                    String uniqueMessageId = "";

                    JsonObject object = entry.getValue().getEntry().getAsJsonObject();
                    msg = object.get("text").getAsString();
                    sender_name = object.get("name").getAsString();
                    boolean isDeleted = object.get("isDeleted").getAsBoolean();
                    try {
                        uniqueMessageId = object.get("uniqueMessageId").getAsString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String grId = object.get("grId").getAsString();
                    Long m_time = object.get("time").getAsLong();
                    int type = object.get("type").getAsInt();

                    // Deleted items are removed from the table and skipped, so they are never
                    // added to the list.
                    if (isDeleted) {
                        chatDataOperation.deletePrivateChat(uniqueMessageId, "From History Delete status true");
                        Log.e("PrivateChatActivity", "CheckHistory isDeleted status is true, so message : " + msg + " not added to list");
                        continue;
                    } else {
                        if (!sender_name.equalsIgnoreCase(user_name)) {
                            if (type == AppConstants.TYPE_MESSAGE_OUT_TEXT) {
                                type = AppConstants.TYPE_MESSAGE_IN_TEXT;
                            } else if (type == AppConstants.TYPE_MESSAGE_OUT_IMAGE) {
                                type = AppConstants.TYPE_MESSAGE_IN_IMAGE;
                            } else if (type == AppConstants.TYPE_MESSAGE_OUT_VIDEO) {
                                type = AppConstants.TYPE_MESSAGE_IN_VIDEO;
                            } else if (type == AppConstants.TYPE_MESSAGE_OUT_AUDIO) {
                                type = AppConstants.TYPE_MESSAGE_IN_AUDIO;
                            }
                        }

                    }
                    // Unlike the live listener, own messages are inserted here without deleting an
                    // existing row first; both branches pass the same arguments.
                    if (type != AppConstants.TYPE_MESSAGE_IN_TEXT && type != AppConstants.TYPE_MESSAGE_IN_IMAGE && type != AppConstants.TYPE_MESSAGE_IN_VIDEO && type != AppConstants.TYPE_MESSAGE_IN_AUDIO) {
                        if (type != AppConstants.TYPE_MESSAGE_OUT_TEXT) {
                            String mediaPath = mediaPathFor(msg);
                            if (mediaPath == null) {
                                Log.e("PrivateChatActivity", "Ignoring media outside of the app folder");
                                continue;
                            }
                            msg = mediaPath;
                        }
                        checkforExistanceandAddMessageintoTableandList(msg, sender_name, user_name_noti, m_time,
                                false, type, true, true, grId, gu_id, uniqueMessageId, isDeleted,
                                "Private Media From History of the Channel");
                    } else {
                        checkforExistanceandAddMessageintoTableandList(msg, sender_name, user_name_noti, m_time,
                                false, type, true, true, grId, gu_id, uniqueMessageId, isDeleted,
                                "Private Media From History of the Channel");
                    }
                    // Scrolls to the newest row after each entry, so the list ends at the bottom.
                    rv_chatting_msg.smoothScrollToPosition(0);
                }
            }
        });
    }

    // builds the local media link for a file name, or null if it resolves outside the app folder
    private static String mediaPathFor(String name) {
        File base = new File("/storage/emulated/0/CHATAPP/");
        try {
            // The trailing separator makes a sibling folder such as "CHATAPP2/..." fail the prefix
            // test even though its path starts with "CHATAPP".
            String basePath = base.getCanonicalPath() + File.separator;
            String targetPath = new File(base, name).getCanonicalPath();
            if (!targetPath.startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return "file:///storage/emulated/0/CHATAPP/" + name;
    }

    private void checkforExistanceandAddMessageintoTableandList(String msg, String sender_name, String receiverName,
                                                                long m_time, boolean isMyMessage, int type, boolean addInDatabase,
                                                                boolean addInList, String grId, String gu_id, String uniqueMessageId,
                                                                boolean isDeleted, String calledFrom) {
        Log.e("PrivateChatActivity", "Message inserted from : " + calledFrom);
        // The method does no lookup of its own; every caller in this class passes true for both
        // flags, so each call adds a list row and a table row.
        final MessageModel messageModel = new MessageModel(msg, sender_name, m_time, isMyMessage, type, uniqueMessageId, grId, isDeleted);
        if (addInList) {
            // Inserting at index 0 keeps the newest message at the bottom of the reversed layout.
            chatMessageAdapter.add(0, messageModel);
        }
        if (addInDatabase) {
            // The deleted flag is stored as 1 or 0, and the calledFrom label is logged and passed
            // to the database as the caller tag.
            chatDataOperation.insertPrivateChat("PrivateChatActivity : " + calledFrom, msg, sender_name, receiverName, m_time, type, grId, gu_id, uniqueMessageId, messageModel.isDeleted ? 1 : 0);
        }
    }
}
