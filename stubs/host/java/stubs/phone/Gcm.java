package stubs.phone;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubs.server.CrimServer;

/**
 * Stand-in for GCM's delivery to the phone: each push the server has pending reaches the app as
 * the com.google.android.c2dm.intent.RECEIVE broadcast, and a registration as the REGISTRATION
 * broadcast, as GCM would send them.
 */
public final class Gcm {

    /** Delivers the server's pending pushes; returns how many there were. */
    public static int deliver(CrimServer server) {
        List<Map<String, String>> pushes = server.takePushes();
        for (Map<String, String> push : pushes) {
            Intent intent = broadcast("com.google.android.c2dm.intent.RECEIVE");
            for (Map.Entry<String, String> extra : push.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            send(intent);
        }
        return pushes.size();
    }

    /** The phone got its registration id from GCM. */
    public static void register(String registrationId) {
        send(broadcast("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", registrationId));
    }

    private static Intent broadcast(String action) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Phone.await(() -> true);
    }
}
