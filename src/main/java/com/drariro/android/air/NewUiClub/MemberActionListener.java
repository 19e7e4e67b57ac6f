/*
 * Handles the choice made in a member's action dialog, using the member map and row position
 * captured when the dialog was built. Indexes 0 and 1 show the add-friend dialog or open the
 * member's user page. Index 2 opens the group move dialog for managers only. Index 3 asks to
 * confirm the kick, and the OK button goes to DeleteMemberListener.
 */
package com.drariro.android.air.NewUiClub;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import com.drariro.android.air.R;
import com.drariro.android.air.newUi.MatchHallActivity;
import com.drariro.android.air.newUi.UCenterActivty;

import java.util.HashMap;

/**
 * 点击成员之后的action
 */
class MemberActionListener implements DialogInterface.OnClickListener {
    final HashMap memberInfo;
    final int position;
    final MemberClickListener clickListener;

    MemberActionListener(MemberClickListener listener, HashMap itemData, int pos) {
        clickListener = listener;
        memberInfo = itemData;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: { // 加好友
                MatchHallActivity.showAddFriendDialog((String) memberInfo.get("memName"),
                        (String) memberInfo.get("memUid"),
                        clickListener.fragment.getActivity(), null, 1105);
            }
            break;
            case 1: { // 看主页
                Intent intent = new Intent();
                // Integer.valueOf throws NumberFormatException if memUid is missing or not
                // numeric.
                intent.putExtra("fid", Integer.valueOf((String) memberInfo.get("memUid")));
                intent.putExtra("name", (String) memberInfo.get("memName"));
                intent.setClass(clickListener.fragment.getActivity(), UCenterActivty.class);
                clickListener.fragment.startActivity(intent);
            }
            break;
            case 2: { // 移动到 (only managers have it; for others the third item is nogroup)
                if (!clickListener.canManage) {
                    break;
                }
                // A positive group count with no names yet means reply 542 has not filled the
                // arrays, so the user is told to try again. A count of zero or less shows a
                // snackbar instead.
                if (clickListener.clubGroupId > 0) {
                    if (clickListener.fragment.groupNames != null
                            && clickListener.fragment.groupNames.length > 0) {
                        clickListener.fragment.showMoveDialog((String) memberInfo.get("memUid"), position);
                    } else {
                        Toast.makeText(clickListener.fragment.getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(clickListener.fragment.getView(),
                            "尚未设立分组", Snackbar.LENGTH_SHORT).show();
                }
            }
            break;
            // Only the four-item manager list has an index 3, so non-managers cannot reach this
            // branch.
            case 3: { // 踢出俱乐部
                final String confirmMsg = clickListener.fragment.getString(R.string.del_yes_or_no) + (String) memberInfo.get("memName") + "?";
                clickListener.fragment.showConfirmDialog(confirmMsg, new DeleteMemberListener(this));
            }
            break;
            default:
                break;
        }
    }
}
