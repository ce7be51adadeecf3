package net.sylelin.lab.soda.codec;

import com.google.android.mms.pdu.PduHeaders;

/**
 * Names of the X-Mms-Response-Status values of an m-send-conf.
 */
public final class ResponseStatus {

	/**
	 * The order matters: the index is the status minus the first code of its range. Reordering or
	 * inserting names shifts every later mapping.
	 */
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
	public static String getName(int status) {
		// These constants come from com.google.android.mms.pdu.PduHeaders, not from this package's
		// PduHeaders.
		if (status == PduHeaders.RESPONSE_STATUS_OK) {
			return "Ok";
		} else if (status >= PduHeaders.RESPONSE_STATUS_ERROR_UNSPECIFIED
				&& status < PduHeaders.RESPONSE_STATUS_ERROR_UNSPECIFIED + ERRORS.length) {
			// Example: ERROR_UNSPECIFIED + 2 gives "Error-message-format-corrupt".
			return ERRORS[status - PduHeaders.RESPONSE_STATUS_ERROR_UNSPECIFIED];
		} else if (status >= PduHeaders.RESPONSE_STATUS_ERROR_TRANSIENT_FAILURE
				&& status < PduHeaders.RESPONSE_STATUS_ERROR_TRANSIENT_FAILURE + TRANSIENT.length) {
			return TRANSIENT[status - PduHeaders.RESPONSE_STATUS_ERROR_TRANSIENT_FAILURE];
		} else if (status >= PduHeaders.RESPONSE_STATUS_ERROR_PERMANENT_FAILURE
				&& status < PduHeaders.RESPONSE_STATUS_ERROR_PERMANENT_FAILURE + PERMANENT.length) {
			return PERMANENT[status - PduHeaders.RESPONSE_STATUS_ERROR_PERMANENT_FAILURE];
		}
		// Values between or beyond the named ranges fall through to here.
		return "Unknown";
	}
}
