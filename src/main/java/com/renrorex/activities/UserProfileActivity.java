/*
 * Shows a group member's profile, read from local group storage by the group id passed in the
 * intent, and lets them change the photo and send the update to the server. A photo flows from the
 * selectImage dialog to the camera or a gallery picker, back through onActivityResult, then to
 * compression, startCrop and handleCrop. handleCrop stores the cropped URI in userProfileImage,
 * which the update button hands to UpdateUserAsyncTask together with isNeedToAddDefaultImage. The
 * server reply comes back through doPostExecute. If the group is expired, shut down or logged out,
 * the screen is read-only: the update button is hidden and taps on the photo do nothing but log.
 */
package com.renrorex.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.CompressImage;
import com.renrorex.Utils.FileUtils;
import com.renrorex.Utils.TempManager;
import com.renrorex.Utils.TextUtils;
import com.renrorex.asynctask.UpdateUserAsyncTask;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.UserDataObj;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity implements
        UpdateUserAsyncTask.UpdateUserCallBack {
    /**
     * Group id from the intent extras. It is the key for the local user lookup and the first
     * argument of the update request.
     */
    String gr_id;
    public ImageView img_photo;
    public EditText edt_name;
    public Button btn_update;
    TextInputLayout inputLayout;
    private TextView txtImageSize;
    UserDataObj userDataObj;
    GroupDataOperation groupDataOperation;
    /**
     * Path of the last captured or picked source image. It stays null until one is chosen in this
     * session, and "Remove photo" resets it to null.
     */
    private String FINAL_IMAGE = null;
    /**
     * These request codes tell camera and gallery results apart in onActivityResult. They must
     * differ from each other and from Crop.REQUEST_CROP, or more than one branch would handle the
     * same result.
     */
    private int CAPTURE_IMAGE = 0;
    private int GALLARY_IMAGE = 1;
    /**
     * Any one of these three flags being true makes the screen read-only.
     */
    private boolean isGroupExpired = false;
    private boolean isGroupLoggedOut = false;
    private boolean isGroupShutdown = false;
    private String photoPath = "";
    /**
     * Holds a single compressed path, the one that was last sent to cropping.
     */
    private String[] imagPaths = null;
    String photo, gu_id;
    /**
     * Image URI sent with the update. It is parsed from the stored photo, replaced by the crop
     * output and cleared by "Remove photo".
     */
    private Uri userProfileImage = null;
    /**
     * True only after "Remove photo" is chosen. It is reset every time the picker dialog opens.
     */
    private boolean isNeedToAddDefaultImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        groupDataOperation = new GroupDataOperation();

        img_photo = (ImageView) findViewById(R.id.img_photo);
        edt_name = (EditText) findViewById(R.id.edt_name);
        btn_update = (Button) findViewById(R.id.btn_update);
        inputLayout = (TextInputLayout) findViewById(R.id.txt_layout_user_name);

        setLeftDrawable(R.drawable.ic_back);
        setPageTitle("Update user setting", false);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            gr_id = b.getString("gr_id");
            isGroupExpired = b.getBoolean("isGroupExpired", false);
            isGroupLoggedOut = b.getBoolean("isGroupLoggedOut", false);
            isGroupShutdown = b.getBoolean("isGroupShutdown", false);

            if (groupDataOperation == null) return;
            // If there is no local record for this group, the screen closes at once.
            userDataObj = groupDataOperation.getUserInformation(gr_id);
            if (userDataObj == null) {
                finish();
                return;
            }
            inputLayout.setHint("Your username");
            // The name field is disabled, so the name sent with the update is always the stored
            // one.
            edt_name.setEnabled(false);
            edt_name.setText(userDataObj.getGu_name());
            photo = userDataObj.getGu_photo();
            // "no_image" marks a user with no photo. In that case userProfileImage stays null and
            // no image is sent unless a new one is cropped.
            if (!TextUtils.isNullOrEmpty(photo) && !photo.equalsIgnoreCase("no_image"))
                userProfileImage = Uri.parse(photo);
            gu_id = userDataObj.getGu_id();
        }
        if (isGroupExpired || isGroupShutdown || isGroupLoggedOut) {
            btn_update.setVisibility(View.GONE);
        }
        Uri myImageUri = Uri.parse(photo);
        Log.e("dev_user", "Image 1---> " + photo);
        Log.e("dev_user", "Image 2---> " + myImageUri);
        if (!photo.equals("no_image")) {
            // Glide loads the stored photo into a custom target, and the progress view is hidden
            // only once the drawable is ready.
            Glide.with(getApplicationContext()).load(photo).into(new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    img_photo.setImageDrawable(resource);
                }
            });
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
            img_photo.setImageResource(R.drawable.ic_user_thumbnail);
        }

        edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any error shown on the name layout as soon as the text changes.
                inputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroupExpired || isGroupShutdown || isGroupLoggedOut) {
                    Log.d("tag", "=====shutdown==");
                } else {
                    selectImage();
                }
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_name.getText().toString().trim();
                Log.e("resultCode", "" + FINAL_IMAGE);
                Log.e("dev_user", "Image 3---> " + "");
                // A name that is empty after trimming does nothing and shows no message.
                if (!name.equals("") && name != null) {
                    if (CommonUtils.isConnectedToInternet(UserProfileActivity.this)) {
                        // The image and the default-image flag go in through the constructor. The
                        // execute arguments are the group id, the user id, the encoded name and an
                        // empty string.
                        new UpdateUserAsyncTask(UserProfileActivity.this, isNeedToAddDefaultImage, UserProfileActivity.this, userProfileImage).execute(
                                gr_id, gu_id, CommonUtils.encodeString(name), "");
                    } else {
                        CommonUtils.showAlert(UserProfileActivity.this, getString(R.string.check_network));
                    }
                }
            }
        });
    }

    /**
     * A status of 1 means success. The local record is then overwritten with the server's id, name
     * and photo, and the screen closes. Any other status shows its message, a missing key is only
     * logged, and the screen stays open.
     */
    @Override
    public void doPostExecute(JSONObject result) {
        try {
            Log.e("dev_user", "Image 5---> " + result.toString());
            if (result.getInt("status") == 1) {
                JSONObject res = result.getJSONObject("users");
                Log.e("doPostExecute=", "" + res);
                Log.e("dev_user---->", "value" + res.getString("gu_photo"));
                // The local record takes the values returned by the server, not the ones that were
                // sent.
                groupDataOperation.updateUser(res.getString("gu_id"), res.getString("gu_name"), res.getString("gu_photo"));

                Toast.makeText(getApplicationContext(), "User information updated successfully.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Log.e("doPostExecute=", "else no data");
                CommonUtils.showAlert(UserProfileActivity.this, result.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("doPostExecute=", "catch");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultCode", "" + resultCode);
        if (requestCode == CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // The picture file is read back from TempManager rather than from the photoPath field.
            File tempPictureFile = TempManager.getTempPictureFile(this);

            if (tempPictureFile != null) {
                photoPath = tempPictureFile.getAbsolutePath();
                FINAL_IMAGE = photoPath;
                // Only paths containing ".jpg" or ".png" go on to compression and cropping. Any
                // other result is dropped without a message.
                if (photoPath.contains(".jpg") || photoPath.contains(".png")) {
                    // compressImage returns the path of the compressed file, and cropping starts
                    // only if that file exists.
                    photoPath = new CompressImage(this).compressImage(photoPath);
                    imagPaths = new String[1];
                    imagPaths[0] = photoPath;
                    File f = new File(imagPaths[0]);
                    if (f.exists()) {
                        startCrop(f.getAbsolutePath());
                    }
                }
            }
        } else if (requestCode == GALLARY_IMAGE && resultCode == RESULT_OK) {
            if (data != null)
                new GetPhotoFromGallery(data).execute();
        }

        // This check sits outside the if/else chain, so a crop result is handled whatever the
        // other branches did.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    public void selectImage() {
        // Forgets any earlier removal choice unless "Remove photo" is picked again in this dialog.
        isNeedToAddDefaultImage = false;
        final CharSequence[] items;
        // "Remove photo" is left out only when nothing was picked this session and the stored
        // photo is exactly empty. After a removal both are cleared, so the next dialog shows three
        // items.
        if ( FINAL_IMAGE == null && photo.equalsIgnoreCase("")) {
            items = new CharSequence[]{"Take Photo",
                    "Choose from Gallery", "Cancel"};
        } else {
            items = new CharSequence[]{"Take Photo",
                    "Choose from Gallery", "Remove photo", "Cancel"};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so these strings must match the labels
                // in the arrays above.
                if (items[item].equals("Take Photo")) {
                    try {
                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera starts only when some app can handle the capture intent.
                        // Otherwise the tap does nothing.
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            String photoPath = TempManager.createTempPictureFile(UserProfileActivity.this).getAbsolutePath();
                            File photo = new File(photoPath);

                            UserProfileActivity.this.photoPath = new File(photoPath).toString();

                            // From Android N on, file URIs must be shared through the FileProvider
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri photoURI = FileProvider.getUriForFile(UserProfileActivity.this,
                                        getPackageName() + ".provider", photo);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
                            } else {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                                startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
                            }
                        }
                    } catch (ActivityNotFoundException anfe) {
                        Toast toast = Toast.makeText(UserProfileActivity.this, "Your device doesn't support capturing images!", Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (items[item].equals("Choose from Gallery")) {
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }else if (items[item].equals("Remove photo")) {
                    // Removal only changes local state and the preview. Nothing reaches the server
                    // until Update is tapped, when the flag set here is passed to
                    // UpdateUserAsyncTask.
                    img_photo.setImageResource(R.drawable.ic_user_thumbnail);
                    FINAL_IMAGE = null;
                    photo = "";
                    userProfileImage = null;
                    isNeedToAddDefaultImage = true;
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/bmp", "image/jpeg", "image/thm", "image/tif", "image/yuv", "image/pspimage"});
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), GALLARY_IMAGE);
    }

    /**
     * Copies the picked content into an app temp file so that compression and cropping can work on
     * a file path instead of a content URI. After a copy error the user is told, and nothing is
     * cropped.
     */
    private class GetPhotoFromGallery extends AsyncTask<Void, Void, Void> {
        private Intent data;
        /**
         * Set only after the whole stream is copied. onPostExecute reads it on the UI thread.
         */
        private boolean copied;

        private GetPhotoFromGallery(Intent intent) {
            data = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The temp file is created before the intent data is checked, so a null intent still
            // creates one.
            String path = FileUtils.createNewTempProfileFile(UserProfileActivity.this, "profile").getAbsolutePath();
            if (data != null) {
                // try-with-resources closes both streams even when the copy fails. Any error
                // leaves copied false, which onPostExecute turns into a toast.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fout = new FileOutputStream(path)) {
                    FileUtils.copyStream(in, fout);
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
            if (!copied) {
                Toast.makeText(UserProfileActivity.this, "The selected image could not be read.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The path recorded in FINAL_IMAGE and then compressed comes from a fresh
            // createNewTempProfileFile call.
            String photoPath = FileUtils.createNewTempProfileFile(UserProfileActivity.this, "profile").getPath();
            FINAL_IMAGE = photoPath;
            photoPath = new CompressImage(UserProfileActivity.this).compressImage(photoPath);
            imagPaths = new String[1];
            imagPaths[0] = photoPath;
            File f = new File(imagPaths[0]);
            // As with the camera path, cropping starts only if the compressed file exists.
            if (f.exists()) {
                startCrop(f.getAbsolutePath());
            }
        }

    }

    private void setImage(String path) {
        Picasso.get().load(Uri.parse("file://" + path)).into(img_photo);
    }

    /**
     * The crop result is written into a new temp picture file and comes back to onActivityResult
     * under Crop.REQUEST_CROP.
     */
    private void startCrop(String path) {
        String destinationFileName = TempManager.createTempPictureFile(UserProfileActivity.this).getAbsolutePath();

        Crop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(destinationFileName))).start(this);

    }

    private void handleCrop(int resultCode, Intent result) {
        // On success the crop output becomes both the upload URI and the preview. On an error the
        // crop message is shown. If the crop is cancelled, the earlier image and URI stay as they
        // were.
        if (resultCode == RESULT_OK) {
            userProfileImage = Crop.getOutput(result);
            img_photo.setImageURI(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
