/*
 * Lists clubs in a pull-to-refresh RecyclerView and opens a club's detail screen when a row is
 * tapped. onCreate sets up the refresh header and the title bar, then setupRecycler binds clubList
 * to a ClubAdapter and requests the first load with tag 878. Pulling down clears the list and
 * repeats the same request. Every reply, whatever its tag, ends the refresh state and appends the
 * parsed rows to clubList. Before the detail screen starts, a tapped row is checked against its
 * isMember and allowEnter fields.
 */
package com.drariro.android.air.NewUiClub;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.net.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubHallActivity extends BaseActivity implements HttpRequester.ResponseListener  {
    RecyclerView recyclerView;
    private ClubAdapter clubAdapter;
    PtrFrameLayout refreshLayout;
    PtrHeader refreshHeader;
    String userId;

    /**
     * Handed to ClubAdapter at construction; the code changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> clubList = new ArrayList<>();
    private ProgressDialog progressDialog;

    private String logTag = "ClubHallFragment";
    private DeviceStore helper;

    private void setupRecycler() {

        helper = new DeviceStore(this);

        userId = SettingsStore.getInstance(this).getSessionId();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        clubAdapter = new ClubAdapter(this, clubList, R.layout.item_recyler_club);

        clubAdapter.setOnItemClickListener(clubClickListener);
        clubAdapter.setOnActionClickListener(noopClickListener);
        recyclerView.setAdapter(clubAdapter);
        // This is the same call, with tag 878, that the refresh handler makes.
        ServerApi.getClubList(this, this, 0, 878, null, null);
    }

    private ClubAdapter.ItemClickListener noopClickListener = new ClubAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v, int position, HashMap<String, String> item) {
        }
    };


    private ClubAdapter.ItemClickListener clubClickListener = new ClubAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v, int position, HashMap<String, String> item) {

            Intent i = new Intent(ClubHallActivity.this, ClubDetailActivity.class);
            // "" + get turns a missing key into "null", so a row lacking either key never counts
            // as closed. Only an explicit isMember "0" together with allowEnter "1" blocks entry.
            if (("" + item.get("isMember")).equals("0") && ("" + item.get("allowEnter")).equals("1")) {
                Toast.makeText(ClubHallActivity.this, "该俱乐部不对非成员开放", Toast.LENGTH_LONG).show();
            } else {
                // The id comes from clubList at the tapped position, and the whole row map travels
                // with it under the "value" key.
                String id = clubList.get(position).get("clubid");
                i.putExtra("id", id);
                i.putExtra("value", item);
                startActivity(i);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setExitTransition(new Explode());
        }
        setContentView(R.layout.fragment_newrank);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh);
        refreshHeader = new PtrHeader(this);

        refreshHeader.setBackgroundColor(Color.parseColor("#f2f4f1"));
        // The refresh header takes 1500 ms to close after refreshComplete.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh request uses the same tag 878 as the initial list load, so both are
                // handled by the same onResponse; the list is loaded afresh.
                clubList.clear();
                clubAdapter.notifyDataSetChanged();
                ServerApi.getClubList(ClubHallActivity.this, ClubHallActivity.this, 0, 878, null, null);
            }
        });
        View.OnClickListener rightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            } }, rightClick);
        titleBar.setTitle(R.string.clubhall);
        setupRecycler();
    }
    private TitleBar titleBar;

    public void search(String data) {
        Log.e(logTag, "search");
    }

    @Override
    public void onResponse(int i, JSONObject response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // refreshComplete runs for every reply, so the initial load passes through it as well.
        refreshLayout.refreshComplete();
        try {
            // A reply without a content array throws JSONException and is only logged; an empty
            // array leaves the list unchanged, so after a pull-to-refresh the cleared list stays
            // empty.
            int status = response.getJSONArray("content").length();
            if (status <= 0) {
            } else {
                clubList.addAll(ClubJsonParser.parseClubs(response));
                clubAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int i, int i1) {
        // Ends the refresh animation on failure; the list keeps whatever it held, which after a
        // pull is nothing.
        refreshLayout.refreshComplete();
    }
}
