package net.sylelin.lab.soda.error2;

/**
 * Unchecked. A catch of SodaRuntimeException also catches this.
 */
public final class MessageException extends SodaRuntimeException {

    /**
     * Constructs a new {@code MessageException} that includes the current
     * stack trace.
     */
    public MessageException() {
    }

    /**
     * Constructs a new {@code MessageException} with the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public MessageException(String detailMessage) {
        super(detailMessage);
    }

}
