// Stand-in for the PubNub network (the REST calls com.pubnub:pubnub-gson 4.25.0 makes): time, subscribe
// long-poll with -pnpres presence events, publish (relayed to every subscriber, sender included), history,
// here-now, heartbeat and leave. Messages, stored history and presence are kept in memory.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Imitates the PubNub REST endpoints on loopback, keeping one in-memory state guarded by this
 * object's monitor. handle routes each request by its decoded path segments. Publishes and
 * presence changes append timetoken-ordered events to one list and call notifyAll, and subscribe
 * waits on the monitor until events newer than its tt arrive on its channels. Presence is a
 * per-channel uuid map that heartbeat and subscribe refresh. Only sweep prunes it, and only
 * subscribe and here-now call sweep, so timeouts surface late when nobody polls.
 */
public class PubNubServer {

    /** A message or presence event as delivered to subscribers. */
    private static final class Event {
        long tt;
        String channel;
        JsonElement payload;
        String publisher;
        boolean stored;
        long expiresAt;
    }

    /** One uuid present on a channel. */
    private static final class Presence {
        long lastSeen;
        long timeoutMs;
        JsonElement state;
    }

    private final HttpServer server;
    private final long pollMillis;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Map<String, Presence>> presence = new HashMap<>();
    private long lastTt;

    private PubNubServer(HttpServer server, long pollMillis) {
        this.server = server;
        this.pollMillis = pollMillis;
    }

    /** Starts with a 5 s subscribe long-poll. */
    public static PubNubServer start(int port) throws IOException {
        // The default long-poll is 5 s, whereas PubNub holds an idle subscribe open far longer
        // before it sends an empty answer.
        return start(port, 5000);
    }

