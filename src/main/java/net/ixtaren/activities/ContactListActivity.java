/*
 * Shows the phone's contacts as a multi-select list and uploads the chosen ones to the server. A
 * background thread reads phone rows into mContactList, attaches group memberships to those
 * models, then posts a message so the main-thread handler builds the adapter. Checked adapter
 * indices point into mContactList; syncContacts turns them into one upload request and, by
 * response code, shows a duplicates dialog, a toast or the server's comment. The activity
 * registers itself in the shared actList, so finishing every activity also closes it.
 */
package net.ixtaren.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.ixtaren.R;
import net.ixtaren.adapter.PinnedHeaderListView;
import net.ixtaren.adapter.PinnedListViewAdapter;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimSyncContact;
import net.ixtaren.model.CrimContactGroupModel;
import net.ixtaren.model.CrimContactModel;
import net.ixtaren.model.CrimContactResModel;
import net.ixtaren.responses.SyncContactRes;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.NumberUtil;

public class ContactListActivity extends BaseActivity {

	private PinnedHeaderListView mListView;
	private PinnedListViewAdapter mListAdapter;
	/**
	 * Filled only by the loading thread; adapter positions and checked indices refer to this
	 * list's order.
	 */
	private ArrayList<CrimContactModel> mContactList = new ArrayList<CrimContactModel>();
	/**
	 * Hides the inherited mContext; both refer to this activity once onCreate has run.
	 */
	private Context mContext;

	private Button mTitleBackButton;
	private Button mSelectAllButton;
	private TextView mTitleText;

	private Button mOkButton;
	private Button mCancelButton;

	private CrimProgressDialog mProgress;

	/**
	 * Set by syncContacts to the number of checked rows, before its empty check; the batched path
	 * passes it to the result dialog.
	 */
	private int mTotalSyncContactSize = 0;
	/**
	 * Outstanding batch requests for syncContactTransaction; the response that brings it to zero
	 * ends the upload.
	 */
	private int mDividedCount = 0;
	/**
	 * Collects customers from every 201 batch response so one dialog can list them all.
	 */
	private ArrayList<CrimContactResModel> mDuplicatedContactList = new ArrayList<CrimContactResModel>();
	
	private final int MAX_CONTACT_COUNT = 100;
	
	/**
	 * Message codes that mContactHandler switches on.
	 */
	private final int GET_CONTACT_MODE = 0;
	private final int GET_GROUP_MODE = 1;
	private final int MAKE_CONTACT_GROUP = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actList.add(this);

