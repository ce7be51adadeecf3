/*
 * Handles push messages from GCM by dispatching on the "type" extra. A token check is rebroadcast
 * inside the app under the action net.crim.appauth. A send-message request either starts
 * CrimSendMessageService at once or schedules it through AlarmManager, and a cancel request
 * removes that alarm. Expiry notices and general notices post notifications that open
 * MainActivity. The handled cases and the early returns call
 * GcmBroadcastReceiver.completeWakefulIntent once their work is done, and onRegistered stores the
 * registration ID under gcm_reg_id.
 */
package net.ixtaren.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Date;

import net.ixtaren.R;
import net.ixtaren.activities.MainActivity;
import net.ixtaren.crim.Log;
import net.ixtaren.receivers.GcmBroadcastReceiver;
import net.ixtaren.utils.CrimAppPref;

public class GCMIntentService extends GCMBaseIntentService {

	private final String tag = "GCMIntentService";

	// Default Value
	private final String KEY_INTENT_TYPE = "type";

	// Intent type - - 서버정보 획득
	private final String KEY_TOKEN_CHECK = "tokenCheck";
	/**
	 * Extra carrying the auth code that the token-check branch forwards as push_auth_code.
	 */
	private final String KEY_PUSH_AUTH_CODE = "authCode";

	// Intent type - - CRiM sends message..
	private final String KEY_REQ_SEND_MSG = "sendMessage";
	/**
	 * A reserve flag of "Y" schedules the send for reserveTime, and "N" sends at once.
	 */
	private final String KEY_RESERVE_YN = "reserve";
	/**
	 * Epoch milliseconds as a decimal string, parsed with Long.parseLong.
	 */
	private final String KEY_RESERVE_TIME = "reserveTime";
	/**
	 * Identifies the message and also becomes the alarm request code, so it must parse as an int.
	 */
	private final String KEY_SEND_ID = "sendId";

	// Intent type - - Reserve cancel
	private final String KEY_RESERVE_CANCEL = "sendCancel";

	// Intent type - - 이용료 만료일 공지
	private final String KEY_EXPIRED_DATE_NOTICE = "expiredUseDate";
	private final String KEY_EXPIRED_DATE = "expiredDate";
	private final String KEY_CONTENTS = "contents";

	// Intent type - - 일반 공지사항
	private final String KEY_COMMON_NOTICE = "notice";
	private final String KEY_NOTICE_TITLE = "title";

	// Notification Title
	private final String NOTI_TITLE_EXPIRED = "CRiM 이용료 결제 안내";
	private final String NOTI_TITLE_NOTICE = "공지사항";

	// Request code
	private final int NOTI_REQ_CODE_EXPIRED_DATE = 1803;
	private final int NOTI_REQ_CODE_COMMON_NOTI = 1804;

	/**
	 * Fetched in the notification branches just before it is used.
	 */
	private NotificationManager mNotiManager = null;

	public GCMIntentService() {
		this("YOUR_GCM_SENDER_ID");
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}
	/*************************************************************************************************
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * Method name : onError
	 * 
	 * Description : GCM 사용 시에 Cloud Server와의 연결 오류가 발생했을 경우 응답 값입니다.
	 *************************************************************************************************/
	@Override
	protected void onError(Context context, String errorID) {
		Log.d ( tag, "onError. errorId : " + errorID );
	}

