/*
 * Builds an MMS send request from a subject, body, recipients and attachments, encodes it into a
 * PDU and posts it to the MMSC named by the APN settings, reporting the outcome through a
 * SodaCallback. run drives the steps in order: read the APN settings, build the SendReq, compose
 * the PDU, record outbox rows, send, then report. Text and SMIL content is also written to files
 * under external storage; their paths are collected in tempFiles and deleted after the callback in
 * either notifyFailure or notifyResult. A refused host connection is reported as SodaException
 * 4016, any other failure while sending as 4001, and a PDU that could not be built as 6004.
 */
package net.sylelin.lab.soda.apn;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.mms.util.MmsHelper;
import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaAddress;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import com.google.android.mms.InvalidHeaderValueException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendConf;
import com.google.android.mms.pdu.SendReq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sylelin.lab.soda.codec.ResponseStatus;
import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.error.SmsError;
import net.sylelin.lab.soda.http.HttpUtils;
import net.sylelin.lab.soda.smil.SmilBuilder;
import net.sylelin.lab.soda.outbox.OutboxProvider;
import net.sylelin.lab.soda.util.DisplayNameUtils;
import net.sylelin.lab.soda.util.PreferenceKeys;
import net.sylelin.lab.soda.util.SodaUtils;

import org.apache.http.conn.HttpHostConnectException;

/**
 * <p>이 <code>MmsSendThread</code>클래스는 별도로 다른 thread에서 수행되어야 한다.</p><br>
 * 실제 PDU해독과 전송과정이 진행되므로 시간이 다소 소비될 수 있기때문이다.<br>
 * SIM카드의 삽입 여부나 SMS수신등록여부 등의 정보를 사전에 미리 확인하지는 않는다.
 */
public final class MmsSendThread extends Thread implements UriConstants  
{
	/**
	 * Values written to the reported message's state field.
	 */
	private static String successState = "SUCCESS";
	private static String failState = "FAIL";
	private Context context = null;
	private String subject = null;
	private String body = null;
	private SodaCallback callback = null;
    private ApnSettings config = null;
	private List<SodaAddress> recipients = new ArrayList<SodaAddress>();
	private List<SodaAttachment> attachments = new ArrayList<SodaAttachment>();
	/**
	 * Absolute paths of files written by saveContent during one run; emptied by deleteTempFiles.
	 */
	private List<String> tempFiles = new ArrayList<String>();
	/**
	 * Keyed by number, so recipients sharing a number collapse to the last one given.
	 */
	private HashMap<String, SodaAddress> addressMap = new HashMap<String, SodaAddress>();
	
	/**
	 * recipients must not be null, since it is iterated without a check; attachments may be null.
	 */
	public MmsSendThread(Context client, SodaAddress[] recipients, String title, String messageBody, 
			SodaAttachment[] attachments, SodaCallback callback) 
	{
		super();
		context = client;
		
		if (!TextUtils.isEmpty(title))
		{
			subject = title;
		}
		
		if (!TextUtils.isEmpty(messageBody))
		{
			body = messageBody;
			// With no title, the subject is the first ten characters of the body: "Hello there,
			// friend" gives "Hello ther", and a body of ten characters or fewer is used whole.
			if (TextUtils.isEmpty(subject))
			{
				if (body.length() > 10)
				{
					subject = body.substring(0, 10);
				}
				else
				{
					subject = body.substring(0, body.length());
				}
			}
		}
		
		this.callback = callback;
		
		for (SodaAddress addr: recipients)
			addressMap.put(addr.mNumber, addr);

		// Order follows HashMap iteration, not the order the caller gave.
		for (String number : addressMap.keySet())
			this.recipients.add(addressMap.get(number));
		
		if (attachments != null)
			Collections.addAll(this.attachments, attachments);
	}
	
