// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// there is no place database here, so a nearby search answers from its input: one place named by
// the keyword, at the searched point, its address the point's coordinates. The answer comes
// later on the main thread, as the SDK's does, to the listener set by then.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Collections;
import java.util.Locale;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final PoiInfo place = new PoiInfo();
        place.name = option.keyword;
        place.location = option.location;
        place.address = String.format(Locale.US, "%.5f, %.5f", option.location.latitude,
                option.location.longitude);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(Collections.singletonList(place)));
                }
            }
        });
        return true;
    }
}
