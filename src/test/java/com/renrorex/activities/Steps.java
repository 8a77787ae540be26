package com.renrorex.activities;

import static com.renrorex.StandIns.idle;
import static com.renrorex.StandIns.post;
import static com.renrorex.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.CommonUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** What a user does on the wizard's screens, against the running stand-ins. */
public final class Steps {

    private Steps() {
    }

    /** Starts the stand-ins; the user has granted the permissions SignUpOne asks for. */
    public static void start() throws Exception {
        StandIns.phone(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return StandIns.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next screen the given one starts, waiting (bounded) for its network task. */
    public static Intent next(Activity screen) throws Exception {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits for the next screen, checks it is the expected one and opens it as the system would. */
    public static <T extends Activity> T follow(Activity screen, Class<T> expected) throws Exception {
        Intent next = next(screen);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return StandIns.open(expected, next);
    }

    /** The message of the alert shown last, which it closes, waiting (bounded) for the network task behind it. */
    public static String alert() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                dialog.dismiss();
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
            Thread.sleep(50);
        }
        fail("no alert shown");
        return null;
    }

    /** Home's group list shows the named group. */
    public static void assertListed(Activity home, String name) {
        idle();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.content);
            texts.append(row.getText()).append('\n');
        }
        assertTrue(texts + " lists " + name, texts.toString().contains(name + "\n"));
    }

    /** A group made on another device through the newer screens (which send encoded text), with its admin. */
    public static JSONObject groupElsewhere(String name, String url) throws Exception {
        JSONObject group = post("new_create_group.php", new JSONObject().put("gr_name", CommonUtils.encodeString(name))
                .put("gr_url", CommonUtils.encodeString(url)).put("gr_description", CommonUtils.encodeString("Bring a board + clock")))
                .getJSONObject("group");
        post("new_sign_up1.php", new JSONObject().put("gr_id", group.getString("gr_id")).put("gu_name", "Admin")
                .put("gu_device_id", "elsewhere").put("gu_admin", "1"));
        return group;
    }

    public static JSONObject join(String code) throws Exception {
        return post("join_group.php", new JSONObject().put("gr_code", code));
    }
}
