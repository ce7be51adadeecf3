package net.ixtaren;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ib.soda.SodaReset;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.ixtaren.utils.CrimAppPref;

import net.ixtaren.utils.VolleyHelper;

import org.robolectric.RuntimeEnvironment;

import stubs.phone.Phone;
import stubs.phone.PhoneProvider;
import stubs.server.CrimServer;

/**
 * What the tests and the start set up around the app: the phone with its number and message
 * store, and the server's replacement that the app is pointed at. The application is created
 * again on them, as on a phone where they were there first.
 */
public final class Host {

    public static final String PHONE_NUMBER = "01099990000";

    public static PhoneProvider phone;

    public static CrimServer startServer() throws Exception {
        CrimServer server = CrimServer.start();
        System.setProperty("crim.server", server.url());
        phone = Phone.setUp(PHONE_NUMBER);
        Application app = RuntimeEnvironment.getApplication();
        SodaReset.reset();
        app.onCreate();
        VolleyHelper.init(app);
        return server;
    }

    /** The seed user as the app keeps them once logged in and bound: token, id and phone number. */
    public static void signIn(CrimServer server) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/account/signin").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"userId\":\"sales01\",\"password\":\"pass1234\"}".getBytes(StandardCharsets.UTF_8));
        }
        String token = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("accessToken").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        CrimAppPref.setValue(app, CrimAppPref.KEY_ACCESS_TOKEN, token);
        CrimAppPref.setValue(app, CrimAppPref.KEY_USER_ID, "sales01");
        CrimAppPref.setValue(app, CrimAppPref.KEY_PHONE_NUMBER, PHONE_NUMBER);
    }

    /** What the app posts to /activity when it has sent or noted something. */
    public static void postActivity(CrimServer server, String actType, String number, String name, String text, long date, int sendId) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("token", CrimAppPref.getStringValue(RuntimeEnvironment.getApplication(), CrimAppPref.KEY_ACCESS_TOKEN, ""));
        req.addProperty("actType", actType);
        JsonObject recipient = new JsonObject();
        recipient.addProperty("name", name);
        recipient.addProperty("mobileNumber", number);
        JsonArray recipients = new JsonArray();
        recipients.add(recipient);
        req.add("recipients", recipients);
        req.addProperty(actType.equals("MM") ? "memoText" : "msgText", text);
        req.addProperty("msgType", actType.equals("MM") ? null : "SMS");
        req.addProperty("activityDate", date);
        req.addProperty("sendId", sendId);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/activity").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(req.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("HTTP " + c.getResponseCode());
        }
    }
}
