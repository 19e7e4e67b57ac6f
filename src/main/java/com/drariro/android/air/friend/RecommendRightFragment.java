package com.drariro.android.air.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drariro.android.air.R;

/**
 * The second tab of RecommendActivity; it shows that no friend is recommended yet.
 */
public class RecommendRightFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_right, container, false);
    }
}
