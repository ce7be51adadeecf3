/*
 * Holds one message part's id, content type, data path and text, and passes it between components
 * as a Parcelable or as JSON keyed _id, ct_t, _data and text.
 */
package ib.soda.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SodaMessagePart implements Parcelable
{
	@SerializedName("_id")
	public String mPartId;
	
	@SerializedName("ct_t")
	public String mType;
	
	@SerializedName("_data")
	public String mData;
	
	@SerializedName("text")
	public String mText;
	
	public SodaMessagePart()
	{
		
	}
	
	// //////////////////////////////////////////////////////////////
    // Parcelable 인터페이스 영역

    public int describeContents() { return 0; }
    
    public void writeToParcel(Parcel argParcel, int flag)
    {
    	// Write order must match the read order in the private Parcel constructor, or fields shift
    	// into one another.
    	argParcel.writeString(mPartId);
    	argParcel.writeString(mType);
    	argParcel.writeString(mData);
    	argParcel.writeString(mText);
    }

    /**
     * Private, so parcels are read only through CREATOR.
     */
    private SodaMessagePart(Parcel argParcel)
    {
    	mPartId = argParcel.readString();
    	mType = argParcel.readString();
    	mData = argParcel.readString();
    	mText = argParcel.readString();
    }

    public static final Creator<SodaMessagePart> CREATOR = new Creator<SodaMessagePart>()
    {
        public final SodaMessagePart createFromParcel(Parcel argParcel) { return new SodaMessagePart(argParcel); }
        public final SodaMessagePart[] newArray(int argSize) { return new SodaMessagePart[argSize]; }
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

		// Prints one labeled line per field, with nulls shown as "null"; the context argument is
		// unused.
		sb.append("partId: ").append(mPartId).append("\n");
		sb.append("type: ").append(mType).append("\n");
		sb.append("_data: ").append(mData).append("\n");
		sb.append("text: ").append(mText).append("\n");
		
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
		
		// Pretty printing only adds line breaks and indentation, and Gson leaves out null fields
		// either way.
		return builder.create().toJson(this, SodaMessagePart.class);
	}
}
