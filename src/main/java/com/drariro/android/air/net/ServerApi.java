/*
 * Builds request URLs and form parameters for the app's HTTP backend and hands them to the shared
 * HttpRequester singleton, tagging each call with an integer request code. Most calls read the
 * session id or user id from SettingsStore when they are made, so a login reply must have stored
 * those values before other calls can authenticate. A few methods instead post straight through
 * HttpUtil and return the server's reply string. Others parse server JSON into DeviceStore records
 * or SettingsStore fields, start or stop the Bluetooth measurement services, or compute a digit
 * check code locally. lastUploadedSteps is the one piece of mutable static state, and all step
 * uploads share it.
 */
package com.drariro.android.air.net;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.drariro.android.air.ble.AirECGService;
import com.drariro.android.air.ble.AirTemperatureService;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.bt.Spo2Service;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from lastUploadedSteps: every member is static, so callers pass a Context, and
 * HttpRequester.getInstance(context) supplies the requester for each call.
 */
public class ServerApi {

    /**
     * Request codes passed to HttpRequester together with each call. Some methods take the code
     * from their caller instead, and searchCityIdByName passes the literal 1.
     */
    public static final int LOGIN_REQUEST = 88;
    public static final int SN_LOGIN_REQUEST = 638;
    public static final int SN_REGISTER_REQUEST = 444;
    public static final int GET_MY_EMOJI_REQUEST = 534;
    public static final int PERSONAL_NOTE_REQUEST = 359;

    public static final int CHECK_LOVEFIT_VERSION_REQUEST = 107;
    /**
     * Private because only submitChallenge uses it, as the code for its multipart upload.
     */
    private static final int SUBMIT_CHALLENGE_REQUEST = 947;
    public static final int UPLOAD_WEIGHT_REQUEST = 264;
    public static final int UPLOAD_BLOOD_PRESSURE_REQUEST = 91;
    public static final int UPLOAD_SPO2_REQUEST = 978;
    public static final int GET_BS_DATA_REQUEST = 7;
    public static final int GET_BLOOD_PRESSURE_DATA_REQUEST = 502;
    public static final int GET_STEP_RANGE_REQUEST = 9080;
    public static final int GET_STEP_REQUEST = 44;
    public static final int UPLOAD_STEP_DATA_REQUEST = 748;
    public static final int GET_PLATFORM_BIND_REQUEST = 358;
    public static final int BIND_WECHAT_REQUEST = 357;
    public static final int GET_MY_CHALLENGE_REQUEST = 780;
    public static final int DAY_SIGN_REQUEST = 126;
    public static final int EDIT_FEED_REQUEST = 750;
    public static final int GET_USER_INFO_REQUEST = 784;
    public static final int GET_FRIEND_MESSAGE_REQUEST = 213;
    public static final int ADD_LIKE_REQUEST = 3334;
    public static final int ADD_COMMENT_REQUEST = 4335;
    /**
     * These four are not request codes. They are the rangeType values getRankList switches on, and
     * any other value makes it send nothing.
     */
    public static final int RANK_TODAY_TYPE = 0;
    public static final int RANK_DAY_TYPE = 1;
    public static final int RANK_WEEK_TYPE = 2;
    public static final int RANK_MONTH_TYPE = 3;
    public static final int RANK_LIST_REQUEST = 872;
    public static final int GET_NEXT_CHALLENGE_REQUEST = 713;
    public static final int ADD_FRIEND_REQUEST = 1105;
    public static final int DEVICE_PERMISSION_REQUEST = 1203;
    public static final int GET_MY_INFO_REQUEST = 944;
    public static final int GET_FRIEND_LIST_REQUEST = 581;

    public static final int SET_USER_DEVICE_REQUEST = 31;
    public static final int RESET_USER_DEVICE_REQUEST = 0x0128;
    public static final int DELETE_FRIEND_REQUEST = 392;
    public static final int CITY_BY_LOCATION_REQUEST = 221;
    public static final int CITY_SEARCH_REQUEST = 222;
    public static final int CHECK_CITY_REQUEST = 425;
    public static final int CHECK_DFU_REQUEST = 1017;
    public static final int GET_DEVICE_INFO_REQUEST = 929;

    public static final int GET_SCALE_DATA_REQUEST = 204;
    public static final int GET_CITY_LIST_REQUEST = 34;
    public static final int GET_CHALLENGE_DETAIL_REQUEST = 873;
    public static final int GET_CLUB_MEMBERS_REQUEST = 542;
    public static final int CLUB_DELETE_REQUEST = 878;
    public static final int RECOMMEND_LIST_REQUEST = 769;
    public static final int CHALLENGE_LIST_REQUEST = 767;

    /**
     * Copies each UTF-16 char value of s into an int array of the same length, so '0' becomes 48.
     * An empty string gives an empty array.
     */
    private static final int[] toCharCodes(String s) {
        int[] result = new int[s.length()];
        int len = s.length();
        for (int i = 0; i < len; i++) {
            result[i] = (int) s.charAt(i);
        }
        return result;
    }

