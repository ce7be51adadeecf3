package net.ixtaren.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Closes the screen on a second back press within two seconds of the first.
 */
public class BackPressCloseHandler {

	private static final long INTERVAL_MS = 2000;

	private final Activity mActivity;
	private long mFirstPressedAt = 0;
	private Toast mToast;

	public BackPressCloseHandler(Activity activity) {
		mActivity = activity;
	}

	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// Example: presses at 0 and 1500 ms close the screen, while presses at 0 and 2500 ms show
		// the toast again.
		if (now > mFirstPressedAt + INTERVAL_MS) {
			mFirstPressedAt = now;
			mToast = Toast.makeText(mActivity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			// mToast is set here, since the first press always takes the other branch.
			mToast.cancel();
			mActivity.finish();
		}
	}
}
