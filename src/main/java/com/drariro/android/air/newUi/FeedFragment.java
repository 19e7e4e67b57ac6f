/*
 * Shows a paged list of feed posts in a RecyclerView and is the HTTP response listener for page
 * loads, deletes, likes, comments and friend requests. requestFeeds picks an endpoint by mode:
 * club id first, then showMsg, then the default feed (fid -1) or one user's posts (fid set). Pages
 * hold 10 rows. onResponse either appends a page through appendFeeds or patches one row in place,
 * then notifies FeedAdapter. The adapter holds the same feeds list object, so clearing or adding
 * to it changes what is drawn. onResume clears and reloads page 1, and scrolling to the end of a
 * full page loads the next one.
 */
package com.drariro.android.air.newUi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.AirHelp;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.HomeTab.UserHomeFragment;
import app.support.ui.dialog.custom.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFragment extends Fragment implements HttpRequester.ResponseListener {
    private LinearLayoutManager layoutManager;
    private ArrayList<FeedItem> feeds = new ArrayList<>();
    private FeedAdapter adapter;
    /**
     * Replaced in onCreateView by a string resource; used as the author name on likes and comments
     * added locally after a successful reply.
     */
    private String userName = "我";
    /**
     * -1 means not yet known; onCreateView and requestFeeds reload it from SettingsStore while it
     * is still -1.
     */
    private int uid = -1;
    /**
     * -1 selects the default feed; any other value is the id of the user whose posts are listed,
     * taken from the "fid" argument.
     */
    private int fid = -1;
    /**
     * Starts true so that onResponse drops every reply until onResume runs, and again after
     * onPause.
     */
    private boolean paused = true;
    private static final int REQUEST_LIST = 2;
    private static final int REQUEST_USER_LIST = 6;
    /**
     * Scroll guard so only one next-page request is outstanding; cleared by stopLoading and by
     * appendFeeds.
     */
    private boolean loading;
    private Snackbar refreshSnackbar;
    private boolean showMsg = false;
    private String clubId= null;
    /**
     * Set by DeleteClickListener just before the delete request; -1 means no row is waiting for
     * removal.
     */
    int pendingDeleteIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.feed_fragment_layout,null);
        // A non-empty "clubid" argument forces showMsg to true, whatever the "showMsg" argument
        // says.
        if(getArguments()!=null ){
            fid = getArguments().getInt("fid",-1);
            showMsg =  getArguments().getBoolean("showMsg");
            clubId = getArguments().getString("clubid");
            if(!TextUtils.isEmpty(clubId))
            showMsg = true;
        }
        userName = getString(R.string.i);
        uid = SettingsStore.getInstance(getActivity()).loadUserId();
        //恢复上次保存的状态
        if (uid == -1 && savedInstanceState != null) {
            uid = savedInstanceState.getInt("uid");
        }
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 20 rows and the last fully visible position 19, 20 % 10 ==
                // 0 and 20 == 19 + 1, so page 20 / 10 + 1 = 3 is requested. A count that is not a
                // multiple of 10 means the last page was short, so no more pages are requested.
                // With no rows the manager reports -1, which also satisfies the check.
                if(feeds.size()%10==0 && feeds.size() == layoutManager.findLastCompletelyVisibleItemPosition()+1 && !loading){
                    loading = true;
                    if(refreshSnackbar == null)
                    refreshSnackbar =   Snackbar.make(root,R.string.xlistview_header_hint_loading,-2);
                    refreshSnackbar.show();
                    loadPage(feeds.size()/10+1);
                }
            }
        });
        // The adapter receives this same list object, so later changes to feeds reach it directly.
        list.setAdapter(adapter = new FeedAdapter(feeds));
        feeds.clear();
        return root;
    }

    @Override
    public void onDestroyView() {
        Glide.with(getActivity()).onLowMemory();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Page 1 is requested on every resume, in place of the rows shown so far.
        feeds.clear();
        adapter.notifyDataSetChanged();
        loadPage(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreateView restore the id when SettingsStore returns -1.
        outState.putInt("uid", uid);
        // 不保存子 Fragment 的状态
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    public void onResponse(int id, JSONObject obj) {
        if(paused) return;
        switch (id){
            case REQUEST_LIST:
            case REQUEST_USER_LIST:
                // A list reply also ends the parent's pull-to-refresh spinner when the fragment is
                // hosted in UserHomeFragment.
                if(getParentFragment() instanceof UserHomeFragment){
                    SwipeRefreshLayout swipeRefreshLayout =
                            ((UserHomeFragment) getParentFragment()).refreshLayout;
                    if(swipeRefreshLayout!=null
                            && swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
                // Loading is stopped before obj is checked, so a null reply still re-enables
                // scroll loading.
                stopLoading();
                if (obj != null) {

                    // Only the default feed is cached. Each page reply overwrites the cache, so it
                    // holds the last page loaded, which requestFeeds shows as page 1 when offline.
                    if(fid ==-1 && !showMsg)
                    SettingsStore.getInstance(getActivity()).
                            upsertSetting("feeds_list", obj.toString());
                    appendFeeds(obj);
                }
                break;
            case 750:{
                //删除动态
                if (obj != null && obj.optInt("status", -1) == 0) {
                    if (pendingDeleteIndex != -1) {
                        // This removes by position, so it relies on the list not having been
                        // reordered or cleared since DeleteClickListener stored the index.
                        feeds.remove(pendingDeleteIndex);
                        adapter.notifyDataSetChanged();
                    }
                    Snackbar.make(getView(),R.string.finish,Snackbar.LENGTH_SHORT).show();
                } else if (obj != null) {
                    Snackbar.make(getView(),obj.optString("message","其他错误"),Snackbar.LENGTH_SHORT).show();
                }
            }
                break;
            case 1105:
                //关注动态
                if(obj!=null){
                    Snackbar.make(getView(),obj.optString("message","其他错误"),Snackbar.LENGTH_SHORT).show();
                }
                break;
            case ServerApi.ADD_LIKE_REQUEST: {
                //点赞
                if (obj != null && obj.optInt("status", -1) == 0) {
                    // The reply's "obj" field carries the row position passed to
                    // ServerApi.addLike, parsed from its string form. The like is added locally
                    // with uid and userName instead of reloading, so hasLiked finds it on the next
                    // tap.
                    FeedItem feedItem = feeds.get(Integer.valueOf(obj.opt("obj").toString()));
                    ArrayList<HashMap<String, String>> datas = feedItem.getLikeList();
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("uid", uid + "");
                    item.put("name", userName);
                    datas.add(item);
                    feedItem.setDiggCount(feedItem.getDiggCount() + 1);
                    adapter.notifyDataSetChanged();
                }
            }
                break;
            case ServerApi.ADD_COMMENT_REQUEST: {
                //评论
                if (obj != null && obj.optInt("status", -1) == 0) {
                    JSONObject content = obj.optJSONObject("obj");
                    if (content != null) {
                        // The row position and comment text come back inside the reply's "obj"
                        // object, the position as passed to ServerApi.addComment from
                        // showCommentDialog.
                        int position = Integer.valueOf(content.opt("position").toString());
                        FeedItem feedItem = feeds.get(position);

                        ArrayList<HashMap<String, String>> datas = feedItem.getComments();
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("content", content.optString("content"));
                        item.put("name", userName);
                        datas.add(item);
                        feedItem.setCommentCount(feedItem.getCommentCount() + 1);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
                break;
            default:
                break;

        }
    }

    /**
     * Only a reply with status 0 and a "content" object is used. Each "friend_dym" entry becomes
     * one FeedItem appended after the existing rows. An empty or missing array adds nothing but
     * still clears loading and the snackbar.
     */
    private void appendFeeds(JSONObject response) {
        if (response != null && response.optInt("status", -1) == 0) {
            JSONObject content = response.optJSONObject("content");
            if (content != null) {
                if(refreshSnackbar!=null && refreshSnackbar.isShown()){
                    refreshSnackbar.dismiss();
                }
                // The scroll-load guard is also cleared here.
                loading = false;

                JSONArray friendDym = content.optJSONArray("friend_dym");
                if (friendDym != null && friendDym.length() > 0) {
                    for (int i = 0; i < friendDym.length(); i++)
                        feeds.add(new FeedItem(friendDym.optJSONObject(i)));
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Expected argument keys are "fid" (int), "showMsg" (boolean) and "clubid" (string), all read
     * in onCreateView.
     */
    public static FeedFragment newInstance(Bundle args){
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Can be called with any context. The adapter check is needed because the adapter only exists
     * after onCreateView has run.
     */
    public void refresh(Context context){
        feeds.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        requestFeeds(context,1);

    }

    private void loadPage(int page) {
        requestFeeds(getActivity(), page);
    }

    /**
     * 按当前模式加载指定页的动态，无网络时读取缓存
     */
    void requestFeeds(Context context, int page) {
        // Also covers calls such as refresh that can arrive before onCreateView has loaded the id.
        if (uid == -1) uid = SettingsStore.getInstance(getActivity()).loadUserId();
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        // Club mode passes getActivity() to the requester, unlike the other modes, which pass the
        // given context.
        if(!TextUtils.isEmpty(clubId)){
            paramsMap.put("uid", uid + "");
            paramsMap.put("page", page + "");
            paramsMap.put("clubid", clubId);
        HttpRequester.getInstance(getActivity()).request("http://api.example/index.php/home/Dongtai/clubDongTai", paramsMap, this, REQUEST_LIST);
            return;
        }else if(showMsg){
            paramsMap.put("uid", uid + "");
            paramsMap.put("page", page + "");
            paramsMap.put("type", "1");
            HttpRequester.getInstance(context).request("http://api.example/index.php/home/Dongtai/getData", paramsMap, this, REQUEST_LIST);

            return;
        }
        if (fid == -1) {
            if (context != null) {
                // When offline, page 1 shows the cached default-feed JSON. A missing or unparsable
                // cache throws, is ignored, and leaves the list as it is. With a null context the
                // network check is skipped and the request is sent anyway.
                if (!HttpUtil.isNetworkAvailable(context)){
                    if (page == 1) {
                    try {
                        appendFeeds( new JSONObject(
                                SettingsStore.getInstance
                                        (context).queryUserValue("feeds_list")));
                    }catch (Exception e){
                        //ignore
                    }
                    } else {
                        // Offline pages after the first send nothing; stopping the load re-enables
                        // the scroll trigger so a later scroll can try again.
                        stopLoading();
                    }
                    return;
                }
            }

            paramsMap.put("uid", uid + "");
            paramsMap.put("page", page + "");
            paramsMap.put("type", "1");
            HttpRequester.getInstance(context).request("http://api.example/index.php/home/Dongtai/getImageData", paramsMap, this, REQUEST_LIST);
        } else {
            // Here "myuid" is the stored user and "uid" is the listed user.
            paramsMap.put("myuid", uid + "");
            paramsMap.put("uid", fid + "");
            paramsMap.put("page", page + "");
            paramsMap.put("type", "1");
            HttpRequester.getInstance(context).request("http://api.example/index.php/home/Dongtai/dongTaiUid", paramsMap, this, REQUEST_USER_LIST);
        }
    }

    /**
     * Keeps the draft when the comment dialog is cancelled, so reopening the dialog shows the text
     * again.
     */
    private String commentText = "";

    /**
     * The position is sent with the comment and echoed in the reply, which lets onResponse add the
     * comment to the right row.
     */
    public void showCommentDialog(final String feedId, final String uid, final int position) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setTitle("写评论");
        builder.setCancelable(false);
        final EditText input = new EditText(getActivity());
        input.setText(commentText);
        builder.setView(input);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commentText = input.getText().toString();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty text sends nothing and only shows a toast.
                if (input.getText().toString().length() > 0) {
                    ServerApi.addComment(getActivity(), FeedFragment.this, feedId, userName, uid, input.getText().toString(), position);
                } else {
                    Toast.makeText(getActivity(), "还没有填写内容", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Static so it can be used with any activity and listener. Item 0 sends a friend request whose
     * reply is handled under request id 1105. Item 1 opens UCenterActivty with the uid parsed to
     * an int, which throws NumberFormatException for non-numeric text.
     */
    public static void showUserMenu(final Activity activity,final String uid,final  String name,final HttpRequester.ResponseListener listener){
        String[] items = new String[]{activity.getString(R.string.a_friend), activity.getString(R.string.visite)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(name);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    MatchHallActivity.showAddFriendDialog(name,uid,activity,listener,1105);
                } else if (which == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("fid", Integer.valueOf(uid));
                    intent.putExtra("name", name);
                    intent.setClass(activity,UCenterActivty.class);
                    activity.startActivity(intent);
                }
            }
        });
        //设置一个NegativeButton
        builder.setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
    @Override
    public void onError(int id, int result) {
        if (id == REQUEST_LIST || id == REQUEST_USER_LIST) {
            stopLoading();
        }
    }

    private void stopLoading() {
        loading = false;
        if (refreshSnackbar != null && refreshSnackbar.isShown()) {
            refreshSnackbar.dismiss();
        }
    }

    /**
     * Binds FeedItem rows to item_new_feed views. Each button's listener captures the row position
     * at bind time and calls back into the outer fragment's request methods.
     */
    class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

        ArrayList<FeedItem> feeds;
        CircleCropTransform avatarTransform;
        ScaleToWidthTransform imageTransform;
        private int imageMaxWidth;
        public FeedAdapter(ArrayList<FeedItem> feedItems) {
            feeds = feedItems;
            avatarTransform = new CircleCropTransform(getActivity());
            imageTransform = new ScaleToWidthTransform(getContext());
            // Screen width in pixels, used as the display width of attached images.
            imageMaxWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_feed, parent, false);
            return new FeedViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FeedViewHolder holder, final int position) {
            holder.nameView.setText(feeds.get(position).getName());
            Glide.with(getActivity()).load(feeds.get(position).getPhoto()).transform(avatarTransform).placeholder(R.drawable.avatar_r).into(holder.avatarView);
            holder.timeView.setText(feeds.get(position).getTime());
            ArrayList<HashMap<String, String>> comments = feeds.get(position).getComments();
            // Holders are reused, so comment views from an earlier row are removed before this
            // row's comments are inflated.
            holder.commentLayout.removeAllViews();
            if (comments != null && comments.size() > 0) {
                holder.commentLayout.setVisibility(View.VISIBLE);
                for (HashMap<String, String> comment : comments) {
                    View commentView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_item, null);
                    TextView intro = (TextView) commentView.findViewById(R.id.content);
                    // Name and content are HTML-escaped before being wrapped in colour markup. A
                    // missing map value shows as the text "null" because of String.valueOf.
                    intro.setText(Html.fromHtml("<font color='#17b4eb'>" + TextUtils.htmlEncode(String.valueOf(comment.get("name"))) + "</font>" + " : " + TextUtils.htmlEncode(String.valueOf(comment.get("content")))));
                    holder.commentLayout.addView(commentView);
                }
            } else {
                holder.commentLayout.setVisibility(View.GONE);
            }

            if (showMsg) {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(feeds.get(position).getEmoji());
            } else {
                holder.messageView.setVisibility(View.GONE);
            }
            String[] imgs = feeds.get(position).getAttachUrls();
            if (imgs != null && imgs.length > 0) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Only the first attachment is shown. Example: h = 600 and w = 800 on a 1080-pixel
                // screen give height 600 × 1080 / 800 = 810. When either size is 0, the division
                // is skipped and the layout params are left unchanged.
                int h = feeds.get(position).getAttachHeights()[0];
                int w = feeds.get(position).getAttachWidths()[0];
                if (h * w != 0) {
                    ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
                    lp.height = (int) (h * ((float) imageMaxWidth / w));
                    lp.width = imageMaxWidth;
                    holder.imageView.setLayoutParams(lp);
                }
                Glide.with(getActivity()).load(imgs[0]).asBitmap().transform(imageTransform).dontAnimate().into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The size check covers a position captured before rows were removed.
                    if (feeds.size() > position && !TextUtils.isEmpty(feeds.get(position).getSourceUrl())) {
                        Intent it = new Intent(getActivity(), AirHelp.class);
                        it.putExtra("url", feeds.get(position).getSourceUrl());
                        startActivity(it);
                    }
                }
            });
            // The listener keeps the position from this bind; DeleteClickListener later uses it as
            // the delete index.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this,position));
            holder.likeCountView.setText(feeds.get(position).getDiggCount() + "");
            holder.commentCountView.setText(feeds.get(position).getCommentCount() + "");
            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCommentDialog(feeds.get(position).getFeedId(), feeds.get(position).getUid(), position);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fid != -1) {
                        MatchHallActivity.showAddFriendDialog(feeds.get(position).getName(), feeds.get(position).getUid(),getActivity(),FeedFragment.this,1105);
                    } else {
                        if (feeds.size() > position)
                            showUserMenu(getActivity(), feeds.get(position).getUid(), feeds.get(position).getName(), FeedFragment.this);
                    }
                }
            });
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on a row that already contains this user's like only show a snackbar,
                    // with no request sent.
                    if (!hasLiked(feeds.get(position).getLikeList())) {
                        FragmentActivity activity = getActivity();
                        ServerApi.addLike(activity, FeedFragment.this, feeds.get(position).getFeedId(), position);
                    } else {
                        Snackbar.make(getView(),R.string.zan_ok,Snackbar.LENGTH_SHORT).show();
                    }

                }
            });
        }

        /**
         * Returns true when any value in any like map equals uid as text. For example, uid 42
         * matches {"uid":"42"}, and a name of "42" would also match. A null or empty list gives
         * false.
         */
        private boolean hasLiked(ArrayList<HashMap<String, String>> datas) {
            if (datas != null && datas.size() >= 1) {
                String id = uid + "";
                for (HashMap<String, String> item : datas) {
                    if (item.containsValue(id)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        @Override
        public int getItemCount() {
            return feeds == null ? 0 : feeds.size();
        }

        class FeedViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView, imageView;
            TextView nameView, timeView, messageView, deleteButton, likeCountView, commentCountView;
            LinearLayout commentLayout;
            View likeButton, commentButton;

            public FeedViewHolder(View itemView) {
                super(itemView);
                ViewCompat.setElevation(itemView, 3);
                avatarView = (ImageView) itemView.findViewById(R.id.avatar);
                commentLayout = (LinearLayout) itemView.findViewById(R.id.commentLayout);
                imageView = (ImageView) itemView.findViewById(R.id.images);
                nameView = (TextView) itemView.findViewById(R.id.name);
                timeView = (TextView) itemView.findViewById(R.id.time);
                likeCountView = (TextView) itemView.findViewById(R.id.likeTv);
                commentCountView = (TextView) itemView.findViewById(R.id.commentTv);
                messageView = (TextView) itemView.findViewById(R.id.msgContent);
                deleteButton = (TextView) itemView.findViewById(R.id.btnDel);
                // The delete button is shown only when the listed user's id equals the stored user
                // id. It is decided once, when the holder is created.
                if (fid == uid) {
                    deleteButton.setVisibility(View.VISIBLE);

                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
                likeButton = itemView.findViewById(R.id.like);
                commentButton = itemView.findViewById(R.id.comment);
            }
        }

         /**
          * Gives DeleteClickListener, which lives outside this class, access to the fragment's
          * view, activity and pendingDeleteIndex.
          */
         FeedFragment getFragment(){
            return FeedFragment.this;
        }
    }



}
