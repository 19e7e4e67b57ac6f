package com.drariro.android.air.newUi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One feed of a "friend_dym" list: author, time, text, attached pictures, comments and likes.
 */
public class FeedItem {
    private final JSONObject json;
    private final ArrayList<HashMap<String, String>> comments;
    private final ArrayList<HashMap<String, String>> likeList;
    private final String[] attachUrls;
    private final int[] attachWidths;
    private final int[] attachHeights;
    private int diggCount;
    private int commentCount;

    public FeedItem(JSONObject json) {
        this.json = json;
        comments = toList(json.optJSONArray("comments"));
        likeList = toList(json.optJSONArray("digg"));
        JSONArray attach = json.optJSONArray("attach");
        int n = attach == null ? 0 : attach.length();
        attachUrls = new String[n];
        attachWidths = new int[n];
        attachHeights = new int[n];
        for (int i = 0; i < n; i++) {
            attachUrls[i] = attach.optJSONObject(i).optString("url");
            attachWidths[i] = attach.optJSONObject(i).optInt("width");
            attachHeights[i] = attach.optJSONObject(i).optInt("height");
        }
        diggCount = json.optInt("digg_count", likeList.size());
        commentCount = json.optInt("comment_count", comments.size());
    }

    private static ArrayList<HashMap<String, String>> toList(JSONArray array) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            for (java.util.Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, item.optString(key));
            }
            list.add(map);
        }
        return list;
    }

    public String getName() {
        return json.optString("uname");
    }

    public String getPhoto() {
        return json.optString("avatar");
    }

    public String getTime() {
        return json.optString("ctime");
    }

    /** The feed's text. */
    public String getEmoji() {
        return json.optString("feed_content");
    }

    public String getSourceUrl() {
        return json.optString("source_url");
    }

    public String getFeedId() {
        return json.optString("feed_id");
    }

    public String getUid() {
        return json.optString("uid");
    }

    public ArrayList<HashMap<String, String>> getComments() {
        return comments;
    }

    public ArrayList<HashMap<String, String>> getLikeList() {
        return likeList;
    }

    public String[] getAttachUrls() {
        return attachUrls;
    }

    public int[] getAttachHeights() {
        return attachHeights;
    }

    public int[] getAttachWidths() {
        return attachWidths;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
