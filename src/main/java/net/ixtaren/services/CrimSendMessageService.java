/*
 * Sends one server-defined batch of text messages from the device, one recipient at a time, and
 * reports each outcome back to the server. A start or bind carries a send id, and
 * requestSendingMessageInfo fetches the batch for it. Attachments are downloaded first through
 * prepareMMSMessage and sendMMSMessage. sendPhoneMessage then fills the placeholders for the
 * current recipient and hands the text to Soda. Each Soda result goes to requestSendingResult,
 * which reports it and then either stores the sent message through the handler and setMessage or
 * moves on. mMessageSendIndex is the shared cursor that these callbacks advance until it passes
 * the last recipient, and a partial wake lock plus the "message_sending" preference cover that
 * whole span.
 */
package net.ixtaren.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import ib.soda.Soda;
import ib.soda.dao.SodaDaoFactory;
import ib.soda.model.SodaAddress;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.ixtaren.R;
import net.ixtaren.activities.MainActivity;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackMessage;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimImage;
import net.ixtaren.data.TreviMessage;
import net.ixtaren.model.PhoneMessageResult;
import net.ixtaren.model.TreviContact;
import net.ixtaren.responses.GetSendingMessageInfoRes;
import net.ixtaren.responses.SetMessageSendResultRes;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.Constants;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.ImageUtil;
import net.ixtaren.utils.TimeUtil;
import net.ixtaren.utils.VolleyHelper;

public class CrimSendMessageService extends Service{
	/**
	 * Set to "run" once a batch has been fetched successfully, and null otherwise. Being static,
	 * it is shared by all instances and can be read without a service reference.
	 */
	public static String mServiceRunning = null;
	/**
	 * The fetched batch. Its mAttachFileList entries are overwritten in place with local file
	 * paths after download, so later reads see paths, not the server keys.
	 */
	public GetSendingMessageInfoRes mResponse;
	/**
	 * Copy of the original attachment keys, taken before downloads replace them. setMessage stores
	 * these and marks the record as MMS when it is non-empty.
	 */
	public String[] mAttachmentList;
	private Context mContext;
	/**
	 * Counts downloaded images in the order they arrive. It chooses which mAttachFileList slot
	 * receives a saved path, so slots follow arrival order, not request order.
	 */
	public int mIndex = 0;
	/**
	 * "MG" when the batch has more than one recipient, otherwise empty. setMessage then falls back
	 * to "MS".
	 */
	private String mMessageType; //MG, MS
	/**
	 * Counts Soda completions. It is only written to the log.
	 */
	private int mRecipientCount = 0;
	/**
	 * Index into mResponse.mRecipientNumber of the recipient being sent. It is advanced after each
	 * recipient's result has been reported or stored.
	 */
	private int mMessageSendIndex = 0;
	private PowerManager pm;
	/**
	 * Partial wake lock that keeps the CPU running across the asynchronous send chain. The end
	 * paths release it before stopping.
	 */
	private PowerManager.WakeLock wl;
	
	// 발송 상태 결과 메시지들
	ArrayList<PhoneMessageResult> mMessageResults = new ArrayList<PhoneMessageResult>();
	
	/**
	 * Server id of the batch, read from the "sendId" extra. It is used for the fetch and for
	 * result reports, and setMessage parses it as an integer for group messages.
	 */
	public String mSendingMessageId;
	private NotificationManager mNotiManager;
	
	/**
	 * Set by requestSendingResult. When it is non-null after a report, the sent message is stored
	 * through setMessage before moving on.
	 */
	SodaMessage mSendedMessage = new SodaMessage();
	
	// 수신자 번호별 이름 저장
	Map<String, String> mRecipientMap = new HashMap<String, String>();
	
