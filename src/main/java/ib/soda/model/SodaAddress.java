/*
 * Turns phone number strings into recipient objects and carries them between components as parcels
 * or JSON. The parse overloads format each number, drop empty results and duplicates while keeping
 * first-seen order, and fill display names only when a context is given and display-name mode is
 * on. The single-number constructor stores its input unformatted.
 */
package ib.soda.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import ib.soda.Soda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sylelin.lab.soda.util.DisplayNameUtils;

public class SodaAddress implements Parcelable
{
	
	/**
	 * Serialized under the JSON key "number"; parse stores the formatted form here, the String
	 * constructor the raw input.
	 */
	@SerializedName("number")
	public String mNumber;
	
	@SerializedName("display_name")
	public String mDisplayName;
	
	public SodaAddress()
	{
	}
	
	public SodaAddress(String number)
	{
		// Null or empty input throws an unchecked exception, so callers must check before
		// constructing.
		if(TextUtils.isEmpty(number)) throw new RuntimeException("Recipcient number is empty!!!");
		
		mNumber = number;
	}	
	
	public static SodaAddress[] parse(Context context, String[] numbers)
	{
		SodaAddress []addresses = null;
		// Null or empty input yields null, not an empty array, so callers must handle null.
		if(numbers == null || numbers.length < 1) return addresses;
		
		List<SodaAddress> list = new ArrayList<SodaAddress>();
		// The map only records which formatted numbers were seen, while the list keeps input
		// order, so two inputs that format to the same string give one address, the first.
		HashMap<String, SodaAddress> hash_map = new HashMap<String, SodaAddress>();
		
		SodaAddress receiver;
		for(String number : numbers)
		{
			String phone_number = DisplayNameUtils.formatNumber(number);
			
			if(!TextUtils.isEmpty(phone_number))
			{
				receiver = new SodaAddress();
				receiver.mNumber = phone_number;
				// A null context, as passed by the overloads without one, skips the lookup and
				// leaves the display name null.
				if(context != null && Soda.isDisplayNameMode())
				{
					receiver.mDisplayName = DisplayNameUtils.getDisplayName(context, receiver.mNumber);
				}
				
				if(!hash_map.containsKey(phone_number))
				{
					hash_map.put(phone_number, receiver);
					list.add(receiver);
				}
			}
		}
	
		// If every number formats to empty, the result is null as well.
		if(list.size() > 0)
		{
			addresses = list.toArray(new SodaAddress[list.size()]);
		}
		
		return addresses;
	}
	
	public static SodaAddress[] parse(String[] numbers)
	{
		return parse(null, numbers);
	}
	
	public static SodaAddress[] parse(String numbers)
	{
		// Splits on commas only, so a null string throws and any spaces are passed on to
		// formatNumber as they are.
		return parse(null, numbers.split(","));
	}
	
    // //////////////////////////////////////////////////////////////
    // Parcelable 인터페이스 영역

    public int describeContents() { return 0; }
    
    public void writeToParcel(Parcel argParcel, int flag)
    {
    	// Write order must match the read order in the Parcel constructor.
    	argParcel.writeString(mNumber);
    	argParcel.writeString(mDisplayName);
    }

    public SodaAddress(Parcel argParcel)
    {
    	mNumber = argParcel.readString();
    	mDisplayName = argParcel.readString();
    }

    public static final Creator<SodaAddress> CREATOR = new Creator<SodaAddress>()
    {
        public final SodaAddress createFromParcel(Parcel argParcel) { return new SodaAddress(argParcel); }
        public final SodaAddress[] newArray(int argSize) { return new SodaAddress[argSize]; }
    };

    // Parcelable 인터페이스 영역
    // //////////////////////////////////////////////////////////////
	
	@Override
	public String toString()
	{
		return toString(null);
	}
	
	public String toString(Context context)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(mNumber);	
		// Appends the name only when it adds something: number "123" with name "Home" gives
		// "123:Home", and with name "123" gives just "123". The context argument is unused.
		if(!TextUtils.isEmpty(mDisplayName) && !mDisplayName.equals(mNumber))
		{
			sb.append(":").append(mDisplayName);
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
		
		// Keys come from the SerializedName annotations, and Gson's default leaves out null fields
		// such as a missing display name.
		return builder.create().toJson(this, SodaAddress.class);
	}
	
}