	@Override
	public final void run() 
	{		
		if (Soda.LOG_MODE) 
		{
			SodaLogger.debug("MmsSendThread-run() started");
			SodaLogger.debug("  Message body: " + (body != null ? body.replaceAll("[\r\n]", " ") : ""));
			SodaLogger.debug("  Recipient count: " + recipients.size());
			SodaLogger.debug("  Attachment count: " + attachments.size());
			SodaLogger.debug("  Max id: "
					+ PreferenceKeys.getValue(context, PreferenceKeys.KEY_MAX_ID));
		}
		
		// Settings are read fresh on each run and kept in config for sendPdu.
		config = new ApnSettings(context);
		if (Soda.LOG_MODE && TextUtils.isEmpty(config.getMmscUrl())) 
		{
			SodaLogger.error("  MMSC url is NULL !!!!");
		}
		
		try 
		{
			if (Soda.LOG_MODE) 
			{
				SodaLogger.debug("sendMMS() START");
			}
			// Token passed to the HTTP call; always 1 here.
			long sendToken = 1;
			
			// Emptied before building so only this run's files are deleted later.
			tempFiles.clear();
			SendReq req = createSendRequest();
			// Turns the send request into the raw PDU bytes. A request that could not be built, or
			// a null result, is reported as error 6004 and nothing is sent.
			byte[] pdu = req == null ? null : new PduComposer(context, req).make();
			if (pdu == null) 
			{
				SodaLogger.error("sendMMS() e: pdu is null");
				notifyFailure(new SmsError(6004, "RESULT_MMS_ERROR_PDU_NULL"));
			} 
			else 
			{
				// Outbox rows are written before sending, so they exist even if the send then
				// fails.
				insertSentRecord(this.recipients, this.body);
				
				/** 실제 보내는 중 ... */
		        String mmscUrl = config.getMmscUrl();
				
		        int statusCode = sendPdu (sendToken, pdu, mmscUrl);
		        notifyResult(statusCode);
			}
		} 
		catch (HttpHostConnectException he) 
		{
			// Catches a refused connection to the MMSC host or proxy before the general handler
			// below.
			notifyFailure(new SodaException(4016, he));
			SodaLogger.logThrowable(he);
			if (Soda.LOG_MODE)
				he.printStackTrace();
		} 
		catch (Exception e) 
		{
			// Any other failure, including the SmsError codes thrown by sendPdu, is reported as
			// 4001 wrapping the original exception.
			notifyFailure(new SodaException(4001, e));
			SodaLogger.logThrowable(e);
			if (Soda.LOG_MODE)
				e.printStackTrace();
		}
	}

	/**
	 * PDU를 MMSC로 전송하고 응답의 상태값을 돌려준다.
	 */
	private int sendPdu(long token, byte[] pdu, String mmscUrl) throws Exception
	{
		if (Soda.LOG_MODE)
		{
			SodaLogger.debug("  sendPdu(" + token + ")");
		}
		if (pdu == null)
		{
			if (Soda.LOG_MODE)
			{
				SodaLogger.error("    pdu is null");
			}
			throw new SmsError(6004, "sendPdu - pdu is null called by " + SodaLogger.getCallerLocation());
		}
		if (TextUtils.isEmpty(mmscUrl))
		{
			if (Soda.LOG_MODE)
			{
				SodaLogger.error("    mmscUrl is null");
			}
			throw new SmsError(6004, "sendPdu - mmscUrl is null called by " + SodaLogger.getCallerLocation());
		}
		MmsHelper.checkRoute(context, mmscUrl, config);
		// Posts the PDU with HTTP POST, through the configured proxy when config reports one is
		// set, and returns the raw reply bytes or null.
		byte[] response = HttpUtils.httpConnection(context, token, mmscUrl, pdu, HttpUtils.HTTP_POST_METHOD,
				config.isProxySet(), config.getProxyAddress(), config.getProxyPort());
		if (response == null)
		{
			if (Soda.LOG_MODE)
			{
				SodaLogger.error("sendMMS(): response is null");
			}
			throw new SmsError(6005, "RESULT_MMS_ERROR_PDU_SEND_RESPONSE_NULL");
		}
		// Parses the MMSC's reply. Its status is what notifyResult checks against RESPONSE_STATUS_OK.
		SendConf sendConf = (SendConf) new PduParser(response, true).parse();
		if (sendConf == null)
		{
			if (Soda.LOG_MODE)
			{
				SodaLogger.error("sendMMS(): send config is null");
			}
			throw new SmsError(6006, "RESULT_MMS_ERROR_PDU_SEND_CONFIG_NULL");
		}
		// Returns the status for notifyResult; a reply that parses as some other PDU type makes
		// the cast above throw ClassCastException, which run reports as 4001.
		return sendConf.getResponseStatus();
	}

