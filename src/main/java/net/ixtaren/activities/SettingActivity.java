/*
 * Settings screen that loads stored preferences into its views when created and wires each control
 * to write its changes back. The alarm toggle schedules a daily wake-up that opens MainActivity,
 * or cancels it. The sales login sends credentials, stores the returned code and swaps the login
 * form for a seven-cell code display. The message test chains three sends (SMS, then LMS from its
 * callback, then MMS), with the shared mSMSResult, mLMSResult and mMMSResult fields carrying each
 * outcome until mHandler shows and saves the results. Each send's messages are also handed to
 * setMessage for upload, and logout clears all preferences except the user id.
 */
package net.ixtaren.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import ib.soda.Soda;
import ib.soda.dao.SodaDaoFactory;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackMessage;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimAppAuth;
import net.ixtaren.data.CrimLogin;
import net.ixtaren.data.CrimSyncContact;
import net.ixtaren.data.TreviMessage;
import net.ixtaren.model.CrimContactGroupModel;
import net.ixtaren.model.CrimContactModel;
import net.ixtaren.model.TreviContact;
import net.ixtaren.responses.GetAppVersionRes;
import net.ixtaren.responses.SetSaleLoginRes;
import net.ixtaren.responses.SyncContactRes;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.Constants;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.ImageUtil;
import net.ixtaren.utils.TimeUtil;

/**
 * Every control reads its starting state from CrimAppPref in onCreate and writes changes back to
 * the same keys, so the screen shows the same state when it is reopened.
 */
public class SettingActivity extends BaseActivity {
	private Button mTitleBackButton;
	private TextView mTitleText;
    private AlarmManager mAlarmManager;
	private Button mLogoutButton;
	private Button mSetAlarmTime;
	/**
	 * Set by the send callbacks or restored from preferences, then read by showMessageTestResult
	 * to paint and save the results.
	 */
	private boolean mMMSResult, mLMSResult, mSMSResult;
	/**
	 * Matches the seven code TextViews below, and caps how many characters displayChange shows.
	 */
	private final int SALES_CODE_LENGTH = 7;
	/**
	 * Alarm hour (0 to 23) and minute, taken from preferences or from the current time when none
	 * are stored.
	 */
	private int mMyHourOfDay, mMyMinute;
	private TimePickerDialog mSetAlarmTimePicker;
	private TextView mSettedAlarmTime;
	private LinearLayout mSaleLoginLayout;
	private LinearLayout mSaleCodeLayout;
	private EditText mSaleLoginIdInput, mSaleLoginPassInput;
	private Button mSaleLoginButton;
	private String mSaleCode;
	private TextView mSaleCode1, mSaleCode2, mSaleCode3, mSaleCode4,
			mSaleCode5, mSaleCode6, mSaleCode7;
	private TextView mSaleCodeDesc;
	/**
	 * Holds the code cells in display order; displayChange uses the character index as the list
	 * index, so the add order in onCreate matters.
	 */
	private ArrayList<TextView> mSaleCodeViews = new ArrayList<TextView>();
	private Context mContext;
	private EditText mSaleSendEmailInput;
	private Button mSaleSendEmailButton;
	private LinearLayout mSaleSendEmailLayout;
	private Spinner mSaleSendEmailSpinner;
	private String mMySelectedEmailDomain = "gmail.com";
	private CheckBox mSetAutoSyncContact;
	private Button mSyncContactButton;
	/**
	 * Registered only while the auto-sync checkbox is checked, and unregistered in onStop.
	 */
	private MyContactObserver mContactObserver = new MyContactObserver(
			new Handler());
	private RelativeLayout mVersionInfo;
	private TextView mVersionName;
	private TextView mVersionUpdate;
	private LinearLayout mTestResultLayout;
	private ImageView mSMSResultImage, mLMSResultImage, mMMSResultImage;
	private TextView mSMSResultText, mLMSResultText, mMMSResultText;
	private String mTestedDate;
	private TextView mTestDateText;
	private Button mMessageTestButton;
	private CrimProgressDialog mDialog;

