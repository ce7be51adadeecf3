/*
 * Converts SodaException to and from JSON by hand, using the keys ErrorCode, ErrorMessage,
 * StackTrace and serialVersionUID. Each trace element is written as a JSON string that holds the
 * element's own JSON. On reading, each of those strings is parsed back with a plain Gson.
 */
package ib.soda.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SodaExceptionTypeAdapter extends TypeAdapter<SodaException>
{
	@Override
	public void write(JsonWriter out, SodaException value) throws IOException
	{
		out.beginObject();
		
		out.name("serialVersionUID").value(value.serialVersionUID);
		
		out.name("ErrorCode").value(value.mErrorCode);
		
		out.name("ErrorMessage").value(value.mErrorMessage);
		
		out.name("StackTrace");
		out.beginArray();
		if(value.mStackTrace != null)
		{
			for(SodaStackTraceElement ste : value.mStackTrace)
			{
				
				// Each element becomes a quoted string, not a nested object, and read depends on
				// this when it calls nextString.
				out.value(ste.toJson());
			}
		}
		out.endArray();
		
		out.endObject();
	}

	@Override
	public SodaException read(JsonReader in) throws IOException
	{
		// Starts from the no-arg constructor, so absent keys leave code 4000, a null message and a
		// null trace.
		SodaException e = new SodaException();
		
		in.beginObject();
		while(in.hasNext())
		{
			String name = in.nextName();
			// Key names are matched ignoring case.
			if("ErrorCode".equalsIgnoreCase(name))
			{
				e.mErrorCode = in.nextInt();
			}
			else if("ErrorMessage".equalsIgnoreCase(name))
			{
				e.mErrorMessage = in.nextString();
			}
			else if("StackTrace".equalsIgnoreCase(name))
			{
				List<SodaStackTraceElement> list = new ArrayList<SodaStackTraceElement>();
				in.beginArray();
				
				Gson gson = new Gson();
				while(in.hasNext())
				{
					SodaStackTraceElement ste = gson.fromJson(in.nextString(), SodaStackTraceElement.class);
					list.add(ste);
				}
				
				in.endArray();
				
				e.mStackTrace = list.toArray(new SodaStackTraceElement[list.size()]);				
			}
			else if("serialVersionUID".equalsIgnoreCase(name))
			{
				// constant value, not restored
				in.skipValue();
			}
		}
		in.endObject();
		
		return e;
	}
}
