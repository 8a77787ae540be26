/*
 * Lets the user create a group, or, when started with join extras, view a group before joining it.
 * In create mode, the user fills in name, URL and description and may pick an image. The camera or
 * gallery result is compressed and cropped, and the cropped Uri is stored in groupImageUri.
 * Submitting validates the form and runs CreateGroupAsynctask; its doPostExecute callback saves
 * the new group to session data and the local database, then opens CreateProfileActivity. In join
 * mode, submit goes straight to profile creation, and leaving asks for confirmation and deletes
 * the local group row. A connectivity receiver registered in onCreate and unregistered in
 * onDestroy keeps the app's internet status current.
 */
package com.renrorex.creategroup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.CompressImage;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.FileUtils;
import com.renrorex.Utils.MarshMallowPermissionUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TempManager;
import com.renrorex.Utils.TextUtils;
import com.renrorex.activities.WebActivity;
import com.renrorex.asynctask.CreateGroupAsynctask;
import com.renrorex.asynctask.DeleteGroupUserAsytnctask;
import com.renrorex.base.BaseActivity;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.network.ConnectivityReceiver;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the image area and the next button, and as the callback for the
 * create-group and delete-user tasks; of the two callbacks, only the create one has a body.
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener,
        CreateGroupAsynctask.CreateGrpCallBack, DeleteGroupUserAsytnctask.GroupUserDeleteCallBack {

    /**
     * Group name field; the input filter below both reads it and rewrites it.
     */
    private EditText edtGrpName;
    private RelativeLayout groupImageLayout;
    private ImageView imgSelectImage;
    /**
     * Set true at the start of each create submit and cleared by any failed check; the task starts
     * only if it is still true after all checks.
     */
    private boolean isSubmit = false;
    /**
     * Set true once a cropped image has been placed in imgSelectImage.
     */
    private boolean isImagePlaced = false;
    private TextInputLayout txtLayoutGrpName, txtLayoutAddUrl, txtLayoutGrpDesc;
    private TextInputEditText edtAddUrl, edtGrpDes;
    Toolbar toolbar;
    ImageView img_view_url;
    private LinearLayout createLayout, joinLayout;
    private TextView txtGroupName, txtGroupDescription, groupImageSize;
    private ImageView imgEditIcon;
    /**
     * isFromJoin and isToJoin are both set from the is_from_join extra; isFromJoin governs back
     * handling and isToJoin governs submit. isBackFromSettings is set in onActivityResult and
     * cleared by onResume.
     */
    private boolean isFromJoin, isBackFromSettings, isToJoin = false;
    private SessionData sessionData;
    private GroupDataOperation homeDataOperation;
    /**
     * Comes from the gr_id extra in join mode, or from the server response after a create; used to
     * delete the local group row when the user leaves join mode.
     */
    private String groupid;
    private ProgressBar pbPhoto;
    /**
     * Path of the current captured picture; set before the camera is launched and replaced by the
     * compressed copy's path after the result arrives.
     */
    private String photoPath;
    /**
     * Holds a single path, the compressed image that is handed to startCrop.
     */
    private String[] imagPaths = null;
    /**
     * Cropped image passed to CreateGroupAsynctask; null means no image, which is also the state
     * Remove photo restores.
     */
    private Uri groupImageUri = null;
    /**
     * Holds the camera or gallery label string; onResume compares it with those strings to decide
     * which flow to retry.
     */
    private String userChoosenTask;
    /**
     * Tells the storage-permission result whether the request came from the camera option, so that
     * it opens the camera rather than the gallery.
     */
    private boolean isFromCamera = false;
    /**
     * Guards unregisterReceiver in onDestroy; registerReceiver sets it just before registering.
     */
    private boolean mIsConnListenerRegistered;
    /**
     * On each state change the receiver reports, stores the new state as the application's
     * internet status.
     */
    private final ConnectivityReceiver mConnectionListener = new ConnectivityReceiver() {
        @Override
        public void onStateChange(boolean state) {
            super.onStateChange(state);
            getApp().setInternetStatus(state);
        }
    };

    /**
     * Routes results from the camera, gallery, settings and crop screens. Camera and gallery
     * results are compressed and passed to startCrop, and the crop result comes back here under
     * Crop.REQUEST_CROP and ends in handleCrop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1010 and 1011 only set isBackFromSettings. onResume uses it to retry the
        // last chosen image task after the user comes back from these screens.
        if (requestCode == AppConstants.RC_CAMERA) {
            isBackFromSettings = true;
        } else if (requestCode == AppConstants.RC_EXTERNAL_STORAGE) {
            isBackFromSettings = true;
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == AppConstants.RC_PICTURE_FROM_CAMERA) {
            // This is the temp picture file created in cameraIntent and given to the camera as
            // EXTRA_OUTPUT.
            File file = TempManager.getTempPictureFile(this);
            if (file != null) {
                photoPath = file.getAbsolutePath();
                // Only paths containing .jpg or .png are compressed and cropped; any other capture
                // is left as it is.
                if (photoPath.contains(".jpg")
                        || photoPath.contains(".png")) {
                    CompressImage compressImage = new CompressImage(this);
                    // compressImage returns a new path that replaces photoPath, so the crop starts
                    // from the compressed copy rather than the raw capture.
                    photoPath = compressImage.compressImage(photoPath);
                    imagPaths = new String[]{photoPath};
                    File f = new File(imagPaths[0]);
                    // The crop starts only if the compressed file exists on disk.
                    if (f.exists()) {
                        startCrop(f.getAbsolutePath());
                    }
                }
            } else {
                // With no temp file, the photoPath set in cameraIntent is parsed as a Uri and
                // resolved back to a file path. The compressed image is shown directly, without
                // cropping and without setting groupImageUri.
                photoPath = CommonUtils.getRealPathFromUri(getApplicationContext(), Uri.parse(photoPath));
                CompressImage compressImage = new CompressImage(this);
                photoPath = compressImage.compressImage(photoPath);
                Bitmap bm = BitmapFactory.decodeFile(photoPath);
                imgSelectImage.setImageBitmap(bm);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.RC_PICTURE_FROM_GALLERY) {
            if (data != null) {
                try {
                    // Copying the picked stream runs off the main thread in GetPhotoFromGallery,
                    // which then compresses the copy and starts the crop.
                    new GetPhotoFromGallery(data).execute();
                } catch (Exception e) {
                    // Only an exception thrown while creating or starting the task reaches this
                    // alert.
                    AlertUtils.showAlert(this, "Please use the image less than 3Mb");

                }
            }

        }

        // This is checked separately from the chain above, so the crop result, success or error,
        // is handled whatever the other branches did.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    /**
     * Handles the answers to the camera and storage permission dialogs. A grant re-checks the
     * permissions and opens the chosen picker; a denial sends the user to the app's settings page,
     * and the return from there is tracked through onActivityResult and onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppConstants.RC_MARSH_MALLOW_CAMERA_PERMISSION:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean result = MarshMallowPermissionUtils.checkCameraPermission(this);
                    userChoosenTask = getResources().getString(R.string.camera);
                    // The camera is launched only when both the camera check and the storage check
                    // return true; otherwise nothing starts from this result.
                    if (result
                            && MarshMallowPermissionUtils.checkExternalStoragePermission(this)) {
                        cameraIntent();
                    }
                } else {
                    MarshMallowPermissionUtils.navigateToSettingsPageForCamera(this);
                }
                break;
            case AppConstants.RC_MARSH_MALLOW_READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean result = MarshMallowPermissionUtils.checkExternalStoragePermission(this);
                    // Records gallery as the chosen task whatever isFromCamera is; onResume reads
                    // this value when the user returns from settings.
                    userChoosenTask = getResources().getString(R.string.gallery);
                    if (result) {
                        // selectImage sets isFromCamera, so this tells whether the storage request
                        // started from the camera option.
                        if (isFromCamera) {
                            cameraIntent();
                        } else {
                            galleryIntent();
                        }
                    }
                } else {
                    MarshMallowPermissionUtils.navigateToSettingsPageForExternalStorage(this);
                }
                break;
        }
    }

    /**
     * Order matters: init binds the views that setupDefault, setupEvents and extractBundleValues
     * use, and extractBundleValues runs last so join mode can override the create layout that
     * setupDefault shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        registerReceiver();
        init();
        setupDefault();
        setupEvents();
        extractBundleValues();
    }

    /**
     * Listens for the connectivity-change broadcast; the flag is set before registering so
     * onDestroy knows to unregister.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mIsConnListenerRegistered = true;
        registerReceiver(mConnectionListener, filter);
    }

    /**
     * The filter rejects any character contained in this string from the group name.
     */
    private String blockCharacterSet = ",:/0.*'\\\\\"";
    /**
     * Rejects blocked characters and caps the name length. When the incoming text is shorter than
     * the current text, it is joined onto the end of the current text and the whole string is
     * scanned from index 0. Example: the current text is abc and the user types a comma. source
     * becomes abc, with end 4, the comma is found at index 3, the field is set to abc with the
     * cursor at 3, and abc is returned. Returning null accepts the input unchanged.
     */
    private InputFilter filter = new InputFilter() {


        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // dest + source is built whatever dstart is, so the checks below see the text as
                // if it had been typed at the end.
                if (source.toString().length() < dest.length()) {
                    source = dest + source.toString();
                    end = source.toString().length();
                    start = 0;

                }


                // At 30 characters or more, only the first 29 are kept. For example, a
                // 31-character paste becomes its first 29 characters, which are written back to
                // the field and returned.
                if (source.length() >= 30) {
                    String string = source.toString().substring(0, 29);
                    edtGrpName.setText(string);
                    return string;
                }
                for (int i = start; i < end; i++) {

                    if (source != null && blockCharacterSet.contains(("" + source.charAt(i)))) {

                        // A blocked character at index 0 empties the field entirely.
                        if (i == 0) {
                            edtGrpName.setText("");
                            return "";
                        } else {
                            String string = source.toString().substring(0, i);
                            // For i of 1 or more the prefix is non-empty, so everything typed
                            // before the blocked character is kept and the cursor moves to its
                            // end.
                            if (string.length() - 1 >= 0) {

                                edtGrpName.setText(string);
                                edtGrpName.setSelection(string.length());
                                return string;

                            } else {
                                edtGrpName.setText("");
                                return "";
                            }
                        }


                    }

                }
            } catch (Exception e) {
                // Any exception during filtering is logged, and control then reaches return null,
                // which accepts the input unchanged.
                Log.e("Exception ", e.getLocalizedMessage());
            }
            return null;

        }
    };

    /**
     * Binds the views and helpers; it must run before setupDefault, setupEvents and
     * extractBundleValues, which all use these fields.
     */
    private void init() {
        setLeftDrawable(R.drawable.ic_back);
        setPageTitle("Create Group", false);
        groupImageLayout = (RelativeLayout) findViewById(R.id.image_profile);
        imgSelectImage = (ImageView) findViewById(R.id.img_select_image);
        edtGrpName = (EditText) findViewById(R.id.edt_grp_name);
        // Filters run in array order, so the character filter sees the text before LengthFilter
        // caps it at 30.
        edtGrpName.setFilters(new InputFilter[]{filter,
                new InputFilter.LengthFilter(30)
        });
        edtGrpName.requestFocus();

        txtLayoutGrpName = (TextInputLayout) findViewById(R.id.txt_layout_grp_name);
        txtLayoutAddUrl = (TextInputLayout) findViewById(R.id.txt_layout_add_url);
        txtLayoutGrpDesc = (TextInputLayout) findViewById(R.id.txt_layout_grp_desc);
        edtAddUrl = (TextInputEditText) findViewById(R.id.edt_add_url);
        edtGrpDes = (TextInputEditText) findViewById(R.id.edt_description);
        pbPhoto = (ProgressBar) findViewById(R.id.pb_photo);
        findViewById(R.id.btn_next).setOnClickListener(this);
        img_view_url = (ImageView) findViewById(R.id.view_web_page);
        createLayout = (LinearLayout) findViewById(R.id.create_layout);
        joinLayout = (LinearLayout) findViewById(R.id.join_layout);

        txtGroupName = (TextView) findViewById(R.id.txt_grp_name);
        txtGroupDescription = (TextView) findViewById(R.id.txt_grp_desc);
        imgEditIcon = (ImageView) findViewById(R.id.img_edit_icon);
        groupImageSize = (TextView) findViewById(R.id.group_image_size);
        // sessionData keeps the created group's fields; homeDataOperation inserts and deletes the
        // local group rows.
        sessionData = new SessionData(CreateGroupActivity.this);
        homeDataOperation = new GroupDataOperation();
    }

    /**
     * Unregisters the connectivity receiver registered in onCreate; any exception is printed and
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConnectionListener != null) {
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
     * Starts in create mode and lets the Done key on the description field submit the form, just
     * like the next button.
     */
    private void setupDefault() {
        createLayout.setVisibility(View.VISIBLE);
        joinLayout.setVisibility(View.GONE);
        edtGrpDes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the Done action as consumed; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Switches to join mode when is_from_join is true. It hides the create form and edit controls,
     * shows the passed group's name, description and photo, and removes the image click listeners
     * so the photo cannot be changed.
     */
    private void extractBundleValues() {
        if (getIntent() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromJoin = bundle.getBoolean("is_from_join", false);
            if (isFromJoin) {
                imgSelectImage.requestFocus();
                createLayout.setVisibility(View.GONE);
                joinLayout.setVisibility(View.VISIBLE);
                imgEditIcon.setVisibility(View.GONE);
                groupImageSize.setVisibility(View.GONE);
                Log.e("CreateJoin", "true");
                isToJoin = true;
                getPageTitle().setText("Join a group");
                final String grpName = bundle.getString("gr_name");
                String grpUrl = bundle.getString("gr_url");
                String grpDescription = bundle.getString("gr_description");
                String grpImage = bundle.getString("gr_photo");
                groupid = bundle.getString("gr_id");
                txtGroupName.setText(grpName);
                // An empty description hides its view rather than showing a blank line.
                if (TextUtils.isNullOrEmpty(grpDescription)) {
                    txtGroupDescription.setVisibility(View.GONE);
                } else {
                    txtGroupDescription.setVisibility(View.VISIBLE);
                    txtGroupDescription.setText(grpDescription);
                }
                if (!TextUtils.isNullOrEmpty(grpImage)) {
                    // An empty value or no_image hides the image area. Any other value is loaded
                    // by Picasso, with the default group image as placeholder.
                    if (grpImage.equalsIgnoreCase("no_image")) {
                        imgSelectImage.setVisibility(View.GONE);
                        groupImageLayout.setVisibility(View.GONE);
                    } else {
                        groupImageLayout.setVisibility(View.VISIBLE);
                        imgSelectImage.setVisibility(View.VISIBLE);
                        Picasso.get().load(bundle.getString("gr_photo")).placeholder(R.drawable.group_default_image).into(imgSelectImage);
                    }
                } else {
                    imgSelectImage.setVisibility(View.GONE);
                    groupImageLayout.setVisibility(View.GONE);
                }
                // Clearing the listeners set in setupEvents turns off image picking in join mode.
                imgSelectImage.setOnClickListener(null);
                groupImageLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Wires up the URL preview icon, the image pickers and the error-clearing text watchers.
     */
    private void setupEvents() {
        edtAddUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain or loss, an invalid URL hides the preview icon.
                if (!TextUtils.isValidWebUrl(edtAddUrl.getText().toString())) {
                    img_view_url.setVisibility(View.GONE);
                }

            }
        });
        imgSelectImage.setOnClickListener(this);
        groupImageLayout.setOnClickListener(this);
        setOnAddClickListener(edtGrpName, txtLayoutGrpName);
        setOnAddClickListener(edtAddUrl, txtLayoutAddUrl);
        setOnAddClickListener(edtGrpDes, txtLayoutGrpDesc);
        img_view_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BDevice.hideSoftKeyboard(CreateGroupActivity.this);
                // The web page opens only when there is a connection and a non-empty URL; when
                // offline, a network alert is shown instead.
                if (BDevice.isInternetConnected(CreateGroupActivity.this))

                {
                    if (!TextUtils.isNullOrEmpty(edtAddUrl.getText().toString())) {
                        Intent intent = new Intent(CreateGroupActivity.this, WebActivity.class);
                        intent.putExtra("url", edtAddUrl.getText().toString());
                        startActivity(intent);
                    }

                } else {
                    AlertUtils.showAlert(CreateGroupActivity.this, R.string.check_network);
                }
            }
        });
    }

    /**
     * Adds a watcher that turns off the layout's error as soon as the field holds any text, so a
     * validation error disappears once the user types.
     */
    private void setOnAddClickListener(final EditText editText, final TextInputLayout layout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting all the text does not bring the error back; only the checks in
                // submitForm set it.
                if (!TextUtils.isEmpty(s.toString())) {
                    layout.setErrorEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * In join mode, goes straight to CreateProfileActivity with is_from_join and closes this
     * screen. In create mode, every check runs so all errors show at once, and the task starts
     * only if none failed and a connection exists.
     */
    private void submitForm() {
        BDevice.hideSoftKeyboard(this);
        if (isToJoin) {
            Intent intent = new Intent(CreateGroupActivity.this, CreateProfileActivity.class);
            intent.putExtra("is_from_join", true);
            startActivity(intent);
            finish();
        } else {
            isSubmit = true;
            if (!validateGroup(txtLayoutGrpName, edtGrpName, "Enter group name")) {
                isSubmit = false;
            }

            // The URL is optional: an empty field passes, but a non-empty one must be a valid web
            // URL.
            if (edtAddUrl.getText().toString().length() > 0 && !TextUtils.isValidWebUrl(edtAddUrl.getText().toString())) {
                isSubmit = false;
                txtLayoutAddUrl.setError(getString(R.string.enter_valid_url));
            }
            if (isSubmit) {
                if (BDevice.isInternetConnected(this)){
                    // Each field is encoded before sending; the task receives the name, URL,
                    // description, an empty fourth value and today's date, in that order.
                    String groupName = CommonUtils.encodeString(edtGrpName.getText().toString());
                    String groupUrl = CommonUtils.encodeString(edtAddUrl.getText().toString());
                    String groupDescription = CommonUtils.encodeString(edtGrpDes.getText().toString());
                    // groupImageUri is null when no image was cropped or the image was removed.
                    CreateGroupAsynctask async = new CreateGroupAsynctask(this, this, groupImageUri);
                    async.execute(groupName, groupUrl, groupDescription, "", CommonUtils.getTodaysDate());

                } else {
                    // When offline, only an alert is shown and the form stays as it is.
                    AlertUtils.showNetworkAlert(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }

            }
        }
    }


    /**
     * Applies the same check as validateGroup to a TextInputEditText: a blank or whitespace-only
     * field sets the error and fails.
     */
    private boolean validateName(TextInputLayout inputLayout,
                                 TextInputEditText editText, String message) {
        if (TextUtils.isNullOrEmpty(editText.getText().toString().trim())) {
            inputLayout.setError(message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Trims before checking, so a name made only of spaces counts as empty and gets the given
     * error message.
     */
    private boolean validateGroup(TextInputLayout inputLayout,
                                  EditText editText, String message) {
        if (TextUtils.isNullOrEmpty(editText.getText().toString().trim())) {
            inputLayout.setError(message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The image layout and the image view share one case; both hide the keyboard before showing
     * the picker dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_profile:
            case R.id.img_select_image:
                BDevice.hideSoftKeyboard(this);
                selectImage();
                break;
            case R.id.btn_next:
                submitForm();
                break;
        }
    }

    /**
     * Offers camera, gallery and remove options. The index passed to the listener follows the
     * order of items: 0 is camera, 1 is gallery, 2 is remove.
     */
    private void selectImage() {

        final CharSequence[] items = {getResources().getString(R.string.camera),
                getResources().getString(R.string.gallery),
                getResources().getString(R.string.remove_photo)};
        AlertUtils.showListAlert(this, getResources().getString(R.string.add_photo), items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    // isFromCamera and userChoosenTask are set before the checks, so a later
                    // permission result or a return from settings knows which flow to resume.
                    isFromCamera = true;
                    boolean result = MarshMallowPermissionUtils
                            .checkCameraPermission(CreateGroupActivity.this);
                    userChoosenTask = getResources().getString(R.string.camera);
                    // The camera opens here only if both permission checks return true; otherwise
                    // nothing is launched from this click.
                    if (result
                            && MarshMallowPermissionUtils
                            .checkExternalStoragePermission(CreateGroupActivity.this)) {
                        cameraIntent();
                    }


                } else if (item == 1) {
                    isFromCamera = false;
                    userChoosenTask = getResources().getString(R.string.gallery);
                    if (MarshMallowPermissionUtils
                            .checkExternalStoragePermission(CreateGroupActivity.this)) {
                        galleryIntent();
                    }

                } else if (item == 2) {
                    // Removing resets the preview and clears groupImageUri, so the group is
                    // created without an image.
                    imgSelectImage.setImageResource(R.drawable.group_default_image);
                    groupImageUri = null;
                }

            }
        });
    }

    /**
     * Launches the camera with a temp file as EXTRA_OUTPUT and keeps its path in photoPath;
     * onActivityResult reads the same temp file back.
     */
    private void cameraIntent() {
        try {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // Proceeds only when some app can handle image capture; otherwise nothing happens.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                String timeStamp = new SimpleDateFormat(
                        "yyyyMddHHmmss").format(new Date());
                File photoFile = TempManager.createTempPictureFile(this);
                String picturePath = photoFile.getAbsolutePath();
                Uri photoURI;
                File f = new File(photoFile.getAbsolutePath());
                photoPath = new File(picturePath).toString();
                // From Android N, file Uris cannot be passed to other apps, so a FileProvider
                // content Uri with authority packageName.provider is used; older versions pass the
                // file Uri directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    photoURI = FileProvider.getUriForFile(this,
                            getPackageName() + ".provider", f);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(cameraIntent, AppConstants.RC_PICTURE_FROM_CAMERA);
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(f));
                    startActivityForResult(cameraIntent, AppConstants.RC_PICTURE_FROM_CAMERA);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            // Shown when there is no camera activity to start.
            String errorMessage = "Your device doesn't support capturing images!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the document picker on KitKat and later, limited to the listed image types, or the
     * content picker before that; the result arrives as RC_PICTURE_FROM_GALLERY.
     */
    private void galleryIntent() {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/bmp", "image/jpeg", "image/thm", "image/tif", "image/yuv", "image/pspimage"});
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        // CATEGORY_OPENABLE limits results to items that can be opened as a stream, which
        // GetPhotoFromGallery reads through openInputStream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With ACTION_OPEN_DOCUMENT, EXTRA_MIME_TYPES narrows this general image type to the
        // listed formats.
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), AppConstants.RC_PICTURE_FROM_GALLERY);
    }


    /**
     * Decodes the image behind a content Uri at full size and shows it directly; errors while
     * opening or closing are printed and the view keeps its previous image.
     */
    public void setImage(Uri selectedImage) {

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImage, "r");
            Bitmap original = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
            imgSelectImage.setImageBitmap(original);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Handles the create-group response. On status 1 it copies the group fields into session data
     * and stores the group locally, converting gr_created_at from UTC to local time in the same
     * pattern, then opens CreateProfileActivity and closes this screen. Otherwise the server
     * message is shown, and any message containing Duplicate is replaced by a name-taken alert.
     */
    @Override
    public void doPostExecute(JSONObject result) {
        try {
            if (result.getInt("status") == 1) {
                JSONObject group_result = result.getJSONObject("group");
                sessionData.setGroupId(group_result.getString("gr_id"));
                sessionData.setGroupName(group_result.getString("gr_name"));
                sessionData.setGrCode(group_result.getString("gr_code"));
                sessionData.setGrUrl(group_result.getString("gr_url"));
                sessionData.setGrPhoto(group_result.getString("gr_photo"));
                sessionData.setGrDescription(group_result.getString("gr_description"));
                sessionData.setGrCreatedAt(DateConversion.convertUTCToLocalTime(group_result.getString("gr_created_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                groupid = group_result.getString("gr_id");
                // gr_id and gr_code are read as numbers here, so a non-numeric value throws
                // JSONException after the session fields above have already been written.
                homeDataOperation.insertGroup(group_result.getLong("gr_id"),
                        group_result.getString("gr_name"),
                        group_result.getString("gr_url"),
                        group_result.getString("gr_description"),
                        group_result.getLong("gr_code"),
                        DateConversion.convertUTCToLocalTime(group_result.getString("gr_created_at"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"),
                        group_result.getString("gr_photo"),
                        1,
                        group_result.getInt("gr_status"),
                        group_result.getInt("gr_shutdown"),
                        0);
                Intent intent = new Intent(CreateGroupActivity.this, CreateProfileActivity.class);
                startActivity(intent);
                finish();

            } else {
                Log.e("doPostExecute=", "else no data");
                if (result.getString("message").contains("Duplicate")) {
                    CommonUtils.showAlert(this, "Group name already exists");
                } else {
                    CommonUtils.showAlert(this, result.getString("message"));

                }

            }
        } catch (JSONException e) {
            // A missing key or a wrong type ends here; it is only logged, so the user stays on the
            // form.
            e.printStackTrace();
            Log.e("doPostExecute=", "catch");
        }
    }

    /**
     * Required by the delete callback interface; it has no body here.
     */
    @Override
    public void deleteExecute(JSONObject result) {

    }

    /**
     * Retries the chosen camera or gallery flow after the user returns from the settings screens:
     * it asks for permission again and opens the picker if that succeeds, otherwise it sends the
     * user back to settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only once per return from requests 1010/1011, because isBackFromSettings is cleared
        // at the end of every onResume. Permissions are retried only on API 23 and above.
        if (isBackFromSettings && userChoosenTask != null) {
            if (userChoosenTask.equalsIgnoreCase(getResources().getString(
                    R.string.camera))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (MarshMallowPermissionUtils.requestCameraPermission(this)) {
                        cameraIntent();
                    } else {
                        MarshMallowPermissionUtils.navigateToSettingsPageForCamera(this);
                    }
                }
            } else if (userChoosenTask.equalsIgnoreCase(getResources()
                    .getString(R.string.gallery))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (MarshMallowPermissionUtils.crequestExternalStoragePermission(this)) {
                        galleryIntent();
                    } else {
                        MarshMallowPermissionUtils.navigateToSettingsPageForExternalStorage(this);
                    }
                }
            }
        }
        isBackFromSettings = false;
    }

    /**
     * In join mode, the back icon asks for confirmation; confirming deletes the local row for
     * groupid and closes the screen, and cancelling only dismisses the dialog. In create mode the
     * base handling applies.
     */
    @Override
    public void onLeftActionClick(View view) {
        if (isFromJoin) {
            AlertUtils.showAlert(this, "Warning!", getString(R.string.want_to_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    homeDataOperation.deleteGroup(groupid);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);

        } else {
            super.onLeftActionClick(view);
        }
    }

    /**
     * Applies the same confirmation and local delete as onLeftActionClick to the system back
     * button.
     */
    @Override
    public void onBackPressed() {
        if (isFromJoin) {
            AlertUtils.showAlert(this, "Warning!", getString(R.string.want_to_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    homeDataOperation.deleteGroup(groupid);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);

        } else {
            super.onBackPressed();
        }

    }

    /**
     * Copies the picked image into a temp profile file off the main thread, then compresses it and
     * starts the crop on the main thread, with pbPhoto visible in the meantime.
     */
    private class GetPhotoFromGallery extends AsyncTask<Void, Void, Void> {

        private Intent data;

        private GetPhotoFromGallery(Intent data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pbPhoto is set back to GONE in onPostExecute after the crop has been started.
            pbPhoto.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            // The copy goes to the path given for the profile name; onPostExecute asks for a path
            // again with the same name argument.
            String targetPath = FileUtils
                    .createNewTempProfileFile(CreateGroupActivity.this,
                            "profile").getAbsolutePath();

            // With no intent data nothing is copied. A failed copy is printed and its file deleted,
            // so onPostExecute finds no file to crop; onPostExecute still runs.
            if (data != null) {
                try {
                    inputStream = getContentResolver().openInputStream(data.getData());
                    fileOutputStream = new FileOutputStream(targetPath);
                    FileUtils.copyStream(inputStream, fileOutputStream);
                    // Closing here flushes the copy before the method returns; finally closes both
                    // streams again for the failure paths.
                    fileOutputStream.close();
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    new File(targetPath).delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    new File(targetPath).delete();
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Asks for the temp profile path again with the same argument as doInBackground,
                // then compresses the file at that path.
                String picturePath = FileUtils.createNewTempProfileFile(
                        CreateGroupActivity.this,
                        "profile").getPath();
                CompressImage compressImage = new CompressImage(CreateGroupActivity.this);
                String filepath = compressImage.compressImage(picturePath);
                imagPaths = new String[]{filepath};
                File f = new File(imagPaths[0]);
                // The crop starts only if the compressed file exists.
                if (f.exists()) {
                    startCrop(f.getAbsolutePath());
                }
                pbPhoto.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any exception while compressing or starting the crop shows the size alert.
                AlertUtils.showAlert(CreateGroupActivity.this, "Please use the image less than 3Mb");

            }
        }
    }

    /**
     * Crops into a fresh temp picture file; the result returns to onActivityResult under
     * Crop.REQUEST_CROP.
     */
    private void startCrop(String source) {
        String targetPath = TempManager
                .createTempPictureFile(CreateGroupActivity.this).getAbsolutePath();
        Uri sourceUri = Uri.fromFile(new File(source));
        Crop.of(sourceUri, Uri.fromFile(new File(targetPath))).start(CreateGroupActivity.this);
    }

    /**
     * On success, the cropped Uri is both kept for upload and shown; on a crop error, its message
     * is shown as a toast. Any other result code leaves the previous image and Uri unchanged.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            groupImageUri = Crop.getOutput(result);
            imgSelectImage.setImageURI(Crop.getOutput(result));
            isImagePlaced = true;
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
