package net.ixtaren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import net.ixtaren.services.GCMIntentService;

/**
 * Hands each push to GCMIntentService, holding a wake lock until the service says it is done
 * with it (completeWakefulIntent).
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "net.ixtaren.wakelockid";
	/**
	 * The lock times out after a minute even if completeWakefulIntent is never called.
	 */
	private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

	private static final SparseArray<PowerManager.WakeLock> sWakeLocks = new SparseArray<PowerManager.WakeLock>();
	/**
	 * Ids start at 1, so 0 means "no lock" in completeWakefulIntent.
	 */
	private static int sNextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A copy of the push with all its extras, addressed to the service.
		Intent service = new Intent(intent).setClass(context, GCMIntentService.class);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "crim:push");
		// completeWakefulIntent may run on another thread, so the id counter and the map are only
		// touched under this lock.
		synchronized (sWakeLocks) {
			int id = sNextId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			// The lock is taken before startService, so the device stays awake until the service
			// picks the push up.
			wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
			sWakeLocks.put(id, wakeLock);
		}
		context.startService(service);
	}

	/** Releases the wake lock taken for this push; false when there is none. */
	public static boolean completeWakefulIntent(Intent intent) {
		// A null intent or a missing id gives 0, which is never issued, so the result is false.
		int id = intent == null ? 0 : intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (sWakeLocks) {
			PowerManager.WakeLock wakeLock = sWakeLocks.get(id);
			if (wakeLock == null) {
				return false;
			}
			sWakeLocks.remove(id);
			// The timeout may already have released the lock. Releasing an unheld lock throws.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			return true;
		}
	}
}
