package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's REST server, which can't be had here: a small HTTP server on a local port
 * that keeps real state (users and their tokens, the bound phone and its push codes, customers
 * with their anniversaries, reminder categories, the activities the app posts, bulk sends with
 * their results, files, sales reps) and computes every answer from the request and that state.
 * It starts from the seed data in stubs/host/seed.json. What the real server pushes by GCM it
 * keeps as pending pushes ({@link #takePushes()}), which the start and the tests deliver to the
 * phone. The service's web side is played by the admin calls ({@link #createSend},
 * {@link #cancelSend}, {@link #notice}, {@link #expiryNotice}, {@link #expireToken}).
 */
public class CrimServer {

    public static final int DAILY_LIMIT = 500;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private HttpServer http;

    // State, all guarded by this.
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();           // token -> userId
    private final Map<String, Integer> refusedTokens = new HashMap<>();   // token -> 403 or 413
    private final Map<String, JsonObject> salesReps = new HashMap<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> customers = new ArrayList<>();
    private final List<JsonObject> anniversaries = new ArrayList<>();
    private final List<JsonObject> activities = new ArrayList<>();
    private final Map<Integer, JsonObject> sends = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();
    private int nextKey = 1;

    /** Loads the seed data and listens on a free local port. */
    public static CrimServer start() throws IOException {
        CrimServer server = new CrimServer();
        server.seed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/host/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void seed(JsonObject seed) throws IOException {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("userId").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement r : seed.getAsJsonArray("salesReps")) {
            salesReps.put(r.getAsJsonObject().get("id").getAsString(), r.getAsJsonObject());
        }
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            categories.add(c.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), Files.readAllBytes(Paths.get(f.getValue().getAsString())));
        }
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject customer = addCustomer(c.get("userId").getAsString(), c.get("name").getAsString(),
                    c.get("mobileNumber").getAsString());
            customer.add("productList", c.get("productList"));
            customer.add("memo", c.get("memo"));
            for (JsonElement a : c.getAsJsonArray("anniversaries")) {
                JsonObject anniversary = a.getAsJsonObject().deepCopy();
                // Dates are given as days from today, so the seed has reminders whenever it runs.
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, anniversary.remove("daysFromToday").getAsInt());
                if (anniversary.has("year")) {
                    day.set(Calendar.YEAR, anniversary.remove("year").getAsInt());
                }
                anniversary.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
                anniversary.addProperty("customerKey", customer.get("customerKey").getAsInt());
                anniversaries.add(anniversary);
            }
        }
    }

    // ---------------------------------------------------------------- admin calls (the web side)

    /** A bulk send of the user's, pushed to the phone to run now or at its reserve time. */
    public synchronized int createSend(String userId, String title, String contents, List<String> fileIds,
            List<Map<String, String>> recipients, Long reserveTime) {
        int sendId = nextKey++;
        JsonObject send = new JsonObject();
        send.addProperty("userId", userId);
        send.addProperty("messageType", fileIds.isEmpty() ? (contents.length() > 40 ? "LMS" : "SMS") : "MMS");
        send.addProperty("title", title);
        send.addProperty("contents", contents);
        send.add("attachFileList", gson.toJsonTree(fileIds));
        send.add("recipientNumberList", gson.toJsonTree(recipients));
        send.add("results", new JsonArray());
        sends.put(sendId, send);
        Map<String, String> push = push(userId, "sendMessage");
        push.put("sendId", String.valueOf(sendId));
        push.put("reserve", reserveTime == null ? "N" : "Y");
        if (reserveTime != null) {
            push.put("reserveTime", String.valueOf(reserveTime));
        }
        return sendId;
    }

    public synchronized void cancelSend(String userId, int sendId) {
        sends.remove(sendId);
        push(userId, "sendCancel").put("sendId", String.valueOf(sendId));
    }

    public synchronized void notice(String userId, String title, String contents) {
        Map<String, String> push = push(userId, "notice");
        push.put("title", title);
        push.put("contents", contents);
    }

    public synchronized void expiryNotice(String userId, String expiredDate, String contents) {
        Map<String, String> push = push(userId, "expiredUseDate");
        push.put("expiredDate", expiredDate);
        push.put("contents", contents);
    }

    /** The user's tokens stop working: 413 for an expired session, 403 for a revoked one. */
    public synchronized void expireToken(String userId, int code) {
        tokens.entrySet().removeIf(t -> {
            if (t.getValue().equals(userId)) {
                refusedTokens.put(t.getKey(), code);
                return true;
            }
            return false;
        });
    }

    /** The pushes not yet delivered, each the extras of one GCM message; they are handed over once. */
    public synchronized List<Map<String, String>> takePushes() {
        List<Map<String, String>> taken = new ArrayList<>(pushes);
        pushes.clear();
        return taken;
    }

    /** A copy of the stored activities, for checking what the app posted. */
    public synchronized List<JsonObject> activities() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject a : activities) {
            copy.add(a.deepCopy());
        }
        return copy;
    }

    /** The results the phone reported for a bulk send. */
    public synchronized JsonArray sendResults(int sendId) {
        return sends.get(sendId).getAsJsonArray("results").deepCopy();
    }

    public synchronized List<JsonObject> customers(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : customers) {
            if (c.get("userId").getAsString().equals(userId)) {
                list.add(c.deepCopy());
            }
        }
        return list;
    }

    private Map<String, String> push(String userId, String type) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("type", type);
        push.put("to", users.get(userId).has("pushToken") ? users.get(userId).get("pushToken").getAsString() : "");
        pushes.add(push);
        return push;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer;
        String type = "application/json; charset=UTF-8";
        try {
            if (path.startsWith("/file/download/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring("/file/download/".length()));
                }
                if (file == null) {
                    status = 404;
                    answer = new byte[0];
                } else {
                    answer = file;
                    type = "image/jpeg";
                }
            } else {
                JsonObject request = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                answer = gson.toJson(route(path, request)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }


    private synchronized JsonObject route(String path, JsonObject req) {
        switch (path) {
            case "/account/signin":
                return signIn(req);
            case "/crashLogs": {
                JsonObject res = new JsonObject();
                res.addProperty("code", 200);
                return res;
            }
            default:
                break;
        }
        String token = req.has("accessToken") ? req.get("accessToken").getAsString()
                : req.has("token") ? req.get("token").getAsString() : "";
        String userId = tokens.get(token);
        if (userId == null) {
            return code(refusedTokens.getOrDefault(token, 403), "인증 정보가 유효하지 않습니다.");
        }
        JsonObject user = users.get(userId);
        switch (path) {
            case "/account/app/auth": return appAuth(user, req);
            case "/account/app/confirm": return appConfirm(user, req.get("pushAuthCode").getAsInt());
            case "/account/app/signin": return appSignIn(user, req);
            case "/user/info": return userInfo(user);
            case "/phone/number/info": return numberInfo(userId, req.get("phoneNumber").getAsString());
            case "/phone/sales": return salesLogin(user, req);
            case "/customer/contact/app": return syncContacts(userId, req.getAsJsonArray("customers"));
            case "/message/statistic": return statistic(userId);
            case "/statistic/usage/daily": return daily(userId, req.get("yearMonth").getAsString());
            case "/activity/recent": return recent(userId);
            case "/activity/list": return list(userId, req);
            case "/activity/group": return group(userId, req.get("actKey").getAsInt(), req);
            case "/activity/delete": return delete(userId, req.getAsJsonArray("keys"));
            case "/activity": return addActivity(userId, req);
            case "/message/phone/info": return sendInfo(userId, Integer.parseInt(req.get("sendId").getAsString()));
            case "/message/phone/result": return sendResult(userId, req);
            case "/reminder/anniversary/get": return reminders(userId, req);
            case "/reminder/category/list": return categoryList();
            default: return code(404, "Unknown path " + path);
        }
    }

    private static JsonObject code(int code, String comment) {
        JsonObject rc = new JsonObject();
        rc.addProperty("responseCode", code);
        rc.addProperty("responseMessage", code == 200 || code == 201 ? "OK" : "ERROR");
        rc.addProperty("comment", comment);
        JsonObject res = new JsonObject();
        res.add("responseCode", rc);
        return res;
    }

    private static JsonObject ok() {
        return code(200, "");
    }

    private JsonObject signIn(JsonObject req) {
        JsonObject user = users.get(str(req, "userId"));
        String password;
        try {
            password = URLDecoder.decode(str(req, "password"), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return code(400, "아이디 또는 패스워드가 일치하지 않습니다.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsString());
        JsonObject res = ok();
        res.addProperty("accessToken", token);
        res.addProperty("userName", user.get("userName").getAsString());
        res.addProperty("enableApp", true);
        return res;
    }

    private JsonObject appAuth(JsonObject user, JsonObject req) {
        String phone = digits(str(req, "phoneNumber"));
        int code = 100000 + random.nextInt(900000);
        user.addProperty("pendingPhone", phone);
        user.addProperty("pendingCode", code);
        if (req.has("pushToken")) {
            user.addProperty("pushToken", str(req, "pushToken"));
        }
        push(user.get("userId").getAsString(), "tokenCheck").put("authCode", String.valueOf(code));
        JsonObject res = ok();
        res.addProperty("newPhoneNumber", !phone.equals(str(user, "appPhoneNumber")));
        return res;
    }

    private JsonObject appConfirm(JsonObject user, int code) {
        if (!user.has("pendingCode") || user.get("pendingCode").getAsInt() != code) {
            return code(400, "인증번호가 일치하지 않습니다.");
        }
        return ok();
    }

    private JsonObject appSignIn(JsonObject user, JsonObject req) {
        JsonObject confirmed = appConfirm(user, req.get("pushTokenAuthCode").getAsInt());
        if (!"200".equals(confirmed.getAsJsonObject("responseCode").get("responseCode").getAsString())) {
            return confirmed;
        }
        if (!digits(str(req, "phoneNumber")).equals(str(user, "pendingPhone"))) {
            return code(400, "인증을 요청한 번호가 아닙니다.");
        }
        user.addProperty("appPhoneNumber", user.remove("pendingPhone").getAsString());
        user.remove("pendingCode");
        return ok();
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject res = ok();
        res.addProperty("userId", str(user, "userId"));
        res.addProperty("userName", str(user, "userName"));
        res.addProperty("appPhoneNumber", str(user, "appPhoneNumber"));
        res.addProperty("salesRep", str(user, "salesRep"));
        res.addProperty("enableApp", true);
        return res;
    }

    private JsonObject numberInfo(String userId, String phone) {
        JsonObject customer = customerByNumber(userId, phone);
        JsonObject res = ok();
        res.addProperty("customer", customer != null);
        if (customer != null) {
            res.addProperty("customerName", str(customer, "name"));
            res.add("productList", customer.has("productList") ? customer.get("productList") : new JsonArray());
            res.add("memo", customer.get("memo"));
        }
        return res;
    }

    private JsonObject salesLogin(JsonObject user, JsonObject req) {
        JsonObject rep = salesReps.get(str(req, "id"));
        if (rep == null || !str(rep, "password").equals(str(req, "password"))) {
            return code(400, "영업 담당자 아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        user.addProperty("salesRep", str(rep, "code"));
        JsonObject res = ok();
        res.addProperty("salesRep", str(rep, "code"));
        return res;
    }

    private JsonObject syncContacts(String userId, JsonArray contacts) {
        JsonArray duplicates = new JsonArray();
        for (JsonElement e : contacts) {
            JsonObject contact = e.getAsJsonObject();
            if (customerByNumber(userId, str(contact, "mobileNumber")) != null) {
                duplicates.add(contact);
                continue;
            }
            String name = contact.has("fullName") ? str(contact, "fullName") : str(contact, "name");
            JsonObject customer = addCustomer(userId, name, str(contact, "mobileNumber"));
            customer.add("groups", contact.has("groups") ? contact.get("groups") : new JsonArray());
        }
        JsonObject res = duplicates.size() == 0 ? ok() : code(201, "이미 등록된 고객이 있습니다.");
        res.add("customers", duplicates);
        return res;
    }

    private JsonObject statistic(String userId) {
        Calendar today = Calendar.getInstance();
        int[] month = sentPerDay(userId, today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        int over = 0;
        for (int count : month) {
            if (count > DAILY_LIMIT) {
                over++;
            }
        }
        JsonObject res = ok();
        res.addProperty("todaySentCount", month[today.get(Calendar.DAY_OF_MONTH) - 1]);
        res.addProperty("todayMaxCount", DAILY_LIMIT);
        res.addProperty("monthlyOverCount", over);
        res.addProperty("monthlyOverMaxCount", 10);
        return res;
    }

    private JsonObject daily(String userId, String yearMonth) {
        int[] counts = sentPerDay(userId, Integer.parseInt(yearMonth.substring(0, 4)),
                Integer.parseInt(yearMonth.substring(4, 6)) - 1);
        JsonArray usages = new JsonArray();
        for (int day = 1; day <= counts.length; day++) {
            JsonObject usage = new JsonObject();
            usage.addProperty("day", day);
            usage.addProperty("count", counts[day - 1]);
            usages.add(usage);
        }
        JsonObject res = ok();
        res.add("dailyUsages", usages);
        return res;
    }

    /** Messages the user sent on each day of the month (0 is January). */
    private int[] sentPerDay(String userId, int year, int month) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month, 1);
        int[] counts = new int[day.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (JsonObject a : activities) {
            if (a.get("userId").getAsString().equals(userId) && isSentMessage(a)) {
                day.setTimeInMillis(a.get("createAt").getAsLong());
                if (day.get(Calendar.YEAR) == year && day.get(Calendar.MONTH) == month) {
                    counts[day.get(Calendar.DAY_OF_MONTH) - 1]++;
                }
            }
        }
        return counts;
    }

    private static boolean isSentMessage(JsonObject a) {
        String type = a.get("activityType").getAsString();
        return type.equals("MS") || type.equals("MG");
    }

    private JsonObject recent(String userId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject a : sortedNewestFirst(userId)) {
            boolean group = a.get("activityType").getAsString().equals("MG");
            String key = group ? "send" + a.get("sendId").getAsInt() : "customer" + a.get("customerKey").getAsInt();
            if (latest.containsKey(key)) {
                continue;
            }
            JsonObject customer = customerByKey(a.get("customerKey").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("activityKey", a.get("activityKey").getAsInt());
            row.addProperty("customerKey", group ? 0 : a.get("customerKey").getAsInt());
            row.addProperty("activityType", a.get("activityType").getAsString());
            row.addProperty("dateTime", a.get("createAt").getAsLong());
            row.addProperty("sendId", a.get("sendId").getAsInt());
            if (group) {
                int others = groupRecipients(userId, a.get("sendId").getAsInt()).size() - 1;
                row.addProperty("name", str(customer, "name") + " 외 " + others + "명");
                row.addProperty("phoneNumber", "");
            } else {
                row.addProperty("name", str(customer, "name"));
                row.addProperty("phoneNumber", str(customer, "mobileNumber"));
            }
            latest.put(key, row);
        }
        JsonObject res = ok();
        res.add("activities", gson.toJsonTree(latest.values()));
        return res;
    }

    private JsonObject list(String userId, JsonObject req) {
        int customerKey = Integer.parseInt(str(req, "customerId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : sortedNewestFirst(userId)) {
            if (a.get("customerKey").getAsInt() == customerKey) {
                rows.add(detail(a));
            }
        }
        JsonObject res = ok();
        res.add("activities", gson.toJsonTree(page(rows, req)));
        return res;
    }

    /** The rows of the page and size that the request asks for (1 and 20 when it names none). */
    private static List<JsonObject> page(List<JsonObject> rows, JsonObject req) {
        int page = req.has("page") && req.get("page").getAsInt() > 0 ? req.get("page").getAsInt() : 1;
        int size = req.has("size") && req.get("size").getAsInt() > 0 ? req.get("size").getAsInt() : 20;
        return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
    }

    private static JsonObject detail(JsonObject a) {
        JsonObject row = new JsonObject();
        for (String key : new String[] { "activityKey", "activityType", "msgType", "msgTitle", "msgText", "memoText",
                "createAt", "msgFileUrl1", "msgFileUrl2", "msgFileUrl3" }) {
            if (a.has(key)) {
                row.add(key, a.get(key));
            }
        }
        row.addProperty("callTime", a.get("duration").getAsLong());
        return row;
    }

    private JsonObject group(String userId, int sendId, JsonObject req) {
        List<JsonObject> recipients = groupRecipients(userId, sendId);
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject a : sortedNewestFirst(userId)) {
            if (a.get("activityType").getAsString().equals("MG") && a.get("sendId").getAsInt() == sendId) {
                JsonObject message = detail(a);
                // One message is kept under an activity of each recipient; it is listed once.
                message.remove("activityKey");
                message.add("actType", message.remove("activityType"));
                if (!messages.contains(message)) {
                    messages.add(message);
                }
            }
        }
        JsonArray answer = new JsonArray();
        for (JsonObject message : page(messages, req)) {
            message.add("recipients", gson.toJsonTree(recipients));
            answer.add(message);
        }
        JsonObject res = ok();
        res.add("groupMessages", answer);
        return res;
    }

    private List<JsonObject> groupRecipients(String userId, int sendId) {
        List<JsonObject> recipients = new ArrayList<>();
        for (JsonObject a : activities) {
            if (a.get("userId").getAsString().equals(userId) && a.get("activityType").getAsString().equals("MG")
                    && a.get("sendId").getAsInt() == sendId) {
                JsonObject customer = customerByKey(a.get("customerKey").getAsInt());
                JsonObject r = new JsonObject();
                r.addProperty("customerKey", customer.get("customerKey").getAsInt());
                r.addProperty("name", str(customer, "name"));
                r.addProperty("mobileNumber", str(customer, "mobileNumber"));
                if (!recipients.contains(r)) {
                    recipients.add(r);
                }
            }
        }
        return recipients;
    }

    private JsonObject delete(String userId, JsonArray keys) {
        for (JsonElement key : keys) {
            int activityKey = Integer.parseInt(key.getAsString());
            activities.removeIf(a -> a.get("userId").getAsString().equals(userId)
                    && a.get("activityKey").getAsInt() == activityKey);
        }
        return ok();
    }

    private JsonObject addActivity(String userId, JsonObject req) {
        for (JsonElement e : req.getAsJsonArray("recipients")) {
            JsonObject recipient = e.getAsJsonObject();
            JsonObject customer = customerByNumber(userId, str(recipient, "mobileNumber"));
            if (customer == null) {
                String name = str(recipient, "name");
                customer = addCustomer(userId, name.isEmpty() ? str(recipient, "mobileNumber") : name,
                        str(recipient, "mobileNumber"));
            }
            JsonObject a = new JsonObject();
            a.addProperty("activityKey", nextKey++);
            a.addProperty("userId", userId);
            a.addProperty("customerKey", customer.get("customerKey").getAsInt());
            a.addProperty("activityType", str(req, "actType"));
            for (String key : new String[] { "msgType", "msgTitle", "msgText", "memoText", "carrier", "messageSentType" }) {
                if (req.has(key)) {
                    a.add(key, req.get(key));
                }
            }
            JsonArray files = req.has("attachFiles") ? req.getAsJsonArray("attachFiles") : new JsonArray();
            for (int i = 0; i < files.size() && i < 3; i++) {
                a.add("msgFileUrl" + (i + 1), files.get(i));
            }
            a.addProperty("duration", req.has("duration") ? req.get("duration").getAsLong() : 0);
            long date = req.has("activityDate") ? req.get("activityDate").getAsLong() : 0;
            a.addProperty("createAt", date > 0 ? date : System.currentTimeMillis());
            a.addProperty("sendId", req.has("sendId") ? req.get("sendId").getAsInt() : 0);
            activities.add(a);
        }
        return ok();
    }

    private JsonObject sendInfo(String userId, int sendId) {
        JsonObject send = sends.get(sendId);
        if (send == null || !str(send, "userId").equals(userId)) {
            return code(404, "발송 정보가 없습니다.");
        }
        JsonObject res = ok();
        for (String key : new String[] { "messageType", "title", "contents", "attachFileList", "recipientNumberList" }) {
            res.add(key, send.get(key));
        }
        return res;
    }

    private JsonObject sendResult(String userId, JsonObject req) {
        JsonObject send = sends.get(Integer.parseInt(str(req, "sendId")));
        if (send == null || !str(send, "userId").equals(userId)) {
            return code(404, "발송 정보가 없습니다.");
        }
        send.getAsJsonArray("results").addAll(req.getAsJsonArray("resultList"));
        return ok();
    }

    private JsonObject reminders(String userId, JsonObject req) {
        String type = str(req, "categoryType");
        long categoryId = req.has("categoryId") ? req.get("categoryId").getAsLong() : 0;
        String viewDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(req.get("viewDate").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject a : anniversaries) {
            JsonObject customer = customerByKey(a.get("customerKey").getAsInt());
            int category = a.get("categoryId").getAsInt();
            boolean expiry = category == 0;
            boolean wanted = type.equals("ALL") || (type.equals("I") && expiry)
                    || (type.equals("A") && !expiry && (categoryId <= 0 || categoryId == category));
            // Contract expiry falls on one date; anniversaries come back every year.
            String date = str(a, "date");
            boolean onDay = expiry ? date.equals(viewDay) : date.substring(5).equals(viewDay.substring(5));
            if (!str(customer, "userId").equals(userId) || !wanted || !onDay) {
                continue;
            }
            JsonObject alarm = new JsonObject();
            alarm.addProperty("userId", userId);
            alarm.addProperty("customerId", String.valueOf(customer.get("customerKey").getAsInt()));
            alarm.addProperty("customerName", str(customer, "name"));
            alarm.addProperty("mobileNumber", str(customer, "mobileNumber"));
            alarm.addProperty("categoryId", category);
            alarm.addProperty("categoryName", expiry ? "고객만기일" : categoryName(category));
            alarm.addProperty("anniversary", date);
            for (String key : new String[] { "title", "contents", "url1", "url2", "url3" }) {
                if (a.has(key)) {
                    alarm.add(key, a.get(key));
                }
            }
            list.add(alarm);
        }
        JsonObject res = ok();
        res.add("alarmList", list);
        return res;
    }

    private String categoryName(int id) {
        for (JsonObject c : categories) {
            if (c.get("categoryId").getAsInt() == id) {
                return str(c, "categoryName");
            }
        }
        return "";
    }

    private JsonObject categoryList() {
        JsonObject res = ok();
        res.add("categoryList", gson.toJsonTree(categories));
        return res;
    }

    // ---------------------------------------------------------------- customers

    private JsonObject addCustomer(String userId, String name, String mobileNumber) {
        JsonObject c = new JsonObject();
        c.addProperty("customerKey", nextKey++);
        c.addProperty("userId", userId);
        c.addProperty("name", name);
        c.addProperty("mobileNumber", digits(mobileNumber));
        customers.add(c);
        return c;
    }

    private JsonObject customerByNumber(String userId, String number) {
        String wanted = digits(number);
        for (JsonObject c : customers) {
            if (c.get("userId").getAsString().equals(userId) && str(c, "mobileNumber").equals(wanted)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject customerByKey(int key) {
        for (JsonObject c : customers) {
            if (c.get("customerKey").getAsInt() == key) {
                return c;
            }
        }
        throw new IllegalStateException("No customer " + key);
    }

    private List<JsonObject> sortedNewestFirst(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : activities) {
            if (a.get("userId").getAsString().equals(userId)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("createAt").getAsLong())
                .thenComparingInt(a -> a.get("activityKey").getAsInt()).reversed());
        return list;
    }

    /** The number in the Korean national form, digits only: "+82 10-1234-5678" gives "01012345678". */
    static String digits(String number) {
        String d = number == null ? "" : number.replaceAll("[^0-9]", "");
        return d.startsWith("82") && number.trim().startsWith("+") ? "0" + d.substring(2) : d;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
