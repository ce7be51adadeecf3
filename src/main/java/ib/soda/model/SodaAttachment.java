package ib.soda.model;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import app.mms.util.SodaLogger;
import ib.soda.Soda;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

public class SodaAttachment implements Parcelable
{
	/**
	 * These MIME constants are public and not final; isImage compares against its own literals,
	 * not these fields.
	 */
	public static String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
	public static String MIME_TYPE_IMAGE_JPG = "image/jpg";
	public static String MIME_TYPE_IMAGE_BMP = "image/x-ms-bmp";
	public static String MIME_TYPE_IMAGE_GIF = "image/gif";
	public static String MIME_TYPE_IMAGE_PNG = "image/png";
	
	public static String MIME_TYPE_VIDEO_3GPP = "video/3gpp";
	public static String MIME_TYPE_VIDEO_3G2 = "video/3gpp2";
	
	public static String MIME_TYPE_AUDIO_AMR = "audio/amr";
	
	public static String MIME_TYPE_TEXT_VCARD = "text/x-vCard";
	
	@SerializedName("uri")
	public String mUri;
	
	@SerializedName("type")
	public String mType;
	
	/**
	 * Byte count; stays 0 until calcContentSize runs or a parcel restores it.
	 */
	@SerializedName("size")
	public long mSize;
	
	public SodaAttachment()
	{
		
	}
	
	public String getMimeType()
	{
		return mType;
	}
	
	public void setMimeType(String mime)
	{
		mType = mime;
	}
	
	public Uri getUri()
	{
		// Parses the stored string on every call rather than keeping a Uri.
		return Uri.parse(mUri);
	}
	
	public void setUri(Uri uri)
	{
		// uri must be non-null, since toString is called on it.
		mUri = uri.toString();
	}
	
	public SodaAttachment(String mime, String uri)
	{
		mType = mime;
		mUri = uri;
	}
	
	public SodaAttachment(String mime, Uri uri)
	{
		mType = mime;
		mUri = uri.toString();
	}
	
	public long calcContentSize(Context context)
	{
		// With an empty URI, mSize is left untouched and 0 is returned.
		if(!TextUtils.isEmpty(mUri))
		{
			// Reset before measuring, so a missing file or a stream that fails to open reports 0
			// rather than an old value.
			mSize = 0;
			// This prefix check is case-sensitive, while getImage compares the scheme ignoring
			// case.
			if(mUri.startsWith("file://"))
			{
				File file = new File(Uri.parse(mUri).getPath());
				if(file.exists())
				{
					mSize = file.length();
				}
				else
				{
					if(Soda.LOG_MODE)
					{
						SodaLogger.debug("calcContentSize - File does not exist!! - " + Uri.parse(mUri).getPath() + ", " + mUri);
					}
				}
			}
			else
			{
				//can't get exactly size from content provider
				//so calc size by reading the whole stream
				Uri uri = Uri.parse(mUri);
				// Non-file URIs need a non-null context to reach the content resolver.
				ContentResolver cr = context.getContentResolver();
		        InputStream in = null;
		        
				try
				{					
					// Sums the stream in reads of up to 1024 bytes; for example, reads of 1024,
					// 1024 and 452 bytes total 2500.
					byte[] tmp = new byte[1024];
	                in = cr.openInputStream(uri);
	                // A provider that returns no stream yields 0, since mSize was reset above.
	                if (in == null) return mSize;
	                
	                int lengthRead;
	                while ((lengthRead = in.read(tmp)) != -1)
	                {
	                    mSize = mSize + lengthRead;
	                }
	                
	                // A failed read keeps the bytes counted so far; the stream is closed below.
	                in.close();
	                
				}
				catch (FileNotFoundException e)
				{
	            	if(Soda.LOG_MODE)
	            	{
	            		e.printStackTrace();
	            	}
				}
				catch (IOException e)
				{
	            	if(Soda.LOG_MODE)
	            	{
	            		e.printStackTrace();
	            	}
				}
                catch(RuntimeException e)
                {
                	if(Soda.LOG_MODE)
                	{
                		e.printStackTrace();
                	}
                }
				finally
				{
					// Closes the stream on every path; a second close after the normal one has no
					// effect under the Closeable contract, and its exception is ignored.
					if (in != null) try { in.close(); } catch (IOException e) {}
				}
			}
		}
		
		return TextUtils.isEmpty(mUri) ? 0L : mSize;
	}
	
