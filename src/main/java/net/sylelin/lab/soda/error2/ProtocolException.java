package net.sylelin.lab.soda.error2;

/**
 * The only constructor takes no arguments, so the message is null.
 */
public final class ProtocolException extends SodaRuntimeException {

    /**
     * Constructs a new {@code ProtocolException} that includes the current
     * stack trace.
     */
    public ProtocolException() {
    }

}
