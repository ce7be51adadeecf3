package net.ixtaren;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CrimServer;

/** Tests on the server's replacement, with the app signed in as the seed user. */
public abstract class SignedIn {

    protected CrimServer server;
    protected Application app;

    @Before
    public void signIn() throws Exception {
        server = Host.startServer();
        Host.signIn(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
