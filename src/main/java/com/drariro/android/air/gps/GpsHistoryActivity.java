package com.drariro.android.air.gps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.TitleBar;

import java.util.ArrayList;

/**
 * The runs saved on this phone. A tap opens one run; the title's right button syncs runs from
 * the cloud.
 */
public class GpsHistoryActivity extends BaseActivity {
    private final ArrayList<GPSEntity> runs = new ArrayList<GPSEntity>();
    private RunAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_history);
        TitleBar titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GpsHistoryActivity.this, CloudGpsActivity.class));
            }
        });
        titleBar.setLeftIcon(R.drawable.ic_top_arrow);
        titleBar.setTitle(getString(R.string.gps_history));
        titleBar.setRightText(getString(R.string.gps_sync));
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RunAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        runs.clear();
        runs.addAll(new DeviceStore(this).getGpsEntities());
        adapter.notifyDataSetChanged();
    }

    class RunAdapter extends RecyclerView.Adapter<RunAdapter.RunHolder> {
        @Override
        public RunHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RunHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_item_gps_history, parent, false));
        }

        @Override
        public void onBindViewHolder(RunHolder holder, int position) {
            final GPSEntity run = runs.get(position);
            holder.dateText.setText(run.time);
            holder.distanceText.setText(String.format("%.2f", run.distance / 1000));
            holder.durationText.setText(run.durance / 60 + "′" + run.durance % 60 + "″");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GpsHistoryActivity.this, GPSHistoryDetailActivity.class)
                            .putExtra("iid", run.getId()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return runs.size();
        }

        class RunHolder extends RecyclerView.ViewHolder {
            final TextView dateText, distanceText, durationText;

            RunHolder(View itemView) {
                super(itemView);
                dateText = (TextView) itemView.findViewById(R.id.date);
                distanceText = (TextView) itemView.findViewById(R.id.distance);
                durationText = (TextView) itemView.findViewById(R.id.durance);
            }
        }
    }
}
