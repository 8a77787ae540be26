/*
 * Runs the third sign-up step: it collects a user handle and an optional profile photo for the
 * group held in SessionData, then sends them through SignUpAsyncTask. The photo comes from the
 * camera or the gallery. Either way the chosen file path lands in FINAL_IMAGE, and setImage turns
 * it into userProfileImage, which the sign-up task receives. On a successful response,
 * doPostExecute stores the new user in the session and the local database, records guid and opens
 * SignUpFour. Back uses guid to decide whether to delete just this user or the whole group,
 * locally and through DeleteGroupUserAsytnctask, then closes the screen.
 */
package com.renrorex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TextUtils;
import com.renrorex.asynctask.DeleteGroupUserAsytnctask;
import com.renrorex.asynctask.SignUpAsyncTask;
import com.renrorex.database.GroupDataOperation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpThree extends AppCompatActivity implements SignUpAsyncTask.SignupCallBack, DeleteGroupUserAsytnctask.GroupUserDeleteCallBack {
    /**
     * Built in onCreate by joining the session's group code and group name, so code "123" and name
     * "Team" give "123Team".
     */
    String channel_name;
    EditText ed_handle;
    ImageView img_pro_photo, img_delete;
    Button btn_next, btn_back;

    /**
     * Local path of the chosen photo, or null when none is chosen; the camera path is set before
     * the camera launches, because the capture result is read from this path and not from the
     * returned intent.
     */
    private String FINAL_IMAGE = null;
    /**
     * Stays empty until doPostExecute gets a successful sign-up, so Back can tell whether a user
     * row exists to delete.
     */
    private String guid = "";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; the
     * two values must differ.
     */
    private int CAPTURE_IMAGE = 0;
    private int GALLARY_IMAGE = 1;

    SessionData sessionData;
    GroupDataOperation groupDataOperation;
    /**
     * Image handed to SignUpAsyncTask; null means the sign-up sends no photo.
     */
    private Uri userProfileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_three);
        sessionData = new SessionData(SignUpThree.this);
        groupDataOperation = new GroupDataOperation();
        channel_name = sessionData.getGrCode() + sessionData.getGroupName();

        ed_handle = findViewById(R.id.ed_handle);
        img_pro_photo = findViewById(R.id.img_pro_photo);
        img_delete = findViewById(R.id.img_delete);

        btn_next = findViewById(R.id.btn_next);
        btn_back = findViewById(R.id.btn_back);

        img_pro_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String group_id = sessionData.getGroupId();

                // Once a user was created, only that user is removed; otherwise the group created
                // on the previous screen is removed, and "0" is passed as the user id.
                if (!guid.equals("")){
                    groupDataOperation.deleteUser(guid, group_id);
                    new DeleteGroupUserAsytnctask(SignUpThree.this, SignUpThree.this).execute(group_id, guid);
                }
                else{
                    groupDataOperation.deleteGroup(group_id);
                    new DeleteGroupUserAsytnctask(SignUpThree.this, SignUpThree.this).execute(group_id, "0");
                }
                // The screen closes right after starting the delete task, without waiting for its
                // response in deleteExecute.
                finish();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection only the network alert is shown, and nothing is validated
                // or sent.
                if (CommonUtils.isConnectedToInternet(SignUpThree.this)) {

                    String group_id = sessionData.getGroupId();
                    final String handle = ed_handle.getText().toString().trim();
                    String deviceToken;
                    String device_id = sessionData.getDEVICEID();
                    // "-1" means no stored device id yet; fall back to the Firebase token
                    if (device_id.equals("-1")) {
                        deviceToken = FirebaseInstanceId.getInstance().getToken();
                    } else {
                        deviceToken = device_id;
                    }
                    // The user id is set to "1" before the request is sent, whatever the server
                    // later answers.
                    sessionData.setUserId("1");
                    Log.e("FINAL_IMAGE", "" + FINAL_IMAGE);
                    // The handle is trimmed first, so a handle made only of spaces counts as empty
                    // and shows the alert.
                    if (handle.equals("") || handle == null) {
                        CommonUtils.showAlert(SignUpThree.this, getString(R.string.sign_up));

                    } else {
                        // Only the handle is encoded; the photo goes through the constructor, not
                        // the argument list.
                        new SignUpAsyncTask(SignUpThree.this, SignUpThree.this, userProfileImage).execute(group_id, CommonUtils.encodeString(handle), "", deviceToken, "1");
                    }
                } else {
                    AlertUtils.showNetworkAlert(SignUpThree.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the path and the Uri along with the preview, so the next sign-up
                // sends no photo.
                img_pro_photo.setImageResource(R.drawable.pick_user);
                FINAL_IMAGE = null;
                userProfileImage = null;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("data==", "" + data);
        if (requestCode == CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // A cancelled capture skips this, which leaves the preview and userProfileImage as
                // they were, although FINAL_IMAGE already holds the new file path set in
                // selectImage.
                setImage(FINAL_IMAGE);
            }
        } else if (requestCode == GALLARY_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                // The picked content Uri is turned into a file path by reading the MediaStore DATA
                // column of the first row of the query.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                FINAL_IMAGE = c.getString(columnIndex);
                c.close();
                setImage(FINAL_IMAGE);
            }
        }
    }

    public void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Options are matched by their label text, so the labels in the array and in these
                // checks must stay identical.
                if (options[which].equals("Take Photo")) {

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // Names look like IMG_ followed by date and time to the second and .png, so
                    // two captures in the same second get the same file name.
                    File f = new File(Environment.getExternalStorageDirectory(), "IMG_" + timeStamp + ".png");
                    FINAL_IMAGE = f.toString();

                    // From Android N on, file:// URIs can't be shared; use the FileProvider
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // FileProvider.getUriForFile throws unless a provider with the authority
                        // package name plus ".provider" is declared for the app.
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(SignUpThree.this, getApplicationContext().getPackageName() + ".provider", f));
                        startActivityForResult(intent, CAPTURE_IMAGE);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                        startActivityForResult(intent, CAPTURE_IMAGE);
                    }
                } else if (options[which].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLARY_IMAGE);

                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    private void setImage(String path) {

        if (!TextUtils.isNullOrEmpty(path)) {
            userProfileImage = Uri.parse(path);
        }

        Picasso.get().load(Uri.parse("file://" + path)).into(img_pro_photo);
    }

    @Override
    public void doPostExecute(JSONObject response) {
        try {
            int status = response.getInt("status");
            // Only status 1 counts as success; -1 and every other status show the server's message
            // the same way.
            if (status == 1) {
                // gr_gu_id comes only with a successful sign-up, so it is read after the status.
                long gr_gu_id = response.getInt("gr_gu_id");
                JSONObject user_data = response.getJSONObject("user");
                // gu_id is kept both in the session and in guid; guid is what Back later uses to
                // delete this user.
                sessionData.setGuId(user_data.getString("gu_id"));
                guid = user_data.getString("gu_id");

                GroupDataOperation groupDataOperation = new GroupDataOperation();
                // The join time is converted from UTC to local time, and the input and output use
                // the same pattern.
                groupDataOperation.insertUsers(user_data.getLong("gu_id"), user_data.getLong("gr_id"), gr_gu_id,
                        user_data.getString("gu_name"),
                        user_data.getString("gu_photo"),
                        user_data.getString("gu_device_id"),
                        DateConversion.convertUTCToLocalTime(user_data.getString("gu_join_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"),
                        user_data.getInt("gu_admin"), user_data.getInt("gu_logout"));
                // This screen stays open, so Back from SignUpFour returns here with guid already
                // set.
                startActivity(new Intent(SignUpThree.this, SignUpFour.class));

            } else if (status == -1) {

                CommonUtils.showAlert(SignUpThree.this, response.getString("message"));

            } else {
                CommonUtils.showAlert(SignUpThree.this, response.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("doPostExecute=", "catch");
            // optString is used here so that a missing message does not throw again inside the
            // handler.
            CommonUtils.showAlert(SignUpThree.this, response.optString("message"));
        }
    }

    @Override
    public void deleteExecute(final JSONObject response) {
        try {
            // Only a status of 1 is logged; other statuses and parse errors cause no action.
            int status = response.getInt("status");
            if (status == 1) {
                Log.e("deleteExecute", "deleteExecute");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
