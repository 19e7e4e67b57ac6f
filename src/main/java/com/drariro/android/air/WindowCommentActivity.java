/*
 * Pops up a comment or share input window and hands the typed text back to the activity that
 * started it. A missing "to_uid" extra switches it to share mode: the extra label is shown and the
 * button and hint use share wording. Sending returns result code 20 with the starting intent plus
 * a "content" extra. A touch that reaches the activity, or releasing Back, returns RESULT_OK with
 * no data.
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
import android.widget.TextView;

public class WindowCommentActivity extends Activity {

	EditText contentInput;
	Button sendButton;
	View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_comment);

		rootView = getWindow().getDecorView().findViewById(android.R.id.content);

		contentInput = (EditText) findViewById(R.id.content);
		sendButton = (Button) findViewById(R.id.send);
		
		TextView con = (TextView) findViewById(R.id.con);
		if(getIntent().getExtras().getString("to_uid") == null){
			con.setVisibility(View.VISIBLE);
			sendButton.setText(R.string.set_share);
			contentInput.setHint(R.string.share_say_what);
		}

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                String content = contentInput.getText().toString();
                // Empty input keeps the window open and returns nothing.
                if(null == content || content.length() < 1){
                	return;
                }
                Intent it = getIntent();
                // getExtras returns a copy, so the edited bundle must be written back with
                // putExtras for the caller to see "content".
                Bundle b = it.getExtras();
                b.putString("content", content);
                it.putExtras(b);
                b.getString("content");
                
                // 20 marks a sent comment, distinct from the RESULT_OK used when the window is
                // dismissed.
                setResult(20,  it);
                
                finish();
                
               
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity gets only touches its views did not consume, such as taps outside the
		// input. The keyboard is hidden through the focused view's window token before closing.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
		setResult(RESULT_OK, null);
		finish();
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		boolean ret = true;
		// Back acts only on ACTION_UP. The matching down event also returns true here, so the
		// framework's own back handling never runs.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			setResult(RESULT_OK, null);
			finish();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
