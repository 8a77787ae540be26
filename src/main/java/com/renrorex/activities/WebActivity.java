/*
 * Shows a group's web page in a WebView and offers a menu of group details: description, photo,
 * creation date, code, and sharing the code. Sharing builds a QR code bitmap of the group code on
 * a background task, saves it to a file, and either hands that file to another app chosen by
 * package name or uploads it to Twitter and posts a status with the code. Intent extras read in
 * init pick the mode: chat (group loaded by gr_id), join (gr_url present, leaving asks first and
 * deletes the local group), or a plain url. The fields file, path and isQRImageLoaded are set only
 * after the QR task finishes, and every share path checks them before sending. Twitter sign-in
 * results come back through onActivityResult and the social network listener, which continues the
 * upload.
 */
package com.renrorex.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.FileUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.TextUtils;
import com.renrorex.asynctask.DeleteGroupUserAsytnctask;
import com.renrorex.base.BaseActivity;
import com.renrorex.creategroup.CreateProfileActivity;
import com.renrorex.database.DBConnection;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.renrorex.twitter.SocialNetworksUpdateDataInterface;
import com.renrorex.twitter.TwitterApi;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements the group-user delete callback, which here only logs, and the social network
 * listener, of which only the twitter branch does any work.
 */
public class WebActivity extends BaseActivity implements DeleteGroupUserAsytnctask.GroupUserDeleteCallBack,
        SocialNetworksUpdateDataInterface {
    WebView webview;
    GroupDataOperation groupDataOperation;
    /**
     * Group id read from the intent extras; it is also the key deleteGroup removes when the user
     * leaves a join flow.
     */
    String gr_id;
    /**
     * Loaded from the local database in init; the menus, share texts and url loading all
     * dereference it, so they rely on the chat or join branch of init having set it.
     */
    Groups groups;
    /**
     * True when the intent carries gr_url; it makes back and the left action ask before deleting
     * the local group, and it enables the options menu.
     */
    boolean isFromJoin = false;
    /**
     * True only when the is_from_chat extra is true; it selects the group's own url and the group
     * name as the page title.
     */
    boolean isFromChat = false;
    ProgressBar progressBar;
    AlertDialog alertDialog;
    private boolean isFromShareCode = false;
    /**
     * Turned true only by getQrImage once the QR bitmap has been saved to a file; both share
     * helpers refuse to send until then.
     */
    private boolean isQRImageLoaded = false;
    private String TAG = WebActivity.class.getSimpleName();
    /**
     * Copied from the gr_expired extra; while true, the code and share-code entries are hidden in
     * both the options menu and the popup.
     */
    private boolean expiredGroup = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            if (!isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            if (twitterApi.twitterAuthClient.getRequestCode() == requestCode) {
                twitterApi.twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Only the twitter type is handled: the user id is kept and the QR image upload starts. Other
     * types and the remaining profile arguments are ignored.
     */
    @Override
    public void socialNetworksUpdateUserDataInterface(String type, String twitterUid, String twitterFname, String
            twitterEmail, String twitterDP, String twitterDob, String twitterHomeLoc, String twitterAbtUser,
                                                      String twitterAuthToken, String twitterAuthTokenSecret,
                                                      AccessToken facebookUserAccessToken) {
        if (type.equalsIgnoreCase("twitter")) {
            twitterId = twitterUid;
            doTweetImageUpload();
        }
    }

    /**
     * Created in init and given this activity as its listener before any share button can be used.
     */
    private TwitterApi twitterApi;
    private String twitterId;
    /**
     * First step of the Twitter share. It uploads the saved QR file as media; on success the
     * returned media id string is passed to doTweetService, and on failure the wait dialog is
     * dismissed and the error logged. Either way the wait dialog shown by the Twitter button ends
     * in one of the callbacks.
     */
    private void doTweetImageUpload() {
        // file is set only by getQrImage, so before the QR task has finished there is nothing to
        // upload; the wait dialog is closed and the user is told to wait.
        if (file == null || TextUtils.isNullOrEmpty(file.getAbsolutePath())) {
            progressDialog.dismiss();
            AlertUtils.showSnack(groupProfileImage, "Your QR code is still generating");
            return;
        }

        // Uses whatever session is active; the button handler reaches here with an existing
        // session, the listener callback after sign-in.
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        final Call<Media> call;

        String photoPath = file.getAbsolutePath();
        // The request body is declared as a jpg image and built straight from the saved file.
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
        RequestBody requestFile = null;
        if (photoPath != null) {

            try {

                File imageFile = new File(photoPath);
                requestFile = RequestBody.create(MEDIA_TYPE_JPG, imageFile);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // upload takes the file body as its first argument, with the two other optional parts left
        // null.
        call = TwitterCore.getInstance().getApiClient(session).getMediaService().upload(requestFile, null, null);
        call.enqueue(new Callback<Media>() {
            @Override
            public void success(Result<Media> result) {
                Media media = result.data;
                doTweetService(media.mediaIdString);
            }

            @Override
            public void failure(TwitterException e) {
                if (progressDialog.isShowing() && !isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "Twitter failure in media service");
            }
        });
    }

    /**
     * Second step of the Twitter share: posts a status whose text carries the group code and name,
     * with the uploaded media id attached. Both outcomes dismiss the wait dialog and show an
     * alert, the failure alert carrying the exception's localized message.
     */
    public void doTweetService(String media) {
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Only the status text and the media id are given; every other optional status parameter
        // is passed as null.
        final Call<Tweet> call = TwitterCore.getInstance().getApiClient(session).getStatusesService().update("Enter the code : " + groups.getGr_code() + " in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group", null, null, null, null, null, null, null, media);
        call.enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                if (progressDialog.isShowing() && !isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertUtils.showAlert(WebActivity.this, getString(R.string.app_name), "Shared successfully");
                Log.e(TAG, "Twitter "+ result.data.toString());
            }

            @Override
            public void failure(TwitterException exception) {
                if (progressDialog.isShowing() && !isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertUtils.showAlert(WebActivity.this, getString(R.string.app_name), exception.getLocalizedMessage());
                Log.e(TAG, "Twitter "+ exception.getMessage());
            }
        });

    }

    String gr_code;
    ImageView groupImage, groupProfileImage;
    Bitmap bitmap;
    /**
     * Width and height in pixels requested from the QR encoder in TextToImageEncode; the bitmap
     * row stride uses it too.
     */
    public static final int QRcodeWidth = 500;
    /**
     * Set together with path by getQrImage; file feeds the Twitter upload, path the image share
     * intent.
     */
    private File file;
    private String path;
    TextView txtOk, txtCode, txtShare, txtTitle, txtNext;
    private RelativeLayout groupQRCodelayout;
    private ImageView imgFb, imgGplus, imgWhatsapp, imgMail, imgTwitter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        init();
        setUpEvents();

    }

    private SessionData sessionData;

    /**
     * Reads the intent extras to pick the mode, loads the group, prepares the wait dialog and the
     * Twitter helper, then loads the page. Order matters: groups must be loaded before
     * setPageTitle reads its name and before openURL reads its url, and the web view must be found
     * before openURL runs.
     */
    private void init() {
        setLeftDrawable(R.drawable.ic_back);
        setPageTitle("Create Group", false);
        getRightFirstIcon();

        groupDataOperation = new GroupDataOperation();
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        txtNext = (TextView) findViewById(R.id.next);


        sessionData = new SessionData(WebActivity.this);
        // One non-cancellable wait dialog for the Twitter flow; touches outside do not close it,
        // so it stays up until a callback or an error path dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        twitterApi = new TwitterApi();
        twitterApi.initTwitter(this);
        twitterApi.setListener(this);
        // Chat mode: the group comes from the gr_id string in the extras bundle.
        if (getIntent().getBooleanExtra("is_from_chat", false)) {
            isFromChat = getIntent().getBooleanExtra("is_from_chat", false);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                gr_id = bundle.getString("gr_id");
                groups = groupDataOperation.getGroup(gr_id);
            }
        }

        // The right icon opens the group details popup, which reads the loaded group, so outside
        // chat mode it is hidden here.
        if (!isFromChat) {
            hideRightFirstIcon();
        }

        if (getIntent().hasExtra("is_from_create")) {
            if (getIntent().getBooleanExtra("is_from_create", false)) {
                getRightFirstIcon();
            }
        }
        // A gr_url extra means join mode; the group is looked up by the gr_id extra, and
        // webUrlSetting later loads the url stored on the group, not this extra.
        if (getIntent().hasExtra("gr_url")) {
            isFromJoin = true;
            gr_id = getIntent().getStringExtra("gr_id");
            groups = groupDataOperation.getGroup(gr_id);
        }

        // Chat mode titles the page with the group name, so it needs the group loaded above; other
        // modes use a fixed title that openURL may replace.
        if (isFromChat) {
            setPageTitle(groups.getGr_name(), false);
        } else {
            setPageTitle("Group url", false);
        }
        // Absent extra leaves the group treated as not expired.
        if(getIntent().hasExtra("gr_expired")) {
            expiredGroup = getIntent().getBooleanExtra("gr_expired",false);
        }
        webview = (WebView) findViewById(R.id.help_webview);
        openURL();
    }

    @Override
    public void onLeftActionClick(View view) {
        if (isFromJoin) {
            Log.d("ATG","======isFromJoin========onLeftActionClick=========");
            AlertUtils.showAlert(this, "Warning !", getString(R.string.want_to_exit), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    groupDataOperation.deleteGroup(gr_id);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);
        } else
            finish();
    }

    ProgressBar mProgressBar;

    /**
     * Next moves on to profile creation with is_from_join set and finishes this activity, so going
     * back from there does not return to this page.
     */
    private void setUpEvents() {
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WebActivity.this, CreateProfileActivity.class).putExtra("is_from_join",
                        true));
                finish();
            }
        });
    }

    /**
     * Sends the saved QR image plus an invitation text to one app chosen by package name. Nothing
     * is sent until isQRImageLoaded is true, because path is only set then; the mail button's
     * target gets the text without the leading tagline, every other target gets it with the
     * tagline. If no activity in that package accepts the intent, an alert names the app.
     */
    private void shareIntentToApp(String appName, String packageName) {

        if (isQRImageLoaded) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            sendIntent.setPackage(packageName);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Networking at Meetora");

            if (appName.equalsIgnoreCase("Gmail")) {

            sendIntent.putExtra(Intent.EXTRA_TEXT, "Enter the code : " + groups.getGr_code() + " in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group");

            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Networking at Meetora. Enter the code : " + groups.getGr_code() + " in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group");

            }

            // From Android N on, a file:// URI can't leave the app; the FileProvider hands out a
            // content URI that the receiving app is allowed to read.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path)));
            // Grants the receiving app read access to the content URI for this one intent only.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException exp) {
                CommonUtils.showAlert(this, String.format("%s have not been installed.", appName));
            }
        } else {
            AlertUtils.showSnack(groupImage, "Your QR code is still generating");
        }


    }

    /**
     * Text-only variant for apps that are sent plain text. It waits for the same QR flag even
     * though it attaches no image, so both share paths report the same "still generating" message
     * before the code is ready.
     */
    private void shareTextIntentToApp(String appName, String packageName) {

        if (isQRImageLoaded) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage(packageName);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Networking at Meetora. Enter the code : " + groups.getGr_code() + " in the next 24 hours to connect with other users in the " + groups.getGr_name() + " group");

            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException exp) {
                CommonUtils.showAlert(this, String.format("%s have not been installed.", appName));
            }
        } else {
            AlertUtils.showSnack(groupImage, "Your QR code is still generating");
        }


    }

    /**
     * Loads the group url, or the url passed in the intent.
     */
    private void openURL() {
        // JavaScript on and file access off in every mode; webUrlSetting sets these again along
        // with its own settings.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        // The no-url notice starts hidden and is shown only in chat mode when the group has no
        // url, in which case the spinner is stopped since nothing will load.
        findViewById(R.id.no_url_found).setVisibility(View.GONE);
        if (isFromChat) {
            txtNext.setVisibility(View.GONE);
            if (TextUtils.isNullOrEmpty(groups.getGr_url())) {
                mProgressBar.setVisibility(View.GONE);
                findViewById(R.id.no_url_found).setVisibility(View.VISIBLE);
            } else
                webUrlSetting();
        } else {
            // Join mode: shows Next, titles the page with the gr_name extra and loads the group's
            // url.
            if (getIntent().hasExtra("gr_url")) {
                isFromJoin = true;
                txtNext.setVisibility(View.VISIBLE);
                setPageTitle(getIntent().getStringExtra("gr_name"), false);
                webUrlSetting();
            } else {
                if (getIntent().hasExtra("url")) {
                    if (getIntent().getStringExtra("url").contains("http"))
                        webview.loadUrl(getIntent().getStringExtra("url"));
                    else
                        webview.loadUrl("http://" + getIntent().getStringExtra("url"));
                }
                txtNext.setVisibility(View.GONE);
            }
        }
        webview.requestFocus();
    }

    /**
     * Configures the view for the group's page and loads it. The WebViewClient set here hides the
     * progress bar each time a page finishes, which is the only place that happens for group urls.
     */
    private void webUrlSetting() {
        final WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });



        final WebSettings webSettings = webview.getSettings();
        Method m;
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // The storage and cache setters are called through reflection; if one is missing or
        // throws, the error is logged and the setters after it in this block are not called, but
        // the page still loads below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Log.d(TAG,
                        "Enabling HTML5-Features");
                m = WebSettings.class.getMethod("setDomStorageEnabled",
                        new Class[]{Boolean.TYPE});
                m.invoke(webSettings, Boolean.TRUE);

                m = WebSettings.class.getMethod("setDatabaseEnabled",
                        new Class[]{Boolean.TYPE});
                m.invoke(webSettings, Boolean.TRUE);

                m = WebSettings.class.getMethod("setDatabasePath",
                        new Class[]{String.class});
                m.invoke(webSettings, "/data/data/" + getPackageName()
                        + "/databases/");

                m = WebSettings.class.getMethod("setAppCacheMaxSize",
                        new Class[]{Long.TYPE});
                // Cache limit of 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB.
                m.invoke(webSettings, 1024 * 1024 * 8);

                m = WebSettings.class.getMethod("setAppCachePath",
                        new Class[]{String.class});
                m.invoke(webSettings, "/data/data/" + getPackageName()
                        + "/cache/");
                m = WebSettings.class.getMethod("setAppCacheEnabled",
                        new Class[]{boolean.class});
                m.invoke(webSettings, Boolean.TRUE);
                Log.d(TAG, "Enabled HTML5-Features");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Reflection fail", e);
            }
        }


        if (groups.getGr_url().contains("http"))
            webview.loadUrl(groups.getGr_url());
        else
            webview.loadUrl("http://" + groups.getGr_url());
    }

    /**
     * Asks the package manager for the package; a NameNotFoundException means it is not installed
     * and the result is false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onBackPressed() {
        if (isFromJoin) {
            AlertUtils.showAlert(this, "Warning !", getString(R.string.want_to_exit), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    groupDataOperation.deleteGroup(gr_id);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (isFromJoin || isFromChat) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_web_view, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.description);
        if (groups == null) {
            return false;
        }
        if (TextUtils.isNullOrEmpty(groups.getGr_description())) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        item = menu.findItem(R.id.group_image);
        if (TextUtils.isNullOrEmpty(groups.getGr_photo())) {
            item.setVisible(false);
        } else if (groups.getGr_photo().equalsIgnoreCase("no_image")) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }

            item = menu.findItem(R.id.share_code);
            item.setVisible(!expiredGroup);
            item = menu.findItem(R.id.code);
            item.setVisible(!expiredGroup);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        processMenuItems(item);
        return true;
    }

    @Override
    public void onFirstRightActionClick(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        if (!TextUtils.isNullOrEmpty(groups.getGr_description()))
            popupMenu.getMenu().add(1, R.id.description, 1, "Description");
        if (!TextUtils.isNullOrEmpty(groups.getGr_photo())) {
            if (!groups.getGr_photo().equalsIgnoreCase("no_image")) {
                popupMenu.getMenu().add(1, R.id.group_image, 1, "Group Image");
            }


        }
            popupMenu.getMenu().add(1, R.id.created_date, 1, "Created Date");
        if (!expiredGroup)
            popupMenu.getMenu().add(1, R.id.code, 1, "Code");

       if (!expiredGroup) {
           popupMenu.getMenu().add(1, R.id.share_code, 1, "Share Code");
       }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    processMenuItems(item);
                    return true;

                }
            });
        popupMenu.show();
    }


    /**
     * Inflates a fresh dialog layout on every call and reassigns the view fields, so the share
     * helpers, the QR task and getQrImage always work on the most recent dialog. Each case then
     * shows either a simple alert or this dialog set up for the group photo or for the share code.
     */
    private void processMenuItems(final MenuItem item){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.custom_alert_layout_with_image, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.share_layout);
        groupImage = (ImageView) view.findViewById(R.id.group_image);
        groupProfileImage = (ImageView) view.findViewById(R.id.group_imageview);
        txtOk = (TextView) view.findViewById(R.id.txt_ok);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        txtCode = (TextView) view.findViewById(R.id.txt_code);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtShare = (TextView) view.findViewById(R.id.txt_share);
        groupQRCodelayout = (RelativeLayout) view.findViewById(R.id.group_qrcode_layout);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_mail);
        imgFb = (ImageView) view.findViewById(R.id.img_fb);
        imgGplus = (ImageView) view.findViewById(R.id.img_gplus);

        imgWhatsapp = (ImageView) view.findViewById(R.id.img_whatsapp);
        imgWeChat = (ImageView) view.findViewById(R.id.img_we_chat);
        imgLine = (ImageView) view.findViewById(R.id.img_line);
        imgMail = (ImageView) view.findViewById(R.id.img_mail);
        imgTwitter = (ImageView) view.findViewById(R.id.img_twitter);

        alertDialogBuilder.setView(view);
        alertDialog = alertDialogBuilder.create();
        // Captured here so the QR task encodes the code of the group shown when the menu was used.
        gr_code = groups.getGr_code();

        switch (item.getItemId()) {
            case R.id.code:
                AlertUtils.showAlertWithFalse(this, groups.getGr_code());
                break;
            case R.id.group_image:

                // Photo mode: code, share row and QR layout are hidden, and the spinner shows
                // until Picasso reports success or error.
                txtShare.setVisibility(View.GONE);
                txtCode.setVisibility(View.GONE);
                groupQRCodelayout.setVisibility(View.GONE);
                groupProfileImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.INVISIBLE);
                txtTitle.setText("");
                // Try the cached image first, then fall back to the network
                Picasso.get()
                        .load(groups.getGr_photo())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.profile_image)
                        .into(groupProfileImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                progressBar.setVisibility(View.GONE);
                                if (!TextUtils.isNullOrEmpty(groups.getGr_photo())) {
                                    Picasso.get().load(groups.getGr_photo()).placeholder(R.drawable
                                            .profile_image).into(groupProfileImage);
                                }
                            }
                        });

                // The dialog is shown before the OK listener is attached; that listener only
                // dismisses it.
                alertDialog.show();


                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                break;
            case R.id.description:
                AlertUtils.showAlertWithFalse(this, groups.getGr_description());
                break;
            case R.id.created_date:
                copyDatabase();
                // The stored value is read as year-month-day with a 24-hour time and shown as
                // month-day-year with the same time. A value that fails to parse is printed and
                // leaves the alert text empty.
                String date = groups.getGr_created_at();
                String formattedDate = "";
                try {
                    formattedDate = TimeStampConverter("yyyy-MM-dd HH:mm:ss", date, "MM-dd-yyyy HH:mm:ss");

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                AlertUtils.showAlertWithFalse(this, formattedDate);
                break;
            // Starts the QR task and shows the dialog at once with the code text; the share
            // buttons can be tapped before the image arrives, which is why each share path checks
            // that the QR file exists.
            case R.id.share_code:
                relativeLayout.setVisibility(View.VISIBLE);
                isFromShareCode = true;
                txtCode.setVisibility(View.VISIBLE);
                txtShare.setVisibility(View.GONE);
                groupProfileImage.setVisibility(View.GONE);
                new CreateQRTask().execute();
                progressBar.setVisibility(View.VISIBLE);
                txtCode.setText(groups.getGr_code());
                alertDialog.show();

                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                txtShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        groupImage.setDrawingCacheEnabled(true);
                        Bitmap b = groupImage.getDrawingCache();
                        File root = Environment.getExternalStorageDirectory();
                        File cachePath = new File(root.getAbsolutePath() + "/DCIM/Camera/image.jpg");
                        try {
                            cachePath.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(cachePath);
                            b.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.close();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image*//*");
                        Uri uri = FileProvider.getUriForFile(WebActivity.this, getPackageName() + ".provider", cachePath);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_TEXT, "You can now networking at " + groups.getGr_name() + " " +
                                "without logging in. Enter code : " + gr_code);
                        startActivity(Intent.createChooser(share, "Share via"));
                    }
                });

                // The first three buttons send the QR image with text; the two after them send
                // text only, and mail sends the image with the shorter text.
                imgFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareIntentToApp("Facebook", "com.facebook.katana");

                    }
                });
                imgGplus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareIntentToApp("Google plus", "com.google.android.apps.plus");
                    }
                });
                imgWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareIntentToApp("WhatsApp", "com.whatsapp");
                    }
                });


                imgWeChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareTextIntentToApp("WeChat", "com.tencent.mm");


                    }
                });


                imgLine.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        shareTextIntentToApp("Line", "jp.naver.line.android");


                    }
                });


                imgMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareIntentToApp("Gmail", "com.google.android.gm");

                    }
                });

                // Shows the wait dialog, then uploads directly when a session is active. Without
                // one, sign-in starts only if the Twitter app package is installed; otherwise the
                // dialog is dismissed and an alert shown. After sign-in,
                // socialNetworksUpdateUserDataInterface starts the upload when it receives the
                // twitter type.
                imgTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing() && progressDialog != null) {
                            progressDialog.show();
                        }
                        if (TwitterCore.getInstance().getSessionManager().getActiveSession() != null) {
                            Log.e(TAG, "Twitter already logged in");
                            doTweetImageUpload();
                        }
                        else {
                            Log.e(TAG, "Twitter not logged in");
                        PackageManager pm = getPackageManager();
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, which the catch below turns into the not-installed alert.
                            PackageInfo packageInfo = pm.getPackageInfo("com.twitter.android", 0);
                            String tempPackageName = packageInfo.toString();
                            Log.e(TAG, "Twitter not logged in" + tempPackageName.toString());
                            if (tempPackageName.contains("com.twitter.android")) {
                                twitterApi.callTwitterSignIn();

                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            if (!isFinishing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            CommonUtils.showAlert(WebActivity.this, "Twitter has not been installed");
                        }
                        }
                    }
                });

                break;
            default:
                break;

        }
    }

    private ImageView imgLine;
    private ImageView imgWeChat;


    /**
     * Parses dateStr with givenFormat and formats the result with requiredFormat, both in the
     * default locale and time zone; a string that does not match givenFormat throws ParseException
     * to the caller.
     */
    private static String TimeStampConverter(String givenFormat, String dateStr, String requiredFormat) throws ParseException {
        SimpleDateFormat requiredSdf = new SimpleDateFormat(requiredFormat);
        SimpleDateFormat givenSdf = new SimpleDateFormat(givenFormat);
        Date date = givenSdf.parse(dateStr);
        return requiredSdf.format(date);
    }


    /**
     * Encodes value as a QR code at QRcodeWidth square, then fills an int array row by row with
     * the dark colour for set modules and the light colour otherwise, at index y * width + x;
     * pixel (3, 2) in a 500-wide matrix lands at 2 * 500 + 3 = 1003. An IllegalArgumentException
     * from the encoder returns null instead of a bitmap.
     */
    Bitmap TextToImageEncode(String value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, null);
        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.QRCodeBlackColor) : getResources().getColor(R.color.QRCodeWhiteColor);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Encodes on a background thread and stores the result in the bitmap field. onPostExecute runs
     * on the main thread: it puts the bitmap into the dialog's QR view, hides the spinner and
     * calls getQrImage, which reads the bitmap back from that view.
     */
    private class CreateQRTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // gr_code was set by processMenuItems before the task started; a WriterException
                // is printed and the field keeps its earlier value.
                bitmap = TextToImageEncode(gr_code);

            } catch (WriterException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            groupImage.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            getQrImage();
        }
    }

    ProgressDialog progressDialog;

    @Override
    public void deleteExecute(JSONObject jsonObject) {
        Log.d("ATG", "========jsonObject=======" + jsonObject);
    }

    private void callDelete() {
        GroupDataOperation gop = new GroupDataOperation();
        String groupId = sessionData.getGroupId();
        gop.deleteUser(sessionData.getGroupId(), groupId);

        Log.e("isCallto grid 56", "sup" + sessionData.getGroupId() + " --- " + groupId);
        new DeleteGroupUserAsytnctask(WebActivity.this, this).execute(groupId, sessionData.getGroupId());
        finish();

    }

    /**
     * Reads the bitmap back from the QR view, saves it through FileUtils under the group name, and
     * records file and path; only after that does isQRImageLoaded turn true. Any failure, such as
     * no drawable when encoding returned null, is caught and leaves the flag, file and path as
     * they were.
     */
    private void getQrImage() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) groupImage.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

            file = FileUtils.saveBitmapToFile(WebActivity.this, bitmap, groups.getGr_name());
            path = file.getAbsolutePath();
            Log.e("TAG", "Path is --> " + path);

            isQRImageLoaded = true;

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    /**
     * Copies the database file at the path DBConnection reports to mychatapp.sqlite in the app's
     * files directory, overwriting any earlier copy. It runs only when that directory is writable
     * and the source exists; I/O errors are printed and otherwise ignored.
     */
    public void copyDatabase() {
        File filesDir = getFilesDir();
        BaseActivity.offlineVariables();

        if (filesDir.canWrite()) {
            String currentDBPath = DBConnection.getInstance().getPath();
            String backupDBPath = "mychatapp.sqlite";
            File currentDB = new File(currentDBPath);
            File backupDB = new File(filesDir, backupDBPath);

            if (currentDB.exists()) {
                try {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // transferFrom copies src.size() bytes starting at position 0 of the
                    // destination.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
