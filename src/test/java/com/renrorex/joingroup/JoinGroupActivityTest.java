/*
 * Drives JoinGroupActivity through the shared Steps helpers, as a user would. A group is made on
 * the other side, its code is typed or returned by a scan, and the test follows each screen that
 * gets started. Joining by code runs through preview, profile and Home, and checks the expiry text
 * under a shifted default time zone. A scanned code for a group with a URL goes straight to a web
 * page instead.
 */
package com.renrorex.joingroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.activities.HomeActivity;
import com.renrorex.activities.Steps;
import com.renrorex.activities.WebActivity;
import com.renrorex.creategroup.CreateGroupActivity;
import com.renrorex.creategroup.CreateProfileActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** JoinGroupActivity, which nothing in the app starts: CreateOrJoinActivity's join under another name. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupActivityTest {

    /**
     * Captures the default zone when the test object is built, so tearDown can put it back after a
     * test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Steps.start();
    }

    @After
    public void tearDown() {
        // Restores the zone so that later tests in the same JVM don't inherit Asia/Kolkata.
        TimeZone.setDefault(zone);
    }

    @Test
    public void joinsByCodeThroughPreviewAndProfileToHome() throws Exception {
        // Kolkata is UTC+5:30, so a slip between UTC and local time would move the minutes left by
        // 330, well outside the 1430 to 1449 that the pattern below accepts.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        String name = StandIns.unique("Film club");
        JSONObject group = Steps.groupElsewhere(name, "");
        JoinGroupActivity join = Steps.open(JoinGroupActivity.class);
        Steps.type(join, R.id.edt_ent_grp_code, group.getString("gr_code"));
        Steps.click(join, R.id.btn_join_grp);
        CreateGroupActivity preview = Steps.follow(join, CreateGroupActivity.class);
        Steps.click(preview, R.id.btn_next);
        CreateProfileActivity profile = Steps.follow(preview, CreateProfileActivity.class);
        assertTrue(Steps.text(profile, R.id.tv_group_expiry).matches("14[34]\\d minute time left in the group"));
        Steps.type(profile, R.id.edt_handle_name, "Cleo");
        Steps.click(profile, R.id.btn_next);
        Steps.assertListed(Steps.follow(profile, HomeActivity.class), name);
    }

    @Test
    public void scannedCodeOfAGroupWithAUrlOpensItsPage() throws Exception {
        JSONObject group = Steps.groupElsewhere(StandIns.unique("Open mic"), "https://example.org/mic");
        JoinGroupActivity join = Steps.open(JoinGroupActivity.class);
        Steps.click(join, R.id.btn_scan_qr);
        // Steps.next takes the scanner's start off the queue. The test answers it with RESULT_OK
        // and the group code under SCAN_RESULT, as a scanner would return it.
        shadowOf(join).receiveResult(Steps.next(join), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", group.getString("gr_code")));
        // The scan result alone must start the next screen, with no preview or profile in between.
        Intent page = Steps.next(join);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/mic", page.getStringExtra("gr_url"));
    }
}
