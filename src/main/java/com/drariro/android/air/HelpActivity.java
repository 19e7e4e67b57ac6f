package com.drariro.android.air;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drariro.android.air.newUi.HelpFragment;

/** The help pages, shown by HelpFragment. */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.help_content, new HelpFragment()).commit();
        }
    }
}
