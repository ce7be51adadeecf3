package app.mms.util;

/**
 * Type of the logging listener held by {@link SodaLogger}.
 */

public interface Loggable {
	
}
