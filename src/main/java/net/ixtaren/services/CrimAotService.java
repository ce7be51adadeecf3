/*
 * Shows a floating popup with a caller's details for an incoming phone number. onStartCommand
 * stores the number and, while CallReceiver reports it is running, posts a handler message that
 * fires 500 ms later. The handler asks CrimUserInfo for the person's data. A successful response
 * for a customer, with CallReceiver still running, inflates the popup layout into a system-alert
 * window at the saved pos_x/pos_y position. mMainView is shared by createControl, which swaps out
 * any earlier popup, and by onDestroy, which removes it; a failed lookup stops the service.
 */
package net.ixtaren.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicInteger;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackPerson;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimUserInfo;
import net.ixtaren.receivers.CallReceiver;
import net.ixtaren.responses.GetUserInfoRes;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.VolleyHelper;

public class CrimAotService extends Service implements View.OnClickListener {

	/**
	 * Intent extra keys read by onStartCommand and onBind; callers put the caption and the phone
	 * number under these names.
	 */
	public final static String EXTRA_AOT_TITLE = "EXTRA_AOT_TITLE";
	public final static String EXTRA_AOT_DESC = "EXTRA_AOT_DESC";
	public final static String EXTRA_AOT_PHONE_NUMBER = "EXTRA_AOT_PHONE_NUMBER";

	private int mViewCount = 0;
	/**
	 * The popup currently attached to the window manager, or null when none is shown;
	 * createControl and onDestroy both check it before removing a view.
	 */
	private View mMainView;

	private boolean mMoving;

	private int mOriPosX;
	private int mOriPosY;
	private float mOffsetX;
	private float mOffsetY;

	/**
	 * Assigned in createControl and reused by onDestroy, so it is non-null whenever mMainView is.
	 */
	private WindowManager mWindowManager;

	private String mTitle;
	private String mDesc;
	private String mPhoneNumber;

