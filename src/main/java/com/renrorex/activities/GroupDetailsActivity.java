/*
 * Shows one stored group's details. While the group is open, its user is not logged out and it is
 * under 24 hours old, it also shows the group's join code with a QR image and share buttons.
 * onCreate loads the group named by the "gr_id" extra, fills the views and starts CreateQRTask,
 * which encodes gr_code off the main thread. That task's onPostExecute shows the bitmap and calls
 * getQrImage, which saves it to a file and sets file, path and isQRImageLoaded. The share methods
 * and doTweetImageUpload read that shared state and show a snackbar instead until it is set.
 * Tweeting uploads the QR file first and then posts a status with the returned media id, signing
 * in through TwitterApi first when there is no active session.
 */
package com.renrorex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.FileUtils;
import com.renrorex.Utils.TextUtils;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.renrorex.objects.UserDataObj;
import com.renrorex.twitter.SocialNetworksUpdateDataInterface;
import com.renrorex.twitter.TwitterApi;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.MediaService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

public class GroupDetailsActivity extends BaseActivity implements SocialNetworksUpdateDataInterface {
    private TextView tv_name, tv_url, tv_description, tv_created_at, tv_code,tv_code_label,tv_Create_at_time;
    ImageView img_qr_code, img_photo;
    String gr_id;
    String gr_code;
    GroupDataOperation groupDataOperation;
    private Groups groups;
    private TextView txtGroupTitle;
    Bitmap bitmap;
    /**
     * Side length in pixels requested from the QR encoder, and also the row stride passed to
     * setPixels in TextToImageEncode.
     */
    public static final int QRcodeWidth = 500;
    ProgressBar progressbar;
    private LinearLayout shareLayout;
    private RelativeLayout qrcodeLayout;
    private TextView txtShareLayout;
    private ImageView imgFb, imgGplus, imgWhatsapp, imgWeChat, imgLine, imgMail, imgTwitter;
    /**
     * Becomes true only after getQrImage has written the QR file, and stays false if that step
     * throws. Both share methods and the Twitter path check for the file before sending anything.
     */
    private boolean isQRImageLoaded = false;
    /**
     * Absolute path of the saved QR file, set by getQrImage and turned into a content URI by
     * shareIntentToApp.
     */
    private String path;
    private File file;

