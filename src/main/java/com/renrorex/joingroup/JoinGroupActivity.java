/*
 * Lets the user join a group either by typing a group code or by scanning a QR code, then saves
 * the joined group locally and opens the next screen. Both entry paths store the code in
 * SessionData, look it up with GroupDataOperation.checkGroupCode, and start JoinGroupAsyncTask
 * only when that lookup is not positive. The task reports back through doPostExecute, which writes
 * the group and its members to SessionData and the local database, then finishes this activity. A
 * ConnectivityReceiver is registered in onCreate and unregistered in onDestroy, and it keeps the
 * app-wide internet status current while the screen is open.
 */
package com.renrorex.joingroup;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.renrorex.R;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TextUtils;
import com.renrorex.activities.WebActivity;
import com.renrorex.asynctask.JoinGroupAsyncTask;
import com.renrorex.base.BaseActivity;
import com.renrorex.creategroup.CreateGroupActivity;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.network.ConnectivityReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupActivity extends BaseActivity implements View.OnClickListener, JoinGroupAsyncTask.JoinGroupCallBack{
    Toolbar toolbar;
    private TextInputLayout txtLayoutEntCode;
    private TextInputEditText edtEntGrpCode;
    private IntentIntegrator qrScan;
    private SessionData sessionData;
    private GroupDataOperation homeDataOperation;
    /**
     * Result of the local code lookup for a scanned code; a positive value stops the join request.
     */
    private long grid;
    /**
     * mIsConnListenerRegistered tells onDestroy whether unregistering is needed; isSubmit is
     * recomputed on every submitForm call.
     */
    private boolean mIsConnListenerRegistered, isSubmit = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those are passed to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // No contents means the scan produced no code, for example when it was cancelled.
            if (result.getContents() == null) {
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                sessionData.setGrCode(result.getContents());

                grid = homeDataOperation.checkGroupCode(result.getContents());

                // A positive lookup result means the code is already stored locally, so an alert
                // is shown and no request is sent.
                if(grid > 0){
                    CommonUtils.showAlert(JoinGroupActivity.this, getString(R.string.join_code_duplicate));
                }else {
                    new JoinGroupAsyncTask(this, this).execute(result.getContents());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The flag is set just before registering, so onDestroy only unregisters a receiver this
     * method registered.
     */
    private void registerReceiver() {
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mIsConnListenerRegistered = true;
        registerReceiver(mConnectionListener, netFilter);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: init must find the views before setupDefault and setupEvents use them.
        super.onCreate(bundle);
        setContentView(R.layout.activity_join_group);
        registerReceiver();
        init();
        setupDefault();
        setupEvents();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setPageTitle("Join a group", false);
        setLeftDrawable(R.drawable.ic_back);

        txtLayoutEntCode = findViewById(R.id.txt_layout_ent_code);
        edtEntGrpCode = findViewById(R.id.edt_ent_grp_code);

        findViewById(R.id.btn_scan_qr).setOnClickListener(this);
        findViewById(R.id.btn_join_grp).setOnClickListener(this);
        qrScan = new IntentIntegrator(this);
        sessionData = new SessionData(this);
        homeDataOperation = new GroupDataOperation();
    }

    private void setupDefault() {
        // Ripple drawables need API 21 or higher, so older devices keep the layout's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.btn_scan_qr).setBackgroundResource(R.drawable.ripple_effect);
            findViewById(R.id.btn_join_grp).setBackgroundResource(R.drawable.ripple_effect);
        }
    }

    private void setupEvents() {
        edtEntGrpCode.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes the error set by validateName as soon as the field holds text again.
                if (TextUtils.isEmpty(s.toString()) == false)
                    txtLayoutEntCode.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtEntGrpCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits just like the join button; returning true
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    return true;
                }
                return false;
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mConnectionListener != null) {
            // Unregistering can still throw, so the exception is only logged and does not break
            // teardown.
            try {
                if (mIsConnListenerRegistered) {
                    unregisterReceiver(mConnectionListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Hides the keyboard and validates the trimmed code. It then stores the code in the session
     * and looks it up locally. Only when the device is online does it either show the duplicate
     * alert or start the join task.
     */
    private void submitForm() {
        BDevice.hideSoftKeyboard(this);

        isSubmit = true;

        if (!validateName(txtLayoutEntCode, edtEntGrpCode, "Enter your code"))
            isSubmit = false;
        if (isSubmit) {

            String code = edtEntGrpCode.getText().toString().trim();
            sessionData.setGrCode(code);

            // The local lookup runs before the connectivity check, but its result is used only
            // when the device is online.
            long checkGroupCode = homeDataOperation.checkGroupCode(code);

            if (CommonUtils.isConnectedToInternet(this)) {
                if(!code.equals("")){
                    if(checkGroupCode > 0){
                        CommonUtils.showAlert(JoinGroupActivity.this, getString(R.string.join_code_duplicate));
                    }else {
                        new JoinGroupAsyncTask(this, this).execute(code);
                    }
                }else{
                    CommonUtils.showAlert(JoinGroupActivity.this, getString(R.string.join_code_warn));
                }
            } else {
                CommonUtils.showAlert(this, getString(R.string.check_network));
            }
        }
    }

    private boolean validateName(TextInputLayout txtLayout, TextInputEditText edtName, String errorMsg) {
        // Trimming means input made only of spaces counts as empty and shows errorMsg on the
        // layout.
        if (TextUtils.isNullOrEmpty(edtName.getText().toString().trim())) {
            txtLayout.setError(errorMsg);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_grp:
                submitForm();
                break;
            case R.id.btn_scan_qr:

                sessionData.setFROM("-1");

                // Scanning starts only when the device is online, because a scanned code goes
                // straight to the join task.
                if (CommonUtils.isConnectedToInternet(this)) {
                    qrScan.initiateScan();
                } else {
                    CommonUtils.showAlert(this, getString(R.string.check_network));
                }
                break;
        }
    }

    @Override
    public void onLeftActionClick(View view) {
        super.onLeftActionClick(view);
        finish();
    }

    @Override
    public void onBackPressed() {
        // finish is called again after super; this also covers any BaseActivity override of
        // onBackPressed.
        super.onBackPressed();
        finish();
    }

    private final ConnectivityReceiver mConnectionListener = new ConnectivityReceiver() {
        @Override
        public void onStateChange(boolean isConnected) {
            super.onStateChange(isConnected);
            // Each connectivity broadcast is copied into the application object, so other screens
            // can read the current status.
            getApp().setInternetStatus(isConnected);
        }
    };

    @Override
    public void doPostExecute(JSONObject jsonObject) {
        try {
            if (jsonObject.getInt("status") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("users");
                // The member count is stored as a string, for example a three-element users array
                // gives "3".
                sessionData.setUsers(jsonArray.length() + "");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject usersObject = jsonArray.getJSONObject(i);
                    // Store each member's name and photo for the joined group
                    homeDataOperation.updateuserPhotoinGroup(usersObject.getString("gr_id"), usersObject.getString("gu_id"), usersObject.getString("gu_name"), usersObject.getString("gu_photo"));
                }

                JSONObject groupObj = jsonObject.getJSONObject("group");

                sessionData.setGroupId(groupObj.getString("gr_id"));
                sessionData.setGroupName(groupObj.getString("gr_name"));
                sessionData.setGrCode(groupObj.getString("gr_code"));
                sessionData.setGrPhoto(groupObj.getString("gr_photo"));
                sessionData.setGrDescription(groupObj.getString("gr_description"));
                // The input and output patterns are the same, so only the time zone shift from UTC
                // to local time changes the value.
                sessionData.setGrCreatedAt(DateConversion.convertUTCToLocalTime(groupObj.getString("gr_created_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));


                // Here gr_code is read with getLong, while the session stores it as a string. A
                // code that cannot be parsed as a number throws JSONException after the session
                // fields are already set.
                homeDataOperation.insertGroup(groupObj.getLong("gr_id"), groupObj.getString("gr_name"), groupObj.getString
                        ("gr_url"), groupObj.getString("gr_description"), groupObj.getLong("gr_code"), DateConversion.convertUTCToLocalTime(groupObj.getString("gr_created_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"), groupObj.getString
                        ("gr_photo"), 0, groupObj.getInt
                        ("gr_status"), groupObj.getInt("gr_shutdown"), 0);
                // An empty gr_url opens CreateGroupActivity, otherwise WebActivity is opened. Both
                // receive decoded name, url and description, but the raw id and photo.
                if (groupObj.getString("gr_url").equalsIgnoreCase("")) {
                    startActivity(new Intent(this, CreateGroupActivity.class).putExtra("is_from_join", true)
                            .putExtra("gr_id", groupObj.getString("gr_id"))
                            .putExtra("gr_name", CommonUtils.decodeString(groupObj.getString("gr_name")))
                            .putExtra("gr_url", CommonUtils.decodeString(groupObj.getString("gr_url")))
                            .putExtra("gr_description", CommonUtils.decodeString(groupObj.getString("gr_description")))
                            .putExtra("gr_photo", groupObj.getString("gr_photo")));
                } else {
                    startActivity(new Intent(this, WebActivity.class).putExtra("is_from_join", true)
                            .putExtra("gr_id", groupObj.getString("gr_id"))
                            .putExtra("gr_name", CommonUtils.decodeString(groupObj.getString("gr_name")))
                            .putExtra("gr_url", CommonUtils.decodeString(groupObj.getString("gr_url")))
                            .putExtra("gr_description", CommonUtils.decodeString(groupObj.getString("gr_description")))
                            .putExtra("gr_photo", groupObj.getString("gr_photo")));
                }
                // Finishing removes the join screen, so pressing back from the next screen does
                // not return here.
                finish();
            } else {
                CommonUtils.showAlert(this, getString(R.string.code_ckeck_warn));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