    // 由编号第5位之后的10位数字计算出6位校验码
    public static String buildCheckCode(String s) {
        // Holds the numeric value of each of the ten characters that follow the five-character
        // prefix.
        int[] result = new int[10];

        // substring(5) keeps everything from index 5, so the input must be exactly 15 characters
        // long to pass the length check below. Any other length of at least 5 returns "error", and
        // a shorter input throws StringIndexOutOfBoundsException.
        String src = s.substring(5, s.length());
        if (src.length() != 10) {
            return "error";
        }

        int[] chars = toCharCodes(src);

        int sum = 0;
        for (int i = 0; i < 10; i++) {
            // Subtracting 48 turns an ASCII digit into its value. The input is expected to be
            // digits only, because nothing here rejects other characters.
            result[i] = chars[i] - 48;
            sum += result[i];
        }
        // With ten digits the sum lies in 0..90, so check1 is its units digit and check2 its tens
        // digit.
        int check1 = sum % 10;
        int check2 = (sum / 10) % 10;
        int check3 = 0;
        int check4 = 0;
        // When the last digit is 0, the code divides by 12 instead (0 + 12), which keeps it from
        // dividing by zero. Otherwise it divides by the last digit itself.
        if (result[9] == 0) {
            check3 = (sum % (result[9] + 12)) % 10;
            check4 = (sum / (result[9] + 12)) % 10;
        } else {
            check3 = (sum % result[9]) % 10;
            check4 = (sum / result[9]) % 10;
        }
        // The divisor defaults to 5 and is replaced only when last minus the two before it is
        // positive. That result is at most 9, so sum2 always lies in 1..9 and the divisions below
        // never fail.
        int sum2 = 5;
        if (result[9] - result[8] - result[7] > 0) {
            sum2 = result[9] - result[8] - result[7];
        }
        // check5 is not reduced mod 10, but since sum2 is at most 9 it is at most 8. Every part is
        // therefore a single digit and the code is always six characters long.
        int check5 = sum % sum2;
        int check6 = (sum / sum2) % 10;

        // Example: digits 0123456789 give sum 45, so check1 = 5 and check2 = 4. The last digit is
        // 9, so check3 = 45 % 9 = 0 and check4 = 45 / 9 = 5. Since 9 - 8 - 7 is negative, sum2
        // stays 5, giving check5 = 0 and check6 = 9. The result is "540509".
        return "" + check1 + check2 + check3 + check4 + check5 + check6;
    }

    /**
     * Posts one heart-rate record through HttpUtil.postForm and returns the server's reply. Every
     * value travels as a path segment rather than as form data, because the form map is null.
     */
    public static String encodeDeviceName(String name, DeviceStore.HeartRateRecord track, String defaultBandName) {
        String bandName = defaultBandName;
        if (TextUtils.isEmpty(bandName)) {
            bandName = "Band2A";
        }
        // The band name goes into the URL path, so it is URL-encoded; the single-argument encode
        // uses the platform default charset. An empty or null name is replaced by "Band2A" before
        // encoding.
        bandName = URLEncoder.encode(bandName);
        // track.time is in milliseconds and is divided by 1000 to send whole seconds. name and
        // value are inserted as they stand, without encoding.
        return HttpUtil.postForm(String.format("http://api.healthapp.example/index.php/home/data/upLoadHrData/session/%s/time/%d/value/%s/count/%d/name/%s",
                name, track.time / 1000, track.value, track.count, bandName), null);
    }

    public static void checkJtCity(Context context, String checkCode,
                                          HttpRequester.ResponseListener listener) {
        // The code is appended to the path unencoded, and no parameter map is sent.
        String url = "http://api.healthapp.example/index.php/home/air/checkJtCity/code/" + checkCode;
        HttpRequester.getInstance(context).request(url, null, listener, CHECK_CITY_REQUEST);
    }

    public static void checkDevicePermission(Context context,String name,
                                   HttpRequester.ResponseListener listener) {
        // The device name is appended to the path as is, so it must not contain characters that
        // break a URL path.
        String url = "http://api.healthapp.example/index.php/home/air/devicePermission/name/" + name;
        HttpRequester.getInstance(context).request(url, null, listener, DEVICE_PERMISSION_REQUEST);
    }

    public static void searchCityIdByName(Context context, String cityName,
                                          HttpRequester.ResponseListener listener) {
        // Unlike the other city calls, this one encodes the name and passes the literal request
        // code 1 instead of a named constant.
        String url = String.format("http://api.healthapp.example/index.php/Home/air/searchCityIdByName/name/%s", URLEncoder.encode(cityName));
        HttpRequester.getInstance(context).request(url, null, listener, 1);
    }

    public static void getMyClub(Context context, HttpRequester.ResponseListener listener, int page, int type) {
        String url = "http://api.healthapp.example/index.php/home/data/getMyClub";
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        // The request code comes from the caller's type argument, so one listener can reuse this
        // call for different screens.
        HttpRequester.getInstance(context).request(url, params, listener, type);
    }

    public static void getClubDetail(Context context, HttpRequester.ResponseListener listener, int type, String clubId) {
        String url = "http://api.healthapp.example/index.php/home/data/getClubDetail";
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        // Both the session id and the club id are sent as form parameters rather than in the path.
        params.put("clubid", clubId);
        HttpRequester.getInstance(context).request(url, params, listener, type);
    }

