/*
 * Robolectric tests for the screen that changes a group's join code. They check that a valid code
 * is previewed as a QR image and saved both locally and on the backend, and that an invalid code
 * or one another group uses is refused with the old code kept. Native graphics mode gives the QR
 * bitmap real pixels that the qr helper reads back to compare with the typed code.
 */
package com.renrorex.activities;

import static com.renrorex.StandIns.idle;
import static com.renrorex.StandIns.post;
import static com.renrorex.activities.GroupKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupCodeUpdateActivityTest {

    /**
     * Gives a different six-digit code: 123456 gives 123457, and 999999 wraps to 100000.
     */
    private static String otherCode(String code) {
        return String.valueOf(100000 + (Long.parseLong(code) - 99999) % 900000);
    }

    /**
     * Idles after setting the text so the screen's reaction, such as drawing the QR preview, runs
     * before the test checks it.
     */
    private static void type(GroupCodeUpdateActivity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.edt_code)).setText(code);
        idle();
    }

    @Test
    public void adminOfAFullExpiredGroupSetsANewCode() throws Exception {
        Groups g = newGroup("", 25 * HOUR);
        // Adds 100 non-admin members through the sign-up endpoint, filling the group.
        for (int i = 0; i < 100; i++) {
            post("new_sign_up1.php", "gr_id", g.getGr_id(), "gu_name", "m" + i, "gu_device_id", "d", "gu_admin", "0");
        }
        GroupChatActivitySupriya chat = openChat(g);
        // Opening the chat of this group must close it and lead to the code update screen.
        waitUntil(chat::isFinishing);
        GroupCodeUpdateActivity update = follow(chat, GroupCodeUpdateActivity.class);
        String code = otherCode(g.getGr_code());
        type(update, code);
        ImageView qr = update.findViewById(R.id.img_code);
        waitUntil(() -> qr.getDrawable() != null);
        assertEquals(code, qr(qr));

        update.findViewById(R.id.btn_save).performClick();
        waitUntil(update::isFinishing);
        assertEquals(code, new GroupDataOperation().getGroup(g.getGr_id()).getGr_code());
        // Joining with the new code must find the same group, while the old code no longer returns
        // status 1.
        assertEquals(g.getGr_id(), join(code).getJSONObject("group").getString("gr_id"));
        assertNotEquals(1, join(g.getGr_code()).getInt("status"));
    }

    @Test
    public void codeIsNeededAndMustBeFree() throws Exception {
        Groups g = newGroup("", 25 * HOUR);
        // Gives a code already in use, which the save must refuse.
        Groups other = newGroup("", 0);
        GroupCodeUpdateActivity update = Robolectric.buildActivity(GroupCodeUpdateActivity.class,
                new Intent(app(), GroupCodeUpdateActivity.class).putExtra("gr_id", g.getGr_id())).setup().get();
        // Five digits are not accepted: no QR is drawn and saving raises the "Please add code.."
        // message.
        type(update, "12345");
        assertNull(((ImageView) update.findViewById(R.id.img_code)).getDrawable());
        update.findViewById(R.id.btn_save).performClick();
        assertEquals("Please add code..", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());

        type(update, other.getGr_code());
        update.findViewById(R.id.btn_save).performClick();
        // The save with a taken code is refused: the dialog closes, the screen stays open and the
        // stored code is unchanged.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(update.isFinishing());
        assertEquals(g.getGr_code(), new GroupDataOperation().getGroup(g.getGr_id()).getGr_code());
    }
}
