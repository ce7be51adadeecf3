package net.sylelin.lab.soda.kitkat.transaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import ib.soda.SodaIntent;
import ib.soda.base.SodaCoreReceiver;
import ib.soda.dao.SodaDaoStandard;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;

/**
 * Handles the SMS that the default SMS app is handed (SMS_DELIVER): stores it in the inbox and
 * broadcasts it to the app, then releases the wake lock that SodaCoreReceiver took.
 */
public class SmsReceiverService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && SodaIntent.TELEPHONY_SMS_DELIVER.equals(intent.getAction())) {
			SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			if (msgs != null && msgs.length > 0) {
				new SodaDaoStandard(this).insertMessage(this, msgs, intent.getIntExtra("errorCode", 0), null);
				ArrayList<SodaMessage> messages = SodaMessage.createFromIntent(this, intent);
				Intent received = new Intent(SodaIntent.ACTION_MESSAGE_RECEIVED);
				received.putExtra(SodaIntent.EXTRA_MESSAGE_TYPE, SodaIntent.MESSAGE_TYPE_SMS);
				received.putExtra(SodaIntent.EXTRA_MESSAGES, messages);
				received.setPackage(getPackageName());
				sendBroadcast(received);
			}
		}
		SodaCoreReceiver.finishStartingService(this, startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