	/**
	 * Reports one failed message to the callback with the given exception, using copies of the
	 * recipients, this device's number as sender and the attachments, then deletes the temp files;
	 * callback must be non-null.
	 */
	private void notifyFailure(SodaException se) {
		
		if (Soda.LOG_MODE) 
		{
			SodaLogger.debug("sendException: " + se.getMessage());
		}
		
		List<SodaAddress> ads = new ArrayList<SodaAddress>();
		for (SodaAddress adr: recipients)
		{
			SodaAddress ad = new SodaAddress();
			ad.mNumber = adr.mNumber;
			ad.mDisplayName = adr.mDisplayName;
			ads.add(ad);
		}
		
		SodaMessage message = new SodaMessage();
		SodaAddress sender = new SodaAddress();
		 				
		message.setCreatedAt(System.currentTimeMillis());
		message.mState = MmsSendThread.failState;
		
		sender.mNumber = SodaUtils.getPhoneNumber(context);
		sender.mDisplayName = DisplayNameUtils.getDisplayName(context, sender.mNumber);
		message.mSender = sender;
		message.mRecipients = ads.toArray(new SodaAddress[ads.size()]);
		message.mAttachments = attachments.toArray(new SodaAttachment[attachments.size()]);
		
		if (body != null)
			message.mMessageBody = body;
		
		List<SodaMessage> mes = new ArrayList<SodaMessage>();
		mes.add(message);
		
		callback.onComplete(se, mes.toArray(new SodaMessage[mes.size()]));
		
		mes.clear();
		ads.clear();
		deleteTempFiles();
	}

	/**
	 * Gives the same report as notifyFailure, but with a null exception and a state chosen from
	 * the MMSC status; temp files are deleted after the callback returns.
	 */
	private void notifyResult(int result)
	{
		if (Soda.LOG_MODE)
		{
			SodaLogger.debug("  sendResult(" + result + " - " + ResponseStatus.getName(result) + ")");
		}

		List<SodaAddress> ads = new ArrayList<SodaAddress>();
		for (SodaAddress adr: recipients)
		{
			SodaAddress ad = new SodaAddress();
			ad.mNumber = adr.mNumber;
			ad.mDisplayName = adr.mDisplayName;
			ads.add(ad);
		}
		
		SodaMessage message = new SodaMessage();
		SodaAddress sender = new SodaAddress();
				
		message.setCreatedAt(System.currentTimeMillis());
		// Only RESPONSE_STATUS_OK counts as SUCCESS; any other status is marked FAIL, yet the
		// exception argument stays null.
		message.mState = (PduHeaders.RESPONSE_STATUS_OK == result) ?
				MmsSendThread.successState : MmsSendThread.failState;
		
		sender.mNumber = SodaUtils.getPhoneNumber(context);
		sender.mDisplayName = DisplayNameUtils.getDisplayName(context, sender.mNumber);
		message.mSender = sender;
		message.mRecipients = ads.toArray(new SodaAddress[ads.size()]);
		message.mAttachments = attachments.toArray(new SodaAttachment[attachments.size()]);
		
		if (body != null)
			message.mMessageBody = body;
		
		List<SodaMessage> mes = new ArrayList<SodaMessage>();
		mes.add(message);
				
		callback.onComplete(null, mes.toArray(new SodaMessage[mes.size()]));
		
		mes.clear();
		ads.clear();
		deleteTempFiles();
				
		if (Soda.LOG_MODE) 
		{
			SodaLogger.debug("sendMMS() END - respStatus: " + ResponseStatus.getName(result) + " (" + result + ")");
		}
	}
	
