/*
 * Lets the user edit a stored group's link, description and picture, then sends the changes to the
 * server and saves the server's copy in the local database. onCreate loads the group by the id
 * passed in the Intent, fills the form and wires the listeners. A new picture comes from the
 * camera or from a document picked by the user. The image is copied (gallery only), compressed and
 * then cropped, and the crop result becomes groupImageUri. The Update button passes groupImageUri
 * and isNeedToAddDefaultImage to UpdateGroupAsyncTask, which reports back through doPostExecute.
 * Expired or shut-down groups are shown read-only.
 */
package com.renrorex.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.CompressImage;
import com.renrorex.Utils.FileUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TempManager;
import com.renrorex.Utils.TextUtils;
import com.renrorex.asynctask.UpdateGroupAsyncTask;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the server reply of the update task through the UpdateGroupCallBack interface, which
 * calls doPostExecute.
 */
public class EditGroupActivity extends BaseActivity implements UpdateGroupAsyncTask.UpdateGroupCallBack {
    EditText ed_link_url, ed_grp_name, edt_description;
    Button btn_update;
    ImageView img_photo,img_view_url;
    SessionData sessionData;
    GroupDataOperation groupDataOperation;
    Groups groups;
    private String gr_id;
    private String gr_code;
    private String photo;
    //Camera constants
    private String FINAL_IMAGE = null;
    /**
     * Request codes for the camera and picker Intents; onActivityResult tells the results apart by
     * these values, so the two must stay distinct.
     */
    private int CAPTURE_IMAGE = 0;
    private int GALLARY_IMAGE = 1;
    /**
     * Copied from the Intent extras in onCreate; expired or shut-down groups lose the Update
     * button and the photo picker.
     */
    private boolean isGroupExpired = false;
    private boolean isGroupLoggedOut = false;
    private boolean isGroupShutdown = false;
    private TextInputLayout txtLayoutAddUrl, txtLayoutGrpName, txtLayoutGrpDesc;
    private boolean isFromEdit = false;
    private String photoPath = "";
    private String[] imagPaths = null;
    /**
     * The image that Update sends. It starts as the stored photo, is replaced by each successful
     * crop and is set to null by "Remove photo".
     */
    private Uri groupImageUri = null;
    /**
     * Set to true only by "Remove photo" and reset to false each time the picture dialog opens, so
     * a later new picture overrides an earlier removal.
     */
    private boolean isNeedToAddDefaultImage = false;

    @Override
    public void onLeftActionClick(View v) {
        super.onLeftActionClick(v);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);

        sessionData = new SessionData(this);
        groupDataOperation = new GroupDataOperation();
        groups = new Groups();
        setPageTitle("Edit Group", false);
        setLeftDrawable(R.drawable.back_arrow);


        txtLayoutGrpName = findViewById(R.id.txt_layout_grp_name);
        txtLayoutAddUrl = findViewById(R.id.txt_layout_add_url);
        txtLayoutGrpDesc = findViewById(R.id.txt_layout_grp_desc);

        ed_grp_name = findViewById(R.id.ed_grp_name);
        ed_link_url = findViewById(R.id.ed_link_url);
        edt_description = findViewById(R.id.edt_description);
        img_photo = findViewById(R.id.img_photo);
        btn_update = findViewById(R.id.btn_update);
        img_view_url = findViewById(R.id.view_web_page);

        //------- for disable editext --------
        ed_grp_name.setClickable(false);
        ed_grp_name.setFocusableInTouchMode(false);
        ed_grp_name.setFocusable(false);
        //------- end disable editext --------

        setupEvent();

