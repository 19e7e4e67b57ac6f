/*
 * Lets the user type a text and hands it back to the calling activity, with the "num" extra
 * choosing which input panel is used. Mode 0 uses the comment box; any other value hides it and
 * shows the share box. A non-empty entry is stored under "commentinfo" and returned with result
 * code 8 for a comment or 9 for a share. Releasing the back key, or a touch that no view consumes,
 * returns code 1 instead. The received intent is reused as the result data, so its original extras
 * travel back as well.
 */
package com.drariro.android.air;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CommentInfoActivity extends Activity {
	EditText commentEdit;
	
	Button commentButton;
	LinearLayout commentLayout;
	
	EditText shareEdit;
	Button shareButton;
	LinearLayout shareLayout;
	
	/**
	 * Received intent, later sent back as the result data.
	 */
	Intent intent;
	
	/**
	 * Value of the "num" extra; 0 selects comment mode.
	 */
	int mode;
	
	@Override   
    public boolean dispatchKeyEvent(KeyEvent event) {       
        // Only the key release is acted on, so one back press finishes the screen once with code
        // 1.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK         
                && event.getAction() == KeyEvent.ACTION_UP) {
        	setResult(1, intent);
            finish();                          
            return true;  //return true;不会向下进行事件传递了。
        }   
        return super.dispatchKeyEvent(event);   
    }
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commentinfon);
        
        commentEdit = (EditText)this.findViewById(R.id.content);
        commentButton = (Button)this.findViewById(R.id.iiii);
        commentLayout = (LinearLayout)this.findViewById(R.id.comment);
        
		shareEdit = (EditText)this.findViewById(R.id.content1);
        shareButton = (Button)this.findViewById(R.id.iiii1);
        shareLayout = (LinearLayout)this.findViewById(R.id.share);
		
        intent = getIntent();
        // A bundle without "num" yields 0 here and so opens comment mode.
        mode = intent.getExtras().getInt("num");
        
        // For example, num 0 gives the comment panel and result 8, while num 1 gives the share
        // panel and result 9.
        if(mode == 0){
	        commentEdit.setFocusable(true);
	        commentEdit.setFocusableInTouchMode(true);
	        commentEdit.requestFocus();
	        
	        commentButton.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					String text = commentEdit.getText().toString();
					// Empty input keeps the screen open, and nothing is returned until some text
					// is entered.
					if(text != null && text.length() > 0){
						intent.putExtra("commentinfo", text);
						setResult(8, intent);
						finish();
					}
					
				}
	        	
	        });
        }else{
        	// Swaps the visible panel so that only the share box can be used.
        	commentLayout.setVisibility(View.GONE);
        	shareLayout.setVisibility(View.VISIBLE);
        	
        	shareEdit.setFocusable(true);
        	shareEdit.setFocusableInTouchMode(true);
        	shareEdit.requestFocus();
        	shareButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String text = shareEdit.getText().toString();
					if(text != null && text.length() > 0){
						intent.putExtra("commentinfo", text);
						setResult(9, intent);
						finish();
					}
				}
        		
        	});
        }

    }
    
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent event){

    	// Hides the soft keyboard using the focused view's window token before the screen closes.
    	InputMethodManager mInputMethodManager = 
    	 (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
    	 mInputMethodManager.hideSoftInputFromWindow( 
    	 getCurrentFocus().getWindowToken(), 0); 
   
    	String aaa = "";
    	aaa = commentEdit.getText().toString();
    	// Ends with code 1, the same as the back key, so the typed text is not returned.
    	setResult(1, intent);
		finish();
        return true;
    }
}