	public Bitmap getImage(Context context)
	{
		Bitmap bitmap = null;
		
		// Returns null for an empty URI or for a type that isImage rejects, such as GIF or BMP.
		if(TextUtils.isEmpty(mUri)) return bitmap;
		
		if(!isImage()) 
		{
			if(Soda.LOG_MODE)
			{
				SodaLogger.error("Type is not a type of image - " + mType);
			}
			
			return bitmap;
		}
		
		Uri uri = Uri.parse(mUri);	

		return getImage(context, uri);
	}
	
	public static Bitmap getImage(Context context, String partId)
	{
		Bitmap bitmap = null;
		
	    if (TextUtils.isEmpty(partId)) return bitmap;
	    
	    Uri partURI = Uri.parse("content://mms/part/" + partId);
	    
	    return getImage(context, partURI);
	}
	
	public static Bitmap getImage(Context context, Uri partURI)
	{
	    Bitmap bitmap = null;
	    
	    if (Soda.LOG_MODE)
	    {
	        SodaLogger.info("getImage() partURI: "+ partURI.toString());
	    }
		
	    // The scheme match ignores case, and file URIs decode straight from the path with 32-bit
	    // ARGB pixels.
	    if("file".equalsIgnoreCase(partURI.getScheme()))
	    {
	    	BitmapFactory.Options option = new BitmapFactory.Options();
	    	option.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	
	    	bitmap = BitmapFactory.decodeFile(partURI.getPath(), option);
	    }
	    else
	    {
	    	//from contentprovider
	        InputStream is = null;
	        try {
	            is = context.getContentResolver().openInputStream(partURI);
	            if (null != is)
	            {
	                // decodeStream returns null when the data is not a decodable image, so callers
	                // must check the result.
	                bitmap = BitmapFactory.decodeStream(is);
	                is.close();
	            }
	            else
	            {
	                  SodaLogger.error("InputStream is null !!! - " + partURI.toString());	
	            }
	        }
	        catch (Exception e)
	        {
	        	if(Soda.LOG_MODE)
	        	{
	        		e.printStackTrace();
	        	}
	        	else
	        	{
	        		SodaLogger.error(e.getMessage());
	        	}
	        }
	    }
	    
	    return bitmap;
	}
	
	public static boolean isImage(String mimeType)
	{
		// Only JPEG, JPG and PNG count as images, ignoring case; a null type gives false.
		return ("image/jpeg".equalsIgnoreCase(mimeType)
			|| "image/jpg".equalsIgnoreCase(mimeType)
			|| "image/png".equalsIgnoreCase(mimeType));
	}
	
	public boolean isImage()
	{		
		return SodaAttachment.isImage(mType);
	}
	
	
    // //////////////////////////////////////////////////////////////
    // Parcelable 인터페이스 영역	
	public int describeContents() { return 0; }
	
	public void writeToParcel(Parcel argParcel, int flag)
	{
		// Write order must match the reads in the Parcel constructor.
		argParcel.writeString(mUri);
		argParcel.writeString(mType);
		argParcel.writeLong(mSize);
	}
	
    public SodaAttachment(Parcel argParcel)
    {
    	mUri = argParcel.readString();
    	mType = argParcel.readString();
    	mSize = argParcel.readLong();
    }
	
    public static final Creator<SodaAttachment> CREATOR = new Creator<SodaAttachment>()
    {
        public final SodaAttachment createFromParcel(Parcel argParcel) { return new SodaAttachment(argParcel); }
        public final SodaAttachment[] newArray(int argSize) { return new SodaAttachment[argSize]; }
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
		
		sb.append(mType).append(":").append(mUri);
		
		if(context != null)
		{
			// With a context, an unknown size is measured and stored, so printing can open the
			// attachment's stream and change mSize.
			if(mSize < 1L) mSize = calcContentSize(context);
			// Prints a human-readable size and then the exact count with digit grouping, such as "
			// (2,500 Bytes)" in an English locale.
			sb.append(" - ").append(Formatter.formatFileSize(context, mSize));
			sb.append(" (").append(NumberFormat.getIntegerInstance().format(mSize)).append(" Bytes)");
		}
		else if(mSize > 0L)
		{
			// Without a context nothing is measured, and the size appears only if it is already
			// known.
			sb.append(" - ").append(mSize).append(" Bytes");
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
		
		return builder.create().toJson(this, SodaAttachment.class);
	}	
}