	/**
	 * Counter for the fallback path of generateViewId; it is atomic so concurrent callers each
	 * receive a distinct ID.
	 */
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	@Override
	public void onClick(View v) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		mTitle = intent.getStringExtra(EXTRA_AOT_TITLE);
		mDesc = intent.getStringExtra(EXTRA_AOT_DESC);

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system can pass when it restarts a sticky service, skips the
		// lookup entirely.
		if (intent != null) {
			mTitle = intent.getStringExtra(EXTRA_AOT_TITLE);
			mPhoneNumber = intent.getStringExtra(EXTRA_AOT_PHONE_NUMBER);
			requestPersonInfo(mPhoneNumber);

			Log.d("LOG", "TextoryAotService::onStartCommand() this: " + this);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The handler uses the looper of the thread that created the service; message what 0 carries
	 * the phone number in obj and starts the network lookup.
	 */
	Handler mRequestPersonHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
				String phoneNumber = (String)msg.obj;
				requestPersonTransaction(phoneNumber);
				break;
			}
		}
	};

	
	private void requestPersonTransaction(String phoneNumber) {
		CrimUserInfo.getUserInfo(this, phoneNumber, new TransactionCallback<GetUserInfoRes>() {
			
			@Override
			public void onSuccess(GetUserInfoRes response) {
				Gson gson = new Gson();
				Log.d("CrimAotService", "getUserInfo response = " + gson.toJson(response));

				// The popup appears only for a success code from a number the server marks as a
				// customer; CallReceiver is checked again because the call may have ended while
				// the request was in flight.
				if (response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS && response.mCustomer) {
					if(CallReceiver.isRunning() == true){
						createControl(response);
					}
				}
			}
			
			@Override
			public void onFail(VolleyError error) {
				Log.d("CrimAotService", "error = " + error.toString());
				// A failed request ends the service, so no popup is left pending.
				stopSelf();
			}
		});
	}

	private void requestPersonInfo(String number) {
		Log.d("CRiM", "number: " + number);
		// Volley is initialised before the delayed message so that requestPersonTransaction can
		// issue its request 500 ms later.
		if(CallReceiver.isRunning() == true){
			VolleyHelper.init(this);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = number;
			mRequestPersonHandler.sendMessageDelayed(msg, 500);
		}
	}

	private String getLastInfo(TreviCallbackPerson person) {
		String lastInfo = null;
		if (person == null) {
			lastInfo = "등록되지 않은 사용자 입니다.";
		} else {
			if (person.mLastActionInfo == null
					|| person.mLastActionInfo.mContents == null
					|| person.mLastActionInfo.mContents.trim().length() <= 0) {
				lastInfo = "처음 연락온 고객 입니다.";
			}
		}
		return lastInfo;
	}

	/**
	 * Converts density-independent pixels with the display metrics; for example, 10 dip at density
	 * 2.0 gives 20 px, truncated by the int cast.
	 */
	public static int dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, metrics);
	}

	/**
	 * Generate a value suitable for use in {@link View#setId(int)}. This value will
	 * not collide with ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	@SuppressLint("NewApi")
	public static int generateViewId() {
		// From API 17 the platform generator is used; older devices fall back to the
		// compare-and-set loop below.
		if (CommonUtil.isApiAvailable(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			return View.generateViewId();
		} else {
			for (;;) {
				final int result = sNextGeneratedId.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the
				// range under that.
				int newValue = result + 1;
				// For example, when the counter holds 0x00FFFFFF, that value is returned and 1 is
				// stored for the next call.
				if (newValue > 0x00FFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				// The compare-and-set fails if another thread advanced the counter after the read,
				// and the loop then retries with the fresh value.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void createControl(GetUserInfoRes response) {
		// With no saved position both offsets default to 0, which puts the popup in the top-left
		// corner.
		int posX = CrimAppPref.getIntValue(this, "pos_x", 0);
		int posY = CrimAppPref.getIntValue(this, "pos_y", 0);

		GetUserInfoRes person = response;
		if (person == null) {
			person = new GetUserInfoRes();
		}

		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
        
		// Overlay window limited to 40% of the screen height
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
		       WindowManager.LayoutParams.WRAP_CONTENT,
		       WindowManager.LayoutParams.WRAP_CONTENT,
		       WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
		       WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		       | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
		       PixelFormat.TRANSLUCENT);
		// TOP|LEFT gravity makes x and y offsets from the top-left corner; FLAG_NOT_FOCUSABLE and
		// FLAG_NOT_TOUCH_MODAL let keys and outside touches reach the screen below.
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		wmParams.x = posX;
		wmParams.y = posY;
		// For example, a display 1920 pixels high gives a popup 768 pixels high.
		wmParams.height = (int)(0.4 * metrics.heightPixels);
		
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A later lookup replaces the popup shown for an earlier one.
		if (mMainView != null) {
			mWindowManager.removeView(mMainView);
		}
		mMainView = layoutInflater.inflate(R.layout.popup_incoming_call, null);


		String name;
		if (TextUtils.isEmpty(person.mCustomerName)) {
			// Falls back to the formatted incoming number when no name is returned.
			name = 	PhoneNumberUtils.formatNumber(mPhoneNumber);
		} else name = person.mCustomerName;
		
		String lastInfo = "";
		// Each product goes on its own line, so products "A" and "B" become "A\nB\n".
		if (response.mProductList != null) {
			for (int i = 0; i < response.mProductList.length; i++) {
				lastInfo += response.mProductList[i] + "\n";
			}
		}

		if (person.mMemo == null) person.mMemo = "";

		((TextView)mMainView.findViewById(R.id.tv_name)).setText(name);
		((TextView)mMainView.findViewById(R.id.tv_info)).setText(lastInfo);
		((TextView)mMainView.findViewById(R.id.tv_memo)).setText(person.mMemo);

		// onDestroy removes the view shown.
		mWindowManager.addView(mMainView, wmParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("TextoryAotService", "TextoryAotService::onDestroy() this " + this);

		if (mMainView != null) {
			if (mMainView instanceof RelativeLayout) {
				((RelativeLayout)mMainView).removeAllViews();
			}
			// The window is detached here so that it does not outlive the service.
			mWindowManager.removeView(mMainView);
			mMainView = null;
		}
	}

}