	/**
	 * Deletes every recorded file without checking each delete's result, and empties the list so a
	 * later run starts clean.
	 */
	private void deleteTempFiles()
	{
		for(String s: tempFiles)
		{
			File temp = new File(s);
			temp.delete();
		}
		tempFiles.clear();
	}
	
    /**
     * PDU생성
     */
	private SendReq createSendRequest() 
	{		
		SendReq sendRequest = new SendReq();
		// The transaction ID is the current time in milliseconds written as decimal digits.
		byte[] transactionId = String.valueOf(System.currentTimeMillis()).getBytes();
		
        // Transaction ID
		try 
		{
			sendRequest.setTransactionId(transactionId);
			sendRequest.setMmsVersion(PduHeaders.CURRENT_MMS_VERSION);
			
			// The Date header is in seconds, so the milliseconds are divided by 1000.
			sendRequest.setDate(System.currentTimeMillis() / 1000);
			EncodedStringValue[] toAddr = new EncodedStringValue[recipients.size()];
			for (int i = 0; i < recipients.size(); i++) 
			{
				SodaAddress adr = recipients.get(i);
					// Each recipient number becomes one To address, in the order of the recipients
					// list.
					toAddr[i] = new EncodedStringValue(adr.mNumber.getBytes());
			}
			sendRequest.setTo(toAddr);
			
			if (!TextUtils.isEmpty(subject)) 
			{
				EncodedStringValue subjStr = new EncodedStringValue(subject.getBytes());
				sendRequest.setSubject(subjStr);
			}
			
			sendRequest.setMessageClass("personal".getBytes());
			
		    // An expiry of 604800 seconds is seven days.
		    sendRequest.setExpiry(604800L);
		    sendRequest.setDeliveryReport(PduHeaders.VALUE_NO);
		    sendRequest.setReadReport(PduHeaders.VALUE_NO);
		    
			if (attachments != null && attachments.size() > 0) 
			{
				sendRequest.setContentType("application/vnd.wap.multipart.related".getBytes());
				if (Soda.LOG_MODE)
					SodaLogger.debug("  createSendReq() with attachment -> application/vnd.wap.multipart.related");
			} else {
				sendRequest.setContentType("application/vnd.wap.multipart.related".getBytes());
				if (Soda.LOG_MODE)
					SodaLogger.debug("  createSendReq() without attachment -> application/vnd.wap.multipart.related");
			}
			
			// createPduBody may write files and throw IOException, which is caught below and turns
			// the whole request into null.
			sendRequest.setBody(createPduBody());
		} 
		catch (InvalidHeaderValueException ae) 
		{
			SodaLogger.logThrowable(ae);
			if (Soda.LOG_MODE) 
			{
				ae.printStackTrace();
			}
			// A null return makes run report error 6004 without sending.
			return null;
		} 
		catch (IOException ie) 
		{
			SodaLogger.logThrowable(ie);
			if (Soda.LOG_MODE) 
			{
				ie.printStackTrace();
			}
			return null;
		}
		return sendRequest;
	}

