package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import stubs.mmsc.MmsCentre;

/**
 * The phone's part that Robolectric leaves out: it has a SIM of a Korean operator with its own
 * number, is on mobile data (Wi-Fi off), can send messages, keeps its messages in the telephony
 * providers (PhoneProvider) and its phone book in the contacts provider (ContactsProvider), and its
 * APN points at the MMS centre's stand-in on this machine.
 */
public final class Phone {

    public static final String OPERATOR = "45005";

    /** The phone book. */
    public static ContactsProvider contacts;

    /** The MMS centre the phone's APN points at. */
    public static MmsCentre mmsc;

    /** The services running, by class name. */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /** The request codes of the sent SMS the radio has answered. */
    private static final Set<Integer> answered = new HashSet<>();

    /** Sets the phone up with this number and returns its message store. */
    public static PhoneProvider setUp(String ownNumber) throws IOException {
        Application context = RuntimeEnvironment.getApplication();
        // An app that targets an SDK below 23 holds the permissions it asks for from its install.
        try {
            shadowOf(context).grantPermissions(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator(OPERATOR);
        shadowOf(tm).setLine1Number(ownNumber);
        ShadowServiceManager.addBinderService("isms", ISms.class, smsService());
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        answered.clear();
        running.clear();
        Gcm.install();
        PhoneProvider store = PhoneProvider.register();
        contacts = ContactsProvider.register();
        if (mmsc != null) {
            mmsc.stop();
        }
        mmsc = MmsCentre.start();
        ContentValues apn = new ContentValues();
        apn.put("name", "MMS");
        apn.put("numeric", OPERATOR);
        apn.put("type", "default,mms");
        apn.put("mmsc", "http://" + mmsc.host() + ":" + mmsc.port() + "/mms");
        apn.put("mmsproxy", mmsc.host());
        apn.put("mmsport", String.valueOf(mmsc.port()));
        apn.put("current", 1);
        context.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, apn);
        return store;
    }

    /**
     * Runs the services the app asked Android to start, as Android would (GCM's registration
     * service among them): a service already running gets the new start on the same instance, a
     * service the app stopped is destroyed, and one that stopped itself is destroyed before it is
     * started again.
     */
    public static void runStartedServices() {
        Application context = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (Gcm.ACTION_REGISTER.equals(intent.getAction())) {
                Gcm.register(intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            // Android destroys a service as soon as it stops itself; here that happens only when
            // the service is next started.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, service);
            }
            // Every start passes startId 1, while Android counts the start ids up.
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(context).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /**
     * The radio's part: it sends the SMS the app handed to SmsManager, at most max of them, and
     * fires the sent PendingIntent that came with each, with this result. Returns how many it
     * answered.
     */
    public static int answerSentSms(int resultCode, int max) {
        Context context = RuntimeEnvironment.getApplication();
        int count = 0;
        // Only request codes 1 to 4999 are tried. A sent intent made with any other code is never
        // fired, while a real radio answers every send.
        for (int code = 1; code < 5000 && count < max; code++) {
            PendingIntent sent = answered.contains(code) ? null : PendingIntent.getBroadcast(context, code,
                    new Intent("ib.soda.intent.action.SMS_SENT"), PendingIntent.FLAG_NO_CREATE);
            if (sent != null) {
                try {
                    sent.send(context, resultCode, null);
                } catch (PendingIntent.CanceledException e) {
                    continue;
                }
                answered.add(code);
                count++;
            }
        }
        ShadowLooper.idleMainLooper();
        return count;
    }

    /**
     * Lets the phone run, its main thread included, its clock moving with real time and the
     * services the app starts running, until the condition holds or 10 s passed.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            runStartedServices();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * The phone's SMS service, as far as the framework asks it before a send: the subscription
     * that sends SMS is the SIM's (1), and it sends over the radio, not IMS. ShadowSmsManager
     * records the sends themselves.
     */
    private static ISms smsService() {
        final Binder binder = new Binder();
        return (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "getPreferredSmsSubscription":
                            return 1;
                        case "isImsSmsSupportedForSubscriber":
                            return false;
                        // Any other call throws, while the phone's SMS service carries it out.
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
