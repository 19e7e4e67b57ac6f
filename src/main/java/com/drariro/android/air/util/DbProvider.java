/*
 * Exposes a handful of SQLite tables through Android's content-URI interface. Each incoming URI is
 * matched against the paths registered in the static block, and getTableName turns the resulting
 * code into a table name. Query, insert, update and delete then run directly against that table on
 * one writable database opened in onCreate. The database and context fields are shared by all four
 * operations, so they depend on onCreate having run first, which the provider framework does
 * before dispatching any call. Insert always notifies observers of the same URI; update and delete
 * notify only when they change at least one row.
 */
package com.drariro.android.air.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 数据库提供类
 *
 */
public class DbProvider extends ContentProvider{

    /**
     * Host part of every content URI below; a URI with any other authority never matches
     * URI_MATCHER.
     */
    public static final String AUTHORITY = "com.drariro.android.air";

    /**
     * Integer codes returned by URI_MATCHER and switched on in getTableName. They must differ from
     * each other, since equal case labels would not compile. They must also differ from
     * UriMatcher.NO_MATCH (-1), which falls to the default branch.
     */
    public static final int CODE_USER = 7;

    public static final int CODE_DEVICE = 8;

    public static final int CODE_SOFT_STEP = 9;

    public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/User");

    public static final Uri DIG_URI = Uri.parse("content://" + AUTHORITY + "/Dig");

    public static final Uri PERSONAL_INFO_URI = Uri.parse("content://" + AUTHORITY + "/PersonalInfo");

    public static final Uri FRIEND_LIST_URI = Uri.parse("content://" + AUTHORITY + "/FriendList");

    public static final Uri DEVICE_URI = Uri.parse("content://" + AUTHORITY + "/Device");

    public static final Uri FRIEND_RANK_URI = Uri.parse("content://" + AUTHORITY + "/Friendrank");

    public static final int CODE_TARGET = 3;

    public static final Uri TARGET_URI = Uri.parse("content://" + AUTHORITY + "/Target");

    /**
     * Registered for the same Target path as CODE_TARGET and mapped to the same table name, so
     * either code gives identical behaviour.
     */
    public static final int CODE_TARGET_ALT = 10;


    public static final int CODE_PD_SP_BASIC = 4;

    public static final Uri PD_SP_BASIC_URI = Uri.parse("content://" + AUTHORITY + "/PdSpBasic");

    public static final int CODE_PD_SP_RAW = 5;

    public static final Uri PD_SP_RAW_URI = Uri.parse("content://" + AUTHORITY + "/PdSpRaw");

    public static final Uri CLUB_INFO_URI = Uri.parse("content://" + AUTHORITY + "/ClubInfo");

    public static final Uri CLUB_DETAIL_URI = Uri.parse("content://" + AUTHORITY + "/ClubDetail");

    public static final Uri PD_WG_BASIC_URI = Uri.parse("content://" + AUTHORITY + "/PdWgBasic");

    public static final Uri PD_WEIGHT_URI = Uri.parse("content://" + AUTHORITY + "/PdWeight");

    public static final Uri GPS_TRACK_URI = Uri.parse("content://" + AUTHORITY + "/GPSTrack");

    public static final Uri GPS_POINTS_URI = Uri.parse("content://" + AUTHORITY + "/GPSPoints");

    public static final Uri MY_CLUB_URI = Uri.parse("content://" + AUTHORITY + "/MyClub");

    public static final Uri COMMENT_URI = Uri.parse("content://" + AUTHORITY + "/Comment");

    public static final Uri CLUB_GROUP_URI = Uri.parse("content://" + AUTHORITY
            + "/ClubGroup");

    public static final Uri CLUB_RANK_URI = Uri.parse("content://" + AUTHORITY
            + "/ClubRank");

    public static final Uri CLUB_MEMBER_URI = Uri.parse("content://" + AUTHORITY
            + "/ClubMember");

    public static final Uri CLUB_FEED_URI = Uri.parse("content://" + AUTHORITY
            + "/ClubFeed");

    public static final Uri CLUB_FEED_COMMENT_URI = Uri.parse("content://" + AUTHORITY
            + "/ClubFeedComment");

    public static final Uri TRENDS_URI = Uri.parse("content://" + AUTHORITY
            + "/Trends");

    public static final Uri MY_MATCH_URI = Uri.parse("content://" + AUTHORITY
            + "/MyMatch");

    public static final Uri ALL_MATCH_URI = Uri.parse("content://" + AUTHORITY
            + "/AllMatch");

    public static final Uri SEARCH_MATCH_URI = Uri.parse("content://" + AUTHORITY
            + "/SearchMatch");

