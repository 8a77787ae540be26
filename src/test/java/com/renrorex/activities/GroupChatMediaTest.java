package com.renrorex.activities;

import static com.renrorex.activities.GroupChatKit.choose;
import static com.renrorex.activities.GroupChatKit.dialog;
import static com.renrorex.activities.GroupChatKit.ok;
import static com.renrorex.activities.GroupChatKit.rowWith;
import static com.renrorex.activities.GroupChatKit.served;
import static com.renrorex.activities.GroupChatKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Photos, videos and recordings sent from the app reach Bob; Bob's show and play in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupChatMediaTest.Microphone.class)
public class GroupChatMediaTest {

    /**
     * Fixed content the shadow microphone writes on stop; the recording test expects the served
     * upload to equal these bytes exactly, and Bob's recordings are uploaded with them too.
     */
    static final byte[] SOUND = "#!AMR\n recorded sound".getBytes();
    /**
     * Used as the shot video, the shared video and Bob's uploaded clip; the outgoing video tests
     * assert the served bytes equal CLIP byte for byte.
     */
    static final byte[] CLIP = "....ftypmp42 a short clip".getBytes();

    /** The phone's microphone: what the recorder records lands in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own stop first, then writes SOUND into the path the recorder was
         * given, so a start, stop and accept in the recorder dialog leaves a file of known content
         * to upload.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(SOUND);
            } catch (IOException e) {
                // An IOException is rethrown unchecked so the test fails at the stop click instead
                // of later with an empty upload.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for Bob to get Ann's media message of the type, and returns what the backend serves for it. */
    static byte[] reachesBob(GroupChatKit.Member bob, int type, String folder) throws Exception {
        // Polls until any received message has the type, so the findFirst below cannot come up
        // empty.
        waitFor("Bob gets type " + type, () -> bob.received.stream().anyMatch(m -> m.get("type").getAsInt() == type));
        // If Bob got several messages of this type, only the first is checked.
        JsonObject m = bob.received.stream().filter(x -> x.get("type").getAsInt() == type).findFirst().get();
        assertEquals("Ann", m.get("name").getAsString());
        // The message text holds the uploaded file name, so a text n for type 7 fetches "audio/" +
        // n from the backend.
        return served(folder + m.get("text").getAsString());
    }

