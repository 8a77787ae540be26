/*
 * Runs one group's chat screen. It loads the group and the current member from the local database
 * and builds PubNub channel names from the group code and name. While the screen is resumed it
 * keeps a message channel and a separate typing channel subscribed. Outgoing text and media are
 * shown at once, stored, and written as unsynced post records that processUnSynchedPosts sends:
 * publish sends text over PubNub, publishMultimediaFile uploads a file and queues its returned
 * link, and checkNextSync reopens the sync gate after each send. Live messages and the last 50
 * history entries go through one type mapping into the reverse-laid list at index 0 and into the
 * table, while a countdown, logout, shutdown and deletion update screen and database through
 * server callbacks.
 */
package com.renrorex.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.AndroidMultiPartEntity;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.Utils.ServerRequest;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TempManager;
import com.renrorex.Utils.TextUtils;
import com.renrorex.Utils.TouchImageView;
import com.renrorex.adapter.ChatMessageAdapterSupriya;
import com.renrorex.asynctask.GroupUsersAsyncTask;
import com.renrorex.asynctask.LogoutGroupAsynctask;
import com.renrorex.base.BaseActivity;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.listeners.AdapterUpdateListener;
import com.renrorex.listeners.DeleteListener;
import com.renrorex.network.ConnectivityReceiver;
import com.renrorex.objects.Groups;
import com.renrorex.objects.Message;
import com.renrorex.objects.MessageModel;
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
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yovenny.videocompress.MediaController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivitySupriya extends BaseActivity implements GroupUsersAsyncTask.GroupUserCallBack, LogoutGroupAsynctask.LogoutCallBack, ChatMessageAdapterSupriya.ImageClick, DeleteListener {

    private final static String TAG = GroupChatActivitySupriya.class.getSimpleName();

    /**
     * Both keys go into the PNConfiguration built by initPubNub, which every client on this screen
     * shares. The publish key covers text, typing events and delete markers; the subscribe key
     * covers live messages and history.
     */
    public static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    /**
     * Static, so every instance and every static caller sees the value set by the last
     * initPopulateData run. Publish, history, delete markers and the online-users screen all read
     * it, and logout or shutdown rewrites it with a logout suffix.
     */
    public static String CHANNEL_NAME = "";
    public static String CHANNEL_NAME_TYPING = "";
    private EditText input_msg;
    ArrayList<String> arrayListUsers;
    private ImageButton btn_record;
    /**
     * Set true in init and false in onDestroy. UploadFileToServer checks it together with
     * isFinishing to decide whether to write the final media row directly.
     */
    private static boolean isActivityOpen = false;
    /**
     * Static so that updateDeletedMessage and updateUserProfilePhoto, which are static, can reach
     * the adapter of the open screen. Each setupDefault call replaces it.
     */
    static ChatMessageAdapterSupriya chatMessageAdapter;
    /**
     * Backing list shared with the adapter. Index 0 holds the newest row, which the reverse layout
     * draws at the bottom. getAllMessages can swap in a fresh list read from the database.
     */
    private LinkedList<MessageModel> itemList;
    private RecyclerView rv_chatting_msg;
    private ImageView btn_send;
    private ImageButton btn_media;
    /**
     * Public static flag where 1 means the group is shut down. It is loaded from the group record
     * in initPopulateData and set by intimateShutdown. While it is 1, no PubNub client is created
     * on entry.
     */
    public static int shutdown = 0;
    private Button btn_accept;
    private Button btn_discard;

     /**
      * True once the group is expired, logged out or shut down. It is stored in the session and
      * passed to the private chat screens when the floating button is tapped.
      */
     private boolean expiredGroup = false;

    /**
     * Bottom input bar, static so intimateShutdown can hide it from outside. Every closed state
     * (expiry, logout, shutdown, too many members) hides it, which is what stops new messages from
     * being typed.
     */
    public static RelativeLayout rel_bottom;
    private static FloatingActionButton flt_private_chat;
    public String gr_name, gr_code, gr_created_at, user_name, gr_id, grp_users, gu_id;
    private ChatPreference chatPreference;
    SessionData sessionData;
    ProgressDialog progressDialog;
    int admin;
    int gr_status, logstatus;
    /**
     * Request codes that onActivityResult branches on. CAPTURE_IMAGE shares the value 0 with
     * PERMISSION_ALL, but the two arrive through different callbacks.
     */
    final int CAPTURE_IMAGE = 0;
    final int SELECT_IMAGE = 10001;
    final int VIDEO_CAPTURE = 10002;
    public String finalImageUrl = null;
    MediaPlayer mediaPlayer;
    MediaRecorder myAudioRecorder = null;
    String outputFile = null;
    /**
     * Requested together in setupDefault. CommonUtils.PERMISSION_GRANT turns true only when all
     * four are held, and the media and record buttons refuse to act until then.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_ALL = 0;
    /**
     * Time given to the next locally posted message. It is set when text is sent, a recording is
     * accepted or a picker returns. The media insert falls back to the current time while it is
     * still 0.
     */
    private static long lastMessageTimeStamp;
    private LinearLayout layoutLogin, layoutLike;


    /**
     * Static so finishActivity can dismiss it. Its dismiss listener finishes the activity.
     */
    private static AlertDialog fbShareDialog;
     private CallbackManager callbackManager;

    UserDataObj userDataObj;
    Bitmap resized;
    Groups groups;
    GroupDataOperation groupDataOperation;
    private LinearLayout lay_audiostart, lay_audiostop,lay_recordingstart, lay_recorderstart, lay_recorderstop, lay_recordingplay;
    private ImageView image_start, image_stop, image_startplay, image_stopplay;
    private boolean mIsConnListenerRegistered;
    /**
     * File of the video to post: the compressed copy written by VideoCompressor, or the picked
     * file when it already lies in CHATAPP. videoProgressing reads it.
     */
    private String outpath;
    /**
     * CHATAPP folder under external storage, created in init. saveImage writes scaled photos here.
     */
    private File myDir;
    /**
     * Steps through 0, 1, 2, 3 on each typing event from another member, growing the indicator
     * from two to five dots. Because it is static, the cycle carries over between screens.
     */
    static int typingCase;/*WhosTyping*/
    /**
     * Hides the typing indicator 900 ms after the last typing event. Each new event cancels the
     * running timer and starts a new one.
     */
    Timer clearTimer;
    TimerTask clearTimerTask;
    PubNub pubnub;
    PubNub typingPubnub;
    ChatDataOperation chatDataOperation;
    /**
     * Rebuilt on each checkhistory call. Keying by uniqueMessageId collapses repeated history
     * entries for one message into the last entry returned.
     */
    HashMap<String, PNHistoryItemResult> historyItemResultHashMap;
    PNConfiguration config;
    /**
     * Static handle to the most recently created screen, set in onCreate.
     */
    public static GroupChatActivitySupriya groupChatActivity;
    /**
     * HHmmss text from the last saveImage call. Callers rebuild the saved file's full path from
     * it.
     */
    String timeStamp;
    /**
     * Path of the media being posted, shared by the photo, gallery, video, recording and share
     * flows. openCamera and video capture set it before launching so the result handler knows the
     * target file. rotateImage and VideoCompressor read it directly.
     */
    private String FINAL_IMAGE_VIDEO = null;

    /**
     * Adapter callback for a downloaded file. The matching row's text is replaced with the file's
     * location.
     */
    AdapterUpdateListener adapterUpdateListener = new AdapterUpdateListener() {
        @Override
        public void updateAdapter(String url, String name, long time) {
            loadFileName(name, time, url);
        }
    };
    /**
     * Listens for the update-adapter action; onResume registers it and onPause unregisters it.
     * Each broadcast reloads all rows from the local database, and nothing happens before the
     * adapter exists.
     */
    private BroadcastReceiver updateAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "BroadcastReceiver to update list");
            // getAllMessages also replaces itemList, so later lookups use the reloaded rows.
            if (chatMessageAdapter != null) getAllMessages();
        }
    };
    /**
     * Scans every row and rewrites the text of each one whose sender matches name (ignoring case)
     * and whose time equals time, then redraws that row. Several rows may match, or none.
     */
    public void loadFileName(String name, long time, String url) {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getName().equalsIgnoreCase(name) && itemList.get(i).getTime() == time) {
                itemList.get(i).text = url;
                chatMessageAdapter.notifyItemChanged(i);

            }
        }
    }

    /**
     * Dismisses the share dialog from outside, and its dismiss listener then finishes the
     * activity. If the dialog was never built, the call throws and only the trace is printed.
     */
    public static void finishActivity() {
        try {
            fbShareDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the connectivity listener and records that fact. onDestroy unregisters only when
     * the flag is set, because unregistering a receiver that was never registered throws.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mIsConnListenerRegistered = true;
        registerReceiver(mConnectionListener, intentFilter);

    }

    /**
     * Paired with the unregister in onPause. onResume calls it on every resume so the two calls
     * stay balanced.
     */
    private void registerupdateAdapterReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.renrorex.activities.GroupChatActivity.action.updateAdapter");
        registerReceiver(updateAdapterReceiver, intentFilter);
    }

    /**
     * The three separate reasons a group counts as closed. The menu, the title click and the child
     * screens read them to decide what the user may still do.
     */
    private boolean isGroupExpired = false, isGroupLoggedOut = false, isGroupShutdown = false;
    /**
     * Going online tears the PubNub clients down and rebuilds them, fetches history again to pick
     * up messages sent meanwhile, and retries pending unsynced posts. Going offline only shows a
     * warning.
     */
    private final ConnectivityReceiver mConnectionListener = new ConnectivityReceiver() {
        @Override
        public void onStateChange(boolean isOnline) {
            super.onStateChange(isOnline);

            // Stores the status app-wide, so other screens can read it without their own listener.
            getApp().setInternetStatus(isOnline);
            Log.i(TAG, " Online connectivity status:" + isOnline);
            if (isOnline) {
                unsubscribeChannel();
                initPubNub();
                initChannels();
                checkhistory();
                processUnSynchedPosts();
            } else {
                AlertUtils.showAlert(GroupChatActivitySupriya.this, "Warning", "No internet connection.");

            }
        }
    };

    /**
     * Sets the shared grant flag only when the reply is for PERMISSION_ALL and a fresh check finds
     * all four permissions held. A partial grant therefore keeps media and recording blocked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL && grantResults.length > 0 && hasPermissions(this, PERMISSIONS)) {
            CommonUtils.PERMISSION_GRANT = true;
        }
    }

    /**
     * Static hook for the open screen when the group is shut down: it hides the input bar and the
     * private chat button and sets shutdown to 1. Nothing changes while no screen has bound
     * rel_bottom.
     */
    public static void intimateShutdown() {
        if (rel_bottom != null) {
            rel_bottom.setVisibility(View.GONE);
            if (flt_private_chat != null) {
                flt_private_chat.setVisibility(View.GONE);
            }
            shutdown = 1;
        }

    }

    /**
     * Passes the message time to the adapter, which marks the matching row deleted. This needs the
     * adapter of an open screen.
     */
    public static void updateDeletedMessage(String messageTime) {
        chatMessageAdapter.updateDelete(messageTime);
    }

    /**
     * Rebinds every row so changed profile photos are drawn. Does nothing while no adapter exists.
     */
    public static void updateUserProfilePhoto() {
        if (chatMessageAdapter != null) {
            chatMessageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Turns each camera, gallery or video-capture result into a file under CHATAPP and posts it.
     * Every result, of any code, is then forwarded to the Facebook callback manager when one
     * exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stamped before any branch runs, so the media message created below carries the time the
        // user came back.
        lastMessageTimeStamp = new Date().getTime();
        if (resultCode == RESULT_OK) {

            if (requestCode == CAPTURE_IMAGE) {
                // openCamera set this to the temp capture file. A path with .jpg or .png is read
                // as a plain file; anything else is taken as a URI string and resolved to a real
                // path first.
                if (FINAL_IMAGE_VIDEO != null) {
                    if (FINAL_IMAGE_VIDEO.contains(".jpg") || FINAL_IMAGE_VIDEO.contains(".png")) {
                        Bitmap myBitmap = rotateImage(FINAL_IMAGE_VIDEO);
                        // Quarter-size copy: a 4000x3000 capture becomes 1000x750 before it is
                        // saved.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth() / 4, myBitmap.getHeight() / 4, true);
                        // The concatenation runs left to right, so saveImage updates timeStamp
                        // before it is read. The result is the folder plus the file that was just
                        // written.
                        FINAL_IMAGE_VIDEO = saveImage(scaledBitmap) + "/" + timeStamp + "IMG.jpg";


                    } else {

                        FINAL_IMAGE_VIDEO = CommonUtils.getRealPathFromUri(getApplicationContext(), Uri.parse(FINAL_IMAGE_VIDEO));
                        Bitmap myBitmap = rotateImage(FINAL_IMAGE_VIDEO);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth() / 4, myBitmap.getHeight() / 4, true);
                        FINAL_IMAGE_VIDEO = saveImage(scaledBitmap) + "/" + timeStamp + "IMG.jpg";

                    }
                } else {
                    // With no target path there is no file to read, so the camera opens again and
                    // nothing is posted.
                    openCamera();
                    return;
                }


                insertMessageInLocalDB(FINAL_IMAGE_VIDEO, gr_id, CHANNEL_NAME);
            } else if (requestCode == SELECT_IMAGE) {
                // The extension test runs on the raw URI path, and matching files are decoded
                // straight from that path.
                if (data.getData().getPath().contains(".jpg") || data.getData().getPath().contains(".JPG") || data.getData().getPath().contains(".jpeg") || data.getData().getPath().contains(".JPEG") || data.getData().getPath().contains(".PNG") || data.getData().getPath().contains(".png")) {
                    FINAL_IMAGE_VIDEO = data.getData().getPath();
                    Bitmap myBitmap = rotateImage(FINAL_IMAGE_VIDEO);
                    // Files already in CHATAPP, where this screen saves its scaled copies, keep
                    // their size; files from anywhere else are quartered.
                    if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                        resized = myBitmap;
                    } else {
                        resized = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth() / 4, myBitmap.getHeight() / 4, true);
                    }

                    FINAL_IMAGE_VIDEO = saveImage(resized) + "/" + timeStamp + "IMG.jpg";
                    insertMessageInLocalDB(FINAL_IMAGE_VIDEO, gr_id, CHANNEL_NAME);

                } else if (data.getData().getPath().contains(".mp4") || data.getData().getPath().contains(".mp3")) {
                    FINAL_IMAGE_VIDEO = data.getData().getPath();
                    rv_chatting_msg.smoothScrollToPosition(0);
                    if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                        outpath = FINAL_IMAGE_VIDEO;
                        videoProgressing();
                    } else {
                        new VideoCompressor().execute();

                    }

                } else {
                    // A content URI without a recognised extension is resolved to a file path. A
                    // null result means the file cannot be located, and the pick is dropped.
                    FINAL_IMAGE_VIDEO = CommonUtils.getPathforKitKatandAbove(getApplicationContext(), data.getData());
                    if (FINAL_IMAGE_VIDEO != null){
                        // Resolved paths containing google are only logged, never posted.
                        if (FINAL_IMAGE_VIDEO.contains("google")) {
                            Log.e(TAG, FINAL_IMAGE_VIDEO);
                        } else if (FINAL_IMAGE_VIDEO.contains(".jpg") || FINAL_IMAGE_VIDEO.contains(".png") || FINAL_IMAGE_VIDEO.contains(".jpeg") || FINAL_IMAGE_VIDEO.contains(".JPG") || FINAL_IMAGE_VIDEO.contains(".PNG") || FINAL_IMAGE_VIDEO.contains(".JPEG")) {
                            Bitmap myBitmap = rotateImage(FINAL_IMAGE_VIDEO);
                            if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                                resized = myBitmap;
                            } else {
                                resized = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth() / 4, myBitmap.getHeight() / 4, true);
                            }
                            FINAL_IMAGE_VIDEO = saveImage(resized) + "/" + timeStamp + "IMG.jpg";
                            insertMessageInLocalDB(FINAL_IMAGE_VIDEO, gr_id, CHANNEL_NAME);
                        } else {
                            rv_chatting_msg.smoothScrollToPosition(0);
                            if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                                outpath = FINAL_IMAGE_VIDEO;
                                videoProgressing();
                            } else {
                                new VideoCompressor().execute();

                            }
                        }
                    }
                    else {
                        return;
                    }

                }
            } else if (requestCode == VIDEO_CAPTURE) {
                // The capture went into the temp file TempManager created before launch. Only an
                // .mp4 result is posted.
                rv_chatting_msg.smoothScrollToPosition(chatMessageAdapter.getItemCount());
                File file = TempManager.getTempVideoFile(this);
                if (file != null) {
                    FINAL_IMAGE_VIDEO = file.getAbsolutePath();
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
        // Runs for every request code and result, so a Facebook login started from the share
        // dialog receives its reply.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Order matters. init binds views and helpers; setupDefault builds the adapter and loads the
     * group, which sets gr_name and the channels; setupEvent wires listeners. setupToolbar reads
     * gr_name, so it comes last, and pending posts are retried straight away.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Log.e(TAG, "On Create");
        init();
        setupDefault();
        setupEvent();
        registerReceiver();
        groupChatActivity = this;
        processUnSynchedPosts();
        setupToolbar();
    }

    /**
     * Reads gr_name, so it has to run after initPopulateData.
     */
    private void setupToolbar() {
        setPageTitleforGroupChat(gr_name, false);
        setLeftDrawable(R.drawable.ic_back_wh);
        setRightFirstIcon(R.drawable.ic_more);
        ImageView fourthRightIcon = (ImageView) findViewById(R.id.fourth_right_action_icon);
        fourthRightIcon.setColorFilter(Color.WHITE);
        ImageView firstRightIcon = (ImageView) findViewById(R.id.first_right_action_icon);
        firstRightIcon.setColorFilter(Color.WHITE);

    }

    /**
     * Dismisses any progress dialog and unregisters the connectivity listener only if it was
     * registered. Both PubNub clients are then stopped and unsubscribed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOpen = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mConnectionListener != null) {
            try {
                if (mIsConnListenerRegistered) {
                    unregisterReceiver(mConnectionListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both clients exist only after initChannels has run. The open-group marker in the session
        // is cleared only on this path.
        if (pubnub != null && typingPubnub != null) {
            pubnub.stop();
            sessionData.setOpenGroupWindow("");
            pubnub.unsubscribe()

                    .channels(Arrays.asList(CHANNEL_NAME))
                    .execute();
            typingPubnub.stop();
            typingPubnub.unsubscribe()

                    .channels(Arrays.asList(CHANNEL_NAME_TYPING))
                    .execute();


        }

    }

    /**
     * Binds views and creates the database, preference and session helpers that initPopulateData
     * and the listeners need. It then makes sure the CHATAPP folder exists for saved photos,
     * compressed videos and recordings.
     */
    private void init() {
        isActivityOpen = true;
        rv_chatting_msg = (RecyclerView) findViewById(R.id.rv_chatting_msg);
        btn_send = (ImageView) findViewById(R.id.btn_send);
        btn_media = (ImageButton) findViewById(R.id.imageButton);
        btn_record = (ImageButton) findViewById(R.id.imageButton2);
        rel_bottom = (RelativeLayout) findViewById(R.id.rel_bottom);
        input_msg = (EditText) findViewById(R.id.editText);
        flt_private_chat = (FloatingActionButton) findViewById(R.id.flt_private_chat);
        chatDataOperation = new ChatDataOperation();
        groupDataOperation = new GroupDataOperation();
        chatPreference = new ChatPreference(this);
        sessionData = new SessionData(this);
        arrayListUsers = new ArrayList<>();
        itemList = new LinkedList<>();
        progressDialog = new ProgressDialog(this);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        myDir = new File(path + "/CHATAPP");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
    }

    /**
     * Requests permissions if any are missing, builds the adapter on the still-empty itemList,
     * then loads the group.
     */
    private void setupDefault() {

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);//request for permission
        } else {
            CommonUtils.PERMISSION_GRANT = true;
        }

          chatMessageAdapter = new ChatMessageAdapterSupriya(this, GroupChatActivitySupriya.this, itemList, adapterUpdateListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts adapter position 0 at the bottom. A message
        // added at index 0 therefore appears just above the input bar.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        rv_chatting_msg.setLayoutManager(linearLayoutManager);
        rv_chatting_msg.setAdapter(chatMessageAdapter);
        initPopulateData();
    }

    /**
     * Wires the send, title, media, record and private chat buttons, and publishes typing events
     * as the user types.
     */
    private void setupEvent() {
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check runs on the untrimmed text. Input of three spaces passes it,
                // trims to an empty string, and nothing is sent; the field is left unchanged.
                if (input_msg.getText().toString().length() > 0) {
                    setTypingText("");
                    getTypingView().setVisibility(View.GONE);
                    String msg = input_msg.getText().toString().trim();
                    if (!msg.equals("")) {
                        lastMessageTimeStamp = new Date().getTime();
                        insertMessageInLocalDB(msg, CHANNEL_NAME);
                        input_msg.setText("");
                    }
                }
            }
        });

        // The group is reloaded at click time. A group without a URL opens its details; otherwise
        // the web page opens with a flag that is true if any of the three closed states holds.
        getGroupTitleLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groups = groupDataOperation.getGroup(gr_id);
                if (groups == null) {
                    return;
                }

                if (TextUtils.isNullOrEmpty(groups.getGr_url())) {
                    Intent intent = new Intent(GroupChatActivitySupriya.this, GroupDetailsActivity.class);
                    intent.putExtra("gr_id", gr_id);
                    intent.putExtra("is_from_chat", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GroupChatActivitySupriya.this, WebActivity.class);
                    intent.putExtra("gr_expired", (isGroupExpired || isGroupLoggedOut || isGroupShutdown));
                    intent.putExtra("gr_id", gr_id);
                    intent.putExtra("is_from_chat", true);
                    startActivity(intent);
                }
            }

        });
        getPageTitle().setHorizontallyScrolling(true);
        getPageTitle().setSelected(true);


        // Both media buttons depend on the shared permission flag set in setupDefault or
        // onRequestPermissionsResult.
        btn_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.PERMISSION_GRANT) {
                    selectImage();
                } else {
                    CommonUtils.showAlert(GroupChatActivitySupriya.this, "Permission deny");
                }
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.PERMISSION_GRANT) {
                    record();
                } else {
                    CommonUtils.showAlert(GroupChatActivitySupriya.this, "Permission deny");
                }


            }
        });

        // Stores the closed state in the session first. Admins need a connection and get the list
        // of private chats. Other members open a direct chat to the admin, carrying the closed
        // state and logout status.
        flt_private_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sessionData != null) {
                    sessionData.setIsGroupExpired(expiredGroup);
                }

                if (admin == 1) {
                    if (!CommonUtils.isConnectedToInternet(GroupChatActivitySupriya.this)) {
                        AlertUtils.showAlert(GroupChatActivitySupriya.this, "Check your internet connectivity");
                        return;
                    }
                    Intent intent = new Intent(GroupChatActivitySupriya.this, PrivateChatListActivity.class);
                    Log.e("ss-- ", "intent--" + "gr_id  " + gr_id + "-" + "gr_code-" + gr_code + "-" + "gr_name-"+gr_name + "-" + "user_name-" +user_name);
                    intent.putExtra("gr_id", gr_id);
                    intent.putExtra("gr_code", gr_code);
                    intent.putExtra("gr_name", gr_name);
                    intent.putExtra("user_name", user_name);
                    intent.putExtra("gu_id", gu_id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GroupChatActivitySupriya.this, PrivateChatActivity.class);
                    Log.e("ss-- ", "intent-- " + gr_id + "---- " + "usertoadmin");
                    intent.putExtra("event", "usertoadmin");
                    intent.putExtra("gr_id", gr_id);
                    intent.putExtra("isGroupExpired", expiredGroup);
                    intent.putExtra("logout_status", "" + userDataObj.getGu_logout());
                    startActivity(intent);


                }
            }
        });
        // Publishes a typing event whenever the text length leaves 1 after division by 3, that is
        // at lengths 1, 4, 7 and so on. Deleting back through such a length publishes too.
        input_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.toString().length() % 3 == 1) {
                    WhosTyping whosTyping = new WhosTyping(user_name, "true");
                    isTyping(whosTyping);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Adapter playback stops before the screen exits, so no audio keeps playing.
     */
    @Override
    public void onLeftActionClick(View v) {
        super.onLeftActionClick(v);
        chatMessageAdapter.stopMediaPlayer();
        onBackPressedMethod();
    }

    /**
     * When the screen came from a notification, by intent extra or by stored preference, the
     * preference is cleared and HomeActivity starts on a cleared task so back leads home.
     * Otherwise the screen just finishes.
     */
    private void onBackPressedMethod() {
        if ((getIntent() != null && getIntent().hasExtra("isFromNotification") && getIntent().getBooleanExtra("isFromNotification", false))
                || chatPreference.getIsFromNotificationToGroupActivity()) {
            chatPreference.setIsFromNotificationToGroupActivity(false);
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Stops playback, runs the same exit logic, then does the default back handling.
     */
    @Override
    public void onBackPressed() {
        chatMessageAdapter.stopMediaPlayer();
        onBackPressedMethod();
        super.onBackPressed();
    }


    /**
     * Loads the group and member, derives channel names, then either starts PubNub or applies the
     * logged-out or shut-down state. It also starts the expiry countdown, posts any pending shared
     * file and loads stored messages. logoutExecute reruns it after a logout.
     */
    private void initPopulateData() {
        Log.e("devlog", " Group chat from  else home");
        // Expects the gr_id, gr_code, gr_name and gr_created_at extras.
        Bundle bundle = getIntent().getExtras();
        gr_id = bundle.getString("gr_id");
        gr_code = bundle.getString("gr_code");
        gr_name = bundle.getString("gr_name");
        gr_created_at = bundle.getString("gr_created_at");
        userDataObj = groupDataOperation.getUserInformation(gr_id);
        // Without a member record nothing else can be set up, so the screen exits and the rest is
        // skipped.
        if (userDataObj == null) {
            onBackPressed();
            return;
        }
        user_name = userDataObj.getGu_name();
        // gu_admin is stored as text; 1 marks an admin, which the menu and the private chat button
        // check.
        admin = Integer.parseInt(userDataObj.getGu_admin());
        gu_id = userDataObj.getGu_id();
        logstatus = userDataObj.getGu_logout();


        groups = groupDataOperation.getGroup(gr_id);
        if (groups != null) {
            gr_status = groups.getGr_status();
            shutdown = groups.getGr_shutdown();
        }
        setPageTitle(gr_name, false);
        // Removes the characters slash, backslash, comma, colon and asterisk from the name. For
        // example, gr_code AB12 with gr_name Trip: 2/3 gives the channel AB12Trip 23 and the
        // typing channel AB12Trip 23typing.
        String varifyChannelName = gr_name.replace("/", "").replace("\\", "").replace(",", "").replace(":", "").replace("*", "");
        CHANNEL_NAME = gr_code + varifyChannelName;
        CHANNEL_NAME_TYPING = gr_code + varifyChannelName + "typing";
        sessionData.setChannelName(CHANNEL_NAME);
        sessionData.setOpenGroupWindow(gr_id);
        // Logged-out and shut-down members get no PubNub clients here, so they neither receive nor
        // publish.
        if (logstatus != 1 && shutdown != 1) {
            initPubNub();
            initChannels();
        }
        // A group status of 0 counts down from the value CommonUtils returns, converted from
        // seconds to milliseconds. Any other status shows an empty time.
        if (gr_status == 0) {
            setTimer(TimeUnit.SECONDS.toMillis(CommonUtils.getGroupExpiryTimeMinute(gr_created_at)));
        } else {
            setTime("");
        }

        // Logged-out and shut-down states hide the input and show the private chat button. They
        // also switch to channel names built from the unstripped group name with a logout suffix.
        if (logstatus == 1) {
            isGroupLoggedOut = true;
            rel_bottom.setVisibility(View.GONE);
            expiredGroup = true;
            flt_private_chat.setVisibility(View.VISIBLE);
            CHANNEL_NAME = gr_code + gr_name + "logout";
            CHANNEL_NAME_TYPING = gr_code + gr_name + "typinglogout";
        }

        if (shutdown == 1) {
            isGroupShutdown = true;
            expiredGroup = true;
            rel_bottom.setVisibility(View.GONE);
            flt_private_chat.setVisibility(View.VISIBLE);
            CHANNEL_NAME = gr_code + gr_name + "logout";
            CHANNEL_NAME_TYPING = gr_code + gr_name + "typinglogout";
        }
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long createdTime = DateConversion.getTimeFromString(gr_created_at, "yyyy-MM-dd HH:mm:ss");
        // The division on longs gives whole elapsed hours, truncated before it is stored in the
        // double. For example, 90,000,000 ms gives 25, so the group counts as older than a day.
        double milliCompare = (currentTime - createdTime) / 3600000;
        boolean isGroup_more_24_hrs = false;
        if (milliCompare >= 24) {
            isGroup_more_24_hrs = true;
        }
        // A shared file path waits in the session, with -1 meaning none. It is posted only for an
        // active member of a group younger than 24 hours and then cleared; in an older group it is
        // just cleared.
        String shareImg = sessionData.getShareImg();
        if (!shareImg.equals("-1") && logstatus != 1 && shutdown != 1 && !isGroup_more_24_hrs) {
            if (shareImg.contains(".jpg") || shareImg.contains(".JPG") || shareImg.contains(".jpeg") || shareImg.contains(".JPEG") || shareImg.contains(".PNG") || shareImg.contains(".png")) {
                FINAL_IMAGE_VIDEO = shareImg;
                Bitmap myBitmap = rotateImage(FINAL_IMAGE_VIDEO);
                if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                    resized = myBitmap;
                } else {
                    resized = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth() / 4, myBitmap.getHeight() / 4, true);

                }

                FINAL_IMAGE_VIDEO = saveImage(resized) + "/" + timeStamp + "IMG.jpg";
                insertMessageInLocalDB(FINAL_IMAGE_VIDEO, gr_id, CHANNEL_NAME);
            } else if (shareImg.contains(".mp4") || shareImg.contains(".mp3")) {
                FINAL_IMAGE_VIDEO = shareImg;
                rv_chatting_msg.smoothScrollToPosition(0);
                if (FINAL_IMAGE_VIDEO.contains("/storage/emulated/0/CHATAPP/")) {
                    outpath = FINAL_IMAGE_VIDEO;
                    videoProgressing();
                } else {
                    new VideoCompressor().execute();

                }
            }
            sessionData.setShareImg("-1");

        }
        if (isGroup_more_24_hrs) {
            sessionData.setShareImg("-1");
        }


        // Stored messages load after any shared file has been added, and the group's unread count
        // is then reset to zero.
        getAllMessages();

        groupDataOperation.updateGroupUnreadMessageCounttoZero(gr_id);


    }

    /**
     * The list is replaced only when the database holds rows for this group. The rows are reversed
     * so the last one returned lands at index 0, the bottom of the reverse layout, and the view
     * jumps there.
     */
    private void getAllMessages() {
        if (!chatDataOperation.getChatData(gr_id).isEmpty()) {
            itemList = chatDataOperation.getChatData(gr_id);
            Log.e("devlog", "ItemList " + itemList.size());
            Collections.reverse(itemList);
            chatMessageAdapter.update(itemList);
            rv_chatting_msg.scrollToPosition(0);
        }
    }

    /**
     * Counts down in 1-second ticks, showing hours:minutes:seconds without padding. When it ends,
     * the group is marked expired, the input is hidden, and the member count is fetched so
     * doPostExecute can decide what to show.
     */
    public void setTimer(long mills) {
        Log.e("Time :", "" + mills);
        CountDownTimer mCtimer = new CountDownTimer(mills, 1000) {
            public void onTick(long millisUntilFinished) {

                // Each part is the remainder left by the larger unit: 3,725,000 ms shows as 1:2:5.
                String hms = String.format("%d:%d:%d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                setTime(hms);
            }

            public void onFinish() {

                isGroupExpired = true;
                chatDataOperation = new ChatDataOperation();
                setTime("Time's Up!");
                expiredGroup = true;
                rel_bottom.setVisibility(View.GONE);
                flt_private_chat.setVisibility(View.VISIBLE);
                new GroupUsersAsyncTask(getApplicationContext(), GroupChatActivitySupriya.this).execute(gr_id);
            }
        }.start();
    }

    /**
     * Reply from GroupUsersAsyncTask after expiry. Nothing is touched once the screen is
     * destroyed.
     */
    @Override
    public void doPostExecute(JSONObject response) {
        try {
            if (GroupChatActivitySupriya.this == null || isDestroyed()) {
                Log.e(TAG, "On Destroyed");
                return;
            }
            if (response.getInt("status") == 1) {
                grp_users = response.getString("users");
                // users arrives as a string. Above 100 members, an admin is sent to
                // GroupCodeUpdateActivity and this screen finishes, while other members lose both
                // the input and the private chat button. At 100 or fewer, the input stays hidden
                // and the private chat button shows.
                if (Integer.valueOf(grp_users) > 100) {
                    if (admin == 1) {
                        rel_bottom.setVisibility(View.GONE);
                        flt_private_chat.setVisibility(View.GONE);
                        Intent i = new Intent(GroupChatActivitySupriya.this, GroupCodeUpdateActivity.class);
                        i.putExtra("gr_id", gr_id);
                        startActivity(i);
                        finish();
                    } else {
                        rel_bottom.setVisibility(View.GONE);
                        flt_private_chat.setVisibility(View.GONE);
                    }
                } else {
                    rel_bottom.setVisibility(View.GONE);
                    flt_private_chat.setVisibility(View.VISIBLE);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the shared configuration only; initChannels must follow because it creates the
     * clients from config. The member id is used as the UUID, so presence reports ids rather than
     * display names.
     */
    private final void initPubNub() {
        config = new PNConfiguration();
        config.setPublishKey(PUBNUB_PUBLISH_KEY);
        config.setSubscribeKey(PUBNUB_SUBSCRIBE_KEY);
        config.setUuid(userDataObj.getGu_id());
        config.setOrigin(getString(R.string.pubnub_origin));
        config.setSecure(getResources().getBoolean(R.bool.pubnub_secure));

    }


    /**
     * Creates two clients from one configuration: one subscribed with presence to the message
     * channel, one to the typing channel. Every call makes new clients, so callers first drop the
     * old ones through unsubscribeChannel.
     */
    private final void initChannels() {
        pubnub = new PubNub(config);
        typingPubnub = new PubNub(config);
        pubnub.subscribe()

                .channels(Arrays.asList(CHANNEL_NAME))
                .withPresence().execute();
        typingPubnub.subscribe()

                .channels(Arrays.asList(CHANNEL_NAME_TYPING)).withPresence().execute();
        pubnub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {

            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            }

            // Parsing and list changes are posted to the UI thread because they touch views and
            // the adapter.
            @Override
            public void message(PubNub pubnub, final PNMessageResult message) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String name = "";
                        String text = "";
                        long time = 0;
                        int type = 0;
                        String uniqueMessageId = "";
                        String grId = "";
                        boolean isDeleted = false;
                        try {
                            // The payload must carry name, text, time, type, uniqueMessageId, grId
                            // and isDeleted. A missing key throws, leaving the fields read so far
                            // alongside the defaults above.
                            JSONObject jsonObject = new JSONObject(message.getMessage().toString());
                            name = jsonObject.getString("name");
                            text = jsonObject.getString("text");
                            time = jsonObject.getLong("time");
                            type = jsonObject.getInt("type");
                            uniqueMessageId = jsonObject.getString("uniqueMessageId");
                            grId = jsonObject.getString("grId");
                            isDeleted = jsonObject.getBoolean("isDeleted");
                            // A delete marker removes the stored row and adds nothing to the list.
                            if (isDeleted) {
                                chatDataOperation.deleteGrpChat(uniqueMessageId, " From Addlistener check isDeleted status true");
                                return;
                            }
                            // Messages from other users are shown with the incoming types (0-3)
                            if (!name.equalsIgnoreCase(user_name)) {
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

                        } catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON");
                        }

                        // Incoming types are ignored for a logged-out member. Otherwise a sound
                        // plays, and the message is added and stored.
                        if (type == AppConstants.TYPE_MESSAGE_IN_TEXT || type == AppConstants.TYPE_MESSAGE_IN_IMAGE || type == AppConstants.TYPE_MESSAGE_IN_VIDEO || type == AppConstants.TYPE_MESSAGE_IN_AUDIO) {
                            if (logstatus == 1) {
                                return;
                            }
                            MediaPlayer.create(GroupChatActivitySupriya.this, R.raw.whisper_sound).start();
                            MessageModel messageModel = new MessageModel(text, name, time, false, type, uniqueMessageId, grId, isDeleted);
                            checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "Message added from Add Listener as Receiver");
                        } else {
                            if ((type != AppConstants.TYPE_MESSAGE_OUT_TEXT)) {
                                // mediaFileName keeps a name that stays inside CHATAPP and
                                // otherwise takes its last path part.
                                text = "file:///storage/emulated/0/CHATAPP/" + mediaFileName(text);
                            }
                            chatDataOperation.deleteGrpChat(uniqueMessageId, "GroupChat Add listener media");
                            MessageModel messageModel = new MessageModel(text, name, time, false, type, uniqueMessageId, grId, isDeleted);
                            checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "Message added from Add Listener as Sender");
                        }

                        rv_chatting_msg.smoothScrollToPosition(0);
                    }
                });

            }
        });
        // Typing events restart the 900 ms clear timer before the UI update, so the indicator
        // stays up while events keep coming and disappears after a pause.
        typingPubnub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
            }

            @Override
            public void message(PubNub pubnub, final PNMessageResult message) {

                if (clearTimer != null)
                    clearTimer.cancel();

                startClearTimer();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(message.getMessage().toString());
                            // Both username and isOnline must be present; a missing one throws and
                            // is only logged. The member's own events are ignored.
                            String userName = json.getString("username");
                            json.getString("isOnline");
                            if (userName.equals(user_name)) {
                                return;
                            }
                            getTypingView().setVisibility(View.VISIBLE);
                            // typingCase 0 to 3 gives two to five dots, wrapping to 0 after 3.
                            if (typingCase == 0)
                                setTypingText(userName + " is typing..");
                            else if (typingCase == 1)
                                setTypingText(userName + " is typing...");
                            else if (typingCase == 2)
                                setTypingText(userName + " is typing....");
                            else
                                setTypingText(userName + " is typing.....");

                            typingCase++;
                            if (typingCase == 4)
                                typingCase = 0;
                        } catch (Throwable tx) {
                            Log.e("My App", "Could not parse malformed JSON");
                        }
                    }
                });
            }
        });
    }

    /**
     * Publishes who is typing to the typing channel and ignores the reply. Does nothing before
     * initChannels has run.
     */
    public void isTyping(WhosTyping whosTyping) {
        if (typingPubnub == null)
            return;

        typingPubnub.publish()
                .channel(CHANNEL_NAME_TYPING) // Publish to the channel where the user is subscribed to
                .message(whosTyping)
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {
                    }
                });
    }

    /**
     * A fresh Timer is built on every call because a cancelled java.util.Timer cannot schedule
     * again. After 900 ms the typing text is cleared on the UI thread.
     */
    private void startClearTimer() {
        clearTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTypingText("");
                        getTypingView().setVisibility(View.GONE);
                    }
                });
            }
        };
        clearTimer = new Timer();
        clearTimer.schedule(clearTimerTask, 900);
    }


    /**
     * Sends one pending text post. Synchronized on the activity, so only one call at a time builds
     * and starts a send.
     */
    public synchronized void publish(final Message message) {
        if (message == null)
            return;

        Log.e("Offline Post", "publishing message " + message.getMessage() + "  " + message.getFilePath() + "  " + message.getChannelName() + "  " +

                message.getTime() + "  " + message.getGroupId() + "  " + message.getGroupCode() + "  " + message.getGroupName() + "  " + message.getGroupCreateAt() + "  " + message.getUserName());
        // The occupant list is reused for every publish. It is cleared here before this send's
        // hereNow reply refills it.
        arrayListUsers.clear();
        // CommonUtils derives the outgoing view type from the message text.
        int messageType = CommonUtils.getMessageOutType(message.getMessage());
        final MessageModel messageModel = new MessageModel(message.getMessage(), message.getUserName(), message.getTime(), false, messageType, message.getUniqueMessageId(), message.getGroupId(), false);
        // Without a client nothing is sent, and the record stays unsynced.
        if (pubnub == null) {
            return;
        }
        // Stored in history with a ttl of 24, which PubNub reads as hours, so checkhistory on any
        // device can replay it within that window.
        pubnub.publish()
                .channel(message.getChannelName()) // Publish to the channel where the user is subscribed to
                .message(messageModel)
                .shouldStore(true)
                .ttl(24)
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {
                        // On success the record is marked synced, and the response count is
                        // updated if that touched a row. A hereNow call then gathers the channel's
                        // occupants.
                        if (!status.isError()) {
                            int posted = chatDataOperation.updateSynchedPostedMessages(message.getUniqueMessageId());
                            if (posted != 0) {
                                Log.e(TAG, "Published text " + message.getMessage());
                                updateResponseCount(message.getTime());
                            }
                            // Asks for UUIDs so each occupant can be named in the notification
                            // request.
                            pubnub.hereNow()
                                    .channels(Arrays.asList(message.getChannelName())) // channels to check here_now status
                                    .includeState(true)
                                    .includeUUIDs(true)
                                    .async(new PNCallback<PNHereNowResult>() {
                                        @Override
                                        public void onResponse(PNHereNowResult opResult, PNStatus opStatus) {
                                            Log.e(TAG, "Push Notification Status Code :" + opStatus.getStatusCode());
                                            if (opResult == null) {
                                                return;
                                            }
                                            // Collects every occupant UUID, then adds the sender's
                                            // user name. The task gets a copy, so clearing the
                                            // shared list on the next publish does not change what
                                            // it sends.
                                            for (Map.Entry<String, PNHereNowChannelData> entry : opResult.getChannels().entrySet()) {
                                                PNHereNowChannelData pnHereNowChannelData = entry.getValue();
                                                for (PNHereNowOccupantData occupantData : pnHereNowChannelData.getOccupants()) {
                                                    arrayListUsers.add(occupantData.getUuid());
                                                    Log.e(TAG, "Occupants : " + occupantData.getUuid() + "  " + CHANNEL_NAME);

                                                }

                                            }
                                            if (arrayListUsers != null)
                                                arrayListUsers.add(message.getUserName());
                                            new SendNotificationAsyncTask(new ArrayList<>(arrayListUsers)).execute(message.getGroupId(), message.getGroupCode(), message.getGroupName(), message.getGroupCreateAt(), message.getMessage(), message.getUserName(), String.valueOf(message.getTime()), message.getUniqueMessageId());
                                            // The next pending post starts only after the
                                            // notification task is dispatched, which keeps posts
                                            // going out one at a time.
                                            checkNextSync();


                                        }
                                    });
                        } else {
                            // A failed publish stays unsynced and the gate is opened, so the next pass sends it again.
                            mSyncInProgress = false;
                        }
                    }
                });
        // Logs the size of a one-element list, which is always 1.
        Log.e("GG", "GroupChat ChannelName " + Arrays.asList(message.getChannelName()).size());


    }

    /**
     * Reopens the sync gate and starts the next pass. It runs after each successful publish, after
     * each failed upload, and after the uploaded link is queued.
     */
    private void checkNextSync() {
        mSyncInProgress = false;
        processUnSynchedPosts();

    }

    /**
     * Builds the overflow menu from the current state. Online users always appears; user settings
     * appears until expiry, and log out for members who are still active. Admins get edit info,
     * plus shut down while the group is neither expired nor shut down.
     */
    @Override
    public void onFirstRightActionClick(View view) {
        super.onFirstRightActionClick(view);
        PopupMenu popup = new PopupMenu(GroupChatActivitySupriya.this, view);
        popup.getMenu().add(Menu.FIRST, R.id.action_current_user, Menu.FIRST, "Current users online");
        // Only isGroupExpired gates settings; logout and shutdown states still show it.
        if (!isGroupExpired) {
            popup.getMenu().add(Menu.FIRST, R.id.action_user_setting, Menu.FIRST, "User Setting");
        }
        if (admin == 0) {
            if (!isGroupExpired && !isGroupShutdown && !isGroupLoggedOut) {
                popup.getMenu().add(Menu.FIRST, R.id.action_log_out, Menu.FIRST, "Log out");
            }
        } else {
            popup.getMenu().add(Menu.FIRST, R.id.action_edit_group_info, Menu.FIRST, "Edit Group Information");
            if (!isGroupExpired && !isGroupShutdown) {
                popup.getMenu().add(Menu.FIRST, R.id.action_shut_down, Menu.FIRST, "Shut down group");
            }

        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                processMenuItems(item);
                return true;

            }

        });

        popup.show();//showing popup menu

    }

    /**
     * Handles the chosen menu item. Logout and shutdown ask for confirmation and need a
     * connection, then run LogoutGroupAsynctask with the matching action word; the reply arrives
     * in logoutExecute.
     */
    private void processMenuItems(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_current_user:
                Intent intent = new Intent(GroupChatActivitySupriya.this, OnlineUserActivity.class);
                intent.putExtra("gr_id", gr_id);
                intent.putExtra("channel",CHANNEL_NAME);
                intent.putExtra("user_id", gu_id);
                intent.putExtra("user_name",user_name);
                intent.putExtra("gr_name",gr_name);
                intent.putExtra("isGroupExpired", isGroupExpired);
                intent.putExtra("isGroupLoggedOut", isGroupLoggedOut);
                intent.putExtra("isGroupShutdown", isGroupShutdown);
                startActivity(intent);
                break;
            case  R.id.action_edit_group_info:
                // Passes all three closed flags so the editor can restrict itself the same way
                // this menu does.
                Intent intentEditGroupInfo = new Intent(GroupChatActivitySupriya.this, EditGroupActivity.class);
                intentEditGroupInfo.putExtra("isGroupExpired", isGroupExpired);
                intentEditGroupInfo.putExtra("isGroupLoggedOut", isGroupLoggedOut);
                intentEditGroupInfo.putExtra("isGroupShutdown", isGroupShutdown);
                intentEditGroupInfo.putExtra("gr_id", gr_id);
                intentEditGroupInfo.putExtra("gr_code", gr_code);
                startActivity(intentEditGroupInfo);
                break;
            case R.id.action_log_out:
                new AlertDialog.Builder(GroupChatActivitySupriya.this)
                        .setTitle("")
                        .setMessage("You cannot rejoin the group once logout and the group will be deleted after 24 hours period, do you want to proceed?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (!BDevice.isInternetConnected(GroupChatActivitySupriya.this)) {
                                    AlertUtils.showNetworkAlert(GroupChatActivitySupriya.this, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    // Sends group id, member id and the action logout.
                                    new LogoutGroupAsynctask(GroupChatActivitySupriya.this, GroupChatActivitySupriya.this).execute(gr_id, gu_id, "logout");
                                }
                            }
                        })

                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


                break;
            case R.id.action_shut_down:
                new AlertDialog.Builder(GroupChatActivitySupriya.this)
                        .setTitle("")
                        .setMessage("The entire group will shut down, are you sure you want to proceed?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (!BDevice.isInternetConnected(GroupChatActivitySupriya.this)) {
                                    AlertUtils.showNetworkAlert(GroupChatActivitySupriya.this, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    // Same task as logout, with the action shutdown; logoutExecute
                                    // tells the two replies apart by status.
                                    new LogoutGroupAsynctask(GroupChatActivitySupriya.this, GroupChatActivitySupriya.this).execute(gr_id, gu_id, "shutdown");
                                }
                            }
                        })

                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                break;
            case R.id.action_user_setting:
                Intent intent1 = new Intent(GroupChatActivitySupriya.this, UserProfileActivity.class);
                intent1.putExtra("gr_id", gr_id);
                intent1.putExtra("isGroupExpired", isGroupExpired);
                intent1.putExtra("isGroupLoggedOut", isGroupLoggedOut);
                intent1.putExtra("isGroupShutdown", isGroupShutdown);
                startActivity(intent1);
                break;
        }

    }

    /**
     * Shows a borderless dialog with Facebook login and like layouts. Closing the dialog by any
     * means finishes the activity. Login replies reach callbackManager through onActivityResult.
     */
    private void facebookShare() {
        View promptView = LayoutInflater.from(this).inflate(R.layout.activity_facebook_like_button, null);
        fbShareDialog = new AlertDialog.Builder(this).create();
        fbShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fbShareDialog.setView(promptView);
        fbShareDialog
                .getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fbShareDialog.show();

        fbShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GroupChatActivitySupriya.this.finish();
            }
        });

        // The two layouts swap visibility in refreshButtonsState depending on whether an access
        // token exists.
        layoutLogin = (LinearLayout) promptView.findViewById(R.id.layoutlogin);
        layoutLike = (LinearLayout) promptView.findViewById(R.id.layoutlike);

        callbackManager = CallbackManager.Factory.create();
        // A successful login swaps the login layout for the like layout. An authorization error
        // with a current token logs the user out of Facebook.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        refreshButtonsState();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );

        // Login asks only for public_profile. Offline, the dialog is dismissed, which also
        // finishes the screen, and a network alert is shown.
        layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BDevice.isInternetConnected(GroupChatActivitySupriya.this)) {
                    fbShareDialog.dismiss();
                    AlertUtils.showNetworkAlert(GroupChatActivitySupriya.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(GroupChatActivitySupriya.this,
                            Arrays.asList("public_profile"));
                }
            }
        });


        // Offline, a tap on like closes the dialog, and with it the screen, before showing the
        // alert.
        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BDevice.isInternetConnected(GroupChatActivitySupriya.this)) {
                    fbShareDialog.dismiss();
                    AlertUtils.showNetworkAlert(GroupChatActivitySupriya.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });


    }


    /**
     * True when the Facebook SDK holds a current access token.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    private void refreshButtonsState() {
        if (!isLoggedIn()) {
            layoutLogin.setVisibility(View.VISIBLE);
            layoutLike.setVisibility(View.GONE);
        } else {
            layoutLogin.setVisibility(View.GONE);
            layoutLike.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reply from LogoutGroupAsynctask. Status 1 drops the channels, marks the member logged out,
     * reruns initPopulateData to apply that state, and closes the screen 2 seconds later. Status 2
     * marks the group shut down and closes at once; any other status shows an error.
     */
    @Override
    public void logoutExecute(JSONObject object) {

        try {
            // Views are touched only while the screen is alive.
            if (GroupChatActivitySupriya.this != null && !GroupChatActivitySupriya.this.isDestroyed()) {
                int status = object.getInt("status");

                if (status == 1) {
                    unsubscribeChannel();
                    groupDataOperation.updateUserLogout(gu_id, 1);
                    initPopulateData();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);

                } else if (status == 2) {
                    groupDataOperation.updateGroupShutdown(gr_id, 1);
                    finish();

                } else {
                    CommonUtils.showAlert(GroupChatActivitySupriya.this, "Sorry some problem is there.");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the chosen video into CHATAPP under its original file name behind a
     * non-cancelable progress dialog, then hands it to videoProgressing.
     */
    class VideoCompressor extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GroupChatActivitySupriya.this);
            progressDialog.setMessage("Video access in progress...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            Log.d(TAG, "Start video compression");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Reads FINAL_IMAGE_VIDEO and sets outpath on the worker thread. For example,
            // /sdcard/x/clip.mp4 becomes /storage/emulated/0/CHATAPP/clip.mp4.
            String fileName = FINAL_IMAGE_VIDEO.substring(FINAL_IMAGE_VIDEO.lastIndexOf("/") + 1);
            outpath = "/storage/emulated/0/CHATAPP/" + fileName;
            // A false result skips posting and shows an error toast.
            boolean compressed = MediaController.getInstance().convertVideo(FINAL_IMAGE_VIDEO, outpath);
            return compressed;

        }

        @Override
        protected void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);
            Log.e(TAG, "compressed = " + compressed);
            // Returns early once onDestroy has cleared the dialog, so a closed screen posts
            // nothing.
            if (progressDialog == null)
                return;
            if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (compressed) {
                videoProgressing();
            } else {
                Log.e(TAG, "-->compressed ttt");
                Toast.makeText(GroupChatActivitySupriya.this, "Error in Video File", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Spaces become %20 so the address can be loaded, then the image opens full screen.
     */
    @Override
    public void onImageClick(View imageView, String url) {
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        zoomImage(url);

    }

    /**
     * Does nothing for an empty URL. Picasso first tries its cache only; on failure it loads again
     * with the network allowed and a profile placeholder. The spinner hides after the first
     * attempt either way.
     */
    private void zoomImage(String PhotoUrl) {
        if (TextUtils.isNullOrEmpty(PhotoUrl))
            return;
        // Full-screen black theme with no title, closed by its own button or back.
        final Dialog dialog = new Dialog(GroupChatActivitySupriya.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.layout_full_image_with_close);
        final TouchImageView img_receipt = (TouchImageView)
                dialog.findViewById(R.id.img_receipt);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        Picasso.get().
                load(PhotoUrl).
                networkPolicy(NetworkPolicy.OFFLINE).
                into(img_receipt, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        if (!TextUtils.isNullOrEmpty(PhotoUrl))
                            Picasso.get().load(PhotoUrl).placeholder(R.drawable.profile_image).into(img_receipt);
                    }
                });

        ImageView btn_dissmiss = (ImageView) dialog.findViewById(R.id.btn_dissmiss);
        dialog.setCancelable(true);
        dialog.show();
        btn_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Creates the temp capture file and stores its path in FINAL_IMAGE_VIDEO before launching,
     * since the camera writes there and onActivityResult reads it back. Nothing happens when no
     * camera app resolves.
     */
    private void openCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            String tempFilePath = TempManager.createTempPictureFile(GroupChatActivitySupriya.this).getAbsolutePath();
            File image = new File(tempFilePath);
            FINAL_IMAGE_VIDEO = image.toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, a file URI handed to another app throws, so a FileProvider
                // URI under the package name plus .provider is used instead.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GroupChatActivitySupriya.this, getPackageName() + ".provider", image));
                startActivityForResult(intent, CAPTURE_IMAGE);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                startActivityForResult(intent, CAPTURE_IMAGE);
            }
        }
    }

    /**
     * Options are matched by their label text, so renaming a label means changing it in both
     * places.
     */
    public void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Take Video", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupChatActivitySupriya.this);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    openCamera();
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(
                            Intent.ACTION_GET_CONTENT,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        // Asks for images or videos; if no picker can handle it, the exception is
                        // logged.
                        intent.setType("image/*,video/*");
                        startActivityForResult(intent, SELECT_IMAGE);
                    } catch (Exception e) {
                        Log.e(TAG, "Gallery pick exception ");
                    }

                } else if (options[item].equals("Take Video")) {
                    // Video capture starts only after the user accepts the duration notice. Its
                    // target path goes into FINAL_IMAGE_VIDEO, as in the photo flow.
                    AlertUtils.showAlert(GroupChatActivitySupriya.this, "Video duration", "less than 10 seconds", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                String tempFilePath = TempManager.createTempVideoFile(GroupChatActivitySupriya.this).getAbsolutePath();
                                File image = new File(tempFilePath);
                                FINAL_IMAGE_VIDEO = image.toString();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GroupChatActivitySupriya.this, getPackageName() + ".provider", image));
                                    startActivityForResult(intent, VIDEO_CAPTURE);
                                } else {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                                    startActivityForResult(intent, VIDEO_CAPTURE);
                                }
                            }
                        }
                    }, false);

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

    /**
     * Returns true below Android M, where permissions are granted at install, and also when
     * context or permissions is null. Otherwise it returns false as soon as one permission is
     * missing.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Records a voice note in a dialog: start and stop recording, play it back, then discard or
     * accept. Accepting posts the file like other media.
     */
    private void record() {
        SimpleDateFormat s = new SimpleDateFormat("HHmmss");
        String format = s.format(new Date());
        // Named from the HHmmss at which the dialog opened. The .mp3 ending is what makes
        // insertMessageInLocalDB send it as audio, and every recording made in this dialog writes
        // to this same file.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CHATAPP/" + format + "rec.mp3";

//Creating dialog box
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_recording);
        dialog.setCancelable(false);
        dialog.setTitle("Recording...");

        lay_recordingstart = (LinearLayout) dialog.findViewById(R.id.lay_recordingstart);
        lay_recorderstart = (LinearLayout) dialog.findViewById(R.id.lay_recorderstart);
        lay_recorderstop = (LinearLayout) dialog.findViewById(R.id.lay_recorderstop);
        lay_recordingplay = (LinearLayout) dialog.findViewById(R.id.lay_recordingplay);
        lay_audiostart = (LinearLayout) dialog.findViewById(R.id.lay_audiostart);
        lay_audiostop = (LinearLayout) dialog.findViewById(R.id.lay_audiostop);

        image_start = (ImageButton) dialog.findViewById(R.id.image_start);
        image_stop = (ImageButton) dialog.findViewById(R.id.image_stop);
        image_startplay = (ImageButton) dialog.findViewById(R.id.image_startplay);
        image_stopplay = (ImageButton) dialog.findViewById(R.id.image_stopplay);

        btn_accept = (Button) dialog.findViewById(R.id.btn_accept);
        btn_discard = (Button) dialog.findViewById(R.id.btn_discard);

        final Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        image_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new recorder on each start. The calls follow the order MediaRecorder requires:
                // source, format, file, encoder, then prepare and start.
                myAudioRecorder = new MediaRecorder();
                myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                myAudioRecorder.setOutputFile(outputFile);
                myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                try {
                    myAudioRecorder.prepare();
                    myAudioRecorder.start();
                } catch (IOException e) {
                    Toast.makeText(GroupChatActivitySupriya.this, "Recording started", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(GroupChatActivitySupriya.this, "Audio player: Invalid state", Toast.LENGTH_LONG).show();
                }
                Toast.makeText(GroupChatActivitySupriya.this, "Recording started", Toast.LENGTH_LONG).show();
                lay_recorderstart.setVisibility(View.GONE);
                lay_recorderstop.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.GONE);
            }
        });

        image_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_recorderstart.setVisibility(View.VISIBLE);
                lay_recorderstop.setVisibility(View.GONE);

                try {
                    // Stops and releases the recorder so the file is complete before playback or
                    // upload.
                    if (myAudioRecorder != null) {
                        myAudioRecorder.stop();
                        myAudioRecorder.release();
                        myAudioRecorder = null;
                    } else {
                        Log.e(TAG, "null in audio= ");
                    }
                    Toast.makeText(GroupChatActivitySupriya.this, "Audio recorded successfully", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e(TAG, "exception in audio= " + e);
                }

                lay_recordingstart.setVisibility(View.GONE);
                lay_recordingplay.setVisibility(View.VISIBLE);
            }
        });

        image_startplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException, SecurityException, IllegalStateException {
                // Plays the recorded file. A read error is ignored, and the buttons still switch
                // to stop.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(outputFile);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                }
                Toast.makeText(GroupChatActivitySupriya.this, "Playing audio", Toast.LENGTH_LONG).show();
                lay_audiostart.setVisibility(View.GONE);
                lay_audiostop.setVisibility(View.VISIBLE);
            }
        });

        image_stopplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;

                }
                lay_audiostart.setVisibility(View.VISIBLE);
                lay_audiostop.setVisibility(View.GONE);
            }
        });

        // Releases any player and returns to the start state. The file stays on disk, and
        // recording again in this dialog writes over it.
        btn_discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                lay_recordingplay.setVisibility(View.GONE);
                lay_recordingstart.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.VISIBLE);
            }
        });

        // Stamps the message time, releases the player, and posts the recording through the media
        // path with FINAL_IMAGE_VIDEO set to the file.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FINAL_IMAGE_VIDEO = outputFile;
                lastMessageTimeStamp = new Date().getTime();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                dialog.dismiss();
                insertMessageInLocalDB(FINAL_IMAGE_VIDEO, gr_id, CHANNEL_NAME);

            }
        });

        dialog.show();

    }

    /**
     * Offline, the message is only removed locally: its row is deleted, it is marked synced so it
     * is not sent, and the row at pos is removed from the list. Online, the server delete runs and
     * its reply then sends the delete marker.
     */
    @Override
    public void delete(String userName, long time, String grId, String grCode, String userId, String grName, int pos, String uniqueMessageId) {
        if (!BDevice.isInternetConnected(this)) {
            chatDataOperation.deleteGrpChat(uniqueMessageId, "from delete");
            chatDataOperation.updateSynchedPostedMessages(uniqueMessageId);

            itemList.remove(pos);
            chatMessageAdapter.notifyDataSetChanged();
            Toast.makeText(GroupChatActivitySupriya.this, "Message deleted successfully!", Toast.LENGTH_SHORT).show();
        } else {
            DeleteItemAsyncTask deleteItemAsyncTask = new DeleteItemAsyncTask();
            deleteItemAsyncTask.execute(userName, String.valueOf(time), grId, grCode, userId, grName, String.valueOf(pos), uniqueMessageId);
        }

    }

    /**
     * Uploads one media post as multipart form data and queues the returned link as a new post.
     * The record is marked synced before the upload starts.
     */
    public class UploadFileToServer extends AsyncTask<String, Integer, String> {

        Message message;


        public UploadFileToServer(Message message) {
            this.message = message;

        }


        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpClient httpclient = null;
            // Posts to server_url plus upload_file.php. Only the 30-second connect timeout is set.
            String URL = getResources().getString(R.string.server_url) + "upload_file.php";

            HttpPost request = null;
            try {

                BasicHttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                httpclient = new DefaultHttpClient(httpParameters);
                request = new HttpPost(URL);
                Log.e(TAG, "========httppost=======" + URL);

                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {

                            }
                        });
                File file;
                // Videos are read from CHATAPP by file name, where compression or picking left
                // them. Other files are read from the stored path.
                if (CommonUtils.isVideo(message.getFilePath())) {
                    String uri = "/storage/emulated/0/CHATAPP/" + message.getFilePath().substring(message.getFilePath().lastIndexOf("/") + 1);
                    file = new File(uri);
                } else {
                    file = new File(message.getFilePath());
                }
                // Sends the file as media, the group id as gr_id, and the formatted time as
                // md_upl_at.
                entity.addPart("media", new FileBody(file.getAbsoluteFile()));
                entity.addPart("gr_id", new StringBody(params[0]));
                entity.addPart("md_upl_at", new StringBody(params[1]));
                Log.e("Upload file", "gr_id" + params[0].toString() + "md_upl_at" + params[1].toString() + "File : " + file.toString());
                request.setEntity(entity);
                HttpResponse response =  httpclient.execute(request);
                HttpEntity httpEntity = response.getEntity();
                int statusCode =response.getStatusLine().getStatusCode();
                // A non-200 reply becomes an error string, which fails JSON parsing in
                // onPostExecute and takes the failure path.
                if (statusCode ==  200){
                    result  =  EntityUtils.toString(httpEntity);
                }
                else{
                    result = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                result =  e.toString();

            } catch (IOException e) {
                result =  e.toString();

            }
            return  result;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marked synced before sending, so a pass started during the upload does not pick the
            // same record.
            int posted = chatDataOperation.updateSynchedPostedMessages(message.getUniqueMessageId());
            if (posted != 0) {
                Log.e("Offline Post", "Published API for image " + message.getFilePath());
                updateResponseCount(message.getTime());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.e("Upload file response", "result" + s.toString());
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("status") == 1) {
                    String md_link = jsonObject.getJSONObject("media").getString("md_link");
                    insertMultimediaResponseInLocalDB(md_link, message);
                    // When the screen is finishing and closed, the chat row is rewritten directly
                    // with the local file path under the same unique id.
                    if (isFinishing() && !isActivityOpen) {
                        String text = "file:///storage/emulated/0/CHATAPP/" + mediaFileName(md_link);
                        chatDataOperation.deleteGrpChat(message.getUniqueMessageId(), "GroupChat onFile upload onPost Execute");
                        chatDataOperation.insertRecord("GroupChatActivity onPostExecute of Media upload", text, user_name, lastMessageTimeStamp, CommonUtils.getMessageOutType(text), message.getGroupId(), message.getUniqueMessageId(), 0);
                    }
                    sessionData.setShareImg("-1");
                } else {
                    CommonUtils.showAlert(GroupChatActivitySupriya.this, "problem on video loading");
                    checkNextSync();
                }

                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + s + "\"");
                CommonUtils.showAlert(GroupChatActivitySupriya.this, "problem on video loading");
                checkNextSync();
            }
            super.onPostExecute(s);

        }

    }

    /**
     * The second parameter is the message time formatted by CommonUtils, sent as md_upl_at.
     */
    public void publishMultimediaFile(Message message) {
        new UploadFileToServer(message).execute(message.getGroupId(), CommonUtils.getDateCurrentTimeZone(message.getTime()));
    }

    /**
     * Stops and unsubscribes both clients from the current channel names, and is called before
     * every rebuild. Only pubnub is checked because initChannels always creates both together.
     */
    private void unsubscribeChannel() {
        if (pubnub != null) {
            pubnub.stop();
            pubnub.unsubscribe()

                    .channels(Arrays.asList(CHANNEL_NAME))
                    .execute();
            typingPubnub.stop();
            typingPubnub.unsubscribe()

                    .channels(Arrays.asList(CHANNEL_NAME_TYPING))
                    .execute();


        }

    }

    /**
     * Size is counted in whole megabytes by integer division. 31,457,280 bytes gives 30 and
     * passes; 32,505,856 bytes gives 31 and is refused. A missing file has length 0 and passes.
     */
    private void videoProgressing() {
        long sizeInMb;
        File videoFile = new File(outpath);
        long sizeInBytes = videoFile.length();
        sizeInMb = sizeInBytes / (1024 * 1024);
        Log.e("File size", "--> " + sizeInMb);
        if (sizeInMb > 30) {
            AlertUtils.showAlert(this, "Your video size exceeds 30 MB");
        } else {
            insertMessageInLocalDB("file://" + outpath, gr_id, CHANNEL_NAME);

        }
    }

    /**
     * Queues the uploaded link as a new post with no file path, under the original time and unique
     * id. The next sync starts once the row is written.
     */
    private void insertMultimediaResponseInLocalDB(String mediaUrl, Message message) {
        if (message == null)
            return;


        long rowId = chatDataOperation.insertPostRecord(mediaUrl, "", message.getChannelName(), message.getTime(), message.getGroupId(), message.getGroupCode(), message.getGroupName(), message.getGroupCreateAt(), message.getUserName(), message.getUniqueMessageId());
        if (rowId > 0) {
            Log.e(TAG, "process Synching from GroupChatActivity File upload response posting");
            checkNextSync();
        }
    }

    /**
     * Marks the row deleted and republishes it to the channel, where receivers see isDeleted and
     * drop their stored copy. Without a client nothing is sent, though the flag is already set on
     * the model.
     */
    private void updateDeleteStatusinChannel(int pos) {
        final MessageModel messageModel = itemList.get(pos);
        messageModel.setDeleted(true);
        if (pubnub == null)
            return;
        pubnub.publish()
                .channel(CHANNEL_NAME) // Publish to the channel where the user is subscribed to
                .message(messageModel)
                .shouldStore(true)
                .ttl(24)
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {

                        Log.e(TAG, "Updated Delete status for the message : " + messageModel.getText() + " in the channel " + CHANNEL_NAME);

                    }
                });

    }

    /**
     * Fetches the channel's last 50 stored messages and merges them into the list and table, using
     * the same type mapping as the live listener.
     */
    private void checkhistory() {
        if (pubnub == null)
            return;

        if (chatPreference == null)
            return;

        historyItemResultHashMap = new HashMap<>();
        pubnub.history()
                .channel(CHANNEL_NAME) // where to fetch history from
                .count(50) // how many items to fetch
                .async(new PNCallback<PNHistoryResult>() {
                    @Override
                    public void onResponse(PNHistoryResult result, PNStatus status) {

                        if (result == null)
                            return;
                        List<PNHistoryItemResult> list = result.getMessages();
                        if (list.isEmpty())
                            return;
                        Log.e(TAG, "Total Number of history messages : " + list.size());
                        for (PNHistoryItemResult pnHistoryItemResult : list) {
                            JsonObject jsonObject = pnHistoryItemResult.getEntry().getAsJsonObject();
                            // Keyed by uniqueMessageId, so the map holds one entry per message.
                            // HashMap iteration then visits them in no fixed order.
                            String key = jsonObject.get("uniqueMessageId").getAsString();
                            historyItemResultHashMap.put(key, pnHistoryItemResult);
                        }

                        for (Map.Entry<String, PNHistoryItemResult> hashMapEntry : historyItemResultHashMap.entrySet()) {
                            JsonObject jsonObject = hashMapEntry.getValue().getEntry().getAsJsonObject();
                            String text = jsonObject.get("text").getAsString();
                            String name = jsonObject.get("name").getAsString();
                            String uniqueMessageId = jsonObject.get("uniqueMessageId").getAsString();
                            String grId = jsonObject.get("grId").getAsString();
                            Long time = jsonObject.get("time").getAsLong();
                            int type = jsonObject.get("type").getAsInt();
                            boolean isDeleted = jsonObject.get("isDeleted").getAsBoolean();
                            // Deleted messages remove any stored row and are not shown.
                            if (isDeleted) {
                                chatDataOperation.deleteGrpChat(uniqueMessageId, "From History Delete status true");
                                Log.e(TAG, "CheckHistory isDeleted status is true, so message : " + text + " not added to list");
                                continue;
                            }


                            // When a join time is known, messages older than it are skipped.
                            if (sessionData.getGrJoinedAt() > 0L && time < sessionData.getGrJoinedAt()) {
                                continue;
                            }
                            if (!name.equalsIgnoreCase(user_name)) {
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
                            if (type == AppConstants.TYPE_MESSAGE_IN_TEXT || type == AppConstants.TYPE_MESSAGE_IN_IMAGE || type == AppConstants.TYPE_MESSAGE_IN_VIDEO || type == AppConstants.TYPE_MESSAGE_IN_AUDIO) {
                                MessageModel messageModel = new MessageModel(text, name, time, false, type, uniqueMessageId, grId, isDeleted);
                                checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "History of the Channel in message types");

                            } else {
                                // Own media is pointed at its file name inside CHATAPP, the same
                                // way the live listener does it.
                                if ((type != AppConstants.TYPE_MESSAGE_OUT_TEXT)) {
                                    text = "file:///storage/emulated/0/CHATAPP/" + mediaFileName(text);
                                }
                                MessageModel messageModel = new MessageModel(text, name, time, false, type, uniqueMessageId, grId, isDeleted);
                                checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "History of the Channel out message types");

                            }

                            rv_chatting_msg.smoothScrollToPosition(0);
                        }
                        // One full redraw after the loop picks up every row added above.
                        chatMessageAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Posts text. The message appears at once as an outgoing row and is stored; then an unsynced
     * post record is written, and a sync pass starts if the row was created. Both connectivity
     * branches do the same thing.
     */
    private void insertMessageInLocalDB(String mediaUrl, String channelName) {
        final MessageModel messageModel = new MessageModel(mediaUrl, user_name, lastMessageTimeStamp, true, AppConstants.TYPE_MESSAGE_OUT_TEXT, CommonUtils.getUniqueId(gr_id), gr_id, false);

        if (!CommonUtils.isConnectedToInternet(this)) {
            Log.e("Offline1 Post", "Inserting offline text : " + mediaUrl);
            checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "Text Message posted from btn_send");
        } else {
            checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "Text Message posted from btn_send");

        }

        rv_chatting_msg.smoothScrollToPosition(0);
        long rowId = chatDataOperation.insertPostRecord(mediaUrl, "", channelName, lastMessageTimeStamp, gr_id, gr_code, gr_name, gr_created_at, user_name, messageModel.getUniqueMessageId());
        if (rowId > 0) {
            Log.e(TAG, "process Synching from GroupChatActivity text posting");
            processUnSynchedPosts();
        }

    }

    private void insertMessageInLocalDB(String filePath, String grId, String channelName) {

        String uniqueMessageId = CommonUtils.getUniqueId(gr_id);
        String url;
        if (FINAL_IMAGE_VIDEO == null) {
            File file = new File(Environment.getExternalStorageDirectory(), "CHATAPP/");
            FINAL_IMAGE_VIDEO = file.getAbsolutePath() + "/" + filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
            url = "file://" + FINAL_IMAGE_VIDEO;
        } else {
            url = "file://" + FINAL_IMAGE_VIDEO;
        }
        Log.e("Offline1 Post", "Inserting offline media : " + url);

        // The time is filled in when no flow has stamped one yet.
        if (lastMessageTimeStamp == 0L) {
            lastMessageTimeStamp = new Date().getTime();
        }
        // Type comes from the URL text, tested as image, then video, then audio, with image as the
        // default. For example, 123456rec.mp3 is audio, clip.mp4 is video, and a path with no
        // known ending is treated as an image.
        int MESSAGE_TYPE = AppConstants.TYPE_MESSAGE_OUT_IMAGE;
        if (url.contains(".jpg") || url.contains(".png") || url.contains(".jpeg")) {
            MESSAGE_TYPE = AppConstants.TYPE_MESSAGE_OUT_IMAGE;
        } else if (url.contains(".mp4")) {
            MESSAGE_TYPE = AppConstants.TYPE_MESSAGE_OUT_VIDEO;
        } else if (url.contains(".mp3")) {
            MESSAGE_TYPE = AppConstants.TYPE_MESSAGE_OUT_AUDIO;
        }

       // The sender name is left empty here, unlike text posts.
       final MessageModel messageModel = new MessageModel(url, "", lastMessageTimeStamp, true, MESSAGE_TYPE, uniqueMessageId, gr_id, false);
        if (!CommonUtils.isConnectedToInternet(this)) {
            checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "Media posted while device in offline");
            rv_chatting_msg.smoothScrollToPosition(0);
        } else {
            checkforExistanceandAddMessageintoTableandList(messageModel, true, true, "Media posted while device in online");
            rv_chatting_msg.smoothScrollToPosition(0);
        }

        // The record keeps the file path with an empty message.
        long rowId = chatDataOperation.insertPostRecord("", filePath, channelName, lastMessageTimeStamp, gr_id, gr_code, gr_name, gr_created_at, user_name, uniqueMessageId);
        if (rowId > 0) {
            Log.e(TAG, "process Synching from GroupChatActivity image posting");
            processUnSynchedPosts();
        }

    }

    /**
     * Returns name unchanged when, resolved under CHATAPP, it stays inside that folder; otherwise
     * returns its last path part. ../x.jpg resolves outside, so x.jpg is returned. A last part of
     * . or .. gives an empty string, and an IOException also falls back to the last part.
     */
    private static String mediaFileName(String name) {
        File base = new File("/storage/emulated/0/CHATAPP");
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (new File(base, name).getCanonicalPath().startsWith(basePath)) {
                return name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String last = name.substring(name.lastIndexOf('/') + 1);
        return (last.equals("..") || last.equals(".")) ? "" : last;
    }

    /**
     * No existence check is made. The row is added at index 0 when shouldadd is true and stored
     * when online is true, and every call in this class passes true for both.
     */
    private void checkforExistanceandAddMessageintoTableandList(MessageModel messageModel, boolean online, boolean shouldadd, String from) {
        Log.e(TAG, "Message inserted from : " + from);
        if (shouldadd) chatMessageAdapter.add(0, messageModel);
        if (online)chatDataOperation.insertRecord("GroupChatActivity : " + from, messageModel.getText(), messageModel.getName(), messageModel.getTime(), messageModel.getType(), messageModel.grId, messageModel.getUniqueMessageId(), (messageModel.isDeleted? 1: 0));
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "Onnewintent");

    }

    /**
     * Sends the new message and its occupant list to send_notification1.php. The parameters are
     * group id, code, name, creation time, message, sender, time and unique id, in that order.
     * Errors are turned into a JSON reply, and the reply is only logged.
     */
    public class SendNotificationAsyncTask extends AsyncTask<String, Void, JSONObject> {
        JSONObject jsonParams;
        String api;
        JSONArray jsonArray;
        ArrayList<String> usersArrayList;

        SendNotificationAsyncTask(ArrayList<String> users) {
            this.usersArrayList = users;
        }

        @Override

        protected JSONObject doInBackground(String... params) {
            try {
                api = getResources().getString(R.string.server_url) + "send_notification1.php";
                jsonParams = new JSONObject();
                jsonArray = new JSONArray();

                // Each entry is sent encoded by CommonUtils under the key username.
                for (String name : usersArrayList) {
                    JSONObject tempJsonPost = new JSONObject();
                    tempJsonPost.put("username", CommonUtils.encodeString(name));
                    jsonArray.put(tempJsonPost);
                }
                jsonParams.put("gr_id", params[0]);
                jsonParams.put("gr_code", params[1]);
                jsonParams.put("gr_name", params[2]);
                jsonParams.put("gr_created_at", params[3]);
                jsonParams.put("message_created_at", params[6]);
                jsonParams.put("input", params[4]);
                jsonParams.put("user_name", CommonUtils.encodeString(params[5]));
                jsonParams.put("userlist", jsonArray);
                jsonParams.put("message_id", params[7]);
                return new ServerRequest(api, jsonParams).postRequest();
            } catch (JSONException e) {
                return Excpetion2JSON.getJSON(e);
            } catch (Exception e) {
                return Excpetion2JSON.getJSON(e);
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("response", result.toString());

        }
    }

    /**
     * Asks the server to delete a message behind a modal spinner. The parameters are sender, time,
     * group id, code, user id, group name, list position and unique id.
     */
    public class DeleteItemAsyncTask extends AsyncTask<String, Void, JSONObject> {
        JSONObject jsonParams;
        String api, timeLocal;
        JSONArray jsonArray;
        ProgressDialog progress = new ProgressDialog(GroupChatActivitySupriya.this);
        String pos, uniqueMessageId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("deleting....");
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {

                // type is always sent as 0 from this screen.
                api = getResources().getString(R.string.server_url) + "delete_notification.php";
                jsonParams = new JSONObject();
                jsonArray = new JSONArray();
                jsonParams.put("gr_id", params[2]);
                jsonParams.put("gr_code", params[3]);
                jsonParams.put("gr_name", params[5]);
                jsonParams.put("message_time_stamp", params[1]);
                jsonParams.put("user_name", CommonUtils.encodeString(params[0]));
                jsonParams.put("user_id", params[4]);
                jsonParams.put("type", 0);
                pos = params[6];
                uniqueMessageId = params[7];
                timeLocal = params[1];
                return new ServerRequest(api, jsonParams).postRequest();
            } catch (JSONException e) {
                return Excpetion2JSON.getJSON(e);
            } catch (Exception e) {
                return Excpetion2JSON.getJSON(e);
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The spinner is dismissed first; after that, nothing else runs for a destroyed
            // screen.
            if (!isDestroyed() && progress.isShowing()) {
                progress.dismiss();
            }
            if (GroupChatActivitySupriya.this == null || isDestroyed()) {
                Log.e("Offline post", "On Destroyed");
                return;
            }
            try {
                // Status 1 broadcasts the delete marker, updates the row in the adapter and
                // deletes the stored row. A reply without a result key throws at the next check
                // and is caught.
                if (result.getInt("status") == 1) {
                    updateDeleteStatusinChannel(Integer.parseInt(pos));
                    chatMessageAdapter.updateDeleteMessage(pos);
                    ChatDataOperation chatDataOperation = new ChatDataOperation();
                    chatDataOperation.deleteGrpChat(uniqueMessageId, "From onPostExecute of the delete method");

                }
                if (result.getInt("result") == -4) {
                    AlertUtils.showAlert(GroupChatActivitySupriya.this, "Failed to Connect");
                }


            } catch (JSONException e) {
                Log.e("===", "==catch==" + e);
                e.printStackTrace();
            }


        }
    }

    public ChatMessageAdapterSupriya getChatMessageAdapter() {
        return chatMessageAdapter;
    }

    /**
     * Leaving the screen stops playback and drops both channels and the update receiver; onResume
     * restores them.
     */
    @Override
    protected void onPause() {
        chatMessageAdapter.stopMediaPlayer();
        super.onPause();
        Log.e(TAG, "OnPause called");
        unsubscribeChannel();
        // Must match the register in onResume, since unregistering an unregistered receiver
        // throws.
        unregisterReceiver(updateAdapterReceiver);
    }

    /**
     * Rebuilds the clients on every resume and fetches history, so messages sent while paused are
     * merged in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerupdateAdapterReceiver();
        unsubscribeChannel();
        initPubNub();
        initChannels();
        checkhistory();
    }

    /**
     * Writes the bitmap as myDir/HHmmssIMG.jpg, replacing any file from the same second, and
     * stores the HHmmss text in timeStamp. Only the folder is returned. Write errors are printed,
     * and the folder is returned anyway.
     */
    public String saveImage(Bitmap myBitmap) {
        SimpleDateFormat s = new SimpleDateFormat("HHmmss");
        timeStamp = s.format(new Date());
        String fname = timeStamp + "IMG.jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            myBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDir.getPath();
    }

    /**
     * Decodes FINAL_IMAGE_VIDEO and rotates it by the EXIF orientation read from file; every
     * caller passes FINAL_IMAGE_VIDEO, so both name the same image. Orientations other than 90,
     * 180 and 270 keep the identity matrix.
     */
    public Bitmap rotateImage(String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(FINAL_IMAGE_VIDEO);
        try {
            ExifInterface exif = new ExifInterface(file);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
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

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
