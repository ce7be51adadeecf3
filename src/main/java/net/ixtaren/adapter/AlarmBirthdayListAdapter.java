/*
 * Shows birthday alarms as expandable rows, each with the customer name, the category, a day-count
 * badge and a check box. Tapping a row flips the item's mOpenContent flag, and the next redraw
 * then shows or hides its text and attached image. The open state is stored on the AlarmModel
 * objects themselves. Check marks are kept in a boolean array indexed by position, which
 * initCheckedItem creates. getView reads both on every bind, so initCheckedItem has to run before
 * the first row is drawn, and the list must keep its order while marks are held.
 */
package net.ixtaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.data.CrimImage;
import net.ixtaren.model.AlarmModel;
import net.ixtaren.utils.TimeUtil;
import net.ixtaren.utils.VolleyHelper;

public class AlarmBirthdayListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private static final int ALARM_BIRTHDAY_ADAPTER_RES = R.layout.adapter_alarm_birthday_list;

    private Context                         mContext;
    private ArrayList<AlarmModel>           mList;
    private ImageLoader                     mImageLoader;
    /**
     * Day reference passed with each anniversary to TimeUtil.convertAnniversaryToDday; a change
     * through setDateIndex shows on the next redraw.
     */
    private int                             mDateIndex          = 0;
    private ArrayList<AlarmModel>           mCheckedList        = new ArrayList<AlarmModel>();

    public float scale;
    int padding5;
    int padding10;
    private boolean[] isCheckedItem;

    public AlarmBirthdayListAdapter(Context context, ArrayList<AlarmModel> list)
    {
        mContext    = context;
        mList       = list;
        mImageLoader = VolleyHelper.getImageLoader();

        scale       = mContext.getResources().getDisplayMetrics().density;
        // The 0.5 is added to the density before the factor is applied. At density 2.0 this gives
        // (int)(2 × 2.5) = 5 px and (int)(8 × 2.5) = 20 px.
        padding5    = (int) (2.0f * (scale + 0.5f));
        padding10   = (int) (8.0f * (scale + 0.5f));
    }

    public void setDateIndex(int index)
    {
        mDateIndex = index;
    }

    public void initCheckedItem()
    {
        isCheckedItem = new boolean[mList.size()];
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
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View adapterView = convertView;
        AlarmBirthdayViewHolder holder;

        if(adapterView == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapterView = inflater.inflate(ALARM_BIRTHDAY_ADAPTER_RES, parent, false);

            holder = new AlarmBirthdayViewHolder();
            holder.mNameText        = (TextView)adapterView.findViewById(R.id.tv_alarm_birthday_name);
            holder.mCategoryText    = (TextView)adapterView.findViewById(R.id.iv_alarm_category_list_type);
            holder.mDdayText        = (TextView)adapterView.findViewById(R.id.tv_alarm_category_list_anniversary);
            holder.mArrowImage      = (ImageView)adapterView.findViewById(R.id.iv_alarm_birthday_arrow);
            holder.mContentLayout   = (LinearLayout)adapterView.findViewById(R.id.ll_alarm_birthday_content);
            holder.mContentImage    = (ImageView)adapterView.findViewById(R.id.iv_alarm_birthday_attach);
            holder.mContentText     = (TextView)adapterView.findViewById(R.id.tv_alarm_birthday_content);
            holder.mSelectButton    =(CheckBox)adapterView.findViewById(R.id.cb_alarm_select);

            // The listener is attached once per inflated row and reads the position from the tag
            // that each bind rewrites, so a recycled row toggles the mark of the item it currently
            // shows.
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
            holder = (AlarmBirthdayViewHolder) adapterView.getTag();
        }

        AlarmModel item = getItem(position);
        holder.mNameText.setText(item.mCustomerName);
        holder.mCategoryText.setText(item.mCategoryName);

        // D-DAY Check Today and Anniversary
        String dday = TimeUtil.convertAnniversaryToDday(mDateIndex, item.mAnniversary);
        holder.mDdayText.setText(dday);
        // Only an exact "Today" label gets the today color and the pink badge; any other label
        // gets the d-day color and the mint badge, and both branches set both views.
        if(dday.equals("Today"))
        {
            holder.mCategoryText.setTextColor(mContext.getResources().getColor(R.color.text_today));
            holder.mDdayText.setBackgroundResource(R.drawable.bg_round_pink);
        }
        else
        {
            holder.mCategoryText.setTextColor(mContext.getResources().getColor(R.color.text_dday));
            holder.mDdayText.setBackgroundResource(R.drawable.bg_round_mint1);
        }
        // Set after the background, because a background drawable can replace the view's padding
        // with its own.
        holder.mDdayText.setPadding(padding10,padding5,padding10,padding5);

        // Birthday Item Visible or Invisible and Set/Download Image
        if(item.mOpenContent)
        {
            // An expanded row shows the contents text and, only when mUrl1 is non-null, the
            // downloaded attachment. Otherwise the image view is hidden, so a recycled row does
            // not keep showing an earlier item's picture.
            holder.mContentLayout.setVisibility(View.VISIBLE);
            holder.mArrowImage.setBackgroundResource(R.drawable.bt_arrow_up);
            holder.mContentText.setText(item.mContents);

            if(item.mUrl1 != null)
            {
                holder.mContentImage.setVisibility(View.VISIBLE);
                CrimImage.downloadImageToImageView(item.mUrl1, holder.mContentImage);
            }
            else
            {
                holder.mContentImage.setVisibility(View.GONE);
            }
        }
        else
        {
            // Collapsing hides the whole content block. The text and image views inside it keep
            // what they last showed until the row is opened and bound again.
            holder.mContentLayout.setVisibility(View.GONE);
            holder.mArrowImage.setBackgroundResource(R.drawable.bt_arrow_dn);
        }

        holder.mSelectButton.setTag(position);
        // The mark follows the array, also on a recycled row.
        holder.mSelectButton.setChecked(getChecked(position));

        return adapterView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AlarmModel item = getItem(position);
        // mList.get(position) is the same object as item, so this flips the flag that getView
        // reads. notifyDataSetChanged then redraws the visible rows in their new state. This runs
        // only when a list view has this adapter registered as its item-click listener.
        mList.get(position).mOpenContent = !item.mOpenContent;

        notifyDataSetChanged();
    }

    public void setChecked(int position)
    {
        // Flips the mark on each click. A position outside the array created by initCheckedItem
        // throws.
        isCheckedItem[position] = !isCheckedItem[position];
    }
    public boolean getChecked(int position)
    {
        return isCheckedItem[position];
    }
    public ArrayList<AlarmModel> getCheckedItem()
    {
        // Collects the marked alarms in list order by walking the mark array; the result is empty
        // when nothing is marked.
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

    public class AlarmBirthdayViewHolder
    {
        public TextView       mNameText;
        public TextView       mCategoryText;
        public TextView       mDdayText;
        public ImageView      mArrowImage;
        public LinearLayout   mContentLayout;
        public ImageView      mContentImage;
        public TextView       mContentText;
        public CheckBox       mSelectButton;
    }
}
