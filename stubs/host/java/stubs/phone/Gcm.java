package stubs.phone;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import stubs.server.CrimServer;

/**
 * Stand-in for GCM on the phone: its registration service answers the app's REGISTER request
 * with the com.google.android.c2dm.intent.REGISTRATION broadcast and a registration id made for
 * this install, and each push the server has pending for that id reaches the app as the
 * com.google.android.c2dm.intent.RECEIVE broadcast, as GCM would send them.
 */
public final class Gcm {

    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";

    /** The id this install is registered under; null until the app asks for one. */
    private static String registrationId;

    /** A new install, not registered yet. */
    static void install() {
        registrationId = null;
    }

    public static String registrationId() {
        return registrationId;
    }

    /** Delivers the server's pending pushes to this install's id; returns how many reached it. */
    public static int deliver(CrimServer server) {
        int delivered = 0;
        for (Map<String, String> push : server.takePushes()) {
            // Pushes to other ids are taken off the server and dropped.
            if (registrationId == null || !registrationId.equals(push.get("to"))) {
                continue;
            }
            Intent intent = broadcast("com.google.android.c2dm.intent.RECEIVE", RuntimeEnvironment.getApplication().getPackageName());
            for (Map.Entry<String, String> extra : push.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            Phone.await(() -> true);
            delivered++;
        }
        return delivered;
    }

    /** The registration service: answers the app that asked with this install's id. */
    static void register(Intent request) {
        // The request's sender ids are ignored, so any senders get the same id, while GCM ties the
        // id to those senders.
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        String app = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage();
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast("com.google.android.c2dm.intent.REGISTRATION", app)
                .putExtra("registration_id", registrationId));
    }

    private static Intent broadcast(String action, String app) {
        return new Intent(action).addCategory(app).setPackage(app);
    }
}
