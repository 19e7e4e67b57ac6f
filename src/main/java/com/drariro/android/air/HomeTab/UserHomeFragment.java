package com.drariro.android.air.HomeTab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.FeedFragment;
import com.drariro.android.air.newUi.UCenterActivty;

/**
 * The "me" tab: the user's name (which opens the own user centre), the feed and the friends' step ranking, pulled down to reload.
 * The feed and the ranking stop the refresh through {@link #refreshLayout} when their data arrives.
 */
public class UserHomeFragment extends Fragment implements View.OnClickListener {

    public SwipeRefreshLayout refreshLayout;
    private boolean showRank;
    private float downX, downY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_home, container, false);
        ((TextView) view.findViewById(R.id.nickname)).setText(SettingsStore.getInstance(getActivity()).getNickname());
        view.findViewById(R.id.nickname).setOnClickListener(this);
        view.findViewById(R.id.right).setOnClickListener(this);
        view.findViewById(R.id.tab_feed).setOnClickListener(this);
        view.findViewById(R.id.tab_rank).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showPage();
            }
        });
        showPage();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right) {
            ((HomeTabActivity) getActivity()).showRightMenu(v);
            return;
        }
        if (v.getId() == R.id.nickname) {
            startActivity(new Intent(getActivity(), UCenterActivty.class));
            return;
        }
        showRank = v.getId() == R.id.tab_rank;
        showPage();
    }

    /** Puts a new feed or friend-ranking fragment in place, which loads its data. */
    private void showPage() {
        Fragment page;
        Bundle args = new Bundle();
        if (showRank) {
            page = new RankListFragment();
            args.putBoolean("friend", true);
            args.putInt("type", 0);
        } else {
            page = new FeedFragment();
        }
        page.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.user_home_content, page).commit();
    }

    /** A sideways swipe is not a pull-down: the refresh is held off until the finger lifts. */
    public void handleSwipeGesture(MotionEvent ev) {
        if (refreshLayout == null) {
            return;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    refreshLayout.setEnabled(false);
                }
                break;
            default:
                refreshLayout.setEnabled(true);
                break;
        }
    }
}
