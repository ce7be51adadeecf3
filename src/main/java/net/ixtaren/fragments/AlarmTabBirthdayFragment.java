/*
 * Screen for writing a message to people shown in a grid, in one of two modes chosen through
 * create: birthday (1) or expiry (2). The mode travels in the arguments bundle. onCreate reads it,
 * and onCreateView uses it to pick the icon drawn on the send button. getRecipients turns selected
 * CrimAlarmPerson entries into an array of phone numbers, and sendMessages moves focus back to the
 * message field when both the text and the attachment list are empty. Two Handler subclasses
 * dispatch on message codes.
 */
package net.ixtaren.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.adapter.AlarmBirthdayListAdapter;
import net.ixtaren.data.CrimAlarmPerson;

public class AlarmTabBirthdayFragment extends Fragment {
    private String TAG = "AlarmTabBirthdayFragment";

    // Fragment 종류를 구분하기 위해 사용됨.
    private static final int TAB_BIRTHDAY_FRAGMENT = 1;
    private static final int TAB_EXPIRE_FRAGMENT = 2;
    /**
     * Stays 0 until onCreate reads it. The fragment should be built through create so that the
     * "mode" argument exists, since getArguments() is used without a null check.
     */
    private int mMode = 0; // Fragment 종류를 구분하기 위해 사용됨.

    private GridView mAlarmBirthdayGridView;
    private AlarmBirthdayListAdapter mGridAdapter;
    private EditText mEditMessage;
    private Button mButtonSend;

    private ArrayList<CrimAlarmPerson> mPersonList = new ArrayList<CrimAlarmPerson>();
    private ArrayList<String> mAttachments = new ArrayList<String>();

    /**
     * Created with the fragment, and Handler's no-argument constructor binds it to the looper of
     * the creating thread.
     */
    private MessageSendHandler mMessageHandler = new MessageSendHandler();


    // 배열을 테스트 하기 위한 더미 코드
    public void makeTestPerson() {
        // Adds one fixed entry each time it runs. onCreateView calls it and mPersonList is a
        // field, so recreating the view on the same fragment adds a second entry.
        CrimAlarmPerson testModel = new CrimAlarmPerson();

        testModel.mName = "홍길동";
        testModel.mMobileNumber = "01012345678";

        mPersonList.add(testModel);
    }

    /**
     * mode를 인자로 받아 Fragment를 생성한다.
     */
    public static AlarmTabBirthdayFragment create(int mode) {
        // Mode 1 gives the birthday icon and 2 the expiry icon. Because the value is stored in the
        // arguments bundle, it survives when the system recreates the fragment.
        AlarmTabBirthdayFragment fr = new AlarmTabBirthdayFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fr.setArguments(args);

        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = getArguments().getInt("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_alarm_tab_birthday, container, false);

        makeTestPerson();

        mAlarmBirthdayGridView = (GridView) v.findViewById((R.id.gv_alarm_birthday));
        mAlarmBirthdayGridView.setAdapter(mGridAdapter);

        mEditMessage = (EditText) v.findViewById(R.id.et_alarm_birthday_message);
        mButtonSend = (Button) v.findViewById(R.id.alarm_message_send_button);

        // Send Button 에 사용할 모드에 따른 Bitmap 표시.
        Drawable icon = null;

        if (mMode == TAB_BIRTHDAY_FRAGMENT) {   // 생일 Fragment 생일 표시.

            icon = getResources().getDrawable(R.drawable.ico_birthday_w);

        } else if (mMode == TAB_EXPIRE_FRAGMENT) {   // 만료 Fragment 만료 표시.

            icon = getResources().getDrawable(R.drawable.ico_deadline_w);

        }

        // setCompoundDrawables draws with the bounds already set, so they are set to the
        // drawable's intrinsic size first; without them the icon would not show.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        mButtonSend.setCompoundDrawables(icon, null, null, null);

        // Send Button Click
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return v;
    }

    /**
     * 선택된 CrimAlarmPerson List에서 전화번호 배열을 만든다.
     *
     * @param indexList 선택된 CrimAlarmPerson List
     */
    public String[] getRecipients(ArrayList<CrimAlarmPerson> indexList) {
        // The output keeps the input order: two people with numbers a and b give [a, b]. An empty
        // list gives an empty array, and a null list throws.
        String[] recipients = new String[indexList.size()];

        for (int i = 0; i < indexList.size(); i++) {
            recipients[i] = indexList.get(i).mMobileNumber;
        }

        return recipients;
    }

    private void sendMessages(String[] recipients) {

        String message = mEditMessage.getText().toString();

        // Text that is only whitespace counts as empty: "  " trims to length 0. With no
        // attachments either, the field just gets focus.
        if ((message == null || message.trim().length() <= 0) && mAttachments.size() <= 0) {
            mEditMessage.requestFocus();
        }
    }


    private class MessageSendHandler extends Handler {
        /**
         * Message code checked in handleMessage. A sender sets what to 111 and passes a count in
         * arg1.
         */
        public static final int SENDING_MESSAGE = 111;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SENDING_MESSAGE:
                    int count = msg.arg1;

                    break;
            }

        }

    }

    private class PersonHandler extends Handler {
        /**
         * Three event codes, 1 to 3, and handleMessage has one case for each.
         */
        private static final int EVENT_PERSON_STORIES = 1;
        private static final int EVENT_PERSON_HISTORY = 2;
        private static final int EVENT_SEND_MESSAGE = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case EVENT_PERSON_STORIES:
                    break;
                case EVENT_PERSON_HISTORY:
                    break;
                case EVENT_SEND_MESSAGE:
                    break;
            }
        }
    }
}
