/*
 * Shows a dimmed, title-less notice dialog in one of three layouts chosen by mDialogType: a
 * payment-deadline message built from the saved customer name and a date in mContent, a plain text
 * notice, or a Wi-Fi notice in its own layout. Callers set type, title and content through the
 * setters before the first show, because onCreate renders them once via initView and
 * setDialogDisplay. Both close buttons just dismiss.
 */
package net.ixtaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixtaren.R;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.TimeUtil;

public class PayExpiredDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Type 0 is also the field's default, so a dialog whose type is never set shows the
	 * payment-deadline text.
	 */
	public static final int DIALOG_PAY_EXPIRED = 0;
	public static final int DIALOG_COMMON_NOTICE = 1;
	public static final int DIALOG_WIFI_NOTICE = 2;
	
	private TextView mTitleView;
	private LinearLayout mWifiNotiLayout;
	private Button mTitleCloseBtn;
	private Button mContentCloseBtn;
	private String mTitle;
	private String mContent;
	private Context mContext;
	private TextView mContentView;
	private TextView mWifiNotiText;
	private int mDialogType;
	
	public PayExpiredDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pay_expired);

		initView();
	}

	private void initView() {
		mTitleView = (TextView)findViewById(R.id.tv_dialog_pay_expired_title);
		
		mTitleCloseBtn = (Button)findViewById(R.id.button_dialog_pay_expired_close);
		mTitleCloseBtn.setOnClickListener(this);
		
		mContentView = (TextView)findViewById(R.id.tv_dialog_pay_expired_content);
		
		mContentCloseBtn = (Button)findViewById(R.id.button_dialog_pay_expired_ok);
		mContentCloseBtn.setOnClickListener(this);
		
		mWifiNotiLayout = (LinearLayout)findViewById(R.id.ll_dialog_pay_expired_noti_wifi);
		mWifiNotiText = (TextView)findViewById(R.id.tv_dialog_pay_expired_noti_text);
		
		setDialogDisplay();
	}

	/**
	 * Takes effect only if called before the first show, since the display is built once in
	 * onCreate.
	 */
	public void setDialogType(int dialogType) {
		mDialogType = dialogType;
	}
	
	public void setDialogTitle(String title) {
		mTitle = title;
	}
	
	public void setDialogContent(String content) {
		mContent = content;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_dialog_pay_expired_close:
		case R.id.button_dialog_pay_expired_ok:
			this.dismiss();
			break;
		}
	}

	private void setDialogDisplay() {
		// A title that was never set leaves the title view empty.
		mTitleView.setText(mTitle);
		
		// A type outside the three constants matches no branch and leaves the content view as the
		// layout defines it.
		if(mDialogType == DIALOG_PAY_EXPIRED) {
		
			String customerName = CrimAppPref.getStringValue(mContext, "customer_name", "");
			
			// mContent goes to TimeUtil twice, once for the month and once for the month-day shown
			// in the accent color; the colored spans are font tags that Html.fromHtml renders.
			String contents = "<font color='#6dc4bb'>"+customerName+" 고객님, </font><font color='#cccccc'>안녕하세요.<BR>"
					+ "서비스 이용에 항상 감사드립니다.<BR><BR>"+TimeUtil.getMonth(mContent)+"월 이용료 결제기한은 </font><font color='#6dc4bb'>"+TimeUtil.getMonthDay(mContent)+"</font>"
					+ "<font color='#cccccc'>입니다.<BR>선불결제 방식이며, 기한 내 결제확인이<BR>되지 않으면, 이용이 제한됩니다.<BR>"
					+ "문의사항은 </font><font color='#6dc4bb'>031-234-5678</font><font color='#cccccc'>을<BR>이용하세요.<BR><BR>"
					+ "자동이체를 신청하시면, 매월 결제의<BR>불편함 없이 이용하실 수 있습니다.</font>";
			
			mContentView.setText(Html.fromHtml(contents));
		} else if(mDialogType == DIALOG_COMMON_NOTICE){
			
			// Plain setText, so any markup in mContent appears as literal text.
			mContentView.setText(mContent);
		} else if(mDialogType == DIALOG_WIFI_NOTICE) {
			// The Wi-Fi notice hides the content view and shows a separate layout whose text joins
			// three string resources, with the middle one in the accent color.
			mContentView.setVisibility(View.GONE);
			mWifiNotiLayout.setVisibility(View.VISIBLE);
			
			String content = "<font color='#cccccc'>"+mContext.getResources().getString(R.string.wifi_noti_desc_3)+"</font>"
					+ "<font color='#6dc4bb'>"+mContext.getResources().getString(R.string.wifi_noti_desc_color)+"</font>"
					+ "<font color='#cccccc'>"+mContext.getResources().getString(R.string.wifi_noti_desc_4)+"</font>";
			
			mWifiNotiText.setText(Html.fromHtml(content));
		}
	}
}