        // Missing ids default to "-1", and every flag defaults to false, so an Intent without
        // extras gives an editable form for group "-1".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gr_code = bundle.getString("gr_code", "-1");
            gr_id = bundle.getString("gr_id", "-1");
            isGroupExpired = bundle.getBoolean("isGroupExpired",false);
            isGroupLoggedOut = bundle.getBoolean("isGroupLoggedOut",false);
            isGroupShutdown = bundle.getBoolean("isGroupShutdown",false);
            isFromEdit = bundle.getBoolean("isFromEdit",false);
        }
        // Read-only mode: the fields stop taking focus and the button is hidden. The image click
        // listener below checks the same two flags.
        if (isGroupExpired || isGroupShutdown) {
            btn_update.setVisibility(View.GONE);
            ed_link_url.setFocusable(false);
            ed_grp_name.setFocusable(false);
            edt_description.setFocusable(false);
        }
        // The local database is the only source for the form; no network call is made while the
        // screen opens.
        groups = groupDataOperation.getGroup(gr_id);
        ed_grp_name.setText(groups.getGr_name());
        // The preview icon is shown only when a URL is stored. Later, the listeners in setupEvent
        // keep it in step with the field.
        if (!TextUtils.isNullOrEmpty(groups.getGr_url())){
            ed_link_url.setText(groups.getGr_url());
            img_view_url.setVisibility(View.VISIBLE);
        }else{
            img_view_url.setVisibility(View.GONE);
        }
        edt_description.setText(groups.getGr_description());
        photo = groups.getGr_photo();


        if (!TextUtils.isNullOrEmpty(photo)) {
            // Tries Picasso's disk cache first (OFFLINE policy). The spinner is hidden in both
            // outcomes, so it never stays up after a failed load.
            Picasso.get()
                    .load(groups.getGr_photo())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.group_default_image)
                    .into(img_photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Exception e) {
                            // Cache miss: loads the same address again, this time allowing the
                            // network.
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            if (!TextUtils.isNullOrEmpty(groups.getGr_photo())) {
                                Picasso.get()
                                        .load(groups.getGr_photo())
                                        .placeholder(R.drawable.group_default_image)
                                        .into(img_photo);
                            }

                        }
                    });
        }

        // Without a new pick, Update sends the existing photo URI back unchanged.
        if (!TextUtils.isNullOrEmpty(photo)) {
            groupImageUri = Uri.parse(photo);
        }

        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!(isGroupExpired || isGroupShutdown))
                    selectImage();
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is trimmed only for the emptiness and validity checks. The value that is
                // sent is read from the field again and encoded.
                String link_url = ed_link_url.getText().toString().trim();
                String gr_name = CommonUtils.encodeString(ed_grp_name.getText().toString());
                String description = CommonUtils.encodeString(edt_description.getText().toString());
                String extension ="";
                Log.e("resultCode",""+FINAL_IMAGE);
                // An empty URL is sent as "". A non-empty one must pass isValidWebUrl, or the
                // error is shown and nothing is sent.
                if (link_url.length() > 0) {
                    if (!TextUtils.isValidWebUrl(link_url) && link_url.length() > 0) {
                        txtLayoutAddUrl.setError("Enter valid url");
                        return;
                    } else {
                        link_url = CommonUtils.encodeString(ed_link_url.getText().toString());
                    }
                }else{
                    link_url = "";
                }
                // The extension argument is always "" here. The image itself travels as
                // groupImageUri, together with the remove flag.
                if (CommonUtils.isConnectedToInternet(EditGroupActivity.this)) {
                    new UpdateGroupAsyncTask(EditGroupActivity.this,isNeedToAddDefaultImage, EditGroupActivity.this, groupImageUri).execute(gr_id, gr_name, link_url, description, extension);
                } else {
                    CommonUtils.showAlert(EditGroupActivity.this,getString(R.string.check_network));
                }
            }
        });

        img_view_url.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the typed URL in WebActivity only when the device is online and the field
                // is not empty. Validity is not checked here.
                if (BDevice.isInternetConnected(EditGroupActivity.this)) {
                    if (!TextUtils.isNullOrEmpty(ed_link_url.getText().toString())) {
                        Intent webIntent = new Intent(EditGroupActivity.this, WebActivity.class);
                        webIntent.putExtra("url", ed_link_url.getText().toString());
                        startActivity(webIntent);
                    }
                } else {
                    AlertUtils.showAlert(EditGroupActivity.this, R.string.check_network);
                }
            }
        });
    }

    private void setupEvent()
    {
        // The preview icon reappears on each focus change only if the current text is a valid web
        // URL.
        ed_link_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(TextUtils.isValidWebUrl(ed_link_url.getText().toString()))
                    img_view_url.setVisibility(View.VISIBLE);
                else
                    img_view_url.setVisibility(View.GONE);
            }
        });

        edt_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any non-empty description clears the error state of both the description and the
                // URL layouts.
                if (!TextUtils.isEmpty(s.toString())) {
                    txtLayoutAddUrl.setErrorEnabled(false);
                    txtLayoutGrpDesc.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ed_link_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit hides the preview icon until focus changes again, so an unchecked URL
                // never shows the icon.
                img_view_url.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    private boolean isValidUrl(String url) {
        // The URL is lower-cased before it is matched against Patterns.WEB_URL.
        return Patterns.WEB_URL.matcher(url.toLowerCase()).matches();
    }
    //--------- Image Capture Code ---------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultCode",""+resultCode);
        // The camera and gallery codes are handled in an if/else chain. The crop check below is a
        // separate if, so a crop result is handled whatever code came before it.
        if (requestCode == CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The camera writes to the temp file named in selectImage; here that file is read
                // back through TempManager.
                File file = TempManager.getTempPictureFile(this);

                if (file != null) {
                    photoPath = file.getAbsolutePath();
                    FINAL_IMAGE = photoPath;
                    // Only paths containing ".jpg" or ".png" are compressed and sent to the crop
                    // screen. Others are ignored after FINAL_IMAGE is set.
                    if (photoPath.contains(".jpg") || photoPath.contains(".png")) {
                        CompressImage compressImage = new CompressImage(this);
                        photoPath = compressImage.compressImage(photoPath);

                        imagPaths = new String[]{photoPath};

                        File proFile = new File(imagPaths[0]);
                        if (proFile.exists()) {
                            startCrop(proFile.getAbsolutePath());
                        }
                    }
                }
            }

        } else if (requestCode == GALLARY_IMAGE) {
            // The copy runs in GetPhotoFromGallery off the main thread, and that task then starts
            // the crop. A cancelled pick (null data or not OK) does nothing.
            if (resultCode == RESULT_OK && data != null) {
                new GetPhotoFromGallery(data).execute();
            }
        }
        //for crop
        if (requestCode == Crop.REQUEST_CROP) {
            // handleCrop is the final step of both camera and gallery picks.
            handleCrop(resultCode  , data);
        }
    }



    //---- Show Select Image Dialog ------
    public void selectImage() {
        isNeedToAddDefaultImage = false;
        // "Remove photo" is offered only when a picture exists, either a new capture or pick
        // (FINAL_IMAGE) or a stored photo.
        final CharSequence[] options = (FINAL_IMAGE == null && photo.equalsIgnoreCase(""))
                ? new CharSequence[]{"Take Photo", "Choose from Gallery", "Cancel"}
                : new CharSequence[]{"Take Photo", "Choose from Gallery", "Remove photo", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {

                    try {
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without a camera app, resolveActivity returns null and the tap does
                        // nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            File file = TempManager.createTempPictureFile(EditGroupActivity.this);
                            String filePath = file.getAbsolutePath();
                            File aFile = new File(filePath);
                            photoPath = new File(filePath).toString();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(EditGroupActivity.this,
                                        EditGroupActivity.this.getPackageName() + ".provider", aFile
                                ));
                                startActivityForResult(intent, CAPTURE_IMAGE);
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(aFile));
                                startActivityForResult(intent, CAPTURE_IMAGE);
                            }
                        }
                    } catch (ActivityNotFoundException ae) {
                        Toast.makeText(EditGroupActivity.this, "Your device doesn't support capturing images!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    galleryIntent();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                } else if (options[item].equals("Remove photo")) {
                    // Only clears local state and the preview. The removal reaches the server
                    // through isNeedToAddDefaultImage on the next Update.
                    img_photo.setImageResource(R.drawable.ic_user_thumbnail);
                    FINAL_IMAGE = null;
                    photo = "";
                    groupImageUri = null;
                    isNeedToAddDefaultImage = true;
                }
            }
        });
        builder.show();
    }

    //---- For Open Gallary -----
    private void galleryIntent() {
        Intent photoPickerIntent = new Intent();
        // From KitKat on, ACTION_OPEN_DOCUMENT limits the choice to the listed image MIME types.
        // Older versions fall back to ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            photoPickerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            String[] mimeTypes =
                    {
                            "image/png",
                            "image/bmp",
                            "image/jpeg",
                            "image/thm",
                            "image/tif",
                            "image/yuv",
                            "image/pspimage"
                    };
            photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        }
        // CATEGORY_OPENABLE asks for content that openInputStream can read, which
        // GetPhotoFromGallery needs.
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), GALLARY_IMAGE);
    }

    private void setImage(String path) {
        Picasso.get()
                .load(Uri.parse("file://" + path))
                .placeholder(R.drawable.ic_user)
                .into(img_photo);
    }

    /**
     * Status 1 writes the returned group fields into the local database and closes the screen. Any
     * other status shows its message, and the screen stays open. A missing key throws JSONException,
     * which is logged, and the screen stays open.
     */
    @Override
    public void doPostExecute(JSONObject jsonObject) {
        try {
            if (jsonObject.getInt("status") == 1) {
                JSONObject data = jsonObject.getJSONObject("group");
                // The server's values, not the form's, are written locally, and they are matched
                // by gr_code.
                groupDataOperation.updateGroup(data.getString("gr_name"), data.getString("gr_code"), data.getString("gr_url"), data.getString("gr_photo"), data.getString("gr_description"), data.getInt("gr_shutdown"));
                Toast.makeText(getApplicationContext(), "Group information updated successfully.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Log.e("doPostExecute=","else no data");
                CommonUtils.showAlert(EditGroupActivity.this, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("doPostExecute=","catch");
        }
    }

    //--- start crop image ----
    private void startCrop(String photoPath) {
        // The crop writes to a new temp file, so the source photo is left unchanged. The result
        // comes back to onActivityResult with Crop.REQUEST_CROP.
        File file = TempManager.createTempPictureFile(this);
        String filePath = file.getAbsolutePath();
        Crop.of(Uri.fromFile(new File(photoPath)), Uri.fromFile(new File(filePath))).start(this);
    }

    //--- for handling crop image ----
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Only a successful crop replaces groupImageUri. A cancelled crop keeps the previous
            // image, and an error shows the crop library's message.
            groupImageUri = Crop.getOutput(result);
            img_photo.setImageURI(groupImageUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the picked content into a temp "profile" file off the main thread, because the
     * content stream may be slow. After a copy error the user is told, and nothing is cropped.
     */
    private class GetPhotoFromGallery extends AsyncTask<Void, Void, Void> {
        private Intent data;
        private boolean copied;

        private GetPhotoFromGallery(Intent data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String photoPath;
            // The picked content is copied to a local file because the content URI may only be
            // readable for a short time and cannot be passed as a path.
            File file = FileUtils.createNewTempProfileFile(EditGroupActivity.this, "profile");
            photoPath = file.getAbsolutePath();

            if (data != null) {
                // Both streams are closed by try-with-resources whether or not the copy throws.
                try (InputStream input = getContentResolver().openInputStream(data.getData());
                     OutputStream output = new FileOutputStream(photoPath)) {
                    FileUtils.copyStream(input, output);
                    // Set only after copyStream returns, so a partial copy leaves copied false.
                    copied = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the toast and startCrop can touch the UI.
            if (!copied) {
                Toast.makeText(EditGroupActivity.this, "The selected image could not be read.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Compression and cropping start from the path of a temp "profile" file created by
            // FileUtils.
            String filePath = FileUtils.createNewTempProfileFile(EditGroupActivity.this, "profile").getPath();
            if (TextUtils.isNullOrEmpty(filePath)) return;
            FINAL_IMAGE = filePath;

            CompressImage compressImage = new CompressImage(EditGroupActivity.this);
            filePath = compressImage.compressImage(filePath);
            imagPaths = new String[]{filePath};

            File proFile = new File(imagPaths[0]);
            // The crop starts only if the compressed file exists. Otherwise the pick ends with no
            // message.
            if (proFile.exists()) {
                startCrop(proFile.getAbsolutePath());
            }
        }
    }

}
