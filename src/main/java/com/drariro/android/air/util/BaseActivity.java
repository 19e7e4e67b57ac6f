/*
 * Base class for activities. getContentRoot finds a view to treat as the content root and caches
 * it. It tries the view with id root, then the top of the back view's hierarchy, and then the
 * window's decor view.
 */
package com.drariro.android.air.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drariro.android.air.R;

public abstract class BaseActivity extends Activity
{
    private View rootView;

    public View getContentRoot()
    {
        if (rootView == null)
        {
            View v = findViewById(R.id.root);
            if (v == null)
            {
                View backView = findViewById(R.id.back);
                if (backView != null)
                {
                    v = backView.getRootView();
                }
            }
            if (v == null)
            {
                v = getWindow().getDecorView();
            }
            // The first non-null candidate is cached, so later layout changes do not change what
            // this method returns.
            rootView = v;
        }
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }
}
