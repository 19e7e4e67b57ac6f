/*
 * Lets the user pick a height on a NewWheelInt wheel or type it, then returns it to the calling
 * activity. onCreate reads the starting height from the "uheight" extra and seeds the wheel. Each
 * wheel change goes through a Handler into the EditText. The upload button validates that text and
 * sends it back in the same intent with result code 5.
 */
package com.drariro.android.air.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.R;

/**
 * @Description:身高刻度条
 */
public class HeightRuler extends Activity implements View.OnClickListener {

  private int screenWidth;
  private int initialHeight;
  private int currentHeight;

  private TextView uploadButton, cancelButton;
  EditText heightInput;

  public float densityDpi;
  public float density;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.upload:
        Intent intent = this.getIntent();
        // 把用户输入的身高传递给上一个页面
        String currentHeightStr = Integer.toString(currentHeight);
        // The result is set only when the caller passed "uheight"; otherwise upload just closes
        // the screen.
        if (intent.getExtras().containsKey("uheight")) {
          Editable et = heightInput.getText();
          boolean invalid;
          try {
            // Accepts any number above 0 and up to 300; text that won't parse counts as invalid,
            // and the screen stays open with a toast.
            invalid = et == null || Double.valueOf(et.toString()) > 300 || Double.valueOf(et.toString()) <= 0;
          } catch (NumberFormatException e) {
            invalid = true;
          }
          if (invalid) {
            Toast.makeText(getApplicationContext(),R.string.input_error, Toast.LENGTH_SHORT).show();
            return;
          }
          intent.putExtra("uheight", et.toString());
          intent.putExtra("on","on");
          // Reuses the starting intent as the result, carrying the typed text as "uheight" plus an
          // "on" flag.
          setResult(5, intent);
        }
        this.finish();
        break;
      case R.id.cancel:
        this.finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.height);

    Bundle bundle = this.getIntent().getExtras();
    heightInput = (EditText) findViewById(R.id.cur_w);
    // Receives wheel values and the initial height as messages and writes them into the EditText.
    final Handler hh = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (heightInput != null) {
          heightInput.setText(msg.obj + "");
        }
        super.handleMessage(msg);
      }
    };
    // 选择器，监听滚动时数字变化，然后获取对应变化的中间值
    NewWheelInt mNew = (NewWheelInt) findViewById(R.id.wheel);
    mNew.setValueChangeListener(new NewWheelInt.OnValueChangeListener() {

      @Override
      public void onValueChange(float value) {
        // Cuts fractional wheel values to whole numbers before they are shown.
        int iValue = (int) value;
        hh.obtainMessage(0, iValue).sendToTarget();
      }
    });

    // 上一个页面传递过来的初始值
    String h_name = bundle.getString("uheight");
    if (h_name != null) {
      // Keeps only the part before the last dot, so "172.5" becomes 172; a missing extra leaves
      // initialHeight at 0.
      if (h_name.contains(".")) {
        initialHeight = Integer.parseInt(h_name.substring(0, h_name.lastIndexOf(".")));
      } else {
        initialHeight = Integer.parseInt(h_name);
      }
    }

    DisplayMetrics mDisplayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
    screenWidth = mDisplayMetrics.widthPixels;
    densityDpi = mDisplayMetrics.densityDpi;
    density = mDisplayMetrics.density;
    mNew.initValues(initialHeight, 250, 10);
    // Shows the initial height in the text field before the wheel is moved.
    hh.obtainMessage(0, initialHeight).sendToTarget();

    uploadButton = (TextView) findViewById(R.id.upload);
    cancelButton = (TextView) findViewById(R.id.cancel);
    uploadButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
  }
}
