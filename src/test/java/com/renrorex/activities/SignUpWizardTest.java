/*
 * Walks the older sign-up wizard screen by screen, with the Steps helpers clicking, typing and
 * following the activity each step starts. It creates a group and joins one by code, typed or
 * scanned. It also checks that back at each step undoes what the step created, and that empty,
 * unknown and repeated codes are refused. Server refusals and permission results are fed to the
 * screens directly. Every test starts from Steps.start(), and the default time zone is restored
 * afterwards because one test changes it.
 */
package com.renrorex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The older sign-up wizard: SignUpOne, then create (SignUpTwo to Four) or join (JoinGroupOne, Two). */
@RunWith(RobolectricTestRunner.class)
public class SignUpWizardTest {

    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before that test
     * ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Steps.start();
    }

    @After
    public void tearDown() {
        // TimeZone's default is JVM-wide; without this the Kolkata zone set below would leak into
        // later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void createsGroupThatASecondMemberCanJoin() throws Exception {
        SignUpOne one = Steps.open(SignUpOne.class);
        Steps.click(one, R.id.btn_new_grp);
        SignUpTwo two = Steps.follow(one, SignUpTwo.class);
        // The + and & check that the name survives encoding to the server and back.
        String name = StandIns.unique("C++ & tea");
        Steps.type(two, R.id.ed_grp_name, name);
        Steps.type(two, R.id.edt_description, "Monthly reads");
        Steps.click(two, R.id.btn_next);
        SignUpThree three = Steps.follow(two, SignUpThree.class);
        Steps.type(three, R.id.ed_handle, "Ann");
        Steps.click(three, R.id.btn_next);
        final SignUpFour four = Steps.follow(three, SignUpFour.class);
        String code = Steps.text(four, R.id.tv_grp_code);
        // The QR code is drawn off the main thread; sharing waits until the image is set.
        StandIns.waitUntil(() -> ((ImageView) four.findViewById(R.id.img_qr_code)).getDrawable() != null);
        Steps.click(four, R.id.img_mail);
        String shared = Steps.next(four).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text doubles as the failure message, so a mismatch shows what was sent.
        assertTrue(shared, shared.contains(name) && shared.endsWith(code));
        Steps.click(four, R.id.btn_next);
        Steps.assertListed(Steps.follow(four, HomeActivity.class), name);

        JSONObject joined = Steps.join(code);
        assertEquals(name, CommonUtils.decodeString(joined.getJSONObject("group").getString("gr_name")));
        // Ann is the only member at this point, since Steps.join's answer still counts one user.
        assertEquals(1, joined.getJSONArray("users").length());
    }

    @Test
    public void joinsGroupCreatedElsewhereByCode() throws Exception {
        // Kolkata is UTC+5:30, so time left computed in the wrong zone would be off by 330 minutes
        // and miss the 1430 to 1449 range checked below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        String name = StandIns.unique("Chess & go");
        JSONObject group = Steps.groupElsewhere(name, "https://example.org/chess?night=1");
        SignUpOne one = Steps.open(SignUpOne.class);
        Steps.type(one, R.id.edt_code, group.getString("gr_code"));
        Steps.click(one, R.id.btn_ok);
        JoinGroupOne details = Steps.follow(one, JoinGroupOne.class);
        assertEquals(name, Steps.text(details, R.id.tv_grp_name));
        assertEquals("Bring a board + clock", Steps.text(details, R.id.tv_description));
        Steps.click(details, R.id.tv_url);
        // The link opens with its query string intact.
        assertEquals("https://example.org/chess?night=1", Steps.next(details).getDataString());
        Steps.click(details, R.id.btn_next);
        JoinGroupTwo profile = Steps.follow(details, JoinGroupTwo.class);
        assertEquals("You are now entering the " + name + " group", Steps.text(profile, R.id.tv_grp_name));
        // The expected text, double space included, must match the screen exactly.
        assertEquals("Currently there are  1 users", Steps.text(profile, R.id.tv_user_count));
        assertTrue(Steps.text(profile, R.id.tv_group_expiry).matches("14[34]\\d minute time left in the group"));
        // The + in the handle checks encoding the same way the group name does.
        Steps.type(profile, R.id.edt_handle, "Bob + Co");
        Steps.click(profile, R.id.btn_next);
        Steps.assertListed(Steps.follow(profile, HomeActivity.class), name);
        assertEquals("Bob + Co", CommonUtils.decodeString(Steps.join(group.getString("gr_code"))
                .getJSONArray("users").getJSONObject(1).getString("gu_name")));
    }

    @Test
    public void refusedSignUpShowsTheServersMessage() throws Exception {
        // refusals that carry no gr_gu_id
        SignUpThree three = Steps.open(SignUpThree.class);
        // Calls the result handler directly with a refusal (status -1), with no network involved.
        three.doPostExecute(new JSONObject().put("status", -1).put("message", "Group not found"));
        assertEquals("Group not found", Steps.alert());
        JoinGroupTwo profile = Steps.open(JoinGroupTwo.class);
        profile.doPostExecute(new JSONObject().put("status", -2).put("message", "Duplicate user name"));
        assertEquals("Duplicate user name", Steps.alert());
    }

    @Test
    public void backAtEachStepRemovesWhatItCreated() throws Exception {
        SignUpOne one = Steps.open(SignUpOne.class);
        Steps.click(one, R.id.btn_new_grp);
        SignUpTwo two = Steps.follow(one, SignUpTwo.class);
        Steps.type(two, R.id.ed_grp_name, StandIns.unique("Hikers"));
        Steps.type(two, R.id.edt_description, "Sundays");
        Steps.click(two, R.id.btn_next);
        SignUpThree three = Steps.follow(two, SignUpThree.class);
        // The group's code is in session data once step three opens.
        final String first = new SessionData(three).getGrCode();
        Steps.click(three, R.id.btn_back);
        // The removal happens in the background, so this polls until joining by the old code
        // answers status 0.
        StandIns.waitUntil(() -> Steps.join(first).getInt("status") == 0);
        assertTrue(new GroupDataOperation().getAllGroups().isEmpty());

        // The step two screen is still open beneath the finished step three, so next on it opens a
        // fresh step three.
        Steps.click(two, R.id.btn_next);
        three = Steps.follow(two, SignUpThree.class);
        Steps.type(three, R.id.ed_handle, "Ann");
        Steps.click(three, R.id.btn_next);
        SignUpFour four = Steps.follow(three, SignUpFour.class);
        String code = Steps.text(four, R.id.tv_grp_code);
        Steps.click(four, R.id.btn_back);
        Steps.follow(four, SignUpOne.class);
        // Back from step four leaves the group with no users: joining by the code lists 0.
        assertEquals(0, Steps.join(code).getJSONArray("users").length());
    }

    @Test
    public void scannedCodeJoinsAndBackOnTheDetailsLetsItBeJoinedAgain() throws Exception {
        String code = Steps.groupElsewhere(StandIns.unique("Choir"), "").getString("gr_code");
        SignUpOne one = Steps.open(SignUpOne.class);
        // Two rounds: if back on the details kept the code stored, the second scan would meet the
        // duplicate check tested below.
        for (int round = 0; round < 2; round++) {
            Steps.click(one, R.id.btn_scan_qr);
            Intent scan = Steps.next(one);
            // The scanner answers with the code in its SCAN_RESULT extra.
            shadowOf(one).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            JoinGroupOne details = Steps.follow(one, JoinGroupOne.class);
            Steps.click(details, R.id.btn_back);
            // checkGroupCode answers 0 after back on the details.
            assertEquals(0, new GroupDataOperation().checkGroupCode(code));
        }
    }

    @Test
    public void refusesEmptyUnknownAndAlreadyJoinedCodes() throws Exception {
        SignUpOne one = Steps.open(SignUpOne.class);
        // An empty code gets join_code_warn.
        Steps.click(one, R.id.btn_ok);
        assertEquals(one.getString(R.string.join_code_warn), Steps.alert());
        // No group has this code, so the server check fails with code_ckeck_warn.
        Steps.type(one, R.id.edt_code, "999999");
        Steps.click(one, R.id.btn_ok);
        assertEquals(one.getString(R.string.code_ckeck_warn), Steps.alert());

        String code = Steps.groupElsewhere(StandIns.unique("Quiz"), "").getString("gr_code");
        Steps.type(one, R.id.edt_code, code);
        Steps.click(one, R.id.btn_ok);
        assertNotNull(Steps.follow(one, JoinGroupOne.class));
        // Step one is still open after the details screen starts; the same code now gets
        // join_code_duplicate.
        Steps.click(one, R.id.btn_ok);
        assertEquals(one.getString(R.string.join_code_duplicate), Steps.alert());
    }

    @Test
    public void cameraAloneIsNotAllPermissions() throws Exception {
        // Only the camera stays allowed; the other three permissions are denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignUpOne one = Steps.open(SignUpOne.class);
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // The first result is granted and the other three denied; one granted permission must not
        // set PERMISSION_GRANT.
        one.onRequestPermissionsResult(0, one.PERMISSIONS, new int[]{granted, denied, denied, denied});
        assertFalse(CommonUtils.PERMISSION_GRANT);
    }
}
