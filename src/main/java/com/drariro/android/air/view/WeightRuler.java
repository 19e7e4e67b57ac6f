package com.drariro.android.air.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.R;

/**
 * The weight ruler, as HeightRuler is for the height: starts at extra "start_w" under the title
 * of extra "title", and returns the weight in kg as text in extra "startEdit".
 */
public class WeightRuler extends Activity implements View.OnClickListener {

  EditText weightInput;

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.upload) {
      String text = weightInput.getText().toString();
      double weight;
      try {
        weight = Double.parseDouble(text);
      } catch (NumberFormatException e) {
        weight = 0;
      }
      if (weight <= 0 || weight > 300) {
        Toast.makeText(getApplicationContext(), R.string.input_error, Toast.LENGTH_SHORT).show();
        return;
      }
      setResult(4, getIntent().putExtra("startEdit", text));
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.height);
    ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
    weightInput = (EditText) findViewById(R.id.cur_w);
    String start = getIntent().getStringExtra("start_w");
    int initialWeight = start == null ? 60 : (int) Double.parseDouble(start);
    weightInput.setText("" + initialWeight);
    NewWheelInt wheel = (NewWheelInt) findViewById(R.id.wheel);
    wheel.setValueChangeListener(new NewWheelInt.OnValueChangeListener() {
      @Override
      public void onValueChange(float value) {
        weightInput.setText("" + (int) value);
      }
    });
    wheel.initValues(initialWeight, 300, 10);
    findViewById(R.id.upload).setOnClickListener(this);
    findViewById(R.id.cancel).setOnClickListener(this);
  }
}
