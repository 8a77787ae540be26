/*
 * Tests the edit-group screen reached from a group chat's menu. It covers saving a URL,
 * description and photo, read back both from the local database and from the backend as another
 * device sees them. It also covers a failed upload, a camera photo followed by the removed-photo
 * default, the read-only state of an expired or shut down group, and refusal of an invalid URL.
 * Each test builds its own group and chat through GroupKit's helpers. update is the shared step
 * that taps Save and waits for the screen to close.
 */
package com.renrorex.activities;

import static com.renrorex.activities.GroupKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.FileUtils;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditGroupActivityTest {

    private static EditGroupActivity openEdit(GroupChatActivitySupriya chat) {
        chatMenu(chat, R.id.action_edit_group_info);
        return follow(chat, EditGroupActivity.class);
    }

    /**
     * Waits for the screen to finish, which a successful save does; the failed-upload test asserts
     * that a failure leaves it open. It then returns the group as stored locally under the gr_id
     * extra the chat passed. waitUntil gives up after 200 rounds of 50 ms, about ten seconds.
     */
    private static Groups update(EditGroupActivity edit) throws Exception {
        edit.findViewById(R.id.btn_update).performClick();
        waitUntil(edit::isFinishing);
        return new GroupDataOperation().getGroup(edit.getIntent().getStringExtra("gr_id"));
    }

    @Test
    public void adminEditsUrlDescriptionAndPhoto() throws Exception {
        Groups g = newGroup("", 0);
        GroupChatActivitySupriya chat = openChat(g);
        EditGroupActivity edit = openEdit(chat);
        assertEquals(g.getGr_name(), ((EditText) edit.findViewById(R.id.ed_grp_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_link_url)).setText("example.org/club");
        ((EditText) edit.findViewById(R.id.edt_description)).setText("Sunday walks & more");
        File photo = pickFromGallery(edit, picture(Color.BLUE));

        Groups saved = update(edit);
        assertEquals("example.org/club", saved.getGr_url());
        assertEquals("Sunday walks & more", saved.getGr_description());
        // The uploaded photo must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(saved.getGr_photo()));

        // join reads the group back from the backend. There the URL and description arrive encoded
        // and need CommonUtils.decodeString, while the photo URL is compared as it is.
        JSONObject seen = join(g.getGr_code()).getJSONObject("group");
        assertEquals("example.org/club", CommonUtils.decodeString(seen.getString("gr_url")));
        assertEquals("Sunday walks & more", CommonUtils.decodeString(seen.getString("gr_description")));
        assertEquals(saved.getGr_photo(), seen.getString("gr_photo"));

        chat.findViewById(R.id.layout_group_title).performClick();
        WebActivity web = follow(chat, WebActivity.class);
        assertEquals("http://example.org/club", shadowOf(web.webview).getLastLoadedUrl());
    }

    @Test
    public void failedUpdateIsReported() throws Exception {
        EditGroupActivity edit = openEdit(openChat(newGroup("", 0)));
        // The cropped photo is gone from the cache when Save is tapped, so the upload fails.
        File photo = pickFromGallery(edit, picture(Color.BLUE));
        assertTrue(photo.delete());
        edit.findViewById(R.id.btn_update).performClick();
        // The dialog appears only once the upload has failed on another thread, so it is polled
        // for rather than checked right after the click.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(photo.getName()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void cameraPhotoThenRemovePhoto() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Without this registered camera activity, the capture intent would have no handler in
        // Robolectric's package manager.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        GroupChatActivitySupriya chat = openChat(newGroup("", 0));
        EditGroupActivity edit = openEdit(chat);
        photoOption((ImageView) edit.findViewById(R.id.img_photo), "Take Photo");
        Intent capture = startedForResult(edit, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's EXTRA_OUTPUT names a file in the external cache's temp folder. The test fills
        // that file as a camera would, then returns RESULT_OK with no data, as camera apps do when
        // given an output.
        File shot = new File(new File(app().getExternalCacheDir(), "temp"), target.getLastPathSegment());
        Files.copy(picture(Color.GREEN).toPath(), shot.toPath());
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        File photo = crop(edit);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(update(edit).getGr_photo()));

        File defaultImage = new File(app().getExternalCacheDir(), "defaultImage/defaultImage.png");
        defaultImage.getParentFile().mkdirs();
        // These are the expected bytes for a removed photo: the profile_image drawable, written
        // where the app places its default image.
        FileUtils.CopyRAWtoSDCard(app(), R.drawable.profile_image, defaultImage.getPath());
        edit = openEdit(chat);
        photoOption((ImageView) edit.findViewById(R.id.img_photo), "Remove photo");
        assertArrayEquals(Files.readAllBytes(defaultImage.toPath()), get(update(edit).getGr_photo()));
    }

    @Test
    public void expiredOrShutDownGroupIsReadOnly() throws Exception {
        Groups shut = newGroup("", 0);
        new GroupDataOperation().updateGroupShutdown(shut.getGr_id(), 1);
        for (Groups g : new Groups[]{newGroup("", 25 * HOUR), shut}) {
            EditGroupActivity edit = openEdit(openChat(g));
            assertEquals(View.GONE, edit.findViewById(R.id.btn_update).getVisibility());
            assertFalse(edit.findViewById(R.id.edt_description).isFocusable());
            // Tapping the photo must open no option dialog. The latest dialog is the same object
            // before and after the tap, even if both are null.
            Object dialog = ShadowDialog.getLatestDialog();
            edit.findViewById(R.id.img_photo).performClick();
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void invalidUrlIsRefused() throws Exception {
        Groups g = newGroup("", 0);
        EditGroupActivity edit = openEdit(openChat(g));
        ((EditText) edit.findViewById(R.id.ed_link_url)).setText("not a url");
        edit.findViewById(R.id.btn_update).performClick();
        assertEquals("Enter valid url", ((TextInputLayout) edit.findViewById(R.id.txt_layout_add_url)).getError());
        assertFalse(edit.isFinishing());
        // The URL is refused before any request is sent, so the backend still holds the group's
        // empty URL.
        assertEquals("", join(g.getGr_code()).getJSONObject("group").getString("gr_url"));
    }
}