	/*************************************************************************************************
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * Method name : onMessage
	 * 
	 * Description : GCM서버에서 응답받은 Message가 있을 때 호출되는 메소드입니다.
	 * 
	 * Parameter : context Service 객체입니다. intent GCM 서버로부터 받은 Intent입니다.
	 *************************************************************************************************/
	@Override
	protected void onMessage(Context context, Intent receivedIntent) {
		if (receivedIntent == null) {
			GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
			return;
		}

		String type = receivedIntent.getStringExtra(KEY_INTENT_TYPE);
		Log.d(tag, "onMessage : type = " + type);

		if (type == null) {
			GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
			return;
		}

		if (type.equals(KEY_TOKEN_CHECK)) {
			String token = receivedIntent.getStringExtra(KEY_PUSH_AUTH_CODE);

			Log.d(tag, "type = " + type);

			Intent intent = new Intent("net.crim.appauth");
			// setPackage limits delivery of the broadcast to receivers in this app.
			intent.setPackage(getPackageName());
			intent.putExtra("push_auth_code", token);
			sendBroadcast(intent);

			GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
		} else if (type.equals(KEY_REQ_SEND_MSG)) {
			Log.d(tag, "type = " + type + "// reserve = " + receivedIntent.getStringExtra(KEY_RESERVE_YN));

			String sendId = receivedIntent.getStringExtra(KEY_SEND_ID);
			
			// For example, a reserveTime of "60000" gives a Date 60000 ms after the epoch, and the
			// alarm fires at that wall-clock time.
			if (receivedIntent.getStringExtra(KEY_RESERVE_YN).equals("Y")) {
				String reserveTime = receivedIntent.getStringExtra(KEY_RESERVE_TIME);

				Log.d(tag, "type = " + type + "// reserveTime = " + reserveTime);
				
				Date sendDate = new Date();
				sendDate.setTime(Long.parseLong(reserveTime));
				setAlarmSetting(sendId, true, sendDate);

				GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
			} else if (receivedIntent.getStringExtra(KEY_RESERVE_YN).equals("N")) {
				// For an immediate send, the message service receives only the send ID.
				Intent intentSendMsg = new Intent(this, CrimSendMessageService.class);
				intentSendMsg.putExtra(KEY_SEND_ID, sendId);
				startService(intentSendMsg);

				GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
			}
		} else if (type.equals(KEY_RESERVE_CANCEL)) {
			String sendId = receivedIntent.getStringExtra(KEY_SEND_ID);
			Log.d(tag, "type = " + type + "// sendId = " + sendId);

			// Cancelling rebuilds the same PendingIntent (same service, request code taken from
			// sendId), so AlarmManager matches it and drops the alarm scheduled earlier.
			setAlarmSetting(sendId, false, null);
			
			GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
		} else if (type.equals(KEY_EXPIRED_DATE_NOTICE)) {
			mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("is_noti_expired", true);
			intent.putExtra(KEY_EXPIRED_DATE, receivedIntent.getStringExtra(KEY_EXPIRED_DATE));
			intent.putExtra(KEY_CONTENTS, receivedIntent.getStringExtra(KEY_CONTENTS));

			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
			// request code, so a tap shows the latest expiry date and contents.
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), NOTI_REQ_CODE_EXPIRED_DATE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext());
			notiBuilder.setSmallIcon(R.drawable.ic_launcher);
			notiBuilder.setContentTitle(NOTI_TITLE_EXPIRED);
			notiBuilder.setContentText(receivedIntent.getStringExtra(KEY_CONTENTS));
			notiBuilder.setAutoCancel(true);
			notiBuilder.setContentIntent(contentIntent);

			Notification notification = notiBuilder.getNotification();

			mNotiManager.notify(NOTI_REQ_CODE_EXPIRED_DATE, notification);

			GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
		} else if (type.equals(KEY_COMMON_NOTICE)) {
			mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// This flag marks the intent as a general notice rather than an expiry notice.
			intent.putExtra("is_noti_common", true);
			intent.putExtra(KEY_NOTICE_TITLE, receivedIntent.getStringExtra(KEY_NOTICE_TITLE));
			intent.putExtra(KEY_CONTENTS, receivedIntent.getStringExtra(KEY_CONTENTS));

			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), NOTI_REQ_CODE_COMMON_NOTI, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext());
			notiBuilder.setSmallIcon(R.drawable.ic_launcher);
			notiBuilder.setContentTitle(receivedIntent.getStringExtra(KEY_NOTICE_TITLE));
			notiBuilder.setContentText(receivedIntent.getStringExtra(KEY_CONTENTS));
			notiBuilder.setAutoCancel(true);
			notiBuilder.setContentIntent(contentIntent);

			Notification notification = notiBuilder.getNotification();

			mNotiManager.notify(NOTI_REQ_CODE_COMMON_NOTI, notification);

			GcmBroadcastReceiver.completeWakefulIntent(receivedIntent);
		}
	}

	/**
	 * When state is true, schedules an RTC_WAKEUP alarm at date, which wakes the device at that
	 * wall-clock time; when false, cancels it, and date is then unused and may be null.
	 */
	public void setAlarmSetting(String sendId, boolean state, Date date) {
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, CrimSendMessageService.class);
		intent.putExtra(KEY_SEND_ID, sendId);
		// Using sendId as the request code keeps one PendingIntent per send ID, so several
		// reservations coexist and a cancel hits only its own; for example, "42" gives request
		// code 42, while a non-numeric ID throws NumberFormatException.
		PendingIntent contentIntent = PendingIntent.getService(this, Integer.parseInt(sendId), intent, 0);
		if(state) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), contentIntent);
		} else {
			alarmManager.cancel(contentIntent);
		}
	}
	
	/*************************************************************************************************
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * Method name : onRegistered
	 * 
	 * Description : 디바이스가 GCM 서버에 등록이 되었을 경우 호출되는 메소드입니다.
	 * 
	 * Parameter : context Service 객체 registrationID 등록 ID
	 *************************************************************************************************/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d ( tag, "onRegistered. regId : " + registrationId );
		// Saved for later reads under gcm_reg_id; each new registration overwrites the previous
		// ID.
		CrimAppPref.setValue(context, "gcm_reg_id", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d ( tag, "onUnregistered. regId : " + registrationId );
	}
}