    /**
     * Shown when the Twitter button is pressed and dismissed on each way the tweet flow can end:
     * no app, cancelled login, no QR file, or a failed or successful upload or post.
     */
    ProgressDialog progressDialog;
    private TwitterApi twitterApi;
    private String twitterId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (twitterApi.twitterAuthClient.getRequestCode() == requestCode) {
                twitterApi.twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (!isFinishing() && progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);

        groupDataOperation = new GroupDataOperation();
        txtGroupTitle = findViewById(R.id.txt_group_title);
        tv_name = findViewById(R.id.tv_name);
        tv_url = findViewById(R.id.tv_url);
        tv_description = findViewById(R.id.tv_description);
        tv_created_at = findViewById(R.id.tv_created_at);
        tv_Create_at_time = findViewById(R.id.time);
        tv_code = findViewById(R.id.tv_code);
        img_qr_code = findViewById(R.id.img_qr_code);
        img_photo = findViewById(R.id.img_photo);
        progressbar=findViewById(R.id.progressBar3);
        tv_code_label=findViewById(R.id.txt_code_label);
        shareLayout=findViewById(R.id.layout_mail);
        txtShareLayout=findViewById(R.id.txt_layout_mail);
        qrcodeLayout=findViewById(R.id.image_code);
        imgFb=findViewById(R.id.img_fb);
        imgGplus=findViewById(R.id.img_gplus);
        imgWhatsapp=findViewById(R.id.img_whatsapp);
        imgWeChat=findViewById(R.id.img_we_chat);
        imgLine=findViewById(R.id.img_line);
        imgMail=findViewById(R.id.img_mail);
        imgTwitter=findViewById(R.id.img_twitter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        twitterApi = new TwitterApi();
        twitterApi.initTwitter(this);
        twitterApi.setListener(this);

        // Without extras no view is filled and gr_code stays null, but the QR task and the button
        // listeners below are still set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gr_id = extras.getString("gr_id");

            groups = groupDataOperation.getGroup(gr_id);
            // An unknown id returns before the QR task and every listener below, so none of the
            // share buttons respond.
            if (groups == null)
                return;

            tv_name.setText(groups.getGr_name());
            if (TextUtils.isNullOrEmpty(groups.getGr_url()))
                tv_url.setVisibility(View.GONE);
            else {
                tv_url.setVisibility(View.VISIBLE);
                tv_url.setText(Html.fromHtml(groups.getGr_url()));
                tv_url.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BDevice.isInternetConnected(GroupDetailsActivity.this)) {
                            // Checks the shown text rather than the group field, then opens
                            // WebActivity with the raw stored URL.
                            if (!TextUtils.isNullOrEmpty(tv_url.getText().toString())) {
                                Intent intent = new Intent(GroupDetailsActivity.this, WebActivity.class);
                                intent.putExtra("url", groups.getGr_url().toString());
                                startActivity(intent);
                            }
                        } else AlertUtils.showAlert(GroupDetailsActivity.this, R.string.check_network);
                    }
                });
            }

            if (TextUtils.isNullOrEmpty(groups.getGr_description())) {
                tv_description.setVisibility(View.GONE);
                findViewById(R.id.description_label).setVisibility(View.GONE);
            } else {
                tv_description.setVisibility(View.VISIBLE);
                tv_description.setText(groups.getGr_description());
            }

            // The stored creation timestamp is split into a date view (dd/MM/yyyy) and a time view
            // (HH:mm:ss).
            tv_created_at.setText(CommonUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", groups.getGr_created_at()));
            tv_Create_at_time.setText(CommonUtils.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "HH:mm:ss", groups.getGr_created_at()));

            UserDataObj userDataObj = groupDataOperation.getUserInformation(gr_id);
            // A group with no stored user record is treated as not logged out.
            int isUserLoogedout = (userDataObj == null) ? 0 : userDataObj.getGu_logout();

            Calendar calendar = Calendar.getInstance();
            long currentMiles = calendar.getTimeInMillis();
            long groupCreatedMiles = DateConversion.getTimeFromString(groups.gr_created_at, "yyyy-MM-dd HH:mm:ss");
            // Whole hours since creation, by integer division of milliseconds by 3,600,000. For
            // example, 23 h 59 min gives 23, so the code still shows, while exactly 24 h gives 24
            // and hides it.
            long hourFromGroupcreated = (currentMiles - groupCreatedMiles) / 3600000;

            // The group code is only shared during the first 24 hours after creation
            boolean isOverOneDay = (hourFromGroupcreated >= 24);

            // Any one of a status of 1, a shutdown flag of 1, a logged-out user or an age of 24
            // hours or more hides the code, its label, the QR area and both share rows.
            if (groups.gr_status == 1 || groups.getGr_shutdown() == 1 || isUserLoogedout == 1 || isOverOneDay) {
                tv_code.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                txtShareLayout.setVisibility(View.GONE);
                qrcodeLayout.setVisibility(View.GONE);
                tv_code_label.setVisibility(View.GONE);
            } else {
                txtShareLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                qrcodeLayout.setVisibility(View.VISIBLE);
                tv_code.setVisibility(View.VISIBLE);
                tv_code_label.setVisibility(View.VISIBLE);
                tv_code.setText(groups.getGr_code());
            }
            // Set in both branches, so the QR bitmap is still generated even when the code is
            // hidden.
            gr_code = groups.getGr_code();

            // Empty values and the "no_image" marker leave img_photo in its layout state.
            if (!TextUtils.isNullOrEmpty(groups.getGr_photo()) && !groups.getGr_photo().equalsIgnoreCase("no_image")) {
                // The first attempt reads only from Picasso's cache. onError retries the same URL
                // with the default policy, which may use the network.
                Picasso.get()
                        .load(groups.getGr_photo())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(img_photo, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                if (!TextUtils.isNullOrEmpty(groups.getGr_photo())) {
                                    Picasso.get()
                                            .load(groups.getGr_photo())
                                            .into(img_photo);
                                }
                            }
                        });
                img_photo.setVisibility(View.VISIBLE);
            }
        }
        // Runs in the background, so the share buttons below can be pressed before the QR file
        // exists. The isQRImageLoaded check covers that window.
        new CreateQRTask().execute();

        imgFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the QR JPEG along with the invitation text to the named package.
                shareIntentToApp("Facebook","com.facebook.katana");
            }
        });

        imgGplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIntentToApp("Google plus","com.google.android.apps.plus");
            }
        });

        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIntentToApp("WhatsApp","com.whatsapp");
            }
        });
        imgWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat and Line get the text only, through shareTextIntentToApp.
                shareTextIntentToApp("WeChat", "com.tencent.mm");
            }
        });


        imgLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextIntentToApp("Line", "jp.naver.line.android");
            }
        });
        imgMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIntentToApp("Gmail","com.google.android.gm");
            }
        });
        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes up before the session check, so each branch below must end in a
                // path that dismisses it.
                if (!isFinishing() && progressDialog != null)
                    progressDialog.show();
                // With an existing session the upload starts at once. Otherwise sign-in runs, and
                // socialNetworksUpdateUserDataInterface starts the upload after it.
                TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                if (twitterSession != null) {
                    Log.e(TAG, "Twitter already logged in");
                    doTweetImageUpload();
                } else {
                    Log.e(TAG, "Twitter not logged in");
                    PackageManager pm = getPackageManager();
                    try {
                        // getPackageInfo throws NameNotFoundException when the Twitter app is
                        // absent. That exception leads to the "not installed" alert, and sign-in
                        // is tried only when the app is present.
                        PackageInfo info = pm.getPackageInfo("com.twitter.android", 0);
                        String twitterInfo = info.toString();
                        Log.e(TAG, "Twitter not logged in" + twitterInfo);
                        if (twitterInfo.contains("com.twitter.android")) {
                            twitterApi.callTwitterSignIn();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        if (!isFinishing() && progressDialog != null)
                            progressDialog.dismiss();
                        CommonUtils.showAlert(GroupDetailsActivity.this, "Twitter has not been installed");
                    }
                }
            }
        });

    }

    //Twitter
    private void doTweetImageUpload() {
        // Needs the file written by getQrImage. Before that, the dialog is dismissed and a
        // snackbar explains that the QR code is still generating.
        if (file != null && !TextUtils.isNullOrEmpty(file.getAbsolutePath())) {
            TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            String path = file.getAbsolutePath();
            RequestBody filePart = null;
            if (path != null) {
                try {
                    final File file = new File(path);
                    // The request body streams the saved QR file with an image/jpg media type.
                    filePart = RequestBody.create(MediaType.parse("image/jpg"), file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MediaService ms = TwitterCore.getInstance().getApiClient(twitterSession).getMediaService();
            // The media-data and additional-owners arguments are passed as null, so only the file
            // part is sent.
            Call<Media> call = ms.upload(filePart, null, null);
            call.enqueue(new com.twitter.sdk.android.core.Callback<Media>() {
                @Override
                public void success(com.twitter.sdk.android.core.Result<Media> result) {
                    Media mediaEntity = result.data;
                    // The dialog stays up through this chain, and doTweetService dismisses it once
                    // the status post finishes.
                    doTweetService(mediaEntity.mediaIdString);

                }

                @Override
                public void failure(TwitterException e) {
                    if (progressDialog.isShowing() && !isFinishing() && progressDialog != null)
                        progressDialog.dismiss();
                    Log.e(TAG, "Twitter failure in media service" + e.toString());
                }
            });
        } else {
            progressDialog.dismiss();
            AlertUtils.showSnack(img_photo, "Your QR code is still generating");
        }
    }

    /**
     * Posts the invitation text with the uploaded media id as the final argument of update, which
     * attaches the QR image. Both outcomes dismiss the dialog and show an alert carrying either a
     * success note or the error message.
     */
    public void doTweetService(String mediaString) {
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        TwitterCore.getInstance().getApiClient(twitterSession).getStatusesService().update("Enter the code : " + groups.getGr_code() + " in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group", null, null, null, null, null, null, null, mediaString).enqueue(new com.twitter.sdk.android.core.Callback<Tweet>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<Tweet> result) {
                if (progressDialog.isShowing() && !isFinishing() && progressDialog != null)
                    progressDialog.dismiss();
                AlertUtils.showAlert(GroupDetailsActivity.this, getString(R.string.app_name), "Shared successfully");
                Log.e(TAG, "Twitter " + result.data.toString());
            }

            @Override
            public void failure(TwitterException e) {
                if (progressDialog.isShowing() && !isFinishing() && progressDialog != null)
                    progressDialog.dismiss();
                AlertUtils.showAlert(GroupDetailsActivity.this, getString(R.string.app_name), e.getLocalizedMessage());
                Log.e(TAG, "Twitter " + e.getMessage());
            }
        });
    }

    /**
     * Encodes gr_code into a QR bitmap on a worker thread and hands the result to the UI thread.
     * It also stores the bitmap in the activity's bitmap field.
     */
    private class CreateQRTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // On WriterException the field keeps its previous value, which is null on the
                // first run, and that value is returned.
                bitmap = TextToImageEncode(gr_code);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Skips all view work once the activity is destroyed, since the task can finish after
            // the screen has closed.
            if (GroupDetailsActivity.this != null && !isDestroyed()) {
                img_qr_code.setImageBitmap(bitmap);
                progressbar.setVisibility(View.GONE);
                // getQrImage reads the bitmap back from img_qr_code, so it must run after
                // setImageBitmap.
                getQrImage();
            }else
                Log.e("Offline post","On Destroyed");

        }
    }

    private void getQrImage() {
        try {
            // If encoding produced no bitmap, a step in this block throws. The catch then leaves
            // file unset and isQRImageLoaded false, so sharing stays blocked.
            BitmapDrawable drawable = ((BitmapDrawable) img_qr_code.getDrawable());
            Bitmap qrBitmap = drawable.getBitmap();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            // The file is saved through FileUtils under the group name. The path it returns is the
            // one FileProvider later exposes.
            file = FileUtils.saveBitmapToFile(this, qrBitmap, groups.getGr_name());
            path = file.getAbsolutePath();
            Log.e("TAG", "Path is --> " + path);
            // Set last, so it is true only when the file and path above were both assigned without
            // an exception.
            isQRImageLoaded= true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the QR image plus invitation text to one named app package. The Gmail text drops the
     * leading "Networking at Groupora." because the same phrase already goes in the subject.
     */
    private void shareIntentToApp(String appName, String appPackage) {
        if (isQRImageLoaded) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            intent.setPackage(appPackage);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Networking at Groupora");
            if (appName.equalsIgnoreCase("Gmail"))
                intent.putExtra(Intent.EXTRA_TEXT, "Enter the code : "+groups.getGr_code()+" in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group");
            else
                intent.putExtra(Intent.EXTRA_TEXT, "Networking at Groupora. Enter the code : "+groups.getGr_code()+" in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group");
            // From Android N on, a file:// URI can't leave the app; the FileProvider hands out a
            // content URI that the receiving app is allowed to read.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path)));
            // Lets the receiving app read the content URI for the duration of the send.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // startActivity throws ActivityNotFoundException when the package is not
                // installed, and appName fills the alert message.
                CommonUtils.showAlert(this, String.format("%s have not been installed.", appName));
            }
        } else {
            AlertUtils.showSnack(img_qr_code,"Your QR code is still generating");
        }
    }

    /**
     * Sends the invitation text alone, yet it still waits on isQRImageLoaded like the image share
     * does.
     */
    private void shareTextIntentToApp(String appName, String appPackage) {
        if (isQRImageLoaded) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(appPackage);
            intent.putExtra(Intent.EXTRA_TEXT, "Networking at Groupora. Enter the code : "+groups.getGr_code()+" in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                CommonUtils.showAlert(this, String.format("%s have not been installed.", appName));
            }
        } else {
            AlertUtils.showSnack(img_qr_code,"Your QR code is still generating");
        }
    }

    /**
     * Encodes Value as a QR_CODE matrix of QRcodeWidth by QRcodeWidth, then copies it into a pixel
     * array in row-major order, at index y times width plus x. An IllegalArgumentException from
     * the encoder returns null instead of a bitmap.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // If encode throws IllegalArgumentException, this returns null and the view shows no
            // QR image.
            bitMatrix = new MultiFormatWriter().encode(Value, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, null);

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set modules take the black resource color and clear ones the white resource
                // color. For example, the module at x=3, y=2 lands at index 2*500+3 = 1003.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.QRCodeBlackColor) : getResources().getColor(R.color.QRCodeWhiteColor);
            }
        }
        // ARGB_4444 stores each pixel in 16 bits, which is enough for the two QR colors.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // Uses QRcodeWidth as the stride, which matches the row length used above when the matrix
        // comes back QRcodeWidth wide.
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public void socialNetworksUpdateUserDataInterface(String login_type, String user_id, String user_name, String first_name, String last_name, String email, String profile_pic, String phone_num, String country, String profile_cover, AccessToken access_token) {
        if (login_type.equalsIgnoreCase("twitter")) {
            twitterId = user_id;
            doTweetImageUpload();
        }
    }
}
