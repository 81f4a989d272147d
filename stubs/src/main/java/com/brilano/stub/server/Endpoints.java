/*
 * Answers the app's server calls from local state. register() binds each API path to a handler
 * lambda. The handler reads request fields through r.s, reads or changes the Store's users
 * (profile, cycles, notes, test reports, clinic permits, surveys, shares, daily chat counts) and
 * returns a Wire.reply string with a status and an optional JSON result. Fixed content, such as
 * clinics, statement versions, mail texts, the chat knowledge list, promotions, documents and
 * pages, comes from server.seed. Images, uploads, logs and mails are written as files under
 * dataDir; mail() puts verification and export mails, and the export zip, into the outbox
 * directory. page() serves the plain GET and POST paths by testing the path string against each
 * known case in turn, and returns a Page with a content type, body bytes and an optional location,
 * or null when nothing matches.
 */
package com.brilano.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.brilano.stub.server.StubServer.array;
import static com.brilano.stub.server.StubServer.link;
import static com.brilano.stub.server.StubServer.str;

/**
 * Part of the replacement server: what each endpoint does.
 */
final class Endpoints {
    private static final String[] PROFILE = {"weight", "height", "age", "ttc", "avg_period_day", "avg_cycle_day",
            "avg_cycle_day_max", "avg_cycle_day_min", "region", "notification"};
    private static final String[] NOTE = {"bbt", "mood", "notes", "symptom", "medicine", "diet", "blood_clot", "blood_color",
            "ovu_symptoms", "cervical_mucus", "vaginal", "pregnancy", "bbt_source", "pregnancy_img"};
    private static final String[] LEVELS = {"", "Low", "High", "Peak"};

    static final class Page {
        String type;
        byte[] body;
        String location;

        Page(String type, String body) {
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final StubServer server;
    private final Store store;
    private final File dataDir;

    Endpoints(StubServer server, Store store, File dataDir) {
        this.server = server;
        this.store = store;
        this.dataDir = dataDir;
    }

    private static String ok(JsonElement result) throws Exception {
        return Wire.reply(0, result, null);
    }

    private static String status(int status) throws Exception {
        return Wire.reply(status, null, null);
    }

    private static JsonObject object(String name, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof JsonElement) {
            object.add(name, (JsonElement) value);
        } else if (value instanceof Number) {
            object.addProperty(name, (Number) value);
        } else {
            object.addProperty(name, String.valueOf(value));
        }
        return object;
    }

