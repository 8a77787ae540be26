package com.renrorex.creategroup;

import static com.renrorex.StandIns.idle;
import static com.renrorex.StandIns.post;
import static com.renrorex.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.CommonUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/** What a user and the phone do on the onboarding screens, against the running stand-ins. Shared by the tests. */
public final class Onboard {

    private Onboard() {
    }

    /** A phone with the stand-ins running, a camera app, and camera and storage allowed. */
    public static void phone() throws Exception {
        StandIns.phone(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * FileProvider keeps the directories it resolved in a static cache, which outlives the test
     * (each test has its own directories): an earlier test's roots make getUriForFile throw.
     */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The next screen started (for a result or not: then the request code is -1), waiting for it. */
    public static IntentForResult next(Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Opens the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return StandIns.open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static <T extends Activity> T follow(Activity from) throws Exception {
        return open(next(from).intent);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps an item of the list dialog shown last (the photo menus: 0 camera, 1 gallery). */
    public static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Taps a button of the dialog shown last. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The message of the dialog shown last, waiting for one. */
    public static String dialogMessage() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A small photo file, as a camera or gallery app would leave it. */
    public static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the gallery the screen opened with a picked photo. */
    public static void pickFromGallery(Activity screen) throws Exception {
        IntentForResult gallery = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picked = photo(new File(screen.getCacheDir(), "picked.jpg"));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Answers the camera the screen opened: the photo goes to the file the screen asked for. */
    public static void takePhoto(Activity screen) throws Exception {
        IntentForResult camera = next(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The target is a FileProvider uri; the camera app writes the file behind it.
        photo(new File(screen.getSharedPreferences("temp_files", Context.MODE_PRIVATE).getString("picture", null)));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        forgetFileProviderRoots();
    }

    /** Plays the crop screen (com.soundcloud.android.crop): its input, uncut, becomes its output. */
    public static void crop(Activity screen) throws Exception {
        Intent crop = next(screen).intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    /** From the first screen: creates a group (no photo) and returns the profile screen that follows. */
    public static CreateProfileActivity createGroup(String name) throws Exception {
        CreateOrJoinActivity start = Robolectric.buildActivity(CreateOrJoinActivity.class).setup().get();
        start.findViewById(R.id.layout_create_group).performClick();
        CreateGroupActivity create = follow(start);
        type(create, R.id.edt_grp_name, name);
        create.findViewById(R.id.btn_next).performClick();
        return follow(create);
    }

    /** Another member creates a group and signs up as its admin, as the app sends it; returns the group. */
    public static JSONObject othersGroup(String name, String url) throws Exception {
        JSONObject group = post("new_create_group.php", "gr_name", CommonUtils.encodeString(name),
                "gr_url", CommonUtils.encodeString(url), "gr_description", "Weekly+games").getJSONObject("group");
        post("new_sign_up1.php", "gr_id", group.getString("gr_id"), "gu_name", "Bob", "gu_device_id", "bobs-phone", "gu_admin", "1");
        return group;
    }

    /** The group the stand-in finds for a code (status 0 if none), as a joining member asks for it. */
    public static JSONObject lookUp(String code) throws Exception {
        return post("join_group.php", "gr_code", code);
    }
}
