/*
 * Turns server JSON replies for the club screens into lists of string maps, one map per entry,
 * ready for list adapters. Each static parse method reads an array, mostly found under "content",
 * and copies selected fields into a map under fixed keys. Names entered by users are passed
 * through DialogUtils.decodeText, and avatar URLs are built from HttpUtil.getAvatarPath. A
 * JSONException ends a loop but is caught, so the caller gets the entries parsed before it, or an
 * empty list. No method returns null. Several of the public constants are the map keys these
 * methods write, so readers can use them instead of literals.
 */
package com.drariro.android.air.NewUiClub;

import android.text.TextUtils;

import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants; an instance carries no state.
 */
public class ClubJsonParser {
    public ClubJsonParser() {

    }

    /**
     * These three keys are read from each friend_dym entry and also written to the maps parseFeeds
     * returns, so the output keeps the server's field names.
     */
    final public static String feedId = "feed_id";
    final public static String userId = "uid";
    final public static String timestamp = "time";

    /**
     * matchImage, matchName and matchNumber are the keys under which parseMatches stores poster,
     * title and membernum.
     */
    final public static String matchImage = "matchImage";
    final public static String matchName = "matchName";
    final public static String matchStatus = "matchStatus";
    final public static String matchNumber = "matchNumber";

    final public static String matchDead = "matchDead";

    /**
     * memName, memUid, memImage and memGroupId are the keys of each map parseMembers returns.
     */
    final public static String memName = "memName";
    final public static String memUid = "memUid";
    final public static String memImage = "memImage";
    final public static String memGroupId = "memGroupId";
    final public static String rankName = "rankname";
    final public static String rankStep = "rankstep";

    final public static String clubImage = "clubimg";
    final public static String clubName = "clubname";

    final public static String city = "city";
    final public static String memberNum = "membernum";

