package net.sylelin.lab.soda.a.a.a.a.a;

/**
 * Names of the X-Mms-Response-Status values of an m-send-conf.
 */
public final class j {

	private static final String[] ERRORS = { "Error-unspecified", "Error-service-denied",
			"Error-message-format-corrupt", "Error-sending-address-unresolved", "Error-message-not-found",
			"Error-network-problem", "Error-content-not-accepted", "Error-unsupported-message" };

	private static final String[] TRANSIENT = { "Error-transient-failure",
			"Error-transient-sending-address-unresolved", "Error-transient-message-not-found",
			"Error-transient-network-problem", "Error-transient-partial-success" };

	private static final String[] PERMANENT = { "Error-permanent-failure", "Error-permanent-service-denied",
			"Error-permanent-message-format-corrupt", "Error-permanent-sending-address-unresolved",
			"Error-permanent-message-not-found", "Error-permanent-content-not-accepted",
			"Error-permanent-reply-charging-limitations-not-met",
			"Error-permanent-reply-charging-request-not-accepted",
			"Error-permanent-reply-charging-forwarding-denied", "Error-permanent-reply-charging-not-supported",
			"Error-permanent-address-hiding-not-supported", "Error-permanent-lack-of-prepaid" };

	/** The status name, such as "Ok" for 128, or "Unknown" for a value with no name. */
	public static String f(int status) {
		if (status == 128) {
			return "Ok";
		} else if (status >= 129 && status < 129 + ERRORS.length) {
			return ERRORS[status - 129];
		} else if (status >= 192 && status < 192 + TRANSIENT.length) {
			return TRANSIENT[status - 192];
		} else if (status >= 224 && status < 224 + PERMANENT.length) {
			return PERMANENT[status - 224];
		}
		return "Unknown";
	}
}
