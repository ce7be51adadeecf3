/*
 * Shows a dialog listing customer alarms, lets the user check some of them, and sends each checked
 * alarm's text, with any images it names, to the customer's phone number through Soda. onClick
 * starts one send per checked alarm. Alarms with image URLs go through sendMmsMessage, which
 * downloads and saves each image, and every alarm then goes through sendSMSMessage. Its Soda
 * callback is passed through MessageSendHandler to setMessages, which uploads a record per
 * recipient. The shared counter mSendMsgCount is set from the checked list and decremented by each
 * upload callback and by countDownUnsent; the send finishes when it reaches zero. mAlarmList and
 * its AlarmModel flags are shared by the list adapter, the item click handler and setAllChecked.
 */
package net.ixtaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import ib.soda.Soda;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackMessage;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimImage;
import net.ixtaren.data.TreviMessage;
import net.ixtaren.model.AlarmModel;
import net.ixtaren.model.TreviContact;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.Constants;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.ImageUtil;
import net.ixtaren.utils.TimeUtil;

/**
 * Implements both listeners itself: onClick serves the two close buttons and the send button, and
 * onItemClick toggles a row's expanded content. A constructor must store the context before
 * onCreate, which needs it for the adapter and the progress dialog.
 */
public class CustomerAlarmDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private AlarmListAdapter mAlarmListAdapter;
	private ListView mAlarmListView;
	/**
	 * Alarms shown in the list. The two-argument constructor keeps the caller's list itself, so
	 * check and expand flags set here land on the caller's AlarmModel objects.
	 */
	private ArrayList<AlarmModel> mAlarmList;
	/**
	 * Alarms checked by their row checkbox, in click order. onClick sends exactly these, and
	 * setAllChecked(false) empties it.
	 */
	private ArrayList<AlarmModel> mCheckedAlarmList;
	private Button mTitleCloseButton;
	private Button mCloseButton;
	private Button mMessageSendButton;
	private Context mContext;
	private Map<String, ArrayList<AlarmModel>> mAlarmMap; 
	private ArrayList<String> mMapKeyList; 
	
	/**
	 * Maps an image URL to the local path where its downloaded bitmap was saved, or to an empty
	 * string after a failed download. A URL already present is not downloaded again, and
	 * setMessages searches the map backwards from path to URL.
	 */
	private Map<String, String> mAttachmentMap = new HashMap<String, String>();
	/**
	 * Customer name keyed by the phone number as written in the alarm; it is filled in onClick and
	 * read in setMessages. A later alarm with the same number overwrites the earlier name.
	 */
	private Map<String, String> mRecipientNameMap = new HashMap<String, String>();
	/**
	 * Message title keyed by phone number, stored only for alarms with a non-empty title and read
	 * for MMS and LMS uploads.
	 */
	private Map<String, String> mTitleMap = new HashMap<String, String>();
	private MessageSendHandler mHandler = null;
	/**
	 * Number of checked alarms still outstanding in the current send; the upload callbacks in
	 * setMessages explain how it is counted.
	 */
	private int mSendMsgCount = 0;
	
	private CrimProgressDialog mProgressDialog;
	
	/**
	 * Placeholder in an alarm's contents that sendSMSMessage replaces with the customer name. The
	 * other numbered placeholders are not replaced anywhere in this class.
	 */
	public static final String CHANGE_WORD = "%CHANGEWORD1%";
	public static final String CHANGE_WORD2 = "%CHANGEWORD2%";
	public static final String CHANGE_WORD3 = "%CHANGEWORD3%";
	public static final String CHANGE_WORD4 = "%CHANGEWORD4%";
	public static final String CHANGE_WORD5 = "%CHANGEWORD5%";
	/**
	 * Text substituted for CHANGE_WORD when the alarm's customer name is empty.
	 */
	public static final String CHANGE_WORD_NAME = "고객님";

	/**
	 * Merges several adapters into one list, with each section preceded by a header row, so a flat
	 * position covers a header plus that section's items. Position, view type and view lookups all
	 * walk the sections the same way, subtracting each section's size, which is its item count
	 * plus one.
	 */
	public class SectionedAdapter extends BaseAdapter {
	    class Section {
	        String caption;
	        Adapter adapter;

	        Section(String caption, Adapter adapter) {
	            this.caption = caption;
	            this.adapter = adapter;
	        }
	    }
	    
	    private final int ALARM_LIST_DIALOG_HEADER_RESOURCE = R.layout.adapter_alarm_list_dialog_header;
	    
	    public class AlarmHeaderViewHolder {
	    	CheckBox mCheckBox;
	    	TextView mDateTextView;
	    	TextView mDDayTextView;
	    }

	    /**
	     * Header rows use view type 0, and getItemViewType shifts the section item types up past
	     * it.
	     */
	    private static final int TYPE_SECTION_HEADER = 0;

	    private List<Section> sections = new ArrayList<Section>();

	    public void addSection(String caption, Adapter adapter) {
	        sections.add(new Section(caption, adapter));
	    }
	    
	    public void clear() {
	    	sections.clear();
	    }

	    /**
	     * With sections of 2 and 3 items, position 0 is header A, 1 to 2 are A's items, 3 is
	     * header B and 4 to 6 are B's items. For position 4, section A has size 3, so 4 becomes 1;
	     * in B, 1 is under size 4, giving B's item 0. A header position returns the Section object
	     * itself, and a position past the end returns null.
	     */
	    public Object getItem(int position) {
	        for (Section section : this.sections) {
	            if (position == 0) return (section);
	            int size = section.adapter.getCount() + 1;

	            if (position < size) return(section.adapter.getItem(position - 1));

	            position -= size;
	        }

	        return(null);
	    }
    
	    public int getCount() {
	        int total = 0;
	        
	        for (Section section : this.sections) {
	        	total += section.adapter.getCount() + 1; // add one for header
	        }
	        
	        return(total);
	    }

	    @Override
	    public int getViewTypeCount() {
	        int total = 1;    // one for the header, plus those from sections

	        for (Section section : this.sections) {
	            total += section.adapter.getViewTypeCount();
	        }

	        return(total);
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Each section's item types are shifted by one for the header and by the type counts
	        // of all earlier sections. Two sections that each have one type therefore get types 1
	        // and 2.
	        int typeOffset = TYPE_SECTION_HEADER + 1;    // start counting from here

	        for (Section section : this.sections) {
	            if (position == 0) {
	            	return(TYPE_SECTION_HEADER);
				}
	                
	            int size = section.adapter.getCount() + 1;

	            if (position < size) {
	            	return(typeOffset + section.adapter.getItemViewType(position - 1));
				}
	
	            // otherwise jump into next section
	            position -= size;
	            typeOffset += section.adapter.getViewTypeCount();
	        }

	        // -1 for a position beyond the last section.
	        return(-1);
	    }

	    public boolean areAllItemsSelectable() { return(false); }

	    @Override
	    public boolean isEnabled(int position) {
	        // Header rows can't be clicked or selected; every item row is enabled.
	        return (getItemViewType(position) != TYPE_SECTION_HEADER);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        int sectionnum = 0;

	        for (Section section : this.sections) {
	            // sectionnum counts the headers passed so far and is handed to getHeaderView,
	            // which only logs it.
	            if (position == 0) return(getHeaderView(section.caption, sectionnum, convertView, parent));
	            
	            int size = section.adapter.getCount() + 1;
	            if (position < size) return(section.adapter.getView(position - 1, convertView, parent));

	            // otherwise jump into next section
	            position -= size;
	            sectionnum++;
	        }

	        return(null);
	    }

	    public long getItemId(int position) { return(position); }

	    /**
	     * Inflates the header row once and afterwards reuses it through its tag. Its checkbox
	     * checks or unchecks every alarm through the dialog's setAllChecked, which also redraws
	     * the list.
	     */
	    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
	    	View view = convertView;
	    	if (view == null) {
	    		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		view = inflater.inflate(ALARM_LIST_DIALOG_HEADER_RESOURCE, parent, false);
	    		
	    		AlarmHeaderViewHolder viewHolder = new AlarmHeaderViewHolder();
	    		viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.cb_dialog_alarm_list_header);
	    		viewHolder.mDateTextView = (TextView) view.findViewById(R.id.tv_dialog_alarm_list_header_name);
	    		viewHolder.mDDayTextView = (TextView) view.findViewById(R.id.tv_dialog_alarm_list_header_type_icon);
	    		viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Log.d("AlarmDialog", "SectionAdapter Checkbox : " + index);
						setAllChecked(isChecked);
					}
				});
	    		view.setTag(viewHolder);
	    	}else{
	    		AlarmHeaderViewHolder viewHolder = (AlarmHeaderViewHolder) view.getTag();
	    	}
	    	
	        return view;
	    }
	}
	
	/**
	 * Runs when the dialog is first shown. By then a constructor has set mContext and mAlarmList,
	 * so the adapter and the progress dialog can use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		
		// A fresh LayoutParams replaces the window's attributes. It dims what is behind by 0.8 and
		// sizes the height to the content, and the transparent background leaves only the layout's
		// own background visible.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lpWindow);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		setContentView(R.layout.dialog_customer_alarm);
		
		mTitleCloseButton = (Button) findViewById(R.id.button_alarm_dialog_close);
		mTitleCloseButton.setOnClickListener(this);
		
		mCloseButton = (Button) findViewById(R.id.button_alarm_dialog_dialog_close);
		mCloseButton.setOnClickListener(this);
		
		mMessageSendButton = (Button) findViewById(R.id.button_alarm_dialog_message_send);
		mMessageSendButton.setOnClickListener(this);
		
		mAlarmListView = (ListView) findViewById(R.id.lv_alarm_dialog_list);
		
		mAlarmListAdapter = new AlarmListAdapter(mContext, mAlarmList);
		mAlarmListView.setAdapter(mAlarmListAdapter);
		mAlarmListView.setOnItemClickListener(this);
		
		// The handler is created here, on the thread running onCreate. Soda results posted to it
		// are therefore handled on that thread, which is where the toasts and the progress dialog
		// are touched.
		mHandler = new MessageSendHandler();
		mCheckedAlarmList = new ArrayList<AlarmModel>();
		mProgressDialog = new CrimProgressDialog(mContext);
	}
	
	/**
	 * Moves Soda send results onto the handler's thread. compSendMessages packs the outcome into a
	 * Message, and handleMessage either uploads the sent messages or counts the alarm down as
	 * unsent.
	 */
	private class MessageSendHandler extends Handler {
		private static final int EVENT_SEND_MESSAGE = 3;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_SEND_MESSAGE:
				// arg1 carries the success flag as 1 or 0.
				boolean successed = msg.arg1 != 0;
				if (successed) {
					if (msg.obj != null) {
						SodaMessage[] messages = (SodaMessage[]) msg.obj;
						setMessages(messages);
					}
				} else {
					Toast.makeText(mContext, "메시지 전송 실패", Toast.LENGTH_SHORT).show();
					countDownUnsent();
				}
				break;
			default:
				break;
			}
		}

		public void compSendMessages(boolean successed, SodaMessage[] messages) {
			Message msg = Message.obtain();
			msg.what = EVENT_SEND_MESSAGE;
			msg.arg1 = (successed ? 1 : 0);
			msg.obj = messages;
			
			// When the version check used here passes, the result is delivered 2000 ms later
			// instead of at once.
			if (CommonUtil.isVersionOverKitKat()) {
    			sendMessageDelayed(msg, 2000);
    		} else {
    			sendMessage(msg);
    		}
		}
	}
	
	/**
	 * For each SUCCESS message, builds one TreviMessage per recipient and uploads it, and each
	 * upload's callback counts one alarm down. The type is MMS when the message has attachments;
	 * otherwise it is LMS or SMS depending on the body's byte length.
	 */
	private void setMessages(SodaMessage[] messages) {
		for (SodaMessage message : messages) {
			// A message whose state is not "SUCCESS" is not uploaded; it is counted as done.
			if (!message.mState.equals("SUCCESS")) {
				countDownUnsent();
			} else {
				if (message.mRecipients != null) {
					for (int i = 0; i < message.mRecipients.length; i++) {
						TreviMessage treviMessage = new TreviMessage();
	
						treviMessage.mType = "MS"; // message
						treviMessage.mRecipients = new TreviContact[1];
						// The stored number has its separators stripped, but the name is looked up
						// by the number as Soda returned it. That number must match the alarm's
						// phone number as written for the name to be found.
						treviMessage.mRecipients[0] = new TreviContact(PhoneNumberUtils.stripSeparators(message.mRecipients[i].mNumber),
								mRecipientNameMap.get(message.mRecipients[i].mNumber));
						treviMessage.mMsgText = message.mMessageBody;
						treviMessage.mType = "MS";
						treviMessage.mMessageSentType = "AL";
						if (message.mAttachments != null && message.mAttachments.length > 0) {
							int size = message.mAttachments.length;
							treviMessage.mTreviAttachments = new String[size];
							// Each attachment gets the id of the image saved at its path, in
							// attachment order.
							for (int index = 0; index < size; index++) {
								for (String key : mAttachmentMap.keySet()) {
									if (mAttachmentMap.get(key).equals(message.mAttachments[index].mUri)) {
										treviMessage.mTreviAttachments[index] = key;
									}
								}
							}
							treviMessage.mMsgType = "MMS";
							treviMessage.mMsgTitle = mTitleMap.get(message.mRecipients[i].mNumber);
						} else {
							try {
								// Length is measured in bytes of the ksc5601 encoding, not in
								// characters: an 80-byte body stays SMS, while an 81-byte body
								// becomes LMS with a title. If the runtime lacks that encoding,
								// the message falls back to SMS.
								int bytes = message.mMessageBody.getBytes("ksc5601").length; // KSC5601
								if (bytes > 80) {
									treviMessage.mMsgType = "LMS";
									treviMessage.mMsgTitle = mTitleMap.get(message.mRecipients[i].mNumber);
								} else {
									treviMessage.mMsgType = "SMS";
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								treviMessage.mMsgType = "SMS";
							}
						}
						
						treviMessage.mActivityDate = TimeUtil.convertMessageTimeToDate(message.mCreatedAt);
						treviMessage.setMessage(
								mContext, treviMessage.mType, treviMessage.mRecipients, treviMessage.mDuration,
								treviMessage.mMsgTitle, treviMessage.mMsgText, treviMessage.mMsgType,
								treviMessage.mTreviAttachments, treviMessage.mMemoText, treviMessage.mMessageSentType,
								treviMessage.mActivityDate, new TransactionCallback<TreviCallbackMessage>() {
										@Override
										public void onSuccess(TreviCallbackMessage response) {
											Log.d("CrimSendMessageService", "message upload Success response: " + response.mResponseCode.mResponseCode);
											CrimAppPref.setValue(mContext, "message_sending", false);
											// mSendMsgCount is set in onClick to the number of
											// checked alarms and is decremented once per upload
											// callback, success or failure, or by countDownUnsent
											// for an alarm with no upload. The progress dialog,
											// the completion toast, unchecking and the polling
											// reset happen only when it reaches zero.
											mSendMsgCount--;
											if(mSendMsgCount==0){
												mProgressDialog.dismiss();
												Toast.makeText(mContext, "메시지 전송이 완료됐습니다.", Toast.LENGTH_SHORT).show();
												setAllChecked(false);
												if (CommonUtil.isVersionOverKitKat()) {
													Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
												}
											}
										}
										@Override
										public void onFail(VolleyError e) {
											Log.d("CrimSendMessageService", "message upload Fail response: " + e.getLocalizedMessage());
											CrimAppPref.setValue(mContext, "message_sending", false);
											mSendMsgCount--;
											if(mSendMsgCount==0){
												mProgressDialog.dismiss();
												Toast.makeText(mContext, "메시지 전송이 완료됐습니다.", Toast.LENGTH_SHORT).show();
												setAllChecked(false);
												if (CommonUtil.isVersionOverKitKat()) {
													Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
												}
											}
										}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Starts with an empty alarm list of its own.
	 */
	public CustomerAlarmDialog(Context context) {
		super(context);
		mContext = context;
		mAlarmList = new ArrayList<AlarmModel>();
	}
	
	/**
	 * Keeps a reference to the given list, not a copy. The list must not be null, since getCount
	 * and the click handlers call into it.
	 */
	public CustomerAlarmDialog(Context context, ArrayList<AlarmModel> AlarmList) {
		super(context);
		mContext = context;
		mAlarmList = AlarmList;
	}
	

	/**
	 * Send sets the outstanding counter to the number of checked alarms before any send starts,
	 * because callbacks may count down at once. With nothing checked, it does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_alarm_dialog_message_send:
			mSendMsgCount = mCheckedAlarmList.size();
			if(mSendMsgCount > 0){
				mProgressDialog.show();
				if (CommonUtil.isVersionOverKitKat()) {
					// Shortens Soda's observer polling to 20 while sending; the default is
					// restored when the counter reaches zero.
					Soda.setObserverPollingDuration(mContext, 20L);
				}
				for(AlarmModel item : mCheckedAlarmList){
					Gson localGson = new Gson();
					Log.d("AlarmDialog", "checked data = " + localGson.toJson(item));
					// Names and titles are recorded by phone number before sending, so setMessages
					// can find them when the results arrive.
					mRecipientNameMap.put(item.mPhoneNumber, item.mCustomerName);
					if(item.mTitle != null && item.mTitle.length() > 0)
						mTitleMap.put(item.mPhoneNumber, item.mTitle);
					// An alarm with no image URL is sent directly. One with any URL goes through
					// sendMmsMessage so its images are downloaded first.
					if (item.mUrl1 == null && item.mUrl2 == null && item.mUrl3 == null) {
						// message.
						sendSMSMessage(item);
					} else {
						// mms.
						sendMmsMessage(item);
					} 
				}
			}
			break;
		case R.id.button_alarm_dialog_close:
		case R.id.button_alarm_dialog_dialog_close:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("CustomerAlarmDialog", "onItemClick = " + position);
		mAlarmList.get(position).mOpenContent = !mAlarmList.get(position).mOpenContent;
		mAlarmListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows one row per alarm with a checkbox, name, category, D-day badge and a collapsible
	 * content area. Its checkbox clicks update both the alarm's mChecked flag and the dialog's
	 * mCheckedAlarmList.
	 */
	public class AlarmListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<AlarmModel> mAlarmList;
		private final int ALARM_LIST_RESOURCE = R.layout.adapter_alarm_list_dialog;
		
		public class AlarmViewHolder {
			CheckBox mCheckBox;
			TextView mNameTextView;
			TextView mCategoryTextView;
			ImageView mCollapseImage;
			
			TextView mDdayTextView;
			LinearLayout mContentLayout;
			TextView mContentTextView;
			ImageView mContentImageView;
		}
		
		public float scale ;
		int padding5;
		int padding10;
		/**
		 * Padding is derived from screen density. At density 2.0, padding5 = (int)(2 × 2.5) = 5
		 * and padding10 = (int)(8 × 2.5) = 20 pixels; at 3.0 they are 7 and 28.
		 */
		public AlarmListAdapter(Context context, ArrayList<AlarmModel> AlarmList) {
			mContext = context;
			mAlarmList = AlarmList;
			scale = mContext.getResources().getDisplayMetrics().density;
			padding5 = (int) (2 * (scale + 0.5f)); 
			padding10 = (int) (8 * (scale + 0.5f));
		}
		@Override
		public int getCount() {
			return mAlarmList.size();
		}

		@Override
		public AlarmModel getItem(int position) {
			return mAlarmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			AlarmViewHolder viewHolder;
			
			Log.d("AlarmDialog", "AlarmAdapter getView : " + position);
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(ALARM_LIST_RESOURCE, parent, false);
				
				viewHolder = new AlarmViewHolder();
				viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.cb_dialog_alarm_list);
				viewHolder.mNameTextView = (TextView) view.findViewById(R.id.tv_dialog_alarm_list_name);
				viewHolder.mCollapseImage = (ImageView) view.findViewById(R.id.iv_dialog_alarm_list_collapse);
				viewHolder.mCategoryTextView = (TextView) view.findViewById(R.id.tv_dialog_alarm_list_category);
				
				viewHolder.mContentTextView = (TextView) view.findViewById(R.id.tv_dialog_alarm_list_content);
				viewHolder.mDdayTextView = (TextView) view.findViewById(R.id.tv_dialog_alarm_list_dday);
				viewHolder.mContentLayout = (LinearLayout) view.findViewById(R.id.ll_alarm_dialog_content);
				viewHolder.mContentImageView = (ImageView) view.findViewById(R.id.iv_alarm_dialog_attach);
				// The listener is attached once per inflated row and reads the row's current
				// position from the checkbox tag. getView rewrites that tag on each bind, so a
				// recycled row acts on the alarm it now shows.
				viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("AlarmDialog", "AlarmAdapter Checkbox : " + v.getTag());
						int position = Integer.parseInt(v.getTag().toString());
						
						mAlarmList.get(position).mChecked = !mAlarmList.get(position).mChecked;
						
						if (mAlarmList.get(position).mChecked) {
							// The contains check keeps an alarm from being added twice to the
							// checked list.
							if (!mCheckedAlarmList.contains(getItem(position))) mCheckedAlarmList.add(getItem(position));
						} else {
							mCheckedAlarmList.remove(getItem(position));
						}
					}
				});
				view.setTag(viewHolder);					
			} else {
				viewHolder = (AlarmViewHolder) view.getTag();
			}
			
			AlarmModel AlarmModel = getItem(position);
			viewHolder.mNameTextView.setText(AlarmModel.mCustomerName);
			viewHolder.mCategoryTextView.setText(AlarmModel.mCategoryName);
			
			viewHolder.mCheckBox.setChecked(AlarmModel.mChecked);
			viewHolder.mContentTextView.setText(AlarmModel.mContents);
			String text = TimeUtil.convertAnniversaryToDday(0, AlarmModel.mAnniversary);
			viewHolder.mDdayTextView.setText(text);
			// The badge turns pink when the D-day text is exactly "Today" and mint otherwise.
			if(text.equals("Today")){
				viewHolder.mCategoryTextView.setTextColor(mContext.getResources().getColor(R.color.text_today));
				viewHolder.mDdayTextView.setBackgroundResource(R.drawable.bg_round_pink);
			}else{
				viewHolder.mCategoryTextView.setTextColor(mContext.getResources().getColor(R.color.text_dday));
				viewHolder.mDdayTextView.setBackgroundResource(R.drawable.bg_round_mint1);
			}
			// Padding is set after the background resource, because setting a background drawable
			// can replace the view's padding.
			viewHolder.mDdayTextView.setPadding(padding10,padding5,padding10,padding5);
			
			if (AlarmModel.mOpenContent) {
				viewHolder.mContentLayout.setVisibility(View.VISIBLE);
				viewHolder.mCollapseImage.setBackgroundResource(R.drawable.bt_arrow_up);
				// Only mUrl1 is previewed in the expanded row, even when mUrl2 or mUrl3 is set.
				if (AlarmModel.mUrl1 != null) {
					viewHolder.mContentImageView.setVisibility(View.VISIBLE);
					
					CrimImage.downloadImageToImageView(AlarmModel.mUrl1, viewHolder.mContentImageView);
				} else {
					viewHolder.mContentImageView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.mContentLayout.setVisibility(View.GONE);
				viewHolder.mCollapseImage.setBackgroundResource(R.drawable.bt_arrow_dn);
			}
			
			viewHolder.mCheckBox.setTag(position);
			viewHolder.mCheckBox.setChecked(AlarmModel.mChecked);
			// The row background follows mChecked. Because the checkbox listener does not redraw,
			// the color changes on the row's next bind.
			if (AlarmModel.mChecked) {
				view.setBackgroundColor(mContext.getResources().getColor(R.color.alarm_checked));
			} else {
				view.setBackgroundColor(mContext.getResources().getColor(R.color.alarm_unchecked));
			}
			
			return view;
		}
		
		/**
		 * Sets every alarm's flag and nothing else; unlike the dialog's setAllChecked, it neither
		 * touches mCheckedAlarmList nor redraws.
		 */
		public void setAllChecked(boolean isChecked) {
	    	for (int i=0; i<mAlarmList.size(); i++) {
	    		mAlarmList.get(i).mChecked = isChecked;
	    	}
	    }
	    
	}
	
	/**
	 * Builds the text and attachments for one alarm and hands them to Soda.send, with the alarm's
	 * phone number as the only destination. Every alarm goes through here, including those with
	 * images once sendMmsMessage has filled mAttachmentMap with their paths.
	 */
	public void sendSMSMessage(AlarmModel alarm) {
        String message = alarm.mContents;
        // A null body becomes empty so the checks below can run.
        if (message == null || message.length() == 0) message = "";
        
    	// Every occurrence of CHANGE_WORD is replaced by the customer name, or by CHANGE_WORD_NAME
    	// when the name is empty.
    	if (message.contains(CHANGE_WORD)) {
    		if(alarm.mCustomerName.length() > 0)
    			message = message.replace(CHANGE_WORD, alarm.mCustomerName);
    		else
    			message = message.replace(CHANGE_WORD, CHANGE_WORD_NAME);
		} 

        // The message_sending flag stays true until an upload callback or countDownUnsent clears
        // it.
        CrimAppPref.setValue(mContext, "message_sending", true);
        
        try {
        	String[] destinations = {alarm.mPhoneNumber};
        	
        	int attachmentSize = 0;
        	if (alarm.mUrl1 != null) attachmentSize++;
        	if (alarm.mUrl2 != null) attachmentSize++;
        	if (alarm.mUrl3 != null) attachmentSize++;
        	
        	// With neither text nor an image URL nothing is sent, but the alarm still counts down
        	// so the whole send can finish.
        	if ((message.length() == 0) && (attachmentSize == 0)) {
            	Toast.makeText(mContext, "입력된 내용이 없어 문자를 보낼수 없습니다.", Toast.LENGTH_SHORT).show();
            	countDownUnsent();
        	} else {
            	SodaAttachment[] attachments = null;
            	if (attachmentSize > 0) {
            		attachments = new SodaAttachment[attachmentSize];
            		// Slot i takes the i-th URL that is set, in the order mUrl1, mUrl2 and mUrl3.
            		String[] urls = {alarm.mUrl1, alarm.mUrl2, alarm.mUrl3};
            		// Example: with mUrl1 null and mUrl2 and mUrl3 set, attachmentSize is 2. Slot
            		// 0 skips index 0 and takes mUrl2, leaving next at 2, and slot 1 takes mUrl3.
            		// The inner loop stays inside the array because attachmentSize counts exactly
            		// the non-null URLs.
            		int next = 0;
            		for (int i=0; i<attachmentSize; i++) {
            			attachments[i] = new SodaAttachment();
                    	while (urls[next] == null) {
                    		next++;
                    	}
                    	// The URI is the saved path from mAttachmentMap, not the URL itself, so
                    	// the image must already have been downloaded by sendMmsMessage.
                    	attachments[i].mUri = mAttachmentMap.get(urls[next++]);
                    	attachments[i].mType = SodaAttachment.MIME_TYPE_IMAGE_JPEG;
            		}
            	}
            	
				Soda.send(destinations, message, attachments, new SodaCallback() {
					@Override
					public void onComplete(SodaException e, SodaMessage[] messages) {
						Log.d("AlarmDialog Send Message", "Messages = " + messages);
						// The result is handed to mHandler, which receives and handles it on the
						// handler's thread; an exception makes it a failure.
						mHandler.compSendMessages(e == null, messages);
					}
				});
        	}
		} catch (SodaException e) {
			// An exception thrown by send clears the flag, shows the failure toast and counts the
			// alarm down as unsent.
			Log.d("AlarmDialog", "SodaException e: " + e.getLocalizedMessage());
			CrimAppPref.setValue(mContext, "message_sending", false);
			Toast.makeText(mContext, "메시지 전송 실패", Toast.LENGTH_SHORT).show();
			countDownUnsent();
		}
	}

	/**
	 * Counts down a checked alarm that ends without an upload, and ends the send as the upload
	 * callbacks do once none is left.
	 */
	private void countDownUnsent() {
		CrimAppPref.setValue(mContext, "message_sending", false);
		mSendMsgCount--;
		if (mSendMsgCount == 0) {
			mProgressDialog.dismiss();
			Toast.makeText(mContext, "메시지 전송이 완료됐습니다.", Toast.LENGTH_SHORT).show();
			setAllChecked(false);
			if (CommonUtil.isVersionOverKitKat()) {
				Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
			}
		}
	}
	
	/**
	 * Downloads the alarm's image URLs one at a time, in the order mUrl1, mUrl2, mUrl3, skipping
	 * any already in mAttachmentMap. Each callback records the saved path, or an empty string on
	 * error, and calls this method again; once every set URL is mapped, the final branch sends
	 * through sendSMSMessage. With mUrl1 and mUrl3 set, the calls go: download 1, download 3, then
	 * send.
	 */
	private void sendMmsMessage(final AlarmModel alarm) {
		if (alarm.mUrl1 != null && mAttachmentMap.get(alarm.mUrl1) == null) {
			CrimImage.downloadImage(alarm.mUrl1, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mAttachmentMap.put(alarm.mUrl1, "");
					sendMmsMessage(alarm);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// A response without a bitmap is ignored. Only a response carrying a bitmap
					// saves the file and moves on, so the send waits for it.
					if (response != null && response.getBitmap() != null) {
						String url = response.getRequestUrl();
						// The file is named by the last path segment of the request URL; the
						// path is kept under the file id it is looked up by.
						url = url.substring(url.lastIndexOf("/") + 1);
						String imagePath = ImageUtil.saveBitmap(response.getBitmap(), url);
						mAttachmentMap.put(alarm.mUrl1, imagePath);
						sendMmsMessage(alarm);
					}
				}
			});
		} else if (alarm.mUrl2 != null && mAttachmentMap.get(alarm.mUrl2) == null) {
			CrimImage.downloadImage(alarm.mUrl2, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mAttachmentMap.put(alarm.mUrl2, "");
					sendMmsMessage(alarm);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response != null && response.getBitmap() != null) {
						String url = response.getRequestUrl();
						url = url.substring(url.lastIndexOf("/") + 1);
						String imagePath = ImageUtil.saveBitmap(response.getBitmap(), url);
						mAttachmentMap.put(alarm.mUrl2, imagePath);
						sendMmsMessage(alarm);
					}
				}
			});
		} else if (alarm.mUrl3 != null && mAttachmentMap.get(alarm.mUrl3) == null) {
			CrimImage.downloadImage(alarm.mUrl3, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mAttachmentMap.put(alarm.mUrl3, "");
					sendMmsMessage(alarm);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response != null && response.getBitmap() != null) {
						String url = response.getRequestUrl();
						url = url.substring(url.lastIndexOf("/") + 1);
						String imagePath = ImageUtil.saveBitmap(response.getBitmap(), url);
						mAttachmentMap.put(alarm.mUrl3, imagePath);
						sendMmsMessage(alarm);
					}
				}
			});
		} else {
			sendSMSMessage(alarm);
		}
	}
	
	/**
	 * Sets every alarm's checked flag and redraws. Unchecking also empties mCheckedAlarmList,
	 * while checking leaves it as it is. Both the header checkbox and the end of a send call this.
	 */
	public void setAllChecked(boolean isChecked) {
    	for (int i=0; i<mAlarmList.size(); i++) {
    		mAlarmList.get(i).mChecked = isChecked;
    	}
    	
    	if (!isChecked) mCheckedAlarmList.clear();
    	
    	mAlarmListAdapter.notifyDataSetChanged();
    }
}
