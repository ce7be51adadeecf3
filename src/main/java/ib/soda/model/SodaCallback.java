package ib.soda.model;

/**
 * Receives the outcome of an operation: the error, and the resulting messages.
 */
public abstract class SodaCallback
{
	// on complete registered method
	public abstract void onComplete(SodaException e, SodaMessage[] messages);
}
