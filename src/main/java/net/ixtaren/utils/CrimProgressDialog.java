/*
 * A progress dialog drawn from a custom layout, with an optional description line and no response
 * to touches. setDescriptionText only saves the string, and onCreate and show() copy it into the
 * view, showing the line when text is set and hiding it when not.
 */
package net.ixtaren.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.ixtaren.R;
import net.ixtaren.crim.Log;

public class CrimProgressDialog extends ProgressDialog {
    
    private ProgressBar mProgressImage;
    private AnimationDrawable mAnimation;
    private TextView mDescriptionText;
    /**
     * Null means the description line is hidden.
     */
    private String mDescriptionString = null;
    
    public CrimProgressDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must contain both ids; otherwise mDescriptionText stays null and show()
        // throws.
        setContentView(R.layout.crim_progress_dialog);
        mProgressImage = (ProgressBar) findViewById(R.id.progress_loading);
        mDescriptionText = (TextView) findViewById(R.id.progress_description);
        if ( mDescriptionString != null ) {
            mDescriptionText.setText(mDescriptionString);
            mDescriptionText.setVisibility(View.VISIBLE);
        } 
        setCanceledOnTouchOutside(false);
    }
    
    @Override
    public void show() {
        // super.show() must run first, because the first show() calls onCreate, which assigns
        // mDescriptionText.
        super.show();
        if ( mDescriptionString != null ) {
            mDescriptionText.setText(mDescriptionString);
            mDescriptionText.setVisibility(View.VISIBLE);
        } else {
            // Hides text left from an earlier show() once the description is cleared to null.
            mDescriptionText.setVisibility(View.GONE);
        }
        
        Log.d("CrimProgressDialog", "Show = " + mDescriptionString);
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Changes appear only at the next show(); an already visible dialog keeps its old text.
     */
    public void setDescriptionText(String text) {
        mDescriptionString = text;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super drops every touch, so nothing in the dialog reacts
        // to touch.
        return false;
    }
}
