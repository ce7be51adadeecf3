/*
 * Shows a contact list grouped into sections by the first letter of each name, with a checkbox on
 * every row and a pinned header for the current section. The constructor builds the section tables
 * once from the list, and getView, the SectionIndexer methods and the pinned-header methods all
 * read those tables. Tapping a row flips its flag in a boolean array indexed by list position, and
 * the caller reads the selection back through getCheckedItem. The tables and the array are sized
 * at construction, so positions must stay within the original list size.
 */
package net.ixtaren.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixtaren.R;
import net.ixtaren.model.CrimContactModel;

public class PinnedListViewAdapter extends BaseAdapter implements SectionIndexer,  PinnedHeaderListView.PinnedHeaderInterface {
	private ArrayList<CrimContactModel> mList = null;
	private Context mContext = null;
	private String[] sections = null;
	/**
	 * Holds the start position of each section in section order, and is also used to tell whether
	 * a row begins a section.
	 */
	private Integer[] positionForSections = null;
	private int[] sectionForPositions = null;
	private boolean[] isCheckedItem;
    private LinearLayout headerLayout;

    private TextView headerView;

	private static class ItemHolder{

		public LinearLayout mHeaderLayout;
		public RelativeLayout mBodyLayout;
		
		public TextView textViewHeader = null;

		public TextView mContactName;
		public TextView mContactNumber;
		public CheckBox mContactCheck = null;
	}	

	public PinnedListViewAdapter(Context context, ArrayList<CrimContactModel> list) {
		mContext = context;
		mList = list;
		isCheckedItem = new boolean[mList.size()];
		setupSections();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CrimContactModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        ItemHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_list, null);
            holder = new ItemHolder();

            holder.mHeaderLayout = (LinearLayout)v.findViewById(R.id.ll_contact_header_layout);
            holder.textViewHeader = (TextView) v.findViewById(R.id.tv_contact_header);

