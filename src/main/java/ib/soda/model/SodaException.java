/*
 * Wraps a numeric error code, a message and a copied stack trace in an exception that can cross
 * process boundaries as a Parcelable and be written as JSON. Each constructor fills the code,
 * message and mStackTrace. The trace comes from the cause when there is one and from this
 * exception otherwise. The code-only constructor looks its message up as a localized string
 * resource. JSON output goes through SodaExceptionTypeAdapter rather than Gson's reflection.
 */
package ib.soda.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SodaException extends Exception implements Parcelable
{	
	@SerializedName("serialVersionUID")
	public static final long serialVersionUID = 1075161705810852093L;
	
	/**
	 * The no-arg constructor keeps this 4000 default, so JSON without an ErrorCode reads back as
	 * 4000.
	 */
	@SerializedName("ErrorCode")
	public int mErrorCode = 4000;
	
	@SerializedName("ErrorMessage")
	public String mErrorMessage;
	
	@SerializedName("StackTrace")
	public SodaStackTraceElement[] mStackTrace;
	 
	public SodaException()
	{
		
	}
	
	public SodaException(int errorCode, String errorMessage, Throwable cause)
	{
		super(errorMessage, cause);
		
		this.mErrorCode = errorCode;
		this.mErrorMessage = errorMessage;
		this.mStackTrace = getSodaStackTrace(cause);
	}
	
	public SodaException(int errorCode, Throwable cause)
	{
		super(cause);
		
		this.mErrorCode = errorCode;
		// cause must be non-null; its message may be null and is stored as it is.
		this.mErrorMessage = cause.getMessage();			
		this.mStackTrace = getSodaStackTrace(cause);
	}
	
	public SodaException(int errorCode, String errorMessage)
	{
		super(errorMessage);
		
		this.mErrorCode = errorCode;
		this.mErrorMessage = errorMessage;
		this.mStackTrace = getSodaStackTrace();
	}
	
	public SodaException(int errorCode)
	{
		// The message is looked up through the global Soda context. For 404 the resource name is
		// soda_result_404_error, and a null context or a missing string gives "Unknown error.".
		super(SodaErrorResource.getLocalizedMessage(errorCode));
		
		this.mErrorCode = errorCode;
		this.mErrorMessage = SodaErrorResource.getLocalizedMessage(errorCode);
		this.mStackTrace = getSodaStackTrace();
	}	
	
	public SodaException(Throwable cause)
	{
		super(cause);
		
		this.mErrorCode = 4001;	// 4001 is unknown error.
		this.mErrorMessage = cause.getMessage();
		this.mStackTrace = getSodaStackTrace(cause);
	}
	
	public SodaStackTraceElement[] getSodaStackTrace()
	{
		// Builds the trace from this exception only when it is empty; the overload it calls stores
		// its result in mStackTrace, which is then returned.
		if(mStackTrace == null || mStackTrace.length <= 0)
		{
			getSodaStackTrace(getStackTrace());	// using getStackTrace method that is default implemented method in Exceptions Object 
		}
		
		return mStackTrace;		
	}
	
	public SodaStackTraceElement[] getSodaStackTrace(Throwable cause)
	{		
		return getSodaStackTrace(cause.getStackTrace());
	}
	
	public SodaStackTraceElement[] getSodaStackTrace(StackTraceElement[] stackTrace)
	{
		// A null array falls back to this exception's own trace.
		if(stackTrace == null) stackTrace = getStackTrace();
		
		// Replaces mStackTrace on every call, so these getter overloads also act as setters.
		this.mStackTrace = new SodaStackTraceElement[stackTrace.length];
		
		for(int i=0; i < stackTrace.length; ++i)
		{
			this.mStackTrace[i] = new SodaStackTraceElement(stackTrace[i]);
		}
		
		return this.mStackTrace;		
	}
	
	public int getCode()
	{
		return this.mErrorCode;
	}
	
	public String getStackTraceString()
	{
		String stackTraceString = null;
		
		// Returns null, not an empty string, when there is no trace.
		if(this.mStackTrace != null && this.mStackTrace.length > 0)
		{
			StringBuilder sb = new StringBuilder();
			for(SodaStackTraceElement ste : mStackTrace)
			{
				sb.append(ste.toString()).append("\n");
			}
			
			stackTraceString = sb.toString();
		}
		
		return stackTraceString;
	}
	
    // //////////////////////////////////////////////////////////////
    // Parcelable 인터페이스 영역

    public int describeContents() { return 0; }
    
    public void writeToParcel(Parcel argParcel, int flag)
    {
    	argParcel.writeInt(mErrorCode);
    	argParcel.writeString(mErrorMessage);
    	// Code, message and trace are the only fields written; the Throwable's own message and
    	// cause do not cross the parcel.
    	argParcel.writeTypedArray(mStackTrace, flag);
    }

    /**
     * Private, and reached only through CREATOR; its read order mirrors writeToParcel.
     */
    private SodaException(Parcel argParcel)
    {
    	mErrorCode = argParcel.readInt();
    	mErrorMessage = argParcel.readString();
    	mStackTrace = argParcel.createTypedArray(SodaStackTraceElement.CREATOR);
    }

    public static final Creator<SodaException> CREATOR = new Creator<SodaException>()
    {
        public final SodaException createFromParcel(Parcel argParcel) { return new SodaException(argParcel); }
        public final SodaException[] newArray(int argSize) { return new SodaException[argSize]; }
    };

    // Parcelable 인터페이스 영역
    // //////////////////////////////////////////////////////////////
	
	@Override
	public String toString() {
		return toString(null);
	}
	
	public String toString(Context context)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("(").append(mErrorCode).append(") ").append(mErrorMessage).append("\n");
		
		if(mStackTrace != null)
		{
			for(SodaStackTraceElement ste : mStackTrace)
			{
				sb.append(ste.toString()).append("\n");
			}
		}
		
		return sb.toString();
	}
	
	public String toJson()
	{
		return toJson(false);
	}
	
	public String toJson(boolean printOut)
	{
		GsonBuilder builder = new GsonBuilder();
		if(printOut) builder.setPrettyPrinting();
		
		builder.registerTypeAdapter(SodaException.class, new SodaExceptionTypeAdapter());
		
		// The registered adapter takes over the conversion and also writes serialVersionUID.
		return builder.create().toJson(this);
	}
}
