/*
 * Shows the user's friends in a three-column grid and lets the user open a friend's profile or
 * delete the friend. onResume empties the shared list and requests the friend list when the
 * network is up. onResponse then either fills the list from the returned content or removes a
 * deleted row, and the adapter, which reads the same list, redraws. A delete goes through a
 * per-row menu, a confirming Snackbar and a request whose listener sets selectedPosition around a
 * call into the same onResponse switch.
 */
package com.drariro.android.air.newUi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.support.ui.dialog.custom.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsFragment extends Fragment implements HttpRequester.ResponseListener{

    /**
     * Assigned only when the inflated root is a RecyclerView. onResume and onResponse both call
     * notifyDataSetChanged on it.
     */
    private FriendAdapter friendAdapter;

    /**
     * The adapter holds this same list, not a copy, so rows added or removed here are what its
     * getItemCount() and onBindViewHolder() read.
     */
    private ArrayList<HashMap<String,String>> friends = new ArrayList<HashMap<String,String>>();
    /**
     * The row picked for deletion, or -1 for none. It is looked up by uid when a delete response
     * arrives and cleared once that response is handled.
     */
    int selectedPosition = -1;

    /**
     * Returns the first row whose "uid" equals the given value, or -1 if there is none. uid must
     * be non-null because equals is called on it, and rows without a "uid" entry never match.
     */
    private int indexOfFriend(String uid) {
        for (int i = 0; i < friends.size(); ++i) {
            if (uid.equals(friends.get(i).get("uid"))) return i;
        }
        return -1;
    }

    /**
     * The fragment itself is the listener, so the reply arrives in onResponse under
     * GET_FRIEND_LIST_REQUEST.
     */
    private void loadFriends(){
        ServerApi.getFriendList(getActivity(),this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list_friends, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
            friendAdapter = new FriendAdapter(friends);
            recyclerView.setAdapter(friendAdapter);
        }
        return view;
    }

    @Override
    public void onResume() {
        // The list is cleared before each reload so the response's rows replace the old ones
        // instead of adding to them. Without a network, the old rows stay and a Snackbar explains
        // why.
        if ( HttpUtil.isNetworkAvailable(getActivity()) ){
            friends.clear();
            friendAdapter.notifyDataSetChanged();
            loadFriends();
        }
        else
            Snackbar.make(getView(), getString(R.string.check_network), Snackbar.LENGTH_LONG).show();
        super.onResume();
    }

    @Override
    public void onError(int i, int i1) {

    }

    @Override
    public void onResponse(int requestType, JSONObject response) {
        String message;
        switch (requestType){
            // delete friend
            case ServerApi.DELETE_FRIEND_REQUEST:
                // Success means a status of 0. A missing status reads as -1 and counts as failure.
                if ( response != null && 0 ==response.optInt("status",-1))
                {
                    // selectedPosition is -1 when the uid is no longer in the list, for example
                    // after a reload. In that case no row is removed, but the success message
                    // still shows.
                    if ( selectedPosition != -1){
                        friends.remove(selectedPosition);
                        friendAdapter.notifyDataSetChanged();
                    }
                    message = getString(R.string.delete_ok_refresh);
                }
                else{
                    // On failure, the server's message is shown. It is empty when the response is
                    // null or has no message.
                    message = response != null ? response.optString("message","") : "";
                }
                Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
                break;

            // friend list
            case ServerApi.GET_FRIEND_LIST_REQUEST:
                if ( response == null || 0 != response.optInt("status",-1) ) {
                    // A null response or a non-zero status shows the server message, or a fixed
                    // fallback text, and returns without touching the list.
                    message = response != null ? response.optString("message","其他错误") : "其他错误";
                    Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                JSONArray dataArray = response.optJSONArray("content");
                // A missing or empty content array still reaches notifyDataSetChanged() below, with
                // the list as onResume left it.
                if ( dataArray!= null && dataArray.length() > 0)
                {
                    for (int i = 0;i<dataArray.length();++i)
                    {
                        // Entries that are not JSON objects are skipped. optString gives an empty
                        // string for missing keys, so every added row has all three keys.
                        JSONObject jsonObject = dataArray.optJSONObject(i);
                        if (jsonObject != null){
                            HashMap<String,String> map = new HashMap<>();
                            // The server's nickname and fuid are stored under "username" and
                            // "uid", the keys that the adapter and indexOfFriend read.
                            map.put("username",jsonObject.optString("nickname"));
                            map.put("uid",jsonObject.optString("fuid"));
                            map.put("jid", jsonObject.optString("jid"));
                            friends.add(map);
                        }
                    }
                }
                friendAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }



    /**
     * Binds each friend map to a grid cell showing an avatar and a name, and opens the friend menu
     * when the cell is tapped.
     */
    class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder>{
        private final List<HashMap<String, String>> mValues;

        public FriendAdapter(List<HashMap<String, String>> items) {
            mValues = items;
        }
        /**
         * This is replaced each time onCreateViewHolder runs, and onBindViewHolder uses whichever
         * one was made last.
         */
        private CircleCropTransform transform;
        @Override
        public void onBindViewHolder(final FriendViewHolder holder, final int position) {
            // Keeping the bound map on the holder lets the click handler read this row's name and
            // uid.
            holder.friendData = mValues.get(position);
            // The avatar address is built from the row's uid through HttpUtil.getAvatarPath, and
            // the circle transform is applied. The placeholder shows while the image loads.
            Glide.with(holder.nameView.getContext())
                    .load("http://www.vendor.example/ucenter/data/avatar/" + HttpUtil.getAvatarPath(holder.friendData.get("uid")))
                    .transform(transform)
                    .placeholder(R.drawable.avatar_r)
                    .into(holder.avatarView);
            holder.nameView.setText(holder.friendData.get("username"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound.
                    showFriendMenu(holder.friendData.get("username"),
                            holder.friendData.get("uid"), position);
                }
            });

        }
        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_recyler_member, parent, false);
            transform = new  CircleCropTransform(parent.getContext(), 2, 0);
            return new FriendViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder{
            public final View itemView;
            public final ImageView avatarView;
            public final TextView nameView;
            public HashMap<String,String> friendData;
            public FriendViewHolder(View view) {
                super(view);
                itemView = view;
                avatarView = (ImageView) view.findViewById(R.id.img);
                nameView = (TextView) view.findViewById(R.id.name);

                // Every friend cell hides the layout's "group" view.
                view.findViewById(R.id.group).setVisibility(View.INVISIBLE);
            }
            @Override
            public String toString() {
                return super.toString() + " '" + nameView.getText() + "'";
            }
        }

        public void showFriendMenu(final String userName ,final String uid,final int position) {
            CustomDialog.AlertDialogBuilder alertDialog = new CustomDialog.AlertDialogBuilder(getContext());

            alertDialog.setTitle(userName);
            // Menu index 0 opens the profile and index 1 asks for delete confirmation. The dialog
            // is dismissed after either choice.
            alertDialog.setItems(new String[]{getString(R.string.visite), getString(R.string.deletefriend) }, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface d, int index) {
                    switch (index) {
                        case 0:
                            Intent intent = new Intent();
                            // uid must parse as a decimal integer, or Integer.valueOf throws
                            // NumberFormatException.
                            intent.putExtra("fid", Integer.valueOf(uid));
                            intent.putExtra("name", userName);
                            intent.setClass(getActivity(), UCenterActivty.class);
                            startActivity(intent);
                            break;
                        case 1:
                            // The delete request is sent only if the Snackbar's action is tapped
                            // before the Snackbar goes away.
                            Snackbar.make(getView(), getString(R.string.del_yes_or_no) + "?", Snackbar.LENGTH_LONG)
                                    .setAction(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each request finds its own row by uid when its
                                            // response arrives, so the handler removes that row.
                                            ServerApi.deleteFriend(uid, getActivity(), new HttpRequester.ResponseListener() {
                                                @Override
                                                public void onError(int i, int i1) {
                                                    FriendsFragment.this.onError(i, i1);
                                                }

                                                @Override
                                                public void onResponse(int requestType, JSONObject response) {
                                                    selectedPosition = indexOfFriend(uid);
                                                    FriendsFragment.this.onResponse(requestType, response);
                                                    // Resetting to -1 keeps selectedPosition at "none"
                                                    // outside this call.
                                                    selectedPosition = -1;
                                                }
                                            });

                                        }
                                    }).show();
                            break;
                    }
                    d.dismiss();
                }
            });
            // The close button only dismisses the dialog.
            alertDialog.setNegativeButton(R.string.close, null);
            alertDialog.show();
        }
    }

}