    public static void getClubList(Context context, HttpRequester.ResponseListener listener, int page, int type, String myClub, String content) {
        // When both myClub and content are empty, the method pages through all clubs. Otherwise it
        // runs a search with content, and if only myClub is non-empty the search is sent with
        // content as it stands, even if that is null.
        if (TextUtils.isEmpty(myClub) && TextUtils.isEmpty(content)) {
            String url = "http://api.healthapp.example/index.php/home/data/getAllClub";
            Map<String, String> params = new HashMap<String, String>();
            params.put("session", SettingsStore.getInstance(context).getSessionId());
            // page is zero-based and each page holds 20 entries, so page 2 sends index 40 with num
            // 20.
            params.put("index", "" + (page * 20));
            params.put("num", "20");
            HttpRequester.getInstance(context).request(url, params, listener, type);
        } else {
            String url = "http://api.healthapp.example/index.php/home/data/searchClub";
            Map<String, String> params = new HashMap<String, String>();
            params.put("session", SettingsStore.getInstance(context).getSessionId());
            params.put("search", content);
            HttpRequester.getInstance(context).request(url, params, listener, type);
        }

    }

    /**
     * Moves the listed members into another group of a club. uids is forwarded exactly as the
     * caller formats it.
     */
    public static void transferClubGroup(Context context, HttpRequester.ResponseListener listener, String clubId, String uids, String groupId, int type, int id) {
        String url = "http://api.healthapp.example/index.php/home/data/transferGroup";
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("clubid", clubId);
        params.put("uids", uids);
        params.put("groupid", groupId);
        // This overload of request also carries the caller's id along with the request.
        HttpRequester.getInstance(context).request(url, params, listener, type, id);
    }

    public static void getClubGroup(Context context, HttpRequester.ResponseListener listener, String clubId, int type) {
        String url = "http://api.healthapp.example/index.php/home/data/getClubGroup";
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("clubid", clubId);
        HttpRequester.getInstance(context).request(url, params, listener, type);
    }

    /**
     * 删除俱乐部成员
     *
     * @param context
     * @param listener
     * @param clubId
     * @param uids
     * @param type
     * @param id
     */
    public static void batchDeleteClubMembers(Context context, HttpRequester.ResponseListener listener, String clubId, String uids, int type, int id) {
        String url = "http://api.healthapp.example/index.php/home/data/batchDeleteClubMembers";
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("clubid", clubId);
        // The "" + concatenation turns a null uids into the literal text "null" instead of
        // omitting the parameter.
        params.put("uids", "" + uids);
        HttpRequester.getInstance(context).request(url, params, listener, type, id);
    }

    /**
     * 加入俱乐部
     *
     * @param context
     * @param listener
     * @param clubId
     */
    public static void joinClub(Context context, HttpRequester.ResponseListener listener, String clubId, int type) {
        String url = "http://api.healthapp.example/index.php/home/data/joinClub";
        Map<String, String> params = new HashMap<>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("clubid", clubId);
        // The request code is the caller's type, not a constant from this class.
        HttpRequester.getInstance(context).request(url, params, listener, type);
    }

    /**
     * 退出俱乐部
     *
     * @param context
     * @param listener
     * @param clubId
     */
    public static void quitClub(Context context, HttpRequester.ResponseListener listener, String clubId, int type) {
        String url = "http://api.healthapp.example/index.php/home/data/quitClub";
        Map<String, String> params = new HashMap<>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("clubid", clubId);
        // The same parameters as joinClub, sent to the quit endpoint.
        HttpRequester.getInstance(context).request(url, params, listener, type);
    }

    /**
     * 根据地址来获取城市id
     *
     * @param context
     * @param lat
     * @param lng
     * @param listener
     */
    public static void getCityIdByLocation(Context context,String lat, String lng,
                                                 HttpRequester.ResponseListener listener) {
        // lat and lng are inserted into the path as the strings given, without encoding.
        String url = String.format("http://api.healthapp.example/index.php/home/air/getCityIdByLocation/la/%s/lo/%s", lat, lng);
        HttpRequester.getInstance(context).request(url, null, listener, CITY_BY_LOCATION_REQUEST);
    }

    /**
     * 用户登录
     *
     * @param context
     * @param listener
     * @param username
     * @param password
     */
    public static void login(Context context, HttpRequester.ResponseListener listener, String username, String password) {
        // An empty password selects third-party login through the stored openid. If no openid is
        // stored either, nothing is sent and the listener gets no call at all.
        if (TextUtils.isEmpty(password)) {
            //三方登录
            String token = SettingsStore.getInstance(context).getQqOpenid();
            if (!TextUtils.isEmpty(token)) {
                String jpushId = JPushInterface.getRegistrationID(context);
                // The token, expiry and screen name are passed as null, so trySnLogin leaves them
                // out of the request.
                trySnLogin(context, listener, token, SettingsStore.getInstance(context).getSourceOfSn("ALL"), jpushId, null, null, null);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("user", username);
            if (password.length() != 32) {//已是MD5值时不再重复加密
                // As a result, any 32-character password is assumed to be a hash already and is
                // sent unchanged.
                password = DialogUtils.md5(password);
            }
            params.put("pwd", password);
            params.put("register", "healthapp");
            params.put("jpushid", JPushInterface.getRegistrationID(context));
            String url = "http://api.healthapp.example/index.php/home/user/getlogin";
            HttpRequester.getInstance(context).request(url, params, listener, LOGIN_REQUEST);
        }
    }

    /**
     * 使用当前保存的账号自动登录
     *
     * @param context
     * @param listener
     */
    public static void loginWithSavedAccount(Context context, HttpRequester.ResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", SettingsStore.getInstance(context).getUsername());
        // The stored password is sent without hashing here, unlike login, which hashes any value
        // that is not 32 characters long.
        params.put("pwd", SettingsStore.getInstance(context).getUserPwd());
        params.put("register", "healthapp");
        params.put("jpushid", JPushInterface.getRegistrationID(context));
        String url = "http://api.healthapp.example/index.php/home/user/getlogin";
        HttpRequester.getInstance(context).request(url, params, listener, LOGIN_REQUEST);
    }

    public static void resetUserDevice(Context context, HttpRequester.ResponseListener listener, String deviceId, String deviceMac) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        // devicetype is fixed at "0", and the MAC address travels in the devicepwd field.
        params.put("devicetype", "0");
        params.put("deviceid", deviceId);
        params.put("devicepwd", deviceMac);
        String url = "http://api.healthapp.example/index.php/home/user/reSetUserDevice";
        HttpRequester.getInstance(context).request(url, params, listener, RESET_USER_DEVICE_REQUEST);
    }

