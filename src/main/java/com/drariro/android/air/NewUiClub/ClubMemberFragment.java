/*
 * Shows club members in a three-column grid and lets the user act on a member through
 * MemberClickListener. Page 0 is served from the host activity's memberList when that list is
 * non-empty. Otherwise a page is requested, and onPageLoaded parses the reply off the UI thread,
 * caches it on the activity and appends it to items. As its own ResponseListener, the fragment
 * handles three replies. Reply 542 fills the group arrays used by the move dialog. Reply 873
 * removes a member row, and reply 929 rewrites a member's group text. Both read the row index from
 * the reply's obj field.
 */
package com.drariro.android.air.NewUiClub;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 俱乐部成员列表
 */
public class ClubMemberFragment extends PagedClubFragment implements HttpRequester.ResponseListener {

    /**
     * Parallel arrays in which index i of each describes the same group. They stay null until
     * reply 542 arrives, and MemberActionListener checks this before opening the move dialog.
     */
    protected String[] groupNames;
    protected String[] groupIds;
    /**
     * Name picked in showMoveDialog, kept until reply 929 writes it into the member's row.
     */
    private String selectedGroup;

    @Override
    public void setupViews() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new ClubAdapter(getActivity(), items, R.layout.item_recyler_member);

        // groupCount and isAdmin come from whichever detail activity field is set. The count
        // becomes the listener's clubGroupId, and only a positive count starts the group request.
        final int groupId = detailActivity != null ? detailActivity.groupCount : lowerDetailActivity.groupCount;
        final boolean canManage = detailActivity != null ? detailActivity.isAdmin : lowerDetailActivity.isAdmin;
        adapter.setOnItemClickListener(new MemberClickListener(this, canManage, groupId));
        recyclerView.setAdapter(adapter);
        // 获取俱乐部分组列表
        if (groupId > 0) {
            ServerApi.getClubGroup(getActivity(), this,
                    detailActivity == null ? lowerDetailActivity.clubId : detailActivity.clubId, 542);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResponse(int reqId, JSONObject responseJson) {
        switch (reqId) {
            case 542: {
                // Only status 0 is accepted. A missing or empty content array leaves any earlier
                // arrays as they were, so a failed reload keeps the old groups.
                if (responseJson != null && responseJson.optInt("status", -1) == 0) {
                    final JSONArray jsonArr = responseJson.optJSONArray("content");
                    if (jsonArr != null && jsonArr.length() > 0) {
                        groupNames = new String[jsonArr.length()];
                        groupIds = new String[jsonArr.length()];
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // A null entry gets empty strings so both arrays keep the length of
                            // content; three entries always give three names and three ids.
                            final JSONObject jsonObj = jsonArr.optJSONObject(i);
                            if (jsonObj != null) {
                                groupIds[i] = jsonObj.optString("id");
                                groupNames[i] = jsonObj.optString("groupname");
                            } else {
                                groupIds[i] = "";
                                groupNames[i] = "";
                            }
                        }
                    }
                }
            }
            break;
            case 873: {   // 俱乐部成员 批量删除
                // 解析数据
                final int clickedPos = responseJson.optInt("obj");
                // The row is removed by index. The same member is then removed from the activity
                // cache through map equality, which drops the first cached map with equal
                // contents.
                final HashMap<String, String> removed = items.remove(clickedPos);
                if (detailActivity != null) {
                    detailActivity.memberList.remove(removed);
                } else if (lowerDetailActivity != null) {
                    lowerDetailActivity.memberList.remove(removed);
                }
                adapter.notifyDataSetChanged();
            }
            break;
            case 929: { // 俱乐部成员 移动到分组
                final int clickedPos = responseJson.optInt("obj");
                final HashMap<String, String> memInfo = items.get(clickedPos);
                // Stores the group name in brackets, so selectedGroup A shows as [A] in the
                // member's group text.
                memInfo.put("memGroupId", '[' + selectedGroup + ']');
                adapter.notifyDataSetChanged();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPageLoaded(final JSONObject resp) {
        // Unlike the match list, the cache is filled before checking for an activity. The cache
        // therefore grows even if the fragment has detached, while items change only when an
        // activity is present.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, String>> members = ClubJsonParser.parseMembers(resp);
                if (detailActivity != null) {
                    detailActivity.memberList.addAll(members);
                } else if (lowerDetailActivity != null) {
                    lowerDetailActivity.memberList.addAll(members);
                }
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        items.addAll(members);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public int getPageSize() {
        return 48;
    }

    @Override
    public void loadPage(int page, HttpRequester.ResponseListener callback) {
        // If neither activity field is set, the club id sent is empty and no cache is used.
        String cid;
        ArrayList<HashMap<String, String>> members = null;
        if (lowerDetailActivity != null) {
            cid = lowerDetailActivity.clubId;
            members = lowerDetailActivity.memberList;
        } else if (detailActivity != null) {
            cid = detailActivity.clubId;
            members = detailActivity.memberList;
        } else {
            cid = "";
        }
        // Page 0 with a non-empty cache replaces items with the cached members and makes no
        // request.
        if (page == 0 && members != null && members.size() > 0) {
            items.clear();
            items.addAll(members);
            adapter.notifyDataSetChanged();
        } else {
            showProgressDialog();
            Map<String, String> reqParams = new HashMap<String, String>();
            reqParams.put("session", SettingsStore.getInstance(getActivity()).getSessionId());
            reqParams.put("clubid", cid);
            // The page number is sent as text, so page 2 becomes "2". The reply comes back with
            // request id 5.
            reqParams.put("page", "" + page);
            HttpRequester.getInstance(getActivity()).request("http://club.service.example/index.php/home/data/getClubMemberBypage",
                    reqParams, callback, 5);
        }
    }

    /**
     * Used before kicking a member. Cancel only closes the dialog, while OK runs confirmListener.
     */
    void showConfirmDialog(String msg, DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.warning);
        b.setMessage(msg);
        b.setPositiveButton(R.string.ok, confirmListener);
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    @Override
    public void onError(int reqId, int resultCode) {

    }

    /**
     * Lists groupNames. Choosing index i asks the server to move memUid into groupIds[i], passing
     * clickedPos along with request id 929, whose reply handler reads the row index from obj.
     */
    void showMoveDialog(final String memUid, final int clickedPos) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.moveto);
        b.setItems(groupNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
                // Set before the request so the reply handler can write it. A second move started
                // before the first reply arrives overwrites it, and both replies then write the
                // later name.
                selectedGroup = groupNames[position];
                ServerApi.transferClubGroup(getActivity(), ClubMemberFragment.this,
                        detailActivity == null ? lowerDetailActivity.clubId : detailActivity.clubId,
                        memUid, groupIds[position], 929, clickedPos);
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }
}
