/*
 * Shows which members of a chat group are online and which are offline. onCreate reads the group
 * and user from the intent extras and, when a network is available, builds the PubNub
 * configuration and subscribes to the group's channel with presence. A hereNow query collects the
 * UUIDs currently in the channel into arrayListUsers. showOnlineAsyncTask posts those UUIDs with
 * the group id to the server, and its reply fills onlineUserArrayList and the RecyclerView. Every
 * later presence event repeats the hereNow query and the server round trip, so the screen follows
 * joins and leaves until onDestroy unsubscribes and destroys the client.
 */
package com.renrorex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.Utils.ServerRequest;
import com.renrorex.Utils.TextUtils;
import com.renrorex.Utils.TouchImageView;
import com.renrorex.adapter.OnlineUserAdapter;
import com.renrorex.base.BaseActivity;
import com.renrorex.listeners.ZoomListener;
import com.renrorex.objects.OnlineUser;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUserActivity extends BaseActivity {

    PubNub pubnub;
    PNConfiguration config;
    public static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    /**
     * channel, user_id and gr_id come from the intent extras; user_id becomes the PubNub UUID,
     * which is the identity other clients see in their hereNow results.
     */
    String channel, user_id, user_name, gr_id;
    TextView tv_user_count;
    RecyclerView iv_online_user;
    /**
     * Rows shown by the adapter: online members first, then offline ones, rebuilt from each server
     * response.
     */
    public ArrayList<OnlineUser> onlineUserArrayList;
    OnlineUser onlineUser;
    ProgressDialog progressDialog;
    /**
     * Occupancy from the latest hereNow result; the header text shows this value, not the
     * usercount returned by the server.
     */
    int user_count;
    /**
     * Passed to every adapter so that tapping a photo opens it in the full-screen viewer built by
     * zoomImage.
     */
    ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void imageZoom(View v, String imageUrl) {
           zoomImage(imageUrl);
        }
    };
    /**
     * Field initialisers run before onCreate, so this adapter is built while onlineUserArrayList
     * is still null; onCreate replaces it with one over the real list before anything is attached.
     */
    OnlineUserAdapter onlineUserAdapter = new OnlineUserAdapter(this, onlineUserArrayList, zoomListener, gr_id, false);
    // Presence callbacks change it on PubNub's threads while showOnlineAsyncTask reads it in the background.
    List<String> arrayListUsers;
    /**
     * Flags read from the extras; an expired or shut-down group always shows zero users online,
     * and isGroupExpired is also handed to the adapter built from the server response.
     */
    private boolean isGroupExpired = false, isGroupLoggedOut = false, isGroupShutdown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_user);
        // Because the list is copy-on-write, iterating it takes a snapshot, so a clear or add from
        // a presence callback during that iteration never throws ConcurrentModificationException.
        arrayListUsers = new CopyOnWriteArrayList<>();
        onlineUserArrayList = new ArrayList();
        tv_user_count = findViewById(R.id.tv_online_user_count);
        iv_online_user =findViewById(R.id.iv_online_user);
        onlineUserAdapter = new OnlineUserAdapter(this, onlineUserArrayList, zoomListener, gr_id, false);
        iv_online_user.setLayoutManager(new LinearLayoutManager(this)); iv_online_user.setAdapter(onlineUserAdapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // Stays up, non-cancelable, until the first server response reaches onPostExecute, or is
        // dismissed at once when there is no network.
        progressDialog.show();

        Bundle extras = getIntent().getExtras();

        // All setup, the PubNub connection included, happens only when the intent carries extras.
        if (extras != null) {
            gr_id = extras.getString("gr_id");
            channel = extras.getString("channel");
            user_name = extras.getString("user_name");
            user_id = extras.getString("user_id");
            isGroupExpired = extras.getBoolean("isGroupExpired", false);
            isGroupLoggedOut = extras.getBoolean("isGroupLoggedOut", false);
            isGroupShutdown = extras.getBoolean("isGroupShutdown", false);
            setPageTitle(TextUtils.capitalizeFirstLetter(extras.getString("gr_name")), false);
            setLeftDrawable(R.drawable.ic_back);
            // initPubNub has to run before initChannels, because initChannels creates the client
            // from the config built there.
            if(CommonUtils.isConnectedToInternet(OnlineUserActivity.this)){
                initPubNub();
                initChannels();
            }else {
                CommonUtils.showAlert(this, getString(R.string.check_network));
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Only builds the configuration; no client exists until initChannels. The UUID is the user id,
     * and the origin and TLS setting come from resources.
     */
    private final void initPubNub() {
        config = new PNConfiguration();
        config.setPublishKey(PUBNUB_PUBLISH_KEY);
        config.setSubscribeKey(PUBNUB_SUBSCRIBE_KEY);
        config.setUuid(user_id);
        config.setOrigin(getString(R.string.pubnub_origin));
        config.setSecure(getResources().getBoolean(R.bool.pubnub_secure));
    }

    /**
     * Creates a fresh client, joins the channel with presence events, takes one occupancy snapshot
     * and then registers the presence listener. Clearing the UUID list first means a retry does
     * not keep entries gathered by the failed attempt.
     */
    private final void initChannels() {
        arrayListUsers.clear();
        pubnub = new PubNub(config);

        // withPresence makes PubNub deliver join, leave and timeout events for the channel to the
        // listener added below.
        pubnub.subscribe().channels(Arrays.asList(channel)).withPresence().execute();

        // includeUUIDs asks for the occupant list that is read below; includeState adds each
        // occupant's state, which is only printed.
        pubnub.hereNow()
                .channels(Arrays.asList(channel))
                .includeState(true)
                .includeUUIDs(true)
                .async(new PNCallback<PNHereNowResult>() {
                    @Override
                    public void onResponse(PNHereNowResult result, PNStatus status) {
                        // A null result is treated as a failed request; the status object is not
                        // inspected.
                        if (result == null) {
                            // Retry the whole setup while still online, releasing this client first
                            if(CommonUtils.isConnectedToInternet(OnlineUserActivity.this)){
                                pubnub.unsubscribeAll();
                                pubnub.destroy();
                                initPubNub();
                                initChannels();
                            }else {
                                CommonUtils.showAlert(OnlineUserActivity.this, getString(R.string.check_network));
                                progressDialog.dismiss();
                            }
                            return;
                        }
                        // One channel is queried, so user_count ends as that channel's occupancy:
                        // three occupants give three UUIDs and user_count 3. It is assigned inside
                        // the occupant loop, so an empty channel leaves it at its previous value,
                        // 0 on first load.
                        for (Map.Entry<String, PNHereNowChannelData> entry : result.getChannels().entrySet()) {
                            System.out.println("---");
                            System.out.println("channel:" + entry.getValue().getChannelName());
                            System.out.println("occupancy: " + entry.getValue().getOccupancy());
                            System.out.println("occupants:");

                            for (PNHereNowOccupantData occupant : entry.getValue().getOccupants()) {
                                System.out.println("uuid: " + occupant.getUuid() + " state: " + occupant.getState());
                                arrayListUsers.add(occupant.getUuid());
                                user_count = entry.getValue().getOccupancy();
                            }
                        }
                        // Sends the collected UUIDs to the server; the progress dialog is
                        // dismissed in the task's onPostExecute.
                        new showOnlineAsyncTask().execute(gr_id);
                    }
                });


        // Registered after the first query and kept for the life of the client; status and message
        // events are ignored.
        pubnub.addListener(new SubscribeCallback() {
            public void status(PubNub pubnub, PNStatus status) {
            }

            public void message(PubNub pubnub, PNMessageResult message) {

            }

            // Any presence event, whatever its type, triggers a full reload rather than an
            // incremental change to the list.
            public void presence(final PubNub pubnub, PNPresenceEventResult e) {

                Log.e("GG", "presence" + e.getState());
                // Cleared before the new query is sent, so a task that iterates the list before
                // the response arrives sends an empty user list.
                arrayListUsers.clear();
                Log.e("GG", "sender " + e.getUuid());
                Log.e("GG", "presenceString " + e.getEvent().toString());

                pubnub.hereNow()
                        .channels(Arrays.asList(channel))
                        .includeState(true)
                        .includeUUIDs(true)
                        .async(new PNCallback<PNHereNowResult>() {
                            @Override
                            public void onResponse(PNHereNowResult result, PNStatus status) {
                                // Unlike the first query, a failed refresh is dropped with no
                                // retry, and the screen keeps showing the previous result.
                                if (result == null) {

                                    return;
                                }
                                for (Map.Entry<String, PNHereNowChannelData> entry : result.getChannels().entrySet()) {

                                    for (PNHereNowOccupantData occupant : entry.getValue().getOccupants()) {
                                        System.out.println("uuid: " + occupant.getUuid() + " state: " + occupant.getState());
                                        arrayListUsers.add(occupant.getUuid());
                                        user_count = entry.getValue().getOccupancy();
                                    }
                                }
                                new showOnlineAsyncTask().execute(gr_id);
                            }
                        });
            }
        });
    }
    /**
     * Posts the channel's UUIDs with the group id to get_online.php and renders the reply; args[0]
     * is the group id.
     */
    public class showOnlineAsyncTask extends AsyncTask<String, Void, JSONObject> {
        JSONObject jsonParams;
        JSONArray jsonArray;
        String api;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds {"gr_id": ..., "userlist": [{"userid": ...}, ...]}. Any exception, including one
         * from the request itself, is passed to Excpetion2JSON and its JSON is returned instead of
         * being thrown.
         */
        protected JSONObject doInBackground(String... args) {
            try {
                api = getResources().getString(R.string.server_url) + "get_online.php";
                jsonParams = new JSONObject();
                jsonArray = new JSONArray();
                // Walks a snapshot of the copy-on-write list, so presence updates arriving during
                // this loop do not change this request.
                for (String userId : arrayListUsers) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid", userId);
                    jsonArray.put(jsonObject);
                }
                jsonParams.put("gr_id", args[0]);
                jsonParams.put("userlist", jsonArray);
                return new ServerRequest(api, jsonParams).postRequest();
            } catch (JSONException ex) {
                return Excpetion2JSON.getJSON(ex);
            } catch (Exception e) {
                return Excpetion2JSON.getJSON(e);
            }
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is shown only once, at creation, so later refreshes find it already
            // dismissed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e(TAG, "response of online user=" + result.toString());
            try {
                int status = result.getInt("status");
                int count = result.getInt("usercount");
                // For an expired or shut-down group the header always reads zero, whatever the
                // occupancy; otherwise it shows the hereNow count.
                if (isGroupExpired || isGroupShutdown) {
                    tv_user_count.setText("0 users onine");
                } else
                    tv_user_count.setText(user_count + " users online");
                // Cleared before the status check, so a status other than 1 leaves this list
                // empty, and the attached adapter is told so.
                onlineUserArrayList.clear();
                onlineUserAdapter.notifyDataSetChanged();

                // Online entries are added first with flag 0, then offline ones with flag 1, and
                // members whose gu_logout is "1" are left out of both. For example, an online
                // array of two in which one has gu_logout "1" yields a single row with flag 0.
                if (status == 1) {
                    // A missing online or offline array throws JSONException, caught below; rows
                    // added before that point stay in the list, but no new adapter is attached for
                    // them.
                    JSONArray onlineMemberslist = result.getJSONArray("online");
                    for (int i = 0; i < onlineMemberslist.length(); i++) {
                        JSONObject userJson = onlineMemberslist.getJSONObject(i);
                        String gu_name = CommonUtils.decodeString(userJson.getString("gu_name"));
                        String gu_photo = userJson.getString("gu_photo");
                        String gu_admin = userJson.getString("gu_admin");
                        String gu_logout = userJson.getString("gu_logout");
                        onlineUser = new OnlineUser(gu_name, 0, gu_photo, gu_admin);
                        if (!gu_logout.equalsIgnoreCase("1"))
                            onlineUserArrayList.add(onlineUser);
                    }
                    JSONArray offlineMemberslist = result.getJSONArray("offline");
                    for (int i = 0; i < offlineMemberslist.length(); i++) {
                        JSONObject userJson = offlineMemberslist.getJSONObject(i);
                        String gu_name = CommonUtils.decodeString(userJson.getString("gu_name"));
                        String gu_photo = userJson.getString("gu_photo");
                        String gu_admin = userJson.getString("gu_admin");
                        String gu_logout = userJson.getString("gu_logout");
                        onlineUser = new OnlineUser(gu_name, 1, gu_photo, gu_admin);
                        if (!gu_logout.equalsIgnoreCase("1"))
                            onlineUserArrayList.add(onlineUser);
                    }
                    // A new adapter is built because the one made in onCreate received gr_id
                    // before the extras were read and a fixed false for the expired flag.
                    onlineUserAdapter = new OnlineUserAdapter(OnlineUserActivity.this, onlineUserArrayList, zoomListener, gr_id, isGroupExpired);
                    iv_online_user.setAdapter(onlineUserAdapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when there was no network at startup, since the client is only created in
        // initChannels.
        if (pubnub != null) {
            pubnub.unsubscribeAll();
            pubnub.destroy();
        }
    }

    /**
     * Returns without opening anything for a null or empty path or the "no_image" value.
     */
    private void zoomImage(final String imagePath) {
        if (TextUtils.isNullOrEmpty(imagePath) || imagePath.equals("no_image"))
            return;

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.layout_full_image_with_close);
        final TouchImageView imgDisplay = dialog.findViewById(R.id.img_receipt);
        final ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // First tries Picasso's local cache only, through NetworkPolicy.OFFLINE; on a cache miss,
        // onError loads the same URL again with the default policy, which may use the network.
        Picasso.get()
                .load(imagePath)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.profile_image)
                .into(imgDisplay, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception ex) {
                        if (!TextUtils.isNullOrEmpty(imagePath)) {
                            progressBar.setVisibility(View.GONE);
                            // The spinner is hidden before this second load finishes, so the
                            // placeholder image shows until it completes.
                            Picasso.get()
                                    .load(imagePath)
                                    .placeholder(R.drawable.profile_image)
                                    .into(imgDisplay);
                        }
                    }
                });
        ImageView imgClose = dialog.findViewById(R.id.btn_dissmiss);
        dialog.setCancelable(true);
        // Cancelable, so the back key closes the viewer as well as the close button.
        dialog.show();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


}