    public static void deleteFriend(String friendKey, Context context, HttpRequester.ResponseListener listener) {
        // LinkedHashMap keeps the parameters in insertion order. A null friendKey is sent as the
        // text "null".
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("fuid", "" + friendKey);
        String url = "http://api.healthapp.example/index.php/home/user/deleteFriend";
        HttpRequester.getInstance(context).request(url, params, listener, DELETE_FRIEND_REQUEST);
    }

    public static void addFriend(String friendKey, String remark, Context context, HttpRequester.ResponseListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("fuid", "" + friendKey);
        params.put("note", remark);
        String url = "http://api.healthapp.example/index.php/home/user/addFriend";
        // The remark is both a form field and the extra value handed to HttpRequester with the
        // request.
        HttpRequester.getInstance(context).request(url, params, listener, ADD_FRIEND_REQUEST, remark);
    }

    public static void setUserDevice(Context context, HttpRequester.ResponseListener listener, String deviceId, String devicePwd, int type, String extra) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("devicetype", "" + type);
        params.put("deviceid", deviceId);
        // devicepwd is left out completely when it is null or empty, rather than being sent blank.
        if (!TextUtils.isEmpty(devicePwd)) {
            params.put("devicepwd", devicePwd);
        }
        String url = "http://api.healthapp.example/index.php/home/user/setUserDevice3";
        // The extra argument is forwarded to HttpRequester and is not put into the form.
        HttpRequester.getInstance(context).request(url, params, listener, SET_USER_DEVICE_REQUEST, extra);
    }

    public static void getDeviceBsData(Context context, HttpRequester.ResponseListener listener) {
        // The user id goes in the path, and no session is sent.
        String map = "http://api.healthapp.example/index.php/home/device/getDeviceBsData/uid/" + SettingsStore.getInstance(context).loadUserId();
        HttpRequester.getInstance(context).request(map, null, listener, GET_BS_DATA_REQUEST);
    }

    /**
     * Prints a hex dump of the payload to standard output, then posts the raw bytes. The url
     * argument is appended as the session path segment, not used as a full URL.
     */
    public static String uploadGzipTestData(String url, byte[] data) {
        System.out.println("压缩的数据：" + HexUtil.toHexString(data));
        return HttpUtil.postBytes(data, "http://api.healthapp.example/home/device/testgzip/session/" + url);
    }

    public static String uploadGpsSteps(String url, byte[] data, long timeInSeconds) throws Exception {
        // The body is the hex text of the bytes, not the bytes themselves. timeInSeconds is
        // appended as the tid segment, and any exception from HttpUtil propagates to the caller.
        return HttpUtil.postString(HexUtil.toHexString(data), "http://api.healthapp.example/index.php/home/expand/uploadGpsSteps/session/" + url + "/tid/" + timeInSeconds);
    }

    public static void uploadBsReading(Context context, HttpRequester.ResponseListener listener, DeviceStore.GlucoseRecord record) {
        // '%', '2' and '0' are not pattern letters, so SimpleDateFormat copies "%20" literally
        // between date and time. This puts an encoded space into the path segment.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        String url = "http://api.healthapp.example/home/device/uploadBsValue/uid/" + SettingsStore.getInstance(context).loadUserId() + "/date/" +
                simpleDateFormat.format(new Date(record.time)) + "/bs/" + (record.value);
        HttpRequester.getInstance(context).request(url, null, listener, UPLOAD_BLOOD_PRESSURE_REQUEST);
    }

    public static void getDeviceBpData(Context context, HttpRequester.ResponseListener listener) {
        String map = "http://api.healthapp.example/index.php/home/device/getDeviceBpData/uid/" + SettingsStore.getInstance(context).loadUserId();
        HttpRequester.getInstance(context).request(map, null, listener, GET_BLOOD_PRESSURE_DATA_REQUEST);
    }

    public static void uploadSpo2Value(Context context, HttpRequester.ResponseListener listener, int hr, int spo2, long timestamp) {
        // The timestamp is in milliseconds and is sent as whole seconds. The heart rate and SpO2
        // values go into the path as integers.
        HttpRequester.getInstance(context).request("http://api.healthapp.example/home/expand/uploadSpO2Value/uid/" + SettingsStore.getInstance(context).loadUserId() + "/hr/" + hr + "/spo2/" + spo2 + "/date/" + timestamp / 1000, null, listener, UPLOAD_SPO2_REQUEST);
    }

    /**
     * Returns null for null input. Otherwise it returns one record per element of the "content"
     * array, which must be present, since its length is read without a null check.
     */
    public static ArrayList<DeviceStore.BloodPressureRecord> parseBloodPressureData(Context context, JSONObject data, boolean save) {
        DeviceStore myDeviceStore = new DeviceStore(context);
        ArrayList<DeviceStore.BloodPressureRecord> list;
        if (data != null) {
            JSONArray array = data.optJSONArray("content");
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject each = array.optJSONObject(i);
                DeviceStore.BloodPressureRecord record = new DeviceStore.BloodPressureRecord();
                record.date = each.optString("date");
                // optInt yields 0 for a missing or non-numeric sp, dp or hr, so such readings are
                // stored as zero rather than skipped.
                record.systolic = each.optInt("sp");
                record.diastolic = each.optInt("dp");
                record.heartRate = each.optInt("hr");
                list.add(record);
            }
            // Records are saved only when save is true and at least one was parsed. The list is
            // returned either way.
            if (list.size() > 0 && save) {
                myDeviceStore.saveBloodPressureRecords(list);
            }
        } else {
            list = null;
        }
        return list;
    }

    public static String uploadTemperatureValue(String data, byte[] bytes) {
        // Posts the raw bytes, with the data argument used as the session path segment.
        return HttpUtil.postBytes(bytes, "http://api.healthapp.example/home/expand/uploadTemperatureValue/session/" + data);
    }

    public static void sendCtrlBroadcast(Context context) {
        // Sends this action string with the int extra task = 11 as an ordinary broadcast, and
        // returns nothing.
        Intent intent = new Intent("com.drariro.android.air.ble.com.air.ctrl");
        intent.putExtra("task", 11);
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same endpoint and parameters as getStepData; only the request code differs, so the
     * listener can treat the replies differently.
     */
    public static void getStepRange(Context context, HttpRequester.ResponseListener listener, String startDate, String endDate) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", SettingsStore.getInstance(context).getSessionId());
        params.put("end", endDate);
        params.put("begin", startDate);
        String url = "http://api.healthapp.example/index.php/home/data/getstep";
        HttpRequester.getInstance(context).request(url, params, listener, GET_STEP_RANGE_REQUEST);
    }


    /**
     * Returns true only when the stored weight panel has a "did" value of exactly 17 characters,
     * the length of a colon-separated MAC address such as AA:BB:CC:DD:EE:FF. A missing panel gives
     * false.
     */
    public static boolean hasWeightBinding(Context context, DeviceStore myDeviceStore) {
        DeviceStore deviceStore = myDeviceStore;
        HashMap<String, String> store = deviceStore.getPanel("ghomepanel_weight");
        if (store != null) {
            String subkey = "-1";
            if (TextUtils.isDigitsOnly(store.get("subkey"))) {
                subkey = store.get("subkey");
                int type = Integer.valueOf(subkey);
            }
            String deviceMac = store.get("did");
            if (!TextUtils.isEmpty(deviceMac) && deviceMac.length() == 17) {
                return true;
            }
        }
        return false;
    }

    public static int saveStepData(JSONObject content, DeviceStore myDeviceStore) {
        // The transaction begins before the null check, so every return path below must end it.
        SQLiteDatabase db = myDeviceStore.beginTransaction();
        // A null payload ends the transaction without marking it successful and returns 0.
        if(content == null) {
            myDeviceStore.endTransaction(db);
            return 0;
        }
        try {
            if(content.has("content")) {
                JSONArray dataContent = content.getJSONArray("content");
                for (int i = 0; i < dataContent.length(); i++) {
                    JSONObject each = dataContent.getJSONObject(i);
                    // getInt and getString throw on a missing field. The throw skips the success
                    // mark, is printed by the catch below, and the method still returns 1.
                    int step = each.getInt("step");
                    int distance = each.getInt("distance");
                    int count = each.getInt("calorie");
                    int type = 0;
                    String timeStr = each.getString("time");
                    // Each row is saved with type 0 and today's date, formatted as yyyy-MM-dd,
                    // alongside the server's own time string.
                    String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                    myDeviceStore.saveStep(step, distance, count, type, timeStr, now);
                }
                // The success mark is set only after every row has been saved, so a failure
                // partway through never reaches it.
                myDeviceStore.setTransactionSuccessful(db);
            } else {
                // A payload without "content" returns 0. The finally block still ends the
                // transaction.
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path that enters the try, including the early return 0.
            myDeviceStore.endTransaction(db);
        }

        return 1;
    }

    public static void getMyEmoji(Context context, HttpRequester.ResponseListener listener) {
        String map = "http://api.healthapp.example/index.php/home/device/getMyEmoji/uid/" + SettingsStore.getInstance(context).loadUserId();
        HttpRequester.getInstance(context).request(map, null, listener, GET_MY_EMOJI_REQUEST);
    }

    public static boolean startSpo2Service(Context context) {
        DeviceStore myDeviceStore = new DeviceStore(context);
        String deviceMac = myDeviceStore.getDeviceAddress("bhomepanel_spo2");
        // The service is started only for a 17-character stored address. The return value tells
        // the caller whether it was started.
        if (!TextUtils.isEmpty(deviceMac) && deviceMac.length() == 17) {
            Intent intent = new Intent(context, Spo2Service.class);
            intent.putExtra("address", deviceMac);
            context.startService(intent);
            return true;
        }
        return false;
    }

    public static void startTemperatureService(Context context) {
        DeviceStore myDeviceStore = new DeviceStore(context);
        // Unlike startSpo2Service, the address is not checked, so the service receives whatever is
        // stored, possibly null.
        String deviceMac = myDeviceStore.getDeviceAddress("ehomepanel_c");
        Intent intent = new Intent(context, AirTemperatureService.class);
        intent.putExtra("address", deviceMac);
        context.startService(intent);
    }

    public static void startEcgService(Context context) {
        Intent intent = new Intent(context, AirECGService.class);
        // No extras are passed, so the service has to obtain any device address on its own.
        context.startService(intent);
    }

    public static void stopEcgService(Context context) {
        Intent intent = new Intent(context, AirECGService.class);
        // stopService matches by component, so this stops the instance that startEcgService
        // started.
        context.stopService(intent);
    }


    public static void getNextChallenge(Context context, HttpRequester.ResponseListener listener) {
        String map = "http://api.healthapp.example/index.php/home/device/getNextChallenge/uid/" + SettingsStore.getInstance(context).loadUserId();
        HttpRequester.getInstance(context).request(map, null, listener, GET_NEXT_CHALLENGE_REQUEST);
    }

    public static void getMyChallenge(Context context, HttpRequester.ResponseListener listener) {
        String map = "http://api.healthapp.example/index.php/home/device/getMyChallenge/uid/" + SettingsStore.getInstance(context).loadUserId();
        HttpRequester.getInstance(context).request(map, null, listener, GET_MY_CHALLENGE_REQUEST);
    }

    public static void submitChallenge(Context context, String challengeId, String imagePath, HttpRequester.UploadListener listener) {
        // A multipart upload. The File is built from the path without checking that it exists, and
        // progress and results go to an UploadListener.
        MultipartParams params = new MultipartParams();
        params.put("uid", "" + SettingsStore.getInstance(context).loadUserId());
        params.put("challengeId", challengeId);
        params.put("image", new File(imagePath));
        String url = "http://api.healthapp.example/index.php/home/device/submitChallenge";
        HttpRequester.getInstance(context).upload(url, params, SUBMIT_CHALLENGE_REQUEST, listener);
    }

    public static void daySign(Context context, int emojiId, HttpRequester.ResponseListener listener) {
        // The user id and emoji id are both sent as path segments.
        String map = "http://api.healthapp.example/index.php/home/device/daySign/uid/" + SettingsStore.getInstance(context).loadUserId() + "/emoji/" + emojiId;
        HttpRequester.getInstance(context).request(map, null, listener, DAY_SIGN_REQUEST);
    }

    public static void editFeed(Context context, HttpRequester.ResponseListener listener, String feedId) {
        Map map = new HashMap();//直接put到request的MAP
        map.put("uid", "" + SettingsStore.getInstance(context).loadUserId());
        map.put("feedId", feedId);
        String url = "http://api.healthapp.example/index.php/home/Dongtai/doEditFeed";
        HttpRequester.getInstance(context).request(url, map, listener, EDIT_FEED_REQUEST);
    }

    /**
     * The session id is appended as a path segment rather than sent as a form field.
     */
    public static void getUserInfo(Context context, HttpRequester.ResponseListener listener) {
        String map = "http://api.healthapp.example/index.php/home/user/getUserInfo" + "/session/" + SettingsStore.getInstance(context).getSessionId();
        HttpRequester.getInstance(context).request(map, null, listener, GET_USER_INFO_REQUEST);
    }

    public static void getFriendList(Context context, HttpRequester.ResponseListener listener) {
        String url = "http://api.healthapp.example/index.php/home/user/getUserFriend" + "/session/" + SettingsStore.getInstance(context).getSessionId();
        HttpRequester.getInstance(context).request(url, null, listener, GET_FRIEND_LIST_REQUEST);
    }

    public static void getFriendMessage(Context context, HttpRequester.ResponseListener listener) {
        String map = "http://api.healthapp.example/index.php/home/data/getFriendMessage" + "/session/" + SettingsStore.getInstance(context).getSessionId();
        HttpRequester.getInstance(context).request(map, null, listener, GET_FRIEND_MESSAGE_REQUEST);
    }

    public static void addLike(Context context, HttpRequester.ResponseListener listener, String feed_id, int position) {
        Map map = new HashMap();//直接put到request的MAP
        map.put("feed_id", feed_id);
        map.put("uid", "" + SettingsStore.getInstance(context).loadUserId());
        String url = "http://api.healthapp.example/index.php/home/Like/addLike";
        // The list position is forwarded as the request's extra value, not sent to the server.
        HttpRequester.getInstance(context).request(url, map, listener, ADD_LIKE_REQUEST, position);
    }

    public static void addComment(Context context, HttpRequester.ResponseListener listener, String feed_id, String name, String to_uid, String content, int position) {
        Map map = new HashMap();//直接put到request的MAP
        map.put("feed_id", "" + feed_id);
        map.put("uid", "" + SettingsStore.getInstance(context).loadUserId());
        map.put("to_uid", to_uid);
        map.put("comment_id", "0");
        map.put("content", content);
        // Bundles position, name and content as the extra value. If building it throws, the
        // exception is printed and the request is still sent with whatever fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("position", position);
            jsonObject.put("name", name);
            jsonObject.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.healthapp.example/index.php/home/Comment/addComment";
        HttpRequester.getInstance(context).request(url, map, listener, ADD_COMMENT_REQUEST, jsonObject);
    }

    public static void getRankList(Context context, HttpRequester.ResponseListener listener, int rangeType, boolean isFriendList, int pageIndex) {
        String rangeStr = null;
        // rangeType picks the period, and isFriendList picks the friends-only or the global
        // endpoint. An unmatched rangeType leaves rangeStr null, and the check below then sends
        // nothing.
        switch (rangeType) {
            case RANK_TODAY_TYPE:
                rangeStr = "http://api.healthapp.example/index.php/home/data/" + (isFriendList ? "getFriendRankToDay" : "getAllRankToDay");
                break;
            case RANK_DAY_TYPE:
                rangeStr = "http://api.healthapp.example/index.php/home/data/" + (isFriendList ? "getFriendRankDay" : "getAllRankDay");
                break;
            case RANK_WEEK_TYPE:
                rangeStr = "http://api.healthapp.example/index.php/home/data/" + (isFriendList ? "getFriendRankWeek" : "getAllRankWeek");
                break;
            case RANK_MONTH_TYPE:
                rangeStr = "http://api.healthapp.example/index.php/home/data/" + (isFriendList ? "getFriendRankMonth" : "getAllRankMonth");
                break;
        }
        if (!TextUtils.isEmpty(rangeStr)) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("session", SettingsStore.getInstance(context).getSessionId());
            // pageIndex is sent as given, with a fixed size of 30. Unlike getClubList, it is not
            // multiplied by the page size.
            params.put("sindex", "" + pageIndex);
            params.put("size", "" + 30);
            HttpRequester.getInstance(context).request(rangeStr, params, listener, RANK_LIST_REQUEST);
        }
    }

    public static void getMyInfo(Context context, HttpRequester.ResponseListener listener, int type) {
        // The type argument is placed in the uid path segment as it stands.
        String map = "http://api.healthapp.example/index.php/home/Dongtai/getMyInfo/uid/" + type;
        HttpRequester.getInstance(context).request(map, null, listener, GET_MY_INFO_REQUEST);
    }

    /**
     * Shared by every caller in the process, and it starts at 1. A first upload of exactly 1 step
     * is therefore treated as already sent.
     */
    public static long lastUploadedSteps = 1;

    /**
     * Returns true and sends nothing when step equals the last value sent. Otherwise it records
     * step first, then sends the request and returns false, so a failed request is not repeated
     * for the same count.
     */
    public static boolean uploadStepDataByUid(Context context, HttpRequester.ResponseListener listener, long step, long calorie, long distance) {
        if (lastUploadedSteps == step) {
            Log.e("A", "已上传");
            return true;
        }
        lastUploadedSteps = step;
        int uid = SettingsStore.getInstance(context).loadUserId();
        // The checker is the MD5 of uid, step, the current time and a fixed suffix, concatenated
        // as text. For uid 7 and step 1200 the input starts with "71200".
        String url = String.format("%s/data/upLoadStepDataByUid/uid/%s/step/%s/calorie/%s/distance/%s/time/%s/type/2/calc/1/checker/%s", "http://api.healthapp.example/index.php/home", uid, step, calorie, distance, DateUtil.getNowTime(), DialogUtils.md5("" + uid + step + DateUtil.getNowTime() + "SALT_PLACEHOLDER"));
        HttpRequester.getInstance(context).request(url, null, listener, UPLOAD_STEP_DATA_REQUEST);
        return false;
    }

    public static void uploadWeightData(Context context,int today, String time, double fat, double water, double muscle, int rate, double bone, double bmi, int caldish, int mcdish, HttpRequester.ResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("session", SettingsStore.getInstance(context).getSessionId());
        // Each measurement arrives in tenths. rate 653 is sent as weight "65.3", and fat 215
        // becomes "21.5"; bmi is divided the same way.
        map.put("weight", "" + (float) rate / 10f);
        map.put("fat", "" + (fat / 10d));
        map.put("water", "" + (water / 10d));
        map.put("muscle", "" + (muscle / 10d));
        map.put("bone", "" + (bone / 10d));
        map.put("calories", "" + caldish);
        map.put("fatOrg", "" + mcdish);
        map.put("time", time);
        // The today argument is sent as the type field.
        map.put("type", "" + today);
        map.put("bmi", "" + (bmi / 10));

        String url = "http://api.healthapp.example/index.php/home/data/upLoadWgData";
        HttpRequester.getInstance(context).request(url, map, listener, UPLOAD_WEIGHT_REQUEST);
    }

    public static void getStepData(Context context, HttpRequester.ResponseListener listener, String startDate, String endDate) {
        // The session id is read once here and sent as a form field with the date range.
        String session = SettingsStore.getInstance(context).getSessionId();

        HashMap<String, String> params = new HashMap<>();
        params.put("session", session);
        params.put("begin", startDate);
        params.put("end", endDate);

        String url = "http://api.healthapp.example/index.php/home/data/getstep";

        HttpRequester.getInstance(context).request(url, params, listener, GET_STEP_REQUEST);
    }

    public static boolean getWeatherInfo(Context context, HttpRequester.ResponseListener listener, int requestId) {
        String cityName = SettingsStore.getInstance(context).getCityName();
        // Only a null city name is treated as unset; an empty name is still requested. The name is
        // inserted into the path unencoded.
        if (cityName != null) {
            String url = String.format("http://api.healthapp.example/index.php/Home/air/getWeatherInfo/cityname/%s", cityName);
            HttpRequester.getInstance(context).request(url, null, listener, requestId);
            return true;
        }
        //未设置城市信息
        return false;
    }

    public static void getPlatformBind(Context context, HttpRequester.ResponseListener listener) {
        // Asks the server which third-party platforms are bound, with the user id in the path.
        String url = "http://api.healthapp.example/index.php/home/user/getPlatformBind/uid/" + SettingsStore.getInstance(context).loadUserId();
        HttpRequester.getInstance(context).request(url, null, listener, GET_PLATFORM_BIND_REQUEST);
    }

    /** Binds the WeChat account that WeChat's authorisation code stands for to the user. */
    public static void bindWechat(Context context, HttpRequester.ResponseListener listener, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + SettingsStore.getInstance(context).loadUserId());
        params.put("code", code);
        String url = "http://api.healthapp.example/index.php/home/user/bindWechat";
        HttpRequester.getInstance(context).request(url, params, listener, BIND_WECHAT_REQUEST);
    }

    public static void postPersonalNote(Context context, HttpRequester.ResponseListener listener, String note) {
        HashMap map = new HashMap();
        // A raw HashMap is used, but every value put into it is a String.
        map.put("uid", "" + SettingsStore.getInstance(context).loadUserId());
        map.put("message", note);
        String url = "http://api.healthapp.example/index.php/home/Dongtai/personalNote";
        HttpRequester.getInstance(context).request(url, map, listener, PERSONAL_NOTE_REQUEST);
    }

    /**
     * 检查DFU 信息
     *
     * @param productName
     */
    public static void checkDfu(Context context, HttpRequester.ResponseListener listener, String productName, String version) {
        // The positional specifiers put the product name first and the version second, whatever
        // order the format string uses.
        String url = String.format("http://api.healthapp.example/index.php/home/air/checkdfu/name/%1$s/version/%2$s", productName, version);
        HttpRequester.getInstance(context).request(url, null, listener, CHECK_DFU_REQUEST);
    }

    /**
     * 检查应用版本信息
     */
    public static void checkAppVersion(final Context context, HttpRequester.ResponseListener listener) {
        String url;
        url = "http://api.healthapp.example/index.php/home/device/checkAppVersion";
        // No user data is sent; the reply comes back under the version-check request code.
        HttpRequester.getInstance(context).request(url, null, listener, CHECK_LOVEFIT_VERSION_REQUEST);
    }


    /**
     * The token, expiry and screen name are added only when non-empty. An empty jpushId is
     * replaced by "0" so that the field is always present.
     */
    public static void trySnLogin(Context context, HttpRequester.ResponseListener listener, String openId, String source, String jpushId, String token, String expires_in, String screenName) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", source);
        map.put("openid", openId);
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        if (!TextUtils.isEmpty(expires_in)) {
            map.put("expires_in", expires_in);
        }
        if (!TextUtils.isEmpty(screenName)) {
            map.put("screenName", screenName);
        }
        if (TextUtils.isEmpty(jpushId)) {
            jpushId = "0";
        }
        map.put("jpushid", jpushId);
        map.put("from", "1");
        map.put("register", "healthapp");
        String url = "http://api.healthapp.example/index.php/home/user/tryLoginSNUser";
        HttpRequester.getInstance(context).request(url, map, listener, SN_LOGIN_REQUEST);
    }


    /**
     * Unlike login, this always hashes the password, even when it is 32 characters long. An empty
     * jpushId is left out rather than sent as "0".
     */
    public static void registerWithSocialAccount(Context context, HttpRequester.ResponseListener listener, String username, String password, String openid, String source, String jpushId, String token, String expires_in, String screenName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("openid", openid);
        if (!TextUtils.isEmpty(jpushId)) {
            params.put("jpushid", jpushId);
        }
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (!TextUtils.isEmpty(expires_in)) {
            params.put("expires_in", expires_in);
        }
        if (!TextUtils.isEmpty(screenName)) {
            params.put("screenName", screenName);
        }
        params.put("source", source);
        params.put("password", DialogUtils.md5(password));
        params.put("from", "1");
        params.put("register", "healthapp");
        String url = "http://api.healthapp.example/index.php/home/user/registerWithSN";
        HttpRequester.getInstance(context).request(url, params, listener, SN_REGISTER_REQUEST);
    }

    /**保存三方平台同步状态
     * @param context
     * @param snInfo
     */
    public static void saveThirdPartyBindings(Context context,JSONObject snInfo) {
        // Does nothing for null input or for any status other than 0, where a missing status
        // counts as -1.
        SettingsStore settingsStore = SettingsStore.getInstance(context);
        if(snInfo == null) {
            return;
        }

        if (snInfo.optInt("status", -1) == 0) {
            JSONArray jsonArray = snInfo.optJSONArray("content");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // For each entry, the WeChat openid is stored when the wechat flag is 1 and
                    // cleared otherwise.
                    if(object.optInt("wechat",-1) == 1) {
                        settingsStore.setWxOpenid(object.optString("wechat_openid"));
                    } else {
                        settingsStore.setWxOpenid("");
                    }
                    //设置三方登录来源和昵称
                    settingsStore.setSourceOfSn(object.optString("source", ""));
                    // Source and screen name are overwritten for every entry, so after the loop
                    // the last entry's values remain.
                    settingsStore.setNameOfSn(object.optString("screenName"));
                    //保存当前保存的平台信息
                    if (object.optInt("bind", -1) == 1 && object.optString("source", "").toUpperCase().contains("Q")) {
                        settingsStore.setQqToken(object.optString("accessToken"));
                        settingsStore.setQqOpenid(object.optString("openid", ""));
                    }
                }
            }

        }
    }
}
