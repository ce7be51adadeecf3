/*
 * Loads the customer alarms for one day index, filtered by a category chosen in a spinner, and
 * sends each checked row as a text or image message through Soda. Picking a category calls
 * getAlarmAllList or getAlarmList, which refill mPersonList and call displayUpdate. Pressing the
 * send button routes each checked row through sendMmsMessage, which downloads missing images
 * first, and then sendMessages. Soda results pass through MessageSendHandler into setMessages,
 * which uploads one record per recipient. mSendMsgCount is set at the click and counted down on
 * every ending path, and the progress dialog closes when it reaches zero.
 */
package net.ixtaren.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import ib.soda.Soda;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.ixtaren.R;
import net.ixtaren.adapter.AlarmAllListAdapter;
import net.ixtaren.adapter.AlarmBirthdayListAdapter;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackMessage;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimAlarm;
import net.ixtaren.data.CrimImage;
import net.ixtaren.data.TreviMessage;
import net.ixtaren.model.AlarmCategory;
import net.ixtaren.model.AlarmModel;
import net.ixtaren.model.TreviContact;
import net.ixtaren.responses.GetAlarmCategoryRes;
import net.ixtaren.responses.GetAlarmListRes;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.Constants;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.ImageUtil;
import net.ixtaren.utils.TimeUtil;

/**
 * Also acts as the item click listener of the alarm list, where a click toggles the row's expanded
 * content.
 */
public class CustomerAlarmFragment extends Fragment implements AdapterView.OnItemClickListener {
    public final static String TAG = "CustomerAlarmFragment";

    /**
     * sendMessages replaces this placeholder with the row's customer name, or with
     * CHANGE_WORD_NAME when the name is empty; for example "Dear %CHANGEWORD1%" with name "Kim"
     * becomes "Dear Kim".
     */
    public final static String CHANGE_WORD = "%CHANGEWORD1%";
    public final static String CHANGE_WORD_NAME = "고객님";

    private Context mContext;

    private ListView mAlarmAllListView;
    private AlarmAllListAdapter mAlarmListAdapter;
    private Button               mButtonSend;

    /**
     * The same list object is handed to mCategoryAlarmAdapter, so clearing or refilling it here
     * shows on screen after notifyDataSetChanged.
     */
    private ArrayList<AlarmModel> mPersonList;

    private ListView                    mCategoryAlarmListView;
    private AlarmBirthdayListAdapter    mCategoryAlarmAdapter;
    private ArrayList<AlarmModel>       mCategoryAlarmList;

    private RelativeLayout              mCategoryLayout;
    private RelativeLayout              mEmptyView;

    private Spinner     mCategorySpinner;
    /**
     * -1 selects all alarms, 0 selects the fixed expiry category (request type "I"), and any other
     * id is a server category (request type "A").
     */
    private int         mCategoryId;
    /**
     * Kept parallel to mCategoryList: spinner position i shows name i and selects category i.
     */
    private List<String>mCategoryNameList;
    private ArrayList<AlarmCategory>    mCategoryList;

    private CrimProgressDialog          mProgressDialog;

    private int                         mDateIndex;         // fragment를 구분할 day index값
    private boolean                     isCurrentPage;      // 현재 page displayed 여부
    /**
     * Maps an image URL to the local path it was saved at, or to "" after a failed download.
     * sendMmsMessage treats any entry as done, sendMessages reads the paths, and setMessages maps
     * paths back to URLs. Entries stay across sends, so a URL seen before is not downloaded again.
     */
    private Map<String, String>         mAttachmentMap = new HashMap<>();
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment, so
     * Soda results reach handleMessage on that thread.
     */
    private MessageSendHandler          mHandler = new MessageSendHandler();
    /**
     * Number of checked items not yet finished. It is set at the click and decremented in
     * countDownUnsent and in both upload callbacks; reaching zero closes the dialog and restores
     * the polling time.
     */
    private int                         mSendMsgCount = 0;
    /**
     * Both maps are keyed by phone number and filled at the click, so setMessages can find the
     * customer name and title from the number Soda reports.
     */
    private Map<String, String>         mRecipientNameMap = new HashMap<>();
    private Map<String, String>         mTitleMap = new HashMap<>();

