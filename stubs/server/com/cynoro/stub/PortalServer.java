/*
 * Stands in for the club portal's servers: every *.example host the app posts to (stubs/hosts)
 * is answered here, over HTTPS on port 443 of the address portal.example resolves to, with the
 * key pair in stubs/keystore.jks. Its data is stubs/seed.json, read at start and kept in memory;
 * the requests read and change that copy. A request is picked by its "app" query parameter, or by
 * its "handler" form field (the firebase controller); one with neither (the app's server check)
 * gets 200. Requests are POST forms; most carry "info" = Base64 of a UTF-8 JSON text. Replies are
 * JSON shaped the way the app's code parses them. stubs/ is found from the working directory
 * (the project folder), or from the system property stubs.dir.
 */
package com.cynoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

    /** One request kind: the form fields and the decoded "info" JSON (empty when absent) in, the reply out. */
    interface Endpoint {
        JSONObject answer(Map<String, String> form, JSONObject info) throws JSONException;
    }

    private static final String STARTED = "com.cynoro.stub.PortalServer.started";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] MEMBER_KEYS = {"id", "secure_num", "company_id", "fname", "lname", "tel1", "categories", "hotel", "expired_date"};
    private static final String[] EXAM_KEYS = {"id", "title", "terms", "clock", "exams_qs_arr"};
    private static final String[] PRESENCE_KEYS = {"booking_id", "module", "member_id", "company_id", "status", "time", "scaned_by"};

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final JSONObject data;

    /** By hand, from the project folder: java -Djdk.net.hosts.file=target/hosts ... com.cynoro.stub.PortalServer */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stand-in portal server on " + InetAddress.getByName("portal.example").getHostAddress() + ":443");
    }

    /** Starts the server once per JVM (the flag is a system property, so every class loader sees it). */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            File stubs = new File(System.getProperty("stubs.dir", "stubs"));
            try {
                new PortalServer(stubs).start(new File(stubs, "keystore.jks"));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in portal server did not start", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    PortalServer(File stubs) throws IOException, JSONException {
        String seed = new String(read(new FileInputStream(new File(stubs, "seed.json"))), StandardCharsets.UTF_8);
        // {today}, {today+N}, {today-N} become that day, so the events and dates keep their places around today
        Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(seed);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
            m.appendReplacement(text, LocalDate.now().plusDays(days).toString());
        }
        m.appendTail(text);
        data = new JSONObject(text.toString());

        endpoints.put("api_is_scan", this::isScan);
        endpoints.put("api_halls", this::halls);
        endpoints.put("api_members", this::members);
        endpoints.put("api_members_images", this::membersImages);
        endpoints.put("api_members_events", this::membersEvents);
        endpoints.put("api_members_events_update_ol", this::membersEventsUpdate);
        endpoints.put("booking_presence", this::bookingPresence);
        endpoints.put("api_qr_tickets_scan", (form, info) -> scanTicket(info.optString("ticket_code"), ""));
        endpoints.put("api_qr_tickets_scan2", (form, info) -> scanTicket(info.optString("ticket_code"), info.optString("group_id")));
        endpoints.put("api_qr_tickets_scan_list", (form, info) -> scanTicketList(info.optJSONArray("scans"), ""));
        endpoints.put("api_qr_tickets_scan_list2", (form, info) -> scanTicketList(info.optJSONArray("scans"), info.optString("group_id")));
        endpoints.put("api_qr_tickets_list", this::ticketsList);
        endpoints.put("api_qr_tickets_list_by_mid", this::ticketsListByMember);
        endpoints.put("api_exams_list", this::examsList);
        endpoints.put("group_login", this::groupLogin);
        endpoints.put("phone_login", this::phoneLogin);
        endpoints.put("terms_approved", this::termsApproved);
        endpoints.put("post_set_token", this::setToken);
        endpoints.put("api_chat_list", this::chatList);
        endpoints.put("api_chat_send", this::chatSend);
        // not the portal's: lets a test read a kept list (form field "list"), e.g. push_tokens
        endpoints.put("stub_state", (form, info) -> new JSONObject().put("list", data.getJSONArray(form.get("list"))));
    }

    void start(File keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        // The default providers: under Robolectric Conscrypt comes first, and the JDK's own TLS then
        // fails to set up its EC groups, so it is not named here.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("portal.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-portal");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String name = query.containsKey("app") ? query.get("app") : form.get("handler");
            Endpoint endpoint = name == null ? null : endpoints.get(name);
            if (name == null) {
                type = "text/plain; charset=utf-8";
                body = "OK".getBytes(StandardCharsets.UTF_8);
            } else if (endpoint == null) {
                status = 404;
                body = fail("0404").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String info = form.get("info");
                JSONObject infoJson = info == null ? new JSONObject()
                        : new JSONObject(new String(Base64.getMimeDecoder().decode(info), StandardCharsets.UTF_8));
                JSONObject answer;
                synchronized (data) {
                    answer = endpoint.answer(form, infoJson);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // no kept-alive connections: a host the tests take down (hosts file) must stop answering at once
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- entry check ----

    /** {mid}: an admin (scan "1") gets 0002, its all_list flag and its company's events grouped by date, as the text the app wraps in [ ]. */
    private JSONObject isScan(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject admin = admin(info);
        if (admin == null) {
            return new JSONObject().put("status", "success").put("code", "0005");
        }
        TreeMap<String, JSONArray> byDate = new TreeMap<>();
        for (JSONObject event : each("events")) {
            if (event.getString("company_id").equals(admin.getString("company_id"))) {
                byDate.computeIfAbsent(event.getString("event_date"), k -> new JSONArray()).put(event);
            }
        }
        StringBuilder groups = new StringBuilder();
        for (Map.Entry<String, JSONArray> date : byDate.entrySet()) {
            groups.append(groups.length() == 0 ? "" : ",").append(new JSONObject().put("title", date.getKey()).put("arr", date.getValue()));
        }
        return ok().put("all_list", admin.optString("all_list", "0")).put("events", groups.toString());
    }

    private JSONObject halls(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject admin = admin(info);
        if (admin == null) {
            return fail("0005");
        }
        return ok().put("halls", ofCompany("halls", admin.getString("company_id")));
    }

    private JSONObject members(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject admin = admin(info);
        if (admin == null) {
            return fail("0005");
        }
        JSONArray members = new JSONArray();
        for (JSONObject member : each("members")) {
            if (member.getString("company_id").equals(admin.getString("company_id"))) {
                members.put(new JSONObject(member, MEMBER_KEYS));
            }
        }
        return ok().put("members", members);
    }

    /** {mid, up_to_date, count}: page "count" (50 a page, by id) of the images changed after up_to_date. */
    private JSONObject membersImages(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject admin = admin(info);
        if (admin == null) {
            return fail("0005");
        }
        String since = info.optString("up_to_date", "0000-00-00 00:00:00");
        TreeMap<Long, JSONObject> changed = new TreeMap<>();
        for (JSONObject member : each("members")) {
            if (member.getString("company_id").equals(admin.getString("company_id"))
                    && !member.optString("image").isEmpty() && member.optString("image_updated").compareTo(since) > 0) {
                changed.put(Long.parseLong(member.getString("id")), member);
            }
        }
        int from = info.optInt("count", 0) * 50;
        JSONArray page = new JSONArray();
        int i = 0;
        for (JSONObject member : changed.values()) {
            if (i >= from && i < from + 50) {
                page.put(new JSONObject().put("id", member.getString("id")).put("image", member.getString("image")));
            }
            i++;
        }
        return ok().put("members", page);
    }

    /** {mid[, hid][, eid]}: the entrance rights of the admin's company, of that hall's events and of that event when given. */
    private JSONObject membersEvents(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject admin = admin(info);
        if (admin == null) {
            return fail("0005");
        }
        String hall = info.optString("hid");
        String eventId = info.optString("eid");
        JSONArray list = new JSONArray();
        for (JSONObject right : items(ofCompany("rights", admin.getString("company_id")))) {
            JSONObject event = find("events", "id", right.getString("event_id"));
            if ((hall.isEmpty() || (event != null && hall.equals(event.getString("hall"))))
                    && (eventId.isEmpty() || eventId.equals(right.getString("event_id")))) {
                list.put(right);
            }
        }
        return ok().put("list", list);
    }

    /** {scans:[{company_id, member_id, event_id, entrances}]}: all or nothing; 0005 no right, 0004 more than can_entrances. */
    private JSONObject membersEventsUpdate(Map<String, String> form, JSONObject info) throws JSONException {
        JSONArray scans = info.optJSONArray("scans");
        if (scans == null) {
            return fail("0001");
        }
        Map<JSONObject, Integer> adds = new IdentityHashMap<>();
        for (int i = 0; i < scans.length(); i++) {
            JSONObject scan = scans.getJSONObject(i);
            JSONObject right = null;
            for (JSONObject r : each("rights")) {
                if (r.getString("company_id").equals(scan.optString("company_id")) && r.getString("member_id").equals(scan.optString("member_id"))
                        && r.getString("event_id").equals(scan.optString("event_id"))) {
                    right = r;
                }
            }
            if (right == null) {
                return fail("0005").put("note", "לא רשאי");
            }
            int add = (adds.containsKey(right) ? adds.get(right) : 0) + scan.optInt("entrances", 1);
            if (right.getInt("did_entrances") + add > right.getInt("can_entrances")) {
                return fail("0004").put("note", "אין כניסות נותרות");
            }
            adds.put(right, add);
        }
        for (Map.Entry<JSONObject, Integer> add : adds.entrySet()) {
            add.getKey().put("did_entrances", String.valueOf(add.getKey().getInt("did_entrances") + add.getValue()));
        }
        return ok();
    }

    /** Plain form fields booking_id, module, member_id, company_id, status, time, scaned_by: kept in "presences". */
    private JSONObject bookingPresence(Map<String, String> form, JSONObject info) throws JSONException {
        if (find("members", "id", form.get("member_id")) == null) {
            return new JSONObject().put("apiNum", "0").put("apiMsg", "לא קיים");
        }
        JSONObject presence = new JSONObject();
        for (String key : PRESENCE_KEYS) {
            presence.put(key, form.get(key));
        }
        data.getJSONArray("presences").put(presence.put("received", now()));
        return new JSONObject().put("apiNum", "1").put("apiMsg", "הנוכחות נרשמה");
    }

    // ---- QR tickets ----

    /** An unused ticket (of that group, when a group is given) is marked used: 0002; a used one 0003, an unknown one 0004. */
    private JSONObject scanTicket(String code, String groupId) throws JSONException {
        JSONObject ticket = ticket(code, groupId);
        if (ticket == null) {
            return fail("0004").put("note", "לא קיים");
        }
        if (ticket.optBoolean("used")) {
            return fail("0003").put("note", "מומש");
        }
        ticket.put("used", true).put("used_at", now());
        return ok().put("note", "אישור");
    }

    /** {scans:[code, ...]}: each known code is marked used. */
    private JSONObject scanTicketList(JSONArray codes, String groupId) throws JSONException {
        if (codes == null) {
            return fail("0001");
        }
        for (int i = 0; i < codes.length(); i++) {
            JSONObject ticket = ticket(codes.getString(i), groupId);
            if (ticket != null && !ticket.optBoolean("used")) {
                ticket.put("used", true).put("used_at", now());
            }
        }
        return ok();
    }

    /** {last_date, group_id}: that group's tickets added after last_date. */
    private JSONObject ticketsList(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject group = find("ticket_groups", "id", info.optString("group_id"));
        if (group == null) {
            return fail("0004");
        }
        return ok().put("list", tickets(group, info.optString("last_date")));
    }

    /** {last_date, member_id}: that member's groups as [{group_id, list}]. */
    private JSONObject ticketsListByMember(Map<String, String> form, JSONObject info) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject group : each("ticket_groups")) {
            if (group.getString("member_id").equals(info.optString("member_id"))) {
                list.put(new JSONObject().put("group_id", group.getString("id")).put("list", tickets(group, info.optString("last_date"))));
            }
        }
        return ok().put("list", list);
    }

    /** List items as the scanner keeps them: ticket_code, and "scanned" only on a used ticket. */
    private JSONArray tickets(JSONObject group, String since) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray tickets = group.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.getJSONObject(i);
            if (ticket.getString("added").compareTo(since) > 0) {
                JSONObject item = new JSONObject().put("ticket_code", ticket.getString("code"));
                list.put(ticket.optBoolean("used") ? item.put("scanned", 1) : item);
            }
        }
        return list;
    }

    private JSONObject ticket(String code, String groupId) throws JSONException {
        for (JSONObject group : each("ticket_groups")) {
            if (groupId.isEmpty() || groupId.equals(group.getString("id"))) {
                JSONArray tickets = group.getJSONArray("tickets");
                for (int i = 0; i < tickets.length(); i++) {
                    if (tickets.getJSONObject(i).getString("code").equals(code)) {
                        return tickets.getJSONObject(i);
                    }
                }
            }
        }
        return null;
    }

    // ---- quizzes ----

    /** Plain form fields member_id[, exam_id]: the member's exams (apiNum 1), or apiNum 0 with apiMsg 3. */
    private JSONObject examsList(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject member = find("members", "id", form.get("member_id"));
        String examId = form.containsKey("exam_id") ? form.get("exam_id") : "";
        JSONArray exams = new JSONArray();
        for (JSONObject exam : each("exams")) {
            if (member != null && has(exam.getJSONArray("member_ids"), member.getString("id"))
                    && (examId.isEmpty() || examId.equals(exam.getString("id")))) {
                exams.put(new JSONObject(exam, EXAM_KEYS));
            }
        }
        JSONObject company = member == null ? null : find("companies", "id", member.getString("company_id"));
        JSONObject answer = new JSONObject()
                .put("member_name", member == null ? "" : member.getString("fname") + " " + member.getString("lname"))
                .put("exams_title", company == null ? "" : company.optString("exams_title"));
        if (exams.length() == 0) {
            return answer.put("apiNum", "0").put("apiMsg", "3");
        }
        return answer.put("apiNum", "1").put("apiMsg", "1").put("exams_arr", exams);
    }

    // ---- sign-in, terms, push token ----

    /** Plain form field app_name: the companies of that app. */
    private JSONObject groupLogin(Map<String, String> form, JSONObject info) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject company : each("companies")) {
            if (company.getString("app_name").equals(form.get("app_name"))) {
                found.put(new JSONObject().put("title", company.getString("title")).put("id", company.getString("id")));
            }
        }
        if (found.length() == 1) {
            return new JSONObject().put("apiMsg", "SINGLE_COMPANY")
                    .put("apiTitle", found.getJSONObject(0).getString("title")).put("apiId", found.getJSONObject(0).getString("id"));
        }
        if (found.length() > 1) {
            return new JSONObject().put("apiMsg", "MULTY").put("apiArr", found);
        }
        return new JSONObject().put("apiMsg", "NO_COMPANY");
    }

    /**
     * Plain form fields social_from, social_member_id, name, social_image, email, mobile, comp_id:
     * the company's member with that phone or social id, added to the members when there is none.
     */
    private JSONObject phoneLogin(Map<String, String> form, JSONObject info) throws JSONException {
        String companyId = form.get("comp_id");
        if (find("companies", "id", companyId) == null) {
            return new JSONObject().put("apiNum", "0").put("apiMsg", "NO_COMPANY");
        }
        String mobile = form.containsKey("mobile") ? form.get("mobile") : "";
        String socialId = form.containsKey("social_member_id") ? form.get("social_member_id") : "";
        JSONObject member = null;
        long lastId = 0;
        for (JSONObject m : each("members")) {
            lastId = Math.max(lastId, Long.parseLong(m.getString("id")));
            if (m.getString("company_id").equals(companyId)
                    && ((!mobile.isEmpty() && mobile.equals(m.getString("tel1"))) || (!socialId.isEmpty() && socialId.equals(m.optString("social_member_id"))))) {
                member = m;
            }
        }
        if (member == null) {
            member = new JSONObject().put("id", String.valueOf(lastId + 1))
                    .put("secure_num", String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000)))
                    .put("company_id", companyId).put("fname", form.containsKey("name") ? form.get("name") : "").put("lname", "")
                    .put("tel1", mobile).put("categories", "").put("hotel", "").put("expired_date", "0000-00-00")
                    .put("scan", "0").put("all_list", "0").put("image_updated", "").put("image", "")
                    .put("email", form.get("email")).put("social_from", form.get("social_from")).put("social_member_id", socialId);
            data.getJSONArray("members").put(member);
        }
        return new JSONObject().put("apiMsg", "OK")
                .put("apiNum", member.getString("id")).put("apiSec", member.getString("secure_num"))
                .put("memberID", member.getString("id")).put("memberSec", member.getString("secure_num"));
    }

    /** Plain form fields member_id, sn: the member's approval time is kept. */
    private JSONObject termsApproved(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject member = member(form.get("member_id"), form.get("sn"));
        if (member == null) {
            return new JSONObject().put("apiNum", "0").put("apiMsg", "NO_MEMBER");
        }
        member.put("terms_approved", now());
        return new JSONObject().put("apiNum", "1").put("apiMsg", "OK");
    }

    /** The firebase controller: plain form fields handler=post_set_token, member_id, member_sn, device, token. */
    private JSONObject setToken(Map<String, String> form, JSONObject info) throws JSONException {
        if (member(form.get("member_id"), form.get("member_sn")) == null) {
            return fail("0005");
        }
        JSONArray tokens = data.getJSONArray("push_tokens");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < tokens.length(); i++) {
            if (!tokens.getJSONObject(i).getString("device").equals(form.get("device"))) {
                kept.put(tokens.getJSONObject(i));
            }
        }
        kept.put(new JSONObject().put("member_id", form.get("member_id")).put("device", form.get("device"))
                .put("token", form.get("token")).put("date", now()));
        data.put("push_tokens", kept);
        return ok();
    }

    // ---- chat rooms ----

    /** {room_module, room_id, member_id, member_sec}: the room's messages, oldest first, from "chats" by room_module/room_id. */
    private JSONObject chatList(Map<String, String> form, JSONObject info) throws JSONException {
        if (member(info.optString("member_id"), info.optString("member_sec")) == null) {
            return fail("0005");
        }
        JSONObject chats = data.getJSONObject("chats");
        String room = info.optString("room_module") + "/" + info.optString("room_id");
        if (!chats.has(room)) {
            chats.put(room, new JSONArray());
        }
        return ok().put("list", chats.getJSONArray(room));
    }

    /** The same fields and "message": the member's message is added to the room; the reply is the room as chatList gives it. */
    private JSONObject chatSend(Map<String, String> form, JSONObject info) throws JSONException {
        JSONObject room = chatList(form, info);
        JSONObject member = member(info.optString("member_id"), info.optString("member_sec"));
        if (member != null) {
            room.getJSONArray("list").put(new JSONObject().put("member_id", member.getString("id"))
                    .put("name", member.getString("fname") + " " + member.getString("lname"))
                    .put("message", info.optString("message")).put("date", now()));
        }
        return room;
    }

    // ---- helpers ----

    private JSONObject admin(JSONObject info) throws JSONException {
        JSONObject member = find("members", "id", info.optString("mid"));
        return member != null && "1".equals(member.optString("scan")) ? member : null;
    }

    private JSONObject member(String id, String secureNum) throws JSONException {
        JSONObject member = find("members", "id", id);
        return member != null && member.getString("secure_num").equals(secureNum) ? member : null;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        for (JSONObject item : each(list)) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject[] each(String list) throws JSONException {
        return items(data.getJSONArray(list));
    }

    private static JSONObject[] items(JSONArray array) throws JSONException {
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getJSONObject(i);
        }
        return items;
    }

    private static boolean has(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray ofCompany(String list, String companyId) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject item : each(list)) {
            if (item.getString("company_id").equals(companyId)) {
                found.put(item);
            }
        }
        return found;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "success").put("code", "0002");
    }

    private static JSONObject fail(String code) throws JSONException {
        return new JSONObject().put("status", "error").put("code", code);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
