/*
 * Second join step: collects a handle and an optional profile photo, sends the sign-up through
 * SignUpAsyncTask and, on success, stores the returned user locally and restarts into HomeActivity
 * as a new task. Group name, code, user count and creation time come from SessionData, not from
 * extras. A photo comes either from the camera, whose target file path is chosen before launch, or
 * from the gallery, whose path is read from MediaStore. setImage turns that path into the Uri
 * handed to the task. doPostExecute is the task's callback and decides between going home and
 * showing the server message.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TextUtils;
import com.renrorex.asynctask.SignUpAsyncTask;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.GroupDataOperation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupTwo extends BaseActivity implements SignUpAsyncTask.SignupCallBack {

    TextView tv_grp_name, tv_group_expiry, tv_user_count;
    EditText edt_handle;
    ImageView img_user_dp, img_delete;
    Button btn_back, btn_next;

    SessionData sessionData;
    String channel_name;

    /**
     * Path of the chosen image, or null for none. For the camera it is set before the capture
     * starts and read again in onActivityResult, so it has to keep its value across that round
     * trip.
     */
    private String FINAL_IMAGE = null;
    /**
     * Request codes 0 and 1 tell the camera result apart from the gallery result in
     * onActivityResult.
     */
    private int CAPTURE_IMAGE = 0, GALLARY_IMAGE = 1;
    private Uri userProfileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_two);

        sessionData = new SessionData(this);

        // Concatenates code and name, so code "AB12" with name "Team" gives "AB12Team".
        channel_name = sessionData.getGrCode() + sessionData.getGroupName();

        tv_grp_name = findViewById(R.id.tv_grp_name);
        edt_handle = findViewById(R.id.edt_handle);
        img_user_dp = findViewById(R.id.img_user_dp);
        img_delete = findViewById(R.id.img_delete);
        tv_user_count = findViewById(R.id.tv_user_count);
        tv_group_expiry = findViewById(R.id.tv_group_expiry);
        btn_back = findViewById(R.id.btn_back);
        btn_next = findViewById(R.id.btn_next);

        // The name is stored encoded and decoded for display. The handle is encoded with
        // encodeString before it is sent.
        String groupName = CommonUtils.decodeString(sessionData.getGroupName());
        tv_grp_name.setText("You are now entering the " + groupName + " group");
        tv_user_count.setText("Currently there are  " + sessionData.getUsers() + " users");

        // The text shown comes from running getGroupExpiryTimeHour on the creation time and then
        // again on its own result.
        String localTime = sessionData.getGrCreatedAt();
        String expiryTime = CommonUtils.getGroupExpiryTimeHour(localTime);
        expiryTime = CommonUtils.getGroupExpiryTimeHour(expiryTime);

        tv_group_expiry.setText(expiryTime + " minute time left in the group");


        img_user_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isConnectedToInternet(JoinGroupTwo.this)) {
                    String groupId = sessionData.getGroupId();
                    String guName = edt_handle.getText().toString().trim();
                    String guPhoto = "";
                    String guDeviceId = sessionData.getDEVICEID();
                    // "-1" means no stored device id, and the Firebase instance token is used
                    // instead.
                    if (guDeviceId.equals("-1")) {
                        guDeviceId = FirebaseInstanceId.getInstance().getToken();
                    }

                    // The literal "0" is stored as the session user id and sent as the task's last
                    // parameter.
                    String grGuId = "0";
                    sessionData.setUserId(grGuId);

                    Log.e("FINAL_IMAGE", "" + FINAL_IMAGE);
                    // The handle is trimmed, so input made only of spaces counts as empty and
                    // shows the sign-up alert instead of sending.
                    if (guName.equals("") || guName == null) {
                        CommonUtils.showAlert(JoinGroupTwo.this, JoinGroupTwo.this.getString(R.string.sign_up));
                    } else {
                        // The photo travels as the Uri in the constructor while the guPhoto
                        // parameter stays empty. The parameters go in order: group id, encoded
                        // handle, photo, device id, grGuId.
                        SignUpAsyncTask signUpAsyncTask = new SignUpAsyncTask(JoinGroupTwo.this, JoinGroupTwo.this, userProfileImage);
                        signUpAsyncTask.execute(groupId, CommonUtils.encodeString(guName), guPhoto, guDeviceId, grGuId);
                    }
                } else {
                    AlertUtils.showNetworkAlert(JoinGroupTwo.this, new DialogInterface.OnClickListener() {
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
            public void onClick(View v) {
                // Clearing both the path and the Uri means the next sign-up sends no photo.
                img_user_dp.setImageResource(R.drawable.pick_user);
                FINAL_IMAGE = null;
                userProfileImage = null;
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultCode", "" + resultCode);
        // With EXTRA_OUTPUT set, the camera writes to the file chosen earlier, so its path is
        // taken from FINAL_IMAGE rather than from data.
        if (requestCode == CAPTURE_IMAGE && resultCode == RESULT_OK) {
            setImage(FINAL_IMAGE);
        } else if (requestCode == GALLARY_IMAGE && resultCode == RESULT_OK) {
            // Resolves the picked content Uri to a file path by reading the DATA column of the
            // first row.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            FINAL_IMAGE = cursor.getString(columnIndex);
            cursor.close();
            setImage(FINAL_IMAGE);
        }
    }

    public void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(JoinGroupTwo.this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals("Take Photo")) {
                    // Names the file "IMG_" plus a yyyyMMdd_HHmmss timestamp and ".png", in the
                    // external storage root.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f = new File(Environment.getExternalStorageDirectory(), "IMG_" + timeStamp + ".png");
                    FINAL_IMAGE = f.toString();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri photoURI = FileProvider.getUriForFile(JoinGroupTwo.this, getApplicationContext().getPackageName() + ".provider", f);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(intent, CAPTURE_IMAGE);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                        startActivityForResult(intent, CAPTURE_IMAGE);
                    }

                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(intent, GALLARY_IMAGE);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    private void setImage(String imagePath) {
        // userProfileImage is replaced only for a non-empty path. Uri.parse on a plain path gives
        // a Uri with no scheme.
        if (!TextUtils.isNullOrEmpty(imagePath)) {
            userProfileImage = Uri.parse(imagePath);
        }
        Picasso.get().load(Uri.parse("file://" + imagePath)).into(img_user_dp);

    }

    /**
     * Status 1 is success, and every other status shows the server message. gr_gu_id is read only
     * on success. A reply missing a field read here also shows its message.
     */
    @Override
    public void doPostExecute(JSONObject jsonObject) {
        try {
            int status = jsonObject.getInt("status");

            if (status == 1) {
                // gr_gu_id is read from the top level of the reply and every other user field from
                // the nested "user" object.
                long grGuId = jsonObject.getLong("gr_gu_id");
                JSONObject user = jsonObject.getJSONObject("user");
                String guId = user.getString("gu_id");
                sessionData.setGuId(guId);

                GroupDataOperation homeDataOperation = new GroupDataOperation();
                // gu_id is read twice: as a string for the session and as a long for the local
                // database row.
                long guDbId = user.getLong("gu_id");
                long grDbId = user.getLong("gr_id");
                String guName = user.getString("gu_name");
                String guPhoto = user.getString("gu_photo");
                String guDeviceId = user.getString("gu_device_id");
                // The join time is converted from UTC to local time, with the same pattern for
                // input and output.
                String guJoinDate = DateConversion.convertUTCToLocalTime(user.getString("gu_join_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                int guAdmin = user.getInt("gu_admin");
                int guLogout = user.getInt("gu_logout");

                homeDataOperation.insertUsers(guDbId, grDbId, grGuId, guName, guPhoto, guDeviceId, guJoinDate, guAdmin, guLogout);


                Intent intent = new Intent(this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // from HomeActivity does not return to the join screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // The logged-in flag is set before HomeActivity starts.
                getApp().getChatPreference().setIsUserLoggedIn(true);

                startActivity(intent);
                finish();

            } else if (status == -1) {
                CommonUtils.showAlert(this, jsonObject.getString("message"));
            } else {
                CommonUtils.showAlert(this, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("doPostExecute=", "catch");
            // optString gives an empty string for a missing message, so this alert itself cannot
            // throw.
            CommonUtils.showAlert(this, jsonObject.optString("message"));
        }
    }
}