    public static final Uri MATCH_RANK_URI = Uri.parse("content://" + AUTHORITY
            + "/MatchRank");

    public static final Uri MATCH_RULES_URI = Uri.parse("content://" + AUTHORITY
            + "/MatchRules");

    public static final Uri MATCH_MEMBERS_URI = Uri.parse("content://" + AUTHORITY
            + "/MatchMembers");

    public static final Uri CLUB_MATCH_URI = Uri.parse("content://" + AUTHORITY
            + "/ClubMatch");

    public static final Uri COOPER_TEST_URI = Uri.parse("content://" + AUTHORITY
            + "/CooperTest");

    public static final Uri SLEEP_DATA_URI = Uri.parse("content://" + AUTHORITY
            + "/SleepData");

    public static final Uri SLEEP_DATA_DETAIL_URI = Uri.parse("content://" + AUTHORITY
            + "/SleepDataDetail");

    /**
     * The path must match the registered string exactly, including case, because UriMatcher
     * compares path segments literally.
     */
    public static final Uri SOFT_STEP_URI = Uri.parse("content://" + AUTHORITY
            + "/SOFTSTEP");

    public static final Uri GPS_UPLOAD_URI = Uri.parse("content://" + AUTHORITY
            + "/GPSUPLOAD");

    public static final Uri GPS_LAST_POINT_URI = Uri.parse("content://" + AUTHORITY
            + "/GPSLASTPOINT");

    public static final Uri DOWNLOAD_LOG_URI = Uri.parse("content://" + AUTHORITY
            + "/DOWNLOADLOG");

    public static final Uri AIR_RECORDER_URI = Uri.parse("content://" + AUTHORITY
            + "/AIRRECORDER");


    public static final Uri AIR_UP_CHECK_URI = Uri.parse("content://" + AUTHORITY
            + "/AirUpCheck");


    public static final Uri SLEEP_AIR_URI = Uri.parse("content://" + AUTHORITY
            + "/SleepAir0226");

    public static final Uri PINGAN_SCORE_URI = Uri.parse("content://" + AUTHORITY
            + "/PINGAN_SCORE");

    public static final Uri TEMPERATURE_URI = Uri.parse("content://" + AUTHORITY
            + "/TEMPERATURE");

    public static final Uri NOTIFICATION_LIST_URI = Uri.parse("content://" + AUTHORITY
            + "/NOTIFICATION_LIST");

    public static final Uri NANJING_CARD_ARGS_URI = Uri.parse("content://" + AUTHORITY
            + "/NANJING_CARD_ARGS");

    public static final Uri PERMISSION_NOTIFICATION_URI = Uri.parse("content://" + AUTHORITY
            + "/PermissionNotification");

    public static final Uri ERROR_LOG_URI = Uri.parse("content://" + AUTHORITY
            + "/ErrorLog");

    public static final Uri NWE_HR_RECORD_URI = Uri.parse("content://" + AUTHORITY
            + "/NWE_HR_RECORD");

    public static final Uri GPS_STEP_URI = Uri.parse("content://" + AUTHORITY
            +"/GPSSTEP");

    public static final Uri TEMPE_DATA_URI = Uri.parse("content://" + AUTHORITY
            +"/TEMPEDATA");

    public static final Uri ECG_TABLE_URI = Uri.parse("content://" + AUTHORITY
            +"/ECGTABLE");

    public static final Uri BP_TABLE_URI = Uri.parse("content://" + AUTHORITY
            +"/BPTABLE");

    public static final Uri SPO2_TABLE_URI = Uri.parse("content://" + AUTHORITY
            +"/SPO2TABLE");

    public static final Uri BS_TABLE_URI = Uri.parse("content://" + AUTHORITY
            +"/BSTABLE");

    public static final Uri DEVICE_TABLE_URI = Uri.parse("content://" + AUTHORITY
            +"/DEVICETABLE");

    public static final Uri MESSAGE_TABLE_URI = Uri.parse("content://" + AUTHORITY
            +"/MESSAGETABLE");

    public static final Uri CHALLENGE_TABLE_URI = Uri.parse("content://" + AUTHORITY
            +"/CHALLENGETABLE");

    public static final Uri EMOJI_TABLE_URI = Uri.parse("content://" + AUTHORITY
            + "/EmojiTABLE");

    public static final Uri NFC_RECORD_TABLE_URI = Uri.parse("content://" + AUTHORITY
            + "/NFC_RECORD_TABLE");

    public static final Uri LOVEFIT_SETTINGS_URI = Uri.parse("content://" + AUTHORITY
            + "/LovefitSettings");

    public static final int CODE_NFC_RECORD_TABLE = 0;

    public static final int CODE_DEVICE_TABLE = 1;

