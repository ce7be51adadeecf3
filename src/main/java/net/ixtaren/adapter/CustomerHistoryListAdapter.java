/*
 * Binds a list of CrimActivity records to rows that show a name, a formatted phone number and a
 * history timestamp. The adapter keeps the caller's list by reference, so its count and items
 * follow that list, and the caller must call notifyDataSetChanged after changing it. getView
 * reuses recycled rows through a holder kept in each view's tag, so a row's three TextViews are
 * looked up only when it is first inflated.
 */
package net.ixtaren.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.model.CrimActivity;
import net.ixtaren.utils.TimeUtil;

public class CustomerHistoryListAdapter extends BaseAdapter {

    private final int HISTORY_LIST_ADAPTER_RESOURCE = R.layout.adapter_customer_history_list;

	private Context mContext;
	private ArrayList<CrimActivity> mList;

	public CustomerHistoryListAdapter(Context context, ArrayList<CrimActivity> mPersonList) {
		super();

		mContext = context;
		mList = mPersonList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CrimActivity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HistoryPersonListViewHolder viewHolder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // list without being added to it a second time.
            view = inflater.inflate(HISTORY_LIST_ADAPTER_RESOURCE, parent, false);

            viewHolder = new HistoryPersonListViewHolder();
            viewHolder.mNameView = (TextView) view.findViewById(R.id.tv_customer_history_list_name);
            viewHolder.mPhoneNumberView = (TextView) view.findViewById(R.id.tv_customer_history_list_phone);
            viewHolder.mDateView = (TextView) view.findViewById(R.id.tv_customer_history_list_date);
            view.setTag(viewHolder);
		} else {
            viewHolder = (HistoryPersonListViewHolder)view.getTag();

        }

        // Every bind overwrites all three fields, so a recycled row shows nothing left over from
        // the item it held before.
        CrimActivity person = getItem(position);
        viewHolder.mNameView.setText(person.mName);
        viewHolder.mPhoneNumberView.setText(PhoneNumberUtils.formatNumber(person.mPhoneNumber));
        viewHolder.mDateView.setText(TimeUtil.getHistoryDateTime(person.mDateTime));

		return view;
	}

    private class HistoryPersonListViewHolder {
        public TextView mNameView;
        public TextView mPhoneNumberView;
        public TextView mDateView;
    }
}
