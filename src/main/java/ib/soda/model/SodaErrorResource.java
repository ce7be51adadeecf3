package ib.soda.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import ib.soda.Soda;

public abstract class SodaErrorResource
{
	/**
	 * Uses the context held by Soda; without one the generic message is returned.
	 */
	public static String getLocalizedMessage(int errorCode)
	{
		return getLocalizedMessage(Soda.getContext(), errorCode);
	}
	
	/**
	 * Always returns a non-empty string, falling back to "Unknown error." when there is no
	 * context, no resource name or no such string resource.
	 */
	public static String getLocalizedMessage(Context context, int errorCode)
	{
		String localizedMessage = "Unknown error.";
		
		if(context == null) return localizedMessage;
		
		String resourceName = getResourceIdentifierName(errorCode);
		if(TextUtils.isEmpty(resourceName)) return localizedMessage;
		
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// NotFoundException, which is caught below.
		int localizedMessageId = context.getResources().getIdentifier(
				resourceName
				, "string"
				, context.getPackageName());
		
		try
		{
			localizedMessage = context.getResources().getString(localizedMessageId);
		}
		catch(Resources.NotFoundException e)
		{			
		}
		
		if(TextUtils.isEmpty(localizedMessage))
		{
			localizedMessage = "Unknown error.";
		}
		
		return localizedMessage; 		
	}
	
	protected static String getResourceIdentifierName(int errorCode)
	{
		String resourceName = null;
		
		// Codes 400 to 505 map by pattern, e.g. 404 becomes "soda_result_404_error"; every other
		// code needs an explicit case.
		if(errorCode >= 400 && errorCode <= 505)
		{
			// load localized message
			resourceName = String.format("soda_result_%d_error", errorCode);
		}
		else
		{
			switch(errorCode)
			{
			case 200:									//200 OK
				resourceName = "result_200_ok";
				break;		
			case 4001:									// Unknown Error
				resourceName = "result_unknown_error";
				break;
			case 4002:									// Empty Content
				resourceName = "soda_empty_content";
				break;
			case 4003:									// need to android manifest
				resourceName = "result_permission_error";
				break;
			case 4004:									// Content Size
				resourceName = "soda_too_large_content_size";
				break;
			case 4005:									// Context is Null.
				resourceName = "soda_null_context";
				break;
			case 4006:									// Uninitialized
				resourceName = "result_uninitialize_error";
				break;
			// 4007 and 4015 share one message.
			case 4007:								// caused by over recipients
				resourceName = "soda_sms_over_recipients_count";
				break;
			case 4008:								// send broadcast too short time
				resourceName = "soda_too_short_time";
				break;
			case 4009:								// connected wifi
				resourceName = "soda_connected_wifi";
				break;
			case 4010:								// disconnected data network
				resourceName = "soda_result_disconnected_data_network";
				break;				
			case 4015:								// Over Recipients count
				resourceName = "soda_sms_over_recipients_count";
				break;
			case 5000:								//Unspecified.
				resourceName = "soda_result_status_error_unspecified";
				break;	
			case 5001:								//Service denied.
				resourceName = "soda_result_status_error_service_denied";
				break;
			case 5002:								//Message format corrupt.
				resourceName = "soda_result_status_error_message_format_corrupt";
				break;
			case 5003:								//Sending address unresolved.
				resourceName = "soda_result_status_error_sending_address_unresolved";
				break;		
			case 5004:								//Message not found.
				resourceName = "soda_result_status_error_message_not_found";
				break;	
			case 5005:								//Network problem.
				resourceName = "soda_result_status_error_network_problem";
				break;	
			case 5006:								//Content not accepted.
				resourceName = "soda_result_status_error_content_not_accepted";
				break;
			case 5007:								//Unsupported message.
				resourceName = "soda_result_status_error_unsupported_message";
				break;	
			case 5008:								// transient Failure
				resourceName = "soda_result_status_error_transient_failure";
				break;
			case 5009:								// transient Sending address unresolved.
				resourceName = "soda_result_status_error_transient_sendng_address_unresolved";
				break;			
			case 5010:								// transient Message not found.
				resourceName = "soda_result_status_error_transient_message_not_found";
				break;	
			case 5011:								// transient Network problem.
				resourceName = "soda_result_status_error_transient_network_problem";
				break;	
			case 5012:								// transient Partial success.
				resourceName = "soda_result_status_error_transient_partial_success";
				break;	
			case 5013:								// permanent Failure
				resourceName = "soda_result_status_error_permanent_failure";
				break;
			case 5014:								// permanent Service denied
				resourceName = "soda_result_status_error_permanent_service_denied";
				break;
			case 5015:								// permanent Message format corrupt
				resourceName = "soda_result_status_error_permanent_message_format_corrupt";
				break;
			case 5016:								// permanent Sending address unresolved
				resourceName = "soda_result_status_error_permanent_sending_address_unresolved";
				break;
			case 5017:								// permanent Message not found
				resourceName = "soda_result_status_error_permanent_message_not_found";
				break;
			case 5018:								// permanent Content not accepted
				resourceName = "soda_result_status_error_permanent_content_not_accepted";
				break;
			case 5019:								// permanent Reply charging limitations not met
				resourceName = "soda_result_status_error_permanent_reply_charging_limitations_not_met";
				break;
			case 5020:								// permanent Reply charging request not accepted
				resourceName = "soda_result_status_error_permanent_reply_charging_request_not_accepted";
				break;
			case 5021:								// permanent Reply charging forwarding denied
				resourceName = "soda_result_status_error_permanent_reply_charging_forwarding_denied";
				break;
			case 5022:								// permanent Reply charging not supported
				resourceName = "soda_result_status_error_permanent_reply_charging_not_supported";
				break;
			case 5023:								// permanent Address hiding not supported
				resourceName = "soda_result_status_error_permanent_address_hiding_not_supported";
				break;
			case 5024:								// permanent Lack of prepaid
				resourceName = "soda_result_status_error_permanent_lack_of_prepaid";
				break;
			case 5025:								// permanent End
				resourceName = "soda_result_status_error_permanent_end";
				break;
			}
		}
		
		// Null for any code not listed, including 4000, the default code of SodaException.
		return resourceName;
	}
}
