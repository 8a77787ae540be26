package com.renrorex.creategroup;

import static com.renrorex.StandIns.*;
import static com.renrorex.creategroup.Onboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.renrorex.R;
import com.renrorex.activities.HomeActivity;
import com.renrorex.activities.WebActivity;
import com.renrorex.application.Application;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateOrJoinActivityTest {

    @Before
    public void setUp() throws Exception {
        phone();
    }

    /** The joiner's profile: a handle, then Next; checks the group lands in Home's list. */
    private static void signUpAndSeeItHome(CreateProfileActivity profile, String name) throws Exception {
        assertTrue(text(profile, R.id.tv_grp_name).endsWith(name));
        // Only the group's admin is signed up at this point.
        assertEquals("Currently there are  1 users", text(profile, R.id.tv_user_count));
        // just created: 24 h less the few seconds so far
        assertTrue(text(profile, R.id.tv_group_expiry).matches("14(39|40) minute time left in the group"));
        type(profile, R.id.edt_handle_name, "Cleo");
        profile.findViewById(R.id.btn_next).performClick();
        HomeActivity home = follow(profile);
        // Signing up marks the user logged in; Home then lists just this one group, as active.
        assertTrue(Application.getInstance().getChatPreference().isUserLoggedIn());
        RecyclerView rows = home.findViewById(R.id.recyclerview);
        assertEquals(1, rows.getChildCount());
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals("Active", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_group_state)).getText().toString());
    }

    @Test
    public void typedCodeJoinsAnotherMembersGroup() throws Exception {
        String name = unique("Chess");
        JSONObject group = othersGroup(name, "");
        CreateOrJoinActivity start = Robolectric.buildActivity(CreateOrJoinActivity.class).setup().get();
        // Typing the code alone, with no Done or button, is enough to reach the preview screen.
        type(start, R.id.txt_pin_entry, group.getString("gr_code"));

        CreateGroupActivity preview = follow(start);
        assertEquals(name, text(preview, R.id.txt_grp_name));
        assertEquals("Weekly games", text(preview, R.id.txt_grp_desc));
        preview.findViewById(R.id.btn_next).performClick();
        signUpAndSeeItHome(follow(preview), name);
        // The server now lists the admin and the joiner.
        assertEquals(2, lookUp(group.getString("gr_code")).getJSONArray("users").length());
    }

    @Test
    public void scannedCodeFromHomeJoinsThroughTheGroupsPage() throws Exception {
        String name = unique("Runners");
        JSONObject group = othersGroup(name, "https://example.org/run");
        HomeActivity empty = Robolectric.buildActivity(HomeActivity.class).setup().get();
        empty.findViewById(R.id.fab_join_group).performClick();
        CreateOrJoinActivity join = follow(empty);
        join.findViewById(R.id.layout_join_group).performClick();
        // From an empty Home, the join button leads to the first screen, whose join option starts
        // the scanner for a result under IntentIntegrator's request code.
        IntentForResult scanner = next(join);
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // The scan result comes back as the scanner app would return it, carrying the group code.
        shadowOf(join).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, group.getString("gr_code")));

        WebActivity page = follow(join);
        // A group with a url is previewed as its web page, which gets the url as an extra.
        assertEquals("https://example.org/run", page.getIntent().getStringExtra("gr_url"));
        page.findViewById(R.id.next).performClick();
        signUpAndSeeItHome(follow(page), name);
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() throws Exception {
        CreateOrJoinActivity start = Robolectric.buildActivity(CreateOrJoinActivity.class).setup().get();
        // No code starts with 0, so 012345 cannot match; typing six digits already brings the
        // warning.
        type(start, R.id.txt_pin_entry, "012345");
        assertEquals(start.getString(R.string.code_ckeck_warn), dialogMessage());

        EditText code = start.findViewById(R.id.txt_pin_entry);
        code.setText("");
        // An empty field is checked when Done is pressed on the keyboard.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Enter the code to join group", dialogMessage());
    }

    @Test
    public void leavingThePreviewForgetsTheGroup() throws Exception {
        JSONObject group = othersGroup(unique("Choir"), "");
        CreateOrJoinActivity start = Robolectric.buildActivity(CreateOrJoinActivity.class).setup().get();
        type(start, R.id.txt_pin_entry, group.getString("gr_code"));
        CreateGroupActivity preview = follow(start);
        // Opening the preview has already stored the group locally.
        assertTrue(new GroupDataOperation().checkGroupCode(group.getString("gr_code")) > 0);

        preview.onBackPressed();
        assertEquals(preview.getString(R.string.want_to_exit), dialogMessage());
        // Confirming the exit finishes the screen and deletes the local row, so the code check
        // falls to 0.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(preview.isFinishing());
        assertEquals(0, new GroupDataOperation().checkGroupCode(group.getString("gr_code")));
    }
}
