/*
 * Stores app settings as key/value text rows in a SQLite settings table, reached through one
 * shared instance. There are two access paths. queryUserValue and upsertSetting match rows by key
 * and the cached user id. querySettingsByName and writeSettingByName match by key alone, and the
 * writer goes through the content provider, so it needs the context kept from the first
 * getInstance call. Typed getters and setters wrap these paths, encoding booleans as "1"/"0" and
 * numbers as decimal text; many getters fall back to a default, and some also write it when
 * nothing is stored. The cached user id itself comes from a key-only row and is re-read by
 * getInstance and reload.
 */
package com.drariro.android.air.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.drariro.air.ble.Weather;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.util.DbProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingsStore {

	public static final String settingsTableName = "lovefit_settings";

	public static final String keyValueColumn = "keyvalue";

	public static final String keyNameColumn = "keyname";

	public static final String heartOpenKey = "heart_open";

	public static final String sessionIdKey = "sessionid";

	public static final String runningKey = "isRunning";

	public static final String sessionTimeKey = "sessiontime";

	public static final String nicknameKey = "nickname";

	public static final String userPwdKey = "userpwd";

	public static final String alarmTempeKey = "alarm_tempe";

	public static final String alarmTempeEnableKey = "alarm_tempe_enable";

	public static final String ucenterInfoKey = "ucenter_info";

	public static final String qqTokenKey = "qq_token";

	public static final String qqOpenidKey = "qq_openid";

	public static final String wxOpenidKey = "wx_openid";

	public static final String feedsListKey = "feeds_list";

	public static final String handLightKey = "hand_light";

	public static final String miclubListKey = "miclub_list";

	public static final String allclubListKey = "allclub_list";

	public static final String weatherAreaNameKey = "weather_areaname";

	public static final String weatherInfoKey = "weather_info";

	public static final String weatherInfoTimeKey = "weather_info_time";

	public static final String usernameKey = "username";

	public static final String lovefitIdKey = "lovefit_id";

	public static final String ucenterBgKey = "ucenter_bg";

	public static final String reportOpenKey = "report_open";

	public static final String reportVolumeKey = "report_volume";

	private static final String gpsMapModeKey = "gps_map_m";

	public static final String handCtrlKey = "hand_ctrl";

	public static final String smsCtrlKey = "sms_ctrl";

	public static final String callCtrlKey = "call_ctrl";

	public static final String appCtrlKey = "app_ctrl";

	public static final String findphoneCtrlKey = "findphone_ctrl";

	public static final String hexVersionKey = "hex_version";

	public static final String airIsKsKey = "air_isks";

    public static final String cardchargeNoKey = "cardcharge_no";

    public static final String cardActiveKey = "card_active";

	public static final String airIsWechatProKey = "air_iswechatpro";

	public static final String airiiWechatKey = "airii_wechat";

	public static final String airAntilostKey = "air_antilost";

	public static final String airAntilostDelayKey = "air_antilostdelay";

	public static final String alarmOneStatusKey = "air_alarm_one_status";

	public static final String alarmTwoStatusKey = "air_alarm_two_status";

	public static final String alarmOneValueKey = "air_alarm_one_value";

	public static final String alarmTwoValueKey = "air_alarm_two_value";

	public static final String alarmOneKey = "air_alarm_one";

	public static final String alarmTwoKey = "air_alarm_two";

	public static final String alarmOneWeekKey = "air_alarm_one_week";

	public static final String alarmTwoWeekKey = "air_alarm_two_week";

	/**
	 * Shared helper from its own getInstance; a readable or writable handle is taken from it on
	 * each call.
	 */
	private com.drariro.android.air.util.LovefitDatabaseHelper dbHelper;

	/**
	 * Format string with one %s placeholder that takes a name.
	 */
	public static final String deviceImageUrlTemplate = "http://www.device-images.example/air/deviceimg/imageurl.php?name=%s";

	/**
	 * Scopes the per-user reads and writes; -1 when no user id row is stored, refreshed by
	 * getInstance, reload and setUserId.
	 */
	private int userId;

	public static final String uidColumn = "uid";

	public static final String idColumn = "id";

    private String cityCodeKey = "cityCode";

    private String cityNameKey = "cityName";

    private String funFlagKey = "fun_flag";

    public static final int typeNone = 0;

    public static final int typeOne = 1;

    public static final int typeOneAlt = 1;

    public static final int typeTwo = 2;

	private static final String sourceOfSnKey = "source_of_sn";

	private static final String nameOfSnKey = "name_of_sn";

	/**
	 * Set only when the instance is first created; needed by writeSettingByName and
	 * setRunningState.
	 */
	private Context context;

	private static volatile SettingsStore instance;

	/**
	 * Loads the user id at once, so the first per-user query already has its scope; the context
	 * field is filled by getInstance right after construction.
	 */
	private SettingsStore(Context context) {
		dbHelper = com.drariro.android.air.util.LovefitDatabaseHelper.getInstance(context);
		userId = loadUserId();
		com.drariro.android.air.ble.BleLog.log("#############", "UID :" + userId + context.getClass());
	}

	private void setContext(Context context) {
		this.context = context;
	}

	// reads the current user id again, as it may have changed since this store was taken
	public void reload() {
		userId = loadUserId();
	}

	/**
	 * Creates the store on first use and keeps that first context; later calls return the same
	 * object and do not store their context argument.
	 */
	public static SettingsStore getInstance(Context context) {
		if (instance != null) {
		    // refresh the cached user id, it may have changed since the last call
		    instance.userId = instance.loadUserId();
			return instance;
		}
		instance = new SettingsStore(context);
		instance.setContext(context);
		return instance;
	}

    // reads a value stored for the current user
    public synchronized String queryUserValue(String key){
        String ret = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select keyvalue from lovefit_settings where keyname=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(key), String.valueOf(userId)});
        // Only the first row counts, since the loop returns after one pass; null means the user
        // has no row, while a stored empty string comes back as empty.
        while (cursor.moveToNext()) {
            ret = cursor.getString(0);
            cursor.close();
            return ret;
        }
        cursor.close();
        return ret;
    }

	// writes a value for the current user, inserting the row when none was updated
	public synchronized void upsertSetting(String key, String value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(keyNameColumn, key);
		cv.put(uidColumn, userId);
		cv.put(keyValueColumn, value);
		// update returns the number of affected rows; zero means no row exists for this key and
		// user, so the same values are inserted. Example: the first save of key k for user 7
		// inserts (k, 7, value), and later saves overwrite it.
		int flag = db.update(settingsTableName, cv, keyNameColumn + "=? and uid=?",
		        new String[] {String.valueOf(key), String.valueOf(userId)});
		if (flag < 1) {
			db.insert(settingsTableName, null, cv);
		}
	}

    // reads a value by key, whatever user it belongs to
    public synchronized String querySettingsByName(String name) {
        String ret = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select keyvalue from lovefit_settings where keyname=?";
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(name)});
        // If several users hold a row for the name, whichever row SQLite returns first is used.
        while (cursor.moveToNext()) {
            ret = cursor.getString(0);
            cursor.close();
            return ret;
        }
        cursor.close();
        return ret;
    }

	// writes through the settings content provider, matching rows by key only
	public synchronized void writeSettingByName(String name, String value) {
		Uri uri = DbProvider.LOVEFIT_SETTINGS_URI;
		ContentValues values = new ContentValues();
		values.put(keyNameColumn, name);
        values.put(uidColumn, userId);
		values.put(keyValueColumn, value);
		// The selection names only the key, so rows of every uid for it are matched, and the
		// values carry the current uid as well.
		int count = context.getContentResolver().update(uri, values, keyNameColumn + "=? ",
		        new String[] {name});
		// Insert only when the provider reports no updated row.
		if (count < 1) {
			context.getContentResolver().insert(uri, values);
		}

	}
    
	/**
	 * Argument order is value then key, the reverse of upsertSetting.
	 */
	public void saveSetting(String value, String key) {
		upsertSetting(key, value);
	}

    public String getCityName() {
        String value = querySettingsByName(cityNameKey);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value;
    }

    public String getCityCode() {
        String ret = querySettingsByName(cityCodeKey);
        // Codes shorter than 5 characters count as unset, e.g. "1234" returns null.
        if (TextUtils.isEmpty(ret) || ret.length() < 5) {
            return null;
        }
        return ret;
    }

    public void setCityName(String name) {
        writeSettingByName(cityNameKey, name);
    }

    public void setCityCode(String code) {
        writeSettingByName(cityCodeKey, code);
    }

	public void setCardValue(String cardQrcode, String cardValue) {
		if (!TextUtils.isEmpty(cardValue)) {
        	// The card code is appended to the key, e.g. code "A1" is stored under "card_valueA1";
        	// an empty value is ignored, so it never clears a stored one.
        	upsertSetting(SettingKeys.cardValueKey + cardQrcode, cardValue);
		}
	}

	public String getCardValue(String cardQrcode) {
		String cardValue = queryUserValue(SettingKeys.cardValueKey + cardQrcode);
		if (TextUtils.isEmpty(cardValue)) {
			// A missing or empty value reads as "0.00".
			cardValue = "0.00";
		}
		return cardValue;
	}

	public void setCardNo(String qrcode, String cardNo) {
		if (!TextUtils.isEmpty(cardNo)) {
        	upsertSetting(SettingKeys.cardNoKey + qrcode, cardNo);
		}
	}

	public String getCardNo(String qrcode) {
		String cardNo = queryUserValue(SettingKeys.cardNoKey + qrcode);
		if (TextUtils.isEmpty(cardNo)) {
			// A missing or empty value reads as "0000".
			cardNo = "0000";
		}
		return cardNo;
	}

	public void setFunFlag(int flagForSetting) {
		upsertSetting(funFlagKey, "" + flagForSetting);
	}

	public boolean isFunFlagBitSet(int flagForCheck) {
		String flag = queryUserValue(funFlagKey);
		if (TextUtils.isEmpty(flag)) {
			return false;
		} else {
			// The stored value is a bit mask and bit flagForCheck is tested. Example: stored "5"
			// (binary 101) gives true for 0 and 2 and false for 1.
			return ((Integer.valueOf(flag).intValue() >> flagForCheck) & 0x01) == 1 ? true : false;
		}
	}

	public void setAlarmTempeEnabled(boolean enable) {
		upsertSetting(alarmTempeEnableKey, enable ? "1" : "0");
	}

	public boolean isAlarmTempeEnabled(boolean defaultValue) {
		String ret = queryUserValue(alarmTempeEnableKey);
		// Missing or empty gives defaultValue; otherwise only "1" is true.
		if (TextUtils.isEmpty(ret)) {
			return defaultValue;
		}
		return "1".equals(ret);
	}

	public void setAlarmTempe(float alarmTempe) {
		upsertSetting(alarmTempeKey, "" + alarmTempe);
	}

	public float getAlarmTempe() {
		String ret = queryUserValue(alarmTempeKey);
		if (TextUtils.isEmpty(ret)) {
			// The fallback 38.5 is used when nothing is stored; setAlarmTempe writes the value as
			// Float text.
			return 38.5f;
		}
		return Float.valueOf(ret);
	}

	public void setNameOfSn(String value) {
		upsertSetting(nameOfSnKey, value);
	}

	public String getNameOfSn() {
		String ret = queryUserValue(nameOfSnKey);
		if (TextUtils.isEmpty(ret)) {
			return "";
		}
		return ret;
	}

	public boolean isAirIiWechat(boolean defaultValue) {
		String alarmValue = querySettingsByName(airiiWechatKey);
		// Only a null read writes the default, so a stored empty string reads as false and is not
		// replaced.
		if (alarmValue == null) {
			setAirIiWechat(defaultValue);
			return defaultValue;
		}
		return "1".equals(alarmValue) ? true : false;
	}

	public void setAirIiWechat(boolean b) {
		writeSettingByName(airiiWechatKey, b ? "1" : "0");
	}

	public boolean isWechatPro() {
		String result = queryUserValue(airIsWechatProKey);
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		return "1".equals(result) ? true : false;
	}

	public void setWechatPro(boolean alarmValue) {
		upsertSetting(airIsWechatProKey, alarmValue ? "1" : "0");
	}

	public boolean isKsSupported() {
		String isKs = queryUserValue(airIsKsKey);
		// Both conditions must hold: the per-user flag must be "1", and the key-only hex version
		// must contain one of the two listed substrings.
		boolean ksResult = TextUtils.isEmpty(isKs) ? false : "1".equals(isKs) ? true : false;
		String version = getHexVersion();
		boolean hexResult = TextUtils.isEmpty(version) ? false : version.contains("7205J")
		        || version.contains("7203J") ? true : false;
		return ksResult && hexResult;
	}

	public void setKsEnabled(boolean b) {
		upsertSetting(airIsKsKey, b ? "1" : "0");
	}

	public void setAntiLost(boolean alarmValue) {
		upsertSetting(airAntilostKey, alarmValue ? "1" : "0");
	}

	public boolean isAntiLostEnabled(boolean defaultValue) {
		String alarmValue = queryUserValue(airAntilostKey);
		// A missing row stores the default before returning it, so later reads no longer depend on
		// the argument.
		if (alarmValue == null) {
			setAntiLost(defaultValue);
			return defaultValue;
		}
		return "1".equals(alarmValue) ? true : false;
	}

    /**
     * Returns "YES", "NO" or null, as written by setCardActive.
     */
    public String getCardActive() {
        return querySettingsByName(cardActiveKey);
    }

    public void setCardActive(boolean alarmValue) {
        if (alarmValue) {
            writeSettingByName(cardActiveKey, "YES");
        } else {
            writeSettingByName(cardActiveKey, "NO");
        }
    }

    public String getCardchargeNo() {
        return querySettingsByName(cardchargeNoKey);
    }

    public void setCardchargeNo(String qrcodeNo) {
        writeSettingByName(cardchargeNoKey, qrcodeNo);
    }

	public void setAntilostDelay(int alarmValue) {
		upsertSetting(airAntilostDelayKey, "" + alarmValue);
	}

	public int getAntilostDelay(int defaultValue) {
		String alarmValue = queryUserValue(airAntilostDelayKey);
		if (alarmValue == null) {
			setAntilostDelay(defaultValue);
			return defaultValue;
		}
		// Non-digit text falls back to 3 without being rewritten.
		if (TextUtils.isDigitsOnly(alarmValue)) {
			return Integer.valueOf(alarmValue);
		}
		return 3;
	}

	// splits a value stored as "a-b-c-d", falling back to the default schedule
	public String[] parseFourPartSetting(String key) {
		String ret = queryUserValue(key);
		if (ret == null) {
			return new String[] {"1", "8", "30", "62"};
		}
		try {
			// Exactly four dash-separated parts are needed; e.g. "1-7-5-31" from setAlarmSchedule
			// is returned as is, while any other count gives the default array.
			String[] segs = ret.split("-");
			if (segs != null && segs.length == 4) {
				return segs;
			} else {
				return new String[] {"1", "8", "30", "62"};
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] {"1", "8", "30", "62"};
		}
	}

	/**
	 * Writes the format parsed by parseFourPartSetting: enable flag, hour, minute and week value
	 * joined by dashes.
	 */
	public void setAlarmSchedule(String key, boolean enable, int hour, int min, int week) {
		upsertSetting(key, (enable ? "1" : "0") + "-" + hour + "-" + min + "-" + week);
	}

	public void setSessionTime(String time) {
		upsertSetting(sessionTimeKey, time);
	}

	public String getSessionTime() {
		return queryUserValue(sessionTimeKey);
	}

	public int loadUserId() {
		// The user id row is read by key alone, so it is shared across users; missing or empty
		// gives -1.
		String sid = querySettingsByName(userIdKey);
		if (TextUtils.isEmpty(sid)) {
			return -1;
		} else {
			return Integer.valueOf(sid);
		}
	}

	public void clearUserId() {
        // Only the stored row changes; the cached userId keeps its value until reload or
        // getInstance re-reads it.
        writeSettingByName(userIdKey, "-1");
	}

	public void setUserId(int userId) {
		// Non-positive ids are ignored; a valid id is stored and becomes the cached scope at once.
		if (userId > 0) {
		    writeSettingByName(userIdKey, "" + userId);
			this.userId = userId;
		}
	}

	public String getSessionId() {
		String ret = querySettingsByName(sessionIdKey);
		if (!TextUtils.isEmpty(ret)) {
			return ret;
		}
		// With no stored session id, the result is a fixed prefix followed by the stored user id,
		// so "-1" is appended when none is set.
		return "1234567891" + loadUserId();
	}

	public void setSessionId(String sid) {
		// Ids of 10 characters or fewer are not stored.
		if (!TextUtils.isEmpty(sid) && sid.length() > 10) {
		    writeSettingByName(sessionIdKey, sid);
		}
	}

	public boolean isHeartOpen() {
		String isHeartOpen = queryUserValue(heartOpenKey);
		// Missing or empty means on.
		if (TextUtils.isEmpty(isHeartOpen)) {
			return true;
		}
		return "1".equals(isHeartOpen) ? true : false;
	}

	public void setHeartOpen(boolean heartOpen) {
		upsertSetting(heartOpenKey, heartOpen ? "1" : "0");
	}

	public boolean isRunning() {
		String ret = queryUserValue(runningKey);
		// Only an exact "1" is true; a missing row reads as false.
		return "1".equals(ret) ? true : false;
	}

	public void setRunningState(boolean isOn) {
		upsertSetting(runningKey, isOn ? "1" : "0");
		// Sends zeroed sport data through the Bluetooth service after the state is saved; any
		// exception is printed and swallowed, so the saved state stays.
		try {
			BluetoothLeService.sendSportData(getContext(), 0.0f, 0, 0, 0, BluetoothLeService.connectedOnce);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return context;
	}

	public String getNickname() {
		return queryUserValue(nicknameKey);
	}

	public void setNickname(String nickname) {
        upsertSetting(nicknameKey, nickname);
	}

	public String getUserPwd() {
		return queryUserValue(userPwdKey);
	}

	public void setUserPwd(String pwd) {
		upsertSetting(userPwdKey, pwd);
	}

	public void setWeatherInfo(String weatherInfo) {
		// The raw JSON string and the current time in milliseconds are stored as two key-only
		// rows; getWeatherInfo takes its timestamp from the JSON's own "time" field, not from the
		// second row.
		writeSettingByName(weatherInfoKey, weatherInfo);
		long time = Calendar.getInstance().getTimeInMillis();
		writeSettingByName(weatherInfoTimeKey, time + "");
	}

	public Weather getWeatherInfo() {
		String weatherInfo = querySettingsByName(weatherInfoKey);
		Weather w = null;
		try {
			// Expects an object whose "content" member holds cityName, qlty, weather, now, pm25
			// and aqi; absent fields read as empty or 0, and a failure before the Weather is built
			// leaves the result null.
			if (!TextUtils.isEmpty(weatherInfo)) {
				JSONObject info = new JSONObject(weatherInfo);
				JSONObject content = info.optJSONObject("content");
				w = new Weather(content.optString("cityName"), content.optString("qlty"), content.optString("weather"),
				        content.optInt("now"), content.optInt("pm25"), content.optInt("aqi"));
				w.setTimeStamp(info.optLong("time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return w;
	}

	public void setUcenterBg(Uri uri) {
		// uri must not be null, since toString is called on it.
		upsertSetting(ucenterBgKey, uri.toString());
	}

	public Uri getUcenterBg() {
		String uription = queryUserValue(ucenterBgKey);
		if (!TextUtils.isEmpty(uription)) {
			return Uri.parse(uription);
		} else {
			return null;
		}
	}

	public void setLovefitId(String lovefitId) {
		// Ids of 5 characters or fewer are not stored.
		if (!TextUtils.isEmpty(lovefitId) && lovefitId.length() > 5) {
		    upsertSetting(lovefitIdKey, lovefitId);
		}
	}

	public String getLovefitId() {
		return queryUserValue(lovefitIdKey);
	}

	public String getUsername() {
		return queryUserValue(usernameKey);
	}

	public void setUsername(String username) {
        upsertSetting(usernameKey, username);
	}

	public void setValueForKey(String key, String value) {
        upsertSetting(key, value);
	}

	public void setRawValue(String key, String value) {
		upsertSetting(key, value);
	}

	public String getValueOrDefault(String key, String defaultValue) {
		String ret = queryUserValue(key);
		// Only null falls back, so a stored empty string is returned as is, unlike the
		// TextUtils.isEmpty checks elsewhere.
		return ret == null ? defaultValue : ret;
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		String ret = queryUserValue(key);
		// Any stored value other than "1" reads as false.
		return ret == null ? defaultValue : "1".equals(ret);
	}

	public void setBooleanValue(String key, boolean value) {
		upsertSetting(key, value ? "1" : "0");
	}

	public String getStoredOrDefault(String key, String defaultValue) {
		String ret = queryUserValue(key);
		return ret == null ? defaultValue : ret;
	}

	public void setQqToken(String qqToken) {
        upsertSetting(qqTokenKey, qqToken);
	}

	public String getQqToken() {
		return queryUserValue(qqTokenKey);
	}

	public void setQqOpenid(String openid) {
        upsertSetting(qqOpenidKey, openid);
	}

	public String getQqOpenid() {
		return queryUserValue(qqOpenidKey);
	}

	public void setWxOpenid(String openid) {
        upsertSetting(wxOpenidKey, openid);
	}

	public String getWxOpenid() {
		return queryUserValue(wxOpenidKey);
	}

	public void setHandLight(boolean on) {
        upsertSetting(handLightKey, on ? "1" : "0");
	}

	public boolean isHandLight(boolean def) {
		String ret = queryUserValue(handLightKey);
		return ret == null ? def : "1".equals(ret);
	}

	public void setSmsCtrl(boolean ctrl) {
        writeSettingByName(smsCtrlKey, ctrl ? "1" : "0");
	}

	public void setCallCtrl(boolean ctrl) {
        writeSettingByName(callCtrlKey, ctrl ? "1" : "0");
	}

	public void setAppCtrl(boolean ctrl) {
        writeSettingByName(appCtrlKey, ctrl ? "1" : "0");
	}

	public boolean isSmsCtrlEnabled(boolean def) {
		// Reads by key across users; a missing row writes the default through writeSettingByName
		// before returning it, and the call and app variants below work the same way.
		String sms = querySettingsByName(smsCtrlKey);
		if (sms == null) {
			setSmsCtrl(def);
			return def;
		} else {
			return "1".equals(sms) ? true : false;
		}
	}

	public boolean isCallCtrlEnabled(boolean def) {
		String call = querySettingsByName(callCtrlKey);
		if (call == null) {
			setCallCtrl(def);
			return def;
		} else {
			return "1".equals(call) ? true : false;
		}
	}

	public boolean isAppCtrlEnabled(boolean def) {
		String app = querySettingsByName(appCtrlKey);
		if (app == null) {
			setAppCtrl(def);
			return def;
		} else {
			return "1".equals(app) ? true : false;
		}
	}

	public int getFindphoneCtrl(int def) {
		String findphoneCtrl = querySettingsByName(findphoneCtrlKey);
		// Missing, empty or non-digit values are replaced by def, which is also written back.
		if (!TextUtils.isEmpty(findphoneCtrl) && TextUtils.isDigitsOnly(findphoneCtrl)) {
			return Integer.valueOf(findphoneCtrl);
		} else {
			setFindphoneCtrl(def);
			return def;
		}
	}

	public void setFindphoneCtrl(int ctrl) {
        writeSettingByName(findphoneCtrlKey, "" + ctrl);
	}

	public String getHexVersion() {
		return querySettingsByName(hexVersionKey);
	}

	public void setHexVersion(String hexVersion) {
		if (!TextUtils.isEmpty(hexVersion)) {
            writeSettingByName(hexVersionKey, hexVersion);
		}

	}

	public static final String userIdKey = "userid";

	/**
	 * Same mapping as getWeatherInfo for an object already parsed; a null argument or a missing
	 * "content" member throws inside the try and yields null.
	 */
	public static Weather parseWeather(JSONObject jsonweather) {
		JSONObject info = jsonweather;
		Weather w = null;
		try {
			JSONObject content = info.optJSONObject("content");
			w = new Weather(content.optString("cityName"), content.optString("qlty"), content.optString("weather"),
			        content.optInt("now"), content.optInt("pm25"), content.optInt("aqi"));
			w.setTimeStamp(info.optLong("time"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return w;
	}

	public void setReportOpen(boolean on) {
		int booleanValue;
		if (on) {
			booleanValue = 1;
		} else {
			booleanValue = 0;
		}
        upsertSetting(reportOpenKey, booleanValue + "");
	}

    public void setReportVolume(int reportVolume) {
        upsertSetting(reportVolumeKey, reportVolume + "");
    }

    public boolean isReportOpen() {
        String open = queryUserValue(reportOpenKey);
        // Missing or empty means on.
        if (TextUtils.isEmpty(open)) {
            return true;
        } else {
            return "1".equals(open) ? true : false;
        }
    }

    public int getReportVolume() {
        String volume = queryUserValue(reportVolumeKey);
        // Missing or non-digit text gives 0.
        if (TextUtils.isEmpty(volume) || !TextUtils.isDigitsOnly(volume)) {
            return 0;
        }
        return Integer.valueOf(volume);
    }

    public void setGpsInsight(int type) {
        upsertSetting("gps_insight", type + "");
    }

    public int getGpsInsight() {
        String value = queryUserValue("gps_insight");
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            return 0;
        }
        return Integer.valueOf(value);
    }

	public void setGpsMapMode(int type) {
        upsertSetting(gpsMapModeKey, type + "");
	}

	public int getGpsMapMode() {
		String mode = queryUserValue(gpsMapModeKey);
		if (TextUtils.isEmpty(mode) || !TextUtils.isDigitsOnly(mode)) {
			return 0;
		}
		return Integer.valueOf(mode);
	}

	public long getLastRead(String key) {
	    // The key is prefixed, e.g. "feeds" is stored under "lastread_feeds"; missing or
	    // non-numeric text gives -1.
	    String sLastRead = queryUserValue("lastread_" + key);
		if (!TextUtils.isEmpty(sLastRead) && TextUtils.isDigitsOnly(sLastRead)) {
			return Long.parseLong(sLastRead);
		}
		return -1;
	}

	public void setLastRead(String key, long value) {
        upsertSetting("lastread_" + key, value + "");
	}

	// resets all home panel entries of the user, then stores a position for each given key
	public void saveHomePanels(String[] panels) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(keyValueColumn, "0");
		// Each of the user's homepanel_ rows is reset to "0" first, so panels left out of the
		// array sort first in queryHomePanels.
		db.update(settingsTableName, values, "keyname like 'homepanel_%' and uid='" + userId + "'", null);
		// Positions count down from 2 but never drop below 1: panels a, b, c get 2, 1, 1. Each
		// array entry is used as the full key name.
		int position = 2;
		for (String s : panels) {
			if (position == 0) {
				position = 1;
			}
			saveSetting("" + position, s);
			position--;
		}
	}

	public ArrayList<HashMap<String, String>> queryHomePanels() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select " + keyNameColumn + "," + keyValueColumn + " from " + settingsTableName
		        + " where keyname like 'homepanel_%' and uid= '" + userId + "' order by keyvalue asc";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			// Each row becomes its own one-entry map from key name to position.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(cursor.getString(cursor.getColumnIndex(keyNameColumn)),
			        cursor.getString(cursor.getColumnIndex(keyValueColumn)));
			resultList.add(map);
		}
		cursor.close();
		return resultList;
	}

	public String getAirName() {
		String ret = queryUserValue("air_name");
		// Falls back to a fixed default name when missing or empty.
		if (TextUtils.isEmpty(ret)) {
			return "Lovefit Air";
		}
		return ret;
	}

	public void setAirName(String name) {
        upsertSetting("air_name", name);
	}

	public void setSourceOfSn(String value) {
		upsertSetting(sourceOfSnKey, value);
	}

	public String getSourceOfSn(String defaultValue) {
		String ret = queryUserValue(sourceOfSnKey);
		// An empty value counts as missing.
		if (!TextUtils.isEmpty(ret)) {
			return ret;
		}
		return defaultValue;
	}
}