    public static PubNubServer start(int port, long pollMillis) throws IOException {
        PubNubServer pubnub = new PubNubServer(Http.create(port), pollMillis);
        pubnub.server.createContext("/", pubnub::handle);
        pubnub.server.start();
        return pubnub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = Http.readBody(ex);
            // The key segments (seg[1] and seg[2]) are never checked, so every keyset shares one
            // message and presence store. PubNub instead keeps keysets apart and rejects unknown
            // keys.
            String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = Http.decodePath(seg[i]);
            }
            Map<String, String> q = Http.parseQuery(ex.getRequestURI().getRawQuery());
            String uuid = q.containsKey("uuid") ? q.get("uuid") : "";
            String reply = null;
            if (seg.length == 2 && seg[0].equals("time")) {
                synchronized (this) {
                    reply = "[" + nextTt() + "]";
                }
            } else if (seg.length >= 6 && seg[0].equals("publish")) {
                String message = seg.length >= 7 ? seg[6] : new String(body, StandardCharsets.UTF_8);
                reply = publish(seg[4], new JsonParser().parse(message), uuid, !"0".equals(q.get("store")), q.get("ttl"));
            } else if (seg.length == 5 && seg[0].equals("v2") && seg[1].equals("subscribe")) {
                reply = subscribe(channels(seg[3]), uuid, q);
            } else if (seg.length == 6 && seg[1].equals("history") && seg[4].equals("channel")) {
                reply = history(seg[5], q);
            } else if (seg.length == 6 && seg[1].equals("presence") && seg[4].equals("channel")) {
                reply = hereNow(channels(seg[5]), q);
            } else if (seg.length == 7 && seg[1].equals("presence") && seg[6].equals("heartbeat")) {
                synchronized (this) {
                    join(channels(seg[5]), uuid, q);
                }
                reply = "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}";
            } else if (seg.length == 7 && seg[1].equals("presence") && seg[6].equals("leave")) {
                leave(channels(seg[5]), uuid);
                reply = "{\"status\":200,\"message\":\"OK\",\"action\":\"leave\",\"service\":\"Presence\"}";
            }
            if (reply == null) {
                Http.sendJson(ex, 404, "{\"status\":404,\"error\":true,\"message\":\"Not Found\"}");
            } else {
                Http.sendJson(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            Http.sendJson(ex, 400, "{\"status\":400,\"error\":true,\"message\":\"Invalid Arguments\"}");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private static List<String> channels(String list) {
        List<String> result = new ArrayList<>();
        for (String ch : list.split(",")) {
            if (!ch.isEmpty()) {
                result.add(ch);
            }
        }
        return result;
    }

    /** 17-digit timetoken (ms * 10000), strictly increasing. */
    private long nextTt() {
        lastTt = Math.max(System.currentTimeMillis() * 10000, lastTt + 1);
        return lastTt;
    }

    private Event add(String channel, JsonElement payload, String publisher, boolean stored, long ttlHours) {
        Event e = new Event();
        e.tt = nextTt();
        e.channel = channel;
        e.payload = payload;
        e.publisher = publisher;
        e.stored = stored;
        e.expiresAt = ttlHours > 0 ? System.currentTimeMillis() + ttlHours * 3600000L : Long.MAX_VALUE;
        events.add(e);
        notifyAll();
        return e;
    }

    private synchronized String publish(String channel, JsonElement message, String uuid, boolean store, String ttl) {
        long hours = ttl == null || ttl.isEmpty() ? 0 : Long.parseLong(ttl);
        Event e = add(channel, message, uuid, store, hours);
        return "[1,\"Sent\",\"" + e.tt + "\"]";
    }

    // ---- presence ----

    private void presenceEvent(String channel, String action, String uuid, JsonElement data) {
        JsonObject d = new JsonObject();
        d.addProperty("action", action);
        d.addProperty("uuid", uuid);
        d.addProperty("timestamp", System.currentTimeMillis() / 1000);
        d.addProperty("occupancy", occupants(channel).size());
        if (data != null) {
            d.add("data", data);
        }
        add(channel + "-pnpres", d, null, false, 0);
    }

    private Map<String, Presence> occupants(String channel) {
        Map<String, Presence> map = presence.get(channel);
        if (map == null) {
            map = new LinkedHashMap<>();
            presence.put(channel, map);
        }
        return map;
    }

    /** Marks uuid present on the (non -pnpres) channels; a newcomer causes a join event. */
    private void join(List<String> channels, String uuid, Map<String, String> q) {
        if (uuid.isEmpty()) {
            return;
        }
        JsonObject states = q.containsKey("state") ? new JsonParser().parse(q.get("state")).getAsJsonObject() : new JsonObject();
        long timeout = q.containsKey("heartbeat") ? Long.parseLong(q.get("heartbeat")) : 300;
        for (String ch : channels) {
            if (ch.endsWith("-pnpres")) {
                continue;
            }
            Map<String, Presence> map = occupants(ch);
            Presence p = map.get(uuid);
            boolean isNew = p == null;
            if (isNew) {
                p = new Presence();
                map.put(uuid, p);
            }
            p.lastSeen = System.currentTimeMillis();
            p.timeoutMs = timeout * 1000;
            if (states.has(ch)) {
                p.state = states.get(ch);
            }
            if (isNew) {
                presenceEvent(ch, "join", uuid, null);
            }
        }
    }

    private synchronized void leave(List<String> channels, String uuid) {
        for (String ch : channels) {
            if (!ch.endsWith("-pnpres") && occupants(ch).remove(uuid) != null) {
                presenceEvent(ch, "leave", uuid, null);
            }
        }
    }

    /** Drops uuids not seen within their heartbeat timeout, with a timeout event each. */
    private void sweep() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Map<String, Presence>> ch : new ArrayList<>(presence.entrySet())) {
            for (Iterator<Map.Entry<String, Presence>> it = ch.getValue().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Presence> e = it.next();
                if (now - e.getValue().lastSeen > e.getValue().timeoutMs) {
                    it.remove();
                    presenceEvent(ch.getKey(), "timeout", e.getKey(), null);
                }
            }
        }
    }

    // ---- subscribe ----

