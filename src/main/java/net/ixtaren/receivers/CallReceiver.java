package net.ixtaren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.ixtaren.services.CrimAotService;

/**
 * Follows the phone state: a ringing call starts the incoming-call popup with the caller's
 * number, and the end of the call stops it.
 */
public class CallReceiver extends BroadcastReceiver {

	/**
	 * Static, so the flag holds across broadcasts.
	 */
	private static boolean sRunning = false;

	/** True from the ringing of a call until it ends. */
	public static boolean isRunning() {
		return sRunning;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		Intent popup = new Intent(context, CrimAotService.class);
		// OFFHOOK matches neither branch, so answering a call leaves the popup and the flag as
		// they are.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			sRunning = true;
			// When the platform leaves the number out, a null number is passed to the popup.
			popup.putExtra(CrimAotService.EXTRA_AOT_PHONE_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			context.startService(popup);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			sRunning = false;
			context.stopService(popup);
		}
	}
}
