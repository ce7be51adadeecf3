package net.ixtaren.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.ixtaren.utils.CrimAppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes by the stored access token. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds MainActivity through its whole lifecycle and returns the intent it started, which is
     * where the launcher routed.
     */
    private Intent launch() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void opensLoginWithoutTokenAndHomeWithOne() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        // The same launcher, once an access token is stored, must route home instead of to login.
        CrimAppPref.setValue(RuntimeEnvironment.getApplication(), CrimAppPref.KEY_ACCESS_TOKEN, "t0k3n");
        Intent home = launch();
        assertEquals(CrimMainActivity.class.getName(), home.getComponent().getClassName());
    }
}