		// Must come before setContentView, since Android throws if a window feature is requested
		// after content is added; setFeatureInt then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_contacts_list);

		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.crim_title_bar);
		
		mTitleBackButton = (Button) findViewById(R.id.title_back_button);
		// On this screen the title bar shows select-all in place of the back button.
		mTitleBackButton.setVisibility(View.GONE);
		
		mSelectAllButton = (Button) findViewById(R.id.title_select_all_button);
		mSelectAllButton.setVisibility(View.VISIBLE);
		mSelectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state is the select-all flag, so each tap flips it and
				// applies it to every row.
				mSelectAllButton.setSelected(!mSelectAllButton.isSelected());
				setSelectAll(mSelectAllButton.isSelected());
			}
		});
		
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.contacts_title);

		mContext = this;
		mListView = (PinnedHeaderListView) findViewById(R.id.lv_contacts_list);

		mOkButton = (Button) findViewById(R.id.contact_add_button);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder syncContactDialog = new AlertDialog.Builder(mContext);
				syncContactDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The upload starts only after the user accepts the confirmation message.
						syncContacts();
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setMessage("문자작성 시 사용할 이름치환(8byte, 4글자)이 추가로 등록되며, 웹에 접속한 후 '고객관리>고객정보'에서 확인할 수 있습니다.").show();
			}
		});
		
		mCancelButton = (Button) findViewById(R.id.contact_cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// This dialog covers loading and stays up until setContactGroups dismisses it.
		if (mProgress == null) {
			mProgress = new CrimProgressDialog(mContext);
			mProgress.setDescriptionText("주소록 로딩중...");
		}

		if (mProgress != null) {
			mProgress.show();
		}

		// Started once per activity instance; a Thread object cannot be started twice.
		mContactThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		actList.remove(this);
		// The loading thread may still answer; its dialog is closed with the window and a
		// message still queued is dropped.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		mContactHandler.removeCallbacksAndMessages(null);
	}
	
	private void setSelectAll(boolean isSelectAll) {
		mListAdapter.setCheckedAll(isSelectAll);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs off the main thread. Contacts are read before groups because setGroupId matches
	 * membership rows against the models getContactList has already added.
	 */
	private Thread mContactThread = new Thread(new Runnable() {
		public void run() {
			getContactList();
			getContactGroup();
			Message msg = new Message();
			msg.what = MAKE_CONTACT_GROUP;
			mContactHandler.sendMessage(msg);
		}
	});
	
	/**
	 * Built during field setup on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mContactHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case GET_CONTACT_MODE:
				getContactList();
				break;
			case GET_GROUP_MODE:
				getContactGroup();
				break;
			case MAKE_CONTACT_GROUP:
				setContactGroups();
				break;
			}
		}
	};

	private void getContactGroup() {
		Uri uri = Groups.CONTENT_URI;
		String[] projection = new String[] { Groups._ID, Groups.TITLE };

		// For each group row, setGroupId runs its own membership query.
		Cursor c = this.getContentResolver().query(uri, projection, null, null, Groups._ID + " COLLATE LOCALIZED ASC");
		while (c.moveToNext()) {
			setGroupId(c.getString(0) // _id
					, c.getString(1)); // title
		}
		c.close();
	}
	
	private void getContactList() {
		Uri uri = Phone.CONTENT_URI;
		String[] projection = new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };

		// Sorting by name places rows of the same person next to each other, which the duplicate
		// check below relies on.
		Cursor c = this.getContentResolver().query(uri, projection, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		String prePhoneName = "";
		String prePhoneNumber = "";
		if (c.moveToFirst()) {
			do {
				// Removing separators makes "12-34" and "1234" compare equal, both in the number
				// check and in duplicate detection.
				String number = PhoneNumberUtils.stripSeparators(c.getString(2)); // number
				Log.d("ContactListActivity", "contact id = " + c.getString(0) + "\\number = " + number);

				if (NumberUtil.checkPhoneNumber(number)) {
					CrimContactModel contactModel = new CrimContactModel();
					contactModel.setContactId(c.getString(0));
					contactModel.setName(c.getString(1));
					contactModel.setMobileNumber(number);

					// Skips a row only when both name and number equal the last kept row. Example:
					// rows (Kim, 1234), (Kim, 12-34), (Kim, 5678) keep the first and third; (Kim,
					// 1234), (Kim, 5678), (Kim, 1234) keep all three, since only the previous kept
					// row is compared.
					if (!(prePhoneName.equals(c.getString(1))) || !(prePhoneNumber.equals(number))) {
						prePhoneName = c.getString(1);
						prePhoneNumber = number;
						mContactList.add(contactModel);
					}
				}
			} while (c.moveToNext());
		}
		c.close();
	}

	private void setGroupId(String groupId, String groupName) {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.CONTACT_ID };
		// Matches group membership rows whose DATA1 equals the group id taken from the Groups
		// cursor; other kinds of data row keep other values in DATA1.
		String selection = ContactsContract.Data.DATA1 + " = " + groupId + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
		
		// The mimetype is bound as an argument, so only group membership rows match.
		Cursor c = this.getContentResolver().query(uri, projection, selection,
				new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }, null);
		c.getCount();
		
		while (c.moveToNext()) {
			Log.d("ContactListActivity", "setGroupId : contactId = " + c.getString(1));
			// Every model with this contact id gets the group, so a contact kept with two numbers
			// carries it on both rows; each member row scans the whole list.
			for (CrimContactModel item : mContactList) {
				if (item.mContactId.equals(c.getString(1))) {
					CrimContactGroupModel addGroup = new CrimContactGroupModel();
					addGroup.mGroupId = groupId;
					addGroup.mGroupName = groupName;
					item.addGroup(addGroup);
				}
			}		
		}
		c.close();
	}
	
	/**
	 * Reached through the handler on the main thread, after both reads have finished.
	 */
	public void setContactGroups() {
		for (CrimContactModel contact : mContactList) {
			contact.setGroups();
		}
		
		if (mProgress != null) {
			mProgress.dismiss();
		}
		
		mListAdapter = new PinnedListViewAdapter(mContext, mContactList);
		
		mListView.setAdapter(mListAdapter);
		// Multiple choice lets the adapter track several checked rows for syncContacts.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		mListAdapter.notifyDataSetChanged();
	}

	public void syncContacts() {
		// Indices are positions in mContactList, since the adapter was built from it; with none
		// checked the method returns before any dialog or request.
		ArrayList<Integer> checkedListIndex = mListAdapter.getCheckedItem();
		mTotalSyncContactSize = checkedListIndex.size();

		if (checkedListIndex.size() == 0) {
			return;
		}

		ArrayList<CrimContactModel> selectedContacts = null;
		Iterator<Integer> iterator = null;

		if (checkedListIndex.size() > 0) {
			selectedContacts = new ArrayList<CrimContactModel>();
			iterator = checkedListIndex.iterator();
		}

		while (iterator.hasNext()) {
			Integer index = iterator.next();
			selectedContacts.add(mContactList.get(index));
		}
		
		final int selectedCount = selectedContacts.size();

		// A new dialog replaces mProgress; the loading dialog was already dismissed in
		// setContactGroups.
		mProgress = new CrimProgressDialog(mContext);
		mProgress.setDescriptionText("웹 주소록에 등록중");;
		mProgress.show();
		CrimSyncContact.syncContact(selectedContacts, new TransactionCallback<SyncContactRes>() {

			@Override
			public void onFail(VolleyError error) {
				Log.d("CrimContactSync", "Error = " + error);
				// On a failed request only the dialog closes; the screen and the checked rows stay
				// as they are.
				mProgress.dismiss();
			}

			@Override
			public void onSuccess(SyncContactRes response) {
				Gson gson = new Gson();
				String result = gson.toJson(response);
				Log.d("CrimContactSync", "result = " + result);
				mProgress.dismiss();
				// Selection is cleared for every response code, before the code is checked.
				setSelectAll(false);
				
				// On 201 the customers returned in the response are listed along with the selected
				// count, and closing that dialog leaves the screen.
				if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_201) {
					ArrayList<CrimContactResModel> contactList = new ArrayList<CrimContactResModel>();
					Collections.addAll(contactList, response.mCustomers);
					ContactListDialog completeDialog = new ContactListDialog(mContext, contactList, selectedCount);
					completeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onBackPressed();
						}
					});
					completeDialog.show();
				} else if (response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
					Toast.makeText(mContext, "고객 주소록 등록이 완료됐습니다.", Toast.LENGTH_SHORT).show();
					onBackPressed();
				} else {
					// Any other code keeps the screen open and shows the server's comment.
					Toast.makeText(mContext, response.mResponseCode.mComment, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Batched upload path: mDividedCount must already equal the number of requests sent. With 3
	 * batches the responses bring it to 2, 1 and then 0, and only the last one closes the dialog
	 * and shows the result.
	 */
	private void syncContactTransaction(ArrayList<CrimContactModel> selectedContacts) {
		CrimSyncContact.syncContact(selectedContacts, new TransactionCallback<SyncContactRes>() {

			@Override
			public void onSuccess(SyncContactRes response) {

				Gson gson = new Gson();
				String result = gson.toJson(response);
				Log.d("CrimContactSync", "result = " + result);

				mDividedCount--;
				
				if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_201) {
					Collections.addAll(mDuplicatedContactList, response.mCustomers);
				}
				
				// Completion work runs once, for whichever response arrives last.
				if(mDividedCount == 0) {
					mProgress.dismiss();
					setSelectAll(false);
				}
				
				// If any batch returned customers, the combined list is shown against the total
				// checked count; otherwise a toast confirms and the screen closes.
				if(mDividedCount == 0 && mDuplicatedContactList.size() > 0) {
					ContactListDialog completeDialog = new ContactListDialog(mContext, mDuplicatedContactList, mTotalSyncContactSize);
					completeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onBackPressed();
						}
					});
					completeDialog.show();
				} else if(mDividedCount == 0 && mDuplicatedContactList.size() == 0) {
					Toast.makeText(mContext, "고객 주소록 등록이 완료됐습니다.", Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			}

			@Override
			public void onFail(VolleyError e) {
				mProgress.dismiss();
			}

		});
	}
	
}