	/**
	 * Parts are added in the order SMIL, attachments, then text when there is a body; SmilBuilder
	 * receives the text part's file name.
	 */
	private PduBody createPduBody() throws IOException 
	{
		if (Soda.LOG_MODE)
		{
			SodaLogger.debug("  createPduBody()");
		}
		PduBody sendRequestPdu = new PduBody();
		long now = System.currentTimeMillis();
		int size = attachments.size();
		String smilName = null;
		String textName = null;
		PduPart textPart = new PduPart();
		
		if (body != null)
		{
			// The text part's ID uses the body length in bytes: a 12-byte body gives "text_12" and
			// the location "text_12.txt".
			String hash = String.valueOf(body.getBytes().length);
			textName = String.format("text_%s", hash);
			textPart.setContentId(textName.getBytes());
			smilName = String.format("text_%s.txt", hash);
			textPart.setContentLocation(smilName.getBytes());
			textPart.setContentType("text/plain".getBytes());
			textPart.setCharset(CharacterSets.UTF_8);
			
			try 
			{
				textPart.setData(body.getBytes("utf-8"));
			} 
			catch (UnsupportedEncodingException ue) 
			{
				SodaLogger.logThrowable(ue);
				if (Soda.LOG_MODE)
				{
					ue.printStackTrace();
				}
				textPart.setData(body.getBytes());
			}
			// Also saves the body to a file named by the current millisecond time; the SMIL file
			// uses that time plus one so the two names differ.
			textPart.setDataUri(saveContent(String.valueOf(now), body));
		}
		else
		{
			// With no body, names come from the current time and no text part is added, yet the
			// SMIL still receives the name.
			String hash = String.valueOf(System.currentTimeMillis());
			textName = String.format("text_%s", hash);
			textPart.setContentId(textName.getBytes());
			smilName = String.format("text_%s.txt", hash);
		}
	
		PduPart smilPart = new PduPart();
		smilPart.setContentId("<smil>".getBytes());
		smilPart.setContentLocation("smil.xml".getBytes());
		smilPart.setContentType("application/smil".getBytes());
		String smilStr = SmilBuilder.build(smilName, attachments);
		smilPart.setData(smilStr.getBytes());
		smilPart.setDataUri(saveContent(String.valueOf(now + 1), smilStr));
		sendRequestPdu.addPart(smilPart);

		for (int i = 0; i < size; i++) 
		{
			SodaAttachment attach = attachments.get(i);
			PduPart att = new PduPart();
			String[] tokens = attach.mUri.split("/");
			String contentID = String.format("attach_image_%s", tokens[tokens.length-1]);
			att.setContentId(contentID.getBytes());
			contentID = contentID + "." + SmilBuilder.extensionFor(attach.mType);
			att.setContentLocation(contentID.getBytes());
			att.setContentType(attach.mType.getBytes());
			// Attachment data is not copied here; the part points at the attachment's own URI.
			att.setDataUri(Uri.parse(attach.mUri));
			sendRequestPdu.addPart(att);
		}
		
		if (body != null)
		{
			sendRequestPdu.addPart(textPart);
		}

		return sendRequestPdu;
	}
	
	private Uri saveContent(String filePath, String content) throws IOException  
	{
		// Files go under Android/data/<package>/mms_content on external storage.
		String dirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data" + File.separator
				+ context.getPackageName() + File.separator;
		String targetDir = null;
		File baseDir = new File(dirPath);
		if (!baseDir.exists() && !baseDir.mkdirs())
		{
			dirPath = null;
		}
		if (!TextUtils.isEmpty(dirPath))
		{
			dirPath = dirPath + "mms_content" + File.separator;
			File contentDir = new File(dirPath);
			if (contentDir.exists() || contentDir.mkdirs())
			{
				targetDir = dirPath;
			}
		}
		File file = new File(targetDir, filePath);
		if (Soda.LOG_MODE)
		{
			SodaLogger.debug ("  saveContent(): " + filePath + " - " + file.getAbsolutePath());		
		}
		
		// The path is recorded before writing, so deleteTempFiles also removes a file that was
		// created when a later write threw.
		tempFiles.add(file.getAbsolutePath());
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content.getBytes());
		fos.close();
		return Uri.fromFile(file);
	}

	/**
	 * ContentProvider에 DB작업에 대한 것을 추가한다.
	 * @param addresses: number, display pair
	 * @param body
	 */
	private void insertSentRecord(List<SodaAddress> addresses, String body)
	{
        // Does nothing unless the outbox option is on.
        if (!SodaUtils.isOutboxEnabled(context))
            return;

        // The same ContentValues is reused; each put overwrites the previous recipient's values
        // before the next insert.
        ContentValues values = new ContentValues();
        
        // One row for each recipient.
        for (SodaAddress address : addresses)
		{
			values.put("recipient", address.mNumber);
			values.put("message", body);
			values.put("type", "mms");
			// Each row gets its own current time.
			values.put("timestamp", System.currentTimeMillis());
			context.getContentResolver().insert(OutboxProvider.CONTENT_URI, values);
		}
    }
} // end class MmsSendThread
