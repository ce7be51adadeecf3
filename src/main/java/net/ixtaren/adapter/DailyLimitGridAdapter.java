/*
 * Shows a fixed grid of ten cells labelled 1 to 10 and colours the first cells up to a daily
 * limit. The limit is set from outside by setDailyLimitCount and read only in getView, so it takes
 * effect on the next redraw.
 */
package net.ixtaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.ixtaren.R;

public class DailyLimitGridAdapter extends BaseAdapter {

    private final int ADAPTER_RESOURCE_ID = R.layout.adapter_daily_limit;
    private final int mMaxLimitCount = 10;
    private Context mContext;
    private int mLimitCount = 0;
    
    public DailyLimitGridAdapter(Context context) {
        mContext = context;
        mLimitCount = 0;
    }
    
    @Override
    public int getCount() {
        return mMaxLimitCount;
    }

    @Override
    public Object getItem(int position) {
        return position + 1;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DailyLimitViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(ADAPTER_RESOURCE_ID, parent, false);
            
            holder = new DailyLimitViewHolder();
            holder.mCountTextView = (TextView)view.findViewById(R.id.tv_daily_limit_count);
            view.setTag(holder);
        } else {
            holder = (DailyLimitViewHolder)view.getTag();
        }
        
        String _currentLimitCount = String.valueOf(getItem(position));
        holder.mCountTextView.setText(_currentLimitCount);
        
        // With a limit of 3, positions 0 to 2 (labels 1 to 3) get the over colour and positions 3
        // to 9 get the under colour. A limit of zero or less colours every cell as under, and 10
        // or more colours them all as over.
        if (mLimitCount > 0 && position < mLimitCount) {
            
            holder.mCountTextView.setBackgroundColor(mContext.getResources().getColor(R.color.daily_limit_over));
        } else {
            holder.mCountTextView.setBackgroundColor(mContext.getResources().getColor(R.color.daily_limit_under));
        }
        
        return view;
    }
    
    /**
     * This does not notify the grid, so the caller must call notifyDataSetChanged before visible
     * cells pick up the new colours.
     */
    public void setDailyLimitCount(int limit) {
        mLimitCount = limit;
    }

    public class DailyLimitViewHolder {
        public TextView mCountTextView;
        
    }
}
