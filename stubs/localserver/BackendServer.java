// Stand-in for the app's own backend (the .php endpoints under R.string.server_url and its images/, videos/
// and audio/ file folders): groups, codes, members and uploads kept in memory, answers computed from them.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class BackendServer {

    /** One push the backend would deliver: the endpoint that asked, the recipient's gu_id and the data payload. */
    public static final class Notification {
        public final String endpoint;
        public final String recipient;
        public final Map<String, String> payload;

        Notification(String endpoint, String recipient, Map<String, String> payload) {
            this.endpoint = endpoint;
            this.recipient = recipient;
            this.payload = Collections.unmodifiableMap(payload);
        }

        @Override
        public String toString() {
            return endpoint + " -> " + recipient + " " + payload;
        }
    }

    /**
     * The notifications recorded, as {endpoint, recipient, payload} of plain Java types, kept in the system
     * properties: each Robolectric sandbox loads this class afresh, and all of them see the one running server's.
     */
    @SuppressWarnings("unchecked")
    private static final List<Object[]> NOTIFICATIONS = (List<Object[]>) System.getProperties()
            .computeIfAbsent("localserver.notifications", key -> new ArrayList<Object[]>());

    /** The notifications recorded since the last start(), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Notification> notifications() {
        List<Notification> list = new ArrayList<>();
        synchronized (NOTIFICATIONS) {
            for (Object[] n : NOTIFICATIONS) {
                list.add(new Notification((String) n[0], (String) n[1], (Map<String, String>) n[2]));
            }
        }
        return list;
    }

    private static final class Group {
        long id;
        long code;
        String name;
        String url;
        String photo;
        String description;
        String createdAt;
        int status;
        int shutdown;
    }

    private static final class Member {
        long id;
        long grId;
        String name;
        String photo;
        String deviceId;
        String joinAt;
        int admin;
        int logout;
    }

    private final HttpServer server;
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Member> members = new LinkedHashMap<>();
    /** Uploaded files by "images/name", "videos/name" or "audio/name". */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private long nextGroupId = 1;
    private long nextMemberId = 1;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static BackendServer start(int port) throws IOException {
        synchronized (NOTIFICATIONS) {
            NOTIFICATIONS.clear();
        }
        BackendServer backend = new BackendServer(Http.create(port));
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = Http.readBody(ex);
            String folder = path.indexOf('/', 1) > 0 ? path.substring(1, path.indexOf('/', 1)) : "";
            if (folder.equals("images") || folder.equals("videos") || folder.equals("audio")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(1));
                }
                if (file == null) {
                    Http.sendJson(ex, 404, "{\"status\":0,\"message\":\"Not found\"}");
                } else {
                    Http.send(ex, 200, mimeType(path), file);
                }
                return;
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            List<Http.Part> parts = Http.parseMultipart(contentType, body);
            JsonObject p = params(ex.getRequestURI().getRawQuery(), contentType, body, parts);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            JsonObject reply;
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), p, parts, base);
            }
            if (reply == null) {
                Http.sendJson(ex, 404, "{\"status\":0,\"message\":\"Unknown endpoint\"}");
            } else {
                Http.sendJson(ex, 200, reply.toString());
            }
        } catch (RuntimeException e) {
            Http.sendJson(ex, 500, "{\"status\":-1,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    /** Request fields from the query, a JSON body, a url-encoded form body or multipart text parts. */
    private static JsonObject params(String query, String contentType, byte[] body, List<Http.Part> parts) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> e : Http.parseQuery(query).entrySet()) {
            p.addProperty(e.getKey(), e.getValue());
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            for (Http.Part part : parts) {
                if (part.filename == null) {
                    p.addProperty(part.name, part.text());
                }
            }
        } else if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
        } else {
            for (Map.Entry<String, String> e : Http.parseQuery(text).entrySet()) {
                // The nested userlist sent as a form field holds JSON text.
                p.add(e.getKey(), e.getKey().equals("userlist") ? new JsonParser().parse(e.getValue()) : new JsonPrimitive(e.getValue()));
            }
        }
        return p;
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    private static long num(JsonObject p, String key) {
        try {
            return Long.parseLong(str(p, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private JsonObject answer(String endpoint, JsonObject p, List<Http.Part> parts, String base) {
        switch (endpoint) {
            case "new_create_group.php":
                return createGroup(p, parts, base);
            case "new_sign_up1.php":
                return signUp(p, parts, base);
            case "join_group.php":
                return joinGroup(p);
            case "new_updateGroup.php":
                return updateGroup(p, parts, base);
            case "new_update_user.php":
                return updateUser(p, parts, base);
            case "upload_file.php":
                return uploadFile(parts);
            case "user_count.php":
                return userCount(p);
            case "deletegroup.php":
                return deleteGroup(p);
            case "delete_grp_user.php":
                return logoutOrShutdown(p);
            case "private_chat_list.php":
                return privateChatList(p);
            case "updateGroupCode.php":
                return updateGroupCode(p);
            case "get_online.php":
                return getOnline(p);
            case "send_notification1.php":
                return notifyGroup(p);
            case "noti_pri_chat2.php":
                return notifyPrivate(p);
            case "delete_notification.php":
                return notifyDelete(p);
            default:
                return null;
        }
    }

    // ---- groups ----

    private JsonObject createGroup(JsonObject p, List<Http.Part> parts, String base) {
        String name = str(p, "gr_name");
        if (name.isEmpty()) {
            return status(0, "Group name is required");
        }
        for (Group g : groups.values()) {
            if (g.name.equals(name)) {
                return status(0, "Duplicate entry '" + name + "' for key 'gr_name'");
            }
        }
        Group g = new Group();
        g.id = nextGroupId++;
        g.code = freshCode();
        g.name = name;
        g.url = str(p, "gr_url");
        g.description = str(p, "gr_description");
        g.createdAt = utcNow();
        g.photo = photo(parts, "gr_photo", "gr" + g.id + "_", base, "no_image");
        groups.put(g.id, g);
        JsonObject reply = status(1, "Group created");
        reply.add("group", groupJson(g));
        return reply;
    }

    private long freshCode() {
        while (true) {
            long code = 100000 + random.nextInt(900000);
            if (groupByCode(code) == null) {
                return code;
            }
        }
    }

    private Group groupByCode(long code) {
        for (Group g : groups.values()) {
            if (g.code == code) {
                return g;
            }
        }
        return null;
    }

    private JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("gr_id", g.id);
        o.addProperty("gr_name", g.name);
        o.addProperty("gr_code", g.code);
        o.addProperty("gr_url", g.url);
        o.addProperty("gr_photo", g.photo);
        o.addProperty("gr_description", g.description);
        o.addProperty("gr_created_at", g.createdAt);
        o.addProperty("gr_status", g.status);
        o.addProperty("gr_shutdown", g.shutdown);
        return o;
    }

    private JsonObject joinGroup(JsonObject p) {
        Group g = groupByCode(num(p, "gr_code"));
        JsonArray users = new JsonArray();
        if (g == null) {
            JsonObject reply = status(0, "Invalid group code");
            reply.add("users", users);
            return reply;
        }
        for (Member m : membersOf(g.id)) {
            JsonObject u = new JsonObject();
            u.addProperty("gr_id", m.grId);
            u.addProperty("gu_id", m.id);
            u.addProperty("gu_name", m.name);
            u.addProperty("gu_photo", m.photo);
            users.add(u);
        }
        JsonObject reply = status(1, "Group found");
        reply.add("users", users);
        reply.add("group", groupJson(g));
        return reply;
    }

    private JsonObject updateGroup(JsonObject p, List<Http.Part> parts, String base) {
        Group g = groups.get(num(p, "gr_id"));
        if (g == null) {
            return status(0, "Group not found");
        }
        if (p.has("gr_name")) {
            g.name = str(p, "gr_name");
        }
        if (p.has("gr_url")) {
            g.url = str(p, "gr_url");
        }
        if (p.has("gr_description")) {
            g.description = str(p, "gr_description");
        }
        g.photo = photo(parts, "gr_photo", "gr" + g.id + "_", base, g.photo);
        JsonObject reply = status(1, "Group updated");
        reply.add("group", groupJson(g));
        return reply;
    }

    private JsonObject updateGroupCode(JsonObject p) {
        Group g = groups.get(num(p, "gr_id"));
        String code = str(p, "gr_code");
        if (g == null) {
            return status(0, "Group not found");
        }
        if (!code.matches("[1-9][0-9]{5}")) {
            return status(0, "Group code must be 6 digits");
        }
        Group other = groupByCode(Long.parseLong(code));
        if (other != null && other != g) {
            return status(0, "Group code already in use");
        }
        g.code = Long.parseLong(code);
        g.status = 1;
        return status(1, "Group code updated");
    }

    private JsonObject deleteGroup(JsonObject p) {
        long grId = num(p, "gr_id");
        String guId = str(p, "gu_id");
        if (guId.equals("0")) {
            if (groups.remove(grId) == null) {
                return status(0, "Group not found");
            }
            members.values().removeIf(m -> m.grId == grId);
            return status(1, "Group deleted");
        }
        Member m = members.get(num(p, "gu_id"));
        if (m == null || (grId > 0 && m.grId != grId)) {
            return status(0, "User not found");
        }
        members.remove(m.id);
        return status(1, "User deleted");
    }

    private JsonObject logoutOrShutdown(JsonObject p) {
        Group g = groups.get(num(p, "gr_id"));
        Member m = members.get(num(p, "gu_id"));
        if (g == null || m == null || m.grId != g.id) {
            return status(0, "User not found in group");
        }
        if (str(p, "action").equals("shutdown")) {
            g.shutdown = 1;
            Map<String, String> payload = fields(p, "gr_id");
            payload.put("event", "Shutdown");
            notifyOthers("delete_grp_user.php", m, payload);
            return status(2, "Group shut down");
        }
        m.logout = 1;
        return status(1, "Logged out");
    }

    // ---- members ----

    private List<Member> membersOf(long grId) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.grId == grId) {
                list.add(m);
            }
        }
        return list;
    }

    private String adminId(long grId) {
        for (Member m : membersOf(grId)) {
            if (m.admin == 1) {
                return String.valueOf(m.id);
            }
        }
        return null;
    }

    private JsonObject memberJson(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("gu_id", m.id);
        o.addProperty("gr_id", m.grId);
        o.addProperty("gu_name", m.name);
        o.addProperty("gu_photo", m.photo);
        o.addProperty("gu_device_id", m.deviceId);
        o.addProperty("gu_join_at", m.joinAt);
        o.addProperty("gu_admin", m.admin);
        o.addProperty("gu_logout", m.logout);
        return o;
    }

    private JsonObject signUp(JsonObject p, List<Http.Part> parts, String base) {
        long grId = num(p, "gr_id");
        String name = str(p, "gu_name");
        JsonObject reply;
        if (!groups.containsKey(grId)) {
            reply = status(-1, "Group not found");
        } else if (name.isEmpty()) {
            reply = status(-1, "Name is required");
        } else if (nameTaken(grId, name)) {
            reply = status(-2, "Duplicate user name");
        } else {
            Member m = new Member();
            m.id = nextMemberId++;
            m.grId = grId;
            m.name = name;
            m.deviceId = str(p, "gu_device_id");
            m.joinAt = utcNow();
            m.admin = str(p, "gu_admin").equals("1") ? 1 : 0;
            m.photo = photo(parts, "gu_photo", "gu" + m.id + "_", base, "no_image");
            members.put(m.id, m);
            reply = status(1, "Signed up");
            reply.add("user", memberJson(m));
        }
        // Read by the app on success: the admin's gu_id (the member's private-chat partner), 0 if none.
        String admin = adminId(grId);
        reply.addProperty("gr_gu_id", admin == null ? 0 : Long.parseLong(admin));
        return reply;
    }

    private boolean nameTaken(long grId, String name) {
        for (Member m : membersOf(grId)) {
            if (m.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject updateUser(JsonObject p, List<Http.Part> parts, String base) {
        Member m = members.get(num(p, "gu_id"));
        if (m == null) {
            return status(0, "User not found");
        }
        if (!str(p, "gu_name").isEmpty()) {
            m.name = str(p, "gu_name");
        }
        // No gu_photo part keeps the current photo.
        m.photo = photo(parts, "gu_photo", "gu" + m.id + "_", base, m.photo);
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("event", "Photo update");
        payload.put("gr_id", String.valueOf(m.grId));
        payload.put("gu_id", String.valueOf(m.id));
        payload.put("gu_name", m.name);
        payload.put("gu_photo", m.photo);
        notifyOthers("new_update_user.php", m, payload);
        JsonObject user = new JsonObject();
        user.addProperty("gr_id", m.grId);
        user.addProperty("gu_id", m.id);
        user.addProperty("gu_name", m.name);
        user.addProperty("gu_photo", m.photo);
        JsonObject reply = status(1, "Profile updated");
        reply.add("users", user);
        return reply;
    }

    private JsonObject userCount(JsonObject p) {
        int count = 0;
        for (Member m : membersOf(num(p, "gr_id"))) {
            if (m.logout == 0) {
                count++;
            }
        }
        JsonObject reply = status(1, null);
        reply.addProperty("users", count);
        return reply;
    }

    private JsonObject privateChatList(JsonObject p) {
        JsonArray users = new JsonArray();
        for (Member m : membersOf(num(p, "gr_id"))) {
            if (m.admin == 0) {
                users.add(memberJson(m));
            }
        }
        JsonObject reply = users.size() > 0 ? status(1, null) : status(0, "No user in the group");
        reply.add("users", users);
        return reply;
    }

    /** Members whose gu_id is in userlist[].userid are online (they are PubNub occupants), the rest offline. */
    private JsonObject getOnline(JsonObject p) {
        List<String> ids = listValues(p, "userlist", "userid");
        JsonArray online = new JsonArray();
        JsonArray offline = new JsonArray();
        List<Member> list = membersOf(num(p, "gr_id"));
        for (Member m : list) {
            JsonObject o = new JsonObject();
            o.addProperty("gu_id", m.id);
            o.addProperty("gu_name", m.name);
            o.addProperty("gu_photo", m.photo);
            o.addProperty("gu_admin", m.admin);
            o.addProperty("gu_logout", m.logout);
            (ids.contains(String.valueOf(m.id)) ? online : offline).add(o);
        }
        JsonObject reply = status(1, null);
        reply.addProperty("usercount", list.size());
        reply.add("online", online);
        reply.add("offline", offline);
        return reply;
    }

    private static List<String> listValues(JsonObject p, String listKey, String itemKey) {
        List<String> values = new ArrayList<>();
        JsonElement list = p.get(listKey);
        if (list != null && list.isJsonArray()) {
            for (JsonElement item : list.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    values.add(str(item.getAsJsonObject(), itemKey));
                }
            }
        }
        return values;
    }

    // ---- files ----

    private static String folderFor(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) {
            return "videos/";
        }
        if (lower.endsWith(".mp3")) {
            return "audio/";
        }
        return "images/";
    }

    private static String mimeType(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    /**
     * The photo a multipart call sets: a file part is stored under images/ and its URL returned, a text part is
     * taken as a URL; with neither, current stays.
     */
    private String photo(List<Http.Part> parts, String field, String prefix, String base, String current) {
        String url = null;
        for (Http.Part part : parts) {
            if (!part.name.equals(field)) {
                continue;
            }
            if (part.filename != null) {
                // A fresh name per upload, so a changed photo gets a new URL.
                String name = prefix + files.size() + "_" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put("images/" + name, part.data);
                return base + "images/" + name;
            }
            url = part.text().trim();
        }
        return url == null || url.isEmpty() ? current : url;
    }

    private JsonObject uploadFile(List<Http.Part> parts) {
        for (Http.Part part : parts) {
            if (part.name.equals("media") && part.filename != null && !part.filename.isEmpty()) {
                String name = part.filename.substring(part.filename.lastIndexOf('/') + 1);
                files.put(folderFor(name) + name, part.data);
                JsonObject media = new JsonObject();
                media.addProperty("md_link", name);
                JsonObject reply = status(1, "File uploaded");
                reply.add("media", media);
                return reply;
            }
        }
        return status(0, "No media file");
    }

    // ---- notifications ----

    private static void record(String endpoint, String recipient, Map<String, String> payload) {
        synchronized (NOTIFICATIONS) {
            NOTIFICATIONS.add(new Object[]{endpoint, recipient, payload});
        }
    }

    private static Map<String, String> fields(JsonObject p, String... keys) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, str(p, key));
        }
        return map;
    }

    /** A shut down group or a member's new photo: one push to each other member still in the group. */
    private void notifyOthers(String endpoint, Member from, Map<String, String> payload) {
        for (Member m : membersOf(from.grId)) {
            if (m != from && m.logout == 0) {
                record(endpoint, String.valueOf(m.id), payload);
            }
        }
    }

    /**
     * A new group message: userlist holds the PubNub occupants (gu_ids) and the sender's name, who see it
     * live; every other member still in the group gets a push.
     */
    private JsonObject notifyGroup(JsonObject p) {
        List<String> present = listValues(p, "userlist", "username");
        String sender = str(p, "user_name");
        for (Member m : membersOf(num(p, "gr_id"))) {
            if (m.logout == 1 || present.contains(String.valueOf(m.id)) || present.contains(m.name) || m.name.equals(sender)) {
                continue;
            }
            Map<String, String> payload = fields(p, "gr_id", "gr_code", "gr_name", "gr_created_at", "message_id", "message_created_at");
            payload.put("event", "Group chat");
            payload.put("title", str(p, "gr_name"));
            payload.put("message", str(p, "input"));
            payload.put("sender", sender);
            record("send_notification1.php", String.valueOf(m.id), payload);
        }
        return status(1, null);
    }

    /** A private message: one push to gr_gu_id, the recipient. */
    private JsonObject notifyPrivate(JsonObject p) {
        String recipient = str(p, "gr_gu_id");
        Member m = members.get(num(p, "gr_gu_id"));
        if (m == null) {
            return status(0, "Recipient not found");
        }
        Map<String, String> payload = fields(p, "gr_id", "gr_name", "gu_id", "gr_gu_id", "user_name", "channel", "message_id", "message_created_at");
        payload.put("event", "Private chat");
        payload.put("rec_gu_id", recipient);
        payload.put("message", str(p, "input"));
        record("noti_pri_chat2.php", recipient, payload);
        return status(1, null);
    }

    /**
     * A message deleted for everyone: type 0 (group) pushes to every other member; type 1 (private) to the admin,
     * or to every other member when the admin deleted.
     */
    private JsonObject notifyDelete(JsonObject p) {
        long grId = num(p, "gr_id");
        String userId = str(p, "user_id");
        String admin = adminId(grId);
        boolean priv = str(p, "type").equals("1");
        for (Member m : membersOf(grId)) {
            String id = String.valueOf(m.id);
            if (id.equals(userId) || (priv && admin != null && !admin.equals(userId) && !id.equals(admin))) {
                continue;
            }
            Map<String, String> payload = fields(p, "gr_id", "gr_code", "gr_name", "message_time_stamp", "user_name", "user_id", "type");
            payload.put("event", priv ? "message_delete_privatechat" : "message_delete_groupchat");
            record("delete_notification.php", id, payload);
        }
        JsonObject reply = status(1, null);
        reply.addProperty("result", 1);
        return reply;
    }
}
