/*
 * Shows the add-friend screen as a TabHost with three tabs whose indicators are empty, so three
 * radio buttons switch between them instead. The tab tags given in onCreate must match the tags
 * used in onCheckedChanged. A title bar's left arrow closes the screen.
 */
package com.drariro.android.air;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.drariro.android.air.util.TitleBar;

public class NewFriendActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfriend_activity);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		TitleBar tb = new TitleBar(this, finishListener,
				null);
		tb.setLeftIcon(R.drawable.ic_top_arrow);

		tb.setTitle(R.string.addnewfriend);

		// setup() is needed before addTab when the TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		tabHost.setup();

		// The empty indicator string leaves the tab strip without labels, so the radio buttons are
		// the visible selector.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(R.id.tab1);
		tabHost.addTab(spec);

		// Tab 2
		spec = tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(R.id.tab2);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab3").setIndicator("")
				.setContent(R.id.tab3);
		tabHost.addTab(spec);

		RadioButton button0 = (RadioButton) findViewById(R.id.radio_button0);
		button0.setOnCheckedChangeListener(this);

		button0 = (RadioButton) findViewById(R.id.radio_button1);
		button0.setOnCheckedChangeListener(this);

		button0 = (RadioButton) findViewById(R.id.radio_button2);
		button0.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also fires this callback; only the button turning on switches the tab.
		if (isChecked)
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				tabHost.setCurrentTabByTag("tab1");
				break;
			case R.id.radio_button1:
				tabHost.setCurrentTabByTag("tab2");

				break;
			case R.id.radio_button2:
				tabHost.setCurrentTabByTag("tab3");

				break;
			default:
				break;
			}
	}

	/**
	 * Field initializers run before onCreate, so this listener already exists when it is handed to
	 * TitleBar.
	 */
	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
