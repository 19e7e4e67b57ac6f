/*
 * Defines the schema of the SQLite file lovefit.db and keeps existing copies in step with
 * DATABASE_VERSION. Each table is a CREATE TABLE IF NOT EXISTS string built by concatenating
 * column names with the type constants, and ALTER TABLE ... ADD strings add columns to older
 * copies. Android's SQLiteOpenHelper calls onCreate for a new file, and calls onUpgrade or
 * onDowngrade when the version stored in the file differs from 50; onDowngrade forwards to
 * onUpgrade. onUpgrade does not step through versions: it replays idempotent creates and column
 * additions, and catches the errors raised for columns that already exist. Callers share one
 * helper through getInstance.
 */
package com.drariro.android.air.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or getWritableDatabase
 * call, and runs onCreate, onUpgrade or onDowngrade inside one transaction; an exception that
 * escapes those methods rolls the schema back and leaves the stored version unchanged, so the next
 * open tries again.
 */
public class LovefitDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Each type suffix begins with a space so plain concatenation yields valid column definitions,
	 * e.g. "uid" + INTEGER_TYPE + COMMA gives "uid INTEGER,". SQLite turns declared types into
	 * affinities, so these names steer how values are stored rather than rejecting values of
	 * another type.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String BLOB_TYPE = " BLOB";
	private static final String REAL_TYPE = " REAL";
	private static final String COMMA = ",";

	/**
	 * Shared helper handed out by getInstance; it stays null until the first call, and writes to
	 * it happen only under the class lock taken by the synchronized getInstance.
	 */
	private static LovefitDatabaseHelper instance;

	/**
	 * Expands to CREATE TABLE IF NOT EXISTS gpsupload (_id INTEGER PRIMARY KEY,uid INTEGER,iid
	 * INTEGER,isupload INTEGER). A column declared INTEGER PRIMARY KEY aliases the rowid, so an
	 * insert that omits _id is given one more than the largest key currently in the table.
	 */
	private static final String CREATE_GPS_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS gpsupload ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "iid"
			+ INTEGER_TYPE
			+ COMMA
			+ "isupload" + INTEGER_TYPE + ")";
	private static final String DROP_GPS_UPLOAD_TABLE = "DROP TABLE IF EXISTS gpsupload";

	/**
	 * savetime is TEXT, so ORDER BY or comparisons on it work character by character, not as
	 * times; the stored format decides whether that order matches time order.
	 */
	private static final String CREATE_SOFT_STEP_TABLE = "CREATE TABLE IF NOT EXISTS softstep ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "step_today" + INTEGER_TYPE + COMMA + "cal_today" + INTEGER_TYPE
			+ COMMA + "savetime" + TEXT_TYPE + ")";
	private static final String DROP_SOFT_STEP_TABLE = "DROP TABLE IF EXISTS softstep";

	private static final String CREATE_GPS_LAST_POINT_TABLE = "CREATE TABLE IF NOT EXISTS gpslastpoint ("
			+ "_id INTEGER PRIMARY KEY," + "latitude" + REAL_TYPE + COMMA
			+ "longitude" + REAL_TYPE + ")";
	private static final String DROP_GPS_LAST_POINT_TABLE = "DROP TABLE IF EXISTS gpslastpoint";

	/**
	 * The trailing " default 24 " attaches to isupload, so the statement ends in "isupload INTEGER
	 * default 24 )"; a row inserted without isupload stores 24.
	 */
	private static final String CREATE_SLEEP_DATA_TABLE = "CREATE TABLE IF NOT EXISTS sleepdata ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE
			+ COMMA
			+ "score"
			+ INTEGER_TYPE
			+ COMMA
			+ "total"
			+ INTEGER_TYPE
			+ COMMA
			+ "deep"
			+ INTEGER_TYPE
			+ COMMA
			+ "light"
			+ INTEGER_TYPE
			+ COMMA
			+ "lucid"
			+ INTEGER_TYPE + COMMA + "isupload" + INTEGER_TYPE+ " default 24 " + ")";

	private static final String DROP_SLEEP_DATA_TABLE = "DROP TABLE IF EXISTS sleepdata";

	private static final String CREATE_SLEEP_DATA_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS sleepdatadetail ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "time"
			+ TEXT_TYPE
			+ COMMA
			+ "hour"
			+ TEXT_TYPE
			+ COMMA
			+ "data"
			+ TEXT_TYPE
			+ ")";
	/**
	 * CREATE_SLEEP_DATA_DETAIL_TABLE already declares hour as TEXT, so this ALTER changes only a
	 * sleepdatadetail table that lacks hour; on a table built from that string it fails with a
	 * duplicate column error. varchar(4) gets TEXT affinity, and SQLite does not enforce the
	 * length.
	 */
	private static final String ADD_SLEEP_DATA_DETAIL_HOUR_COLUMN = "ALTER TABLE sleepdatadetail ADD hour"
			+ " varchar(4)";
	private static final String DROP_SLEEP_DATA_DETAIL_TABLE = "DROP TABLE IF EXISTS sleepdatadetail";

	/**
	 * bounds here is INTEGER, while the pinganscore table below declares a bounds column as TEXT;
	 * SQLite converts between them when read through Cursor getters, but comparisons in SQL follow
	 * each column's affinity.
	 */
	private static final String CREATE_SLEEP_DATA_BOUNDS_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS sleepboundsdetail ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "bounds" + INTEGER_TYPE + COMMA
			+ "intro" + TEXT_TYPE + COMMA
			+ "stime" + TEXT_TYPE + COMMA
			+ "date" + TEXT_TYPE + ")";

	private static final String CREATE_RANK_TABLE = "CREATE TABLE IF NOT EXISTS pinganscore ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "bounds" + TEXT_TYPE + COMMA
			+ "date" + TEXT_TYPE + COMMA
			+ "msg" + TEXT_TYPE + ")";

	/**
	 * AUTOINCREMENT makes SQLite record the highest _id ever used in sqlite_sequence and never
	 * reuse one, even after the newest row is deleted; tables with a plain INTEGER PRIMARY KEY may
	 * hand out a deleted largest key again.
	 */
	private static final String CREATE_TEMPERATURE_TABLE = "CREATE TABLE IF NOT EXISTS temperature (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "time" + TEXT_TYPE + COMMA
			+ "date" + TEXT_TYPE + COMMA
			+ "msg" + BLOB_TYPE + COMMA
			+ "max" + TEXT_TYPE + ")";

	/**
	 * feed_id is TEXT here, while the comment and trends tables declare feed_id as INTEGER; a join
	 * across them compares by each column's affinity.
	 */
	private static final String CREATE_DIG_TABLE = "CREATE TABLE IF NOT EXISTS dig ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "feed_id" + TEXT_TYPE + COMMA
			+ "is_ok" + INTEGER_TYPE + " )";
	private static final String DROP_DIG_TABLE = "DROP TABLE IF EXISTS dig";

	/**
	 * Twelve TEXT columns after uid, including battery, losttimes and serviceoncreate, which the
	 * three ALTER strings below also add for tables built before those columns existed.
	 */
	private static final String CREATE_AIR_RECORDER_TABLE = "CREATE TABLE IF NOT EXISTS airrecorder ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "address"
			+ TEXT_TYPE
			+ COMMA
			+ "airversion"
			+ TEXT_TYPE
			+ COMMA
			+ "appversion"
			+ TEXT_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE
			+ COMMA
			+ "lighttime"
			+ TEXT_TYPE
			+ COMMA
			+ "manufacturer"
			+ TEXT_TYPE
			+ COMMA
			+ "mode"
			+ TEXT_TYPE
			+ COMMA
			+ "losttimes"
			+ TEXT_TYPE
			+ COMMA
			+ "serviceoncreate"
			+ TEXT_TYPE
			+ COMMA
			+ "battery"
			+ TEXT_TYPE
			+ COMMA
			+ "vibratortime"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_AIR_RECORDER_TABLE = "DROP TABLE IF EXISTS airrecorder";
	/**
	 * On a table created from CREATE_AIR_RECORDER_TABLE these three ALTERs each fail with a
	 * duplicate column error, which onUpgrade catches; on an older airrecorder table they add the
	 * columns as varchar(4), which SQLite treats as TEXT of any length.
	 */
	private static final String ADD_AIR_RECORDER_BATTERY_COLUMN = "ALTER TABLE airrecorder ADD battery"
			+ " varchar(4)";
	private static final String ADD_AIR_RECORDER_LOST_TIMES_COLUMN = "ALTER TABLE airrecorder ADD losttimes"
			+ " varchar(4)";
	private static final String ADD_AIR_RECORDER_SERVICE_ON_CREATE_COLUMN = "ALTER TABLE airrecorder ADD serviceoncreate"
			+ " varchar(4)";

	private static final String CREATE_AIR_UP_CHECK_TABLE = "CREATE TABLE IF NOT EXISTS airupcheck ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE + COMMA + "status" + TEXT_TYPE + ")";

	// sleep-tracker数据
	private static final String CREATE_SLEEP0226_TABLE = "CREATE TABLE IF NOT EXISTS sleep0226 ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "active"
			+ TEXT_TYPE
			+ COMMA
			+ "begin"
			+ TEXT_TYPE
			+ COMMA
			+ "isupload"
			+ TEXT_TYPE
			+ COMMA
			+ "end"
			+ TEXT_TYPE
			+ COMMA
			+ "bounds"
			+ TEXT_TYPE
			+ COMMA
			+ "count"
			+ TEXT_TYPE 
			+ COMMA + "deep" 
			+ TEXT_TYPE + COMMA 
			+ "light" 
			+ TEXT_TYPE + COMMA 
			+ "date" 
			+ TEXT_TYPE + COMMA 
			+ "msg" 
			+ TEXT_TYPE + COMMA 
			+ "data" + TEXT_TYPE + ")";

	/**
	 * msg is already part of CREATE_SLEEP0226_TABLE, so this changes only a sleep0226 table that
	 * lacks it. varchar(50) gives TEXT affinity; SQLite does not cut values to 50 characters.
	 */
	private static final String ADD_SLEEP0226_MSG_COLUMN = "ALTER TABLE sleep0226 ADD msg"
			+ " varchar(50)";

	//独立睡眠上传状态
	private static final String ADD_SLEEP0226_ISUPLOAD_COLUMN = "ALTER TABLE sleep0226 ADD isupload"
			+ " varchar(2) default '0'";

	/**
	 * The extra space before the parenthesis is ignored by SQLite; the table is named frank.
	 */
	private static final String CREATE_FRANK_TABLE = "CREATE TABLE IF NOT EXISTS frank  ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "user"
			+ TEXT_TYPE
			+ COMMA
			+ "step"
			+ INTEGER_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE
			+ COMMA
			+ "gid"
			+ INTEGER_TYPE
			+ COMMA
			+ "ranktype"
			+ INTEGER_TYPE
			+ COMMA
			+ "updatetime"
			+ TEXT_TYPE
			+ COMMA
			+ "url"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_FRANK_TABLE = "DROP TABLE IF EXISTS frank ";

	/**
	 * Nothing in the schema prevents two rows with the same uid and date; any one-row-per-day rule
	 * is up to the code that writes here.
	 */
	private static final String CREATE_STEP_TABLE = "CREATE TABLE IF NOT EXISTS step ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE
			+ COMMA
			+ "step"
			+ INTEGER_TYPE
			+ COMMA
			+ "distance"
			+ INTEGER_TYPE
			+ COMMA
			+ "calorie"
			+ INTEGER_TYPE
			+ COMMA
			+ "lvl"
			+ INTEGER_TYPE
			+ COMMA
			+ "type"
			+ INTEGER_TYPE
			+ COMMA
			+ "upload"
			+ INTEGER_TYPE
			+ COMMA
			+ "updatetime"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_STEP_TABLE = "DROP TABLE IF EXISTS step";

	private static final String CREATE_DOWNLOAD_LOG_TABLE = "CREATE TABLE IF NOT EXISTS downloadlog ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "aimdate"
			+ TEXT_TYPE
			+ COMMA
			+ "nowdate" + TEXT_TYPE + ")";
	private static final String DROP_DOWNLOAD_LOG_TABLE = "DROP TABLE IF EXISTS downloadlog";

	private static final String CREATE_USER_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS userprofile ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "nickname"
			+ TEXT_TYPE
			+ COMMA
			+ "ismember"
			+ INTEGER_TYPE
			+ COMMA
			+ "sex"
			+ INTEGER_TYPE
			+ COMMA
			+ "height"
			+ REAL_TYPE
			+ COMMA
			+ "weight"
			+ REAL_TYPE
			+ COMMA
			+ "contact" 
			+ TEXT_TYPE
			+ COMMA
			+ "email"
			+ TEXT_TYPE
			+ COMMA
			+ "lovefit_id"
			+ TEXT_TYPE
			+ COMMA
			+ "birth"
			+ TEXT_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ " )";
	private static final String DROP_USER_PROFILE_TABLE = "DROP TABLE IF EXISTS userprofile";

	/**
	 * page is declared BIGINT, which contains "INT" and so gets INTEGER affinity; it holds the
	 * same 64-bit integers as the INTEGER columns.
	 */
	private static final String CREATE_CLUB_INFO_TABLE = "CREATE TABLE IF NOT EXISTS clubinfo ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "clubname"
			+ TEXT_TYPE
			+ COMMA
			+ "membernum"
			+ TEXT_TYPE
			+ COMMA
			+ "ispublic"
			+ REAL_TYPE
			+ COMMA
			+ "province"
			+ REAL_TYPE
			+ COMMA
			+ "city"
			+ INTEGER_TYPE
			+ COMMA
			+ "district"
			+ INTEGER_TYPE
			+ COMMA
			+ "logo"
			+ INTEGER_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "page"
			+ " BIGINT" 
			+ " )";
	private static final String DROP_CLUB_INFO_TABLE = "DROP TABLE IF EXISTS clubinfo";

 	private static final String CREATE_CLUB_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS clubdetail ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "clubname"
			+ TEXT_TYPE
			+ COMMA
			+ "membernum"
			+ TEXT_TYPE
			+ COMMA
			+ "ispublic"
			+ REAL_TYPE
			+ COMMA
			+ "province"
			+ REAL_TYPE
			+ COMMA
			+ "city"
			+ INTEGER_TYPE
			+ COMMA
			+ "district"
			+ INTEGER_TYPE
			+ COMMA
			+ "logo"
			+ INTEGER_TYPE
			+ COMMA
			+ "admin_uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "groupnum"
			+ INTEGER_TYPE
			+ COMMA
			+ "intro"
			+ INTEGER_TYPE					
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "admin_username"
			+ TEXT_TYPE
			+ ")";	
	private static final String DROP_CLUB_DETAIL_TABLE = "DROP TABLE IF EXISTS clubdetail";

	private static final String CREATE_MY_CLUB_TABLE = "CREATE TABLE IF NOT EXISTS myclub ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "clubname"
			+ TEXT_TYPE
			+ COMMA
			+ "membernum"
			+ TEXT_TYPE
			+ COMMA
			+ "ispublic"
			+ REAL_TYPE
			+ COMMA
			+ "province"
			+ REAL_TYPE
			+ COMMA
			+ "city"
			+ INTEGER_TYPE
			+ COMMA
			+ "district"
			+ INTEGER_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "logo"
			+ INTEGER_TYPE
			+ ")";		
	private static final String DROP_MY_CLUB_TABLE = "DROP TABLE IF EXISTS myclub";
	
	private static final String CREATE_CLUB_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS clubgroup ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "groupname"
			+ TEXT_TYPE
			+ COMMA
			+ "groupid"
			+ TEXT_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ ")";
	private static final String DROP_CLUB_GROUP_TABLE = "DROP TABLE IF EXISTS clubgroup";
	private static final String DROP_CLUB_GROUP_TABLE_COPY = "DROP TABLE IF EXISTS clubgroup";
	private static final String DROP_CLUB_GROUP_TABLE_RETRY = "DROP TABLE IF EXISTS clubgroup";
	
	private static final String CREATE_CLUB_RANK_TABLE = "CREATE TABLE IF NOT EXISTS clubrank ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "gid"
			+ TEXT_TYPE
			+ COMMA
			+ "step"
			+ INTEGER_TYPE
			+ COMMA
			+ "time"
			+ TEXT_TYPE
			+ COMMA
			+ "photo"
			+ TEXT_TYPE
			+ COMMA
			+ "rankuid"
			+ TEXT_TYPE				
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ ")";				
	private static final String DROP_CLUB_RANK_TABLE = "DROP TABLE IF EXISTS clubrank";
	
	private static final String CREATE_CLUB_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS clubmember ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "gid"
			+ TEXT_TYPE
			+ COMMA
			+ "userid"
			+ INTEGER_TYPE
			+ COMMA
			+ "isadmin"
			+ TEXT_TYPE
			+ COMMA
			+ "photo"
			+ TEXT_TYPE
			+ COMMA
			+ "departname"
			+ TEXT_TYPE	
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ ")";				
	private static final String DROP_CLUB_MEMBER_TABLE = "DROP TABLE IF EXISTS clubmember";
	
	/**
	 * time is declared " BIGINT " (INTEGER affinity), unlike the TEXT time columns in most other
	 * tables, so ORDER BY time sorts it numerically.
	 */
	private static final String CREATE_CLUB_FEED_TABLE = "CREATE TABLE IF NOT EXISTS clubfeed ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "feedid"
			+ TEXT_TYPE
			+ COMMA
			+ "content"
			+ TEXT_TYPE
			+ COMMA
			+ "userid"
			+ INTEGER_TYPE
			+ COMMA
			+ "time"
			+ " BIGINT "
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE			
			+ ")";				
	private static final String DROP_CLUB_FEED_TABLE = "DROP TABLE IF EXISTS clubfeed";
	
	private static final String CREATE_CLUB_FEED_COMMENT_TABLE = "CREATE TABLE IF NOT EXISTS clubfeedcomment ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "clubid"
			+ INTEGER_TYPE
			+ COMMA
			+ "feedid"
			+ TEXT_TYPE
			+ COMMA
			+ "content"
			+ TEXT_TYPE
			+ COMMA
			+ "commentid"
			+ TEXT_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ ")";				
	private static final String DROP_CLUB_FEED_COMMENT_TABLE = "DROP TABLE IF EXISTS clubfeedcomment";		
	
	private static final String CREATE_PERSONAL_INFO_TABLE = "CREATE TABLE IF NOT EXISTS personal_info ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "name"
			+ TEXT_TYPE
			+ COMMA
			+ "message"
			+ TEXT_TYPE
			+ COMMA
			+ "photo"
			+ TEXT_TYPE
			+ COMMA
			+ "dongtainum"
			+ INTEGER_TYPE
			+ COMMA
			+ "friendnum"
			+ INTEGER_TYPE
			+ COMMA
			+ "guanzhunum"
			+ INTEGER_TYPE
			+ COMMA
			+ "fansnum"
			+ INTEGER_TYPE
			+ COMMA
			+ "addfriendnum"
			+ INTEGER_TYPE
			+ ")";
	private static final String DROP_PERSONAL_INFO_TABLE = "DROP TABLE IF EXISTS personal_info";
	
	/**
	 * feed_id and to_uid are INTEGER; nothing here ties them to rows in other tables, since no
	 * table in this schema declares a foreign key.
	 */
	private static final String CREATE_COMMENT_TABLE = "CREATE TABLE IF NOT EXISTS comment ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "name"
			+ TEXT_TYPE
			+ COMMA
			+ "content"
			+ TEXT_TYPE
			+ COMMA
			+ "to_uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "feed_id"
			+ INTEGER_TYPE
			+ COMMA
			+ "time"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_COMMENT_TABLE = "DROP TABLE IF EXISTS comment";
	
	/**
	 * One row holds both the feed's own columns and the da_-prefixed ones; there is no separate
	 * table for the da_ values, so reading or writing a feed touches this single table.
	 */
	private static final String CREATE_TRENDS_TABLE = "CREATE TABLE IF NOT EXISTS trends ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "app_row_id"
			+ INTEGER_TYPE
			+ COMMA	
			+ "feed_id"
			+ INTEGER_TYPE
			+ COMMA
			+ "type"
			+ TEXT_TYPE
			+ COMMA
			+ "publish_time"
			+ TEXT_TYPE
			+ COMMA
			+ "digg_count"
			+ INTEGER_TYPE
			+ COMMA
			+ "comment_all_count"
			+ INTEGER_TYPE
			+ COMMA
			+ "repost_count"
			+ INTEGER_TYPE
			+ COMMA
			+ "comment_count"
			+ INTEGER_TYPE
			+ COMMA
			+ "is_repost"
			+ INTEGER_TYPE
			+ COMMA
			+ "is_audit"
			+ INTEGER_TYPE
			+ COMMA
			+ "feed_content"
			+ TEXT_TYPE + COMMA + "photo" + TEXT_TYPE + COMMA + "biaoqing"
			+ TEXT_TYPE + COMMA + "time" + TEXT_TYPE + COMMA + "name"
			+ TEXT_TYPE + COMMA + "da_content" + TEXT_TYPE + COMMA
			+ "da_body" + TEXT_TYPE + COMMA + "da_source_url" + TEXT_TYPE
			+ COMMA + "da_uid" + INTEGER_TYPE + COMMA + "da_app" + TEXT_TYPE
			+ COMMA + "da_type" + TEXT_TYPE + COMMA + "da_app_row_id"
			+ INTEGER_TYPE + COMMA + "app_row_table" + TEXT_TYPE + COMMA
			+ "da_publish_time" + TEXT_TYPE + COMMA + "da_from" + INTEGER_TYPE
			+ COMMA + "da_repost_count" + INTEGER_TYPE + COMMA
			+ "da_comment_count" + INTEGER_TYPE + COMMA + "da_is_del"
			+ INTEGER_TYPE + COMMA + "da_is_repost" + INTEGER_TYPE + COMMA
			+ "da_is_audit" + INTEGER_TYPE

			+ ")";
	private static final String DROP_TRENDS_TABLE = "DROP TABLE IF EXISTS trends";
	
	private static final String CREATE_FRIEND_TABLE = "CREATE TABLE IF NOT EXISTS friend ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "fuid"
			+ INTEGER_TYPE
			+ COMMA
			+ "nickname"
			+ TEXT_TYPE
			+ COMMA	
			+"gid"
			+ INTEGER_TYPE
			+ COMMA
			+ "photo"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_FRIEND_TABLE = "DROP TABLE IF EXISTS friend";
	
	/**
	 * mymatch, allmatch, searchmatch and clubmatch declare the same columns, except that clubmatch
	 * also has clubid before ispublic; code that maps a cursor by column name can serve all four,
	 * while mapping by column index cannot, because clubmatch's later columns shift by one.
	 */
	private static final String CREATE_MY_MATCH_TABLE = "CREATE TABLE IF NOT EXISTS mymatch ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "matchid"
			+ INTEGER_TYPE
			+ COMMA
			+ "logo"
			+ TEXT_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "title"
			+ TEXT_TYPE
			+ COMMA
			+ "membernum"
			+ INTEGER_TYPE
			+ COMMA
			+ "starttime"
			+ TEXT_TYPE
			+ COMMA
			+ "endtime"
			+ TEXT_TYPE
			+ COMMA
			+ "status"
			+ INTEGER_TYPE
			+ COMMA
			+ "ispublic"
			+ INTEGER_TYPE
			+ COMMA
			+ "target"
			+ INTEGER_TYPE
			+ COMMA
			+ "ismember"
			+ INTEGER_TYPE
			+ ")";
	private static final String DROP_MY_MATCH_TABLE = "DROP TABLE IF EXISTS mymatch";	
	
	private static final String CREATE_ALL_MATCH_TABLE = "CREATE TABLE IF NOT EXISTS allmatch ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "matchid"
			+ INTEGER_TYPE
			+ COMMA
			+ "logo"
			+ TEXT_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "title"
			+ TEXT_TYPE
			+ COMMA
			+ "membernum"
			+ INTEGER_TYPE
			+ COMMA
			+ "starttime"
			+ TEXT_TYPE
			+ COMMA
			+ "endtime"
			+ TEXT_TYPE
			+ COMMA
			+ "status"
			+ INTEGER_TYPE
			+ COMMA
			+ "ispublic"
			+ INTEGER_TYPE
			+ COMMA
			+ "target"
			+ INTEGER_TYPE
			+ COMMA
			+ "ismember"
			+ INTEGER_TYPE
			+ ")";
	private static final String DROP_ALL_MATCH_TABLE = "DROP TABLE IF EXISTS allmatch";
	
	private static final String CREATE_SEARCH_MATCH_TABLE = "CREATE TABLE IF NOT EXISTS searchmatch ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "matchid"
			+ INTEGER_TYPE
			+ COMMA
			+ "logo"
			+ TEXT_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "title"
			+ TEXT_TYPE
			+ COMMA
			+ "membernum"
			+ INTEGER_TYPE
			+ COMMA
			+ "starttime"
			+ TEXT_TYPE
			+ COMMA
			+ "endtime"
			+ TEXT_TYPE
			+ COMMA
			+ "status"
			+ INTEGER_TYPE
			+ COMMA
			+ "ispublic"
			+ INTEGER_TYPE
			+ COMMA
			+ "target"
			+ INTEGER_TYPE
			+ COMMA
			+ "ismember"
			+ INTEGER_TYPE
			+ ")";
	private static final String DROP_SEARCH_MATCH_TABLE = "DROP TABLE IF EXISTS searchmatch";				
	
	private static final String CREATE_CLUB_MATCH_TABLE = "CREATE TABLE IF NOT EXISTS  clubmatch ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "matchid"
			+ INTEGER_TYPE
			+ COMMA
			+ "logo"
			+ TEXT_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "title"
			+ TEXT_TYPE
			+ COMMA
			+ "membernum"
			+ INTEGER_TYPE
			+ COMMA
			+ "starttime"
			+ TEXT_TYPE
			+ COMMA
			+ "endtime"
			+ TEXT_TYPE
			+ COMMA
			+ "status"
			+ INTEGER_TYPE
			+ COMMA
			+ "clubid"
			+ INTEGER_TYPE	
			+ COMMA
			+ "ispublic"
			+ INTEGER_TYPE
			+ COMMA
			+ "target"
			+ INTEGER_TYPE
			+ COMMA
			+ "ismember"
			+ INTEGER_TYPE
			+ ")";	
	private static final String DROP_CLUB_MATCH_TABLE = "DROP TABLE IF EXISTS clubmatch";
	
	private static final String CREATE_MATCH_RULES_TABLE = "CREATE TABLE IF NOT EXISTS matchrules ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "matchid"
			+ INTEGER_TYPE
			+ COMMA
			+ "pics"
			+ TEXT_TYPE
			+ COMMA
			+ "contents"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_MATCH_RULES_TABLE = "DROP TABLE IF EXISTS matchrules";
	
	private static final String CREATE_MATCH_RANK_TABLE = "CREATE TABLE IF NOT EXISTS matchrank ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "matchid"
			+ INTEGER_TYPE
			+ COMMA
			+ "avatar"
			+ TEXT_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "step"
			+ INTEGER_TYPE
			+ COMMA
			+ "time"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_MATCH_RANK_TABLE = "DROP TABLE IF EXISTS matchrank";
	
	private static final String CREATE_MATCH_MEMBERS_TABLE = "CREATE TABLE IF NOT EXISTS matchmembers ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "matchid"
			+ INTEGER_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "username"
			+ TEXT_TYPE
			+ COMMA
			+ "avatar"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_MATCH_MEMBERS_TABLE = "DROP TABLE IF EXISTS matchmembers";
	
	private static final String CREATE_COOPER_TEST_TABLE = "CREATE TABLE IF NOT EXISTS coopertest ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "step"
			+ INTEGER_TYPE
			+ COMMA
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA	
			+"distance"
			+ INTEGER_TYPE
			+ COMMA
			+ "score"
			+ INTEGER_TYPE
			+ COMMA
			+ "duration"
			+ TEXT_TYPE
			+ COMMA
			+ "time"
			+ TEXT_TYPE
			+ COMMA
			+ "calre"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_COOPER_TEST_TABLE = "DROP TABLE IF EXISTS coopertest";	
	
	/**
	 * CREATE_USER_PROFILE_TABLE already declares lovefit_id, birth and username as TEXT; these
	 * three ALTERs change only an older userprofile table and otherwise fail with a duplicate
	 * column error that onUpgrade catches.
	 */
	private static final String ADD_USER_PROFILE_LOVEFIT_ID_COLUMN = "ALTER TABLE userprofile ADD lovefit_id"
			+ " varchar(11)";
	
	private static final String ADD_USER_PROFILE_BIRTH_COLUMN = "ALTER TABLE userprofile ADD birth"
			+ " varchar(11)";

	private static final String ADD_USER_PROFILE_USERNAME_COLUMN = "ALTER TABLE userprofile ADD username"
			+ " varchar(11)";

	/**** Database Version (Increase one if want to also upgrade your database) */
	public static final int DATABASE_VERSION = 50;

	/** Database file name */
	public static final String DATABASE_NAME = "lovefit.db";

	private static final String DROP_USER_TARGET_TABLE = "DROP TABLE IF EXISTS usertarget ";

	/**
	 * devicetype and weighttype are INTEGER, while did and wid are TEXT, so identifiers keep
	 * leading zeros and any non-digit characters.
	 */
	private static final String CREATE_DEVICE_INFO_TABLE = "CREATE TABLE IF NOT EXISTS deviceinfo ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "devicetype"
			+ INTEGER_TYPE
			+ COMMA
			+ "did"
			+ TEXT_TYPE 
			+ COMMA
			+ "weighttype"
			+ INTEGER_TYPE
			+ COMMA	
			+"wid"
			+ TEXT_TYPE
			+ ")";
	private static final String DROP_DEVICE_INFO_TABLE = "DROP TABLE IF EXISTS deviceinfo";

	private static final String CREATE_NANJING_CARD_TABLE = "CREATE TABLE IF NOT EXISTS nanjingcard ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "bd01"
			+ TEXT_TYPE
			+ COMMA
			+ "bd05"
			+ TEXT_TYPE
			+ COMMA
			+ "bd14"
			+ TEXT_TYPE
			+ COMMA
			+ "bd15"
			+ TEXT_TYPE
			+ COMMA
			+ "packetname"
			+ TEXT_TYPE
			+ COMMA
			+ "mac"
			+ TEXT_TYPE
			+ COMMA + "card" + TEXT_TYPE 
			+ COMMA
			+ "chid"
			+ TEXT_TYPE
			+ ")";

	private static final String CREATE_USER_TARGET_TABLE = "CREATE TABLE IF NOT EXISTS usertarget  ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "appmode"
			+ INTEGER_TYPE
			+ COMMA
			+ "stepgoal"
			+ INTEGER_TYPE
			+ COMMA
			+ "bweight"
			+ REAL_TYPE
			+ COMMA
			+ "eweight"
			+ REAL_TYPE
			+ COMMA
			+ "weightmode"
			+ INTEGER_TYPE
			+ COMMA
			+ "sleepmode"
			+ INTEGER_TYPE					
			+ COMMA
			+ "bmimode"
			+ INTEGER_TYPE
			+ ")";

	/**
	 * Unlike the other tables, the key column is named id, not _id; Android's CursorAdapter needs
	 * a column called _id, so a cursor over this table must alias id as _id to back one. keyname
	 * has no unique constraint, so the same key can be stored in several rows.
	 */
	private static final String CREATE_LOVEFIT_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS lovefit_settings ("
			+ "id INTEGER PRIMARY KEY," + "keyname" + TEXT_TYPE + COMMA
			+ "keyvalue" + TEXT_TYPE + COMMA + "uid" + TEXT_TYPE +  ")";
	/**
	 * uid is already declared as TEXT in CREATE_LOVEFIT_SETTINGS_TABLE; this ALTER affects only an
	 * older lovefit_settings table without it.
	 */
	private static final String ADD_LOVEFIT_SETTINGS_UID_COLUMN = "ALTER TABLE lovefit_settings ADD uid"
			+ " varchar(11)";

	/**
	 * The measures here are REAL, whereas weight_fat below declares the same names as INTEGER.
	 * INTEGER affinity converts only whole values: 62.0 written to weight_fat is stored as the
	 * integer 62, while 62.5 stays REAL there.
	 */
	private static final String CREATE_WEIGHT_TABLE = "CREATE TABLE IF NOT EXISTS weight ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE
			+ COMMA
			+ "weight"
			+ REAL_TYPE
			+ COMMA
			+ "bmi"
			+ REAL_TYPE
			+ COMMA
			+ "fat"
			+ REAL_TYPE
			+ COMMA
			+ "water"
			+ REAL_TYPE
			+ COMMA
			+ "muscle"
			+ REAL_TYPE
			+ COMMA
			+ "bone"
			+ REAL_TYPE
			+ COMMA
			+ "type"
			+ INTEGER_TYPE					
			+ COMMA
			+ "updatetime"
			+ TEXT_TYPE
			+ ")";
	
	/**
	 * Created both in onCreate and in onUpgrade, where a failure is caught as Exception and
	 * printed.
	 */
	private static final String CREATE_WEIGHT_FAT_TABLE = "CREATE TABLE IF NOT EXISTS weight_fat ("
		    + "_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "date" + TEXT_TYPE + COMMA
			+ "weight" + INTEGER_TYPE + COMMA
			+ "bmi" + INTEGER_TYPE + COMMA
			+ "fat" + INTEGER_TYPE + COMMA					
			+ "water" + INTEGER_TYPE+ COMMA
			+ "muscle" + INTEGER_TYPE + COMMA
			+ "bone" + INTEGER_TYPE + COMMA
			+ "isupload" + INTEGER_TYPE + COMMA
			+ "fatorgans" + INTEGER_TYPE + COMMA
			+ "calories" + INTEGER_TYPE + ")";
	private static final String DROP_WEIGHT_TABLE = "DROP TABLE IF EXISTS weight";
	/**
	 * onUpgrade issues the same four ALTER statements written as inline literals, so a change to
	 * one of these column types would also have to be made there.
	 */
	private static final String ADD_WEIGHT_FAT_COLUMN = "ALTER TABLE weight ADD fat"
			+ " real";
	private static final String ADD_WEIGHT_WATER_COLUMN = "ALTER TABLE weight ADD water"
			+ " real";
	private static final String ADD_WEIGHT_BONE_COLUMN = "ALTER TABLE weight ADD bone"
			+ " real";
	private static final String ADD_WEIGHT_MUSCLE_COLUMN = "ALTER TABLE weight ADD muscle"
			+ " real";

	private static final String CREATE_TRACK_TABLE = "CREATE TABLE IF NOT EXISTS track ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE
			+ COMMA
			+ "step"
			+ INTEGER_TYPE
			+ COMMA
			+ "calorie"
			+ REAL_TYPE
			+ COMMA
			+ "distance"
			+ REAL_TYPE
			+ COMMA
			+ "duration" + INTEGER_TYPE + COMMA + "points" + TEXT_TYPE + ")";
	/**
	 * Column names are matched without regard to case in SQLite, so Altitude can be queried as
	 * altitude.
	 */
	private static final String CREATE_POINTS_TABLE = "CREATE TABLE IF NOT EXISTS points ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "tid"
			+ INTEGER_TYPE
			+ COMMA
			+ "time"
			+ TEXT_TYPE
			+ COMMA
			+ "latitude"
			+ REAL_TYPE
			+ COMMA
			+ "longitude"
			+ REAL_TYPE
			+ COMMA
			+ "speed"
			+ REAL_TYPE
			+ COMMA
			+ "accuracy"
			+ REAL_TYPE
			+ COMMA
			+"Altitude"
			+ REAL_TYPE
			+ COMMA
			+ "ispause"
			+ INTEGER_TYPE
			+ COMMA
			+ "isbaidu" + INTEGER_TYPE + ")";
	/**
	 * On an upgraded points table, Altitude is added as varchar(8), with TEXT affinity, while a
	 * freshly created table declares it REAL; a number written to the TEXT version is kept as
	 * text.
	 */
	private static final String ADD_POINTS_ALTITUDE_COLUMN = "ALTER TABLE points ADD Altitude"
			+ " varchar(8)";
	private static final String ADD_POINTS_ISPAUSE_COLUMN = "ALTER TABLE points ADD ispause"
			+ " INTEGER";

	/**
	 * SQLite allows ADD COLUMN with a constant default, so rows that existed before the ALTER read
	 * isbaidu as 1, and later inserts that omit it also get 1.
	 */
	private static final String ADD_POINTS_ISBAIDU_COLUMN = "ALTER TABLE points ADD isbaidu"
			+ " varchar(11) default 1";

	/**
	 * hour defaults to 24 when an insert omits it; data is a BLOB, so callers pass a byte array
	 * through ContentValues.
	 */
	private static final String CREATE_STEP_RAW_TABLE = "CREATE TABLE IF NOT EXISTS stepraw ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid"
			+ INTEGER_TYPE
			+ COMMA
			+ "date"
			+ TEXT_TYPE
			+ COMMA
			+ "hour"
			+ INTEGER_TYPE
			+ " default 24"
			+ COMMA
			+ "data"
			+ BLOB_TYPE
			+ COMMA
			+ "type"
			+ INTEGER_TYPE
			+ COMMA
			+ "upload"
			+ INTEGER_TYPE + COMMA
			+ "updatetime" + TEXT_TYPE + ")";
	private static final String DROP_STEP_RAW_TABLE = "DROP TABLE IF EXISTS stepraw";

	// Tables holding BLOB data
	private static final String CREATE_TB_HR_NEW_TABLE = "CREATE TABLE IF NOT EXISTS tb_hr_new (_id INTEGER PRIMARY KEY,"
			+"uid"+ INTEGER_TYPE + COMMA
			+"value"+BLOB_TYPE+COMMA
			+"date"+TEXT_TYPE+COMMA
			+"isupload"+INTEGER_TYPE + " )";

	/**
	 * _id uses AUTOINCREMENT, so its keys are never reused; tid is declared BLOB, which gives it
	 * no affinity, so values are stored as whatever type is written.
	 */
	private static final String CREATE_GPS_STEP_TABLE = "CREATE TABLE IF NOT EXISTS gps_step (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "time" + TEXT_TYPE + COMMA
			+ "data" + TEXT_TYPE + COMMA
			+ "tid" + BLOB_TYPE + ")";

	/**
	 * data and batt are INTEGER, and upload is an INTEGER flag column like the isupload columns in
	 * other tables; date and time are kept as separate TEXT columns.
	 */
	private static final String CREATE_TEMPE_POINTS_TABLE = "CREATE TABLE IF NOT EXISTS tempe_points (_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "data" + INTEGER_TYPE + COMMA
			+ "batt" + INTEGER_TYPE + COMMA
			+ "date" + TEXT_TYPE + COMMA
			+ "time" + TEXT_TYPE + COMMA
			+ "upload" + INTEGER_TYPE + " )";

	/**
	 * ecg_mil stores its readings in a BLOB, while bs_mil, spo2_mil and bp_mil below keep single
	 * numeric or text values per row.
	 */
	private static final String CREATE_ECG_MIL_TABLE = "CREATE TABLE IF NOT EXISTS ecg_mil (_id INTEGER PRIMARY KEY,"
			+ "uid"+ INTEGER_TYPE + COMMA
			+"data"+BLOB_TYPE+COMMA
			+"date"+TEXT_TYPE+COMMA
			+"time"+TEXT_TYPE+COMMA
			+"upload"+INTEGER_TYPE + " )";

	private static final String CREATE_BS_MIL_TABLE = "CREATE TABLE IF NOT EXISTS bs_mil (_id INTEGER PRIMARY KEY,"
			+ "uid"+ INTEGER_TYPE + COMMA
			+"bs"+TEXT_TYPE+COMMA
			+"date"+TEXT_TYPE+COMMA
			+"isupload"+INTEGER_TYPE + " )";

	private static final String CREATE_SPO2_MIL_TABLE = "CREATE TABLE IF NOT EXISTS spo2_mil (_id INTEGER PRIMARY KEY,"
			+ "uid"+ INTEGER_TYPE + COMMA
			+"sp02" + INTEGER_TYPE + COMMA
			+"date"+TEXT_TYPE+COMMA
			+"hr"+INTEGER_TYPE + COMMA
			+"isupload"+INTEGER_TYPE + " )";

	private static final String CREATE_BP_MIL_TABLE = "CREATE TABLE IF NOT EXISTS bp_mil (_id INTEGER PRIMARY KEY,"
			+ "uid"+ INTEGER_TYPE + COMMA
			+"sp" + INTEGER_TYPE + COMMA
			+"date"+TEXT_TYPE+COMMA
			+"dp"+INTEGER_TYPE + COMMA
			+"hr"+INTEGER_TYPE + " )";

	/**
	 * subkey is declared here and also added by ADD_DEVICES_MULIT_SUBKEY_COLUMN for tables created
	 * before it existed.
	 */
	private static final String CREATE_DEVICES_MULIT_TABLE = "CREATE TABLE IF NOT EXISTS devices_mulit ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "did" + TEXT_TYPE + COMMA
			+ "key" + TEXT_TYPE + COMMA
			+ "subkey" + TEXT_TYPE + " )";
	private static final String ADD_DEVICES_MULIT_SUBKEY_COLUMN = "ALTER TABLE devices_mulit ADD subkey"
			+ " varchar(11)";

	private static final String CREATE_PERMISSION_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS permissionnotification (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ "enabled" + TEXT_TYPE + " )";
	/**
	 * Neither packetname nor uid is unique, so every insert adds a row even when the same package
	 * is already listed; the seed row written in onCreate and onUpgrade relies on that.
	 */
	private static final String CREATE_NOTIFICATION_LIST_TABLE = "CREATE TABLE IF NOT EXISTS notification_list (_id INTEGER PRIMARY KEY,"
			+"uid" + INTEGER_TYPE + COMMA
			+"appname" + TEXT_TYPE + COMMA
			+"disabled" + TEXT_TYPE + COMMA
			+"packetname" + TEXT_TYPE + " )";
	/**
	 * uid and isupload are TEXT here, unlike the INTEGER uid used by most other tables, so
	 * comparing them with a number in SQL applies TEXT affinity rules.
	 */
	private static final String CREATE_ERROR_LOG_TABLE = "CREATE TABLE IF NOT EXISTS errorlog (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ "manufacturer" + TEXT_TYPE + COMMA
			+ "model" + TEXT_TYPE + COMMA
			+ "msg" + TEXT_TYPE + COMMA
			+ "sys" + TEXT_TYPE + COMMA
			+ "time" + TEXT_TYPE + COMMA
			+ "uid" + TEXT_TYPE + COMMA
			+ "isupload" + TEXT_TYPE + COMMA
			+ "versionCode" + TEXT_TYPE + COMMA
			+ "versionName" + TEXT_TYPE + COMMA
			+ "md5" + TEXT_TYPE + " )";

	private static final String CREATE_MSG_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS msg_event (_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "type" + TEXT_TYPE + COMMA
			+ "status" + INTEGER_TYPE + COMMA
			+ "time" + TEXT_TYPE + COMMA
			+ "content" + TEXT_TYPE + COMMA
			+ "title" + TEXT_TYPE + COMMA
			+ "url" + TEXT_TYPE + COMMA
			+ "value" + INTEGER_TYPE + " )";

	/**
	 * Created in onCreate and onUpgrade, each time inside its own try block.
	 */
	private static final String CREATE_EMOJI_TABLE = "CREATE TABLE IF NOT EXISTS emoji (_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "type" + TEXT_TYPE + COMMA
			+ "emoji" + INTEGER_TYPE + COMMA
			+ "upload" + INTEGER_TYPE + " )";

	/**
	 * status and isupload are INTEGER; the remaining columns are TEXT.
	 */
	private static final String CREATE_CHALLENGE_TABLE = "CREATE TABLE IF NOT EXISTS challenge (_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "content" + TEXT_TYPE + COMMA
			+ "mi" + TEXT_TYPE + COMMA
			+ "local" + TEXT_TYPE + COMMA
			+ "cid" + TEXT_TYPE + COMMA
			+ "isupload" + INTEGER_TYPE + COMMA
			+ "type" + TEXT_TYPE + COMMA
			+ "title" + TEXT_TYPE + COMMA
			+ "time" + TEXT_TYPE + COMMA
			+ "template" + TEXT_TYPE + COMMA
			+ "example" + TEXT_TYPE + COMMA
			+ "status" + INTEGER_TYPE + " )";

	// NFC card records
	private static final String CREATE_NFC_CARD_RECS_TABLE = "CREATE TABLE IF NOT EXISTS nfc_card_recs ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "uid" + INTEGER_TYPE + COMMA
			+ "type" + INTEGER_TYPE + COMMA
			+ "time" + TEXT_TYPE + COMMA
			+ "value" + TEXT_TYPE + COMMA
			+ "cardno" + TEXT_TYPE + COMMA
			+ "upload" + INTEGER_TYPE + ")";

	/**
	 * Builds the helper with the first Context passed and returns that same object on every later
	 * call, whatever context those calls pass. The method is synchronized, so two threads racing
	 * on the first call cannot both create an instance. Construction does not open the file; that
	 * waits for the first getReadableDatabase or getWritableDatabase.
	 */
	public static synchronized LovefitDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LovefitDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Lets a caller pick the file name, cursor factory and version. A version other than
	 * DATABASE_VERSION makes the framework compare the stored version with that number instead,
	 * and a null name gives an in-memory database.
	 */
	public LovefitDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Opens lovefit.db at DATABASE_VERSION with the default cursor factory.
	 */
	public LovefitDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when lovefit.db has no schema yet, inside the framework's transaction. Any create
	 * not wrapped in try that throws aborts the whole creation and rolls it back, so the next open
	 * calls onCreate again; the last three creates are wrapped, so a failure there only leaves
	 * that table missing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_PROFILE_TABLE);
		db.execSQL(CREATE_DEVICE_INFO_TABLE);
		db.execSQL(CREATE_USER_TARGET_TABLE);
		db.execSQL(CREATE_STEP_TABLE);
		db.execSQL(CREATE_WEIGHT_TABLE);
		db.execSQL(CREATE_FRANK_TABLE);	
		db.execSQL(CREATE_TRACK_TABLE);
		db.execSQL(CREATE_POINTS_TABLE);
		db.execSQL(CREATE_STEP_RAW_TABLE);
		db.execSQL(CREATE_CLUB_INFO_TABLE);
		db.execSQL(CREATE_CLUB_DETAIL_TABLE);
		db.execSQL(CREATE_MY_CLUB_TABLE);		
		db.execSQL(CREATE_CLUB_GROUP_TABLE);
		db.execSQL(CREATE_CLUB_RANK_TABLE);
		db.execSQL(CREATE_CLUB_MEMBER_TABLE);		
		db.execSQL(CREATE_CLUB_FEED_TABLE);
		db.execSQL(CREATE_CLUB_FEED_COMMENT_TABLE);	
		db.execSQL(CREATE_PERSONAL_INFO_TABLE);
		db.execSQL(CREATE_TRENDS_TABLE);
		db.execSQL(CREATE_COMMENT_TABLE);
		db.execSQL(CREATE_FRIEND_TABLE);
		db.execSQL(CREATE_MY_MATCH_TABLE);
		db.execSQL(CREATE_ALL_MATCH_TABLE);
		db.execSQL(CREATE_MATCH_RANK_TABLE);
		db.execSQL(CREATE_SEARCH_MATCH_TABLE);
		db.execSQL(CREATE_MATCH_RULES_TABLE);
		db.execSQL(CREATE_MATCH_MEMBERS_TABLE);
		db.execSQL(CREATE_CLUB_MATCH_TABLE);
		db.execSQL(CREATE_COOPER_TEST_TABLE);
		db.execSQL(CREATE_SOFT_STEP_TABLE);
		db.execSQL(CREATE_GPS_UPLOAD_TABLE);
		db.execSQL(CREATE_GPS_LAST_POINT_TABLE);
		db.execSQL(CREATE_SLEEP_DATA_TABLE);
		db.execSQL(CREATE_DOWNLOAD_LOG_TABLE);
		db.execSQL(CREATE_SLEEP_DATA_DETAIL_TABLE);
		db.execSQL(CREATE_AIR_RECORDER_TABLE);
		db.execSQL(CREATE_AIR_UP_CHECK_TABLE);
		db.execSQL(CREATE_DIG_TABLE);
		db.execSQL(CREATE_SLEEP0226_TABLE);
		db.execSQL(CREATE_SLEEP_DATA_BOUNDS_DETAIL_TABLE);
		db.execSQL(CREATE_RANK_TABLE);
		db.execSQL(CREATE_TEMPERATURE_TABLE);
        // The seed row is inserted right after the table exists, with uid as an empty string and
        // disabled as the text "1". SQLiteDatabase.insert returns -1 instead of throwing on most
        // insert errors, so the catch covers mainly the building of the values.
        db.execSQL(CREATE_NOTIFICATION_LIST_TABLE);
        // WeChat is preset as a disabled entry of the notification list
        try {
            ContentValues values=new ContentValues();
            values.put("uid", "");
            values.put("appname", "\u5fae\u4fe1");
            values.put("packetname", "com.tencent.mm");
            values.put("disabled", "1");
            db.insert("notification_list", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }
        db.execSQL(CREATE_NANJING_CARD_TABLE);
        db.execSQL(CREATE_PERMISSION_NOTIFICATION_TABLE);
		db.execSQL(CREATE_ERROR_LOG_TABLE);
        db.execSQL(CREATE_LOVEFIT_SETTINGS_TABLE);
        db.execSQL(CREATE_TB_HR_NEW_TABLE);
        db.execSQL(CREATE_GPS_STEP_TABLE);
        db.execSQL(CREATE_TEMPE_POINTS_TABLE);
        db.execSQL(CREATE_ECG_MIL_TABLE);
        db.execSQL(CREATE_BP_MIL_TABLE);
        db.execSQL(CREATE_SPO2_MIL_TABLE);
        db.execSQL(CREATE_BS_MIL_TABLE);
        db.execSQL(CREATE_DEVICES_MULIT_TABLE);
        db.execSQL(CREATE_WEIGHT_FAT_TABLE);
        db.execSQL(CREATE_MSG_EVENT_TABLE);
		try {
			db.execSQL(CREATE_EMOJI_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			db.execSQL(CREATE_CHALLENGE_TABLE);
		} catch (Exception e){
			e.printStackTrace();
		}
		try{
			db.execSQL(CREATE_NFC_CARD_RECS_TABLE);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Downgrades run the same schema checks as upgrades.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion,
			int newVersion) {
		// A downgrade passes a stored version above 50 as oldVersion, so the oldVersion<=6 branch
		// in onUpgrade never runs on this path. Without this override SQLiteOpenHelper's default
		// onDowngrade throws and the database cannot be opened.
		onUpgrade(paramSQLiteDatabase, oldVersion, newVersion);
	}

	/**
	 * Runs on any open where the stored version is below DATABASE_VERSION. Each CREATE uses IF NOT
	 * EXISTS and each ALTER is inside a try block, so the method can run against databases of any
	 * older layout: a column that already exists makes its ALTER throw a duplicate column error,
	 * and an absent table makes it throw no such table, both caught and printed. Tables built only
	 * by onCreate, such as step, userprofile and weight, are not created here.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step has its own try block, so one failure is printed and the following steps still
		// run.
		try{
			db.execSQL(CREATE_NFC_CARD_RECS_TABLE);
		}catch (Exception e) {
			e.printStackTrace();
        }
        // Touches points and devices_mulit, which this method never creates; on a database without
        // them these ALTERs fail and are caught.
        try {
            db.execSQL(ADD_POINTS_ISBAIDU_COLUMN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(CREATE_EMOJI_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(ADD_DEVICES_MULIT_SUBKEY_COLUMN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These six creates are not wrapped. With IF NOT EXISTS an existing table does not make
        // them throw, but any other error leaves onUpgrade by exception, the framework rolls back
        // everything done so far and keeps the old version, and the upgrade is attempted again on
        // the next open.
        db.execSQL(CREATE_SOFT_STEP_TABLE);
        db.execSQL(CREATE_GPS_UPLOAD_TABLE);
        db.execSQL(CREATE_SLEEP_DATA_TABLE);
        db.execSQL(CREATE_GPS_LAST_POINT_TABLE);
        db.execSQL(CREATE_DOWNLOAD_LOG_TABLE);
        db.execSQL(CREATE_AIR_UP_CHECK_TABLE);
        // SQLException here is android.database.SQLException, the parent of the SQLiteException
        // thrown for a duplicate column, so the usual failure is caught.
        try {
            db.execSQL(ADD_POINTS_ALTITUDE_COLUMN);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(ADD_POINTS_ISPAUSE_COLUMN);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The seed row is inserted on every run of this method, not only when notification_list is
        // new; since the table has no unique constraint, each upgrade or downgrade adds another
        // copy of the row.
        try {
            db.execSQL(CREATE_NOTIFICATION_LIST_TABLE);
            ContentValues values=new ContentValues();
            values.put("uid", "");
            values.put("appname", "\u5fae\u4fe1");
            values.put("packetname", "com.tencent.mm");
            values.put("disabled", "1");
            db.insert("notification_list", null, values);
        }catch (SQLException e){
            e.printStackTrace();
        }
			try{
				db.execSQL(CREATE_NANJING_CARD_TABLE);
			}catch (SQLException e) {
				e.printStackTrace();
			}
        // lovefit_id is added here only when upgrading from version 6 or earlier. Databases built by
        // onCreate already have the column from CREATE_USER_PROFILE_TABLE.
        if(oldVersion<=6){
        // oldVersion is the version read from the file, so an upgrade from 6 to 50 takes this
        // branch and one from 7 skips it; a userprofile table that already has lovefit_id still
        // throws here and the error is caught.
        try{
			db.execSQL(ADD_USER_PROFILE_LOVEFIT_ID_COLUMN);
		  }catch(SQLException e){
				e.printStackTrace();
		  }
        }
		// sleep0226 is created only a few steps below. If the table is missing, this ALTER fails
		// with no such table and the later CREATE builds it with msg; if it exists without msg,
		// the column is added here. Both paths end with msg present.
		try {
			db.execSQL(ADD_SLEEP0226_MSG_COLUMN);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(ADD_LOVEFIT_SETTINGS_UID_COLUMN);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(ADD_USER_PROFILE_BIRTH_COLUMN);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_SLEEP0226_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(ADD_USER_PROFILE_USERNAME_COLUMN);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The CREATE runs before the three airrecorder ALTERs, so on a table it has just built all
		// three fail as duplicates and are caught; on an older table without those columns they
		// add them.
		try {
			db.execSQL(CREATE_AIR_RECORDER_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try
		{
			db.execSQL(ADD_AIR_RECORDER_BATTERY_COLUMN);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		// Not wrapped, like the six creates above. The hour ALTER after it is wrapped and fails as
		// a duplicate on a table that CREATE_SLEEP_DATA_DETAIL_TABLE has just built.
		db.execSQL(CREATE_SLEEP_DATA_DETAIL_TABLE);
		try
		{
			db.execSQL(ADD_SLEEP_DATA_DETAIL_HOUR_COLUMN);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			db.execSQL(ADD_AIR_RECORDER_LOST_TIMES_COLUMN);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			db.execSQL(ADD_AIR_RECORDER_SERVICE_ON_CREATE_COLUMN);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_DIG_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_SLEEP_DATA_BOUNDS_DETAIL_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_RANK_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// All four ALTERs share one try block, so the block stops at the first column that already
		// exists. On a weight table created from CREATE_WEIGHT_TABLE, which declares all four, the
		// first ALTER throws and the other three are never attempted; on a table lacking only some
		// of them, any ALTER after the first failure is skipped.
		try {
			db.execSQL("ALTER TABLE weight ADD fat real");
			db.execSQL("ALTER TABLE weight ADD water real");
			db.execSQL("ALTER TABLE weight ADD muscle real");
			db.execSQL("ALTER TABLE weight ADD bone real");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_TEMPERATURE_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_PERMISSION_NOTIFICATION_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The default '0' means sleep0226 rows that existed before this ALTER read isupload as
		// "0". A table created from CREATE_SLEEP0226_TABLE has no such default, so its rows hold
		// NULL when isupload is not supplied.
		try {
			db.execSQL(ADD_SLEEP0226_ISUPLOAD_COLUMN);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_ERROR_LOG_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_LOVEFIT_SETTINGS_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}

        // These creates repeat the later tables of onCreate, so a database first built by an older
        // schema gains them. Each has its own try block, so one failure does not stop the rest.
        try {
            db.execSQL(CREATE_TB_HR_NEW_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_GPS_STEP_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_TEMPE_POINTS_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_ECG_MIL_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_BP_MIL_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_SPO2_MIL_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_BS_MIL_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_DEVICES_MULIT_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // weight_fat, msg_event and challenge catch Exception rather than SQLException, so any
        // runtime error from these calls is printed and skipped as well.
        try{
            db.execSQL(CREATE_WEIGHT_FAT_TABLE);
        }catch(Exception e ){
            e.printStackTrace();
        }
        try {
            db.execSQL(CREATE_MSG_EVENT_TABLE);
        }catch (Exception e){
            e.printStackTrace();
        }
		// Last step. Once onUpgrade returns normally, the framework stores the new version in the
		// file, even if some wrapped statements above failed, and those statements are not retried
		// until the version changes again.
		try{
			db.execSQL(CREATE_CHALLENGE_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
