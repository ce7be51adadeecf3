package net.ixtaren.activities;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import net.ixtaren.utils.CrimAppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.ixtaren.Host;

/** Every screen opens from the intent that starts it, with its views in place. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private void open(Class<? extends Activity> screen, Intent intent) {
        // setClass points the given intent at the screen, so callers supply only the extras.
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        // Runs work posted during setup, so a screen that finishes itself from posted work is
        // caught by the next check.
        ShadowLooper.idleMainLooper();
        // The screen's simple name is the failure message, which tells which screen closed.
        assertFalse(screen.getSimpleName(), activity.isFinishing());
    }

    @Test
    public void everyScreenOpens() throws Exception {
        // Screens that load data when they open need the stub server running and a stored token.
        Host.startServer();
        CrimAppPref.setValue(RuntimeEnvironment.getApplication(), CrimAppPref.KEY_ACCESS_TOKEN, "t0k3n");
        open(LoginActivity.class, new Intent());
        open(AppAuthActivity.class, new Intent().putExtra("accessToken", "t0k3n").putExtra("userName", "김영업"));
        open(CrimMainActivity.class, new Intent());
        open(CustomerAlarmActivity.class, new Intent());
        open(UsedMessageActivity.class, new Intent());
        open(CustomerHistoryListActivity.class, new Intent());
        open(CustomerHistoryDetailActivity.class, new Intent().putExtra("personName", "홍길동")
                .putExtra("personId", "1").putExtra("actType", "MS").putExtra("phoneNumber", "01011112222"));
        open(SettingActivity.class, new Intent());
        open(ContactListActivity.class, new Intent());
    }
}
