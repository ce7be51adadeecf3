package net.ixtaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimAppAuth;
import net.ixtaren.fragments.AuthConfirmPageFragment;
import net.ixtaren.model.ResponseCode;
import net.ixtaren.responses.SetAppAuthConfirmRes;
import net.ixtaren.responses.SetAppAuthRes;
import net.ixtaren.responses.SetAppSignInRes;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.HttpCodeUtil;

/**
 * Binds this phone to the account after login: asks the server for a push code for the phone's
 * number, confirms the code that arrives by push, signs the phone in, and then stores the access
 * token and the phone number that every later request and screen read. The guide pages follow.
 */
public class AppAuthActivity extends FragmentActivity implements AuthConfirmPageFragment.OnCloseButtonClickListener {

	/**
	 * The broadcast action whose "push_auth_code" extra mAuthCodeReceiver reads.
	 */
	public static final String ACTION_APP_AUTH = "net.crim.appauth";

	/**
	 * The number of guide pages the pager shows once sign-in has succeeded.
	 */
	private static final int PAGE_COUNT = 5;

	private String mAccessToken;
	private String mUserName;
	private String mPhoneNumber;
	private TextView mStatusText;
	private ViewPager mPager;

	private final BroadcastReceiver mAuthCodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("push_auth_code");
			Log.d("AppAuthActivity", "push auth code = " + code);
			try {
				// Integer.parseInt throws NumberFormatException for a missing extra (null) as well
				// as for non-digits. In both cases the status message is shown and no confirm
				// request is sent.
				confirm(Integer.parseInt(code));
			} catch (NumberFormatException e) {
				showStatus("인증번호가 올바르지 않습니다.");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_auth);
		mStatusText = (TextView) findViewById(R.id.tv_app_auth_status);
		mPager = (ViewPager) findViewById(R.id.app_auth_pager);

		mAccessToken = getIntent().getStringExtra("accessToken");
		mUserName = getIntent().getStringExtra("userName");
		mPhoneNumber = CommonUtil.getPhoneNumber();

		// The receiver is registered before the code is requested, so it is already listening
		// whenever the push arrives. onDestroy unregisters it.
		registerReceiver(mAuthCodeReceiver, new IntentFilter(ACTION_APP_AUTH));

		CrimAppAuth.setAppAuthNumber(this, mAccessToken, mPhoneNumber, new TransactionCallback<SetAppAuthRes>() {
			@Override
			public void onSuccess(SetAppAuthRes response) {
				if (isOk(response.mResponseCode)) {
					showStatus("휴대폰 인증번호를 기다리는 중입니다.");
				}
			}

			@Override
			public void onFail(VolleyError e) {
				showStatus("서버 접속 에러");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mAuthCodeReceiver);
	}

	/**
	 * Each step runs only when isOk accepts the previous answer: confirm the code, then sign in
	 * with the same code. On any refusal the status shows why, and the flow stops there.
	 */
	private void confirm(final int authCode) {
		CrimAppAuth.confirmAppAuthNumber(mAccessToken, authCode, new TransactionCallback<SetAppAuthConfirmRes>() {
			@Override
			public void onSuccess(SetAppAuthConfirmRes response) {
				if (isOk(response.mResponseCode)) {
					signIn(authCode);
				}
			}

			@Override
			public void onFail(VolleyError e) {
				showStatus("서버 접속 에러");
			}
		});
	}

	private void signIn(int authCode) {
		CrimAppAuth.setAppSignIn(mAccessToken, authCode, mPhoneNumber, new TransactionCallback<SetAppSignInRes>() {
			@Override
			public void onSuccess(SetAppSignInRes response) {
				if (isOk(response.mResponseCode)) {
					// Nothing is stored until the server accepts the sign-in, so a failed binding
					// leaves the stored values as they were.
					CrimAppPref.setValue(AppAuthActivity.this, CrimAppPref.KEY_ACCESS_TOKEN, mAccessToken);
					CrimAppPref.setValue(AppAuthActivity.this, CrimAppPref.KEY_PHONE_NUMBER, mPhoneNumber);
					CrimAppPref.setValue(AppAuthActivity.this, CrimAppPref.KEY_CUSTOMER_NAME, mUserName);
					showPages();
				}
			}

			@Override
			public void onFail(VolleyError e) {
				showStatus("서버 접속 에러");
			}
		});
	}

	/** A refusal shows the server's comment. */
	private boolean isOk(ResponseCode code) {
		if (code != null && code.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
			return true;
		}
		// A null code counts as a failure and shows the same text as a network error.
		showStatus(code == null ? "서버 접속 에러" : code.mComment);
		return false;
	}

	private void showStatus(String text) {
		mStatusText.setText(text);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void showPages() {
		// The status text gives way to the pager only here, after a successful sign-in.
		mStatusText.setVisibility(View.GONE);
		mPager.setVisibility(View.VISIBLE);
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return AuthConfirmPageFragment.create(position);
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}

	@Override
	public void OnCloseButtonClick() {
		startActivity(new Intent(this, CrimMainActivity.class));
		// Finishing keeps this screen out of the back stack, so back from the home screen does not
		// return to it.
		finish();
	}

	@Override
	public void OnContactAddButtonClick() {
		// This is the same as closing, but passes the "moveToContact" flag to the home screen.
		startActivity(new Intent(this, CrimMainActivity.class).putExtra("moveToContact", true));
		finish();
	}
}
