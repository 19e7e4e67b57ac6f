/*
 * Lists stored device events as cards and reacts to taps on them. onCreateView reads the events
 * from a DeviceStore once and passes them to FeedAdapter. Each card shows a title, the content, an
 * image chosen by event type, and an unread marker unless status is 1. A tap on an unread event
 * (status 0) marks it read, saves it and redraws the list. Every tap then asks the host activity,
 * cast to UCenterActivty, to update its badge and opens a screen chosen by the event type.
 */
package com.drariro.android.air.newUi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.AirHelp;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.update.UpdateActivity;
import com.drariro.android.air.util.DeviceStore;

import java.util.ArrayList;

public class MessagesFragment extends Fragment{
    private static final String EVENT_IMAGE_BASE_URL = "http://app.vendor.example/Public/images/event/";
    private View rootView;
    private DeviceStore eventManager;

    private RecyclerView recyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feed_fragment_layout, null);
        eventManager = new DeviceStore(getActivity());
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The events are read only here; onResume does not reload them.
        recyclerView.setAdapter(new FeedAdapter(eventManager.getEvents(false)));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
    class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
        public ArrayList<DeviceStore.EventItem> events;
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return events == null ? 0 : events.size();
        }

        @Override
        public void onBindViewHolder(FeedViewHolder eventViewHolder, int i) {
            final DeviceStore.EventItem event = events.get(i);
            eventViewHolder.memberView.setText(event.content);
            eventViewHolder.titleView.setText(event.title);

            eventViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleEventClick(event);

                }
            });
            // Status 1 hides the unread marker. Any other value, including 0, shows it.
            if(event.status==1){
                eventViewHolder.markerView.setVisibility(View.INVISIBLE);
            }
            else{
                eventViewHolder.markerView.setVisibility(View.VISIBLE);
            }
            // The image name is the event type plus ".jpg" under a fixed base path. model1 shows
            // while it loads.
            Glide.with(getActivity()).load(EVENT_IMAGE_BASE_URL + event.type + ".jpg")
                    .placeholder(R.drawable.model1)
                    .into(eventViewHolder.logoView);
        }


        @Override
        public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_match, null);
            return new FeedViewHolder(v);
        }

        public FeedAdapter(ArrayList<DeviceStore.EventItem> events) {
            this.events = events;
        }

        class FeedViewHolder extends RecyclerView.ViewHolder{
            TextView titleView;
            TextView memberView;
            ImageView logoView;
            ImageView markerView;

            public FeedViewHolder(View itemView) {
                super(itemView);
                // ViewCompat.setElevation does nothing below API 21.
                ViewCompat.setElevation(  itemView.findViewById(R.id.card_view), 10f);
                // Every card hides the layout's status view.
                itemView.findViewById(R.id.status).setVisibility(View.INVISIBLE);

                titleView = (TextView) itemView.findViewById(R.id.mtitle);
                memberView = (TextView) itemView.findViewById(R.id.member);
                logoView = (ImageView) itemView.findViewById(R.id.logo);
                markerView = (ImageView) itemView.findViewById(R.id.marker);
            }
        }


        private void handleEventClick(DeviceStore.EventItem event){
            // Null events are ignored.
            if (event == null)return;
            Intent intent = null;
            // Only status 0 changes. The change is saved and the list redrawn so the marker
            // disappears.
            if ( event.status == 0)
            {
                event.status = 1;
                eventManager.saveEvent(event);
                notifyDataSetChanged();

            }
            // A switch on a String throws NullPointerException when the type is null.
            // "monthreport" and unknown types leave intent null, so the tap only marks the event
            // read and updates the badge.
            switch (event.type) {
                case "weekreport":
                    intent = new Intent(getActivity(), AirHelp.class);
                    // The weekly report opens the event's own URL in the AirHelp screen.
                    intent.putExtra("url", event.url);
                    break;

                case "monthreport":
                    break;

                case "friends":
                    intent = new Intent(getActivity(), FriendRequestActivity.class);
                    break;

                case "achievement":
                    intent = new Intent(getActivity(), AirHelp.class);
                    // The user id comes from SettingsStore.
                    intent.putExtra("url",
                            AchievementFragment.ACHIEVEMENT_URL + "uid/" + SettingsStore.getInstance(getActivity()).loadUserId());
                    // This is the only case that adds FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;

                case "update":
                    intent = new Intent(getActivity(), UpdateActivity.class);
                    break;

                case "match":
                    intent = new Intent(getActivity(), MatchActivity.class);
                    // event.data must hold a decimal integer; Integer.valueOf throws on anything
                    // else.
                    intent.putExtra("matchid", Integer.valueOf(event.data));
                    break;
            }
            ((UCenterActivty) getActivity()).updateBadge();
            // This runs after the badge update for every type, so a tap with no matching screen
            // starts nothing.
            if (intent != null) {
                startActivity(intent);
            }
        }

    }
}
