/*
 * Shows a FeedFragment, given the argument "showMsg" set to true, beneath a title bar whose left
 * button goes back. A separate button opens ShareEditActivity with the extra "tid" set to 1.
 */
package com.drariro.android.air.newUi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drariro.android.air.R;
import com.drariro.android.air.ShareEditActivity;
import com.drariro.android.air.util.TitleBar;

public class CustomerCenterActivity extends FragmentActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center);

        titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        },null);

        titleBar.setLeftIcon(R.drawable.ic_top_arrow);
        titleBar.setTitle(R.string.user_area);

        Fragment fragment = new FeedFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("showMsg", true);

        fragment.setArguments(arguments);

        // Adds the fragment only on a fresh start, because after recreation the FragmentManager
        // restores the fragment tagged "FEED" itself; adding here too would create a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment, "FEED").commitAllowingStateLoss();
        }

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CustomerCenterActivity.this, ShareEditActivity.class);
                it.putExtra("tid", 1);
                startActivity(it);
            }
        });


    }
}
