/*
 * Shows a list of alarms where each row has the customer name, the category, a day-count badge and
 * a check box. Check marks live in a boolean array that runs parallel to the list. getView binds a
 * row and reads the mark for its position, a check box click flips that mark through setChecked,
 * and getCheckedItem later collects the marked alarms. initCheckedItem must run before any row is
 * drawn, because the array is null until then. The array's length is fixed at the list size at
 * that moment, and marks are matched to items by index only.
 */
package net.ixtaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.model.AlarmModel;
import net.ixtaren.utils.TimeUtil;

public class AlarmAllListAdapter extends ArrayAdapter<AlarmModel>
{
    // Alarm Type and Icon Define
    public static String ALARM_TYPE_BIRTHDAY    = "B";
    public static String ALARM_TYPE_EXPIRE      = "E";
    public static int ALARM_TYPE_BIRTHDAY_ICON  = R.drawable.ico_birthday;
    public static int ALARM_TYPE_EXPIRE_ICON    = R.drawable.ico_deadline;

    /**
     * Day reference passed with each anniversary to TimeUtil.convertAnniversaryToDday; a change
     * through setIndexDay shows on the next redraw.
     */
    private int mIndexDay = 0;
    private Context mContext;
    private int mResourceId;
    private ArrayList<AlarmModel> mList;
    public float scale;
    int padding5;
    int padding10;
    private boolean[] isCheckedItem;

    public AlarmAllListAdapter(Context context, int resource, ArrayList<AlarmModel> list)
    {
        super(context, resource, list);

        mContext    = context;
        mResourceId = resource;
        mList       = list;

        scale       = mContext.getResources().getDisplayMetrics().density;
        // Half a unit is added to the density before scaling. At density 2.0 this gives (int)(2 ×
        // 2.5) = 5 px vertical and (int)(8 × 2.5) = 20 px horizontal; at density 3.0 it gives 7
        // and 28.
        padding5    = (int) (2.0f * (scale + 0.5f));
        padding10   = (int) (8.0f * (scale + 0.5f));
    }

    public void setIndexDay(int day)
    {
        mIndexDay = day;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public AlarmModel getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View adapterView = convertView;
        PersonViewHolder holder;

        if (adapterView == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapterView = inflater.inflate(mResourceId, parent, false);

            holder = new PersonViewHolder();
            holder.mNameView        = (TextView)adapterView.findViewById(R.id.tv_alarm_all_list_name);
            holder.mTypeTextView    = (TextView)adapterView.findViewById(R.id.iv_alarm_all_list_type);
            holder.mTypeDateView    = (TextView)adapterView.findViewById(R.id.tv_alarm_all_list_anniversary);
            holder.mSelectButton    =(CheckBox)adapterView.findViewById(R.id.cb_alarm_all_list_select);
            // The listener is set once per inflated row, so it reads the position from the tag
            // that getView rewrites on every bind instead of capturing one. The tag holds an
            // Integer, which is parsed back through its string form.
            holder.mSelectButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int id = Integer.parseInt(v.getTag().toString());
                    setChecked(id);
                }
            });
            adapterView.setTag(holder);
        }
        else
        {
            holder  = (PersonViewHolder)adapterView.getTag();
        }

        AlarmModel item = getItem(position);
        holder.mNameView.setText(item.mCustomerName);
        holder.mTypeTextView.setText(item.mCategoryName);

        String dday = TimeUtil.convertAnniversaryToDday(mIndexDay, item.mAnniversary);
        holder.mTypeDateView.setText(dday);

        // Only a label that comes back as exactly "Today" gets the today color and the pink badge;
        // every other label gets the d-day color and the mint badge. Both branches set both views,
        // so a recycled row never keeps the other style.
        if(dday.equals("Today"))
        {
            holder.mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_today));
            holder.mTypeDateView.setBackgroundResource(R.drawable.bg_round_pink);
        }
        else
        {
            holder.mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_dday));
            holder.mTypeDateView.setBackgroundResource(R.drawable.bg_round_mint1);
        }
        // Applied after the background, because setting a background drawable can replace the
        // view's padding with the drawable's own.
        holder.mTypeDateView.setPadding(padding10,padding5,padding10,padding5);

        holder.mSelectButton.setTag(position);
        // The mark follows the array, so a recycled row shows its current item's mark.
        holder.mSelectButton.setChecked(getChecked(position));

        return adapterView;
    }

    public class PersonViewHolder
    {
        public TextView mNameView;
        public TextView mTypeTextView;
        public TextView mTypeDateView;
        public CheckBox mSelectButton;
    }

    public void initCheckedItem()
    {
        isCheckedItem = new boolean[mList.size()];
    }
    public void setChecked(int position)
    {
        // Flips the mark rather than setting it, so each click toggles it. A position at or past
        // the array length throws.
        isCheckedItem[position] = !isCheckedItem[position];
    }
    public boolean getChecked(int position)
    {
        return isCheckedItem[position];
    }
    public ArrayList<AlarmModel> getCheckedItem()
    {
        // Walks the mark array rather than the list, so the alarms come back in list order, and an
        // empty list comes back when nothing is marked.
        int size        = isCheckedItem.length;
        ArrayList<AlarmModel> mCheckedList = new ArrayList<AlarmModel>();
        for(int i=0; i<size; i++)
        {
            if(isCheckedItem[i])
            {
                mCheckedList.add(getItem(i));
            }
        }
        return mCheckedList;
    }
}
