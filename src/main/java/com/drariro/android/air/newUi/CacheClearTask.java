/*
 * Clears Glide's disk cache on an AsyncTask worker thread, because Glide requires that call off
 * the main thread. The task's parameters and result are not used.
 */
package com.drariro.android.air.newUi;

import android.content.Context;
import android.os.AsyncTask;

public class CacheClearTask extends AsyncTask<Integer, Integer, String>{
    Context context;
    public CacheClearTask(Context context){
        this.context = context;
    }
    @Override
    protected String doInBackground(Integer... params) {
        com.bumptech.glide.Glide.get(context).clearDiskCache();
        return null;
    }

}
