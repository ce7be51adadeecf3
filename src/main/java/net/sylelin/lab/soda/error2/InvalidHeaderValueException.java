package net.sylelin.lab.soda.error2;

import net.sylelin.lab.soda.error.SmsError;

/**
 * Not a SodaRuntimeException subtype. Both constructors use code 6001; only the message differs.
 */
public final class InvalidHeaderValueException extends SmsError {

    /**
     * Constructs a new {@code InvalidHeaderValueException} that includes the current
     * stack trace.
     */
    public InvalidHeaderValueException() {
        // Without a detail message, the result name serves as the message.
        super(6001, "RESULT_MMS_ERROR_INVALID_HEADER_VALUE");
    }

    /**
     * Constructs a new {@code InvalidHeaderValueException} with the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public InvalidHeaderValueException(String detailMessage) {
        super(6001, detailMessage);
    }

}
