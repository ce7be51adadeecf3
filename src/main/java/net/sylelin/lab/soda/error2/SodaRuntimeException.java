package net.sylelin.lab.soda.error2;

/**
 * Unchecked base type, so methods that throw it need not declare it.
 */
public class SodaRuntimeException extends RuntimeException {

    /**
     * Constructs a new {@code SodaRuntimeException} that includes the current
     * stack trace.
     */
    public SodaRuntimeException() {
    }

    /**
     * Constructs a new {@code SodaRuntimeException} with the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public SodaRuntimeException(String detailMessage) {
        super(detailMessage);
    }

}
