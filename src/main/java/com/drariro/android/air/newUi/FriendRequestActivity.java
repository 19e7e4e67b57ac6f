/*
 * Shows incoming friend requests and lets the user open the sender's profile, ignore the request
 * or accept it. Data comes either from JSON passed in the launching Intent under "data" or from
 * ServerApi.getFriendMessage. Both paths end in handleResponse with type 213, which rebuilds the
 * inherited items list that the adapter reads. Tapping a row records selectedPosition and opens a
 * dialog whose ignore and accept choices call ServerApi with loadCallback. A later handleResponse
 * of type 392 or 1105 marks that row as handled.
 */
package com.drariro.android.air.newUi;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.NewUiClub.RankListActivity;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRequestActivity extends RankListActivity {
	
	private String jsonData = null;
	private TitleBar titleBar;
	
	 private RecyclerView recyclerView2;
	 private InviteAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	FriendRequestActivity.this.onBackPressed();
            }
        }, null); 
		// The extra is cleared by the first type-213 response, so only the first loadPage can use
		// it and later loads go to the server.
		jsonData = getIntent().getStringExtra("data");
		   titleBar.setTitle(R.string.friendinvite);
	}

	@Override
	public void loadPage(int page, HttpRequester.ResponseListener callback) {
		// Any exception while parsing or handling the passed JSON falls back to fetching from the
		// server with the same callback.
		if(jsonData != null) {
			try {
				JSONObject jo = new JSONObject(jsonData);
				// Handles the result directly as type 213, the same as a server result; the
				// callback is not invoked on this path.
				handleResponse(jo, 213);
			} catch (Exception e) {
				e.printStackTrace();
				ServerApi.getFriendMessage(this, callback);
			}
		} else {
		ServerApi.getFriendMessage(this, callback);
		}
	}

	@Override
	public int getPageSize() {
		return -1;
	}

	@Override
	public void initViews() {
		recyclerView2 = (RecyclerView) findViewById(R.id.recycler_view); 
		recyclerView2.setBackgroundColor(Color.WHITE);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this)); 

		// The adapter is given the same items object, so clearing and refilling items in
		// handleResponse is what notifyDataSetChanged shows.
		adapter = new InviteAdapter(items);
        recyclerView2.setAdapter(adapter); 
	}

	@Override
	public void handleResponse(JSONObject obj, int type) {
		if(type == 213) {
			jsonData = null;
			// A null object or a status other than 0 (optInt defaults to -1) leaves the list as it
			// was, without a message.
			if(obj != null && obj.optInt("status", -1) == 0) {
				JSONArray array = obj.optJSONArray("all");
				// A missing or empty "all" array keeps the previous rows and shows the nomore
				// toast instead of clearing the list.
				if (array != null && array.length() > 0) {
					items.clear();
					for (int i = 0; i < array.length(); i ++) {
						JSONObject item = array.optJSONObject(i);
						if (item != null) {
							// Each request becomes a map keyed by the names the adapter reads;
							// optString gives "" for a missing field, so a missing tomsg makes the
							// note show the invite text.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("nickname", item.optString("nickname"));
							map.put("time", item.optString("msgtime"));
							map.put("message", item.optString("tomsg"));
							map.put("uid", item.optString("fromid"));
							map.put("isdown", item.optString("isdown"));
							items.add(map);
						}
					}
					adapter.notifyDataSetChanged(); 
				} else {
					Toast.makeText(this, getString(R.string.nomore),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (type == 392 || type == 1105) {
			// Mark the request the user acted on as handled
			if(selectedPosition != -1) {
				// Any value other than "1" makes onBindViewHolder disable the button. Resetting to
				// -1 means a repeated response of these types changes no further row.
				items.get(selectedPosition).put("isdown", "2");
				adapter.notifyDataSetChanged(); 
				selectedPosition = -1;
			}
		}
	}
	
	/**
	 * Index into items of the row whose dialog was last opened, or -1 when none is pending.
	 */
	public int selectedPosition = -1;
	
	class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteViewHolder> {
		private ArrayList<HashMap<String, String>> items; 
		private CircleCropTransform transform;
		
		public InviteAdapter(ArrayList<HashMap<String, String>> items) {
			super();
			this.items = items; 
			// One circle-crop transform is shared by every avatar load.
			transform = new CircleCropTransform(FriendRequestActivity.this, 2.0F, 0.0F);
		}
		@Override
		public void onBindViewHolder(final InviteViewHolder holder, final int position) {
			final HashMap<String, String> item = items.get(position);
			Glide.with(FriendRequestActivity.this)
			.load("http://www.vendor.example/ucenter/data/avatar/" + HttpUtil.getAvatarPath(item.get("uid")))
					.placeholder(R.drawable.avatar_r)
                    .transform(transform)
					.into(holder.avatar);
			holder.nickname.setText(item.get("nickname"));
			holder.time.setText(item.get("time"));
			holder.note.setText(TextUtils.isEmpty(item.get("message")) ? getString(R.string.invite) : item.get("message"));
			
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured when this row was bound.
					selectedPosition = position;
					showActionDialog(item);
				}
			};
			holder.itemView.setOnClickListener(listener);
			holder.actionButton.setOnClickListener(listener);
			
			// Only "1" counts as pending; a missing, empty or other value shows the disabled
			// handled label, though tapping the row still opens the dialog.
			if(item.containsKey("isdown") && "1".equals(item.get("isdown"))) {
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText(R.string.agree_add);
			} else {
				holder.actionButton.setEnabled(false);
				holder.actionButton.setText(R.string.hadhandel);
			}
		}

		@Override
		public InviteViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// Inflated with a null parent, so the item layout is not attached by the inflater.
			View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_invite_item, null);
			return new InviteViewHolder(convertView);
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
		
		private void showActionDialog(final HashMap<String, String> item) {
			String[] items;
			// The array index is the which value in the switch: 0 opens the profile, 1 ignores, 2
			// accepts. A handled request offers only index 0.
			if(item.containsKey("isdown") && "1".equals(item.get("isdown"))) {
				items = new String[]{ getString(R.string.visite), getString(R.string.ignore), getString(R.string.agree_add)};
			} else {
				items = new String[]{ getString(R.string.visite) };
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(FriendRequestActivity.this);
			builder.setTitle(item.get("nickname"));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						final Intent intent = new Intent();
						// Integer.valueOf throws NumberFormatException if uid is empty or not
						// numeric.
						intent.putExtra("fid", Integer.valueOf(item.get("uid")));
						intent.putExtra("name", item.get("nickname"));
						intent.setClass(FriendRequestActivity.this, UCenterActivty.class);
						startActivity(intent);
						break;
					case 1:
						ServerApi.deleteFriend(item.get("uid"), FriendRequestActivity.this, loadCallback);
						break;
					case 2:
						// Sends a fixed acceptance message with the add request.
						ServerApi.addFriend(item.get("uid"), "同意了你的好友请求", FriendRequestActivity.this, loadCallback);
						break;
					}
				}
			});
			// The close button only dismisses the dialog.
			builder.setNegativeButton(R.string.close, null);
			builder.show();
		}
		class InviteViewHolder extends RecyclerView.ViewHolder {
			public ImageView avatar;
			public TextView nickname;
			public TextView note;
			public TextView time;
			public TextView actionButton;

			InviteViewHolder(View view) {
				super(view);
				this.avatar = (ImageView) view
						.findViewById(R.id.add_image);
				this.nickname = (TextView) view
						.findViewById(R.id.add_nickname);
				this.note = (TextView) view.findViewById(R.id.note);
				this.time = (TextView) view.findViewById(R.id.time);
				// The view with id more is cast to TextView so it can show the agree or handled
				// label.
				this.actionButton = (TextView) view.findViewById(R.id.more);
			}
		}
		
	}
	
}
