/*
 * Base fragment that demands its host activity implement BackHandledInterface and registers itself
 * with that activity as the selected fragment each time it starts; subclasses report in
 * handleBackPressed whether they consumed a back press.
 */
package com.drariro.android.air.HomeTab;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment{
    protected BackHandledInterface activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked in onCreate so that activity is already set when onStart calls it.
        if(!(getActivity() instanceof BackHandledInterface)) throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        this.activity = (BackHandledInterface) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.activity.setSelectedFragment(this);
    }

    /**
     * @return 返回是否处理按钮事件
     */
    public abstract boolean handleBackPressed();
}
