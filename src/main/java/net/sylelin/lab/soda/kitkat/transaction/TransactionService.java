package net.sylelin.lab.soda.kitkat.transaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the library's MMS transaction service, which nothing binds to.
 */
public class TransactionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
