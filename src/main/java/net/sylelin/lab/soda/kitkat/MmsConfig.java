package net.sylelin.lab.soda.kitkat;

/**
 * The MMS settings the library works with.
 */
public final class MmsConfig {

	/** Duration of a media slide without its own timing, in ms. */
	public static int getDefaultMediaDuration() {
		return 5000;
	}

	public static boolean isSmilFillEnabled() {
		return true;
	}

	public static boolean isGroupMmsSupported() {
		return true;
	}
}