    private static boolean passwordRule(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    void register() {
        // accounts
        server.api("member/valid_username.php", null, false, false,
                (r, u) -> status(store.users.containsKey(r.s("username")) ? 0 : -1));
        server.api("mail/mail_verification.php", null, false, false, this::mailCode);
        server.api("member/register_or_login.php", "signInOrLogin", true, false, (r, u) -> login(r, r.s("password")));
        server.api("member/register_or_login_with_firebase.php", "signInOrLogin", true, false,
                (r, u) -> r.s("password").equals(StubServer.md5(r.s("username") + StubKeys.key("phone")))
                        ? login(r, r.s("password")) : status(-1));
        server.api("member/reset_password.php", "resetPwd", false, false, (r, u) -> {
            Store.User user = store.users.get(r.s("mail"));
            if (user == null) {
                return status(-1);
            }
            if (!passwordRule(r.s("password"))) {
                return status(-998);
            }
            store.setPassword(user, r.s("password"));
            return status(0);
        });
        server.api("forgetting_rights/commit_action.php", "forgettingRight", true, true, (r, u) -> {
            for (Map.Entry<String, String> image : store.imageOwners.entrySet()) {
                if (image.getValue().equals(u.name)) {
                    new File(dataDir, "images/" + image.getKey()).delete();
                }
            }
            store.delete(u);
            return status(0);
        });

        // the user's data
        server.api("user_conf/get_user_conf.php", "userInfo", true, true, (r, u) -> userInfo(u));
        server.api("user_conf/update_user_conf.php", "updateUserInfo", true, true, (r, u) -> {
            JsonObject content = JsonParser.parseString(r.s("update_record_content")).getAsJsonObject();
            u.profile = new JsonObject();
            for (String name : PROFILE) {
                if (content.has(name)) {
                    u.profile.add(name, content.get(name));
                }
            }
            return status(0);
        });
        server.api("user_conf/update_calendar.php", "updateUserInfo", true, true, (r, u) -> {
            TreeMap<Long, Long> cycles = new TreeMap<>();
            for (JsonElement cycle : array(r.s("update_record_content"))) {
                cycles.put(cycle.getAsJsonObject().get("start_date").getAsLong(), cycle.getAsJsonObject().get("end_date").getAsLong());
            }
            u.calendar = new JsonArray();
            for (Map.Entry<Long, Long> cycle : cycles.entrySet()) {
                JsonObject entry = object("start_date", cycle.getKey());
                entry.addProperty("end_date", cycle.getValue());
                u.calendar.add(entry);
            }
            return status(0);
        });
        server.api("user_conf/update_calendar_notes.php", "dataNote", true, true, (r, u) -> {
            for (JsonElement element : array(r.s("calendar_notes"))) {
                JsonObject note = element.getAsJsonObject();
                JsonObject stored = new JsonObject();
                for (String name : NOTE) {
                    stored.addProperty(name, str(note, name));
                }
                stored.addProperty("period_flow", (int) Double.parseDouble(str(note, "period_flow")));
                // the upload sends intercourse as a boolean, the restore reads it as 1/0
                stored.addProperty("intercourse", str(note, "intercourse").equals("true") || str(note, "intercourse").equals("1") ? 1 : 0);
                long time = note.get("notes_time").getAsLong();
                stored.addProperty("notes_time", time);
                u.notes.put(time, stored);
            }
            return status(0);
        });
        server.api("product_log/update_test_report.php", "updateTestReport", true, true, (r, u) -> {
            for (JsonElement element : array(r.s("update_report_content_insert"))) {
                JsonObject report = element.getAsJsonObject();
                u.reports.put(Long.parseLong(str(report, "createTime")), report);
            }
            for (JsonElement element : array(r.s("update_report_content_delete"))) {
                u.reports.remove(Long.parseLong(str(element.getAsJsonObject(), "createTime")));
            }
            return ok(object("testReport_update_time", u.reports.isEmpty() ? 0L : u.reports.lastKey()));
        });
        server.api("user_conf/check_statementVersion.php", "checkStatement", true, true, (r, u) -> {
            JsonObject versions = server.seed.getAsJsonObject("statement");
            int status = (u.termsVersion < versions.get("terms_version").getAsInt() ? 2 : 0)
                    + (u.privacyVersion < versions.get("privacy_version").getAsInt() ? 1 : 0);
            return ok(object("statement_status", status));
        });
        server.api("user_conf/update_user_statement.php", "updateStatement", true, true, (r, u) -> {
            acceptStatement(u);
            return status(0);
        });
        server.api("product_log/export_data.php", "exportData", true, true, this::export);

        // clinics, survey, services
        server.api("auth/get_unit_name.php", null, true, true, (r, u) -> {
            JsonObject clinic = clinic(r.s("unit_account"));
            return clinic == null ? status(-1) : ok(object("unit_name", str(clinic, "unit_name")));
        });
        server.api("auth/permit_auth_user_id.php", null, true, true, (r, u) -> {
            JsonObject clinic = clinic(r.s("unit_account"));
            if (clinic == null) {
                return status(-3);
            }
            if (clinic.get("needs_remark").getAsBoolean() && r.s("remark").trim().isEmpty()) {
                return Wire.reply(-1, object("remark", "a patient ID is required"), null);
            }
            for (Store.Permit permit : u.permits) {
                if (permit.unit_account.equals(r.s("unit_account"))) {
                    return Wire.reply(-1, object("remark", "this clinic is already added"), null);
                }
            }
            Store.Permit permit = new Store.Permit();
            permit.permit_id = ++store.lastPermitId;
            permit.unit_account = r.s("unit_account");
            permit.remark = r.s("remark");
            permit.unit_status = "ACTIVE";
            permit.active_date = LocalDate.now().toString();
            u.permits.add(permit);
            return status(0);
        });
        server.api("auth/get_permit_list.php", null, true, true, (r, u) -> {
            JsonArray list = new JsonArray();
            for (Store.Permit permit : u.permits) {
                JsonObject item = object("unit_name", str(clinic(permit.unit_account), "unit_name"));
                item.addProperty("permit_id", permit.permit_id);
                item.addProperty("unit_status", permit.unit_status);
                item.addProperty("unit_account", permit.unit_account);
                item.addProperty("active_date", permit.active_date);
                list.add(item);
            }
            JsonObject nested = object("status", 0);
            nested.addProperty("result", list.toString());
            nested.addProperty("key", "");
            return ok(nested);
        });
        server.api("auth/dispermit_with_id.php", null, true, true,
                (r, u) -> status(u.permits.removeIf(permit -> String.valueOf(permit.permit_id).equals(r.s("permit_id"))) ? 0 : -1));
        server.api("user_conf/check_surver_status.php", null, true, true,
                (r, u) -> status(u.surveys.containsKey(r.s("survey_no")) ? 0 : -1));
        server.api("user_conf/sync_recommend_list.php", null, true, true, (r, u) -> {
            JsonArray orders = new JsonArray();
            for (Store.Permit permit : u.permits) {
                orders.addAll(clinic(permit.unit_account).getAsJsonArray("orders"));
            }
            return ok(object("result", orders.toString()));
        });
        server.api("user_conf/get_care_plus_service.php", null, true, true, (r, u) -> {
            JsonObject service = new JsonObject();
            for (Store.Permit permit : u.permits) {
                JsonObject clinic = clinic(permit.unit_account);
                if (service.size() == 0 && clinic.has("service")) {
                    service = clinic.getAsJsonObject("service").deepCopy();
                    service.addProperty("target_url", link(r, str(service, "target_url")));
                }
            }
            return ok(object("result", service));
        });
        server.api("user_conf/get_support_url.php", null, true, false, (r, u) -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : server.zone(r.s("zone")).getAsJsonObject("links").entrySet()) {
                JsonObject item = object("type", entry.getKey());
                item.addProperty("url", link(r, entry.getValue().getAsString()));
                list.add(item);
            }
            return ok(object("result", list.toString()));
        });
        server.api("user_conf/insert_share_info.php", null, true, true, (r, u) -> {
            if (u.shares.containsKey(r.s("share_time"))) {
                return status(-1);
            }
            JsonObject share = object("share_status", r.s("share_status"));
            share.addProperty("share_info", r.s("share_info"));
            u.shares.put(r.s("share_time"), share);
            return status(0);
        });
        server.api("user_conf/upload_config_img.php", null, true, true, (r, u) -> {
            byte[] image = r.fields.get("userfile");
            if (image == null) {
                return status(-1);
            }
            String key = r.s("notes_time") + "_" + Wire.token() + ".jpg";
            new File(dataDir, "images").mkdirs();
            Files.write(new File(dataDir, "images/" + key).toPath(), image);
            store.imageOwners.put(key, u.name);
            return ok(object("s3_url", key));
        });
        server.api("user_conf/load_config_img.php", null, true, false, (r, u) -> {
            String key = r.s("s3_url");
            if (!r.s("username").equals(store.imageOwners.get(key))) {
                return status(-1);
            }
            byte[] image = Files.readAllBytes(new File(dataDir, "images/" + key).toPath());
            return ok(object("s3_data", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image)));
        });
        server.api("user_conf/reset_config_img.php", null, true, true, (r, u) -> {
            store.imageOwners.entrySet().removeIf(image -> image.getValue().equals(u.name)
                    && image.getKey().startsWith(r.s("notes_time") + "_")
                    && new File(dataDir, "images/" + image.getKey()).delete());
            return ok(object("s3_url", ""));
        });

