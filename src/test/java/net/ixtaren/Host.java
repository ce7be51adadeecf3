package net.ixtaren;

import static org.robolectric.Shadows.shadowOf;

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

import net.ixtaren.activities.MainActivity;
import net.ixtaren.utils.CrimAppPref;

import net.ixtaren.utils.VolleyHelper;

import org.robolectric.Robolectric;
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

    /**
     * The number that SodaTest sets the phone up with as well.
     */
    public static final String PHONE_NUMBER = "01099990000";

    public static PhoneProvider phone;

    public static CrimServer startServer() throws Exception {
        CrimServer server = CrimServer.start();
        // The property, the phone and the library reset all come before onCreate, so the
        // application is created on them.
        System.setProperty("crim.server", server.url());
        phone = Phone.setUp(PHONE_NUMBER);
        Application app = RuntimeEnvironment.getApplication();
        SodaReset.reset();
        app.onCreate();
        VolleyHelper.init(app);
        return server;
    }

    /**
     * The seed user as the app keeps them once logged in and bound: the launcher has asked GCM for
     * the registration id, and the phone is bound to the account under that id. Keeps the token,
     * id and phone number.
     */
    public static void signIn(CrimServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher finishes in onCreate, so Android never shows it.
        shadowOf(Robolectric.buildActivity(MainActivity.class).create().get()).getNextStartedActivity();
        // The push token sent below is this id. It only arrives after the launcher's request
        // completes.
        Phone.await(() -> !CrimAppPref.getStringValue(app, CrimAppPref.KEY_GCM_REG_ID, "").isEmpty());
        JsonObject req = new JsonObject();
        req.addProperty("userId", "sales01");
        req.addProperty("password", "pass1234");
        // The same request grows with every step. Each later call carries the token, and then the
        // phone and push token as well.
        req.addProperty("accessToken", post(server, "/account/signin", req).get("accessToken").getAsString());
        req.addProperty("phoneNumber", PHONE_NUMBER);
        req.addProperty("pushToken", CrimAppPref.getStringValue(app, CrimAppPref.KEY_GCM_REG_ID, ""));
        // This call makes the server push an auth code, and the first push taken holds it.
        post(server, "/account/app/auth", req);
        req.addProperty("pushTokenAuthCode", Integer.parseInt(server.takePushes().get(0).get("authCode")));
        post(server, "/account/app/signin", req);
        // Stores directly what the login screens would keep, without going through them.
        CrimAppPref.setValue(app, CrimAppPref.KEY_ACCESS_TOKEN, req.get("accessToken").getAsString());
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
        // A memo ("MM") carries memoText and no msgType. Everything else is sent as an SMS with
        // msgText.
        req.addProperty(actType.equals("MM") ? "memoText" : "msgText", text);
        req.addProperty("msgType", actType.equals("MM") ? null : "SMS");
        req.addProperty("activityDate", date);
        req.addProperty("sendId", sendId);
        post(server, "/activity", req);
    }

    /**
     * setDoOutput turns the request into a POST. A reply without a responseCode object is returned
     * as it is.
     */
    private static JsonObject post(CrimServer server, String path, JsonObject req) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(req.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject res = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Any responseCode other than 200 fails the setup at this step, with the path in the
        // message.
        if (res.has("responseCode") && res.getAsJsonObject("responseCode").get("responseCode").getAsInt() != 200) {
            throw new IllegalStateException(path + ": " + res);
        }
        return res;
    }
}
