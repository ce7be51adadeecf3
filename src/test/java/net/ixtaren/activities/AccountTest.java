package net.ixtaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;



import net.ixtaren.Host;
import net.ixtaren.R;
import net.ixtaren.utils.CrimAppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Gcm;
import stubs.phone.Phone;
import stubs.server.CrimServer;

/** Log in, phone authentication and the token check, on the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private CrimServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The next screen may only start after a background reply, so wait for it before taking it.
     */
    private Intent next(Activity activity) {
        Phone.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private LoginActivity login(String id, String password) {
        return login(new Intent(), id, password);
    }

    /**
     * The ID save box is checked on every login.
     */
    private LoginActivity login(Intent intent, String id, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_id_input)).setText(id);
        ((EditText) login.findViewById(R.id.edit_pass_input)).setText(password);
        ((CheckBox) login.findViewById(R.id.id_save_button)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void logsInBindsThePhoneAndGoesHome() {
        // The launcher asks GCM for the registration id that the code push is addressed to.
        Intent loginIntent = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The login screen is opened with the intent the launcher started it with.
        Intent appAuth = next(login(loginIntent, "sales01", "pass1234"));
        assertEquals(AppAuthActivity.class.getName(), appAuth.getComponent().getClassName());
        assertEquals("sales01", CrimAppPref.getStringValue(app, CrimAppPref.KEY_USER_ID, ""));

        AppAuthActivity auth = Robolectric.buildActivity(AppAuthActivity.class, appAuth).setup().get();
        assertTrue(Phone.await(() -> Gcm.deliver(server) > 0));
        assertTrue(Phone.await(() -> auth.findViewById(R.id.app_auth_pager).getVisibility() == View.VISIBLE));
        // The token and number are only kept once the phone is bound.
        assertEquals(appAuth.getStringExtra("accessToken"), CrimAppPref.getStringValue(app, CrimAppPref.KEY_ACCESS_TOKEN, ""));
        assertEquals(Host.PHONE_NUMBER, CrimAppPref.getStringValue(app, CrimAppPref.KEY_PHONE_NUMBER, ""));

        auth.findViewById(R.id.fragment_close_button).performClick();
        assertEquals(CrimMainActivity.class.getName(), next(auth).getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once signed in, the launcher goes straight to the main screen.
        assertEquals(CrimMainActivity.class.getName(), next(launcher).getComponent().getClassName());
    }

    @Test
    public void refusesEmptyFieldsAWrongPasswordAndAWrongCode() {
        LoginActivity empty = login("", "");
        // An empty ID is refused on the spot, before any request.
        assertEquals("아이디를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        LoginActivity wrong = login("sales01", "nope");
        assertTrue(Phone.await(() -> "아이디 또는 패스워드가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(wrong).getNextStartedActivity());

        AppAuthActivity auth = Robolectric.buildActivity(AppAuthActivity.class, next(login("sales01", "pass1234"))).setup().get();
        assertTrue(Phone.await(() -> "휴대폰 인증번호를 기다리는 중입니다.".equals(
                ((TextView) auth.findViewById(R.id.tv_app_auth_status)).getText().toString())));
        // Delivers a code by broadcast, as a push would, instead of the one the server sent.
        app.sendBroadcast(new Intent(AppAuthActivity.ACTION_APP_AUTH).putExtra("push_auth_code", "12"));
        assertTrue(Phone.await(() -> "인증번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code keeps no token and leaves the pager hidden.
        assertEquals("", CrimAppPref.getStringValue(app, CrimAppPref.KEY_ACCESS_TOKEN, ""));
        assertFalse(auth.findViewById(R.id.app_auth_pager).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTokenTheServerNoLongerTakesLogsOut() throws Exception {
        Host.signIn(server);

        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // An absence cannot be awaited. About one second of idling (50 × 20 ms) lets the first
        // token check finish without a dialog.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull(ShadowDialog.getLatestDialog());

        server.expireToken("sales01", 413);
        // Pausing and resuming makes the screen check the token again.
        settings.pause().resume();
        assertTrue(Phone.await(() -> ShadowDialog.getLatestDialog() instanceof AccessTokenErrorDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_access_token_error_close).performClick();
        // Runs the work the close button posted before checking the logout.
        ShadowLooper.idleMainLooper();
        assertEquals("", CrimAppPref.getStringValue(app, CrimAppPref.KEY_ACCESS_TOKEN, ""));
        assertEquals(MainActivity.class.getName(), next(settings.get()).getComponent().getClassName());
    }
}
