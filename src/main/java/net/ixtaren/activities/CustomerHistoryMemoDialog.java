/*
 * Shows a small dimmed, title-less dialog where the user types a memo about one contact, with a
 * live character count, and uploads it as a message of type "MM". The add button calls addMemo
 * only when the field is non-empty. addMemo builds a TreviMessage for the single recipient given
 * to the constructor and sends it through setMessage. On a success callback the dialog dismisses
 * itself, and isRefresh records whether the server code was the success code, so the caller can
 * read getRefreshState after dismissal to decide whether to reload.
 */
package net.ixtaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.R;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackMessage;
import net.ixtaren.crim.Log;
import net.ixtaren.data.TreviMessage;
import net.ixtaren.model.TreviContact;
import net.ixtaren.utils.HttpCodeUtil;

public class CustomerHistoryMemoDialog extends Dialog implements android.view.View.OnClickListener, TextWatcher {

	private Button mCancelButton;
	private Button mMemoAddButton;
	private EditText mMemoEdit;
	private TextView mTextCountView;
	/**
	 * Suffix appended to the typed length in the counter view; the counter only displays the
	 * length and does not itself cut the text.
	 */
	private final String COUNT_DESC_TEXT = "/50 글자";
	private Context mContext;
	private TreviContact mRecipient;
	/**
	 * Stays false until a success response arrives and is never reset, so one successful upload
	 * keeps it true for the dialog's lifetime.
	 */
	private boolean isRefresh;
	
	public CustomerHistoryMemoDialog(Context context, TreviContact item) {
		super(context);
		mContext = context;
		mRecipient = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window's attributes, and dim amount 0.8 darkens the
		// screen behind strongly; the transparent background lets the layout's own shape show.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_customer_history_memo);
		initView();
	}

	private void initView() {
		mMemoEdit = (EditText)findViewById(R.id.et_history_memo);
		mMemoEdit.addTextChangedListener(this);
		
		mMemoAddButton = (Button)findViewById(R.id.button_history_memo_add);
		mMemoAddButton.setOnClickListener(this);
		
		mCancelButton = (Button)findViewById(R.id.button_history_memo_cancel);
		mCancelButton.setOnClickListener(this);
		
		mTextCountView = (TextView)findViewById(R.id.tv_history_memo_typing_count);
		mTextCountView.setText("0"+COUNT_DESC_TEXT);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_history_memo_add:
			// An empty field does nothing: no message is shown and the dialog stays open.
			if(mMemoEdit.getText().length() > 0) {
				addMemo();
			}
			break;
		case R.id.button_history_memo_cancel:
			this.dismiss();
			break;
		}
	}

	public void addMemo() {
		TreviMessage message = new TreviMessage();
		
		message.mType = "MM";
		message.mMemoText = mMemoEdit.getText().toString();
		// The recipient array has exactly one entry, the contact passed to the constructor.
		message.mRecipients = new TreviContact[1];
		message.mRecipients[0] = mRecipient;
		message.mActivityDate = System.currentTimeMillis();

		// Fields not assigned above, such as duration, titles, attachments and sent type, are
		// passed with whatever a new TreviMessage holds.
		message.setMessage(mContext, message.mType, message.mRecipients,
				message.mDuration, message.mMsgTitle, message.mMsgText,
				message.mMsgType, message.mTreviAttachments,
				message.mMemoText, message.mMessageSentType, message.mActivityDate,
				new TransactionCallback<TreviCallbackMessage>() {

					@Override
					public void onSuccess(TreviCallbackMessage response) {
						Gson gson = new Gson();
						Log.d("HistoryMemoDialog", "message upload Success response: " + gson.toJson(response));
						if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS) {
							isRefresh = true;
						}
						// Dismisses on any success callback, even when the code is not the success
						// code, in which case isRefresh stays false.
						CustomerHistoryMemoDialog.this.dismiss();
					}

					@Override
					public void onFail(VolleyError e) {
						// On a network failure the dialog stays open with the text intact, so the
						// user can press add again.
						Toast.makeText(mContext, "Memo 추가 오류", Toast.LENGTH_SHORT).show();
					}
		});
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter shows the current length before the suffix; for example, typing five
		// characters yields "5" followed by the suffix.
		mTextCountView.setText(String.valueOf(s.length())+COUNT_DESC_TEXT);
	}
	
	public boolean getRefreshState() {
		return isRefresh;
	}

}
