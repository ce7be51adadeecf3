/*
 * Wraps SMS and MMS failures as a SodaException, passing on a result code with either a message or
 * a cause; the constructors that take no code use 6000.
 */
package net.sylelin.lab.soda.error;

import ib.soda.model.SodaException;

public class SmsError extends SodaException
{
	public SmsError()
	{
		super(6000, "RESULT_MMS_ERROR_UNKNOWN");
	}

	public SmsError(int resultCode, String message)
	{
		super(resultCode, message);
	}

	public SmsError(String message)
	{
		super(6000, message);
	}

	public SmsError(Throwable throwable)
	{
		super(6000, throwable);
	}
}
