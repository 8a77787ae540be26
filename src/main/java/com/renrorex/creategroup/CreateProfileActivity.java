/*
 * Collects a display name and an optional cropped profile photo, then signs the user up to the
 * group held in SessionData. The photo path runs from the selectImage dialog through the
 * permission checks to cameraIntent or galleryIntent, then back through onActivityResult. Camera
 * shots are compressed, and gallery picks are first copied by GetPhotoFromGallery. Either way
 * startCrop runs, and handleCrop stores profileImageUri, which submitForm hands to
 * SignUpAsyncTask. doPostExecute saves the returned user and moves on, and guId, set there, later
 * decides whether callDeleteWebService removes only this user or the whole group.
 * isBackFromSettings and userChoosenTask carry a settings-page return over to onResume.
 */
package com.renrorex.creategroup;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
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
import com.renrorex.activities.HomeActivity;
import com.renrorex.asynctask.DeleteGroupUserAsytnctask;
import com.renrorex.asynctask.SignUpAsyncTask;
import com.renrorex.base.BaseActivity;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.network.ConnectivityReceiver;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the sign-up callback through doPostExecute and as the
 * delete callback through deleteExecute.
 */
public class CreateProfileActivity extends BaseActivity implements View.OnClickListener, SignUpAsyncTask
        .SignupCallBack, DeleteGroupUserAsytnctask.GroupUserDeleteCallBack {

    /**
     * Holds the outcome of the last name validation; only submitForm reads it.
     */
    private boolean isSubmit = false;
    /**
     * Set true once a crop finishes with RESULT_OK.
     */
    private boolean isImagePlaced = false;
    /**
     * Empty until doPostExecute stores the server's gu_id; callDeleteWebService tests this
     * emptiness to choose between deleting the user and deleting the group.
     */
    private String guId = "";
    /**
     * Set from the is_from_join intent extra. It picks is_admin "0" or "1", whether the group
     * details show, where a successful sign-up leads and how back is handled.
     */
    private boolean isToJoin = false;
    /**
     * Holds the camera target path, then is replaced in onActivityResult by the compressed file's
     * path.
     */
    private String photoPath = "";
    /**
     * A one-element array with the compressed image path that is passed on to the crop step.
     */
    private String[] imagPaths = null;
    private String channel_name;
    /**
     * Remembers whether the last dialog choice was the camera, so a storage grant in
     * onRequestPermissionsResult resumes the right flow.
     */
    private boolean isFromCamera = false;


    private Bitmap savedBitmap;

    private TextInputLayout txtLayoutHandleName;
    private EditText edtHandleName;
    private ImageView imgSelect;
    private LinearLayout layoutGroup;
    private ProgressBar pbPhoto;
    private TextView tvGrpName, tvUserCount, tvGroupExpiry;
    private TextView profileImageSize;

    /**
     * Uri of the cropped image sent with the sign-up; null means no photo, which is what "remove
     * photo" resets it to.
     */
    private Uri profileImageUri;
    private Uri picUri;

    /**
     * The camera or gallery label text from resources, compared case-insensitively in onResume to
     * know which flow to retry.
     */
    private String userChoosenTask;

    private SessionData sessionData;

    /**
     * Lets onDestroy unregister only a receiver that was registered.
     */
    private boolean mIsConnListenerRegistered;
    private GroupDataOperation groupDataOperation;

    /**
     * Copies every connectivity broadcast into the app-wide internet status kept by getApp().
     */
    private final ConnectivityReceiver mConnectionListener = new ConnectivityReceiver() {
        @Override
        public void onStateChange(boolean connected) {
            super.onStateChange(connected);
            getApp().setInternetStatus(connected);

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1010 and 1011 only raise isBackFromSettings; onResume then repeats the
        // camera or gallery flow with its permission checks.
        if (requestCode == AppConstants.RC_CAMERA)
            isBackFromSettings = true;
        else if (requestCode == AppConstants.RC_EXTERNAL_STORAGE)
            isBackFromSettings = true;
        else if (resultCode == RESULT_OK && requestCode == AppConstants.RC_PICTURE_FROM_CAMERA) {
            // A null file from TempManager skips the whole camera result.
            File camFile = TempManager.getTempPictureFile(this);
            if (camFile != null) {
                photoPath = camFile.getAbsolutePath();
                // Only paths containing ".jpg" or ".png" anywhere go on to compression and
                // cropping; anything else is dropped without a message.
                if (photoPath.contains(".jpg") || photoPath.contains(".png")) {
                    CompressImage compressImage = new CompressImage(this);
                    // compressImage returns the path of the compressed output, which replaces
                    // photoPath.
                    photoPath = compressImage.compressImage(photoPath);
                    imagPaths = new String[1];
                    imagPaths[0] = photoPath;
                    File croppedFile = new File(imagPaths[0]);
                    // Cropping starts only if the compressed file exists.
                    if (croppedFile.exists()) {
                        startCrop(croppedFile.getAbsolutePath());
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == AppConstants.RC_PICTURE_FROM_GALLERY) {
            if (data != null) {
                // The copy from the content Uri runs off the main thread; cropping starts from the
                // task's onPostExecute.
                new GetPhotoFromGallery(data).execute();
            }
        }

        // This check sits outside the chain above, so a crop result, success or error, is handled
        // whatever the earlier branches did.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }

    }

    /**
     * An empty grantResults array or a denial sends the user to the matching settings page, and
     * returning from there re-enters through onActivityResult and onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case AppConstants.RC_MARSH_MALLOW_READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    boolean result = MarshMallowPermissionUtils.checkExternalStoragePermission(this);
                    userChoosenTask = getResources().getString(R.string.gallery);
                    if (result) {
                        // isFromCamera decides which flow a storage grant resumes.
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
            case AppConstants.RC_MARSH_MALLOW_CAMERA_PERMISSION:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    boolean result = MarshMallowPermissionUtils.checkCameraPermission(this);
                    userChoosenTask = getResources().getString(R.string.camera);
                    // The camera writes its photo to a file, so cameraIntent runs only when both
                    // the camera and storage checks pass.
                    if (result && MarshMallowPermissionUtils.checkExternalStoragePermission(this)) {
                        cameraIntent();
                    }
                } else {
                    MarshMallowPermissionUtils.navigateToSettingsPageForCamera(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must exist before init's findViewById calls, init must build
        // sessionData and layoutGroup before setupDefault reads them, and setupEvents attaches
        // listeners to the views init found.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_profile);
        registerReceiver();
        init();
        setupDefault();
        setupEvents();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flag is raised next to the registration so onDestroy knows there is a receiver to
        // remove.
        mIsConnListenerRegistered = true;
        registerReceiver(mConnectionListener, filter);
    }

    @Override
    protected void onResume() {
        // The permission request helpers return true when access is already held; otherwise the
        // user is sent back to the settings page.
        super.onResume();
        // Acts at most once per raise of isBackFromSettings, because it is cleared below on every
        // resume; below API 23 nothing happens here.
        if (isBackFromSettings) {
            if (userChoosenTask != null) {
                if (userChoosenTask.equalsIgnoreCase(getResources().getString(R.string.camera))) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        boolean result = MarshMallowPermissionUtils.requestCameraPermission(this);
                        if (result) {
                            cameraIntent();
                        } else {
                            MarshMallowPermissionUtils.navigateToSettingsPageForCamera(this);
                        }
                    }
                } else if (userChoosenTask.equalsIgnoreCase(getResources().getString(R.string.gallery))) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        boolean result = MarshMallowPermissionUtils.crequestExternalStoragePermission(this);
                        if (result) {
                            galleryIntent();
                        } else {
                            MarshMallowPermissionUtils.navigateToSettingsPageForExternalStorage(this);
                        }
                    }
                }
            }
        }
        isBackFromSettings = false;
    }

    private void init() {

        // The left toolbar icon is the back arrow, and its click is routed to onLeftActionClick.
        setLeftDrawable(R.drawable.ic_back);
        setPageTitle("Create user", false);

        txtLayoutHandleName = (TextInputLayout) findViewById(R.id.txt_layout_handle_name);
        edtHandleName = (EditText) findViewById(R.id.edt_handle_name);
        // filter is a field initializer, so it is already set when onCreate runs even though it is
        // declared further down. It runs before the 20-character LengthFilter.
        edtHandleName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(20)});
        imgSelect = (ImageView) findViewById(R.id.img_select_image);
        pbPhoto = (ProgressBar) findViewById(R.id.pb_photo);
        layoutGroup = (LinearLayout) findViewById(R.id.layout_group_detail);
        tvGrpName = (TextView) findViewById(R.id.tv_grp_name);
        tvUserCount = (TextView) findViewById(R.id.tv_user_count);
        tvGroupExpiry = (TextView) findViewById(R.id.tv_group_expiry);
        profileImageSize = (TextView) findViewById(R.id.txt_profile_image_size);
        sessionData = new SessionData(this);
        groupDataOperation = new GroupDataOperation();
        edtHandleName.requestFocus();
    }

    private void setupDefault() {

        final int sdk = android.os.Build.VERSION.SDK_INT;
        // Join mode is read from the launching intent before the editor listener is attached.
        if (getIntent() != null) {
            checkWhetherIsFromJoin();
        }

        // The keyboard's Done action submits exactly like the Next button; other actions fall
        // through to default handling.
        edtHandleName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int textAction, KeyEvent keyEvent) {
                if (textAction == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An exception while unregistering is only printed, so teardown goes on.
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


    private void checkWhetherIsFromJoin() {
        // Without the extra, the default false keeps the creator layout.
        if (getIntent().getBooleanExtra("is_from_join", false)) {
            isToJoin = true;
            layoutGroup.setVisibility(View.VISIBLE);

            // The group name is stored encoded, so it is decoded before display.
            tvGrpName.setText("You are invited to join the group :" + CommonUtils.decodeString(sessionData
                    .getGroupName
                    ()));
            tvUserCount.setText("Currently there are  " + sessionData.getUsers() + " users");

            // The remaining time is computed from the group's creation time kept in the session.
            String hourAndMinute = CommonUtils.getGroupExpiryTimeHour(sessionData.getGrCreatedAt());
            tvGroupExpiry.setText(hourAndMinute + " minute time left in the group");
            // The image-size hint is hidden only for joining users.
            profileImageSize.setVisibility(View.GONE);
        } else {
            layoutGroup.setVisibility(View.GONE);
        }
    }


    private void setupEvents() {
        findViewById(R.id.btn_next).setOnClickListener(this);
        imgSelect.setOnClickListener(this);

        edtHandleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error under the field is cleared as soon as the text becomes non-empty; it
                // is set again only by validateName.
                if (!TextUtils.isEmpty(s.toString())) {
                    txtLayoutHandleName.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Characters at which the name filter cuts input, including the digit 0, the backslash and the
     * double quote.
     */
    private String blockCharacterSet = ",:/0.*'\\\\\"";


    @Override
    public void onLeftActionClick(View v) {
        // The toolbar back arrow takes the same exit path as the hardware back key.
        callDeleteWebService();

    }

    private void submitForm() {
        // The keyboard is hidden first so an error or alert is not covered.
        BDevice.hideSoftKeyboard(this);
        isSubmit = true;
        // Both branches run the same validation, so isSubmit ends up as validateName's result.
        if (!TextUtils.isNullOrEmpty(edtHandleName.getText().toString().trim())) {
            isSubmit = validateName(txtLayoutHandleName, edtHandleName, "Enter your name");
        } else {
            isSubmit = validateName(txtLayoutHandleName, edtHandleName, "Enter your name");
        }
        if (isSubmit) {
            if (BDevice.isInternetConnected(this)) {
                String grId = sessionData.getGroupId();

                String device_id = sessionData.getDEVICEID();
                // "-1" in the session stands for no stored device id, in which case the current
                // Firebase token is sent instead.
                if (device_id.equals("-1")) {
                    device_id = FirebaseInstanceId.getInstance().getToken();
                }

                String is_admin;
                if (isToJoin) {
                    is_admin = "0";
                } else {
                    is_admin = "1";
                }
                // The admin flag string is also saved through setUserId before the request goes
                // out.
                sessionData.setUserId(is_admin);
                // Arguments go in the order group id, encoded name, empty string, device id, admin
                // flag; the reply arrives in doPostExecute.
                new SignUpAsyncTask(this, this, profileImageUri).execute(grId, CommonUtils
                        .encodeString(edtHandleName.getText().toString()), "", device_id, is_admin);
            } else {
                // When offline, nothing is sent and the alert only dismisses itself.
                AlertUtils.showNetworkAlert(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        }

    }

    private boolean validateName(TextInputLayout textInputLayout, EditText editText, String msg) {
        // A name made only of spaces trims to empty and fails, showing msg on the layout.
        if (TextUtils.isNullOrEmpty(editText.getText().toString().trim())) {
            textInputLayout.setError(msg);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the Next button and the image view use this listener.
        switch (v.getId()) {
            case R.id.btn_next:
                submitForm();
                break;
            case R.id.img_select_image:
                BDevice.hideSoftKeyboard(this);
                selectImage();
                break;
        }
    }

    // select user profile image from camera / gallery
    private void selectImage() {
        // The dialog's click index follows this array: 0 is camera, 1 is gallery, 2 is remove
        // photo.
        final CharSequence[] items = {getResources().getString(R.string.camera), getResources()
                .getString(R.string.gallery), getResources().getString(R.string.remove_photo)};
        AlertUtils.showListAlert(this, getResources().getString(R.string.add_user_photo), items, new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    isFromCamera = true;
                    // The camera choice needs both camera and storage permission before
                    // cameraIntent runs.
                    boolean result = MarshMallowPermissionUtils.checkCameraPermission(CreateProfileActivity.this);
                    userChoosenTask = getResources().getString(R.string.camera);
                    if (result && MarshMallowPermissionUtils.checkExternalStoragePermission(CreateProfileActivity
                            .this)) {
                        cameraIntent();
                    }
                } else if (item == 1) {
                    isFromCamera = false;
                    userChoosenTask = getResources().getString(R.string.gallery);
                    boolean result = MarshMallowPermissionUtils.checkExternalStoragePermission(CreateProfileActivity
                            .this);
                    if (result) {
                        galleryIntent();
                    }
                } else if (item == 2) {
                    // Removing the photo restores the placeholder and nulls the Uri, so the
                    // sign-up goes out without an image.
                    imgSelect.setImageResource(R.drawable.profile_image);
                    profileImageUri = null;
                }
            }
        });
    }

    // user can capture profile image from camera
    private void cameraIntent() {
        try {
            Intent cameraIntent = new Intent
                    (MediaStore.ACTION_IMAGE_CAPTURE);
            // When no app can handle the capture intent, nothing happens.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile;
                photoFile = TempManager.createTempPictureFile(this);
                String filePath = photoFile.getAbsolutePath();
                File file = new File(filePath);
                photoPath = new File(filePath).toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName
                            () + ".provider", file));
                    startActivityForResult(cameraIntent, AppConstants.RC_PICTURE_FROM_CAMERA);
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(cameraIntent, AppConstants.RC_PICTURE_FROM_CAMERA);
                }

            }
        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Your device doesn't support capturing images!";
            // Shown when no camera activity can be started.
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            // Any other failure, for example while creating the temp file, is only printed.
            e.printStackTrace();
        }
    }

    // user can select profile image from gallery
    private void galleryIntent() {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/bmp", "image/jpeg", "image/thm",
                    "image/tif", "image/yuv", "image/pspimage"
            });
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The chooser's result comes back to onActivityResult under RC_PICTURE_FROM_GALLERY.
        startActivityForResult(Intent.createChooser(intent, "Select File"), AppConstants.RC_PICTURE_FROM_GALLERY);
    }

    // sets bitmap for selected profile image
    public void setImage(Uri imageUri) {
        // Decodes the full image behind the Uri through a read-only file descriptor. An open or
        // close failure is printed and leaves the view's current image as it was.
        Bitmap bm = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor
                    = parcelFileDescriptor.getFileDescriptor();
            bm = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();

            imgSelect.setImageBitmap(bm);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doPostExecute(JSONObject response) {
        try {
            // status 1 means the sign-up succeeded; every other value shows the server's message.
            int status = response.getInt("status");
            if (status == 1) {
                // gr_gu_id comes only with a successful sign-up, so it is read after the status.
                long gr_gu_id = response.getInt("gr_gu_id");

                JSONObject object = response.getJSONObject("user");
                sessionData.setGuId(object.getString("gu_id"));

                guId = object.getString("gu_id");
                GroupDataOperation dataOperation = new GroupDataOperation();
                // Stores the returned user locally, with the join time converted from UTC to local
                // time using the same pattern for input and output.
                dataOperation.insertUsers(object.getLong("gu_id"), object.getLong("gr_id"), gr_gu_id,
                        object.getString("gu_name"), object.getString("gu_photo"), object.getString("gu_device_id")
                        , DateConversion.convertUTCToLocalTime(object.getString("gu_join_at"),
                                "yyyy-MM-dd HH:mm:ss",
                                "yyyy-MM-dd HH:mm:ss"), object.getInt("gu_admin"), object.getInt("gu_logout"));

                // A joining user lands on HomeActivity in a fresh task and is marked logged in; a
                // creator goes on to ShareGroupActivity.
                if (isToJoin) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApp().getChatPreference().setIsUserLoggedIn(true);
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(this, ShareGroupActivity.class));
                    finish();
                }
            } else if (status == -1) {
                CommonUtils.showAlert(this, response.getString("message"));
            } else {
                CommonUtils.showAlert(this, response.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("doPostExecute=", "catch");
            CommonUtils.showAlert(this, response.optString("message"));
        }
    }

    @Override
    public void deleteExecute(JSONObject jsonObject) {
        try {
            // A successful delete is only logged; no screen state depends on it.
            int status = jsonObject.getInt("status");
            if (status == 1) {
                Log.e("deleteExecute", "deleteExecute");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Raised in onActivityResult for the settings request codes and cleared at the end of each
     * onResume.
     */
    private boolean isBackFromSettings;

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly: creators leave through
        // callDeleteWebService, joiners through its dialog.
        callDeleteWebService();
    }


    /**
     * Here the local groupId is the session's group id and guId is the gu_id saved by
     * doPostExecute; the calls below depend on keeping the two apart.
     */
    private void callDeleteWebService() {
        Log.e("isCallto Dele", "sup" + isToJoin);
        // A creator leaves without confirmation: local and server data are removed and the screen
        // finishes.
        if (!isToJoin) {

            String groupId = sessionData.getGroupId();
            Log.e("isCallto grid", "sup" + groupId);

            // A non-empty guId means sign-up already succeeded, so only that user is removed
            // locally and on the server.
            if (!guId.equals("")) {
                Log.e("isCallto grid 1", "sup" + groupId);

                groupDataOperation.deleteUser(guId, groupId);
                new DeleteGroupUserAsytnctask(CreateProfileActivity.this, this).execute(groupId, guId);
            } else {
                Log.e("isCallto grid2 ", "sup" + groupId);

                groupDataOperation.deleteGroup(groupId);
                // Without a user yet, the whole group is deleted, and "0" is sent as the user id.
                new DeleteGroupUserAsytnctask(CreateProfileActivity.this, this).execute(groupId, "0");
            }
            // Finishes without waiting for the server's reply, which still reaches deleteExecute.
            finish();
        } else {
            Log.e("TAG", "=========join=========");
            // A joining user must confirm leaving; confirming deletes only the local group and
            // finishes, while cancelling just closes the dialog.
            AlertUtils.showAlert(this, "Warning !", getString(R.string.want_to_exit), new
                    DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    groupDataOperation.deleteGroup(sessionData.getGroupId());
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }, false);
        }

    }

    private void startCrop(String f) {
        // The crop output goes to a new temp picture file and the source is passed as a file Uri;
        // the result returns to onActivityResult as Crop.REQUEST_CROP.
        String filePath = TempManager.createTempPictureFile(this).getAbsolutePath();
        File file = new File(f);
        Uri uri = Uri.fromFile(file);
        File file1 = new File(filePath);
        Uri dest = Uri.fromFile(file1);
        Crop.of(uri, dest).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // A cancelled crop falls through both branches, keeping the previous image and
        // profileImageUri.
        if (resultCode == RESULT_OK) {
            // This Uri is what submitForm later uploads.
            profileImageUri = Crop.getOutput(result);
            imgSelect.setImageURI(Crop.getOutput(result));
            isImagePlaced = true;
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the picked gallery content into a local temp profile file in the background, then
     * compresses and crops it on the UI thread. The progress bar stays visible in between.
     */
    private class GetPhotoFromGallery extends AsyncTask<Void, Void, Void> {
        private Intent data;

        private GetPhotoFromGallery(Intent data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the copy starts.
            pbPhoto.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String tempfile = FileUtils.createNewTempProfileFile(CreateProfileActivity.this, "profile").getAbsolutePath
                    ();
            if (data != null) {
                InputStream inputStream = null;
                OutputStream out = null;

                try {
                    // A provider that cannot open the Uri throws FileNotFoundException, which
                    // deletes the temp file.
                    inputStream = getContentResolver().openInputStream(data.getData());
                    out = new FileOutputStream(tempfile);
                    // The streams are closed here on success and again in finally, which covers
                    // the failure paths.
                    FileUtils.copyStream(inputStream, out);
                    out.close();
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A failed copy is deleted, so onPostExecute finds no file to crop.
                    new File(tempfile).delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    new File(tempfile).delete();
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Gets the profile temp path from FileUtils again instead of reusing tempfile, then
            // compresses it.
            String filePath = FileUtils.createNewTempProfileFile(CreateProfileActivity.this, "profile").getPath();
            CompressImage compressImage = new CompressImage(CreateProfileActivity.this);
            filePath = compressImage.compressImage(filePath);
            imagPaths = new String[1];
            imagPaths[0] = filePath;
            File croppedFile = new File(imagPaths[0]);
            // Cropping starts only when the compressed file exists, so a failed copy ends here
            // without a crop.
            if (croppedFile.exists()) {
                startCrop(croppedFile.getAbsolutePath());
            }
            // The progress bar is hidden whether or not a crop was started.
            pbPhoto.setVisibility(View.GONE);
        }
    }

    // truncates the name below 20 characters and cuts it off at the first blocked character
    private InputFilter filter = new InputFilter() {
        // Returning null accepts the typed text as is; returning a string replaces the typed range
        // with it, and setText changes the field directly.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // When the new chunk is shorter than the existing text, the check runs on the
                // whole string: dest "ab" plus typed "c" gives source "abc", start 0, end 3.
                if (source.toString().length() < dest.length()) {
                    source = dest + source.toString();
                    end = source.toString().length();
                    start = 0;
                }
                // At 20 or more characters only the first 19 are kept, so a 20-character name
                // becomes 19 characters.
                if (source.length() >= 20) {
                    String filter = source.toString().substring(0, 19);
                    edtHandleName.setText(filter);
                    return filter;
                }
                // The first blocked character cuts the text just before it: "ab" followed by ","
                // gives "ab", with the cursor moved to the end.
                for (int i = start; i < end; i++) {
                    if (source != null && blockCharacterSet.contains(("" + source.charAt(i)))) {
                        // A blocked character in first position empties the field.
                        if (i == 0) {
                            edtHandleName.setText("");
                            return "";
                        }
                        String filter = source.toString().substring(0, i);

                        if (filter.length() - 1 >= 0) {
                            edtHandleName.setText(filter);
                            edtHandleName.setSelection(filter.length());
                            return filter;
                        } else {
                            edtHandleName.setText("");
                            return "";
                        }
                    }
                }
            } catch (Exception e) {
                // An exception is only logged, and the method then returns null, so the input is
                // accepted unchanged.
                Log.e("Exception ", e.getLocalizedMessage());
            }

            return null;
        }
    };


}