    /**
     * Only a non-null served result is required here, unlike the video and recording tests, which
     * compare bytes.
     */
    @Test
    public void photoFromTheCameraReachesBob() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.cameraApp();
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            chat.findViewById(R.id.imageButton).performClick();
            choose("Take Photo");
            GroupChatKit.shoot(chat, GroupChatKit.picture("jpg"));
            assertNotNull(reachesBob(bob, 5, "images/"));
        }
    }

    @Test
    public void photoFromTheGalleryReachesBob() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            File photo = new File(GroupChatKit.SD, "DCIM/beach.jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), GroupChatKit.picture("jpg"));
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            chat.findViewById(R.id.imageButton).performClick();
            choose("Choose from Gallery");
            // The pick intent the screen launched is taken off the started queue and answered with
            // RESULT_OK and the file's Uri as data.
            Intent pick = shadowOf(chat).getNextStartedActivity();
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertNotNull(reachesBob(bob, 5, "images/"));
        }
    }

    /**
     * Type 6 is looked up under "videos/", and the served bytes must equal CLIP.
     */
    @Test
    public void videoIsCompressedAndReachesBob() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.cameraApp();
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            chat.findViewById(R.id.imageButton).performClick();
            choose("Take Video");
            ok();
            GroupChatKit.shoot(chat, CLIP);
            assertArrayEquals(CLIP, reachesBob(bob, 6, "videos/"));
        }
    }

    /**
     * The second button opens the recorder dialog; start, stop (where the shadow writes SOUND) and
     * accept send the recording as type 7.
     */
    @Test
    public void recordingReachesBob() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            chat.findViewById(R.id.imageButton2).performClick();
            Dialog recorder = dialog();
            recorder.findViewById(R.id.image_start).performClick();
            recorder.findViewById(R.id.image_stop).performClick();
            recorder.findViewById(R.id.btn_accept).performClick();
            assertArrayEquals(SOUND, reachesBob(bob, 7, "audio/"));
            View list = chat.findViewById(R.id.rv_chatting_msg);
            // The list's content bottom is its bottom minus its bottom padding; it must not pass
            // the top of the private-chat button, or the newest row would sit under it.
            assertTrue("the newest row ends above the private-chat button",
                    list.getBottom() - list.getPaddingBottom() <= chat.findViewById(R.id.flt_private_chat).getTop());
            // The sent recording's own row must also play, with its button turning to the pause
            // icon.
            playing(GroupChatKit.rowOfType(chat, 7).findViewById(R.id.play_pause_btn));
        }
    }

    /**
     * With the network off a recording is queued, its file is removed, and a text is sent after
     * it; once back online the text must still reach Bob and a dialog must report the failed
     * upload.
     */
    @Test
    public void aRecordingLostBeforeTheConnectionReturnsHoldsUpNothingElse() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            GroupChatKit.network(chat, false);
            chat.findViewById(R.id.imageButton2).performClick();
            Dialog recorder = dialog();
            recorder.findViewById(R.id.image_start).performClick();
            recorder.findViewById(R.id.image_stop).performClick();
            recorder.findViewById(R.id.btn_accept).performClick();
            // Every file in CHATAPP is removed, which includes the recording the dialog saved
            // there.
            for (File recording : new File(GroupChatKit.SD, "CHATAPP").listFiles()) {
                recording.delete(); // the phone's storage cleared meanwhile
            }
            GroupChatActivitySupriyaTest.send(chat, "Sent after it");
            GroupChatKit.network(chat, true);
            waitFor("the text out", () -> bob.from("Ann", "Sent after it") != null);
            assertTrue("the failed upload is told", dialog().isShowing());
        }
    }

    /**
     * A video path left in the session as a share is sent once on opening the chat, and its row
     * opens the video player and nothing else.
     */
    @Test
    public void aSharedVideoGoesOutOnce() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            File clip = new File(GroupChatKit.SD, "DCIM/shared.mp4");
            clip.getParentFile().mkdirs();
            Files.write(clip.toPath(), CLIP);
            new SessionData(RuntimeEnvironment.getApplication()).setShareImg(clip.getPath());
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            assertArrayEquals(CLIP, reachesBob(bob, 6, "videos/"));
            // Exactly one adapter item shows the shared video was added and sent once, not twice.
            assertEquals(1, chat.getChatMessageAdapter().getItemCount());
            while (shadowOf(chat).getNextStartedActivity() != null) ;
            StandIns.idle();
            chat.findViewById(R.id.img_chat_out).performClick();
            assertEquals(VideoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
            // A second started activity here would mean the click launched more than the player.
            assertNull(shadowOf(chat).getNextStartedActivity());
        }
    }

    /**
     * A pdf path in the share slot is not sent: no row is added and the slot is reset to "-1". The
     * file itself is never created.
     */
    @Test
    public void aSharedFileOfAnotherKindIsNotSent() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            SessionData session = new SessionData(RuntimeEnvironment.getApplication());
            session.setShareImg(new File(GroupChatKit.SD, "Download/notes.pdf").getPath());
            GroupChatActivitySupriya chat = kit.openFromHome();
            assertEquals(0, chat.getChatMessageAdapter().getItemCount());
            assertEquals("-1", session.getShareImg());
        }
    }

    @Test
    public void bobsPhotoShowsAndZooms() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            // System.nanoTime makes the name differ on each run, so a file left in CHATAPP by
            // another test cannot satisfy the exists check.
            String name = GroupChatKit.upload("bob" + System.nanoTime() + ".png", GroupChatKit.picture("png"));
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            bob.say(name, 5, System.currentTimeMillis());
            // The photo counts as shown only when its row exists, the file is downloaded, the
            // image has a drawable and the progress bar is gone.
            waitFor("the photo downloaded and shown", () -> {
                View row = rowWith(chat, "Bob");
                return row != null && new File(GroupChatKit.SD, "CHATAPP/" + name).exists()
                        && ((ImageView) row.findViewById(R.id.img_chat)).getDrawable() != null
                        && row.findViewById(R.id.progress_bar).getVisibility() == View.GONE;
            });
            rowWith(chat, "Bob").findViewById(R.id.img_chat).performClick();
            // Tapping the photo must open a dialog holding the enlarged image view.
            assertNotNull(dialog().findViewById(R.id.img_receipt));
            assertTrue(dialog().isShowing());
        }
    }

    @Test
    public void bobsVideoDownloadsAndPlays() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            String name = GroupChatKit.upload("bob" + System.nanoTime() + ".mp4", CLIP);
            GroupChatActivitySupriya chat = downloadedFromBob(kit, name, 6);
            File local = new File(GroupChatKit.SD, "CHATAPP/" + name);
            rowWith(chat, "Bob").findViewById(R.id.img_chat).performClick();
            Intent play = shadowOf(chat).getNextStartedActivity();
            assertEquals("file://" + local.getPath(), play.getStringExtra("finalUri"));
            // Builds the player from that very intent, so the extra it reads is the one checked
            // above.
            VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
            // The player's first content child is taken as its VideoView, which must be in the
            // START state.
            VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        }
    }

    @Test
    public void bobsRecordingDownloadsAndPlays() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            String name = GroupChatKit.upload("bob" + System.nanoTime() + ".mp3", SOUND);
            GroupChatActivitySupriya chat = downloadedFromBob(kit, name, 7);
            // Players created from now on answer calls made in the wrong state as a device would,
            // so a stop followed by a new play must really work.
            playersAsOnAPhone();
            ImageView play = rowWith(chat, "Bob").findViewById(R.id.play_pause_btn);
            playing(play);
            chat.getChatMessageAdapter().stopMediaPlayer(); // as the screen pauses
            // After the adapter stops its player, a second tap must still reach the pause icon.
            playing(play);
        }
    }

    /**
     * The downloaded file is deleted and its data source is made to throw an IOException, so
     * playing it fails.
     */
    @Test
    public void aRecordingThatWillNotLoadSaysSo() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            String name = GroupChatKit.upload("bob" + System.nanoTime() + ".mp3", SOUND);
            GroupChatActivitySupriya chat = downloadedFromBob(kit, name, 7);
            File local = new File(GroupChatKit.SD, "CHATAPP/" + name);
            local.delete();
            ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + local.getPath()), new IOException("missing"));
            playersAsOnAPhone();
            ImageView play = rowWith(chat, "Bob").findViewById(R.id.play_pause_btn);
            play.performClick();
            // A failed play leaves the play icon in place rather than switching to pause.
            assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
            assertTrue("the failure is told", dialog().isShowing());
        }
    }

    /** Opens the chat; Bob sends the uploaded file as a message of the given type, shown once downloaded. */
    private static GroupChatActivitySupriya downloadedFromBob(GroupChatKit kit, String name, int type) throws Exception {
        // Bob joins before the chat opens, then sends the uploaded name as a message of the given
        // type with the current time.
        GroupChatKit.Member bob = kit.bob();
        GroupChatActivitySupriya chat = kit.openFromHome();
        bob.say(name, type, System.currentTimeMillis());
        // Waits until the file is in CHATAPP and Bob's row exists.
        waitFor("the file downloaded", () -> new File(GroupChatKit.SD, "CHATAPP/" + name).exists()
                && rowWith(chat, "Bob") != null);
        // Runs the remaining pending work so the row reflects the finished download before the
        // caller uses it.
        StandIns.idle();
        return chat;
    }

    /** From here on, the phone's players answer a call their state does not allow as a phone's do. */
    static void playersAsOnAPhone() {
        // The create listener applies to every media player created afterwards and stays set, so
        // each test that needs it calls this before its players are made.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /**
     * Taps the button and asserts its drawable was created from the pause resource, which is how
     * the screen shows a playing recording.
     */
    static void playing(ImageView playPause) {
        playPause.performClick();
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }
}
