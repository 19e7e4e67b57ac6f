/*
 * Binds a list of string maps to RecyclerView rows using one of four club layouts chosen at
 * construction: ranking, match, club and member rows. The layout id decides which views
 * ClubViewHolder looks up and which branch of onBindViewHolder fills them from map keys, with
 * images loaded through Glide and circle-crop transforms. A row tap goes to the listener set with
 * setOnItemClickListener, and the club row's button goes to the action listener; both receive the
 * view, the position and that row's map. The adapter holds the caller's list by reference, so
 * callers change that list and then call notifyDataSetChanged.
 */
package com.drariro.android.air.NewUiClub;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.club.BorderImageView;
import com.drariro.android.air.newUi.CircleCropTransform;
import com.drariro.android.air.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 俱乐部Adapter
 */
public class ClubAdapter extends RecyclerView.Adapter<ClubAdapter.ClubViewHolder> {
    /**
     * Called with the root view, position and map of a tapped row; while it is null, taps do
     * nothing.
     */
    private ItemClickListener clickListener;
    private ItemClickListener longClickListener;
    private ItemClickListener actionClickListener;
    private String tag = "RVAdapter";
    /**
     * One of the four layout resource ids handled in onBindViewHolder and ClubViewHolder; any
     * other id still inflates, but its rows are left unbound and get no tap listener.
     */
    int layoutId;
    /**
     * The same list object the owning fragment appends to and clears; getItemCount and binding
     * read it directly, so it must only change on the UI thread before a notify call.
     */
    ArrayList<HashMap<String, String>> items;
    Context context;
    /**
     * Circle crop used for rank and member avatars.
     */
    CircleCropTransform avatarTransform;
    /**
     * Built with the extra arguments 10 and 6 and used only for club logos.
     */
    CircleCropTransform roundedTransform;
    boolean selectable = true;
    private float columnWidth;

    /**
     * The transforms are built once here so that every bind reuses the same instances instead of
     * allocating new ones.
     */
    public ClubAdapter(Context ctx, ArrayList<HashMap<String, String>> data, int viewLayoutId) {
        layoutId = viewLayoutId;
        items = data;
        context = ctx;
        avatarTransform = new CircleCropTransform(context);
        roundedTransform = new CircleCropTransform(context, 10.0F, 6.0F);
        // A quarter of the screen width in pixels; for example, a 1080-pixel-wide screen gives
        // 270.
        columnWidth = ctx.getResources().getDisplayMetrics().widthPixels / 4.0f;
    }