            holder.mBodyLayout = (RelativeLayout)v.findViewById(R.id.rl_contact_body_layout);
            // The listener is attached once per inflated row. It reads the position from the body
            // layout's tag, which getView resets on every bind, so tapping a recycled row toggles
            // the item that row currently shows.
            holder.mBodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(Integer.parseInt(v.getTag().toString()));
                    notifyDataSetChanged();
                }
            });
            holder.mContactCheck = (CheckBox)v.findViewById(R.id.cb_contact_select);
            holder.mContactName = (TextView) v.findViewById(R.id.tv_contact_name);
            holder.mContactNumber = (TextView) v.findViewById(R.id.tv_contact_phone_number);
            v.setTag(holder);

        } else
            holder = (ItemHolder) v.getTag();

        // Only the first row of each section shows the inline header. The other rows set it to
        // GONE so that it takes no space.
        if (isSectionHeaderView(position))
            {
                holder.mHeaderLayout.setVisibility(View.VISIBLE);
                holder.textViewHeader.setText((getSections()[getSectionForPosition(position)]).toString());
            } else {
            holder.mHeaderLayout.setVisibility(View.GONE);
        }

        CrimContactModel contact = getItem(position);
        holder.mBodyLayout.setTag(position);
        holder.mContactName.setText(contact.mName);
        holder.mContactNumber.setText(PhoneNumberUtils.formatNumber(contact.mMobileNumber));
        holder.mContactCheck.setChecked(isCheckedItem[position]);

        return v;
	}

	public void setChecked(int position) {
		isCheckedItem[position] = !isCheckedItem[position];
	}

    public boolean getChecked(int position) {
        return isCheckedItem[position];
    }
    
	public ArrayList<Integer> getCheckedItem() {
		int size = isCheckedItem.length;
		ArrayList<Integer> mCheckedList = new ArrayList<Integer>();

		for (int i=0; i < size; i++) {
			if (isCheckedItem[i]) {
				mCheckedList.add(i);
			}
		}
		return mCheckedList;
	}

	public void setCheckedAll(boolean isSelectAll) {
		for (int i = 0; i < isCheckedItem.length; i++) {
			isCheckedItem[i] = isSelectAll;
		}
	}

    /**
     * Returns 2 when the next row starts a new section and 0 otherwise. For example, with sections
     * starting at 0 and 2, position 1 gives 2 and position 2 gives 0.
     */
    @Override
    public int getPinnedHeaderState(int position) {
    	int realPosition = position;
    	if (isSectionHeaderView(realPosition + 1))
		{
    		return 2;
		}else{
			return 0;
			}
    }

	@Override
	public View getPinnedHeaderView(int position) {
		// The header row is inflated once and then reused, and later calls change only its text to
		// the section of the given position.
		if(headerView == null) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_list, null);
            headerLayout = (LinearLayout)v.findViewById(R.id.ll_contact_header_layout);
			headerView = (TextView) v.findViewById(R.id.tv_contact_header);
		}

		headerView.setText((getSections()[getSectionForPosition(position)]).toString());
		return headerLayout;
	}

	/**
	 * Consecutive items with the same index letter are grouped into one section, so the list must
	 * already be sorted by name for each letter to form a single section. For names Ann, Amy and
	 * Bob this gives sections A and B, positionForSections 0 and 2, and sectionForPositions 0, 0
	 * and 1.
	 */
	private void setupSections() {
		List<Object> sectionList = new ArrayList<Object>();
		List<Integer> sectionPositionList = new ArrayList<Integer>();

		int pos = 0;
		String prevIndexName = null;

		sectionForPositions = new int[mList.size()];

		for(CrimContactModel item  : mList) {
			String indexName = Direct(item.mName);

			if(prevIndexName == null || !prevIndexName.equals(indexName)) {
				sectionList.add(indexName);
				sectionPositionList.add(pos);
			}
			prevIndexName = indexName;
			sectionForPositions[pos] = sectionList.size() - 1;
			++pos;
        }

		sections = new String[sectionList.size()];
		positionForSections = new Integer[sectionPositionList.size()];
		sections = sectionList.toArray(sections);
		positionForSections = sectionPositionList.toArray(positionForSections);
	}

	/**
	 * Does a linear scan over the section start positions, which runs for every bound row and for
	 * every pinned-header check.
	 */
	private boolean isSectionHeaderView(int position) {
		boolean result = false;
		for(int pos : positionForSections) {
			if(pos == position)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		return positionForSections[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionForPositions[position];
	}

	/**
	 * Returns the index letter for a name: the initial consonant for a Hangul syllable, and
	 * otherwise the first character as a string. It reads charAt(0), so an empty name throws and a
	 * null name fails.
	 */
	public String Direct(String name) {
		char firstChar = name.charAt(0);
		String chosung = null;
		// Hangul syllables: 588 syllables share each initial consonant
		if (firstChar >= 0xAC00 && firstChar <= 0xD7A3) {
			// The result runs from 0 to 18. Paired indices such as 0 and 1 map to one letter, so
			// names starting with either one fall into the same section.
			int initialIndex = (firstChar - 0xAC00) / 588;
			switch (initialIndex) {
				case 0 : case 1 :
					chosung = "ㄱ";
					break;
				case 2 :
					chosung = "ㄴ";
					break;
				case 3 : case 4 : 
					chosung = "ㄷ";
					break;
				case 5 :
					chosung = "ㄹ";
					break;
				case 6 :
					chosung = "ㅁ";
					break;
				case 7 : case 8 :
					chosung = "ㅂ";
					break;
				case 9 : case 10 :
					chosung = "ㅅ";
					break;
				case 11 :
					chosung = "ㅇ";
					break;
				case 12 : case 13 :
					chosung = "ㅈ";
					break;
				case 14 :
					chosung = "ㅊ";
					break;
				case 15 :
					chosung = "ㅋ";
					break;
				case 16 :
					chosung = "ㅌ";
					break;
				case 17 :
					chosung = "ㅍ";
					break;
				case 18 :
					chosung = "ㅎ";
					break;

				default:
					break;
			}
		// 숫자인경우
		} else if (firstChar >= 0x30 && firstChar <= 0x39) { 
			int numCode = firstChar - 0x30;
			chosung = String.valueOf(numCode);
		} else {
			chosung = String.valueOf(firstChar);
		}
		return chosung;
	}
}
