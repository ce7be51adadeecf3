package net.sylelin.lab.soda.throttle;

import net.sylelin.lab.soda.core.PrefsStore;

@Deprecated
public class Throttle
{
	private final static String TAG = Throttle.class.getSimpleName();

	private static long lastTimestamp = 0;

	private static final Object LOCK = new Object();

	/**
	 * One hour of 3600 seconds split evenly by the stored throughput, rounded up, for example
	 * 3600 / 120 = 30 seconds; no delay when no throughput is set.
	 */
	public static int getIntervalSeconds()
	{
		int maxHours = 3600;
		// This is -1 when nothing is stored or there is no context.
		int tph = PrefsStore.getThroughputTph();

		int interval = tph > 0 ? (int) Math.ceil((double) maxHours / tph) : 0;

		return interval;
	}

	/**
	 * Stores whatever lastTimestamp holds, which is 0 until loadTimestamp runs.
	 */
	public static void saveTimestamp()
	{
		PrefsStore.setLastTransactionTimestamp(lastTimestamp);
	}

	public static void loadTimestamp()
	{
		lastTimestamp = PrefsStore.getLastTransactionTimestamp();
	}
}