    public void setItemLongClickListener(ItemClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /** Hears taps on a club row's action button. */
    public void setOnActionClickListener(ItemClickListener listener) {
        actionClickListener = listener;
    }

    /**
     * Fills the holder from the map at position according to layoutId, then sets the row tap
     * listener. An unknown layout returns early, so no tap listener is set for it. Both listeners
     * capture the position and map of this bind, so a tap reports the row as it was when it was
     * last bound.
     */
    @Override
    public void onBindViewHolder(final ClubViewHolder holder, final int position) {
        final HashMap<String, String> item = items.get(position);
        switch (layoutId) {
            case R.layout.item_club_rank: {
                Glide.with(context).load(item.get("photo")).
                        placeholder(R.drawable.avatar_r).
                        transform(avatarTransform)
                        .into(holder.rankAvatar);
                holder.rankName.setText(item.get("username"));
                // The bar and step text change only when step is present and made of digits; for
                // example, "5000" gives 5000 / 20000 × 100 = 25. Otherwise a recycled holder keeps
                // the values from the row it showed before.
                if (!TextUtils.isEmpty(item.get("step")) && TextUtils.isDigitsOnly(item.get("step"))) {
                    holder.rankProgress.setProgress((int) ((float) Integer.valueOf(item.get("step")) / 20000f * 100));
                    holder.rankStep.setText(item.get("step"));
                }
            }
            break;
            case R.layout.item_match: {
                holder.matchMemberCount.setText(item.get("matchNumber") + "人已加入");
                holder.matchTitle.setText(item.get("matchName"));
                Glide.with(context).load(item.get("matchImage")).into(holder.matchLogo);
                String matchId = item.get("id");
                // The status string is mapped to 0, 1 or 2, and any other value leaves -1 so the
                // tip stays as the bare delay text.
                int status = -1;
                // Concatenating with "" turns a missing delay into the text null instead of
                // passing null on.
                String tipsTxt = item.get("delay") + "";
                switch (item.get("status")) {
                    case "0":
                        status = 0;
                        break;
                    case "1":
                        status = 1;
                        break;
                    case "2":
                        status = 2;
                        break;
                }
                // Statuses 0 and 1 append a suffix to the delay, so delay "3" with status "0"
                // shows "3" followed by the starting text. Status 2 replaces the whole tip with
                // the finished text.
                switch (status) {
                    case 0:
                        tipsTxt += "天后开始";
                        break;
                    case 1:
                        tipsTxt += "天后结束";
                        break;
                    case 2:
                        tipsTxt = "已结束";
                        break;
                }
                holder.matchTips.setText(tipsTxt);
                Glide.with(context).load(item.get("matchImage"))
                        .placeholder(R.drawable.model1)
                        .into(holder.matchLogo);
            }
            break;
            case R.layout.item_recyler_club: {
                // The logo address is a fixed base followed by a path that HttpUtil.clubLogoPath
                // builds from clubid.
                String imgUrl = "http://club.service.example/Application/data/clublogo/" + HttpUtil.clubLogoPath(item.get("clubid"));
                Glide.with(context).load(imgUrl).transform(roundedTransform).into(holder.clubLogo);

                holder.clubName.setVisibility(View.VISIBLE);
                holder.clubName.setText(item.get("clubname"));
                holder.clubCity.setText(item.get("city"));
                holder.memberCount.setText(item.get("membernum") + "名成员");
                // The join button is hidden on every bind, but its click listener is still
                // attached and forwards to actionClickListener when one is set.
                holder.joinButton.setVisibility(View.INVISIBLE);
                holder.joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionClickListener != null) {
                            actionClickListener.onItemClick(v, position, item);
                        }
                    }
                });
            }
            break;
            case R.layout.item_recyler_member: {
                // Appending "" makes a missing name show as the text null rather than passing null
                // to setText.
                holder.memberName.setText(item.get("memName") + "");
                // Shows memGroupId as stored. After a group move, ClubMemberFragment rewrites it
                // as the bracketed group name, for example [A].
                holder.memberGroup.setText(item.get("memGroupId"));
                Glide.with(context).load(item.get("memImage"))
                        .placeholder(R.drawable.avatar_r)
                        .transform(avatarTransform)
                        .into(holder.memberAvatar);
            }
            break;
            default:
                return;
        }
        // The whole row is the tap target, and this is the view that the match list uses for its
        // shared-element transition.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position, item);
                }
            }
        });
    }

    public void setSelectable(boolean el) {
        selectable = el;
    }

    @Override
    public ClubViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every holder uses the single layoutId whatever the view type. Because there is no
        // parent, the layout_ attributes on the XML root are not applied as layout params.
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        return new ClubViewHolder(v);
    }

    /**
     * Shared callback for row taps and the club button. It receives the tapped view, the bound
     * position and that row's map.
     */
    interface ItemClickListener {
        void onItemClick(View convertView, int pos, HashMap<String, String> itemData);
    }

    /**
     * Looks up only the views of the adapter's layout, because as an inner class it reads
     * layoutId. Fields that belong to the other layouts stay null, so binding code must touch only
     * the fields for the current layout.
     */
    class ClubViewHolder extends RecyclerView.ViewHolder {
        public BorderImageView rankAvatar;
        public TextView rankName;
        public TextView rankStep;
        public ProgressBar rankProgress;
        public ImageView clubLogo;
        public TextView clubName;
        public TextView clubCity;
        public TextView memberCount;
        public Button joinButton;
        public View rootView;
        public ImageView matchLogo;
        public TextView matchTitle;
        public Button statusButton;
        public TextView matchMemberCount;
        public TextView matchTips;
        public ImageView memberAvatar;
        public TextView memberName;
        public TextView memberGroup;

        public ClubViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            switch (layoutId) {
                case R.layout.item_club_rank:
                    rankAvatar = (BorderImageView) itemView.findViewById(R.id.photo);
                    rankName = (TextView) itemView.findViewById(R.id.name);
                    rankStep = (TextView) itemView.findViewById(R.id.step);
                    rankProgress = (ProgressBar) itemView.findViewById(R.id.progress);
                    break;
                case R.layout.item_recyler_club:
                    // The club and member layouts both use R.id.img for their image, but each
                    // stores it in its own field.
                    clubLogo = (ImageView) itemView.findViewById(R.id.img);
                    clubName = (TextView) itemView.findViewById(R.id.clubName);
                    clubCity = (TextView) itemView.findViewById(R.id.clubPlace);
                    memberCount = (TextView) itemView.findViewById(R.id.memberNumber);
                    joinButton = (Button) itemView.findViewById(R.id.btn);
                    break;
                case R.layout.item_match:
                    matchLogo = (ImageView) itemView.findViewById(R.id.logo);
                    matchTitle = (TextView) itemView.findViewById(R.id.mtitle);
                    statusButton = (Button) itemView.findViewById(R.id.status);
                    // The match status button is hidden once when the holder is created, and
                    // binding never shows it again.
                    statusButton.setVisibility(View.INVISIBLE);
                    matchMemberCount = (TextView) itemView.findViewById(R.id.member);
                    matchTips = (TextView) itemView.findViewById(R.id.tips);
                    break;
                case R.layout.item_recyler_member:
                    memberAvatar = (ImageView) itemView.findViewById(R.id.img);
                    memberName = (TextView) itemView.findViewById(R.id.name);
                    memberGroup = (TextView) itemView.findViewById(R.id.group);
                    break;
            }
        }
    }
}
