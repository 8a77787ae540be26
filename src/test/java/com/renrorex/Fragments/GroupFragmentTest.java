/*
 * Robolectric tests of Home's group list. Each test stores groups in the local database the way
 * joining or creating one would. It then builds HomeActivity, or a plain FragmentActivity hosting
 * GroupFragment, and reads each row by binding it. The tests cover order and state labels, the
 * expiry countdown helpers, photo and row clicks, and swipes that shut down or leave a group
 * through the local backend server. The swipe test needs that server, which phone() starts.
 */
package com.renrorex.Fragments;

import static com.renrorex.StandIns.*;
import static com.renrorex.creategroup.Onboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.activities.HomeActivity;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test: the servers are listening and Picasso has its provider, with no
        // permissions granted.
        phone();
    }

    /** A group as joining or creating it stores it on this phone, created minutesAgo (local time). */
    private static void stored(long grId, long guId, String name, long minutesAgo, int admin, int status, int shutdown, int logout) {
        // Local time, minutesAgo before now. For example, 25 * 60 gives a creation 25 hours ago.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
        GroupDataOperation db = new GroupDataOperation();
        // The group code is 100000 + grId, so group 7 gets code 100007, which the row-click test
        // expects.
        db.insertGroup(grId, name, "", "", 100000 + grId, created, "no_image", admin, status, shutdown, 0);
        // This phone's own member row, which carries the admin and logout flags.
        db.insertUsers(guId, grId, 0, "Me", "no_image", "my-phone", created, admin, logout);
    }

    /** Home's rows, top to bottom, as "name: state". */
    private static List<String> rows(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder is bound for every position, so rows off the screen are read too.
            // Every row is assumed to use view type 0.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.content)).getText() + ": "
                    + ((TextView) row.itemView.findViewById(R.id.tv_group_state)).getText());
        }
        return rows;
    }

    @Test
    public void listOrdersGroupsByStateAndAge() throws Exception {
        // Eight groups are stored but six rows are expected. "Code changed" (status 1) and "Left
        // long ago" (logged out, 30 hours old) must not appear. "Old", exactly 24 hours old,
        // already shows Expired, while "Member", one minute younger, is still Active.
        stored(1, 11, "Old shut", 25 * 60, 1, 0, 1, 0);
        stored(2, 12, "Left", 120, 0, 0, 0, 1);
        stored(3, 13, "Member", 24 * 60 - 1, 0, 0, 0, 0);
        stored(4, 14, "Code changed", 10, 1, 1, 0, 0);
        stored(5, 15, "Shut", 60, 1, 0, 1, 0);
        stored(6, 16, "Old", 24 * 60, 0, 0, 0, 0);
        stored(7, 17, "Mine", 10, 1, 0, 0, 0);
        stored(8, 18, "Left long ago", 30 * 60, 0, 0, 0, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Expected order: active groups (the admin's first), then shut down, then left, then
        // expired from newest to oldest.
        assertEquals(Arrays.asList("Mine: Active", "Member: Active", "Shut: Shut down", "Left: Active",
                "Old: Expired", "Old shut: Expired"), rows(home));
    }

    @Test
    public void homeOpenedWithTheNotificationFlagOffListsGroups() throws Exception {
        stored(7, 17, "Mine", 10, 1, 0, 0, 0);
        // An explicit false must behave like a normal launch.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra("isFromNotification", false)).setup().get();
        assertEquals(Arrays.asList("Mine: Active"), rows(home));
    }

    @Test
    public void aGroupWithoutAPhotoIsListed() throws Exception {
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // A null photo instead of "no_image" must not keep the group off the list.
        new GroupDataOperation().insertGroup(9, "Plain", "", "", 100009, created, null, 0, 0, 0, 0);
        new GroupDataOperation().insertUsers(19, 9, 0, "Me", "no_image", "my-phone", created, 0, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(Arrays.asList("Plain: Active"), rows(home));
    }

    @Test
    public void theListShowsOnAScreenOutsideTheAppsBase() throws Exception {
        stored(7, 17, "Mine", 10, 1, 0, 0, 0);
        // A host that is not the app's BaseActivity, so the fragment must list groups on its own.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment()).commitNow();
        assertEquals(1, ((RecyclerView) host.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void expiryCountsDownFromCreation() {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // 90 minutes in, and a few seconds more to spare: 22 h 30 min left
        assertEquals("1350", CommonUtils.getGroupExpiryTimeHour(local.format(new Date(now - 90 * 60000 + 30000))));
        // Created 25 hours ago, past the 24-hour life, so the result is "0" and never negative.
        assertEquals("0", CommonUtils.getGroupExpiryTimeHour(local.format(new Date(now - 25 * 3600000L))));
        // Counted in seconds: one hour in leaves 23 * 3600 = 82800, with 5 seconds allowed for the
        // test's own running time.
        long seconds = CommonUtils.getGroupExpiryTimeMinute(local.format(new Date(now - 3600000L)));
        assertTrue(String.valueOf(seconds), seconds > 23 * 3600 - 5 && seconds <= 23 * 3600);
    }

    @Test
    public void rowOpensItsChatAndPhotoZooms() throws Exception {
        stored(7, 17, "Mine", 10, 1, 0, 0, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerview);

        // The row's photo opens a zoom dialog, which is closed again before the row itself is
        // tapped.
        list.getChildAt(0).findViewById(R.id.img_profile).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.img_receipt) != null);
        zoom.findViewById(R.id.btn_dissmiss).performClick();
        list.getChildAt(0).findViewById(R.id.row).performClick();
        Intent chat = next(home).intent;
        assertEquals(GroupChatActivitySupriya.class.getName(), chat.getComponent().getClassName());
        // Group 7 was stored with code 100000 + 7.
        assertEquals("100007", chat.getStringExtra("gr_code"));
    }

    /** Swipes the row at position, as ItemTouchHelper reports a finished swipe, and confirms. */
    private static void swipeAndConfirm(HomeActivity home, int position) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // ItemTouchHelper keeps its callback in this private field and is attached to the list as
        // its first item decoration. Calling onSwiped directly does what a finished left swipe
        // would.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void swipeLogsOutOfAGroupOrShutsOwnGroupDown() throws Exception {
        // The other group exists on the backend. This phone joins it as a non-admin member and
        // gets its gu_id from the reply.
        JSONObject others = othersGroup(unique("Club"), "");
        long member = post("new_sign_up1.php", "gr_id", others.getString("gr_id"), "gu_name", "Me",
                "gu_device_id", "my-phone", "gu_admin", "0").getJSONObject("user").getLong("gu_id");
        JSONObject mine = othersGroup(unique("Mine"), "");
        long admin = mine.getLong("gr_id");
        // The group's creator, the first user the backend lists, is the admin whose id this phone
        // stores for Mine.
        long adminId = lookUp(mine.getString("gr_code")).getJSONArray("users").getJSONObject(0).getLong("gu_id");
        stored(others.getLong("gr_id"), member, "Club", 5, 0, 0, 0, 0);
        // Both groups are 5 minutes old, and the admin's own group is listed first.
        stored(admin, adminId, "Mine", 5, 1, 0, 0, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(Arrays.asList("Mine: Active", "Club: Active"), rows(home));

        // Swiping row 0 shuts down the admin's own group, which then drops below Club to position
        // 1. The backend must also show it shut down.
        swipeAndConfirm(home, 0);
        waitUntil(() -> rows(home).get(1).equals("Mine: Shut down"));
        assertEquals(1, lookUp(mine.getString("gr_code")).getJSONObject("group").getInt("gr_shutdown"));

        // Row 0 is now Club. Swiping it logs this phone out locally, and the backend then counts
        // only the creator.
        swipeAndConfirm(home, 0);
        waitUntil(() -> rows(home).get(0).equals("Mine: Shut down") && new GroupDataOperation()
                .getUserInformation(others.optString("gr_id")).getGu_logout() == 1);
        assertEquals(1, post("user_count.php", "gr_id", others.getString("gr_id")).getInt("users"));
        // Lets the refreshed list rebind before row 0 is read.
        idle(); // Club's row, refreshed, now shows the admin's own group
        TextView label = ((RecyclerView) home.findViewById(R.id.recyclerview))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_admin);
        assertTrue(label.isShown() && label.getText().toString().equals("Admin"));
    }
}
