/*
 * Lists the recipients of a group message in read-only rows that take no touches. Each row shows a
 * recipient's name and the phone number formatted by PhoneNumberUtils.
 */
package net.ixtaren.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.model.CrimGroupRecipient;

public class CustomerHistoryGroupRecipientAdapter extends BaseAdapter
{
    private int        GROUP_RECIPIENT_LIST_ADAPTER_RES = R.layout.adapter_history_recipient_list;
    private Context    mContext;
    private ArrayList<CrimGroupRecipient> mRecipients;

    public CustomerHistoryGroupRecipientAdapter(Context context, ArrayList<CrimGroupRecipient> recipients)
    {
        mContext        = context;
        mRecipients     = recipients;
    }

    @Override
    public int getCount()
    {
        return mRecipients.size();
    }

    @Override
    public CrimGroupRecipient getItem(int position)
    {
        return mRecipients.get(position);
    }

    @Override
    public long getItemId(int id)
    {
        // The position is returned as the id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View adapterView = convertView;
        RecipientViewHolder holder;

        if(adapterView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapterView = inflater.inflate(GROUP_RECIPIENT_LIST_ADAPTER_RES, parent, false);

            // Returning true consumes every touch that reaches the row itself, so the list gives
            // rows no press highlight and fires no item click.
            adapterView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });

            holder = new RecipientViewHolder();

            holder.mNameView        = (TextView)adapterView.findViewById(R.id.tv_history_recipient_name);
            holder.mPhoneNumberView = (TextView)adapterView.findViewById(R.id.tv_history_recipient_number);

            adapterView.setTag(holder);

        }
        else
        {
            holder = (RecipientViewHolder) adapterView.getTag();
        }

        CrimGroupRecipient item = getItem(position);
        holder.mNameView.setText(item.mName);
        // Formatting is applied only for display on each bind; the stored mMobileNumber is not
        // changed.
        holder.mPhoneNumberView.setText(PhoneNumberUtils.formatNumber(item.mMobileNumber));

        return adapterView;
    }

    /**
     * Holds the two text views, found once per inflated row and kept as the row's tag so recycled
     * rows skip the lookups.
     */
    public class RecipientViewHolder
    {
        TextView    mNameView;
        TextView    mPhoneNumberView;
    }
}