	/**
	 * Recipient of all three test messages: the stored number, or the device's own number as a
	 * fallback.
	 */
	private String mPhoneNumber;
	/**
	 * Filled by getContactList, given groups by setGroupId, and posted by syncContacts.
	 */
	private ArrayList<CrimContactModel> mContactList = new ArrayList<CrimContactModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to actList; onDestroy removes it again.
		actList.add(this);
		// Window features must be requested before setContentView, or the framework throws, so
		// this order is required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.crim_title_bar);

		mTitleBackButton = (Button) findViewById(R.id.title_back_button);
		mTitleBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.setting_title);

		mContext = this;
		// A null result means no sales login has happened yet; the check before displayChange
		// relies on this.
		mSaleCode = CrimAppPref.getStringValue(mContext, "sales_code", null);
		mAlarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		// 알람 시간 세팅
		Calendar calendar = Calendar.getInstance();
		// With no stored alarm, the picker opens at the current time.
		mMyHourOfDay = CrimAppPref.getIntValue(mContext, "hour_of_day",
				calendar.get(Calendar.HOUR_OF_DAY));
		mMyMinute = CrimAppPref.getIntValue(mContext, "minute",
				calendar.get(Calendar.MINUTE));

		mSetAlarmTime = (Button) findViewById(R.id.cb_alarm_setting);
		if (CrimAppPref.getBooleanValue(mContext, "alarm_set", false)) {
			mSetAlarmTime.setSelected(true);
		}
		mSetAlarmTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Selected means an alarm is set, so a tap cancels it. The cancel intent has the
				// same component and request code as the one scheduled in timeSetListener, and
				// PendingIntent matching ignores extras, so it finds the scheduled alarm.
				if (mSetAlarmTime.isSelected()) {
					Intent cancelIntent = new Intent(mContext,
							MainActivity.class);
					PendingIntent localPendingIntent = PendingIntent
							.getActivity(mContext, CrimAppPref.ALARM_MAIN_ACTIVITY_REQUEST_CODE, cancelIntent, 0);
					mAlarmManager.cancel(localPendingIntent);
					CrimAppPref.setValue(mContext, "alarm_set", false);
					mSetAlarmTime.setSelected(false);
				} else {
					// The false argument gives a 12-hour picker, which matches the AM/PM label
					// made by setTimeString.
					mSetAlarmTimePicker = new TimePickerDialog(mContext,
							timeSetListener, mMyHourOfDay, mMyMinute, false);
					mSetAlarmTimePicker.show();

					// 만약 시간 설정 다이얼로그를 중간에 닫는다면
					// dismiss 리스너를 통해 toggle button을 current 상태로 refresh한다.
					mSetAlarmTimePicker
							.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Dismiss also fires after onTimeSet, which has already stored
									// alarm_set as true, so the button ends up selected only when
									// an alarm was really scheduled.
									mSetAlarmTime.setSelected(CrimAppPref
											.getBooleanValue(mContext,
													"alarm_set", false));
								}
							});
				}
			}
		});
		mSettedAlarmTime = (TextView) findViewById(R.id.tv_alarm_setting_time);
		setTimeString();
		mSetAutoSyncContact = (CheckBox) findViewById(R.id.cb_setting_contact_auto_sync);
		mSetAutoSyncContact
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The preference is written first so it matches the checkbox even if the
						// observer call fails.
						CrimAppPref.setValue(mContext, "contact_auto_sync",
								isChecked);
						if (isChecked) {
							mContext.getContentResolver()
									.registerContentObserver(
											RawContacts.CONTENT_URI, false,
											mContactObserver);
							Log.d("ContactObserver",
									"register observer = "
											+ RawContacts.CONTENT_URI
													.toString());
						} else {
							mContext.getContentResolver()
									.unregisterContentObserver(mContactObserver);
						}
					}
				});
		// This runs after the listener is attached, so checking the box here also registers the
		// observer on each create.
		if (CrimAppPref.getBooleanValue(mContext, "contact_auto_sync", false)) {
			mSetAutoSyncContact.setChecked(true);
		}

		mSyncContactButton = (Button) findViewById(R.id.button_setting_contact_sync);
		mSyncContactButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ContactListActivity.class);
				startActivity(intent);
			}
		});

		mSaleLoginLayout = (LinearLayout) findViewById(R.id.ll_setting_sales_signin);
		mSaleLoginIdInput = (EditText) findViewById(R.id.et_setting_sales_signin_id);
		mSaleLoginPassInput = (EditText) findViewById(R.id.et_setting_sales_signin_pass);
		mSaleLoginButton = (Button) findViewById(R.id.button_setting_sales_signin);
		mSaleLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty id or password is rejected locally, and no request is sent.
				if (mSaleLoginIdInput.getText().toString().length() == 0) {
					Toast.makeText(mContext, "아이디를 입력해주세요.", Toast.LENGTH_SHORT)
							.show();
				} else if (mSaleLoginPassInput.getText().toString().length() == 0) {
					Toast.makeText(mContext, "비밀번호를 입력해주세요.",
							Toast.LENGTH_SHORT).show();
				} else {
					CrimLogin.setSaleLogin(mSaleLoginIdInput.getText()
							.toString(), mSaleLoginPassInput.getText()
							.toString(), new TransactionCallback<SetSaleLoginRes>() {

						@Override
						public void onFail(VolleyError e) {
							Toast.makeText(mContext, e.toString(),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(SetSaleLoginRes response) {
							Log.d("Setting Activity", "SetSaleLogin response = "
									+ new Gson().toJson(response));
							// The code is stored and shown only on the success response code; any
							// other code shows the server's comment instead.
							if (response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
								mSaleCode = response.mSalesRep;
								CrimAppPref.setValue(mContext, "sales_code",
										mSaleCode);
								displayChange();
							} else {
								Toast.makeText(mContext, response.mResponseCode.mComment,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		mSaleCodeLayout = (LinearLayout) findViewById(R.id.ll_setting_sale_code);
		mSaleCodeDesc = (TextView) findViewById(R.id.tv_setting_sales_code_desc);
		// Html.fromHtml turns the font colours and BR into styled, two-line text, mixing grey and
		// teal parts.
		String desc = "<font color='#9a9a9a'>"
				+ getResources().getString(R.string.setting_sales_code_desc1)
				+ " </font><font color='#6dc4bb'>"
				+ getResources().getString(R.string.setting_sales_code_desc2)
				+ "<BR>"
				+ getResources().getString(R.string.setting_sales_code_desc3)
				+ "</font><font color='#9a9a9a'>"
				+ getResources().getString(R.string.setting_sales_code_desc4)
				+ "</font>";
		mSaleCodeDesc.setText(Html.fromHtml(desc));
		mSaleCode1 = (TextView) findViewById(R.id.tv_setting_sales_code_1);
		mSaleCode2 = (TextView) findViewById(R.id.tv_setting_sales_code_2);
		mSaleCode3 = (TextView) findViewById(R.id.tv_setting_sales_code_3);
		mSaleCode4 = (TextView) findViewById(R.id.tv_setting_sales_code_4);
		mSaleCode5 = (TextView) findViewById(R.id.tv_setting_sales_code_5);
		mSaleCode6 = (TextView) findViewById(R.id.tv_setting_sales_code_6);
		mSaleCode7 = (TextView) findViewById(R.id.tv_setting_sales_code_7);
		mSaleCodeViews.add(mSaleCode1);
		mSaleCodeViews.add(mSaleCode2);
		mSaleCodeViews.add(mSaleCode3);
		mSaleCodeViews.add(mSaleCode4);
		mSaleCodeViews.add(mSaleCode5);
		mSaleCodeViews.add(mSaleCode6);
		mSaleCodeViews.add(mSaleCode7);
		// A stored, non-empty code skips the login form; displayChange needs mSaleCode to be
		// non-null.
		if (mSaleCode != null && mSaleCode.length() > 0) {
			displayChange();
		}

		// 전화번호 설정
		mPhoneNumber = CrimAppPref.getStringValue(mContext, "phone_number", "");
		// An empty stored number falls back to CommonUtil.getPhoneNumber.
		if (mPhoneNumber.length() == 0) {
			mPhoneNumber = CommonUtil.getPhoneNumber();
		}

		mTestResultLayout = (LinearLayout) findViewById(R.id.ll_setting_message_test_result);
		mSMSResultImage = (ImageView) findViewById(R.id.iv_setting_sms_result);
		mSMSResultText = (TextView) findViewById(R.id.tv_setting_sms_result);
		mLMSResultImage = (ImageView) findViewById(R.id.iv_setting_lms_result);
		mLMSResultText = (TextView) findViewById(R.id.tv_setting_lms_result);
		mMMSResultImage = (ImageView) findViewById(R.id.iv_setting_mms_result);
		mMMSResultText = (TextView) findViewById(R.id.tv_setting_mms_result);
		mTestDateText = (TextView) findViewById(R.id.tv_setting_test_date);
		mMessageTestButton = (Button) findViewById(R.id.button_setting_message_test);
		mMessageTestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendSMSTest();
			}
		});

		// 메시지 결과값이 있다면 결과 창을 보여준다.
		if (CrimAppPref.getBooleanValue(mContext, "is_test_message_send", false)) {
			// Restores the last test outcome so the result panel shows without sending again.
			mSMSResult = CrimAppPref.getBooleanValue(mContext, "sms_result",
					false);
			mLMSResult = CrimAppPref.getBooleanValue(mContext, "lms_result",
					false);
			mMMSResult = CrimAppPref.getBooleanValue(mContext, "mms_result",
					false);
			mTestedDate = CrimAppPref.getStringValue(mContext, "tested_date",
					"");
			showMessageTestResult();
		}

		mVersionInfo = (RelativeLayout) findViewById(R.id.rl_setting_version_info);
		mVersionName = (TextView) findViewById(R.id.tv_setting_version_info_name);
		mVersionUpdate = (TextView) findViewById(R.id.tv_setting_version_info_update);
		mVersionName.setText(CommonUtil.getAppVersion(mContext));
		mLogoutButton = (Button) findViewById(R.id.button_setting_logout);
		mLogoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder logoutAlert = new AlertDialog.Builder(
						mContext);
				logoutAlert
						.setTitle("로그아웃")
						.setMessage(
								"로그아웃하시겠습니까?\n\n"
										+ "로그아웃 시 문자를 보낼 수 없으니,\n"
										+ "항상 로그인 상태를 유지하세요.\n\n"
										+ "단말기 변경 후 재인증을 위해서만 로그아웃하세요.")
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The user id is read before the wipe so it survives
										// logout; an empty stored id is treated as absent and not
										// written back.
										String userId = null;
										if (CrimAppPref.getStringValue(
												mContext, "user_id", "")
												.length() > 0) {
											userId = CrimAppPref
													.getStringValue(mContext,
															"user_id", "");
										}

										CrimAppPref
												.removeAllPreferences(mContext);

										if (userId != null
												&& userId.length() > 0) {
											CrimAppPref.setValue(mContext,
													"user_id", userId);
										}

										// MainActivity is started before finishAllActivity so the
										// app still has a screen after the rest close.
										Intent mainIntent = new Intent(
												mContext, MainActivity.class);
										startActivity(mainIntent);
										finishAllActivity();
									}
								});
				logoutAlert.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		actList.remove(this);
	}

	/**
	 * Hides the login form and writes one character of mSaleCode into each cell, stopping at
	 * seven. For example, "AB12" fills cells one to four with A, B, 1 and 2, and the remaining
	 * cells keep their layout text, while a nine-character code shows only its first seven.
	 */
	public void displayChange() {
		mSaleLoginLayout.setVisibility(View.GONE);
		mSaleCodeLayout.setVisibility(View.VISIBLE);
		int saleCodeLength;
		if (mSaleCode.length() > SALES_CODE_LENGTH) {
			saleCodeLength = SALES_CODE_LENGTH;
		} else {
			saleCodeLength = mSaleCode.length();
		}

		for (int i = 0; i < saleCodeLength; i++) {
			String result = mSaleCode.substring(i, i + 1);
			mSaleCodeViews.get(i).setText(result);
		}
	}

	// 시간 설정
	private void setTimeString() {
		String timeString;

		if (mMyHourOfDay / 12 > 0) {
			int time = mMyHourOfDay - 12;
			if (time == 0) {
				time = 12;
			}

			if (mMyMinute < 10) {
				timeString = "오후 " + Integer.toString(time) + ":0"
						+ Integer.toString(mMyMinute);
			} else {
				timeString = "오후 " + Integer.toString(time) + ":"
						+ Integer.toString(mMyMinute);
			}
		} else {
			if (mMyMinute < 10) {
				timeString = "오전 " + Integer.toString(mMyHourOfDay) + ":0"
						+ Integer.toString(mMyMinute);
			} else {
				timeString = "오전 " + Integer.toString(mMyHourOfDay) + ":"
						+ Integer.toString(mMyMinute);
			}
		}
		mSettedAlarmTime.setText(timeString);
	}

	/**
	 * Saves the chosen time, refreshes the label, and schedules the daily alarm at the next
	 * occurrence of that time.
	 */
	private OnTimeSetListener timeSetListener = new OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mMyHourOfDay = hourOfDay;
			mMyMinute = minute;
			CrimAppPref.setValue(mContext, "hour_of_day", mMyHourOfDay);
			CrimAppPref.setValue(mContext, "minute", mMyMinute);

			setTimeString();

			// Set the alarm here.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			// 지금보다 이전 시간이면 다음날 설정
			if (cal.get(Calendar.HOUR_OF_DAY) > mMyHourOfDay) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} else if (cal.get(Calendar.HOUR_OF_DAY) == mMyHourOfDay) {
				if (cal.get(Calendar.MINUTE) >= mMyMinute) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
			}

			// 설정 시간 적용
			cal.set(Calendar.HOUR_OF_DAY, mMyHourOfDay);
			cal.set(Calendar.MINUTE, mMyMinute);
			// Zeroing seconds and milliseconds makes the first trigger land exactly on the chosen
			// minute.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			Intent mainIntent = new Intent(mContext, MainActivity.class);

			mainIntent.putExtra("is_alarm_on", true);
			// FLAG_UPDATE_CURRENT: the PendingIntent that cancelling left behind has no extra.
			PendingIntent pi = PendingIntent.getActivity(mContext,
					CrimAppPref.ALARM_MAIN_ACTIVITY_REQUEST_CODE, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// RTC_WAKEUP wakes the device at wall-clock time, and INTERVAL_DAY repeats it every 24
			// hours from the first trigger.
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
			CrimAppPref.setValue(mContext, "alarm_set", true);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mSaleSendEmailInput.setText("");
		mSaleSendEmailSpinner.setSelection(0);

		Toast.makeText(mContext, "메일보내기 완료", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reacts to contact changes only by logging them; it does not start a sync.
	 */
	private class MyContactObserver extends ContentObserver {
		public MyContactObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d("ContactObserver", "onChange = " + selfChange);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			Log.d("ContactObserver",
					"onChange = " + selfChange + "//Uri = " + uri.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops change callbacks once the screen is no longer visible.
		mContext.getContentResolver().unregisterContentObserver(
				mContactObserver);
	}

	@SuppressWarnings("unused")
	private void getContactGroup() {
		Uri uri = ContactsContract.Groups.CONTENT_URI;

		String[] projection = new String[] { ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE };

		Cursor groupCursor = this.getContentResolver().query(uri, projection,
				null, null, ContactsContract.Groups._ID
						+ " COLLATE LOCALIZED ASC");
		while (groupCursor.moveToNext()) {
			setGroupId(groupCursor.getString(0), groupCursor.getString(1));
		}
		groupCursor.close();
	}

	@SuppressWarnings("unused")
	private void getContactList() {
		Uri uri = Phone.CONTENT_URI;

		String[] projection = new String[] { Phone.CONTACT_ID,
				Phone.DISPLAY_NAME, Phone.NUMBER };

		Cursor cursor = this.getContentResolver().query(uri, projection, null,
				null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		if (cursor.moveToFirst()) {
			do {
				CrimContactModel contact = new CrimContactModel();
				contact.setContactId(cursor.getString(0));
				contact.setName(cursor.getString(1));
				contact.setMobileNumber(cursor.getString(2));
				mContactList.add(contact);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Searches the Data rows whose group membership equals groupId, and attaches the group to the
	 * first model in mContactList whose id matches. It finds nothing when mContactList is empty.
	 */
	private void setGroupId(String groupId, String groupName) {
		Uri uri = Data.CONTENT_URI;

		String[] projection = new String[] { Data.DISPLAY_NAME,
				Data.CONTACT_ID };

		String selection = GroupMembership.GROUP_ROW_ID + " = " + groupId;
		Cursor cursor = this.getContentResolver().query(uri, projection,
				selection, null, null);
		cursor.getCount();
		// 그룹의 첫 번째로 일치하는 연락처에만 그룹을 추가한다.
		outerloop: while (cursor.moveToNext()) {
			for (CrimContactModel item : mContactList) {
				if (item.mContactId.equals(cursor.getString(1))) {
					CrimContactGroupModel addGroup = new CrimContactGroupModel();
					addGroup.mGroupId = groupId;
					addGroup.mGroupName = groupName;
					item.addGroup(addGroup);
					break outerloop;
				}
			}
		}

		cursor.close();
	}

	/**
	 * Calls setGroups on each loaded contact.
	 */
	public void setContactGroups() {
		for (CrimContactModel item : mContactList) {
			item.setGroups();
		}
	}

	/**
	 * Posts the whole contact list in one request; both outcomes are only logged, and the list is
	 * left unchanged.
	 */
	public void syncContacts() {
		CrimSyncContact.syncContact(mContactList,
				new TransactionCallback<SyncContactRes>() {

					@Override
					public void onFail(VolleyError e) {
						Log.d("CrimContactSync", "Error = " + e.toString());
					}

					@Override
					public void onSuccess(SyncContactRes response) {
						String str = new Gson().toJson(response);
						Log.d("CrimContactSync", "result = " + str);
					}
				});
	}

	@SuppressWarnings("unused")
	private void checkAppVersion() {
		CrimAppAuth.getAppVersion(new TransactionCallback<GetAppVersionRes>() {
			@Override
			public void onSuccess(GetAppVersionRes response) {
				Log.d("MainActivity", "getAppVersion response = "
						+ new Gson().toJson(response));
			}

			@Override
			public void onFail(VolleyError e) {
				Log.d("MainActivity", "getAppVersion error = " + e.toString());
			}
		});
	}

	/**
	 * Starts the test chain. The progress dialog is created once and reused, and Soda is
	 * initialised only when it has no context. If initialisation fails, the error is logged and
	 * the send is still attempted.
	 */
	public void sendSMSTest() {
		if (mDialog == null) {
			mDialog = new CrimProgressDialog(mContext);
		}
		mDialog.setDescriptionText("테스트 진행 중");
		mDialog.show();

		if (Soda.getContext() == null) {
			try {
				Soda.initialize(mContext, true);
			} catch (SodaException e1) {
				Log.e("MainActivity", "Soda init error = " + e1.toString());
				e1.printStackTrace();
			}
		}

		// 테스트 동안 폴링 시간을 20으로 설정
		if (CommonUtil.isVersionOverKitKat()) {
			// On KitKat and newer, polling is set to 20 during the test; showMessageTestResult
			// restores the default.
			Soda.setObserverPollingDuration(mContext, 20L);
		}

		String[] recipient = new String[1];
		recipient[0] = mPhoneNumber;
		String content = mContext.getResources().getString(
				R.string.message_sms_text);
		try {
			Soda.send(recipient, content, null, new SodaCallback() {
				@Override
				public void onComplete(SodaException e,
						SodaMessage[] messages) {
					// After each send, the latest message ids in the SMS and MMS sent boxes are
					// saved to preferences.
					CrimAppPref.setValue(mContext, "sms_sent_id",
							SodaDaoFactory.getDaoInstance(mContext)
									.getLastMessageId(
											SodaDaoFactory.getDaoInstance(
													mContext).getSmsSentUri()));
					CrimAppPref.setValue(mContext, "mms_sent_id",
							SodaDaoFactory.getDaoInstance(mContext)
									.getLastMessageId(
											SodaDaoFactory.getDaoInstance(
													mContext).getMmsSentUri()));
					// A step passes only when no exception came back and the first message's state
					// is "SUCCESS".
					mSMSResult = e == null && "SUCCESS".equals(messages[0].mState);
					// The next send starts from inside this callback, so the three messages go out
					// one after another and never overlap.
					sendLMSTest();
					if (!CommonUtil.isVersionOverKitKat()) {
						// The SMS is reported directly only on versions up to KitKat; LMS and MMS
						// are always reported through mHandler.
						setMessage(messages);
					}
				}
			});
		} catch (SodaException e) {
			e.printStackTrace();
			// A send that throws still counts as a failure and moves the chain on, so the result
			// panel always appears at the end.
			mSMSResult = false;
			sendLMSTest();
		}
	}

	/**
	 * Second step: sends the LMS text to the same number, records the result, starts the MMS step,
	 * and passes the messages to mHandler with what 0 for upload.
	 */
	public void sendLMSTest() {
		String[] recipient = new String[1];
		recipient[0] = mPhoneNumber;
		String content = mContext.getResources().getString(
				R.string.message_lms_text);

		try {
			Soda.send(recipient, content, null, new SodaCallback() {
				@Override
				public void onComplete(SodaException e,
						SodaMessage[] messages) {
					CrimAppPref.setValue(mContext, "sms_sent_id",
							SodaDaoFactory.getDaoInstance(mContext)
									.getLastMessageId(
											SodaDaoFactory.getDaoInstance(
													mContext).getSmsSentUri()));
					CrimAppPref.setValue(mContext, "mms_sent_id",
							SodaDaoFactory.getDaoInstance(mContext)
									.getLastMessageId(
											SodaDaoFactory.getDaoInstance(
													mContext).getMmsSentUri()));
					mLMSResult = e == null && "SUCCESS".equals(messages[0].mState);
					sendMMSTest();
					Message setMsg = new Message();
					setMsg.what = 0;
					setMsg.obj = messages;
					mHandler.sendMessage(setMsg);
				}
			});
		} catch (SodaException e) {
			e.printStackTrace();
			mLMSResult = false;
			sendMMSTest();
		}
	}

	/**
	 * Final step: copies the mms.jpg asset to a file through ImageUtil.saveBitmap and sends it as
	 * a JPEG attachment. If the asset cannot be read, filepath stays "" and the send is still
	 * tried.
	 */
	public void sendMMSTest() {
		String filepath = "";

		AssetManager assetManager = mContext.getResources().getAssets();
		InputStream is = null;
		try {
			is = assetManager.open("mms.jpg");
			filepath = ImageUtil.saveBitmap(BitmapFactory.decodeStream(is),
					"mms");
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] recipient = new String[1];
		recipient[0] = mPhoneNumber;

		String content = mContext.getResources().getString(
				R.string.message_mms_text);

		SodaAttachment[] attachment = new SodaAttachment[1];
		attachment[0] = new SodaAttachment();
		attachment[0].mUri = filepath;
		attachment[0].mType = SodaAttachment.MIME_TYPE_IMAGE_JPG;

		try {
			Soda.send(recipient, content, attachment, new SodaCallback() {
				@Override
				public void onComplete(SodaException e,
						SodaMessage[] messages) {
					CrimAppPref.setValue(mContext, "sms_sent_id",
							SodaDaoFactory.getDaoInstance(mContext)
									.getLastMessageId(
											SodaDaoFactory.getDaoInstance(
													mContext).getSmsSentUri()));
					CrimAppPref.setValue(mContext, "mms_sent_id",
							SodaDaoFactory.getDaoInstance(mContext)
									.getLastMessageId(
											SodaDaoFactory.getDaoInstance(
													mContext).getMmsSentUri()));
					// The saved image is deleted once the send has finished.
					ImageUtil.deleteDirectory();
					mMMSResult = e == null && "SUCCESS".equals(messages[0].mState);
					// The what 1 message is queued before what 0, so the results are shown and
					// saved before the MMS upload runs.
					Message showResult = new Message();
					showResult.what = 1;
					mHandler.sendMessage(showResult);

					Message setMsg = new Message();
					setMsg.what = 0;
					setMsg.obj = messages;
					mHandler.sendMessage(setMsg);
				}
			});
		} catch (SodaException e) {
			e.printStackTrace();
			// Even when the send throws, the image is deleted and the result panel is shown.
			ImageUtil.deleteDirectory();
			mMMSResult = false;
			Message showResult = new Message();
			showResult.what = 1;
			mHandler.sendMessage(showResult);
		}
	}

	/**
	 * Created while the activity is built, so messages run on the main thread. A what of 1 stamps
	 * today's date and shows the results; a what of 0 uploads the SodaMessage array in obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mTestedDate = TimeUtil.getTodayDateString();
				showMessageTestResult();
			} else if (msg.what == 0) {
				SodaMessage[] messages = (SodaMessage[]) msg.obj;
				setMessage(messages);
			}
		}
	};

	/**
	 * 메시지 전송 테스트 결과를 보여준다.
	 */
	private void showMessageTestResult() {
		if (CommonUtil.isVersionOverKitKat()) {
			Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
		}
		
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mTestResultLayout.setVisibility(View.VISIBLE);
		if (mSMSResult) {
			mSMSResultImage.setBackgroundResource(R.drawable.ico_success_s);
			mSMSResultText.setText(R.string.message_send_success);
		} else {
			mSMSResultImage.setBackgroundResource(R.drawable.ico_fail_s);
			mSMSResultText.setText(R.string.message_send_fail);
		}
		if (mLMSResult) {
			mLMSResultImage.setBackgroundResource(R.drawable.ico_success_s);
			mLMSResultText.setText(R.string.message_send_success);
		} else {
			mLMSResultImage.setBackgroundResource(R.drawable.ico_fail_s);
			mLMSResultText.setText(R.string.message_send_fail);
		}
		if (mMMSResult) {
			mMMSResultImage.setBackgroundResource(R.drawable.ico_success_s);
			mMMSResultText.setText(R.string.message_send_success);
		} else {
			mMMSResultImage.setBackgroundResource(R.drawable.ico_fail_s);
			mMMSResultText.setText(R.string.message_send_fail);
		}

		mTestDateText.setText(mTestedDate);

		CrimAppPref.setValue(mContext, "is_test_message_send", true);
		CrimAppPref.setValue(mContext, "sms_result", mSMSResult);
		CrimAppPref.setValue(mContext, "lms_result", mLMSResult);
		CrimAppPref.setValue(mContext, "mms_result", mMMSResult);
		CrimAppPref.setValue(mContext, "tested_date", mTestedDate);
	}

	/**
	 * Builds a TreviMessage from the first SodaMessage and uploads it, logging the outcome. The
	 * type is MMS when there are attachments, LMS when the body is over 80 characters, and SMS
	 * otherwise. For example, an 81-character text with no attachment is LMS, and an 80-character
	 * one is SMS.
	 */
	private void setMessage(SodaMessage[] messages) {
		// 기본세팅 (송신 메시지)
		TreviMessage message = new TreviMessage();
		message.mType = "MS"; // 이벤트 타입
		message.mMsgTitle = messages[0].mMessageID;
		message.mMsgText = messages[0].mMessageBody;
		message.mType = "MS";
		message.mMessageSentType = "US";
		if (messages[0].mAttachments != null
				&& messages[0].mAttachments.length > 0) {
			message.mTreviAttachments = new String[messages[0].mAttachments.length];
			message.mTreviAttachments[0] = messages[0].mAttachments[0].mUri;
			message.mMsgType = "MMS";
		} else if (messages[0].mMessageBody.length() > 80) {
			message.mMsgType = "LMS";
		} else {
			message.mMsgType = "SMS";
		}
		message.mActivityDate = TimeUtil
				.convertMessageTimeToDate(messages[0].mCreatedAt);
		// One contact is made per SodaMessage, from that message's first recipient, with
		// separators stripped and the fixed name "나".
		message.mRecipients = new TreviContact[messages.length];
		for (int i = 0; i < messages.length; i++) {
			message.mRecipients[i] = new TreviContact(
					PhoneNumberUtils
							.stripSeparators(messages[i].mRecipients[0].mNumber),
					"나");
		}
		// 여기까지 기본세팅
		message.setMessage(this, message.mType, message.mRecipients,
				message.mDuration, message.mMsgTitle, message.mMsgText,
				message.mMsgType, message.mTreviAttachments, message.mMemoText,
				message.mMessageSentType, message.mActivityDate,
				new TransactionCallback<TreviCallbackMessage>() {

					@Override
					public void onSuccess(TreviCallbackMessage response) {
						Log.d("SettingActivity", "activity upload Success response: "
								+ response.mResponseCode.mResponseCode);
					}

					@Override
					public void onFail(VolleyError e) {
						Log.d("SettingActivity", "message upload Fail response: "
								+ e.getLocalizedMessage());
					}
				});
	}
}