    /**
     * Reads content as an array of club objects. optString gives "" for an absent field, so every
     * map holds all nine keys. recommend is stored as allowEnter and ismember as isMember; these
     * are the two values ClubListActivity checks before it opens a club.
     */
    public static ArrayList<HashMap<String, String>> parseClubs(JSONObject jsonObject) {
        ArrayList<HashMap<String, String>> clubs = new ArrayList<HashMap<String, String>>();

        try {
            // A missing or non-array content throws before the first entry is read, so the result
            // is then empty.
            JSONArray clubArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < clubArray.length(); i++) {
                JSONObject object = (JSONObject) clubArray.get(i);
                HashMap<String, String> clubMap = new HashMap<String, String>();
                String clubId = object.optString("id");
                String name = object.optString("name");
                name = DialogUtils.decodeText(name);
                String num = object.optString("membernum");
                String ispublic = object.optString("ispublic");
                String province = object.optString("provicne");
                // This local shadows the static city constant. Both hold the text "city", so the
                // map key is the same either way.
                String city = object.optString("city");
                String district = object.optString("district");
                clubMap.put("allowEnter", object.optString("recommend"));
                clubMap.put("isMember", object.optString("ismember"));
                clubMap.put("clubid", clubId);
                clubMap.put("clubname", name);
                clubMap.put("membernum", num);
                clubMap.put("ispublic", ispublic);
                clubMap.put("provicne", province);
                clubMap.put("city", city);
                clubMap.put("district", district);
                clubs.add(clubMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clubs;

    }

    /**
     * Reads content.friend_dym and keeps only feed_id, uid and time of each entry.
     */
    public static ArrayList<HashMap<String, String>> parseFeeds(JSONObject countOfData, String feedType) {

        ArrayList<HashMap<String, String>> infoFriendFeeds = new ArrayList<HashMap<String, String>>();

        try {

            JSONObject content1 = countOfData.getJSONObject("content");

            JSONArray infoArray = content1.getJSONArray("friend_dym");
            for (int k = 0; k != infoArray.length(); k++) {
                HashMap<String, String> storeInfo = new HashMap<String, String>();

                JSONObject att = infoArray.getJSONObject(k);

                String infoFeedId = att.optString(feedId);
                String infouserId = att.optString(userId);
                String infotimestamp = att.optString(timestamp);


                storeInfo.put(feedId, infoFeedId);
                storeInfo.put(userId, infouserId);
                storeInfo.put(timestamp, infotimestamp);
                infoFriendFeeds.add(storeInfo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

         return infoFriendFeeds;
     }

     /**
      * Unlike the club parsers, this uses getString. An entry without uid, nickname or gname
      * therefore throws and ends the loop, and only the members parsed before it are returned.
      */
     public static ArrayList<HashMap<String, String>> parseMembers(JSONObject countOfData) {

         ArrayList<HashMap<String, String>> members = new ArrayList<HashMap<String, String>>();

         try {

             JSONArray memberArray = countOfData.getJSONArray("content");
             for (int i = 0; i < memberArray.length(); i++) {
                 JSONObject object = memberArray.getJSONObject(i);
                 HashMap<String, String> memberMap = new HashMap<String, String>();

                 String uId = object.getString("uid");
                 String uName = object.getString("nickname");
                 uName = DialogUtils.decodeText(uName);
                 String uGId = object.getString("gname");


                 String imagesUrl = "http://www.club.example/ucenter/data/avatar/";

                 // The avatar path depends on the uid alone. The replace then turns every "small"
                 // anywhere in the full URL into "middle"; parseRanking builds its photo URLs the
                 // same way but skips this step.
                 imagesUrl += HttpUtil.getAvatarPath(uId);
                 imagesUrl = imagesUrl.replace("small", "middle");

                 String groupId = "";
                 // The group name is shown in brackets: gname "admin" gives "[admin]", and an
                 // empty gname gives "[]".
                 groupId = "[" + uGId + "]";

                 memberMap.put(memImage, imagesUrl);
                 memberMap.put(memName, uName);
                 memberMap.put(memUid, uId);
                 memberMap.put(memGroupId, groupId);
                 members.add(memberMap);
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }


         return members;
     }

     /**
      * Reads the same fields as parseClubs, except that isMember is always "1". As a result, the
      * non-member check in ClubListActivity never blocks these entries.
      */
     public static ArrayList<HashMap<String, String>> parseMyClubs(JSONObject jsonObject) {
         ArrayList<HashMap<String, String>> clubs = new ArrayList<HashMap<String, String>>();

         try {
             JSONArray clubArray = jsonObject.getJSONArray("content");
             for (int i = 0; i < clubArray.length(); i++) {
                 JSONObject object = (JSONObject) clubArray.get(i);
                 HashMap<String, String> clubMap = new HashMap<String, String>();
                 String clubId = object.optString("id");
                 String name = object.optString("name");
                 name = DialogUtils.decodeText(name);
                 String num = object.optString("membernum");
                 String ispublic = object.optString("ispublic");
                 String province = object.optString("provicne");
                 String city = object.optString("city");
                 String district = object.optString("district");
                 clubMap.put("allowEnter", object.optString("recommend"));
                 clubMap.put("isMember", "1");
                 clubMap.put("clubid", clubId);
                 clubMap.put("clubname", name);
                 clubMap.put("membernum", num);
                 clubMap.put("ispublic", ispublic);
                 clubMap.put("provicne", province);
                 clubMap.put("city", city);
                 clubMap.put("district", district);
                 clubs.add(clubMap);
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return clubs;
     }

     /**
      * Returns an empty list unless the top-level status is 0. The status and delay of each entry
      * are recomputed against the device clock. An entry not yet started keeps the server's
      * status, one that has started but not ended becomes 1, and one past its end becomes 2 with a
      * delay of 0.
      */
     public static ArrayList<HashMap<String, String>> parseMatches(JSONObject matchesData) {
         ArrayList<HashMap<String, String>> matches = new ArrayList<HashMap<String, String>>();

         try {
             // getInt throws if status is missing or not numeric, which also yields an empty list.
             int status = matchesData.getInt("status");
             if (status == 0) {
                 JSONArray matchArray = matchesData.getJSONArray("content");
                 Long now = System.currentTimeMillis() / 1000;
                 for (int i = 0; i < matchArray.length(); i++) {
                     JSONObject object = matchArray.optJSONObject(i);

                     int vs = object.optInt("status");
                     String vs_start = object.optString("start_time");
                     String vs_end = object.optString("end_time");

                     // Times are Unix seconds, compared with now in seconds. Long.valueOf throws
                     // NumberFormatException on an empty or non-numeric value; it is caught below
                     // and the entries parsed before it are returned.
                     Long start = Long.valueOf(vs_start);
                     Long end = Long.valueOf(vs_end);

                     // rounded number of days until the start (or, once started, until the end)
                     int delaySecond = Math.round((start - now) / 86400.0F);

                     // Rounding is half up, in whole days. If start was 43200 s ago, -0.5 rounds
                     // to 0 and the server's status is kept. If start was 86400 s ago, -1 leads to
                     // the end check: an end 3 days ahead gives delay 3 and status 1, and an end 2
                     // days past gives status 2 and delay 0.
                     if (delaySecond < 0) {
                         delaySecond = Math.round((end - now) / 86400.0F);
                         if (delaySecond < 0) {
                             vs = 2;
                             delaySecond = 0;
                         } else {
                             vs = 1;
                         }
                     }

                     HashMap<String, String> matchMap = new HashMap<String, String>();

                     // An absent or empty poster falls back to the bundled default image path.
                     if (TextUtils.isEmpty(object.optString("poster"))) {
                         matchMap.put(matchImage, "images/racepic_150.png");
                     } else {
                         matchMap.put(matchImage, object.optString("poster"));
                     }
                     matchMap.put("id", object.optString("id"));
                     matchMap.put(matchName, object.optString("title"));
                     matchMap.put(matchNumber, object.optString("membernum"));
                     matchMap.put("start_time", vs_start);
                     matchMap.put("end_time", vs_end);
                     // delay and status are stored as decimal strings, like every other value in
                     // the map.
                     matchMap.put("delay", delaySecond + "");
                     matchMap.put("status", vs + "");
                     matchMap.put("ispublic", object.optString("ispublic"));
                     matchMap.put("target", object.optString("target"));
                     matchMap.put("ismember", object.optString("ismember"));
                     matches.add(matchMap);
                 }
             }
         } catch (JSONException e) {
             e.printStackTrace();
         } catch (NumberFormatException e) {
             e.printStackTrace();
         }


         return matches;
     }


     /**
      * Reads content.data and builds one map per ranked user with uid, photo URL, decoded name and
      * step.
      */
     public static ArrayList<HashMap<String, String>> parseRanking(JSONObject countOfData, String feedType) {

         ArrayList<HashMap<String, String>> totalRanks = new ArrayList<HashMap<String, String>>();

         try {
             JSONObject content1 = countOfData.getJSONObject("content");
             JSONArray rankArray = content1.getJSONArray("data");

             for (int k = 0; k != rankArray.length(); k++) {

                 JSONObject rankObject = rankArray.getJSONObject(k);
                 HashMap<String, String> mapRank = new HashMap<String, String>();

                 String rankUserId = rankObject.optString("uid");

                 String photoUrl = "http://www.club.example/ucenter/data/avatar/";

                 photoUrl += HttpUtil.getAvatarPath(rankUserId);
                 String userName = rankObject.optString("name");
                 userName = DialogUtils.decodeText(userName);

                 String steps = rankObject.optString("step");

                 mapRank.put("uid", rankUserId);
                 mapRank.put("photo", photoUrl);
                 mapRank.put("username", userName);
                 mapRank.put("step", steps);
                 totalRanks.add(mapRank);
                 // The whole list is re-sorted after every add, so after the loop it is ordered by
                 // step from highest to lowest. For example, steps 300, 1200 and 800 end up as
                 // 1200, 800, 300.
                 Collections.sort(totalRanks, new Comparator<HashMap<String, String>>() {
                     @Override
                     public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                         return Integer.valueOf(rhs.get("step")) - Integer.valueOf(lhs.get("step"));
                     }
                 });
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }

         return totalRanks;
     }
 }
