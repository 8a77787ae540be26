package com.renrorex.activities;

import static com.renrorex.StandIns.idle;
import static com.renrorex.activities.GroupKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupDetailsActivityTest {

    /**
     * Reads the text of a view found by id. The cast fails if the id belongs to something other
     * than a TextView.
     */
    private static String text(GroupDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void titleTapShowsDetailsCodeQrAndShares() throws Exception {
        Groups g = newGroup("", 0);
        GroupChatActivitySupriya chat = openChat(g);
        chat.findViewById(R.id.layout_group_title).performClick();
        final GroupDetailsActivity details = follow(chat, GroupDetailsActivity.class);
        final ImageView qr = details.findViewById(R.id.img_qr_code);
        // The QR image is set later than the screen's setup, so the looper is run until a drawable
        // appears; reading it earlier would give a null drawable.
        waitUntil(() -> qr.getDrawable() != null);

        assertEquals(g.getGr_name(), text(details, R.id.tv_name));
        assertEquals("Walks and talks", text(details, R.id.tv_description));
        String c = g.getGr_created_at();
        // newGroup stores the creation time as yyyy-MM-dd HH:mm:ss. Characters 8–9 are the day,
        // 5–6 the month and 0–3 the year, so the screen is expected to show day/month/year.
        assertEquals(c.substring(8, 10) + "/" + c.substring(5, 7) + "/" + c.substring(0, 4), text(details, R.id.tv_created_at));
        // From index 11 on is the HH:mm:ss part, which the screen shows in a separate view.
        assertEquals(c.substring(11), text(details, R.id.time));
        assertEquals(g.getGr_code(), text(details, R.id.tv_code));
        // The drawn bitmap is decoded back and must hold exactly the group code.
        assertEquals(g.getGr_code(), qr(qr));

        details.findViewById(R.id.img_whatsapp).performClick();
        // Robolectric records the started intent instead of launching anything, so the share
        // intent is inspected directly.
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Enter the code : " + g.getGr_code()));
        // The attached stream must be a .jpg URI, which is the QR image written out as a file for
        // sharing.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));
    }

    @Test
    public void twitterSignsInThenTweetsTheQrImage() throws Exception {
        // The Twitter app is installed and the session cleared, so the button has to sign in first
        // and then tweet.
        installTwitterApp();
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        Groups g = newGroup("", 0);
        GroupChatActivitySupriya chat = openChat(g);
        chat.findViewById(R.id.layout_group_title).performClick();
        final GroupDetailsActivity details = follow(chat, GroupDetailsActivity.class);
        waitUntil(() -> ((ImageView) details.findViewById(R.id.img_qr_code)).getDrawable() != null);
        // postedTweets is a static list shared across tests, so only the tweet added after this
        // count is examined.
        int before = StatusesService.postedTweets.size();

        details.findViewById(R.id.img_twitter).performClick();
        idle();

        assertNotNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertEquals(before + 1, StatusesService.postedTweets.size());
        Tweet tweet = StatusesService.postedTweets.get(before);
        assertTrue(tweet.text.startsWith("Enter the code : " + g.getGr_code()));
        // The tweet's first media id looks up the uploaded bytes, which must decode as a QR of the
        // group code.
        assertEquals(g.getGr_code(), qr(MediaService.uploadedMedia.get(tweet.mediaIds.get(0))));
    }

    /**
     * Opens the details screen directly with the group id and is_from_chat set, skipping the chat.
     */
    private static GroupDetailsActivity details(Groups g) {
        return Robolectric.buildActivity(GroupDetailsActivity.class, new Intent(app(), GroupDetailsActivity.class)
                .putExtra("gr_id", g.getGr_id()).putExtra("is_from_chat", true)).setup().get();
    }

    @Test
    public void codeIsHiddenOnceExpiredOrShutDownAndUrlOpensWebPage() throws Exception {
        // The group is created 25 hours before now and given a url without a scheme; the test
        // expects this age to count as expired.
        Groups g = newGroup("example.org", 25 * HOUR);
        GroupDetailsActivity expired = details(g);
        assertEquals(View.GONE, expired.findViewById(R.id.tv_code).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.layout_mail).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.image_code).getVisibility());
        expired.findViewById(R.id.tv_url).performClick();
        WebActivity web = follow(expired, WebActivity.class);
        assertEquals("http://example.org", shadowOf(web.webview).getLastLoadedUrl());

        Groups live = newGroup("", 0);
        // Only the local shutdown flag is set. A details screen built afterwards must read it and
        // hide the code.
        new GroupDataOperation().updateGroupShutdown(live.getGr_id(), 1);
        assertEquals(View.GONE, details(live).findViewById(R.id.tv_code).getVisibility());
    }

    @Test
    public void twitterNeedsTheTwitterApp() throws Exception {
        // No Twitter package is installed here and the session is cleared, so tapping the button
        // should show the not-installed dialog instead of signing in.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        GroupDetailsActivity details = details(newGroup("", 0));
        waitUntil(() -> ((ImageView) details.findViewById(R.id.img_qr_code)).getDrawable() != null);
        details.findViewById(R.id.img_twitter).performClick();
        assertEquals("Twitter has not been installed", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }
}
