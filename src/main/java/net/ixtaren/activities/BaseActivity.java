/*
 * Base class for the app's screens, giving each a shared loading dialog and an access-token error
 * dialog. On every resume it either tells the user that a message send is running and then
 * finishes all tracked activities, or asks the server for user info and shows the token error
 * dialog on a 403 or 413 code. Dismissing that dialog clears stored preferences, opens
 * MainActivity and finishes every activity in the static actList, which subclasses fill
 * themselves.
 */
package net.ixtaren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimUserInfo;
import net.ixtaren.responses.GetInfoRes;
import net.ixtaren.services.CrimSendMessageService;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;

public class BaseActivity extends Activity implements DialogInterface.OnDismissListener {
	
	public Context mContext;			// 전역으로 사용할 Context
	/**
	 * Shared by all activities; ContactListActivity adds itself in onCreate and removes itself in
	 * onDestroy, and destroy_2 walks this list.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();		// 최상위 Activty log 관리.
	public CrimProgressDialog mDialog;	// 전역으로 사용하는 Dialog. 전체 페이지의 Loading 및 progress등에서 처리
	public AccessTokenErrorDialog mAccessTokenErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mDialog = new CrimProgressDialog(this);
		
		mAccessTokenErrorDialog = new AccessTokenErrorDialog(this);
		// Routes the error dialog's dismissal to onDismiss below, which resets the session.
		mAccessTokenErrorDialog.setOnDismissListener(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// 해당 액티비티를 벗어날때 Dialog를 닫아 준다.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // 메시지 전송 중이면 안내 후 앱 종료, 아니면 토큰 상태 확인
        if(CrimSendMessageService.mServiceRunning != null){
        	// A non-null running marker on the send service counts as a send in progress;
        	// confirming closes every tracked activity and skips the token check.
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					destroy_2();
				}
			});
            alert.setMessage("메시지 전송 중입니다.\n잠시 후 앱을 실행시켜주세요.");
            alert.show();
        } else {
	        CrimUserInfo.getInfo(this, new TransactionCallback<GetInfoRes>() {
	
				@Override
				public void onSuccess(GetInfoRes response) {
					Gson gson = new Gson();
					Log.d("BaseActivity", "get info response = " + gson.toJson(response));
					// Either code shows the token error dialog, and other codes leave the screen
					// as it is; the dialog is rebuilt only if the field has been cleared.
					if (response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_413 || response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_403) {
						if (mAccessTokenErrorDialog == null) {
							mAccessTokenErrorDialog = new AccessTokenErrorDialog(mContext);
							mAccessTokenErrorDialog.setOnDismissListener(BaseActivity.this);
						}
						mAccessTokenErrorDialog.show();
					}
				}
	
				@Override
				public void onFail(VolleyError e) {
					Log.d("BaseActivity", "get info error = " + e.toString());
				}
			});
        }
        
    }
	
	/**
	 * 전체 액티비티 삭제
	 */
	private void destroy_2() {
		// finish only asks each activity to close; removal from actList happens in each activity's
		// own onDestroy.
		for (Activity activity : actList) {
			activity.finish();
		}
	}
	
	public void finishAllActivity() {
		destroy_2();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the token error dialog triggers the reset; any other dialog using this listener
		// does nothing here.
		if(dialog == mAccessTokenErrorDialog) {
			CrimAppPref.removeAllPreferences(mContext);
			Intent mainIntent = new Intent(BaseActivity.this, net.ixtaren.activities.MainActivity.class);
			startActivity(mainIntent);
			destroy_2();
		}
	}
}
