package com.renrorex.creategroup;

import static com.renrorex.StandIns.*;
import static com.renrorex.creategroup.Onboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.SessionData;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.activities.HomeActivity;
import com.renrorex.application.Application;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        phone();
    }

    @Test
    public void creatorWithCameraPhotoSharesTheCodeThenGoesHome() throws Exception {
        String name = unique("Hikers");
        CreateProfileActivity profile = createGroup(name);
        type(profile, R.id.edt_handle_name, "Ann");
        profile.findViewById(R.id.img_select_image).performClick();
        // Item 0 of the photo menu is the camera; takePhoto writes the file the screen asked for,
        // and crop then passes it through.
        choose(0);
        takePhoto(profile);
        crop(profile);
        profile.findViewById(R.id.btn_next).performClick();

        ShareGroupActivity share = follow(profile);
        String code = new SessionData(share).getGrCode();
        assertEquals(code, text(share, R.id.tv_grp_code));
        // The QR image is set after the screen opens, so the test waits for its drawable.
        waitUntil(() -> ((ImageView) share.findViewById(R.id.img_qr_code)).getDrawable() != null);
        JSONArray members = lookUp(code).getJSONArray("users");
        assertEquals(1, members.length());
        assertEquals("Ann", members.getJSONObject(0).getString("gu_name"));
        // The uploaded photo is stored under the server's images path.
        assertTrue(members.getJSONObject(0).getString("gu_photo").contains("/images/"));
        // a second member, on another phone, joins by the code
        post("new_sign_up1.php", "gr_id", lookUp(code).getJSONObject("group").getString("gr_id"),
                "gu_name", "Bob", "gu_device_id", "bobs-phone", "gu_admin", "0");
        // Bob is sent with gu_admin 0, as a plain member, and raises the count to 2.
        assertEquals(2, lookUp(code).getJSONArray("users").length());

        share.findViewById(R.id.btn_next).performClick();
        // Home is started with IS_FROM_CREATE and the code, which it then uses to open the new
        // group's chat.
        Intent toHome = next(share).intent;
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertTrue(toHome.getBooleanExtra(AppConstants.IS_FROM_CREATE, false));
        assertEquals(code, toHome.getStringExtra(AppConstants.CREATED_GROUP_CODE));
        assertTrue(Application.getInstance().getChatPreference().isUserLoggedIn());
        // Opening the intent as the system would lets Home start the chat screen for that code by
        // itself.
        HomeActivity home = open(toHome);
        Intent chat = next(home).intent;
        assertEquals(GroupChatActivitySupriya.class.getName(), chat.getComponent().getClassName());
        assertEquals(code, chat.getStringExtra("gr_code"));
        RecyclerView rows = home.findViewById(R.id.recyclerview);
        assertEquals(1, rows.getChildCount());
        // The creator's row in Home is labelled Admin.
        assertEquals("Admin", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_admin)).getText().toString());
    }

    @Test
    public void emptyHandleIsRefused() throws Exception {
        CreateProfileActivity profile = createGroup(unique("Quiet"));
        profile.findViewById(R.id.btn_next).performClick();

        assertEquals("Enter your name", ((TextInputLayout) profile.findViewById(R.id.txt_layout_handle_name)).getError());
        // With no handle nothing is sent, so the server still lists no members.
        assertEquals(0, lookUp(new SessionData(profile).getGrCode()).getJSONArray("users").length());
    }

    @Test
    public void refusedOrFailedSignUpIsShown() throws Exception {
        CreateProfileActivity profile = createGroup(unique("Refused"));
        // a refusal that carries no gr_gu_id
        profile.doPostExecute(new JSONObject().put("status", -1).put("message", "Group not found"));
        // The server's message is shown as given; the dialog is then dismissed so the next
        // dialogMessage waits for a new one.
        assertEquals("Group not found", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(profile, R.id.edt_handle_name, "Ann");
        profile.findViewById(R.id.img_select_image).performClick();
        choose(0);
        takePhoto(profile);
        crop(profile);
        // the cropped photo is gone before Next, so its upload fails
        assertTrue(new File(profile.getSharedPreferences("temp_files", Context.MODE_PRIVATE).getString("picture", null)).delete());
        profile.findViewById(R.id.btn_next).performClick();
        assertTrue(dialogMessage().contains("FileNotFoundException"));
        // Neither attempt signed anyone up.
        assertEquals(0, lookUp(new SessionData(profile).getGrCode()).getJSONArray("users").length());
    }

    @Test
    public void creatorBackingOutDeletesTheGroup() throws Exception {
        CreateProfileActivity profile = createGroup(unique("Second thoughts"));
        String code = new SessionData(profile).getGrCode();
        // Status 1 means the server knows the code; lookUp reports 0 when it finds no group.
        assertEquals(1, lookUp(code).getInt("status"));

        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        // The local row is gone as soon as the back press finishes the screen.
        assertEquals(0, new GroupDataOperation().checkGroupCode(code));
        // The server delete may land later, so the lookup is polled until status 0; an exception
        // from it is rethrown as an AssertionError inside the condition.
        waitUntil(() -> {
            try {
                return lookUp(code).getInt("status") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
