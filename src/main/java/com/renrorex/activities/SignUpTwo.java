/*
 * Runs the second sign-up step: it creates a group from a name plus at least one of a URL, a
 * description or a photo. The input is validated on click and then sent with CreateGroupAsynctask.
 * The photo arrives from the camera or the gallery through FINAL_IMAGE and setImage, which stores
 * it as groupImageUri for the task. On success doPostExecute copies the group fields into
 * SessionData, where SignUpThree later reads the group id, code and name. It also inserts the
 * group into the local database and opens SignUpThree. Back deletes the group, if this screen
 * created one, and closes.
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

import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TextUtils;
import com.renrorex.asynctask.CreateGroupAsynctask;
import com.renrorex.asynctask.DeleteGroupUserAsytnctask;
import com.renrorex.database.GroupDataOperation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTwo extends AppCompatActivity implements CreateGroupAsynctask.CreateGrpCallBack, DeleteGroupUserAsytnctask.GroupUserDeleteCallBack {

    EditText ed_grp_name, ed_link_url, edt_description;
    ImageView img_photo, img_delete;
    Button btn_back, btn_next;

    SessionData sessionData;
    /**
     * Local database access used here to insert the new group and to delete it on Back.
     */
    GroupDataOperation homeDataOperation;
    private String FINAL_IMAGE = null;

    /**
     * Empty until doPostExecute receives a created group, so Back knows whether a local group row
     * exists.
     */
    private String groupid = "";
    private int CAPTURE_IMAGE = 0;
    private int GALLARY_IMAGE = 1;
    /**
     * Image handed to CreateGroupAsynctask and also counted by validation as content; null means
     * no photo.
     */
    private Uri groupImageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_two);
        sessionData = new SessionData(this);
        homeDataOperation = new GroupDataOperation();

        ed_grp_name = findViewById(R.id.ed_grp_name);
        ed_link_url = findViewById(R.id.ed_link_url);
        edt_description = findViewById(R.id.edt_description);
        img_photo = findViewById(R.id.img_photo);
        img_delete = findViewById(R.id.img_delete);
        btn_back = findViewById(R.id.btn_back);
        btn_next = findViewById(R.id.btn_next);

        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local row is removed only after a group was created, but the server delete
                // task starts either way, with groupid possibly empty and "0 " as the user id.
                if (!groupid.equals("")){
                    homeDataOperation.deleteGroup(groupid);
                }
                new DeleteGroupUserAsytnctask(SignUpTwo.this, SignUpTwo.this).execute(groupid, "0 ");
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String grp_name = ed_grp_name.getText().toString().trim();
                final String group_url = ed_link_url.getText().toString().trim();
                // An empty URL is allowed; a non-empty one must pass isValidWebUrl, or the alert
                // shows, focus moves to the URL field and no other check runs.
                if (!TextUtils.isValidWebUrl(group_url) && group_url.length() > 0) {
                    CommonUtils.showAlert(SignUpTwo.this, getString(R.string.enter_valid_url));
                    ed_link_url.requestFocus();
                    return;
                } else {
                    final String group_dec = edt_description.getText().toString().trim();
                    // group_photo is always empty. The photo travels as groupImageUri, so the
                    // check below takes a URL, a description or a chosen photo.
                    final String group_photo = "";
                    Log.e("resultCode", "" + FINAL_IMAGE);
                    // Checks run in this order: name, then URL, description or photo, then
                    // network. A missing name is reported before a lost connection.
                    if (grp_name.equals("")) {
                        CommonUtils.showAlert(SignUpTwo.this, getString(R.string.create_grp_warn));
                    } else if(group_url.equals("") && group_dec.equals("") && groupImageUri == null ){
                        CommonUtils.showAlert(SignUpTwo.this, getString(R.string.create_grp_warn));
                    }else if (!CommonUtils.isConnectedToInternet(SignUpTwo.this)) {
                        CommonUtils.showAlert(SignUpTwo.this, getString(R.string.check_network));
                    } else {
                        // Name, URL and description are encoded, the photo string stays empty,
                        // today's date comes from CommonUtils, and the image travels through the
                        // constructor.
                        new CreateGroupAsynctask(SignUpTwo.this, SignUpTwo.this, groupImageUri)
                                .execute(CommonUtils.encodeString(grp_name), CommonUtils.encodeString(group_url), CommonUtils.encodeString(group_dec), group_photo, CommonUtils.getTodaysDate());
                    }
                }
            }
        });
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both the path and groupImageUri means a group with no URL or
                // description can no longer pass validation.
                img_photo.setImageResource(R.drawable.pick_user);
                FINAL_IMAGE = null;
                groupImageUri = null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultCode", "" + resultCode);
        if (requestCode == CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // A cancelled capture skips this, which leaves the preview and groupImageUri
                // unchanged, though FINAL_IMAGE already holds the new path.
                setImage(FINAL_IMAGE);
            }
        } else if (requestCode == GALLARY_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                // The picked content Uri is resolved to a file path from the MediaStore DATA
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

                // Options are compared by label text, so the array entries and these checks must
                // match exactly.
                if (options[which].equals("Take Photo")) {

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The name carries the capture time to the second, so captures within the same
                    // second reuse one file name.
                    File f = new File(Environment.getExternalStorageDirectory(), "IMG_" + timeStamp + ".png");
                    FINAL_IMAGE = f.toString();

                    // From Android N on, file:// URIs can't be shared; use the FileProvider
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority, package name plus ".provider", must match a declared
                        // FileProvider, or getUriForFile throws.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(SignUpTwo.this, getApplicationContext().getPackageName() + ".provider", f));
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

    private void setImage( String path) {

        if (!TextUtils.isNullOrEmpty(path)) {
            groupImageUri = Uri.parse("file://"+path);
        }
        Log.e("imagePicker", "Photo" + "file://" + path);
        Picasso.get().load(Uri.parse("file://" + path)).into(img_photo);
    }

    @Override
    public void doPostExecute(JSONObject response) {
        try {
            int status = response.getInt("status");
            // On success every group field goes into the session, because the next screens read
            // the group from there and not from an intent extra.
            if (status == 1) {
                JSONObject group_data = response.getJSONObject("group");
                sessionData.setGroupId(group_data.getString("gr_id"));
                sessionData.setGroupName(group_data.getString("gr_name"));
                sessionData.setGrCode(group_data.getString("gr_code"));
                sessionData.setGrUrl(group_data.getString("gr_url"));
                sessionData.setGrPhoto(group_data.getString("gr_photo"));
                sessionData.setGrDescription(group_data.getString("gr_description"));
                sessionData.setGrCreatedAt(group_data.getString("gr_created_at"));

                // Setting groupid lets Back delete this group if the user returns from
                // SignUpThree.
                groupid = group_data.getString("gr_id");
                // gr_id and gr_code are read as longs here, although the session stores them as
                // strings.
                homeDataOperation.insertGroup(group_data.getLong("gr_id"), group_data.getString("gr_name"),
                        group_data.getString("gr_url"),
                        group_data.getString("gr_description"),
                        group_data.getLong("gr_code"),
                        DateConversion.convertUTCToLocalTime(group_data.getString("gr_created_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"),
                        group_data.getString("gr_photo"), 1, group_data.getInt("gr_status"),
                        group_data.getInt("gr_shutdown"), 0);

                // This screen is not finished, so Back on SignUpThree returns here.
                startActivity(new Intent(SignUpTwo.this, SignUpThree.class));

            } else {
                Log.e("doPostExecute=", "else no data");
                // Any status other than 1 shows the server's message.
                CommonUtils.showAlert(SignUpTwo.this, response.getString("message"));
            }

        } catch (JSONException e) {
            // A parse failure is only logged; unlike SignUpThree, no alert is shown.
            e.printStackTrace();
            Log.e("doPostExecute=", "catch");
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
