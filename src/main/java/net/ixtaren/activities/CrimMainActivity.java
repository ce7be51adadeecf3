/*
 * Runs the home screen: shows today's date and two counters read from preferences, and opens the
 * alarm, message, history and settings screens. On creation it fetches today's alarm list, but
 * only on the first launch of a day or when a preference flag is set. A successful fetch stores
 * the alarm count, refreshes the counters and opens a dialog listing the alarms. Notification
 * extras from the launching intent are handled once in onResume, which can show expiry, notice or
 * wifi dialogs or open the contact list. It also has helpers that save a bitmap to external
 * storage and send an image message built from an asset picture.
 */
package net.ixtaren.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import ib.soda.Soda;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimAlarm;
import net.ixtaren.model.AlarmModel;
import net.ixtaren.responses.GetAlarmListRes;
import net.ixtaren.utils.BackPressCloseHandler;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.ImageUtil;
import net.ixtaren.utils.TimeUtil;
import net.ixtaren.utils.VolleyHelper;

public class CrimMainActivity extends BaseActivity{
	
	private Context mContext;
	private TextView mDateText;
	
	private RelativeLayout mAlarmButtonLayout;
	private TextView mAlarmCount;
	private RelativeLayout mMessageButtonLayout;
	private TextView mMessageCount;
	private LinearLayout mHistoryButtonLayout;
	private RelativeLayout mSettingButtonLayout;
	private BackPressCloseHandler mBackKeyCloseHandler;
	private PayExpiredDialog mNoticeDialog;
	private NotificationManager mNotiManager;
	private Bundle mNotiBundle = null;
	CustomerAlarmDialog alarmDialog;

	
	private ImageView testImageView;
	private Uri currImageURI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crim_main);
		// Registers in the shared actList so other screens can finish every open activity;
		// onDestroy removes it again.
		actList.add(this);
		mContext = this;
		
		// Initializes VolleyHelper before any request, since getAlarmList may run further down in
		// this method.
		VolleyHelper.init(mContext);
		
		// Extras are kept here and consumed by onResume, which clears them after one use.
		mNotiBundle = getIntent().getExtras();
		
		mDateText = (TextView)findViewById(R.id.tv_crim_main_date);
		mAlarmButtonLayout = (RelativeLayout)findViewById(R.id.rl_customer_alarm_button);
		mAlarmButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, CustomerAlarmActivity.class);
				startActivity(intent);
			}
		});
		mAlarmCount = (TextView)findViewById(R.id.tv_main_alarm_count);
		
		mMessageButtonLayout = (RelativeLayout)findViewById(R.id.rl_message_used_button);
		mMessageButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UsedMessageActivity.class);
				startActivity(intent);
			}
		});
		mMessageCount = (TextView)findViewById(R.id.tv_main_messsage_count);
		
		mHistoryButtonLayout = (LinearLayout)findViewById(R.id.rl_main_history_button);
		mHistoryButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CustomerHistoryListActivity.class);
				startActivity(intent);
			}
		});
		mSettingButtonLayout = (RelativeLayout)findViewById(R.id.rl_main_setting_button);
		mSettingButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				startActivity(intent);
			}
		});
		
		mBackKeyCloseHandler = new BackPressCloseHandler(this);
		
		boolean mStartFromAlarm = CrimAppPref.getBooleanValue(mContext, "is_alarm_on", false);
		String today = TimeUtil.getDateTitleString(mContext, 0);
		String loginDay = CrimAppPref.getStringValue(mContext, "login_day", "");
		// Fetches when the stored login_day differs from today's date title, or when is_alarm_on
		// is set. Reopening on the same day without the flag skips the request. Both preferences
		// are updated right away, before the callback returns, so a failed fetch is not repeated
		// until the date changes or the flag is set again.
		if(!today.equals(loginDay) || mStartFromAlarm) {
			CrimAppPref.setValue(mContext, "login_day", today);
			getAlarmList();
			CrimAppPref.setValue(mContext, "is_alarm_on", false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the alarm dialog when the activity leaves the screen.
		if (alarmDialog!=null && alarmDialog.isShowing()) {
			alarmDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Flags are checked independently, so several can fire at once, each showing its own
		// dialog or starting the contact screen, in the order written.
		if(mNotiBundle!=null) {
			Log.d("CrimMainActivity", "mNotiBundle = " + mNotiBundle);
			
			if (mNotiBundle.getBoolean("is_noti_expired")) {
				mNoticeDialog = new PayExpiredDialog(mContext);
				mNoticeDialog.setDialogType(PayExpiredDialog.DIALOG_PAY_EXPIRED);
				mNoticeDialog.setDialogTitle(getResources().getString(R.string.pay_expired_dialog_title));
				mNoticeDialog.setDialogContent(mNotiBundle.getString("noti_expired_date"));
				mNoticeDialog.show();
			}
			
			if(mNotiBundle.getBoolean("is_noti_common")) {
				Log.d("CrimMainActivity", "notice title = " + mNotiBundle.getString("noti_title") + "//\ncontent = " + mNotiBundle.getString("noti_content"));
				
				PayExpiredDialog notiDialog = new PayExpiredDialog(mContext);
				notiDialog.setDialogType(PayExpiredDialog.DIALOG_COMMON_NOTICE);
				notiDialog.setDialogTitle(mNotiBundle.getString("noti_title"));
				notiDialog.setDialogContent(mNotiBundle.getString("noti_content"));
				notiDialog.show();
				
			}
			
			if(mNotiBundle.getBoolean("moveToContact")) {
				Intent intent = new Intent(mContext, ContactListActivity.class);
				startActivity(intent);
			}
			
			if(mNotiBundle.getBoolean("noti_wifi")) {
				PayExpiredDialog notiDialog = new PayExpiredDialog(mContext);
				notiDialog.setDialogType(PayExpiredDialog.DIALOG_WIFI_NOTICE);
				notiDialog.setDialogTitle(getResources().getString(R.string.wifi_noti_title));
				notiDialog.show();
			}
			
			// Cleared so that later resumes, e.g. returning from another screen, do not repeat the
			// dialogs.
			mNotiBundle = null;
		}
		
		// Counters are reread on every resume, so values stored while other screens were open
		// appear here.
		updateDisplay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		actList.remove(this);
	}

	public void updateDisplay() {
		// Offset 0 gives today's title, the same string that onCreate compares with login_day.
		mDateText.setText(TimeUtil.getDateTitleString(this, 0));
		mAlarmCount.setText(Integer.toString(CrimAppPref.getIntValue(mContext, "today_alarm_count", 0)));
		mMessageCount.setText(Integer.toString(CrimAppPref.getIntValue(mContext, "today_message_count", 0)));
	}

	@Override
	public void onBackPressed() {
		mBackKeyCloseHandler.onBackPressed();
	}
	
	public void getAlarmList() {
		// Requests alarms of type ALL starting from today's date from TimeUtil.getIndexedDate(0),
		// with 0L as the third argument.
		CrimAlarm.getAlarm("ALL", 
							TimeUtil.getIndexedDate(0).getTime(), 
							0L, 
							new TransactionCallback<GetAlarmListRes>() {
			
			@Override
			public void onSuccess(GetAlarmListRes response) {
				Gson gson = new Gson();
				
				Log.d("CrimMainActivity", "getAlarm response = " + gson.toJson(response));
				
				// Only the success code changes anything; any other response code leaves the
				// stored count and the screen as they were.
				if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
					// A null alarm array counts as zero alarms.
					CrimAppPref.setValue(mContext, "today_alarm_count", response.mAlarmList == null ? 0 : response.mAlarmList.length);
					updateDisplay();
					// The dialog opens only when at least one alarm came back.
					if(response.mAlarmList!=null && response.mAlarmList.length>0) {
						
						ArrayList<AlarmModel> alarmList = new ArrayList<AlarmModel>();
						Collections.addAll(alarmList, response.mAlarmList);
						
						
						makeAlarmDialog(alarmList);
						
					}
				}
			}
			
			@Override
			public void onFail(VolleyError e) {
				
				// A network failure shows the error text in a toast; the stored count is not
				// changed.
				Toast.makeText(mContext, "알람 목록 조회 실패 : " + e.toString(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void makeAlarmDialog(ArrayList<AlarmModel> alarmList) {
		// Keeps a reference so onStop can dismiss it; a later call replaces the reference with the
		// new dialog.
		alarmDialog = new CustomerAlarmDialog(mContext, alarmList);
		alarmDialog.show();
	}
	
	public void updateImage(Bitmap bitmap) {
		testImageView.setImageBitmap(bitmap);
	}
	
	public String saveBitmap(Bitmap bitmap, String filename) {
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String saveFileName = filename + ".jpeg";
		String formatFolderName = sdcard + "/mms_send_img_folder/";
		String savedFilePath = null;
		try {
			File nf = new File(formatFolderName);
			if(!nf.isDirectory()){
				nf.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(formatFolderName + saveFileName);
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.close();
			savedFilePath = formatFolderName + saveFileName;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "file://" + savedFilePath;
	}
	
	
	/**
	 * Decodes the mms.jpg asset, saves it through ImageUtil.saveBitmap rather than this class's
	 * saveBitmap, and sends it as a JPEG attachment with the message_mms_text string to a single
	 * fixed recipient.
	 */
	public void sendMMSTest() {
		String filepath = "";
		
		AssetManager assets = mContext.getResources().getAssets();
		try {
			InputStream is = assets.open("mms.jpg");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			filepath = ImageUtil.saveBitmap(bitmap, "mms");
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] recipient = {"01012345678"};
		String content = mContext.getResources().getString(R.string.message_mms_text);
		SodaAttachment attachment[] = { new SodaAttachment() };
		attachment[0].mUri = filepath;
		attachment[0].mType = SodaAttachment.MIME_TYPE_IMAGE_JPG;
		
		try {
			// ImageUtil.deleteDirectory runs both in the completion callback and in the catch, so
			// the saved image is removed whether the send completes or throws.
			Soda.send(recipient, content, attachment, new SodaCallback() {
				
				@Override
				public void onComplete(SodaException e, SodaMessage[] sodaMessages) {
					Log.d("CrimMainActivity", "Soda Send result = " + Arrays.toString(sodaMessages));
					ImageUtil.deleteDirectory();
				}
			});
		} catch (SodaException e) {
			e.printStackTrace();
			ImageUtil.deleteDirectory();
		}
	}
	
}