    public static final int CODE_NWE_HR_RECORD = 2;

    public static final int CODE_LOVEFIT_SETTINGS = 6;


    /**
     * Set once in onCreate and only used there to open the database.
     */
    private LovefitDatabaseHelper dbHelper;

    /**
     * Writable handle opened once in onCreate and reused by every query, insert, update and
     * delete; null until onCreate runs.
     */
    private SQLiteDatabase database;

    /**
     * Provider context captured in onCreate, used to reach the ContentResolver for change
     * notifications.
     */
    private Context context;

    /**
     * Maps path segments under AUTHORITY to the codes above; because it is built with NO_MATCH,
     * match returns -1 for an unregistered URI.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are exact single segments with no wildcard, so a URI with an appended id such as
        // .../User/5 does not match and is rejected.
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "NFC_RECORD_TABLE", CODE_NFC_RECORD_TABLE);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "DEVICETABLE", CODE_DEVICE_TABLE);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "NWE_HR_RECORD", CODE_NWE_HR_RECORD);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "Target", CODE_TARGET);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "PdSpBasic", CODE_PD_SP_BASIC);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "PdSpRaw", CODE_PD_SP_RAW);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "LovefitSettings", CODE_LOVEFIT_SETTINGS);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "User", CODE_USER);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "Device", CODE_DEVICE);
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "SOFTSTEP", CODE_SOFT_STEP);
        // Second registration of Target. CODE_TARGET and CODE_TARGET_ALT lead to the same table,
        // so whichever code match returns, getTableName gives the same name.
        URI_MATCHER.addURI(DbProvider.AUTHORITY, "Target", CODE_TARGET_ALT);
    }

    /**
     * Resolves a URI to its table name, or null when it matches no registered path. For example,
     * .../PdSpRaw matches code 5 and gives stepraw. A URI such as .../Dig instead makes match
     * return -1, which falls to default and yields null; each caller turns that null into
     * IllegalArgumentException.
     */
    private String getTableName(Uri uri) {
        String tableName = null;
        int code = URI_MATCHER.match(uri);
        switch (code) {
            case CODE_PD_SP_BASIC:
                tableName = "step";
                break;
            case CODE_PD_SP_RAW:
                tableName = "stepraw";
                break;
            case CODE_LOVEFIT_SETTINGS:
                tableName = "lovefit_settings";
                break;
            case CODE_DEVICE_TABLE:
                tableName = "devices_mulit";
                break;
            case CODE_TARGET:
                tableName = "usertarget ";
                break;
            case CODE_TARGET_ALT:
                tableName = "usertarget ";
                break;
            case CODE_USER:
                tableName = "userprofile";
                break;
            case CODE_DEVICE:
                tableName = "deviceinfo";
                break;
            case CODE_NFC_RECORD_TABLE:
                tableName = "nfc_card_recs";
                break;
            case CODE_SOFT_STEP:
                tableName = "softstep";
                break;
            case CODE_NWE_HR_RECORD:
                tableName = "tb_hr_new";
                break;
            // Unknown codes, including NO_MATCH, leave tableName null.
            default:
                break;
        }
        return tableName;
    }

    /**
     * Deletes rows matching the optional selection in the resolved table and returns the count; as
     * with SQLiteDatabase.delete, a null selection deletes every row. Observers of the URI are
     * notified only when at least one row was removed.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        // isEmpty catches the null returned for unmatched URIs. The same guard appears in each
        // data method, so no SQL call runs with a null table name.
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int updated = database.delete(tableName, selection, selectionArgs);
        if (updated > 0) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }

    /**
     * Reports no MIME type for any URI.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Inserts one row built from values into the resolved table and returns null.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // The row id returned by insert is discarded, and SQLiteDatabase.insert reports a failed
        // insert through that id rather than by throwing.
        database.insert(tableName, null, values);
        // Observers are notified after every insert call, whatever the insert result was.
        context.getContentResolver().notifyChange(uri, null);
        return null;
    }

    /**
     * Runs before any other provider method. It captures the context, gets the shared helper and
     * opens the writable database up front, so a failure to open surfaces here rather than in a
     * later call.
     */
    @Override
    public boolean onCreate() {
        context = getContext();
        dbHelper = LovefitDatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
        return false;
    }

    /**
     * Returns a cursor over the resolved table with optional projection, selection and sort order;
     * grouping, having and limit are always null. The cursor comes straight from SQLiteDatabase,
     * so the caller owns it and must close it.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Applies values to rows matching the selection and returns how many changed, notifying
     * observers only when that count is above zero; a null selection updates every row.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int updated = database.update(tableName, values, selection, selectionArgs);
        if (updated > 0) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }
}
