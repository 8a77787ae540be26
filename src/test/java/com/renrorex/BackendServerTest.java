package com.renrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import localserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;

/** The rules of the backend stand-in that onboarding rests on: codes, membership, leaving. */
public class BackendServerTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject call(String endpoint, String... fields) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty(fields[i], fields[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    private JsonObject group(String name) throws Exception {
        return call("new_create_group.php", "gr_name", name, "gr_url", "", "gr_description", "").getAsJsonObject("group");
    }

    private JsonObject signUp(JsonObject group, String name, String admin) throws Exception {
        return call("new_sign_up1.php", "gr_id", group.get("gr_id").getAsString(), "gu_name", name,
                "gu_device_id", "phone-" + name, "gu_admin", admin);
    }

    private int members(JsonObject group) throws Exception {
        return call("join_group.php", "gr_code", group.get("gr_code").getAsString()).getAsJsonArray("users").size();
    }

    @Test
    public void groupsGetNumericIdsFreshSixDigitCodesAndUtcTimes() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Set<String> codes = new HashSet<>();
        for (int i = 1; i <= 40; i++) {
            JsonObject g = group("Group " + i);
            assertEquals(i, g.get("gr_id").getAsLong());
            assertTrue(g.get("gr_code").getAsString(), g.get("gr_code").getAsString().matches("[1-9][0-9]{5}"));
            codes.add(g.get("gr_code").getAsString());
            long age = System.currentTimeMillis() - utc.parse(g.get("gr_created_at").getAsString()).getTime();
            assertTrue(age >= 0 && age < 5000);
            assertEquals("no_image", g.get("gr_photo").getAsString());
        }
        assertEquals(40, codes.size());
        assertEquals(0, call("new_create_group.php", "gr_name", "Group 1").get("status").getAsInt());
        assertTrue(call("new_create_group.php", "gr_name", "Group 1").get("message").getAsString().contains("Duplicate"));
    }

    @Test
    public void signUpsAreCountedAndEveryReplyNamesTheAdmin() throws Exception {
        JsonObject g = group("Chess");
        JsonObject admin = signUp(g, "Ann", "1");
        long adminId = admin.getAsJsonObject("user").get("gu_id").getAsLong();
        assertEquals(adminId, admin.get("gr_gu_id").getAsLong());
        JsonObject joiner = signUp(g, "Bob", "0");
        assertEquals(1, joiner.get("status").getAsInt());
        assertEquals(adminId, joiner.get("gr_gu_id").getAsLong());
        assertEquals(0, joiner.getAsJsonObject("user").get("gu_admin").getAsInt());
        assertEquals(2, members(g));
        assertEquals(2, call("user_count.php", "gr_id", g.get("gr_id").getAsString()).get("users").getAsInt());

        JsonObject taken = signUp(g, "bob", "0");
        assertEquals(-2, taken.get("status").getAsInt());
        assertEquals(adminId, taken.get("gr_gu_id").getAsLong());
        JsonObject nowhere = call("new_sign_up1.php", "gr_id", "999", "gu_name", "Cy");
        assertEquals(-1, nowhere.get("status").getAsInt());
        assertTrue(nowhere.has("gr_gu_id"));
        JsonObject wrong = call("join_group.php", "gr_code", "012345");
        assertEquals(0, wrong.get("status").getAsInt());
        assertEquals(0, wrong.getAsJsonArray("users").size());
    }

    @Test
    public void membersLeaveOneByOneOrWithTheWholeGroup() throws Exception {
        JsonObject g = group("Choir");
        String grId = g.get("gr_id").getAsString();
        String ann = signUp(g, "Ann", "1").getAsJsonObject("user").get("gu_id").getAsString();
        String bob = signUp(g, "Bob", "0").getAsJsonObject("user").get("gu_id").getAsString();
        String cy = signUp(g, "Cy", "0").getAsJsonObject("user").get("gu_id").getAsString();

        assertEquals(1, call("deletegroup.php", "gr_id", grId, "gu_id", cy).get("status").getAsInt());
        assertEquals(2, members(g));
        assertEquals(1, call("delete_grp_user.php", "gr_id", grId, "gu_id", bob, "action", "logout").get("status").getAsInt());
        assertEquals(1, call("user_count.php", "gr_id", grId).get("users").getAsInt());
        assertEquals(0, call("delete_grp_user.php", "gr_id", grId, "gu_id", cy, "action", "logout").get("status").getAsInt());
        assertEquals(2, call("delete_grp_user.php", "gr_id", grId, "gu_id", ann, "action", "shutdown").get("status").getAsInt());
        assertEquals(1, call("join_group.php", "gr_code", g.get("gr_code").getAsString())
                .getAsJsonObject("group").get("gr_shutdown").getAsInt());

        // the older wizard sends "0 " for "the whole group"
        assertEquals(1, call("deletegroup.php", "gr_id", grId, "gu_id", "0 ").get("status").getAsInt());
        assertEquals(0, call("join_group.php", "gr_code", g.get("gr_code").getAsString()).get("status").getAsInt());
    }
}
