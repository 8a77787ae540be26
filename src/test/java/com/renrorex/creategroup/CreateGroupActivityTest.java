package com.renrorex.creategroup;

import static com.renrorex.StandIns.*;
import static com.renrorex.creategroup.Onboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.TextInputLayout;

import com.renrorex.R;
import com.renrorex.Utils.SessionData;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        phone();
    }

    @Test
    public void groupWithPhotoFromGalleryGetsACodeThenProfile() throws Exception {
        CreateOrJoinActivity start = Robolectric.buildActivity(CreateOrJoinActivity.class).setup().get();
        start.findViewById(R.id.layout_create_group).performClick();
        CreateGroupActivity create = follow(start);
        String name = unique("Book club");
        type(create, R.id.edt_grp_name, name);
        type(create, R.id.edt_add_url, "https://example.org/books");
        type(create, R.id.edt_description, "Reading together");
        create.findViewById(R.id.img_select_image).performClick();
        // Item 1 of the photo menu is the gallery; pickFromGallery and crop then answer the two
        // screens it opens, in that order.
        choose(1);
        pickFromGallery(create);
        crop(create);
        create.findViewById(R.id.btn_next).performClick();

        assertEquals(CreateProfileActivity.class.getName(), next(create).intent.getComponent().getClassName());
        String code = new SessionData(create).getGrCode();
        // Codes are six digits with no leading zero, so anything from 100000 to 999999.
        assertTrue(code, code.matches("[1-9][0-9]{5}"));
        assertTrue(new GroupDataOperation().checkGroupCode(code) > 0);
        JSONObject group = lookUp(code).getJSONObject("group");
        // The server keeps name and url as the app encoded them: spaces as '+', and the url
        // percent-encoded.
        assertEquals(name, group.getString("gr_name").replace('+', ' '));
        assertEquals("https%3A%2F%2Fexample.org%2Fbooks", group.getString("gr_url"));
        assertTrue(group.getString("gr_photo").startsWith(create.getString(R.string.server_url) + "images/"));
    }

    @Test
    public void failedUploadIsShown() throws Exception {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        type(create, R.id.edt_grp_name, unique("Lost photo"));
        create.findViewById(R.id.img_select_image).performClick();
        choose(1);
        pickFromGallery(create);
        crop(create);
        // the cropped photo is gone (the cache was cleared) before Next, so its upload fails
        assertTrue(new File(create.getSharedPreferences("temp_files", Context.MODE_PRIVATE).getString("picture", null)).delete());
        create.findViewById(R.id.btn_next).performClick();

        assertTrue(dialogMessage().contains("FileNotFoundException"));
        // No screen was started, for a result or otherwise.
        assertNull(shadowOf(create).peekNextStartedActivityForResult());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        // A name of only spaces is refused as empty.
        type(create, R.id.edt_grp_name, "   ");
        create.findViewById(R.id.btn_next).performClick();

        assertEquals("Enter group name", ((TextInputLayout) create.findViewById(R.id.txt_layout_grp_name)).getError());
        assertNull(shadowOf(create).peekNextStartedActivityForResult());
    }
}
