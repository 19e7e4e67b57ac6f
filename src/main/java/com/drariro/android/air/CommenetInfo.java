/*
 * Collects one line of text and hands it back to the launching activity through the result. The
 * "num" extra picks the panel: 0 keeps the comment panel and returns code 8, and any other value
 * swaps to the share panel and returns code 9. Both put the text under "commentinfo" in the same
 * intent the activity was started with. A touch on the activity or releasing Back closes it with
 * code 1 and no new text.
 */
package com.drariro.android.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CommenetInfo extends Activity {
	EditText contentInput;
	Button submitButton;
	LinearLayout commentLayout;
	EditText contentInput1;
	Button submitButton1;
	LinearLayout shareLayout;
	int num;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentinfon);
		
		contentInput = (EditText) findViewById(R.id.content);
		submitButton = (Button) findViewById(R.id.iiii);
		commentLayout = (LinearLayout) findViewById(R.id.comment);
		
		contentInput1 = (EditText) findViewById(R.id.content1);
		submitButton1 = (Button) findViewById(R.id.iiii1);
		shareLayout = (LinearLayout) findViewById(R.id.share);
		
		intent = this.getIntent();
		// The launching intent must carry extras with "num"; for example, num 3 takes the share
		// branch just like 1.
		num = intent.getExtras().getInt("num");
		if (num == 0){
			contentInput.setFocusable(true);
	         contentInput.setFocusableInTouchMode(true);
	         contentInput.requestFocus();
	         submitButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View arg0) {
	            String input = contentInput.getText().toString();
	            // With an empty field the click does nothing and the activity stays open.
	            if (input != null && input.length() > 0) {
	            	intent.putExtra("commentinfo", input);
	            	// Code 8 tells the caller the text came from the comment panel; the share
	            	// branch uses 9 with the same key.
	            	CommenetInfo.this.setResult(8, intent);
	    			CommenetInfo.this.finish();
	             }
	           }
	        }); 
		}
		else{
			// The share panel is shown in place of the comment panel, so only contentInput1 and
			// submitButton1 are in use.
			commentLayout.setVisibility(View.GONE);
	    	shareLayout.setVisibility(View.VISIBLE);
			contentInput1.setFocusable(true);
	         contentInput1.setFocusableInTouchMode(true);
	         contentInput1.requestFocus();
	         submitButton1.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View arg0) {
	            String input = contentInput1.getText().toString();
	            if (input != null && input.length() > 0) {
	            	intent.putExtra("commentinfo", input);
	            	CommenetInfo.this.setResult(9, intent);
	    			CommenetInfo.this.finish();
	             }
	           }
	        }); 
		}
		
	}
	
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	
	
	/**
	 * Any touch that reaches the activity hides the keyboard and ends it with code 1, dropping
	 * whatever was typed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
			   imm.hideSoftInputFromWindow(
			      getCurrentFocus().getWindowToken(), 0);
			   
			   @SuppressWarnings("unused")
				String input = contentInput.getText().toString();
		setResult(1, intent);
		finish();
		return true;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Only the release of Back finishes the activity; the press and all other keys go to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			setResult(1, intent);
			finish();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