    // new instance 생성 (파라미터 date, show)
    public static CustomerAlarmFragment create(int index, boolean show) {
        CustomerAlarmFragment fragmentAlarmDay = new CustomerAlarmFragment();
        // The keys must match the ones onCreate reads back; the arguments bundle is kept by the
        // framework when the fragment is recreated.
        Bundle args = new Bundle();
        args.putInt("date", index);
        args.putBoolean("show", show);
        fragmentAlarmDay.setArguments(args);

        return fragmentAlarmDay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves the toasts and preferences, so they do not depend on the
        // activity staying alive.
        mContext = Crim.getInstance().getApplicationContext();

        // The fragment must be built through create, because getArguments returns null otherwise
        // and this line would throw.
        mDateIndex = getArguments().getInt("date");
        isCurrentPage = getArguments().getBoolean("show");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_customer_alarm, container, false);

        // Only a page created with show set to true wires its list, button and spinner and starts
        // loading. Other pages return the bare layout, and refreshAllPage does nothing for them.
        if (isCurrentPage) {
            // Starts on "all", which matches entry 0 that setDefaultCategoryData puts in
            // mCategoryList.
            mCategoryId = -1;
            mCategoryLayout = (RelativeLayout) rootView.findViewById(R.id.ll_alarm_category_layout);

            mAlarmAllListView = (ListView) rootView.findViewById(R.id.lv_alarm_all_list);
            mAlarmAllListView.setOnItemClickListener(this);

            mPersonList = new ArrayList<>();
            mCategoryAlarmAdapter = new AlarmBirthdayListAdapter(Crim.getInstance().getApplicationContext(), mPersonList);
            mCategoryAlarmAdapter.setDateIndex(mDateIndex);
            mAlarmAllListView.setAdapter(mCategoryAlarmAdapter);

            mButtonSend = (Button)rootView.findViewById(R.id.button_alarm_message_send);
            mButtonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is fixed before any send starts, so each asynchronous ending can
                    // count it down to zero.
                    ArrayList<AlarmModel> selectedList = mCategoryAlarmAdapter.getCheckedItem();
                    mSendMsgCount = selectedList.size();
                    if (mSendMsgCount == 0)
                        return;

                    // Polling is set to 20 while sending. onStop and the paths that reach a count
                    // of zero set it back to the default.
                    if (CommonUtil.isVersionOverKitKat()) {
                        Soda.setObserverPollingDuration(mContext, 20);
                    }

                    if (mProgressDialog == null) {
                        mProgressDialog = new CrimProgressDialog(getActivity());
                    }

                    mProgressDialog.show();

                    for (AlarmModel model : selectedList) {
                        // Filled before the send so the callbacks can look up the data by number;
                        // a later row with the same number overwrites the earlier entry.
                        mRecipientNameMap.put(model.mPhoneNumber, model.mCustomerName);
                        if (model.mTitle != null && model.mTitle.length() > 0)
                            mTitleMap.put(model.mPhoneNumber, model.mTitle);
                        // Any image URL sends the row through sendMmsMessage to download its
                        // images first; a row with no URL goes straight to sendMessages.
                        if (model.mUrl1 != null || model.mUrl2 != null || model.mUrl3 != null) {
                            sendMmsMessage(model);
                        } else {
                            sendMessages(model);
                        }
                    }
                }
            });

            mCategoryNameList = new ArrayList<>();
            mCategoryList = new ArrayList<>();
            // Puts the two fixed entries in place before the spinner adapter takes the same name
            // list, so the spinner starts with them.
            setDefaultCategoryData();

            mCategorySpinner = (Spinner) rootView.findViewById(R.id.spinner_alarm_fragment);
            ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.adapter_spinner_item, mCategoryNameList);
            adapterSpinner.setDropDownViewResource(R.layout.adapter_category_spinner);
            mCategorySpinner.setAdapter(adapterSpinner);

            mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mCategoryList != null) {
                        // position indexes mCategoryList, which is kept parallel to the spinner's
                        // names; id -1 reloads every alarm, and any other id reloads that
                        // category.
                        mCategoryId = mCategoryList.get(position).mCategoryId;

                        if (mCategoryId == -1) {
                            getAlarmAllList();
                        } else {
                            getAlarmList(mCategoryId);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mEmptyView = (RelativeLayout) rootView.findViewById(R.id.rl_customer_alarm_empty);

            // Creates the dialog before getAlarmCategoryList shows it; displayUpdate dismisses it
            // after the list loads.
            mProgressDialog = new CrimProgressDialog(getActivity());

            // Only the categories are requested here; the alarm list loads through the spinner
            // selection or refreshAllPage.
            getAlarmCategoryList();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets polling back to the default when the page stops, in case a send left it at 20.
        if (CommonUtil.isVersionOverKitKat()) {
            Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
        }
    }

    /**
     * Resets the page to "all" for the current mDateIndex, which setPageNumber may have changed:
     * it clears the shown rows, shows the dialog and reloads. displayUpdate closes the dialog.
     */
    public void refreshAllPage() {
        if (isCurrentPage) {
            if (mProgressDialog == null) {
                mProgressDialog = new CrimProgressDialog(getActivity());
            }

            mProgressDialog.show();

            mCategoryId = -1;
            // Moves the spinner back to position 0 ("all") to match the direct getAlarmAllList
            // call below.
            mCategorySpinner.setSelection(0);
            mCategoryLayout.setVisibility(View.GONE);
            mCategoryAlarmAdapter.setDateIndex(mDateIndex);
            mPersonList.clear();
            mCategoryAlarmAdapter.notifyDataSetChanged();
            getAlarmAllList();
        }
    }

    private void sendMessages(final AlarmModel model) {
        // Each call sends to a single recipient, the row's phone number.
        String recipients[] = new String[] {model.mPhoneNumber};

        String contents = model.mContents;
        if (contents == null) {
            contents = "";
        }

        // The placeholder is replaced only when present, so text without it goes out unchanged.
        if (contents.contains(CHANGE_WORD)) {
            if (model.mCustomerName.length() > 0) {
                contents = contents.replace(CHANGE_WORD, model.mCustomerName);
            } else {
                contents = contents.replace(CHANGE_WORD, CHANGE_WORD_NAME);
            }
        }

        // Counts the non-null URLs. Slot i then takes the i-th of them, in the order mUrl1, mUrl2
        // and mUrl3.
        int attach = 0;
        if (model.mUrl1 != null) {
            attach++;
        }
        if (model.mUrl2 != null) {
            attach++;
        }
        if (model.mUrl3 != null) {
            attach++;
        }

        // Stays null for a text-only row, which Soda.send then receives as no attachments.
        SodaAttachment[] attachments = null;
        if (attach > 0) {
            attachments = new SodaAttachment[attach];
            String[] urls = {model.mUrl1, model.mUrl2, model.mUrl3};
            // Example: mUrl1 null, mUrl2 "a", mUrl3 "b" gives attach 2. For i=0, next skips index
            // 0 and takes "a", leaving next=2; for i=1 it takes "b". Each slot gets the path saved
            // for its URL.
            int next = 0;
            for (int i = 0; i < attach; i++) {
                attachments[i] = new SodaAttachment();
                while (urls[next] == null) {
                    next++;
                }
                attachments[i].mUri = mAttachmentMap.get(urls[next++]);

                attachments[i].mType = SodaAttachment.MIME_TYPE_IMAGE_JPEG;
            }
        }

        // An item with no text and no image is reported with a toast and counted as done.
        if(contents.length() == 0 && attach == 0) {
            Toast.makeText(mContext, "입력된 내용이 없어 문자를 보낼수 없습니다.", Toast.LENGTH_SHORT).show();
            countDownUnsent();
        } else {
            // The "message_sending" flag stays true while a send is in flight. The catch below,
            // countDownUnsent and both upload callbacks set it back to false.
            CrimAppPref.setValue(getActivity().getApplicationContext(), "message_sending", true);

            try {
                // The button stays disabled until handleMessage, or the catch below, enables it
                // again.
                mButtonSend.setEnabled(false);
                // With no title, the call without a subject is used; otherwise the title goes with
                // the message.
                if (model.mTitle == null || model.mTitle.length() == 0) {
                    Soda.send(recipients, contents, attachments, new SodaCallback() {
                        @Override
                        public void onComplete(SodaException e, SodaMessage[] messages) {
                            Gson gson = new Gson();
                            Log.d("AlarmTabBirth Send Message", "result Messages = " + gson.toJson(messages));
                            // Both send callbacks report a send that ended in an exception as a
                            // failure, which handleMessage shows with its toast.
                            if (mHandler != null) {
                                mHandler.compSendMessages(e == null, messages);
                            }
                        }
                    });
                } else {
                    Soda.send(recipients, model.mTitle, contents, attachments, new SodaCallback() {
                        @Override
                        public void onComplete(SodaException e, SodaMessage[] messages) {
                            Gson gson = new Gson();
                            Log.d("AlarmTabBirth Send Message", "result Messages = " + gson.toJson(messages));
                            if (mHandler != null) {
                                mHandler.compSendMessages(e == null, messages);
                            }
                        }
                    });
                }
            } catch (SodaException e) {
                Log.d(TAG, "SodaException e: " + e.getLocalizedMessage());
                mButtonSend.setEnabled(true);
                CrimAppPref.setValue(getActivity().getApplicationContext(), "message_sending", false);
                Toast.makeText(mContext, "메시지 전송 실패", Toast.LENGTH_SHORT).show();
                countDownUnsent();
            }
        }
    }

    /**
     * Counts down a checked item that ends without an upload, and closes the dialog as the upload
     * callbacks do once none is left.
     */
    private void countDownUnsent() {
        CrimAppPref.setValue(mContext, "message_sending", false);
        mSendMsgCount--;
        if (mSendMsgCount == 0) {
            mProgressDialog.dismiss();
            Toast.makeText(mContext, "메시지 전송이 완료됐습니다.", Toast.LENGTH_SHORT).show();
            if (CommonUtil.isVersionOverKitKat()) {
                Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
            }
        }
    }

    /**
     * Downloads at most one missing image per call, in the order mUrl1, mUrl2, mUrl3. Each
     * listener records a map entry and calls this method again, and once every non-null URL has an
     * entry the row goes to sendMessages. Example: with mUrl1 and mUrl3 set and nothing cached,
     * the first call fetches 1, the second fetches 3, and the third sends. On an error "" is
     * stored, so the same URL is not fetched again.
     */
    private void sendMmsMessage(final AlarmModel model) {
        Log.d(TAG, "sendMmsMessage");
        if (model.mUrl1 != null && mAttachmentMap.get(model.mUrl1) == null) {
            CrimImage.downloadImage(model.mUrl1, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mAttachmentMap.put(model.mUrl1, "");
                    sendMmsMessage(model);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call onResponse once right away with no bitmap
                    // before the load ends. The check means only the finished bitmap is saved and
                    // starts the next step.
                    if (response != null && response.getBitmap() != null) {
                        String fileName = response.getRequestUrl();
                        // The file name is the last path segment of the request URL; for example
                        // "x/y/a.jpg" gives "a.jpg".
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        String path = ImageUtil.saveBitmap(response.getBitmap(), fileName);
                        // The path is kept under the file id it is looked up by above.
                        mAttachmentMap.put(model.mUrl1, path);
                        sendMmsMessage(model);
                    }
                }
            });
        } else if (model.mUrl2 != null && mAttachmentMap.get(model.mUrl2) == null) {
            CrimImage.downloadImage(model.mUrl2, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mAttachmentMap.put(model.mUrl2, "");
                    sendMmsMessage(model);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null && response.getBitmap() != null) {
                        String fileName = response.getRequestUrl();
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        String path = ImageUtil.saveBitmap(response.getBitmap(), fileName);
                        mAttachmentMap.put(model.mUrl2, path);
                        sendMmsMessage(model);
                    }
                }
            });
        } else if (model.mUrl3 != null && mAttachmentMap.get(model.mUrl3) == null) {
            CrimImage.downloadImage(model.mUrl3, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mAttachmentMap.put(model.mUrl3, "");
                    sendMmsMessage(model);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null && response.getBitmap() != null) {
                        String fileName = response.getRequestUrl();
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        String path = ImageUtil.saveBitmap(response.getBitmap(), fileName);
                        mAttachmentMap.put(model.mUrl3, path);
                        sendMmsMessage(model);
                    }
                }
            });
        } else {
            Log.d(TAG, "sendMessage");
            sendMessages(model);
        }
    }

    /**
     * Turns successful Soda results into upload records. A result whose state is not "SUCCESS" is
     * not uploaded and is counted as done.
     */
    private void setMessages(SodaMessage[] messages) {
        // Each Soda result is handled on its own. A successful result makes one upload record for
        // each of its recipients.
        for (SodaMessage message : messages) {
            if (!message.mState.equals("SUCCESS")) {
                countDownUnsent();
            } else {
                if (message.mRecipients != null) {
                    for (int i = 0; i < message.mRecipients.length; i++) {
                        TreviMessage msg = new TreviMessage();
                        msg.mType = "MS";
                        msg.mRecipients = new TreviContact[1];
                        // The stored number has its separators stripped, but the name is looked up
                        // with the number exactly as Soda reports it, since that is how the click
                        // keyed the map.
                        msg.mRecipients[0] = new TreviContact(PhoneNumberUtils.stripSeparators(message.mRecipients[i].mNumber), mRecipientNameMap.get(message.mRecipients[i].mNumber));
                        msg.mMsgText = message.mMessageBody;
                        msg.mType = "MS";
                        msg.mMessageSentType = "AL";
                        if (message.mAttachments != null && message.mAttachments.length > 0) {
                            msg.mTreviAttachments = new String[message.mAttachments.length];
                            // Each attachment j gets the key whose saved path it is, as the
                            // record's attachment name.
                            for (int j = 0; j < message.mAttachments.length; j++) {
                                // Searches every entry for the attachment's saved path; if several
                                // URLs share a path, the last one iterated becomes the name.
                                Iterator<String> keys = mAttachmentMap.keySet().iterator();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (mAttachmentMap.get(key).equals(message.mAttachments[j].mUri)) {
                                        msg.mTreviAttachments[j] = key;
                                    }
                                }
                            }
                            // A record with attachments is always MMS and takes the title saved
                            // for its number.
                            msg.mMsgType = "MMS";
                            msg.mMsgTitle = mTitleMap.get(message.mRecipients[i].mNumber);
                        } else {
                            try {
                                // Without attachments, the size is measured in ksc5601 bytes,
                                // where a Hangul character takes two bytes. For example, 41 Hangul
                                // characters are 82 bytes and give LMS with a title, while 80
                                // ASCII characters are 80 bytes and give SMS.
                                if (message.mMessageBody.getBytes("ksc5601").length > 80) {
                                    msg.mMsgType = "LMS";
                                    msg.mMsgTitle = mTitleMap.get(message.mRecipients[i].mNumber);
                                } else {
                                    msg.mMsgType = "SMS";
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                msg.mMsgType = "SMS";
                            }
                        }

                        // The record's activity date comes from the creation time Soda reports,
                        // not from the time of upload.
                        msg.mActivityDate = TimeUtil.convertMessageTimeToDate(message.mCreatedAt);
                        Log.d(TAG, "timeDate = " + TimeUtil.convertCallDateString(msg.mActivityDate));
                        // Success and failure of the upload count down the same way, so the dialog
                        // closes even when an upload fails.
                        msg.setMessage(mContext, msg.mType, msg.mRecipients, msg.mDuration, msg.mMsgTitle, msg.mMsgText, msg.mMsgType, msg.mTreviAttachments, msg.mMemoText, msg.mMessageSentType, msg.mActivityDate, new TransactionCallback<TreviCallbackMessage>() {
                            @Override
                            public void onSuccess(TreviCallbackMessage result) {
                                Log.d("CrimSendMessageService", "message upload Success response: " + result.mResponseCode.mResponseCode);
                                CrimAppPref.setValue(mContext, "message_sending", false);
                                mSendMsgCount--;
                                if (mSendMsgCount == 0) {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(mContext, "메시지 전송이 완료됐습니다.", Toast.LENGTH_SHORT).show();
                                    if (CommonUtil.isVersionOverKitKat()) {
                                        Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
                                    }
                                }
                            }

                            @Override
                            public void onFail(VolleyError error) {
                                Log.d("CrimSendMessageService", "message upload Fail response: " + error.getLocalizedMessage());
                                CrimAppPref.setValue(mContext, "message_sending", false);
                                mSendMsgCount--;
                                if (mSendMsgCount == 0) {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(mContext, "메시지 전송이 완료됐습니다.", Toast.LENGTH_SHORT).show();
                                    if (CommonUtil.isVersionOverKitKat()) {
                                        Soda.setObserverPollingDuration(mContext, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Closes the dialog, then shows the list with its category bar when mPersonList has rows, or
     * the empty view when it has none.
     */
    public void displayUpdate() {
        mProgressDialog.dismiss();
        if (mPersonList.size() > 0) {
            mCategoryLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);

            mCategoryAlarmAdapter.notifyDataSetChanged();
        } else {
            mCategoryLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the rows and checks at once, so a failed or empty answer ends with the empty view
     * instead of stale rows.
     */
    public void getAlarmAllList() {
        if (mPersonList.size() > 0) {
            mPersonList.clear();
        }
        // No row is checked while the list is reloaded.
        mCategoryAlarmAdapter.initCheckedItem();

        // Type "ALL" with category 0 asks for every alarm of the date chosen by mDateIndex.
        CrimAlarm.getAlarm("ALL", TimeUtil.getIndexedDate(mDateIndex).getTime(), 0, new TransactionCallback<GetAlarmListRes>() {
            @Override
            public void onFail(VolleyError error) {
                Log.d("TabAlarmAllFragment", "error" + error.toString());
                mProgressDialog.dismiss();
                displayUpdate();
                Toast.makeText(getActivity(), "서버 통신 에러", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(GetAlarmListRes result) {
                Gson gson = new Gson();
                Log.d(TAG, "All alarm =  " + gson.toJson(result));

                if (result.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
                    // The list is refilled only from a successful, non-empty answer; any other
                    // answer leaves it empty for displayUpdate.
                    if (result.mAlarmList != null && result.mAlarmList.length > 0) {
                        mPersonList.clear();
                        Collections.addAll(mPersonList, result.mAlarmList);
                        mCategoryAlarmAdapter.initCheckedItem();
                    }
                }
                displayUpdate();
            }
        });
    }

    /**
     * Shows the dialog, then rebuilds the two fixed entries and appends the server's categories in
     * order, so the first server category lands at spinner position 2.
     */
    public void getAlarmCategoryList() {
        if (mProgressDialog == null) {
            mProgressDialog = new CrimProgressDialog(getActivity());
        }
        mProgressDialog.show();

        CrimAlarm.getAlarmCatrgory(new TransactionCallback<GetAlarmCategoryRes>() {
            @Override
            public void onFail(VolleyError error) {
                Toast.makeText(mContext, "알람 카테고리 오류", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(GetAlarmCategoryRes result) {
                Gson gson = new Gson();
                Log.d(TAG, "AlarmCategoryList response = " + gson.toJson(result));
                if (result.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
                    // Clearing back to the fixed entries first means a repeated call does not add
                    // the server categories twice.
                    setDefaultCategoryData();
                    if (result.mCategoryList != null && result.mCategoryList.length > 0) {
                        for (AlarmCategory category : result.mCategoryList) {
                            mCategoryNameList.add(category.mCategoryName);
                            mCategoryList.add(category);
                        }
                    }
                }
            }
        });
    }

    /**
     * Category 0 is requested as type "I", and every other id as type "A"; the id itself is sent
     * as well.
     */
    public void getAlarmList(int alarmCategory) {
        if (mPersonList.size() > 0) {
            mPersonList.clear();
        }
        // No row is checked while the list is reloaded.
        mCategoryAlarmAdapter.initCheckedItem();

        String type;
        if (alarmCategory == 0) {
            type = "I";
        } else {
            type = "A";
        }
        CrimAlarm.getAlarm(type, TimeUtil.getIndexedDate(mDateIndex).getTime(), alarmCategory, new TransactionCallback<GetAlarmListRes>() {
            @Override
            public void onFail(VolleyError error) {
                Log.d("TabAlarmAllFragment", "error" + error.toString());
                mProgressDialog.dismiss();
                displayUpdate();
                Toast.makeText(getActivity(), "서버 통신 에러", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(GetAlarmListRes result) {
                Gson gson = new Gson();
                Log.d(TAG, "category alarm =  " + gson.toJson(result));

                if (result.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
                    if (result.mAlarmList != null && result.mAlarmList.length > 0) {
                        mPersonList.clear();
                        Collections.addAll(mPersonList, result.mAlarmList);
                        mCategoryAlarmAdapter.initCheckedItem();
                    }
                }
                displayUpdate();
            }
        });
    }

    public boolean getCurrentPage() {
        return isCurrentPage;
    }

    /**
     * onCreateView reads this flag, so it only decides whether views are built if it is set before
     * the view is created; after that it gates refreshAllPage.
     */
    public void setCurrentPage(boolean isCurrent) {
        isCurrentPage = isCurrent;
    }

    /**
     * Clears both lists and puts the same two fixed categories at positions 0 and 1 of each: "all"
     * with id -1 and expiry with id 0. This keeps the name list and the category list parallel.
     */
    public void setDefaultCategoryData() {
        if (mCategoryNameList.size() > 0) {
            mCategoryNameList.clear();
        }
        if (mCategoryList.size() > 0) {
            mCategoryList.clear();
        }

        mCategoryNameList.add("전체");
        mCategoryNameList.add("고객만기일");
        AlarmCategory allCategory = new AlarmCategory();
        allCategory.mCategoryId = -1;
        allCategory.mCategoryName = "전체";
        mCategoryList.add(allCategory);

        AlarmCategory insCategory = new AlarmCategory();
        insCategory.mCategoryId = 0;
        insCategory.mCategoryName = "고객만기일";
        mCategoryList.add(insCategory);
    }

    /**
     * Changes the day used by the next load; refreshAllPage also passes it to the adapter.
     */
    public void setPageNumber(int pageNumber) {
        mDateIndex = pageNumber;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mPersonList directly, because the list has no header rows.
        mPersonList.get(position).mOpenContent = !mPersonList.get(position).mOpenContent;
        mCategoryAlarmAdapter.notifyDataSetChanged();
    }

    /**
     * Carries a Soda result from its callback to the thread that created the handler, as message
     * 3: arg1 is the success flag and obj is the result array.
     */
    private class MessageSendHandler extends Handler {
        private static final int EVENT_SEND_MESSAGE = 3;

        public void compSendMessages(boolean  success, SodaMessage []messages) {
            Message msg = Message.obtain();
            msg.what = EVENT_SEND_MESSAGE;
            msg.arg1 = success ? 1 : 0;
            msg.obj = messages;

            if (CommonUtil.isVersionOverKitKat()) {
                // On KitKat and later, the result is handled 2000 ms after the callback; on
                // earlier versions it is handled as soon as the queue reaches it.
                sendMessageDelayed(msg, 2000);
            } else {
                sendMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_SEND_MESSAGE:
                    // The button comes back on every result. A successful result with messages
                    // goes on to be uploaded, and a failure shows the toast and counts the item
                    // down.
                    mButtonSend.setEnabled(true);
                    boolean result = msg.arg1 != 0;
                    if (result) {
                        if (msg.obj != null) {
                            SodaMessage[] messages = (SodaMessage[]) msg.obj;

                            setMessages(messages);
                        }
                    } else {
                        Toast.makeText(mContext, "메시지 전송 실패", Toast.LENGTH_SHORT).show();
                        countDownUnsent();
                    }
                    break;
            }
        }
    };
}