    /**
     * tt=0 (handshake) answers at once with a fresh timetoken; otherwise the events on the channels newer than tt, waiting up
     * to pollMillis for one, then an empty answer with a fresh timetoken.
     */
    private synchronized String subscribe(List<String> channels, String uuid, Map<String, String> q) throws InterruptedException {
        sweep();
        long tt = q.containsKey("tt") ? Long.parseLong(q.get("tt")) : 0;
        // The handshake token comes before this uuid's join, so the next poll delivers that join too.
        long last = tt == 0 ? nextTt() : 0;
        join(channels, uuid, q);
        Set<String> wanted = new HashSet<>(channels);
        JsonArray m = new JsonArray();
        long deadline = System.currentTimeMillis() + pollMillis;
        while (tt != 0) {
            for (Event e : events) {
                if (e.tt > tt && wanted.contains(e.channel)) {
                    m.add(message(e));
                    last = e.tt;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (m.size() > 0 || left <= 0) {
                break;
            }
            wait(left);
        }
        // Only a uuid still present is refreshed: a leave sent during the wait stays.
        channels.removeIf(ch -> !occupants(ch).containsKey(uuid));
        join(channels, uuid, q);
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(last > 0 ? last : nextTt()));
        // The region is fixed at 1 here, unlike PubNub, which reports the region that served the
        // request.
        t.addProperty("r", 1);
        JsonObject reply = new JsonObject();
        reply.add("t", t);
        reply.add("m", m);
        return reply.toString();
    }

    private JsonObject message(Event e) {
        JsonObject p = new JsonObject();
        p.addProperty("t", String.valueOf(e.tt));
        p.addProperty("r", 1);
        JsonObject o = new JsonObject();
        o.addProperty("a", "1");
        o.addProperty("f", 0);
        if (e.publisher != null) {
            o.addProperty("i", e.publisher);
        }
        o.add("p", p);
        o.addProperty("c", e.channel);
        o.add("d", e.payload);
        o.addProperty("b", e.channel);
        return o;
    }

    // ---- history and here-now ----

    /** The last count (default 100) stored messages, oldest first; reverse=true takes the oldest instead. */
    private synchronized String history(String channel, Map<String, String> q) {
        int count = q.containsKey("count") ? Math.min(Integer.parseInt(q.get("count")), 100) : 100;
        long start = q.containsKey("start") ? Long.parseLong(q.get("start")) : Long.MAX_VALUE;
        long end = q.containsKey("end") ? Long.parseLong(q.get("end")) : 0;
        boolean withTt = "true".equals(q.get("include_token"));
        long now = System.currentTimeMillis();
        List<Event> found = new ArrayList<>();
        for (Event e : events) {
            if (e.stored && e.channel.equals(channel) && e.tt < start && e.tt >= end && e.expiresAt > now) {
                found.add(e);
            }
        }
        if (found.size() > count) {
            found = "true".equals(q.get("reverse")) ? found.subList(0, count) : found.subList(found.size() - count, found.size());
        }
        JsonArray entries = new JsonArray();
        for (Event e : found) {
            if (withTt) {
                JsonObject o = new JsonObject();
                o.add("message", e.payload);
                o.addProperty("timetoken", e.tt);
                entries.add(o);
            } else {
                entries.add(e.payload);
            }
        }
        JsonArray reply = new JsonArray();
        reply.add(entries);
        reply.add(found.isEmpty() ? 0 : found.get(0).tt);
        reply.add(found.isEmpty() ? 0 : found.get(found.size() - 1).tt);
        return reply.toString();
    }

    private JsonObject channelPresence(String channel, Map<String, String> q) {
        Map<String, Presence> map = occupants(channel);
        JsonObject o = new JsonObject();
        o.addProperty("occupancy", map.size());
        if (!"1".equals(q.get("disable_uuids"))) {
            JsonArray uuids = new JsonArray();
            for (Map.Entry<String, Presence> e : map.entrySet()) {
                if ("1".equals(q.get("state"))) {
                    JsonObject u = new JsonObject();
                    u.addProperty("uuid", e.getKey());
                    if (e.getValue().state != null) {
                        u.add("state", e.getValue().state);
                    }
                    uuids.add(u);
                } else {
                    uuids.add(new JsonPrimitive(e.getKey()));
                }
            }
            o.add("uuids", uuids);
        }
        return o;
    }

    /** One channel: occupancy and uuids at the top level; several: under payload.channels, as PubNub answers. */
    private synchronized String hereNow(List<String> channels, Map<String, String> q) {
        sweep();
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "OK");
        reply.addProperty("service", "Presence");
        if (channels.size() == 1) {
            for (Map.Entry<String, JsonElement> e : channelPresence(channels.get(0), q).entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
            return reply.toString();
        }
        JsonObject all = new JsonObject();
        int total = 0;
        for (String ch : channels) {
            JsonObject o = channelPresence(ch, q);
            total += o.get("occupancy").getAsInt();
            all.add(ch, o);
        }
        JsonObject payload = new JsonObject();
        payload.add("channels", all);
        payload.addProperty("total_channels", channels.size());
        payload.addProperty("total_occupancy", total);
        reply.add("payload", payload);
        return reply.toString();
    }
}
