/*
 * Draws a customer's activity history using one row layout that holds five blocks: outgoing call,
 * incoming call, received message, sent message and memo. For each of the six codes it handles,
 * getView shows the single block matching the item's mActivityType and hides the other four. A
 * memo row carries a delete button, and its click opens a confirmation dialog. Confirming calls
 * deleteMemo, which asks CrimHistory to delete the memo by its activity key; on a success code the
 * memo is removed through removeItem. The list is the caller's own ArrayList, so removals show up
 * there as well.
 */
package net.ixtaren.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.data.CrimHistory;
import net.ixtaren.data.CrimImage;
import net.ixtaren.model.CrimHistoryDetail;
import net.ixtaren.responses.SetDeleteHistoryMemoRes;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.TimeUtil;

public class CustomerHistoryDetailAdapter extends BaseAdapter
{
    private final int HISTORY_MESSAGE_RESOURCE = R.layout.adapter_customer_history_detail;

    private Context                             mContext;
    private ArrayList<CrimHistoryDetail>        mList;

    public CustomerHistoryDetailAdapter(Context context, ArrayList<CrimHistoryDetail> list)
    {
        mContext        = context;
        mList           = list;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public CrimHistoryDetail getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int id)
    {
        // The position is returned as the id.
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View adapterView = convertView;
        HistoryMessageViewHolder holder;

        if(adapterView == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapterView = inflater.inflate(HISTORY_MESSAGE_RESOURCE, parent, false);
            // Returning true consumes every touch that reaches the row itself, so the list gives
            // rows no press highlight or item click.
            adapterView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });

            holder = new HistoryMessageViewHolder();

            holder.mOutgoingCallLayout      = (LinearLayout) adapterView.findViewById(R.id.ll_history_detail_outgoing_call);
            holder.mOutgoingCallDate        = (TextView)adapterView.findViewById(R.id.tv_outgoing_call_date);

            holder.mIncomingCallLayout      = (LinearLayout) adapterView.findViewById(R.id.ll_history_detail_incomming_call);
            holder.mIncomingCallDate        = (TextView)adapterView.findViewById(R.id.tv_incomming_call_date);

            holder.mReceivedMessageLayout   = (LinearLayout) adapterView.findViewById(R.id.ll_history_detail_received_msg);
            holder.mReceivedMessageDate     = (TextView) adapterView.findViewById(R.id.tv_received_msg_date);
            holder.mReceivedMessageImage    = (ImageView) adapterView.findViewById(R.id.iv_received_msg_image);
            holder.mReceivedMessageText     = (TextView) adapterView.findViewById(R.id.tv_received_msg_message);

            holder.mSendedMessageLayout     = (LinearLayout) adapterView.findViewById(R.id.ll_history_detail_sended_msg);
            holder.mSendedMessageDate       = (TextView) adapterView.findViewById(R.id.tv_sended_msg_date);
            holder.mSendedMessageImage      = (ImageView) adapterView.findViewById(R.id.iv_sended_msg_image);
            holder.mSendedMessageText       = (TextView) adapterView.findViewById(R.id.tv_sended_msg_message);

            holder.mMemoLayout              = (LinearLayout) adapterView.findViewById(R.id.ll_history_detail_memo);
            holder.mMemoDate                = (TextView)adapterView.findViewById(R.id.tv_memo_date);
            holder.mMemoText                = (TextView)adapterView.findViewById(R.id.tv_memo_message);
            holder.mMemoButton              = (Button)adapterView.findViewById(R.id.button_memo_message);

