package com.renrorex.activities;

import static com.renrorex.StandIns.idle;
import static com.renrorex.StandIns.post;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Shared steps of the group-screen tests: a group and its admin made through the backend stand-in
 * and stored with the app's own database class (as the onboarding screens store them), the group
 * chat opened as Home opens it, and the waits, taps and QR reading the tests repeat.
 */
final class GroupKit {

    static final long HOUR = 3600000L;

    private GroupKit() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static byte[] get(String url) throws Exception {
        return StandIns.read(new URL(url).openStream());
    }

    /**
     * A new group (with url, may be "") and its admin on the stand-in, stored locally with a
     * creation time ageMillis ago; returns the local group row.
     */
    static Groups newGroup(String url, long ageMillis) throws Exception {
        StandIns.phone();
        String name = StandIns.unique("Group");
        JSONObject g = post("new_create_group.php", "gr_name", name, "gr_url", url,
                "gr_description", CommonUtils.encodeString("Walks and talks")).getJSONObject("group");
        JSONObject reply = post("new_sign_up1.php", "gr_id", g.getString("gr_id"), "gu_name", "Ann",
                "gu_device_id", "dev", "gu_admin", "1");
        JSONObject u = reply.getJSONObject("user");
        GroupDataOperation db = new GroupDataOperation();
        db.insertGroup(g.getLong("gr_id"), name, url, g.getString("gr_description"), g.getLong("gr_code"),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMillis)),
                g.getString("gr_photo"), 1, 0, 0, 0);
        db.insertUsers(u.getLong("gu_id"), u.getLong("gr_id"), reply.getLong("gr_gu_id"), u.getString("gu_name"),
                u.getString("gu_photo"), "dev", DateConversion.convertUTCToLocalTime(u.getString("gu_join_at"),
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"), 1, 0);
        return db.getGroup(g.getString("gr_id"));
    }

    /** The Twitter app is on the phone (the Twitter button only signs in then). */
    static void installTwitterApp() {
        android.content.pm.PackageInfo twitter = new android.content.pm.PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app().getPackageManager()).installPackage(twitter);
    }

    /** What join_group.php answers a second member who enters code. */
    static JSONObject join(String code) throws Exception {
        return post("join_group.php", "gr_code", code);
    }

    /** The group chat, opened as Home's group list opens it. */
    static GroupChatActivitySupriya openChat(Groups g) {
        Intent intent = new Intent(app(), GroupChatActivitySupriya.class)
                .putExtra("title", "home").putExtra("gr_name", g.getGr_name()).putExtra("gr_code", g.getGr_code())
                .putExtra("gr_id", g.getGr_id()).putExtra("is_admin", 1).putExtra("gr_created_at", g.getGr_created_at());
        GroupChatActivitySupriya chat = Robolectric.buildActivity(GroupChatActivitySupriya.class, intent).setup().get();
        idle();
        return chat;
    }

    /** Taps an item of the group chat's menu (the "more" icon). */
    static void chatMenu(Activity chat, int itemId) {
        chat.findViewById(R.id.first_right_action_icon).performClick();
        tapPopup(itemId);
    }

    static void tapPopup(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    /** Builds the screen that from started last, checking it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        T activity = StandIns.next(from, screen);
        idle();
        return activity;
    }

    /** Runs the main looper until done holds (background tasks and the stand-ins answer meanwhile). */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        StandIns.poll(500, 20, 0, done);
    }

    /**
     * The app's QR images hold the code alone, unrotated, so they are read as pure barcodes: the
     * finder-pattern search misses some codes' large modules even on an unchanged image.
     */
    static String qr(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    static String qr(ImageView shown) throws Exception {
        return qr(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    static String qr(byte[] jpeg) throws Exception {
        return qr(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** A small JPEG of one colour, as a camera or gallery would give. */
    static File picture(int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = File.createTempFile("pick", ".jpg", app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Waits for an activity started for a result whose intent is wanted (older starts are dropped). */
    static Intent startedForResult(Activity screen, Predicate<Intent> wanted) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            return started != null && wanted.test(found[0] = started.intent);
        });
        return found[0];
    }

    /** Taps an entry of the photo dialog (Take Photo, Choose from Gallery, Remove photo...). */
    static void photoOption(ImageView photo, String label) {
        photo.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (label.equals(dialog.getListView().getItemAtPosition(i).toString())) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Answers the gallery with picked, then the crop screen; returns the cropped file. */
    static File pickFromGallery(Activity screen, File picked) throws Exception {
        photoOption((ImageView) screen.findViewById(R.id.img_photo), "Choose from Gallery");
        Intent chooser = startedForResult(screen, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        return crop(screen);
    }

    /** Plays the crop screen (a library screen): copies its input to its output, returned. */
    static File crop(Activity screen) throws Exception {
        Intent crop = startedForResult(screen, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals("com.soundcloud.android.crop.CropImageActivity"));
        android.net.Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(out.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        idle();
        return new File(out.getPath());
    }
}
