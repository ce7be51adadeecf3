package net.ixtaren;

import android.app.Application;

import ib.soda.SodaReset;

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
}
