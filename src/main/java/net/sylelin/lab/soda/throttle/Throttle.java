package net.sylelin.lab.soda.throttle;

import net.sylelin.lab.soda.core.PrefsStore;

@Deprecated
public class Throttle
{
	private final static String TAG = Throttle.class.getSimpleName();

	private static long lastTimestamp = 0;

	private static final Object LOCK = new Object();

	/**
	 * One hour of 3600 seconds split evenly by the stored throughput, for example 3600 / 120 = 30
	 * seconds.
	 */
	public static int getIntervalSeconds()
	{
		int maxHours = 3600;
		// This is -1 when nothing is stored or there is no context, and then the interval is
		// negative.
		int tph = PrefsStore.getThroughputTph();

		// integer division, the ceil has no effect
		int interval = (int) Math.ceil(maxHours / tph);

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
