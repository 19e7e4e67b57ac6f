package com.drariro.android.air.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drariro.android.air.R;

/**
 * The first tab of RecommendActivity; it shows that no friend is recommended yet.
 */
public class RecommendLeftFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_left, container, false);
    }
}
