/*
 * Login screen: reads an ID and password, optionally remembers the ID in app preferences, and
 * sends both through CrimLogin.setLogin while a progress dialog is shown. A success code with a
 * usable access token forwards the token and user name to AppAuthActivity and closes this screen.
 * Any other response shows the server's comment, and a network failure shows an error toast. A
 * second button places a call to the support number, falling back to the dialer.
 */
package net.ixtaren.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimLogin;
import net.ixtaren.responses.SetLoginRes;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;

public class LoginActivity extends FragmentActivity{
	public static final String TAG = "LoginActivity";
	private Context mContext;
	private RelativeLayout mMainLayout;
	private LinearLayout mIdPassInputLayout;
	private TextView mAppAuthTextView;
	private EditText mIdInputEdit;
	private EditText mPassInputEdit;
	private CheckBox mIdSaveCheckButton;
	private Button mLoginButton;
	private Button mCallCenterButton;
	private CrimProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
	}
	
	private void initView() {
		// mContext must be set first, because the progress dialog and the preference read below
		// use it.
		mContext = this;
		mDialog = new CrimProgressDialog(mContext);
		mMainLayout = (RelativeLayout)findViewById(R.id.rl_main_layout);
		mIdSaveCheckButton = (CheckBox)findViewById(R.id.id_save_button);
		mIdPassInputLayout = (LinearLayout)findViewById(R.id.ll_id_pass_input_layout);
		mIdInputEdit = (EditText)findViewById(R.id.edit_id_input);
		mPassInputEdit = (EditText)findViewById(R.id.edit_pass_input);
		mLoginButton = (Button)findViewById(R.id.login_button);
		mCallCenterButton = (Button)findViewById(R.id.call_center_button);
		mAppAuthTextView = (TextView)findViewById(R.id.tv_app_auth_text);
		
		// A non-empty saved ID pre-fills the field and ticks the box, so the next login keeps it
		// saved unless the box is unticked.
		String userId = CrimAppPref.getStringValue(mContext, "user_id", "");
		if(userId.length() > 0) {
			mIdInputEdit.setText(userId);
			mIdSaveCheckButton.setChecked(true);
		}
		
		mLoginButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The checks run in order, so an empty ID is reported before the password is
				// examined.
				if(mIdInputEdit.getText().length() == 0) {
					Toast.makeText(mContext, "아이디를 입력해 주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mPassInputEdit.getText().length() == 0) {
					Toast.makeText(mContext, "패스워드를 입력해 주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The ID is saved before the request, so it stays stored even if login fails;
				// unticking the box clears an earlier saved ID.
				if(mIdSaveCheckButton.isChecked()) {
					CrimAppPref.setValue(mContext, "user_id", mIdInputEdit.getText().toString());
				} else {
					CrimAppPref.setValue(mContext, "user_id", "");
				}
				
				// Shown before the request; every callback path below dismisses it.
				mDialog.show();
				CrimLogin.setLogin(mIdInputEdit.getText().toString(), mPassInputEdit.getText().toString(),
						new TransactionCallback<SetLoginRes>() {
							@Override
							public void onSuccess(SetLoginRes response) {
								// The token must be non-null, must not be the literal text "null"
								// and must be non-empty; for example, a success code with the
								// token "null" falls into the else branch and shows mComment.
								if(response.mCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS && response.mAccessToken != null && !response.mAccessToken.toString().equals("null") && response.mAccessToken.length() > 0) {
									Log.d("Login", "Success");
									Intent appAuthIntent = new Intent(mContext, AppAuthActivity.class);
									appAuthIntent.putExtra("accessToken", response.mAccessToken);
									appAuthIntent.putExtra("userName", response.mUserName);
									LoginActivity.this.startActivity(appAuthIntent);
									// Finishing removes the login screen from the back stack, so
									// pressing back on the next screen does not return here.
									LoginActivity.this.finish();
								} else {
									Toast.makeText(mContext, response.mCode.mComment, Toast.LENGTH_SHORT).show();
								}
								mDialog.dismiss();
							}
				
							@Override
							public void onFail(VolleyError e) {
								Log.e("Login", "Error = " + e.toString());
								Toast.makeText(mContext, "서버 접속 에러", Toast.LENGTH_SHORT).show();
								mDialog.dismiss();
							}
				});
			}
		});
		
		
		mCallCenterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away without the dialer confirm screen; without the
				// call permission the dialer opens with the number instead.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0312345678"));
				try {
					startActivity(callIntent);
				} catch (SecurityException e) {
					startActivity(new Intent(Intent.ACTION_DIAL, callIntent.getData()));
				}
			}
		});
	}
	
	// SMS Test....
	public void smsIntentTest() {
		// Null when no default SMS app is set; the intent is then left without a package and the
		// system picks a handler.
		String defaultApplication = Telephony.Sms.getDefaultSmsPackage(mContext);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		// The "address" extra carries the recipient number for SMS apps that read it; the message
		// body is empty.
		intent.putExtra("address", "01000000000");
		if (defaultApplication != null) {
		    intent.setPackage(defaultApplication);
		}
		startActivity(intent);
	}
}
