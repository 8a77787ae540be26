/*
 * Exercises the member profile screen reached from a group chat's settings menu. Each test builds
 * a group, opens the profile through openProfile, changes or removes the photo and taps Update.
 * The update helper then waits for the screen to finish and compares the local database's photo
 * url with the one the server lists for the same member. Other tests cover an upload that fails
 * and groups where the profile is read-only.
 */
package com.renrorex.activities;

import static com.renrorex.activities.GroupKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.FileUtils;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.renrorex.objects.UserDataObj;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileActivityTest {

    /**
     * Goes the way a user does: the chat screen, its menu's user-settings item, then the profile
     * screen the chat starts.
     */
    private static UserProfileActivity openProfile(Groups g) {
        GroupChatActivitySupriya chat = openChat(g);
        chatMenu(chat, R.id.action_user_setting);
        return follow(chat, UserProfileActivity.class);
    }

    /** Update, then the photo the app stored and the one join_group.php shows a second member. */
    private static String[] update(UserProfileActivity profile, Groups g) throws Exception {
        profile.findViewById(R.id.btn_update).performClick();
        // The screen finishing is the sign the update went through; a failed update keeps it open,
        // as failedUpdateIsReported checks.
        waitUntil(profile::isFinishing);
        UserDataObj me = new GroupDataOperation().getUserInformation(g.getGr_id());
        JSONArray users = join(g.getGr_code()).getJSONArray("users");
        String seen = null;
        // Picks this member out of the server's user list by gu_id; if no entry matches, seen
        // stays null and the caller's comparison fails.
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("gu_id").equals(me.getGu_id())) {
                seen = users.getJSONObject(i).getString("gu_photo");
            }
        }
        // The photo url looked up by member name must equal the one in the member's own row.
        assertEquals(me.getGu_photo(), new GroupDataOperation().getUserPhotoUrl(me.getGu_name(), g.getGr_id()));
        return new String[]{me.getGu_photo(), seen};
    }

    @Test
    public void memberChangesOwnPhoto() throws Exception {
        Groups g = newGroup("", 0);
        UserProfileActivity profile = openProfile(g);
        EditText name = profile.findViewById(R.id.edt_name);
        assertEquals("Ann", name.getText().toString());
        // The handle is shown but cannot be edited on this screen.
        assertFalse(name.isEnabled());
        File photo = pickFromGallery(profile, picture(Color.RED));

        String[] stored = update(profile, g);
        assertEquals(stored[0], stored[1]);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(stored[0]));

        // Unchanged, the stored photo is sent again and kept.
        assertEquals(stored[0], update(openProfile(g), g)[0]);
    }

    @Test
    public void failedUpdateIsReported() throws Exception {
        UserProfileActivity profile = openProfile(newGroup("", 0));
        // The cropped photo is gone from the cache when Update is tapped, so the upload fails.
        File photo = pickFromGallery(profile, picture(Color.RED));
        assertTrue(photo.delete());
        profile.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The alert names the missing file, and the screen stays open.
        assertTrue(message.getText().toString().contains(photo.getName()));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void removeAfterPickingSendsTheDefaultImage() throws Exception {
        // The default image is copied to this external-cache path first, so the bytes sent for a
        // removed photo can be compared with it.
        File defaultImage = new File(app().getExternalCacheDir(), "defaultImage/defaultImage.png");
        defaultImage.getParentFile().mkdirs();
        FileUtils.CopyRAWtoSDCard(app(), R.drawable.profile_image, defaultImage.getPath());
        Groups g = newGroup("", 0);
        UserProfileActivity profile = openProfile(g);
        pickFromGallery(profile, picture(Color.RED));
        photoOption(profile.img_photo, "Remove photo");
        // Index 1 is the url the server reports for the member, the photo another member would
        // see.
        assertArrayEquals(Files.readAllBytes(defaultImage.toPath()), get(update(profile, g)[1]));
    }

    @Test
    public void readOnlyOnceExpiredShutDownOrLoggedOut() throws Exception {
        // A group built with 25 * HOUR as its second argument offers no user-settings item in its
        // chat menu.
        openChat(newGroup("", 25 * HOUR)).findViewById(R.id.first_right_action_icon).performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_user_setting));

        Groups shut = newGroup("", 0);
        Groups out = newGroup("", 0);
        GroupDataOperation db = new GroupDataOperation();
        db.updateGroupShutdown(shut.getGr_id(), 1);
        // One group is flagged shut down and, in the other, this device's member is flagged logged
        // out.
        db.updateUserLogout(db.getUserInformation(out.getGr_id()).getGu_id(), 1);
        for (Groups g : new Groups[]{shut, out}) {
            UserProfileActivity profile = openProfile(g);
            assertEquals(View.GONE, profile.btn_update.getVisibility());
            // Keeping the latest dialog before the tap and finding the same object after it shows
            // the photo tap opened nothing.
            Object dialog = ShadowDialog.getLatestDialog();
            profile.img_photo.performClick();
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
    }
}
