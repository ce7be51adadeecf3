/*
 * Modal dialog shown when the access token is rejected, offering two close buttons and a call
 * button. It dims the screen behind it, ignores outside touches and sends every button to one
 * click handler. Closing goes through dismiss, so any dismiss listener the owner set runs
 * afterwards.
 */
package net.ixtaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import net.ixtaren.R;

public class AccessTokenErrorDialog extends Dialog implements View.OnClickListener {
	
	private Button mTitleCloseButton;
	private Button mContentCloseButton;
	private Button mTelButton;
	
	private Context mContext;

	public AccessTokenErrorDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Touching outside the window does not cancel the dialog.
		this.setCanceledOnTouchOutside(false);
		
		// A fresh LayoutParams replaces the window's attributes, so every field not set here,
		// width included, takes the constructor's defaults.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(lpWindow);
		// The transparent window background means only the layout's own background is drawn,
		// without the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.dialog_access_token_error);
		
		mTitleCloseButton = (Button) findViewById(R.id.button_access_token_error_dialog_close);
		mTitleCloseButton.setOnClickListener(this);
		
		mTelButton = (Button) findViewById(R.id.button_access_token_error_tel);
		mTelButton.setOnClickListener(this);
		
		mContentCloseButton = (Button) findViewById(R.id.button_access_token_error_close);
		mContentCloseButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both close buttons share this branch; dismiss fires the owner's dismiss listener, which
		// in BaseActivity clears preferences and restarts at MainActivity.
		case R.id.button_access_token_error_dialog_close:
		case R.id.button_access_token_error_close:
			dismiss();
			break;
		case R.id.button_access_token_error_tel:
			// ACTION_CALL places the call directly; without the call permission the dialer
			// opens with the number instead.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0301234567"));
			try {
				mContext.startActivity(callIntent);
			} catch (SecurityException e) {
				mContext.startActivity(new Intent(Intent.ACTION_DIAL, callIntent.getData()));
			}
			break;
		default:
			break;
		}
	}
}