            // Set once per inflated row. The button sits inside the memo block, which is visible
            // only on memo rows, and the position is read from the tag that the memo branch
            // rewrites on each bind.
            holder.mMemoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag holds an Integer, so the cast unboxes it. It is kept in a final
                    // local so the dialog callback can use it.
                    final int position = (Integer) v.getTag();

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    // setCancelable(false) means back and outside touches don't close the dialog.
                    // Only the positive button deletes; the negative button just closes it.
                    alertBuilder.setMessage("메모를 삭제하시겠습니까?")
                            .setCancelable(false)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    deleteMemo(position);
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {

                                }
                            });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            });

            adapterView.setTag(holder);
        }
        else
        {
            holder = (HistoryMessageViewHolder) adapterView.getTag();
        }

        // Each branch sets the visibility of all five blocks, so a recycled row from another type
        // shows only the new item's block. A code other than these six takes no branch, and the
        // row's blocks stay as they were.
        CrimHistoryDetail item  = getItem(position);

        if(item.mActivityType.equals("CS"))
        {
            holder.mOutgoingCallLayout.setVisibility(View.VISIBLE);
            holder.mIncomingCallLayout.setVisibility(View.GONE);
            holder.mReceivedMessageLayout.setVisibility(View.GONE);
            holder.mSendedMessageLayout.setVisibility(View.GONE);
            holder.mMemoLayout.setVisibility(View.GONE);

            // Call rows join the formatted creation date and the formatted call duration with a
            // single space.
            String timeString   = TimeUtil.convertCallDateString(item.mCreateAt)+" "+TimeUtil.convertCallSecString(item.mCallTime);
            holder.mOutgoingCallDate.setText(timeString);
        }
        else if(item.mActivityType.equals("CR"))
        {
            holder.mOutgoingCallLayout.setVisibility(View.GONE);
            holder.mIncomingCallLayout.setVisibility(View.VISIBLE);
            holder.mReceivedMessageLayout.setVisibility(View.GONE);
            holder.mSendedMessageLayout.setVisibility(View.GONE);
            holder.mMemoLayout.setVisibility(View.GONE);

            String timeString   = TimeUtil.convertCallDateString(item.mCreateAt)+" "+TimeUtil.convertCallSecString(item.mCallTime);
            holder.mIncomingCallDate.setText(timeString);
        }
        else if(item.mActivityType.equals("MC"))
        {
            holder.mOutgoingCallLayout.setVisibility(View.GONE);
            holder.mIncomingCallLayout.setVisibility(View.GONE);
            holder.mReceivedMessageLayout.setVisibility(View.VISIBLE);
            holder.mSendedMessageLayout.setVisibility(View.GONE);
            holder.mMemoLayout.setVisibility(View.GONE);

            holder.mReceivedMessageDate.setText(TimeUtil.convertHistoryDateString(item.mCreateAt));
            holder.mReceivedMessageText.setText(item.mMsgText);

            // An image is fetched only for a non-empty URL that doesn't contain the text "content"
            // anywhere. Otherwise the image view is hidden, so a recycled row drops the previous
            // picture.
            if(item.mMsgFileUrl1 != null && item.mMsgFileUrl1.length() > 0 && !item.mMsgFileUrl1.contains("content"))
            {
                holder.mReceivedMessageImage.setVisibility(View.VISIBLE);
                CrimImage.downloadImageToImageView(item.mMsgFileUrl1, holder.mReceivedMessageImage);
            }
            else
            {
                holder.mReceivedMessageImage.setVisibility(View.GONE);
            }
        }
        else if(item.mActivityType.equals("MS") || item.mActivityType.equals("MG"))
        {
            // MS and MG share the sent-message block and bind the same fields.
            holder.mOutgoingCallLayout.setVisibility(View.GONE);
            holder.mIncomingCallLayout.setVisibility(View.GONE);
            holder.mReceivedMessageLayout.setVisibility(View.GONE);
            holder.mSendedMessageLayout.setVisibility(View.VISIBLE);
            holder.mMemoLayout.setVisibility(View.GONE);

            holder.mSendedMessageDate.setText(TimeUtil.convertHistoryDateString(item.mCreateAt));
            holder.mSendedMessageText.setText(item.mMsgText);

            if(item.mMsgFileUrl1 != null && item.mMsgFileUrl1.length() > 0 && !item.mMsgFileUrl1.contains("content"))
            {
                holder.mSendedMessageImage.setVisibility(View.VISIBLE);
                CrimImage.downloadImageToImageView(item.mMsgFileUrl1, holder.mSendedMessageImage);
            }
            else
            {
                holder.mSendedMessageImage.setVisibility(View.GONE);
            }
        }
        else if(item.mActivityType.equals("MM"))
        {
            holder.mOutgoingCallLayout.setVisibility(View.GONE);
            holder.mIncomingCallLayout.setVisibility(View.GONE);
            holder.mReceivedMessageLayout.setVisibility(View.GONE);
            holder.mSendedMessageLayout.setVisibility(View.GONE);
            holder.mMemoLayout.setVisibility(View.VISIBLE);

            holder.mMemoDate.setText(TimeUtil.convertHistoryDateString(item.mCreateAt));
            holder.mMemoText.setText(item.mMemoText);

            // The position is stored on the button here so its click handler knows which memo to
            // delete; other row types never set this tag.
            holder.mMemoButton.setTag(position);
        }

        return adapterView;
    }

    /**
     * Holds the views of all five blocks, looked up once per inflated row and kept as the row's
     * tag so recycled rows skip the lookups.
     */
    private class HistoryMessageViewHolder
    {
        LinearLayout        mOutgoingCallLayout;
        TextView            mOutgoingCallDate;

        LinearLayout        mIncomingCallLayout;
        TextView            mIncomingCallDate;

        LinearLayout        mReceivedMessageLayout;
        TextView            mReceivedMessageDate;
        ImageView           mReceivedMessageImage;
        TextView            mReceivedMessageText;

        LinearLayout        mSendedMessageLayout;
        TextView            mSendedMessageDate;
        ImageView           mSendedMessageImage;
        TextView            mSendedMessageText;

        LinearLayout        mMemoLayout;
        TextView            mMemoDate;
        TextView            mMemoText;
        Button              mMemoButton;
    }

    public void deleteMemo(final int position)
    {
        // CrimHistory.deleteMemo takes an array of keys. Here it always carries exactly one entry,
        // this memo's activity key converted to text.
        String[]    activityKey = new String[1];
        // The memo object is kept, not just its position, so the success callback can look it up
        // again.
        final CrimHistoryDetail memo = getItem(position);
        activityKey[0]          = String.valueOf(memo.mActivityKey);

        CrimHistory.deleteMemo(activityKey, new TransactionCallback<SetDeleteHistoryMemoRes>()
        {
            @Override
            public void onSuccess(SetDeleteHistoryMemoRes res)
            {
                // Only the success code removes the row. A response with any other code changes
                // nothing and shows no message.
                if(res.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS)
                {
                    // The memo is looked up again, since the list may have changed before the
                    // response arrived; one already gone is left alone.
                    int current = mList.indexOf(memo);
                    if(current >= 0)
                    {
                        removeItem(current);
                    }
                }
            }

            @Override
            public void onFail(VolleyError volleyError)
            {
                // A failed request leaves the list untouched and only shows a short toast.
                Toast.makeText(mContext, "메모 삭제 중 에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void removeItem(int position)
    {
        // Removes the item from the same ArrayList the caller passed in, then redraws so the row
        // disappears at once.
        mList.remove(position);
        notifyDataSetChanged();
    }
}
