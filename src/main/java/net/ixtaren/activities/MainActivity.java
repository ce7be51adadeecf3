package net.ixtaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import net.ixtaren.utils.CrimAppPref;

/**
 * The launcher. Without a stored access token it opens the login; with one it opens the home
 * screen. The reminder alarm's flag becomes the preference the home screen reads, and a
 * notification's notice is handed on under the extra names the home screen reads. Without a stored
 * GCM registration id it asks GCM for one, which GCMIntentService keeps.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asks GCM only while no id is stored. An empty string is the default for a missing one.
		if (TextUtils.isEmpty(CrimAppPref.getStringValue(this, CrimAppPref.KEY_GCM_REG_ID, ""))) {
			GCMRegistrar.register(this, CrimAppPref.PROJECT_GCM_ID);
		}

		Bundle extras = getIntent().getExtras();
		// A false or missing flag leaves the stored setting alone; this only ever turns it on.
		if (extras != null && extras.getBoolean(CrimAppPref.KEY_ALARM_SETTING)) {
			CrimAppPref.setValue(this, CrimAppPref.KEY_ALARM_SETTING, true);
		}

		Intent next;
		if (TextUtils.isEmpty(CrimAppPref.getStringValue(this, CrimAppPref.KEY_ACCESS_TOKEN, ""))) {
			next = new Intent(this, LoginActivity.class);
		} else {
			next = new Intent(this, CrimMainActivity.class);
			if (extras != null) {
				// Every extra is passed on, and the notice is copied under the home screen's keys.
				// A notice field that is missing becomes null there.
				next.putExtras(extras);
				next.putExtra(CrimAppPref.KEY_NOTI_EXPIRED_DATE, extras.getString("expiredDate"));
				next.putExtra(CrimAppPref.KEY_NOTI_TITLE, extras.getString("title"));
				next.putExtra(CrimAppPref.KEY_NOTI_CONTENT, extras.getString("contents"));
			}
		}
		startActivity(next);
		// Finishing leaves only the chosen screen, so back does not land on the launcher.
		finish();
	}
}
