/*
 * Shows the message history with one customer or one group message, fetched page by page, and for
 * a single customer offers SMS, dial and memo actions. onCreate reads the intent extras, sets up
 * the title bar and branches on actType. For "MG" it loads pages through getGroupList and builds a
 * sliding recipient panel; for anything else it loads pages through getDetailList. Both loaders
 * put each new page at the front of mHistoryList, advance mPageIndex and set mHasNextPage. The
 * scroll callbacks note when the list sits at its top and then ask the same loader for the next
 * page, and mMoreListMode ties that load to the jump that keeps the reader's row in view.
 */
package net.ixtaren.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import net.ixtaren.R;
import net.ixtaren.adapter.CustomerHistoryDetailAdapter;
import net.ixtaren.adapter.CustomerHistoryGroupRecipientAdapter;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimHistory;
import net.ixtaren.model.CrimGroupRecipient;
import net.ixtaren.model.CrimHistoryDetail;
import net.ixtaren.model.GroupActivity;
import net.ixtaren.model.TreviContact;
import net.ixtaren.responses.GetHistoryDetailRes;
import net.ixtaren.responses.GetHistoryGroupRes;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;

public class CustomerHistoryDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private Context mContext;
    private Button mTitleBackButton;
    private TextView mTitleText;
    private Button mTitleRightButton;
    private String mPersonName;
    private String mPersonId;
    /**
     * Compared against "MG" in onCreate and onScrollStateChanged to pick the group or
     * single-customer loader; the list screen sends no phoneNumber for "MG", so mPhoneNumber is
     * null on that path.
     */
    private String mActType;
    private String mPhoneNumber;
    private LinearLayout mButtonLayout;
    private Button mSMSButton;
    private Button mCallButton;
    private ListView mHistoryDetailView;
    private CustomerHistoryDetailAdapter mHistoryAdapter;
    /**
     * Rows shown by mHistoryAdapter; both loaders insert at index 0, so the top holds the most
     * recently fetched page, while getDetailListAddMemo appends at the bottom.
     */
    private ArrayList<CrimHistoryDetail> mHistoryList = new ArrayList<>();
    /**
     * Raw group pages kept in the same front-inserted order as mHistoryList; only getGroupList
     * writes it.
     */
    private ArrayList<GroupActivity> mGroupHistoryList = new ArrayList<>();
    /**
     * Backs mGroupListAdapter; its contents are replaced whole only by a group response that has
     * at least one message.
     */
    private ArrayList<CrimGroupRecipient> mGroupRecipientList = new ArrayList<>();


    private CrimProgressDialog mDialog;
    private FrameLayout.LayoutParams mGroupLayoutParams;
    private LinearLayout mGroupLayout;
    private ListView mGroupListView;
    private CustomerHistoryGroupRecipientAdapter mGroupListAdapter;
    /**
     * True while the recipient panel is shown or sliding open; menuRightSlideAnimationToggle flips
     * it when each slide starts.
     */
    private boolean mGroupListOpen = false;

    /**
     * Next page number to request; starts at 1 and goes up by one only after a successful page, so
     * a failed request leaves it unchanged.
     */
    private int mPageIndex = 1;
    /**
     * A page shorter than this ends paging, and onScroll needs at least this many rows before the
     * top can trigger a load.
     */
    private final int mPageSize = 20;
    private boolean mHasNextPage = false;
    /**
     * Set by onScroll when the first row is visible and cleared once onScrollStateChanged starts a
     * load.
     */
    private boolean mIsPageTop = false;
    /**
     * Goes true when onScrollStateChanged asks for another page and back to false when that page
     * arrives, so only scroll-triggered loads move the selection and the first load leaves the
     * list where it is.
     */
    private boolean mMoreListMode = false;
    /**
     * Recipient panel width in pixels, set to two thirds of the screen width.
     */
    private int mPanelWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPersonName = extras.getString("personName");
            mPersonId = extras.getString("personId");
            mActType = extras.getString("actType");
            mPhoneNumber = extras.getString("phoneNumber");
        }

        // Android requires requestWindowFeature before setContentView; the custom title layout is
        // installed only after both.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_customer_history_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.crim_title_bar);

        mTitleBackButton = (Button) findViewById(R.id.title_back_button);
        mTitleBackButton.setBackgroundResource(R.drawable.selector_history_back_button);
        mTitleBackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText(mPersonName);

        mTitleRightButton = (Button) findViewById(R.id.title_option_button);
        mTitleRightButton.setVisibility(View.VISIBLE);

        // The adapters, click listeners and progress dialog below all use this reference.
        mContext = this;
        mHistoryDetailView = (ListView) findViewById(R.id.lv_customer_history_detail);
        mHistoryAdapter = new CustomerHistoryDetailAdapter(mContext, mHistoryList);
        mHistoryDetailView.setAdapter(mHistoryAdapter);
        // This activity's onScroll and onScrollStateChanged drive the paging.
        mHistoryDetailView.setOnScrollListener(this);

        mButtonLayout = (LinearLayout) findViewById(R.id.ll_customer_history_detail_button);
        mSMSButton = (Button) findViewById(R.id.button_history_detail_send_sms);
        mSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From KitKat on, SENDTO is aimed straight at the default SMS app when one is
                // reported; a null package leaves the intent open to any app that handles smsto.
                if(CommonUtil.isVersionOverKitKat()) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    // Uri.encode escapes characters such as '+' so the number survives inside the
                    // URI.
                    smsIntent.setData(Uri.parse("smsto:" + Uri.encode(mPhoneNumber)));
                    smsIntent.putExtra(Intent.EXTRA_TEXT,"");
                    if(defaultSmsPackageName != null) {
                        smsIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(smsIntent);
                }else{
                    // Older releases use ACTION_VIEW on an sms URI, with an empty sms_body extra.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mPhoneNumber, null));
                    sendIntent.putExtra("sms_body","");
                    startActivity(sendIntent);
                }
            }
        });

        mCallButton = (Button) findViewById(R.id.button_history_detail_send_call);
        mCallButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                Intent msgIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNumber));
                startActivity(msgIntent);
            }
        });

        mDialog = new CrimProgressDialog(mContext);
        // The SMS and call buttons are hidden for groups, because no phone number arrives on this
        // path.
        if(mActType.equals("MG")){
            mButtonLayout.setVisibility(View.GONE);
            // Group names end in "외 N명", N + 1 people in all; pages are mPageSize messages, as
            // the later ones that scrolling asks for.
            String tempText = mPersonName.split("외")[1];
            // Example: for a name ending in "외 3명", the split keeps " 3명", the two replaces leave
            // "3", and item becomes 4.
            tempText = tempText.replace("명","");
            tempText = tempText.replace(" ","");
            final int item = Integer.valueOf(tempText) + 1;
            getGroupList(mPageIndex, mPageSize);

            mTitleRightButton.setBackgroundResource(R.drawable.selector_history_info_button);
            mTitleRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuRightSlideAnimationToggle();
                }
            });
            mGroupLayout = (LinearLayout) findViewById(R.id.ll_customer_history_group_list);
            mGroupLayoutParams = (FrameLayout.LayoutParams) mGroupLayout.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: a 1080-pixel-wide screen gives 723.6, which the int cast truncates to 723.
            mPanelWidth = (int) (metrics.widthPixels * 0.67);
            // The params were cast to FrameLayout.LayoutParams above, so the panel's parent has to
            // be a FrameLayout.
            mGroupLayoutParams.width = mPanelWidth;
            mGroupLayout.setLayoutParams(mGroupLayoutParams);
            mGroupListView = (ListView) findViewById(R.id.lv_customer_history_group_list);
            mGroupListAdapter = new CustomerHistoryGroupRecipientAdapter(mContext, mGroupRecipientList);
            mGroupListView.setAdapter(mGroupListAdapter);
        }else {
            getDetailList(mPageIndex, mPageSize);
            mTitleRightButton.setBackgroundResource(R.drawable.selector_title_memo_button);
            mTitleRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The memo dialog is opened for this customer's number and name and pinned to
                    // the top-right corner.
                    TreviContact recipient = new TreviContact(mPhoneNumber, mPersonName);
                    final CustomerHistoryMemoDialog dialog = new CustomerHistoryMemoDialog(mContext, recipient);
                    dialog.show();
                    dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only a dismiss whose getRefreshState is true fetches the new entry;
                            // otherwise the list is left as it is.
                            boolean refresh = ((CustomerHistoryMemoDialog) dialog).getRefreshState();
                            if(refresh){
                                getDetailListAddMemo();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        actList.remove(this);
    }

    /**
     * Requests page index of count entries for mPersonId and shows the progress dialog until the
     * callback finishes, on either path.
     */
    public void getDetailList(int index, int count){
        mDialog.show();
        CrimHistory.getHistoryDetail(mPersonId, index, count, new TransactionCallback<GetHistoryDetailRes>() {
            @Override
            public void onSuccess(GetHistoryDetailRes response) {
                Gson gson = new Gson();
                Log.d("HistoryDetailActivity", "response = " + gson.toJson(response));
                if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
                    ArrayList<CrimHistoryDetail> tmpArray = new ArrayList<>();
                    Collections.addAll(tmpArray, response.mHistoryDetails);
                    // Reversing before inserting at index 0 flips the server's order for the page;
                    // for example, a response [a, b, c] becomes c, b, a above the rows already
                    // loaded.
                    Collections.reverse(tmpArray);
                    mHistoryList.addAll(0, tmpArray);
                    mHistoryAdapter.notifyDataSetChanged();
                    mPageIndex++;
                    // A full page means more may follow; for example, 20 rows leaves mHasNextPage
                    // true and mPageIndex at 2, while 7 rows ends paging.
                    if(tmpArray.size() == mPageSize){
                        mHasNextPage = true;
                    }else{
                        mHasNextPage = false;
                    }

                    if(mMoreListMode) {
                        mMoreListMode = !mMoreListMode;
                        // The rows that were on screen now start at index tmpArray.size(); for
                        // example, with 20 new rows the old first row moves from 0 to 20, and
                        // selecting it keeps the reader there instead of jumping to the new top.
                        mHistoryDetailView.setSelection(tmpArray.size());
                    }
                }else{
                    // A non-success code stops further paging but does not change mPageIndex.
                    mHasNextPage = false;
                }
                mDialog.dismiss();
            }

            @Override
            public void onFail(VolleyError error) {
                // mPageIndex and mHasNextPage are untouched here, so reaching the top again
                // repeats the same page request.
                mDialog.dismiss();
                Toast.makeText(mContext,"페이지 로딩 실패", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-reads page 0 of mPersonId's history and appends one entry at the bottom; mPageIndex and
     * mHasNextPage are left unchanged.
     */
    public void getDetailListAddMemo(){
        mDialog.show();
        CrimHistory.getHistoryDetail(mPersonId, 0, mPageSize, new TransactionCallback<GetHistoryDetailRes>() {
            @Override
            public void onSuccess(GetHistoryDetailRes response) {
                Gson gson = new Gson();
                Log.d("HistoryDetailActivity", "response = " + gson.toJson(response));
                if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
                    ArrayList<CrimHistoryDetail> tmpArray = new ArrayList<>();
                    Collections.addAll(tmpArray, response.mHistoryDetails);
                    // Element 0 is taken before any reversal, the entry that getDetailList's
                    // reversal would put last, so it lands at the same bottom end.
                    mHistoryList.add(tmpArray.get(0));
                    mHistoryAdapter.notifyDataSetChanged();
                }
                mDialog.dismiss();
            }

            @Override
            public void onFail(VolleyError error) {
                mDialog.dismiss();
                Toast.makeText(mContext,"페이지 로딩 실패", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Group version of getDetailList: mPersonId holds the group's send id from the list screen,
     * and each message is converted into a CrimHistoryDetail so mHistoryAdapter can show it.
     */
    public void getGroupList(int index, int count){
        mDialog.show();
        CrimHistory.getHistoryGroup(mPersonId, index, count, new TransactionCallback<GetHistoryGroupRes>() {
            @Override
            public void onSuccess(GetHistoryGroupRes response) {
                Gson gson = new Gson();
                Log.d("HistoryDetailActivity", "Group response = " + gson.toJson(response));
                if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
                    ArrayList<GroupActivity> tmpArray = new ArrayList<>();
                    Collections.addAll(tmpArray, response.mGroupMessage);
                    Collections.reverse(tmpArray);
                    mGroupHistoryList.addAll(0,tmpArray);
                    // Only this page's items go in front of mHistoryList, oldest first, as in
                    // getDetailList.
                    ArrayList<CrimHistoryDetail> page = new ArrayList<>();
                    for(GroupActivity item: tmpArray){
                        // Only type, time, title, text and the three file URLs are copied; other
                        // fields stay as the no-argument constructor leaves them.
                        CrimHistoryDetail tmp = new CrimHistoryDetail();
                        tmp.mActivityType = item.mActType;
                        tmp.mCreateAt = item.mDateTime;
                        tmp.mMsgTitle = item.mMsgTitle;
                        tmp.mMsgText = item.mMsgText;
                        tmp.mMsgFileUrl1 = item.mMsgFileUrl1;
                        tmp.mMsgFileUrl2 = item.mMsgFileUrl2;
                        tmp.mMsgFileUrl3 = item.mMsgFileUrl3;
                        page.add(tmp);
                    }
                    mHistoryList.addAll(0, page);
                    mPageIndex++;
                    if(tmpArray.size() == mPageSize){
                        mHasNextPage = true;
                    }else{
                        mHasNextPage = false;
                    }

                    // The same scroll-triggered jump as in getDetailList, keeping the previous top
                    // row in view after the new rows are inserted above it.
                    if(mMoreListMode) {
                        mMoreListMode = !mMoreListMode;
                        mHistoryDetailView.setSelection(tmpArray.size());
                    }
                    mHistoryAdapter.notifyDataSetChanged();

                    // Recipients are taken from the first message of each response, which lists them
                    // all. A page past the end has no message and keeps them.
                    if(response.mGroupMessage.length > 0){
                        mGroupRecipientList.clear();
                        Collections.addAll(mGroupRecipientList, response.mGroupMessage[0].mRecipients);
                    }
                    mGroupListAdapter.notifyDataSetChanged();
                }else{
                    // As in getDetailList, a non-success code ends paging and leaves mPageIndex
                    // and the recipients as they were.
                    mHasNextPage = false;
                }
                mDialog.dismiss();
            }

            @Override
            public void onFail(VolleyError error) {
                Toast.makeText(mContext,"페이지 로딩 실패", Toast.LENGTH_SHORT).show();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Opens the recipient panel if closed and closes it if open, each over a 500 ms slide that
     * overrides the duration in the animation resource.
     */
    public void menuRightSlideAnimationToggle(){
        Animation slide = null;
        if(!mGroupListOpen){
            mGroupListOpen = true;
            // Made visible before the open slide starts so the animation is drawn.
            mGroupLayout.setVisibility(View.VISIBLE);

            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_open);
            slide.setDuration(500);
            mGroupLayout.startAnimation(slide);

        }else{
            mGroupListOpen = false;
            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_close);
            slide.setDuration(500);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only when the close slide ends, so the panel stays on screen while it
                    // slides out.
                    mGroupLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mGroupLayout.startAnimation(slide);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Needs at least mPageSize rows, so a short first page, which also clears mHasNextPage,
        // never counts as reaching the top; the flag is only set here and is cleared in
        // onScrollStateChanged.
        if(firstVisibleItem == 0 && totalItemCount>=mPageSize){
            mIsPageTop = true;
            Log.d("HistoryDetailActivity","first = "+firstVisibleItem+"//visibleCount = "+visibleItemCount+"//totalCount = "+totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only once scrolling has stopped, another page is expected and the top was
        // reached; for example, after a first page of 20 rows it asks for page 2.
        if(scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mHasNextPage && mIsPageTop) {
            // From its resting false this marks the coming load as scroll-triggered, so the
            // response moves the selection.
            mMoreListMode = !mMoreListMode;
            if(mActType.equals("MG")){
                getGroupList(mPageIndex,mPageSize);
            }else {
                getDetailList(mPageIndex, mPageSize);
            }
            // Cleared so the next load needs a fresh arrival at the top.
            mIsPageTop = false;
        }
    }
}
