/*
 * Shows a group's members, fetched from the server, as a list on the private chat screen. onCreate
 * attaches an empty adapter, reads the group from the intent extras and starts
 * PrivateChatNotiAsyncTask with the group id. The task hands its JSON result back through
 * doPostExecute, which fills the list or shows an alert that closes the screen. Leaving the screen
 * goes through onBackMethod, which opens the group chat screen first when a preference flag marks
 * that this screen was reached from a notification.
 */
package com.renrorex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.adapter.PrivateChatListAdapter;
import com.renrorex.asynctask.PrivateChatNotiAsyncTask;
import com.renrorex.base.BaseActivity;
import com.renrorex.objects.PrivateChatLIstObj;
import com.renrorex.prefrence.ChatPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatListActivity extends BaseActivity implements PrivateChatNotiAsyncTask.PrivateChatCallBack {
    /**
     * Read from the extras; gr_code and gr_name are copied into every list item and into the
     * intent that reopens the group chat.
     */
    public String gr_id, gr_code, gr_name, user_name, gu_id;
    RecyclerView rv_user_list;
    PrivateChatListAdapter privateChatListAdapter;
    ArrayList<PrivateChatLIstObj> privateChatLIstObjArrayList;
    /**
     * Stays empty unless the intent carries gr_created_at; it is forwarded unchanged when the
     * group chat is reopened.
     */
    String groupCreatedAt = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat_list);
        setLeftDrawable(R.drawable.ic_back);
        setPageTitle("Private Chat", false);
        privateChatLIstObjArrayList=new ArrayList();
        rv_user_list=findViewById(R.id.rv_user_list);
        // Attached while still empty, so the RecyclerView has an adapter before the server reply
        // arrives.
        privateChatListAdapter=new PrivateChatListAdapter(getApplicationContext(),this, privateChatLIstObjArrayList);
        rv_user_list.setLayoutManager(new LinearLayoutManager(this));
        rv_user_list.setAdapter(privateChatListAdapter);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gr_id = extras.getString("gr_id");
            gr_code = extras.getString("gr_code");
            gr_name = extras.getString("gr_name");
            user_name = extras.getString("user_name");
            gu_id = extras.getString("gu_id");
            // The task reports back through doPostExecute; without extras no request is made and
            // the list stays empty.
            new PrivateChatNotiAsyncTask(this,this).execute(gr_id);
        }
        if (getIntent().hasExtra("gr_created_at"))
            groupCreatedAt = getIntent().getStringExtra("gr_created_at");


    }

    @Override
    public void onLeftActionClick(View v) {
        super.onLeftActionClick(v);
        onBackMethod();
    }
    /**
     * The notification flag is reset before the group chat is started, so the redirect happens
     * only once; is_admin is always sent as 1. Both branches finish this activity.
     */
    private void onBackMethod() {
        ChatPreference preference = new ChatPreference(this);
        if (preference.getIsFromNotificationToPrivateChat()) {
            preference.setIsFromNotificationToPrivateChat(false);
            Intent intent = new Intent(PrivateChatListActivity.this, GroupChatActivitySupriya.class);
            intent.putExtra("title","home");
            intent.putExtra("gr_name", gr_name);
            intent.putExtra("gr_code", gr_code);
            intent.putExtra("gr_id", gr_id);
            intent.putExtra("is_admin", 1);
            intent.putExtra("gr_created_at", groupCreatedAt);
            startActivity(intent);
            finish();
        } else {

            finish();
        }
    }
    /**
     * onBackMethod already finishes the activity, and super.onBackPressed still runs afterwards.
     */
    @Override
    public void onBackPressed() {
        onBackMethod();
        super.onBackPressed();
    }

    @Override
    public void doPostExecute(JSONObject resultJSON) throws JSONException {
        try {
            int status = resultJSON.getInt("status");

            if (status == 1) {
                JSONArray userList = resultJSON.getJSONArray("users");
                if(userList.length()>0) {
                    for (int i = 0; i < userList.length(); i++) {
                        JSONObject userJson = userList.getJSONObject(i);
                        PrivateChatLIstObj privateChatLIstObj = new PrivateChatLIstObj(userJson.getString("gu_id"),
                                userJson.getString("gr_id"),
                                CommonUtils.decodeString(userJson.getString("gu_name")),
                                userJson.getString("gu_photo"),
                                userJson.getString("gu_device_id"),
                                DateConversion.convertUTCToLocalTime(userJson.getString("gu_join_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"),
                                userJson.getString("gu_admin"),
                                userJson.getString("gu_logout"),
                                gr_code,
                                gr_name
                        );
                        privateChatLIstObjArrayList.add(privateChatLIstObj);
                    }
                    // Attaching a fresh adapter over the same list makes the RecyclerView rebind
                    // every row from the filled list.
                    privateChatListAdapter=new PrivateChatListAdapter(getApplicationContext(),this, privateChatLIstObjArrayList);
                    rv_user_list.setAdapter(privateChatListAdapter); privateChatListAdapter.notifyDataSetChanged();
                }else {
                    AlertUtils.showCommonAlertDialogWithNeutralButton(PrivateChatListActivity.this,
                            "", "No user in the group", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                }
            } else {
                // A status other than 1 shows the same alert as an empty users array, and its
                // button closes the screen.
                AlertUtils.showCommonAlertDialogWithNeutralButton(PrivateChatListActivity.this,
                        "", "No user in the group", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        } catch (JSONException e) {
            // A missing key ends the loop; items added before it are in the list, but the adapter
            // is not re-attached or notified.
            e.printStackTrace();
        }
    }
}
