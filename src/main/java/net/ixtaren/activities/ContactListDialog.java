/*
 * Shows a modal dialog that compares a selected contact list against a total count and lists each
 * selected contact with a running number, name and formatted phone number. The constructors store
 * the list and the total. onCreate then builds the window and the two coloured summaries, and
 * hands the same list to the inner adapter, which the ListView reads row by row. Both close
 * buttons dismiss the dialog through onClick. An empty list swaps the ListView for an empty-state
 * layout.
 */
package net.ixtaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.model.CrimContactResModel;

public class ContactListDialog extends Dialog implements OnClickListener{

	private Context mContext;
	private TextView mDescTextTop;
	private TextView mDescTextBottom;
	private Button mTitleCloseButton;
	private Button mBottomCloseButton;
	private ListView mListView;
	private ContactDialogAdapter mAdapter;
	private ArrayList<CrimContactResModel> mList;
	private RelativeLayout mEmptyLayout;
	/**
	 * Total count that list.size() is compared against in both summaries; it stays 0 when the
	 * one-argument constructor is used.
	 */
	private int mAllListCount = 0;
	/**
	 * Starts with an empty list, so onCreate will show the empty-state layout instead of rows.
	 */
	public ContactListDialog(Context context) {
		super(context);
		mContext = context;
		mList = new ArrayList<CrimContactResModel>();
	}
	
	/**
	 * The list is kept by reference and later handed to the adapter as is, so both read the same
	 * collection.
	 */
	public ContactListDialog(Context context,ArrayList<CrimContactResModel> list, int allLength) {
		super(context);
		mContext = context;
		mList = list;
		mAllListCount = allLength;
	}


	/**
	 * Both the title and bottom buttons register this dialog as their listener, so a click on
	 * either one just dismisses it.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dims the screen behind the dialog to 80 percent; the transparent background below lets
        // only the inflated layout show.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The framework requires requestWindowFeature before setContentView; calling it afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_contact_list);
		
		mTitleCloseButton = (Button)findViewById(R.id.button_contact_dialog_close);
		mTitleCloseButton.setOnClickListener(this);
		mBottomCloseButton = (Button)findViewById(R.id.button_contact_dialog_ok);
		mBottomCloseButton.setOnClickListener(this);
		mDescTextTop = (TextView)findViewById(R.id.tv_contact_dialog_decription);
		
		// Example: with a total of 120 and 45 listed contacts, msg1_1 carries 120 and msg1_2
		// carries " 45" followed by the suffix string.
		String msg1_1 = mContext.getResources().getString(R.string.contacts_dialog_desc_1) + " " + mAllListCount + mContext.getResources().getString(R.string.contacts_dialog_desc_2);
		String msg1_2 = " " + mList.size() + "명";
		String msg1_3 = mContext.getResources().getString(R.string.contacts_dialog_desc_3);
		String msg1_3_1 = mContext.getResources().getString(R.string.contacts_dialog_desc_3_1);
		// Html.fromHtml turns the font tags into coloured spans: only the count segment gets
		// #6dc4bb, the rest #cccccc, and br starts a second line.
		mDescTextTop.setText(Html.fromHtml("<font color='#cccccc'>" + msg1_1 + "</font><font color='#6dc4bb'>" + msg1_2 + "</font><font color='#cccccc'>" + msg1_3 + "<br>" + msg1_3_1 + "</font>"));

		mDescTextBottom = (TextView)findViewById(R.id.tv_contact_dialog_description_2);
		
		// Unselected count is total minus listed, e.g. 120 - 45 = 75, which becomes the
		// highlighted segment of the bottom text.
		int unSelectedContact = mAllListCount - mList.size();
		String msg2_1 = mContext.getResources().getString(R.string.contacts_dialog_desc_4) + " " + mList.size() +  mContext.getResources().getString(R.string.contacts_dialog_desc_5);
		String msg2_2 = " " + unSelectedContact  + "명";
		String msg2_3 = mContext.getResources().getString(R.string.contacts_dialog_desc_6);
		String msg2_3_1 = mContext.getResources().getString(R.string.contacts_dialog_desc_6_1);
		mDescTextBottom.setText(Html.fromHtml("<font color='#cccccc'>" + msg2_1 + "</font><font color='#6dc4bb'>" + msg2_2 + "</font><font color='#cccccc'>" + msg2_3 + "<br>" + msg2_3_1 + "</font>"));

		mListView = (ListView)findViewById(R.id.lv_contact_dialog);
		mAdapter = new ContactDialogAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		
		mEmptyLayout = (RelativeLayout)findViewById(R.id.rl_contact_list_empty) ;
		
		// An empty list hides the ListView and shows the empty layout; otherwise the layout's own
		// visibility settings stand.
		if(mList.size()==0) {
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapter that reads straight from the list it is given, without copying, so its count follows
	 * that list's current size.
	 */
	public class ContactDialogAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CrimContactResModel> mList;
		/**
		 * Holds the three TextViews of one row; it is stored as the row's tag so recycled rows
		 * skip findViewById.
		 */
		public class ViewHolder {
			TextView mIndex;
			TextView mName;
			TextView mPhone;
		}
		
		private final int CONTACT_DIALOG_ADAPTER_RES = R.layout.adapter_contact_dialog;
		
		public ContactDialogAdapter(Context context, ArrayList<CrimContactResModel> list) {
			this.mContext = context;
			this.mList = list;
		}
		
		@Override
		public int getCount() {
			return this.mList.size();
		}

		@Override
		public CrimContactResModel getItem(int position) {
			return this.mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, so ids are not stable if the list changes.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = null;
			ViewHolder viewHolder = null;
			
			// Inflates a new row only when the ListView has no recycled view to offer.
			if(convertView==null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(CONTACT_DIALOG_ADAPTER_RES, parent, false);
				// Returning true consumes every touch on the row, so rows neither highlight nor
				// pass touches on to the list.
				view.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						return true;
					}
				});
				viewHolder = new ViewHolder();
				viewHolder.mIndex = (TextView)view.findViewById(R.id.tv_contact_adapter_index);
				viewHolder.mName =(TextView)view.findViewById(R.id.tv_contact_adapter_name);
				viewHolder.mPhone = (TextView)view.findViewById(R.id.tv_contact_adapter_phone);
				
				view.setTag(viewHolder);
			}else{
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}

			CrimContactResModel model= (CrimContactResModel)getItem(position);
			
			// The shown index is one-based: position 0 displays 1.
			viewHolder.mIndex.setText(Integer.toString(position+1));
			viewHolder.mName.setText(model.mName);
			// The number is formatted by the platform's PhoneNumberUtils before display.
			viewHolder.mPhone.setText(PhoneNumberUtils.formatNumber(model.mPhoneNumber));

			return view;
		}
	}

}