	/** 변경 문자를 사용할 때의 치환글자 **/
	public static final String CHANGE_WORD = "%CHANGEWORD1%";
	/**
	 * Placeholders 2 to 5 are replaced by the matching per-recipient field, or removed when that
	 * field is null or empty.
	 */
	public static final String CHANGE_WORD2 = "%CHANGEWORD2%";
	public static final String CHANGE_WORD3 = "%CHANGEWORD3%";
	public static final String CHANGE_WORD4 = "%CHANGEWORD4%";
	public static final String CHANGE_WORD5 = "%CHANGEWORD5%";
	
	/**
	 * Text used in place of CHANGE_WORD when the recipient's name is empty.
	 */
	public static final String CHANGE_WORD_NAME = "고객님";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Does the same setup as onStartCommand, except that an earlier wake lock is not released
		// here. Returning null gives binding clients no interface, so the bind only triggers the
		// send.
		if(intent != null){
			mContext = this;
			pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeup");
			wl.acquire();
			mSendingMessageId = intent.getStringExtra("sendId");
			Log.d("CrimSendMessageService", "onBind// sendId = " + mSendingMessageId + "//soda getContext:" + Soda.getContext());
			
			VolleyHelper.init(this);
			
			// Stays null until the new fetch succeeds, so the flag reads as idle while the request
			// is pending.
			if(mServiceRunning != null){
				mServiceRunning = null;
 			}
			requestSendingMessageInfo(mSendingMessageId);
		}
		return null;
	}
	
	@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if(intent != null){
				mContext = this;
				pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
				// A start during an earlier send takes it over, with one wake lock for both.
				if(wl != null && wl.isHeld()){
					wl.release();
				}
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeup");
				wl.acquire();
				mSendingMessageId = intent.getStringExtra("sendId");
				Log.d("CrimSendMessageService", "onStartCommand// sendId = " + mSendingMessageId + "//soda getContext:" + Soda.getContext());
				
				VolleyHelper.init(this);
				
				if(mServiceRunning != null){
					mServiceRunning = null;
	 			}
				requestSendingMessageInfo(mSendingMessageId);
			}
			return START_NOT_STICKY;
		}

	/**
	 * 발송 결과, DB 저장, 문자 전송 처리 핸들러
	 **/
	private Handler mSetMsgHandler = new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case 0:{	
				// 발송 결과 처리 
				SodaMessage[] messages = (SodaMessage[])msg.obj;
				requestSendingResult(messages);
			}
				break;
			case 1:{	
				// DB 처리 
				SodaMessage[] messages = (SodaMessage[])msg.obj;
				setMessage(messages);
			}
				break;
			case 2:{
				// 문자 전송 처리.
				sendPhoneMessage(mResponse);
			}
			break;
			}
		};
	};
	
	/**
	 * Fetches the batch for msgKey. On success it resets all per-batch state and either downloads
	 * attachments or sends directly.
	 */
	private void requestSendingMessageInfo(String msgKey){
		Log.d("CrimSendMessageService", "requestSendingMessageInfo");
		TreviMessage message = new TreviMessage();
		message.getSendingMessageInfo(this, msgKey, new TransactionCallback<GetSendingMessageInfoRes>() {
			
			@Override
			public void onSuccess(GetSendingMessageInfoRes response) {
				Gson gson = new Gson();
				Log.d("CrimSendMessageService", "requestSendingMessageInfo = " + gson.toJson(response));
				// Any response code other than 200 ends the job: the wake lock is released and the
				// service stops.
				if(response.mResponseCode.mResponseCode != HttpCodeUtil.RESPONSE_SUCCESS){
					if(wl != null && wl.isHeld()){
						wl.release();
					}
					stopService();
				}else{
					// The only place the flag is set to "run".
					mServiceRunning = "run";
					mResponse = response;
					mMessageType = "";
					mRecipientCount = 0;
					// A new batch starts from its first recipient and image.
					mMessageSendIndex = 0;
					mIndex = 0;
					mMessageResults.clear();
					mAttachmentList = null;
					// With one recipient mMessageType stays empty, and setMessage records "MS"
					// without a send id.
					if(mResponse.mRecipientNumber.length > 1){
						mMessageType = "MG";
					}
					
					/** 문자 발송 중 상태 저장 **/
					CrimAppPref.setValue(mContext, "message_sending", true);
					if(CommonUtil.isVersionOverKitKat())
					{
						// On KitKat and later the observer polling is shortened while sending. The
						// end paths restore Constants.MESSAGE_OBSERVER_DEFAULT_TIME.
						Soda.setObserverPollingDuration(mContext, 20L);
					}
					
					if(response.mAttachFileList != null && response.mAttachFileList.length > 0){
						// The keys are copied now because prepareMMSMessage's downloads overwrite
						// mResponse.mAttachFileList with file paths.
						mAttachmentList = new String[response.mAttachFileList.length];
						
						for(int i = 0; i < response.mAttachFileList.length; i++){
							String imgKey = response.mAttachFileList[i];
							mAttachmentList[i] = imgKey;
						}
						
						// wifi 연결 상태이면 LMS/MMS 발송 불가 안내 알림 표시
						ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					    // The notice is informational only, and the send still goes ahead. Id 1 is
					    // shared with the notice in sendPhoneMessage, so a later notice replaces
					    // an earlier one.
					    if(mWifi.isConnected()) {
					    	mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					        
					    	Intent statusIntent = new Intent(getApplicationContext(), MainActivity.class);
							statusIntent.putExtra("noti_wifi", true);
							// FLAG_UPDATE_CURRENT keeps a single pending intent for MainActivity
							// and refreshes its "noti_wifi" extra each time.
							PendingIntent statusPendingIntent = PendingIntent.getActivity(getApplicationContext(),
									0, statusIntent,
									0 | PendingIntent.FLAG_UPDATE_CURRENT);
							NotificationCompat.Builder statusMsgBuilder = new NotificationCompat.Builder(
									getApplicationContext());
							
							statusMsgBuilder.setSmallIcon(R.drawable.ic_launcher);
							statusMsgBuilder.setContentTitle("이용안내");
							statusMsgBuilder.setContentText("와이파이 연결 시 LMS/MMS가 발송되지 않습니다.");
							statusMsgBuilder.setAutoCancel(true);
							statusMsgBuilder.setContentIntent(statusPendingIntent);
							
							Notification notification = statusMsgBuilder.getNotification();
							notification.defaults |= Notification.DEFAULT_SOUND;
							notification.defaults |= Notification.DEFAULT_VIBRATE;
							
							mNotiManager.notify(1, notification);
					    }
						
						// 첨부 이미지를 다운로드한 뒤 MMS 발송
						prepareMMSMessage(mResponse);
		    		}else{
		    			// 다운받을 이미지가 없으면 바로 문자 보내기 진행.
			    		sendPhoneMessage(mResponse);
		    		}
				}
			}
			
			@Override
			public void onFail(VolleyError e) {
				Log.e("CrimSendMessageService", e.toString());
				if(wl != null)
				{
					try
					{
					    wl.release();
					}
					catch(Throwable th) {
					}
				}
				
				// This path calls stopSelf directly, without deleting the image directory; no
				// downloads have started for this batch at this point.
				mServiceRunning = null;
				stopSelf();
			}
		});	
	}
	
	/**
	 * Sends the message to the recipient at mMessageSendIndex. Every caller passes mResponse, so
	 * info and mResponse are the same object here, and its attachment list already holds local
	 * paths when images were downloaded.
	 */
	private void sendPhoneMessage(GetSendingMessageInfoRes info){		
		// Null contents become empty so that the contains and replace calls below work on a
		// string.
		if(info.mContents == null){
			info.mContents = "";
		}
		SodaAttachment[] mAttachement = null;
		if(info.mAttachFileList != null && info.mAttachFileList.length > 0){
			mAttachement = new SodaAttachment[info.mAttachFileList.length];
			for(int i = 0; i < info.mAttachFileList.length; i++){
				mAttachement[i] = new SodaAttachment();
				mAttachement[i].mUri = mResponse.mAttachFileList[i];
				mAttachement[i].mType = SodaAttachment.MIME_TYPE_IMAGE_JPEG;
			}
		}
		
		// One recipient per send lets each result map to a single number and lets the placeholders
		// differ per person.
		String[] recipients = new String[1];
		recipients[0] = info.mRecipientNumber[mMessageSendIndex].mPhoneNumber;
		
		// 수신자의 정보를 맵에 저장
		mRecipientMap.put(info.mRecipientNumber[mMessageSendIndex].mPhoneNumber, info.mRecipientNumber[mMessageSendIndex].mName);
		
		String mContents = mResponse.mContents;
		// Example: "Hi %CHANGEWORD1%!" with mName "Min" becomes "Hi Min!", and with an empty name
		// it becomes "Hi " followed by CHANGE_WORD_NAME and "!".
		if(mContents.contains(CHANGE_WORD)){
			if(info.mRecipientNumber[mMessageSendIndex].mName.length() > 0){
				mContents = mContents.replace(CHANGE_WORD, info.mRecipientNumber[mMessageSendIndex].mName);
			}else{
				mContents = mContents.replace(CHANGE_WORD, CHANGE_WORD_NAME);
			}
		}
			
		// 치환 글자 2
		if(mContents.contains(CHANGE_WORD2)){
			if(info.mRecipientNumber[mMessageSendIndex].mChangeWord2 != null && info.mRecipientNumber[mMessageSendIndex].mChangeWord2.length() > 0){
				mContents = mContents.replace(CHANGE_WORD2, info.mRecipientNumber[mMessageSendIndex].mChangeWord2);
			}else{
				mContents = mContents.replace(CHANGE_WORD2, "");
			}
		}
		
		// 치환 글자 3
		if(mContents.contains(CHANGE_WORD3)){
			if(info.mRecipientNumber[mMessageSendIndex].mChangeWord3 != null && info.mRecipientNumber[mMessageSendIndex].mChangeWord3.length() > 0){
				mContents = mContents.replace(CHANGE_WORD3, info.mRecipientNumber[mMessageSendIndex].mChangeWord3);
			}else{
				mContents = mContents.replace(CHANGE_WORD3, "");
			}
		}
		
		// 치환 글자 4
		if(mContents.contains(CHANGE_WORD4)){
			if(info.mRecipientNumber[mMessageSendIndex].mChangeWord4 != null && info.mRecipientNumber[mMessageSendIndex].mChangeWord4.length() > 0){
				mContents = mContents.replace(CHANGE_WORD4, info.mRecipientNumber[mMessageSendIndex].mChangeWord4);
			}else{
				mContents = mContents.replace(CHANGE_WORD4, "");
			}
		}
		
		// 치환 글자 5
		if(mContents.contains(CHANGE_WORD5)){
			if(info.mRecipientNumber[mMessageSendIndex].mChangeWord5 != null && info.mRecipientNumber[mMessageSendIndex].mChangeWord5.length() > 0){
				mContents = mContents.replace(CHANGE_WORD5, info.mRecipientNumber[mMessageSendIndex].mChangeWord5);
			}else{
				mContents = mContents.replace(CHANGE_WORD5, "");
			}
		}
		
		/** 80Byte가 넘는지 체크 **/
		try {
			// EUC-KR counts a Hangul syllable as 2 bytes and ASCII as 1. For example, 30 syllables
			// plus 21 ASCII characters make 81 bytes, which passes 80 and shows the Wi-Fi notice.
			int mMessageBytes = mContents.getBytes("EUC-KR").length;
			
			if(mMessageBytes > 80)
			{
				// wifi 연결 상태이면 LMS/MMS 발송 불가 안내 알림 표시
				ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    if(mWifi.isConnected()) {
			    	mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			        
			        Intent statusIntent = new Intent(getApplicationContext(), MainActivity.class);
					statusIntent.putExtra("noti_wifi", true);
					PendingIntent statusPendingIntent = PendingIntent.getActivity(getApplicationContext(),
							0, statusIntent,
							0 | PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder statusMsgBuilder = new NotificationCompat.Builder(
							getApplicationContext());
					
					statusMsgBuilder.setSmallIcon(R.drawable.ic_launcher);
					statusMsgBuilder.setContentTitle("이용안내");
					statusMsgBuilder.setContentText("와이파이 연결 시 LMS/MMS가 발송되지 않습니다.");
					statusMsgBuilder.setAutoCancel(true);
					statusMsgBuilder.setContentIntent(statusPendingIntent);
					
					Notification notification = statusMsgBuilder.getNotification();
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					
					mNotiManager.notify(1, notification);
			    }
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try{
			// A non-empty title selects the Soda overload that takes a subject.
			if(info.mTitle != null && info.mTitle.length() > 0){
				Soda.send(recipients, info.mTitle, mContents, mAttachement, new SodaCallback()
				{
					@Override
					public void onComplete(SodaException e1, SodaMessage[] messages) {
						// The exception argument is not checked here. Success or failure is read
						// from each message's mState in requestSendingResult.
						mRecipientCount += 1;
						Log.d("CrimSendMessageService", "Soda Send with Title result = " + Arrays.toString(messages) + "//success count = " + mRecipientCount);
						Log.d("CrimSendMessageService", "Soda Send with Title result id = " + SodaDaoFactory.getDaoInstance(mContext).getLastMessageId(SodaDaoFactory.getDaoInstance(mContext).getSmsSentUri()));
						
						Crashlytics.log(3, "CrimSendMessageService", "Soda Send with Title result = " + Arrays.toString(messages));
						
						// Records the latest ids in the SMS and MMS sent stores after each
						// completion.
						CrimAppPref.setValue(mContext, "sms_sent_id", SodaDaoFactory.getDaoInstance(mContext).getLastMessageId(SodaDaoFactory.getDaoInstance(mContext).getSmsSentUri()));
						CrimAppPref.setValue(mContext, "mms_sent_id", SodaDaoFactory.getDaoInstance(mContext).getLastMessageId(SodaDaoFactory.getDaoInstance(mContext).getMmsSentUri()));
						
						requestSendingResult(messages);
					}
				});
			}else{
				Soda.send(recipients, mContents, mAttachement, new SodaCallback()
				{
					@Override
					public void onComplete(SodaException e1, SodaMessage[] messages) {
						mRecipientCount += 1;
						Log.d("CrimSendMessageService", "Soda Send result = " + Arrays.toString(messages) + "//success count = " + mRecipientCount);
						Log.d("CrimSendMessageService", "Soda Send result id = " + SodaDaoFactory.getDaoInstance(mContext).getLastMessageId(SodaDaoFactory.getDaoInstance(mContext).getSmsSentUri()));

						Crashlytics.log(3, "CrimSendMessageService", "Soda Send result = " + Arrays.toString(messages));
						
						CrimAppPref.setValue(mContext, "sms_sent_id", SodaDaoFactory.getDaoInstance(mContext).getLastMessageId(SodaDaoFactory.getDaoInstance(mContext).getSmsSentUri()));
						CrimAppPref.setValue(mContext, "mms_sent_id", SodaDaoFactory.getDaoInstance(mContext).getLastMessageId(SodaDaoFactory.getDaoInstance(mContext).getMmsSentUri()));
						
						requestSendingResult(messages);
					}
				});
			}
		}catch (SodaException e) {
			// A send that throws is turned into one "FAIL" message for the current recipient, so
			// the normal report path reports it and advances the index.
			Log.d("CrimSendMessageService", "SodaException e: " + e.getLocalizedMessage());
			SodaMessage[] mSodaMessage = new SodaMessage[1];
			SodaMessage mMessage = new SodaMessage();
			SodaAddress mAddress = new SodaAddress();
			mAddress.mNumber = info.mRecipientNumber[mMessageSendIndex].mPhoneNumber;
			mAddress.mDisplayName = info.mRecipientNumber[mMessageSendIndex].mName;
			mMessage.mRecipients = new SodaAddress[1];
			mMessage.mRecipients[0] = mAddress;
			mMessage.mState = "FAIL";
			mSodaMessage[0] = mMessage;
			
			// 발송 실패 메시지 발송 
			requestSendingResult(mSodaMessage);

			Crashlytics.logException(e);
			Crashlytics.log(Arrays.toString(mSodaMessage));
			
			Crashlytics.log(6, "CrimSendMessageService", "error msg = " + Arrays.toString(mSodaMessage));
		}
	}
	
	/**
	 * 이미지 다운로드 해서 MMS로 발송
	 * **/
	private void prepareMMSMessage(GetSendingMessageInfoRes info){
		// Starts every download at once. Each one that finishes saves its file and calls
		// sendMMSMessage, and the call for the last slot triggers the send.
		for(int i = 0; i < info.mAttachFileList.length; i++){
			CrimImage.downloadImage(info.mAttachFileList[i], new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError e) {
					Log.e("CrimSendMessageService", "image download error = " + e.toString());
					// Without all its images the message is not sent, and the job ends.
					CrimAppPref.setValue(getApplicationContext(), "message_sending", false);
					if(wl != null && wl.isHeld()){
						wl.release();
					}
					stopService();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Log.d("ImageDownload", "response = " + response + " // " + isImmediate);
					// Volley's ImageLoader can first report a container with no bitmap before the
					// download completes; such calls are skipped, and only a call with a bitmap
					// counts.
					if(response != null){
						if(response.getBitmap() != null){
							Log.d("ImageDownload", "sending response = " + response + " // " + isImmediate);
							String url = response.getRequestUrl();
							// Keeps the last path segment as the file name; for example,
							// "/img/a1.jpg" becomes "a1.jpg".
							url = url.substring(url.lastIndexOf("/") + 1);
							sendMMSMessage(mIndex, ImageUtil.saveBitmap(response.getBitmap(), url));
							mIndex++;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Example with 3 attachments: indexes 0 and 1 only store their paths, and index 2 stores its
	 * path, sends the message and resets mIndex. An index past the end sends immediately.
	 */
	private void sendMMSMessage(int index, String filePath){
		if(index < mResponse.mAttachFileList.length){
			if(index == (mResponse.mAttachFileList.length - 1)){
				/** 마지막 이미지가 저장되면 첨부 경로를 변경하여 기존 로직 처리 **/
				mResponse.mAttachFileList[index] = filePath;
				
				/** 문자 메시지 보내기 시도 **/
				sendPhoneMessage(mResponse);
				
				mIndex = 0;
			}else{
				mResponse.mAttachFileList[index] = filePath;
			}
		}
		else{
			/** 문자 메시지 보내기 시도 **/
			sendPhoneMessage(mResponse);
			
			mIndex = 0;
		}
	}
	
	/**
	 * Converts Soda results into per-number success flags and reports them to the server.
	 * mSendedMessage ends up reflecting only the last recipient of the last message, and is null
	 * when there is none. If any later result is a failure, an earlier success is cleared and the
	 * content is not stored.
	 */
	private void requestSendingResult(final SodaMessage[] messages){
		
		// mMsgResults carries only this call's results to the server, while mMessageResults
		// accumulates results for the whole batch.
		mSendedMessage = null;
		ArrayList<PhoneMessageResult> mMsgResults = new ArrayList<PhoneMessageResult>();
		if(messages != null){
			for(SodaMessage msg : messages){
				for(SodaAddress reci : msg.mRecipients){
					PhoneMessageResult result = new PhoneMessageResult();
					result.mPhoneNumber = reci.mNumber;
					// Any state other than "SUCCESS" counts as a failure for that number.
					result.mResult = msg.mState.equals("SUCCESS");
					
					if(result.mResult){
						mSendedMessage = msg;
					}else{
						mSendedMessage = null;
					}
					
					mMsgResults.add(result);
					mMessageResults.add(result);
				}
			}
		}
		
				
		// 결과 값 Sending Server에 보내기
		TreviMessage.setMessageSendReult(CrimSendMessageService.this, mSendingMessageId, mMsgResults, new TransactionCallback<SetMessageSendResultRes>() {
			
			@Override
			public void onSuccess(SetMessageSendResultRes response) {
				Gson gson = new Gson();
				Log.d("CrimSendMessageService", "send result response = " + gson.toJson(response));
				if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
					// 결과 값 전송 성공.
					// 성공한 문자가 있으면 문자 내용을 저장.
					if(mSendedMessage != null){
						SodaMessage[] message = new SodaMessage[1];
						message[0] = mSendedMessage;
						
						Message msg = new Message();
						msg.what = 1;
						msg.obj = messages;
						
						mSetMsgHandler.sendMessage(msg);
					}else{
						// 성공한 메시지가 없으면
						// 실패한 문자 저장 안하고 다음 수신자에게 전송
						mMessageSendIndex += 1;
						if(mMessageSendIndex < mResponse.mRecipientNumber.length){
							// 다음 수신자에게 전송
							sendPhoneMessage(mResponse);
						}else{
							/** 문자 발송 중 상태 해제 **/
							CrimAppPref.setValue(getApplicationContext(), "message_sending", false);
							if(CommonUtil.isVersionOverKitKat())
							{
								// 폴링 주기 10분으로 변경
								Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
							}
							
							if(wl != null)
							{
								try
								{
								    wl.release();
								}
								catch(Throwable th) {
								}
							}
							
							stopService();
						}
					}
				}else{
					// A refused report is handled as a failed one, so the batch goes on.
					onFail(new VolleyError("send result response " + response.mResponseCode.mResponseCode));
				}
			}
			
			@Override
			public void onFail(VolleyError e) {
				Log.d("CrimSendMessageService", "error = " + e.getLocalizedMessage());
				
				// 성공한 문자가 있으면 문자 내용을 저장.
				if(mSendedMessage != null){
					SodaMessage[] message = new SodaMessage[1];
					message[0] = mSendedMessage;
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = messages;
					
					mSetMsgHandler.sendMessage(msg);
				}else{
					// 성공한 메시지가 없으면
					// 실패한 문자 저장 안하고 다음 수신자에게 전송
					mMessageSendIndex += 1;
					if(mMessageSendIndex < mResponse.mRecipientNumber.length){
						// 다음 수신자에게 전송
						sendPhoneMessage(mResponse);
					}else{
						/** 문자 발송 중 상태 해제 **/
						CrimAppPref.setValue(getApplicationContext(), "message_sending", false);
						if(CommonUtil.isVersionOverKitKat())
						{
							// 폴링 주기 10분으로 변경
							Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
						}
						
						if(wl != null)
						{
							try
							{
							    wl.release();
							}
							catch(Throwable th) {
							}
						}
						
						stopService();
					}
				}
			}
		});
	}
	
	
	/**
	 * Builds the server record for a sent message. The record holds the template text before
	 * substitution, the attachment keys, the type and class, the creation time of the first
	 * message and each recipient's number with its name. Whether the upload succeeds or fails, the
	 * callbacks advance to the next recipient.
	 */
	private void setMessage(SodaMessage[] messages)
	{
		TreviMessage msg = new TreviMessage();
		msg.mType = "MS";
		msg.mMsgTitle = mResponse.mTitle;
		msg.mMsgText = mResponse.mContents;
		if(mMessageType.length() > 0){
			msg.mType = mMessageType;
			// Integer.valueOf throws unless mSendingMessageId is a decimal integer, so group
			// batches need a numeric id.
			msg.mSendId = Integer.valueOf(mSendingMessageId);
		}else{
			msg.mType = "MS";
		}
		msg.mMessageSentType = "WO";
		if(mAttachmentList != null && mAttachmentList.length > 0){
			msg.mTreviAttachments = new String[mAttachmentList.length];
			msg.mTreviAttachments = mAttachmentList;
			msg.mMsgType = "MMS";
		}else{
			try {
				// Without attachments the class comes from the byte length of the template. For
				// example, 40 Hangul syllables make 80 bytes and give SMS, while 41 make 82 bytes
				// and give LMS.
				int mMessageBytes = mResponse.mContents.getBytes("ksc5601").length;
				if(mMessageBytes > 80){
					msg.mMsgType = "LMS";
				}else{
					msg.mMsgType = "SMS";
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				msg.mMsgType = "SMS";
			}
		}
		// Reads messages[0], so this needs at least one message.
		msg.mActivityDate = TimeUtil.convertMessageTimeToDate(messages[0].mCreatedAt);
		msg.mRecipients = new TreviContact[messages.length];
		for(int i = 0; i < messages.length; i++){
			// stripSeparators removes dashes and spaces, so the stored number has digits only. The
			// name lookup uses the number exactly as Soda returned it.
			msg.mRecipients[i] = new TreviContact(PhoneNumberUtils.stripSeparators(messages[i].mRecipients[0].mNumber), mRecipientMap.get(messages[i].mRecipients[0].mNumber));
		}
		
		msg.setMessage(CrimSendMessageService.this, msg.mType, msg.mRecipients, msg.mDuration,
				msg.mMsgTitle, msg.mMsgText, msg.mMsgType, msg.mTreviAttachments, msg.mMemoText, msg.mMessageSentType, msg.mActivityDate, msg.mSendId, new TransactionCallback<TreviCallbackMessage>() 
		{
			
			@Override
			public void onSuccess(TreviCallbackMessage response) {
				// 다음 메시지가 있으면 보냄.
				Log.d("CrimSendMessageService", "activity upload Success response: " + response.mResponseCode.mResponseCode);
				// The upload failure path advances the same way, so a failed upload never stalls
				// the batch.
				mMessageSendIndex += 1;
				if(mMessageSendIndex < mResponse.mRecipientNumber.length){
					// 다음 문자전송 시도
					sendPhoneMessage(mResponse);
				}else{
					/** 문자 발송 중 상태 해제 **/
					CrimAppPref.setValue(getApplicationContext(), "message_sending", false);
					if(CommonUtil.isVersionOverKitKat())
					{
						// 폴링 주기 10분으로 변경
						Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
					}
					
					if(wl != null)
					{
						try
						{
						    wl.release();
						}
						catch(Throwable th) {
						}
					}
					
					stopService();
				}
			}
			
			@Override
			public void onFail(VolleyError e) {
				// 다음 메시지가 있으면 보냄.
				Log.d("CrimSendMessageService", "message upload Fail response: " + e.getLocalizedMessage());
				mMessageSendIndex += 1;
				if(mMessageSendIndex < mResponse.mRecipientNumber.length){
					// DB 업데이트 실패 했지만 일단 보냄.
					sendPhoneMessage(mResponse);
				}else{
					/** 문자 발송 중 상태 해제 **/
					CrimAppPref.setValue(getApplicationContext(), "message_sending", false);
					if(CommonUtil.isVersionOverKitKat())
					{
						// 폴링 주기 10분으로 변경
						Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
					}
					
					if(wl != null)
					{
						try
						{
						    wl.release();
						}
						catch(Throwable th) {
						}
					}
					
					stopService();
				}
			}
		});
	}
	
	
	/**
	 * Clears the running flag, deletes the temporary image directory and stops the service.
	 * Callers release the wake lock before calling it.
	 */
	private void stopService()
	{
		mServiceRunning = null;
		//임시 파일 삭제
		ImageUtil.deleteDirectory();
		stopSelf();
	}

	/**
	 * Looks up the number in the contacts provider. It returns the first matching display name, or
	 * an empty string when nothing matches.
	 */
	private String getPersonName(String phone_number) {
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number));
		Cursor c = getContentResolver().query(lookupUri, new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		String personName = "";

		if (c.moveToFirst()) {
			personName = c.getString(0);
		}
		return personName;
	}
}