        // chat
        server.api("ChatGPT/check_ask.php", "forgettingRight", true, true, (r, u) -> {
            JsonObject quota = object("chat_cnt", u.chats.getOrDefault(StubServer.today(r.s("timezone")).toString(), 0));
            quota.addProperty("chat_limit", server.seed.getAsJsonObject("chat").get("limit").getAsInt());
            return ok(object("result", quota));
        });
        server.api("ChatGPT/ask_eveline.php", "forgettingRight", true, true, this::ask);

        // older calls (ServerApiModel)
        server.api("check_app_update.php", null, true, false, (r, u) -> {
            JsonObject app = server.seed.getAsJsonObject("app");
            int build = r.p.get("app_build").getAsInt();
            if (build >= app.get("latest").getAsInt()) {
                return status(-1);
            }
            JsonObject update = object("app_build", app.get("latest").getAsInt());
            update.addProperty("app_level", build < app.get("min").getAsInt() ? 2 : 1);
            update.addProperty("app_url", link(r, str(app, "url")));
            return ok(update);
        });
        server.api("upload_error_msg.php", "errorMsg", false, false, (r, u) -> upload(r, "error"));
        server.api("upload_lh_msg.php", "imgMsg", false, false, (r, u) -> upload(r, "strip/" + r.s("create_utc_time")));
    }

    private String mailCode(StubServer.Req r, Store.User unused) throws Exception {
        String mail = r.s("mail");
        String mode = r.s("mode");
        boolean exists = store.users.containsKey(mail);
        boolean known = mode.equals("registration") || mode.equals("reset_pw") || mode.equals("forgetting_rights");
        if (!known || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || mode.equals("registration") == exists) {
            return status(-2);
        }
        Store.Code last = store.codes.get(mail + " " + mode);
        if (last != null && System.currentTimeMillis() - last.time < 120000L) {
            return status(-1);
        }
        Store.Code code = new Store.Code();
        code.code = Wire.code();
        code.time = System.currentTimeMillis();
        store.codes.put(mail + " " + mode, code);
        mail(mail, r.s("lang"), mode, code.code, null);
        return Wire.reply(0, null, code.code);
    }

    /** Creates the account on first use (temporary ids may have an empty password; registering with a temporary
     * account's token takes its data along), else checks the password. */
    private String login(StubServer.Req r, String password) throws Exception {
        String name = r.s("username");
        Store.User user = store.users.get(name);
        if (user == null) {
            boolean email = r.s("third_party").equals("none") && !name.startsWith("@tmp@");
            if (name.isEmpty() || (email && !passwordRule(password))) {
                return status(-998);
            }
            user = new Store.User();
            user.name = name;
            store.setPassword(user, password);
            // the app shows the terms before it creates an account
            acceptStatement(user);
            Store.User temporary = store.byToken(r.s("accessToken"));
            if (temporary != null && temporary.name.startsWith("@tmp@")) {
                // registering from a temporary account takes its data along
                user.profile = temporary.profile;
                user.calendar = temporary.calendar;
                user.notes = temporary.notes;
                user.reports = temporary.reports;
                user.permits = temporary.permits;
                user.surveys = temporary.surveys;
                store.delete(temporary);
            }
            store.users.put(name, user);
        } else if (!store.checkPassword(user, password)) {
            return status(-1);
        }
        return ok(store.login(user));
    }

    private void acceptStatement(Store.User user) {
        JsonObject versions = server.seed.getAsJsonObject("statement");
        user.termsVersion = versions.get("terms_version").getAsInt();
        user.privacyVersion = versions.get("privacy_version").getAsInt();
    }

    /** The user's profile with notes, reports and cycles as JSON strings, in the form the app restores. */
    private String userInfo(Store.User u) throws Exception {
        JsonObject info = u.profile.deepCopy();
        JsonArray notes = new JsonArray();
        u.notes.values().forEach(notes::add);
        JsonArray reports = new JsonArray();
        for (Map.Entry<Long, JsonObject> entry : u.reports.entrySet()) {
            JsonObject sent = entry.getValue();
            JsonObject report = object("create_utc_time", entry.getKey());
            report.addProperty("testCount", (int) Double.parseDouble(str(sent, "testCount")));
            report.addProperty("real_value", (int) Double.parseDouble(str(sent, "realStatus")));
            report.addProperty("smart_value", (int) Double.parseDouble(str(sent, "modifyStatus")));
            for (String name : new String[]{"firstHighCheck", "firstHighTime", "firstPeakCheck", "firstPeakTime", "gRatio", "osVer", "appVer", "device"}) {
                report.addProperty(name, str(sent, name));
            }
            reports.add(report);
        }
        info.addProperty("calendar_notes_data", notes.toString());
        info.addProperty("report_data", reports.toString());
        info.addProperty("calendar", u.calendar.toString());
        JsonArray list = new JsonArray();
        list.add(info);
        return ok(object("UserInfo", list));
    }

    private JsonObject clinic(String unitAccount) {
        for (JsonElement clinic : server.seed.getAsJsonArray("clinics")) {
            if (str(clinic.getAsJsonObject(), "unit_account").equals(unitAccount)) {
                return clinic.getAsJsonObject();
            }
        }
        return null;
    }

    private String upload(StubServer.Req r, String folder) throws Exception {
        byte[] file = r.fields.get("userfile");
        if (file == null) {
            return status(-1);
        }
        String user = r.s("username").isEmpty() ? "anonymous" : r.s("username");
        File dir = new File(dataDir, "uploads/" + user.replaceAll("[^A-Za-z0-9@._-]", "_") + "/" + folder);
        dir.mkdirs();
        Files.write(new File(dir, new File(Wire.text(r.fields, "userfile.name")).getName()).toPath(), file);
        return status(0);
    }

    /** Writes a mail (and its attachment) to the outbox directory, in the user's language or English. */
    private void mail(String to, String lang, String mode, String code, byte[] zip) throws Exception {
        JsonObject texts = server.seed.getAsJsonObject("mail");
        JsonObject text = texts.has(lang) ? texts.getAsJsonObject(lang) : texts.getAsJsonObject("en");
        File outbox = new File(dataDir, "outbox");
        outbox.mkdirs();
        String name = System.currentTimeMillis() + "-" + mode + "-" + to.replaceAll("[^A-Za-z0-9@._-]", "_");
        String subject = String.format(str(text, mode), code);
        Files.write(new File(outbox, name + ".eml").toPath(),
                ("To: " + to + "\nSubject: " + subject + "\n\n" + subject + "\n").getBytes(StandardCharsets.UTF_8));
        if (zip != null) {
            Files.write(new File(outbox, name + ".zip").toPath(), zip);
        }
    }

    /** Mails the user's reports, notes and cycles as CSV files in a zip, with times in the given zone. */
    private String export(StubServer.Req r, Store.User u) throws Exception {
        if (!r.s("account").equals(u.name)) {
            return status(-1);
        }
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(StubServer.timeZone(r.s("timezone")));
        StringBuilder reports = new StringBuilder("time,result,g_ratio,test_count\n");
        for (Map.Entry<Long, JsonObject> entry : u.reports.entrySet()) {
            int level = (int) Double.parseDouble(str(entry.getValue(), "realStatus"));
            reports.append(time.format(Instant.ofEpochSecond(entry.getKey()))).append(',')
                    .append(level >= 1 && level <= 3 ? LEVELS[level] : String.valueOf(level)).append(',')
                    .append(str(entry.getValue(), "gRatio")).append(',').append(str(entry.getValue(), "testCount")).append('\n');
        }
        StringBuilder notes = new StringBuilder("date,period_flow,intercourse," + String.join(",", NOTE) + "\n");
        for (Map.Entry<Long, JsonObject> entry : u.notes.entrySet()) {
            notes.append(time.format(Instant.ofEpochSecond(entry.getKey()))).append(',')
                    .append(str(entry.getValue(), "period_flow")).append(',').append(str(entry.getValue(), "intercourse"));
            for (String name : NOTE) {
                notes.append(",\"").append(str(entry.getValue(), name).replace("\"", "\"\"")).append('"');
            }
            notes.append('\n');
        }
        StringBuilder cycles = new StringBuilder("start,end\n");
        for (JsonElement cycle : u.calendar) {
            cycles.append(time.format(Instant.ofEpochSecond(cycle.getAsJsonObject().get("start_date").getAsLong()))).append(',')
                    .append(time.format(Instant.ofEpochSecond(cycle.getAsJsonObject().get("end_date").getAsLong()))).append('\n');
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            String[][] files = {{"reports.csv", reports.toString()}, {"notes.csv", notes.toString()}, {"cycles.csv", cycles.toString()}};
            for (String[] file : files) {
                out.putNextEntry(new ZipEntry(file[0]));
                out.write(file[1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        String code = Wire.code();
        mail(u.name, r.s("lang"), "export", code, zip.toByteArray());
        return Wire.reply(0, null, code);
    }

    /**
     * Answers from the knowledge list (the entry sharing most keywords with the question) and from
     * the user's own cycles and tests; at most the daily limit a day.
     */
    private String ask(StubServer.Req r, Store.User u) throws Exception {
        JsonObject chat = server.seed.getAsJsonObject("chat");
        if (server.zone(str(u.profile, "region")).getAsJsonObject("links").get("AskEveline").getAsString().contains("UnSet")) {
            return status(-3);
        }
        String day = StubServer.today(r.s("timezone")).toString();
        String question = r.s("chat_q").toLowerCase();
        if (question.trim().isEmpty()) {
            return Wire.reply(-1, object("error_code", "Error_003"), null);
        }
        if (u.chats.getOrDefault(day, 0) >= chat.get("limit").getAsInt()) {
            return Wire.reply(-1, object("error_code", "Error_001"), null);
        }
        StringBuilder answer = new StringBuilder();
        if (u.calendar.size() > 0) {
            long lastStart = u.calendar.get(u.calendar.size() - 1).getAsJsonObject().get("start_date").getAsLong();
            int cycle = u.profile.has("avg_cycle_day") ? u.profile.get("avg_cycle_day").getAsInt() : 28;
            LocalDate next = LocalDate.ofInstant(Instant.ofEpochSecond(lastStart), StubServer.timeZone(r.s("timezone"))).plusDays(cycle);
            if (question.contains("period")) {
                answer.append("Your next period is expected around ").append(next).append(". ");
            }
            if (question.contains("fertile") || question.contains("ovulat")) {
                answer.append("Your fertile days are expected from ").append(next.minusDays(18)).append(" to ").append(next.minusDays(12)).append(". ");
            }
        }
        if ((question.contains("result") || question.contains("last test")) && !u.reports.isEmpty()) {
            int level = (int) Double.parseDouble(str(u.reports.lastEntry().getValue(), "realStatus"));
            answer.append("Your last test was ").append(level >= 1 && level <= 3 ? LEVELS[level] : "unknown").append(". ");
        }
        int best = 0;
        String known = "";
        for (JsonElement entry : chat.getAsJsonArray("kb")) {
            int score = 0;
            for (JsonElement keyword : entry.getAsJsonObject().getAsJsonArray("keywords")) {
                score += question.matches(".*\\b" + keyword.getAsString() + "\\b.*") ? 1 : 0;
            }
            if (score > best) {
                best = score;
                known = str(entry.getAsJsonObject(), "answer");
            }
        }
        answer.append(known);
        u.chats.put(day, u.chats.getOrDefault(day, 0) + 1);
        String text = answer.toString().trim();
        return ok(object("result", object("chat_a", text.isEmpty() ? str(chat, "fallback") : text)));
    }

    /** The plain GET and POST pages: links, web views, board list, promotion, terms, log upload, survey. */
    Page page(StubServer.Req r, String method) throws Exception {
        String path = r.path;
        String zone = r.query.getOrDefault("zone", "");
        if (path.equals("board/board_limit_list.json")) {
            return new Page("application/json", server.seed.get("board").toString());
        }
        if (path.equals("buy_info")) {
            return new Page("text/plain", link(r, server.zone(zone).getAsJsonObject("links").get("BuyFirst").getAsString()) + "?zone=" + zone);
        }
        if (path.equals("promotion")) {
            LocalDate today = StubServer.today(r.query.getOrDefault("tz", "UTC"));
            for (JsonElement element : server.seed.getAsJsonArray("promotions")) {
                JsonObject promotion = element.getAsJsonObject();
                if (str(promotion, "zone").equals(zone) && !today.isBefore(LocalDate.parse(str(promotion, "pr_start").substring(0, 10)))
                        && !today.isAfter(LocalDate.parse(str(promotion, "pr_end").substring(0, 10)))) {
                    JsonObject info = promotion.deepCopy();
                    info.remove("zone");
                    for (String name : new String[]{"pr_url", "pr_image", "pr_image2"}) {
                        info.addProperty(name, link(r, str(info, name)));
                    }
                    info.addProperty("pr_url_banner1", str(info, "pr_url"));
                    info.addProperty("pr_url_banner2", str(info, "pr_url"));
                    info.addProperty("pr_status", "1");
                    JsonObject reply = object("status", 0);
                    reply.add("promotion_info", info);
                    return new Page("application/json", reply.toString());
                }
            }
            return new Page("application/json", object("status", -1).toString());
        }
        if (path.startsWith("TermsOfService/") && method.equals("POST")) {
            String doc = path.contains("DataPrivacy") ? "privacy" : "terms";
            String lang = server.seed.getAsJsonObject("docs").getAsJsonObject(doc).has(r.query.get("lang")) ? r.query.get("lang") : "en";
            return new Page("text/plain", r.base + "docs/" + doc + "_" + lang + ".html");
        }
        if (path.matches("docs/(terms|privacy)_[A-Za-z-]+\\.html")) {
            String[] doc = path.substring(5, path.length() - 5).split("_");
            JsonObject docs = server.seed.getAsJsonObject("docs").getAsJsonObject(doc[0]);
            return docs.has(doc[1]) ? html(doc[0].equals("terms") ? "Terms of use" : "Data privacy", str(docs, doc[1])) : null;
        }
        if (path.equals("default/ixUploadLhLogToS3") && method.equals("POST")) {
            JsonObject log = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray events = array(str(log, "content"));
            File logs = new File(dataDir, "logs");
            logs.mkdirs();
            String name = StubServer.md5(str(log, "access_token")) + ".jsonl";
            StringBuilder lines = new StringBuilder();
            for (JsonElement event : events) {
                lines.append(event).append('\n');
            }
            Files.write(new File(logs, name).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return new Page("application/json", object("status", 0).toString());
        }
        if (path.startsWith("img/") && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(Integer.parseInt(r.query.getOrDefault("c", "9e9e9e"), 16)));
            graphics.fillRect(0, 0, 320, 160);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            Page page = new Page("image/png", "");
            page.body = png.toByteArray();
            return page;
        }
        if (path.equals("survey")) {
            return survey(r, method);
        }
        if (path.equals("survey/submitsuccess")) {
            return html("Thank you", "Your answers are saved. <a href=\"brilano://EXIT\">Close</a>");
        }
        if (path.startsWith("pages/")) {
            return pages(r, path.substring(6), server.zone(zone));
        }
        if (path.startsWith("files/") && path.endsWith(".pdf")) {
            return new Page("application/pdf", pdf(path.substring(6, path.length() - 4)));
        }
        return null;
    }

    private Page pages(StubServer.Req r, String name, JsonObject zone) {
        StringBuilder list = new StringBuilder("<ul>");
        if (name.equals("clinics")) {
            String zoneName = r.query.getOrDefault("zone", "");
            for (JsonElement clinic : server.seed.getAsJsonArray("clinics")) {
                String clinicZone = str(clinic.getAsJsonObject(), "zone");
                if (clinicZone.equals(zoneName) || clinicZone.equals("default")) {
                    list.append("<li>").append(str(clinic.getAsJsonObject(), "unit_name")).append(" (ID ")
                            .append(str(clinic.getAsJsonObject(), "unit_account")).append(")</li>");
                }
            }
            return html("Clinics", list + "</ul>");
        }
        if (name.equals("where_to_buy")) {
            for (JsonElement shop : zone.getAsJsonArray("shops")) {
                list.append("<li><a href=\"").append(link(r, str(shop.getAsJsonObject(), "url"))).append("\">")
                        .append(str(shop.getAsJsonObject(), "name")).append("</a></li>");
            }
            return html("Where to buy", list + "</ul>");
        }
        if (name.equals("service_plus")) {
            String id = r.query.getOrDefault("as_id", "");
            // the app downloads links that end in .pdf and names the file "<fileHeader> <text between the first two _>.pdf"
            for (JsonElement element : server.seed.getAsJsonArray("clinics")) {
                JsonObject clinic = element.getAsJsonObject();
                if (clinic.has("service") && str(clinic.getAsJsonObject("service"), "as_id").equals(id)) {
                    String header = URLEncoder.encode(str(clinic, "unit_name"), StandardCharsets.UTF_8).replace("+", "%20");
                    return html("Service+", "<a href=\"" + r.base + "files/" + id + "_CarePlan_" + str(clinic, "unit_account")
                            + ".pdf?fileHeader=" + header + "&amp;type=.pdf\">Care plan</a><br><a href=\"brilano://EXIT\">Close</a>");
                }
            }
            return null;
        }
        JsonObject page = server.seed.getAsJsonObject("pages").getAsJsonObject(name);
        return page == null ? null : html(str(page, "title"), str(page, "body"));
    }

    /** The survey form, and on POST the answers stored for the token's user, then the success page. */
    private Page survey(StubServer.Req r, String method) {
        String number = method.equals("POST") ? Wire.text(r.fields, "survey_no") : r.query.getOrDefault("survey_no", "");
        JsonObject survey = server.seed.getAsJsonObject("surveys").getAsJsonObject(number);
        if (survey == null) {
            return null;
        }
        if (method.equals("POST")) {
            Store.User user = store.byToken(Wire.text(r.fields, "accessToken"));
            if (user == null) {
                return html("Survey", "Please sign in again.");
            }
            JsonObject answers = new JsonObject();
            for (JsonElement question : survey.getAsJsonArray("questions")) {
                String id = str(question.getAsJsonObject(), "id");
                answers.addProperty(id, Wire.text(r.fields, id));
            }
            user.surveys.put(number, answers);
            Page page = html("Survey", "");
            page.location = r.base + "survey/submitsuccess";
            return page;
        }
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + r.base + "survey\">")
                .append("<input type=\"hidden\" name=\"survey_no\" value=\"").append(number).append("\">")
                .append("<input type=\"hidden\" name=\"accessToken\" value=\"").append(r.query.getOrDefault("accessToken", "")).append("\">");
        for (JsonElement element : survey.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            form.append("<p>").append(str(question, "text")).append("</p>");
            for (JsonElement option : question.getAsJsonArray("options")) {
                form.append("<label><input type=\"radio\" name=\"").append(str(question, "id")).append("\" value=\"")
                        .append(option.getAsString()).append("\">").append(option.getAsString()).append("</label><br>");
            }
        }
        return html(str(survey, "title"), form + "<button type=\"submit\">Submit</button></form>");
    }

    private static Page html(String title, String body) {
        return new Page("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    /** A one-page PDF showing the document's name. */
    private static String pdf(String name) {
        String text = "BT /F1 18 Tf 72 720 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }
}
