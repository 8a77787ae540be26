/*
 * Screen for joining a group by typing a code or scanning a QR code, or for opening group
 * creation. onCreate runs init (binds views, builds SessionData and GroupDataOperation, starts
 * MyService, sends a one-time shortcut broadcast), then setupDefault (picks the mode from the
 * intent or sends logged-in users to HomeActivity, wires the code field, copies bundled files to
 * cache), then setupEvents. Typed and scanned codes both get a local duplicate check through
 * checkGroupCode before JoinGroupAsyncTask runs. Its JSON reply comes back in doPostExecute, which
 * stores the group in SessionData and the local database and opens CreateGroupActivity or
 * WebActivity depending on whether the group has a URL.
 */
package com.renrorex.creategroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.FileUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TextUtils;
import com.renrorex.activities.HomeActivity;
import com.renrorex.activities.SplashActivity;
import com.renrorex.activities.WebActivity;
import com.renrorex.asynctask.JoinGroupAsyncTask;
import com.renrorex.base.BaseActivity;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.services.MyService;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrJoinActivity extends BaseActivity implements JoinGroupAsyncTask.JoinGroupCallBack {

    private final String TAG = CreateOrJoinActivity.class.getSimpleName();
    private LinearLayout btnCreateGrp;
    private LinearLayout btnJoinGrp;
    private IntentIntegrator qrScan;
    private Button btnClearCode;
    private ImageView backIcon;
    private PinEntryEditText edtGroupCode;
    private boolean isSubmit = false;
    /**
     * Local id returned by checkGroupCode for a scanned code; a value above zero means the group
     * is already stored here.
     */
    private long grid;
    private GroupDataOperation homeDataOperation;
    SessionData sessionData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, so those
        // results fall through to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled or produced no text.
            if (result.getContents() == null) {
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                //if qr contains data
                sessionData.setGrCode(result.getContents());
                grid = homeDataOperation.checkGroupCode(result.getContents());
                // A positive id means this code is already joined locally, so no join request is
                // sent.
                if (grid > 0) {
                    CommonUtils.showAlert(this, getString(R.string.join_code_duplicate));

                } else {
                    // Connectivity was already checked in the join button's handler before the
                    // scan was started.
                    new JoinGroupAsyncTask(this, CreateOrJoinActivity.this).execute(result.getContents());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init looks up views, or findViewById would return null.
        setContentView(R.layout.activity_create_or_join);

        // Order matters: setupDefault and setupEvents use the views and helpers that init creates.
        init();
        setupDefault();
        setupEvents();

    }

    private void init() {
        btnCreateGrp = (LinearLayout) findViewById(R.id.layout_create_group);
        btnJoinGrp = (LinearLayout) findViewById(R.id.layout_join_group);
        edtGroupCode = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        btnClearCode = (Button) findViewById(R.id.btn_accept_code);
        backIcon = (ImageView) findViewById(R.id.img_back);
        sessionData = new SessionData(this);
        homeDataOperation = new GroupDataOperation();
        qrScan = new IntentIntegrator(this);
        // Runs on every onCreate; starting a service that is already running only delivers another
        // start command to it.
        startService(new Intent(this, MyService.class));

        //checking is app is installed
        if (!sessionData.getIsAppInstalled()) {
            createShortcut();
            sessionData.setIsAppInstalled(true);
        }

    }

    public void createShortcut() {

        // Launcher broadcast asking for a home-screen icon that opens SplashActivity; "duplicate"
        // false asks the launcher not to add a second copy.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.app_icon));
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
        shortcutIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
        sendBroadcast(shortcutIntent);

    }

    private void setupDefault() {

        // Three cases: extra present and true gives join-only mode with a back icon; extra present
        // but false changes nothing; extra absent sends a logged-in user on to HomeActivity.
        if (getIntent().hasExtra(AppConstants.intentIsFromHomeActivity)) {
            if (getIntent().getBooleanExtra(AppConstants.intentIsFromHomeActivity, false)) {
                btnCreateGrp.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateOrJoinActivity.this.finish();
                    }
                });
            }
        } else {
            if (getApp().getChatPreference().isUserLoggedIn()) {
                startActivity(new Intent(this, HomeActivity.class));
                // Finishing removes this screen so going back from HomeActivity does not return
                // here.
                this.finish();
            }
        }

        edtGroupCode.setImeActionLabel("Go", KeyEvent.KEYCODE_ENTER);

        edtGroupCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; other actions return false so the keyboard's
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    return true;
                }
                return false;
            }
        });

        edtGroupCode.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // Submits as soon as the sixth character is typed; a shorter code needs the
                // keyboard action instead.
                if (str.length() == 6) {
                    submitForm();
                }
            }
        });

        edtGroupCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == event.KEYCODE_DEL)
                    btnClearCode.setVisibility(View.VISIBLE);
                // Final visibility follows the current text: empty text hides the clear button and
                // any text shows it. Returning false lets the field still process the key.
                if (edtGroupCode.getText().toString().length() == 0) {
                    btnClearCode.setVisibility(View.INVISIBLE);
                } else {
                    btnClearCode.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Each tap removes only the last character, e.g. "1234" becomes "123" with the cursor
        // moved to the end; the button hides once the text is empty.
        btnClearCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = edtGroupCode.getText().toString();
                if (data.length() > 0) {
                    edtGroupCode.setText(data.substring(0, data.length() - 1));
                    edtGroupCode.setSelection(edtGroupCode.getText().length());
                }
                if (edtGroupCode.getText().toString().length() == 0) {
                    btnClearCode.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A long press clears the whole code. Returning false leaves the long press unconsumed, so
        // the click listener from setupEvents can still fire on release.
        btnCreateGrp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                edtGroupCode.setText("");
                btnClearCode.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // Copies the bundled tone and default image into the external cache only when they are
        // missing.
        saveNotificationTone();

        // "-1" marks a sound setting that was never chosen; it defaults to "on" the first time.
        if (sessionData.getIsSoundOn().equalsIgnoreCase("-1")) {
            sessionData.setIsSoundOn("on");
        }


    }

    private void setupEvents() {
        btnCreateGrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreateOrJoinActivity.this, CreateGroupActivity.class));
            }
        });

        btnJoinGrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionData.setFROM("-1");
                if (CommonUtils.isConnectedToInternet(CreateOrJoinActivity.this)) {
                    // The scanner's result returns through onActivityResult.
                    qrScan.initiateScan();

                } else {
                    CommonUtils.showAlert(CreateOrJoinActivity.this, getString(R.string.check_network));
                }
            }
        });
    }

    private void submitForm() {
        BDevice.hideSoftKeyboard(this);
        isSubmit = true;
        // An empty field shows an alert and clears isSubmit, so nothing below runs.
        if (TextUtils.isNullOrEmpty(edtGroupCode.getText())) {
            AlertUtils.showAlert(this, "Enter the code to join group");
            isSubmit = false;
        }
        if (isSubmit) {
            // Trimmed, so if only spaces were typed the empty-string branch below shows
            // join_code_warn.
            String groupCode = edtGroupCode.getText().toString().trim();
            sessionData.setGrCode(groupCode);
            // The local lookup runs before the connectivity check, so it happens even when
            // offline.
            long existingGroupId = homeDataOperation.checkGroupCode(groupCode);
            if (CommonUtils.isConnectedToInternet(this)) {
                if (!groupCode.equals("")) {
                    if (existingGroupId > 0) {
                        CommonUtils.showAlert(this, getString(R.string.join_code_duplicate));
                    } else {
                        new JoinGroupAsyncTask(this, CreateOrJoinActivity.this).execute(groupCode);
                    }
                } else {
                    CommonUtils.showAlert(this, getString(R.string.join_code_warn));
                }

            } else {
                CommonUtils.showAlert(this, getString(R.string.check_network));
            }

        }
    }

    private void saveNotificationTone() {
        // Whether these two files exist decides if the copy tasks run; the paths must match the
        // names the tasks write.
        File fileDir = new File(this.getExternalCacheDir() + "/Notification_tone/Birds_tone.mp3");
        File defaultImageDir = new File(this.getExternalCacheDir() + "/defaultImage/defaultImage.png");
        if (!fileDir.exists()) {
            // Copying runs in a background task so file I/O stays off the UI thread.
            new saveAsyncTask().execute();
        } else {
            Log.e(TAG, "Tone already saved  successfully");
        }
        if (!defaultImageDir.exists()) {
            new saveAsyncImageTask().execute();
        } else {
            Log.e(TAG, "Default image already saved  successfully");
        }
    }

    @Override
    public void doPostExecute(JSONObject object) {
        try {
            // Status 1 is success and any other value shows code_ckeck_warn; a missing key throws
            // JSONException, which is caught below.
            int status = object.getInt("status");
            if (status == 1) {
                JSONArray groupMembers = object.getJSONArray("users");
                // The member count is stored as a string, e.g. three users gives "3".
                sessionData.setUsers(groupMembers.length() + "");
                for (int i = 0; i < groupMembers.length(); i++) {
                    JSONObject group_data = groupMembers.getJSONObject(i);
                    // For each member, the stored name and photo are updated by group id and user
                    // id.
                    homeDataOperation.updateuserPhotoinGroup(group_data.getString("gr_id"),
                            group_data.getString("gu_id"),
                            group_data.getString("gu_name"),
                            group_data.getString("gu_photo"));
                }
                JSONObject group = object.getJSONObject("group");
                sessionData.setGroupId(group.getString("gr_id"));
                sessionData.setGroupName(group.getString("gr_name"));
                sessionData.setGrCode(group.getString("gr_code"));
                sessionData.setGrPhoto(group.getString("gr_photo"));
                sessionData.setGrDescription(group.getString("gr_description"));
                // Creation time is converted from UTC to local time, using the same pattern for
                // input and output.
                sessionData.setGrCreatedAt(DateConversion.convertUTCToLocalTime(group.getString("gr_created_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                // Join time is the device's current time in milliseconds.
                sessionData.setGrJoinedAt(new Date().getTime());
                // gr_code is read as a number for the database, so a non-numeric code throws here
                // after the session has already been updated; the catch then shows code_ckeck_warn.
                homeDataOperation.insertGroup(group.getLong("gr_id"),
                        group.getString("gr_name"),
                        group.getString("gr_url"),
                        group.getString("gr_description"),
                        group.getLong("gr_code"),
                        DateConversion.convertUTCToLocalTime(group.getString("gr_created_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"),
                        group.getString("gr_photo"), 0, group.getInt("gr_status"), group.getInt("gr_shutdown"),0);
                // An empty gr_url opens CreateGroupActivity with IS_FROM_JOIN; otherwise
                // WebActivity opens with both flags. Name, URL and description are passed through
                // decodeString, while id and photo are passed unchanged.
                if (group.getString("gr_url").equalsIgnoreCase("")) {
                    startActivity(new Intent(this, CreateGroupActivity.class).putExtra(AppConstants.IS_FROM_JOIN, true).putExtra("gr_id", group.getString("gr_id")).putExtra("gr_name", CommonUtils.decodeString(group.getString("gr_name"))).putExtra("gr_url", CommonUtils.decodeString(group.getString("gr_url"))).putExtra("gr_description", CommonUtils.decodeString(group.getString("gr_description"))).putExtra("gr_photo", group.getString("gr_photo")));
                } else {
                    startActivity(new Intent(this, WebActivity.class).putExtra(AppConstants.IS_FROM_CREATE, true).putExtra(AppConstants.IS_FROM_JOIN, true).putExtra("gr_id", group.getString("gr_id")).putExtra("gr_name", CommonUtils.decodeString(group.getString("gr_name"))).putExtra("gr_url", CommonUtils.decodeString(group.getString("gr_url"))).putExtra("gr_description", CommonUtils.decodeString(group.getString("gr_description"))).putExtra("gr_photo", group.getString("gr_photo")));
                }
            } else {
                CommonUtils.showAlert(this, getString(R.string.code_ckeck_warn));
            }

        } catch (JSONException e) {
            // Every JSON failure, including a missing field or a non-numeric id or code, ends in
            // the same warning; session values written before the failure stay set.
            e.printStackTrace();
            CommonUtils.showAlert(this, getString(R.string.code_ckeck_warn));
        }
    }

    /**
     * Copies the raw notification sound into the external cache as
     * Notification_tone/Birds_tone.mp3, the path saveNotificationTone checks.
     */
    private class saveAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int[] sound = new int[]{R.raw.himasu_notification_sound};
            for (int i = 0; i < sound.length; i++) {

                try {
                    String path = CreateOrJoinActivity.this.getExternalCacheDir() + "/Notification_tone";
                    File dir = new File(path);

                    // mkdirs returns false when the folder already exists, so isDirectory covers
                    // that case; the copy runs only once the folder is there.
                    if (dir.mkdirs() || dir.isDirectory()) {

                        int raw = sound[i];
                        FileUtils.CopyRAWtoSDCard(CreateOrJoinActivity.this, raw, path + File.separator + "Birds_tone" + "." + "mp3");

                    }

                } catch (IOException e) {
                    // The failure is only logged; if no file was written, the existence check
                    // tries the copy again on a later launch.
                    Log.e(TAG, "Tone failed  successfully");

                    e.printStackTrace();
                }
            }
            return null;
        }
    }


    /**
     * Same pattern as saveAsyncTask, copying the profile_image drawable to
     * defaultImage/defaultImage.png in the external cache.
     */
    private class saveAsyncImageTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            try {
                String path = CreateOrJoinActivity.this.getExternalCacheDir() + "/defaultImage";
                File dir = new File(path);

                if (dir.mkdirs() || dir.isDirectory()) {
                    FileUtils.CopyRAWtoSDCard(CreateOrJoinActivity.this, R.drawable.profile_image, path + File.separator + "defaultImage" + "." + "png");

                }

            } catch (IOException e) {
                // Toasts must be shown on the UI thread
                CreateOrJoinActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CreateOrJoinActivity.this, "defaultImage failed  successfully", Toast.LENGTH_LONG).show();
                    }
                });

                e.printStackTrace();
            }

            // AsyncTask<Void, Void, Void> needs a return value, so null is returned whether or not
            // the copy succeeded.
            return null;
        }
    }
}
