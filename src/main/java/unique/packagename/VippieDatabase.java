/*
 * Defines the schema of the app's local SQLite database and holds one shared handle to it. The
 * tables cover contacts, call log, one-to-one messages, group chat messages, groups and members,
 * XMPP messages, numbers, avatars and notification policies. On a fresh file, SQLiteOpenHelper
 * calls onCreate, which builds the current schema in one pass. On an older file it calls
 * onUpgrade, which replays version-gated CREATE and ALTER steps up to DATABASE_VERSION. Static
 * open stores the one writable SQLiteDatabase in mDb for getDatabase, dropData and release.
 * Readers pair PROJECTION or GC_PROJECTION with the INDEX_* constants to find cursor columns.
 */
package unique.packagename;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatra.util.Log;

public class VippieDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "data";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 * Each schema change therefore needs two things: a step in applyDatabaseUpgrades gated as
	 * oldVersion <= N && newVersion > N, and the same column in the matching create statement, so
	 * fresh and upgraded files end up alike.
	 */
	private static final int DATABASE_VERSION = 27;

	// --- CONTACTS
	public static final String KEY_CONTACTS_NUMBER = "sip_number";
	public static final String KEY_CONTACTS_LOGIN = "sip_login";
	public static final String KEY_CONTACTS_KEY = "key";
	/**
	 * The string is the column name already stored in existing files, so renaming it would break
	 * reads on databases that already exist.
	 */
	public static final String KEY_CONTACTS_DEFAULT_NUMBER = "defoult_number";
	public static final String TABLE_CONTACTS = "contacts";
	/**
	 * The contacts table has no primary key, so the schema does not reject duplicate rows. Here
	 * default_number is plain nullable text, while upgraded files get it from the ALTER below as
	 * not null with an empty-string default.
	 */
	public static final String DATABASE_CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + " ("
			+ KEY_CONTACTS_KEY + " text not null, " + KEY_CONTACTS_NUMBER + " text, " + KEY_CONTACTS_LOGIN + " text, "
			+ KEY_CONTACTS_DEFAULT_NUMBER + " text);";
	/**
	 * SQLite only accepts ADD COLUMN ... NOT NULL when a non-null default is given, so the ''
	 * default is what lets this run on a table that already has rows.
	 */
	public static final String DATABASE_ALTER_CONTACTS_TABLE_ADD_DEFAULT_NUMBER = "ALTER TABLE " + TABLE_CONTACTS + " ADD COLUMN "
			+ KEY_CONTACTS_DEFAULT_NUMBER + " text not null default ''";

	// --- CALL LOG
	public static final String KEY_CALLOG_NUMBER = "number";
	/**
	 * Declared as integer primary key, so this column is the table's rowid; the backfill UPDATE
	 * below compares rowid values and relies on that.
	 */
	public static final String KEY_CALLOG_ID = "id";
	public static final String KEY_CALLOG_DURATION = "duration";
	public static final String KEY_CALLOG_TYPE = "type";
	public static final String KEY_CALLOG_DISPLAY_NAME = "display_name";
	public static final String KEY_CALLOG_DATE = "date";
	/**
	 * Holds the id of the call-log row just before a run of consecutive calls with the same
	 * number, so the rows of one run share a value. It is 0 when there is no earlier row.
	 */
	public static final String KEY_CALLOG_GROUP = "group_id";
	public static final String KEY_CALLOG_ID_HISTORY = "id_history";
	public static final String TABLE_CALLLOG = "calllog";

	/**
	 * Existing rows receive 0 here; CREATE_UPDATE_CALLLOG_FOR_GROUP_ID then fills in real values.
	 */
	public static final String DATABASE_ALTER_CALLLOG_TABLE_ADD_KEY_CALLOG_GROUP = "ALTER TABLE " + TABLE_CALLLOG + " ADD COLUMN "
			+ KEY_CALLOG_GROUP + " integer default 0";
	public static final String DATABASE_ALTER_CALLLOG_TABLE_ADD_KEY_CALLOG_ID_HISTORY = "ALTER TABLE " + TABLE_CALLLOG + " ADD COLUMN "
			+ KEY_CALLOG_ID_HISTORY + " integer default 0";
	/**
	 * One-off backfill of group_id that compares each row with the row whose rowid is one lower.
	 * If that row is missing (the first row, or a gap left by a delete), the value is '0'. If the
	 * numbers match, the row takes that row's group_id; otherwise it takes that row's rowid.
	 * Example: rowid 1 number A gets 0; rowid 3 number B after rowid 2 number A gets 2.
	 */
	public static final String CREATE_UPDATE_CALLLOG_FOR_GROUP_ID = "Update " + TABLE_CALLLOG + " set " + KEY_CALLOG_GROUP + " =" + "\n"
			+ "CASE WHEN " + "\n" + "\t(select  c1." + KEY_CALLOG_NUMBER + "   FROM " + TABLE_CALLLOG + "  c1 where c1.rowid=" + TABLE_CALLLOG
			+ ".rowid-1) IS NULL" + "\n" + "THEN " + "\n" + "\t'0'" + "\n" + "WHEN " + "\n" + "\t((select  c1." + KEY_CALLOG_NUMBER
			+ "   FROM " + TABLE_CALLLOG + "  c1 where c1.rowid=" + TABLE_CALLLOG + ".rowid-1 ) == " + TABLE_CALLLOG + "." + KEY_CALLOG_NUMBER
			+ ")" + "\n" + "THEN" + "\n" + "\t(select  c1." + KEY_CALLOG_GROUP + "   FROM " + TABLE_CALLLOG + "  c1 where c1.rowid="
			+ TABLE_CALLLOG + ".rowid-1)" + "\n" + "ELSE" + "\t(select  c1.rowid   FROM " + TABLE_CALLLOG + "  c1 where c1.rowid="
			+ TABLE_CALLLOG + ".rowid-1)END;";

	/**
	 * After each insert, compares the new row's number with the second-newest row by id (OFFSET
	 * 1). If they differ, it sets the newest row's group_id to the second-newest id. Example: id 5
	 * holds A and id 6 is inserted with B, so row 6 gets group_id 5. When the table held no
	 * earlier row, the subquery yields NULL, the condition is not true, and group_id keeps its
	 * default 0.
	 */
	private static final String CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_ID_WHEN_NUMBER_DEFERENCE_LAST_ROW_NUMBER = "CREATE TRIGGER calllog_tigger_from_group_id AFTER INSERT  ON "
			+ TABLE_CALLLOG
			+ " \nWHEN ((SELECT "
			+ KEY_CALLOG_NUMBER
			+ " FROM "
			+ TABLE_CALLLOG
			+ " ORDER BY "
			+ KEY_CALLOG_ID
			+ " DESC LIMIT 1 OFFSET 1) <> new."
			+ KEY_CALLOG_NUMBER
			+ ")\nBEGIN\nUPDATE "
			+ TABLE_CALLLOG
			+ " SET "
			+ KEY_CALLOG_GROUP
			+ "=(SELECT "
			+ KEY_CALLOG_ID
			+ " FROM "
			+ TABLE_CALLLOG
			+ " ORDER BY id DESC LIMIT 1 OFFSET 1) WHERE (SELECT "
			+ KEY_CALLOG_ID
			+ " FROM " + TABLE_CALLLOG + " ORDER BY " + KEY_CALLOG_ID + " DESC LIMIT 1)=" + KEY_CALLOG_ID + " ;\nEND;";
	/**
	 * Counterpart of the trigger above, for an equal number: the newest row copies the
	 * second-newest row's group_id. Example: row 6 (B, group 5) is followed by an insert of 7 with
	 * B, so row 7 also gets 5. The <> and == conditions never both hold, so at most one of the two
	 * triggers changes a given insert.
	 */
	private static final String CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_GROUP_ID_WHEN_NUMBER_SAME_LAST_ROW_NUMBER = "CREATE TRIGGER calllog_tigger_from_id AFTER INSERT  ON "
			+ TABLE_CALLLOG
			+ " \nWHEN ((SELECT "
			+ KEY_CALLOG_NUMBER
			+ " FROM "
			+ TABLE_CALLLOG
			+ " ORDER BY "
			+ KEY_CALLOG_ID
			+ " DESC LIMIT 1 OFFSET 1) == new."
			+ KEY_CALLOG_NUMBER
			+ ")\nBEGIN\nUPDATE "
			+ TABLE_CALLLOG
			+ " SET "
			+ KEY_CALLOG_GROUP
			+ "=(SELECT "
			+ KEY_CALLOG_GROUP
			+ " FROM "
			+ TABLE_CALLLOG
			+ " ORDER BY id DESC LIMIT 1 OFFSET 1) WHERE (SELECT " + KEY_CALLOG_ID + " FROM " + TABLE_CALLLOG + " ORDER BY " + KEY_CALLOG_ID
			+ " DESC LIMIT 1)=" + KEY_CALLOG_ID + " ;\nEND;";

	/**
	 * group_id and id_history carry the same default 0 as their ALTER statements, so fresh and
	 * upgraded call logs behave alike for rows that leave them out.
	 */
	public static final String DATABASE_CREATE_CALLLOG_TABLE = "CREATE TABLE " + TABLE_CALLLOG + " (" + KEY_CALLOG_ID
			+ " integer primary key autoincrement, " + KEY_CALLOG_NUMBER + " text not null, " + KEY_CALLOG_TYPE + " integer, "
			+ KEY_CALLOG_DURATION + " integer, " + KEY_CALLOG_DISPLAY_NAME + " text not null, " + KEY_CALLOG_DATE + " text, "
			+ KEY_CALLOG_GROUP + " integer default 0, " + KEY_CALLOG_ID_HISTORY + " integer default 0);";

	// ---MESSAGES
	public static final String TABLE_MESSAGES = "messages";
	/**
	 * These message column names are shared by the messages, xmpp_messages and group_chat_messages
	 * tables.
	 */
	public static final String KEY_MESSAGE_ID = "id";
	public static final String KEY_MESSAGE_ADDR = "address";
	public static final String KEY_MESSAGE_LOGIN = "login";
	public static final String KEY_MESSAGE_BODY = "body";
	public static final String KEY_MESSAGE_STATUS = "status";
	public static final String KEY_MESSAGE_DATE = "date";
	public static final String KEY_MESSAGE_FOLDER = "folder";
	public static final String KEY_MESSAGE_ATT_TYPE = "att_type";
	public static final String KEY_MESSAGE_RAW_BODY = "raw_body";
	public static final String KEY_MESSAGE_DELIVERY_CONFIRMATION_ID = "delivery_conf_id";
	public static final String KEY_MESSAGE_ARCHIVED = "archived";
	public static final String KEY_MESSAGE_STARRED = "starred";
	public static final String KEY_MESSAGE_FORWARDED = "forwarded";
	public static final String KEY_MESSAGE_API_ATT_ID = "api_att_id";

	/**
	 * The empty-string default is needed because SQLite refuses NOT NULL ADD COLUMN without a
	 * non-null default. Rows that already exist read back ''.
	 */
	public static final String DATABASE_ALTER_MESSAGE_TABLE_ADD_LOGIN = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + KEY_MESSAGE_LOGIN
			+ " text not null default ''";
	public static final String DATABASE_ALTER_MESSAGE_TABLE_ADD_RAW_BODY = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_RAW_BODY + " text";
	public static final String DATABASE_ALTER_MESSAGE_TABLE_ADD_ARCHIVED = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_ARCHIVED + " integer default 0";
	public static final String DATABASE_ALTER_MESSAGE_TABLE_ADD_STARRED = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + KEY_MESSAGE_STARRED
			+ " integer default 0";
	public static final String DATABASE_ALTER_MESSAGE_TABLE_ADD_FORWARDED = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_FORWARDED + " integer default 0";
	public static final String DATABASE_ALTER_MESSAGE_TABLE_ADD_API_ATT_ID = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_API_ATT_ID + " text not null default ''";

	/**
	 * The physical column order here differs from PROJECTION; cursor positions come from
	 * PROJECTION and the INDEX_* constants, not from this order. The type name "date text"
	 * contains TEXT, so SQLite gives the column text affinity.
	 */
	public static final String DATABASE_CREATE_MESSAGE_TABLE = "CREATE TABLE " + TABLE_MESSAGES + " (" + KEY_MESSAGE_ID
			+ " integer primary key autoincrement, " + KEY_MESSAGE_ADDR + " text not null, " + KEY_MESSAGE_BODY + " text, " + KEY_MESSAGE_STATUS
			+ " text, " + KEY_MESSAGE_DATE + " date text, " + KEY_MESSAGE_FOLDER + " text, " + KEY_MESSAGE_ATT_TYPE + " text, "
			+ KEY_MESSAGE_DELIVERY_CONFIRMATION_ID + " text, " + KEY_MESSAGE_LOGIN + " text not null, " + KEY_MESSAGE_RAW_BODY + " text, "
			+ KEY_MESSAGE_STARRED + " integer default 0, " + KEY_MESSAGE_ARCHIVED + " integer default 0," + KEY_MESSAGE_FORWARDED
			+ " integer default 0," + KEY_MESSAGE_API_ATT_ID + " text not null default '');";

	// ---XMPP MESSAGES
	public static final String TABLE_XMPP_MESSAGES = "xmpp_messages";
	/**
	 * This is the only create statement with IF NOT EXISTS. No upgrade step creates or alters this
	 * table, and its columns end at att_type, so the later PROJECTION columns do not exist here.
	 */
	public static final String DATABASE_CREATE_XMPP_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_XMPP_MESSAGES + " ("
			+ KEY_MESSAGE_ID + " integer primary key autoincrement, " + KEY_MESSAGE_ADDR + " text not null, " + KEY_MESSAGE_BODY + " text, "
			+ KEY_MESSAGE_STATUS + " text, " + KEY_MESSAGE_DATE + " date text, " + KEY_MESSAGE_FOLDER + " text, " + KEY_MESSAGE_ATT_TYPE
			+ " text);";

	// --- GROUP CHAT MESSAGES
	public static final String KEY_MESSAGE_GROUP_CHAT_ID = "chat_id";
	public static final String KEY_MESSAGE_GROUP_CHAT_TYPE = "chat_message_type";
	public static final String KEY_MESSAGE_GROUP_CHAT_MID = "chat_message_mid";
	public static final String TABLE_GROUP_CHAT_MESSAGES = "group_chat_messages";

	/**
	 * In this table chat_id sits second and login tenth, which is why group chat reads use
	 * GC_PROJECTION and the separate INDEX_GC_* positions.
	 */
	public static final String DATABASE_CREATE_GROUPCHAT_MESSAGE_TABLE = "CREATE TABLE " + TABLE_GROUP_CHAT_MESSAGES + " (" + KEY_MESSAGE_ID
			+ " integer primary key autoincrement, " + KEY_MESSAGE_GROUP_CHAT_ID + " integer not null, " + KEY_MESSAGE_ADDR + " text not null, "
			+ KEY_MESSAGE_BODY + " text, " + KEY_MESSAGE_STATUS + " text, " + KEY_MESSAGE_DATE + " date text, " + KEY_MESSAGE_FOLDER + " text, "
			+ KEY_MESSAGE_ATT_TYPE + " text, " + KEY_MESSAGE_DELIVERY_CONFIRMATION_ID + " text, " + KEY_MESSAGE_LOGIN + " text not null, "
			+ KEY_MESSAGE_GROUP_CHAT_TYPE + " integer not null , " + KEY_MESSAGE_RAW_BODY + " text, " + KEY_MESSAGE_STARRED
			+ " integer default 0, " + KEY_MESSAGE_ARCHIVED + " integer default 0," + KEY_MESSAGE_FORWARDED + " integer default 0,"
			+ KEY_MESSAGE_GROUP_CHAT_MID + " integer default 0," + KEY_MESSAGE_API_ATT_ID + " text not null default '');";

	/**
	 * The group chat ALTERs run only for files whose group chat table existed before step 13. For
	 * the others, step 13 creates the table with these columns already present.
	 */
	public static final String DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_RAW_BODY = "ALTER TABLE " + TABLE_GROUP_CHAT_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_RAW_BODY + " text";

	public static final String DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_ARCHIVED = "ALTER TABLE " + TABLE_GROUP_CHAT_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_ARCHIVED + " integer default 0";

	public static final String DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_STARRED = "ALTER TABLE " + TABLE_GROUP_CHAT_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_STARRED + " integer default 0";

	public static final String DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_FORWARDED = "ALTER TABLE " + TABLE_GROUP_CHAT_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_FORWARDED + " integer default 0";

	public static final String DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_MID = "ALTER TABLE " + TABLE_GROUP_CHAT_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_GROUP_CHAT_MID + " integer default 0";

	public static final String DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_API_ATT_ID = "ALTER TABLE " + TABLE_GROUP_CHAT_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGE_API_ATT_ID + " text not null default ''";

	// ---- GROUP CHAT LIST
	public static final String TABLE_GROUP_CHAT_GROUPS = "group_chat_groups";

	/**
	 * chat_id is not null but not unique, so the schema accepts more than one row per chat.
	 */
	public static final String KEY_GROUP_CHAT_ID = "chat_id";
	public static final String KEY_GROUP_SUBJECT = "subject";
	public static final String KEY_GROUP_OWNER = "owner";
	public static final String KEY_GROUP_DATE = "date";
	public static final String KEY_GROUP_STATUS = "status";

	public static final String DATABASE_CREATE_GROUPCHAT_GROUPS_TABLE = "CREATE TABLE " + TABLE_GROUP_CHAT_GROUPS + " (" + KEY_GROUP_CHAT_ID
			+ " integer not null, " + KEY_GROUP_SUBJECT + " text, " + KEY_GROUP_OWNER + " text, " + KEY_GROUP_DATE + " date text,"
			+ KEY_GROUP_STATUS + " integer);";

	// ---- GROUP CHAT MEMBERS
	public static final String TABLE_GROUP_CHAT_MEMBERS = "group_chat_members";
	public static final String KEY_MEMBER_CHAT_ID = "chat_id";
	public static final String KEY_MEMBER_LOGIN = "login";
	public static final String KEY_MEMBER_NAME = "name";
	public static final String KEY_MEMBER_DATE = "date";
	public static final String KEY_MEMBER_STATUS = "status";
	public static final String KEY_MEMBER_ADMIN = "admin";

	/**
	 * No default is given, so member rows that already exist read admin as NULL after this step.
	 */
	public static final String DATABASE_ALTER_GROUPCHAT_MEMBER_TABLE_ADD_ADMIN = "ALTER TABLE " + TABLE_GROUP_CHAT_MEMBERS + " ADD COLUMN "
			+ KEY_MEMBER_ADMIN + " integer";

	public static final String DATABASE_CREATE_GROUPCHAT_MEMBERS_TABLE = "CREATE TABLE " + TABLE_GROUP_CHAT_MEMBERS + " (" + KEY_MEMBER_CHAT_ID
			+ " integer not null, " + KEY_MEMBER_LOGIN + " text, " + KEY_MEMBER_NAME + " text, " + KEY_MEMBER_DATE + " date text, "
			+ KEY_MEMBER_STATUS + " integer, " + KEY_MEMBER_ADMIN + " integer);";

	// ---- AVATARs
	public static final String TABLE_VIPPIE_AVATARS = "vippie_avatars";
	public static final String KEY_AVATAR_ID = "id";
	public static final String KEY_AVATAR_VIPPIE_LOGIN = "vippie_login";
	public static final String KEY_AVATAR_LAST_CHANGE = "avatar_last_change";
	/**
	 * The spelling of the stored column name must stay as it is for files that already exist.
	 */
	public static final String KEY_AVATAR_THUMBNAIL_FILENAME = "avatar_thumbnail_fialename";
	public static final String KEY_AVATAR_FILENAME = "avatar_filename";
	public static final String KEY_AVATAR_DOWNLOADED = "downloaded";

	/**
	 * The downloaded flag is stored as text, not integer.
	 */
	public static final String DATABASE_CREATE_AVATART_TABLE = "CREATE TABLE " + TABLE_VIPPIE_AVATARS + " (" + KEY_AVATAR_ID
			+ " integer primary key autoincrement, " + KEY_AVATAR_VIPPIE_LOGIN + " text not null, " + KEY_AVATAR_LAST_CHANGE + " text not null, "
			+ KEY_AVATAR_THUMBNAIL_FILENAME + " text, " + KEY_AVATAR_FILENAME + " text, " + KEY_AVATAR_DOWNLOADED + " text);";

	// ---- VIPPIE NUMBERS
	public static final String TABLE_VIPPIE_NUMBERS = "vippie_numbers";
	public static final String KEY_NUMBERS_PHONE_NUMBER = "phone_number";
	public static final String KEY_NUMBERS_VIPPIE_ID = "vippie_id";
	public static final String KEY_NUMBERS_MARK = "vippie_mark";
	public static final String KEY_NUMBERS_OS = "vippie_os";
	public static final String KEY_NUMBERS_ID = "id";
	public static final String KEY_NUMBERS_VIPPIE_NUMBER = "vippie_number";

	/**
	 * phone_number and vippie_number are both required; mark and vippie_id are nullable integers.
	 */
	public static final String DATABASE_CREATE_NUMBERS_TABLE = "CREATE TABLE " + TABLE_VIPPIE_NUMBERS + " (" + KEY_NUMBERS_ID
			+ " integer primary key autoincrement, " + KEY_NUMBERS_PHONE_NUMBER + " text not null, " + KEY_NUMBERS_VIPPIE_NUMBER
			+ " text not null, " + KEY_NUMBERS_MARK + " integer, " + KEY_NUMBERS_VIPPIE_ID + " integer, " + KEY_NUMBERS_OS + " text);";

	// ---- POLICIES
	public static final String TABLE_POLICIES = "policies";
	public static final String KEY_POLICIES_TYPE = "type";
	public static final String KEY_POLICIES_IDENTIFY = "identify";
	public static final String KEY_POLICIES_ENABLE_CUSTOM_NOTIFICATION = "enable_customNotification";
	public static final String KEY_POLICIES_MESSAGE_RINGTONE = "message_ringtone";
	public static final String KEY_POLICIES_MESSAGE_VIBRATE = "message_vibrate";
	public static final String KEY_POLICIES_MESSAGE_POPUP_NOTIFICATION = "message_popup_notification";
	public static final String KEY_POLICIES_CALL_RINGTONE = "call_ringtone";
	public static final String KEY_POLICIES_CALL_VIBRATE = "call_vibrate";
	public static final String KEY_POLICIES_SAVE_INCOMING_MEDIA = "save_incoming_media";
	public static final String KEY_POLICIES_MUTE = "mute";
	public static final String KEY_POLICIES_MUTE_BUT_NOTIFICATIONS = "mute_but_notifications";
	public static final String KEY_POLICIES_BACKROUND_IMAGE = "background_image";
	public static final String KEY_POLICIES_MESSAGE_LIGHT_HEX_TEXT = "message_light_hex_text";
	public static final String KEY_POLICIES_MUTE_PERIOD = "mute_period";

	/**
	 * Nullable text with no default, so existing policy rows read NULL.
	 */
	public static final String DATABASE_ALTER_POLICIES_TABLE_ADD_MUTE_DATE_PERIOD = "ALTER TABLE " + TABLE_POLICIES + " ADD COLUMN "
			+ KEY_POLICIES_MUTE_PERIOD + " text";

	public static final String DATABASE_ALTER_POLICY_TABLE_ADD_POLICIES_MESSAGE_LIGHT_HEX_TEXT = "ALTER TABLE " + TABLE_POLICIES + " ADD COLUMN "
			+ KEY_POLICIES_MESSAGE_LIGHT_HEX_TEXT + " text not null default ''";

	/**
	 * The create statement already includes message_light_hex_text and mute_period. A policies
	 * table created by upgrade step 22 therefore has both columns before steps 25 and 26 try to
	 * add them.
	 */
	public static final String DATABASE_CREATE_POLICIES_TABLE = "CREATE TABLE " + TABLE_POLICIES + " (" + KEY_POLICIES_IDENTIFY
			+ " text not null, " + KEY_POLICIES_TYPE + " integer, " + KEY_POLICIES_ENABLE_CUSTOM_NOTIFICATION + " integer default 0, "
			+ KEY_POLICIES_MESSAGE_RINGTONE + " text, " + KEY_POLICIES_MESSAGE_VIBRATE + " integer, "
			+ KEY_POLICIES_MESSAGE_POPUP_NOTIFICATION + " integer, " + KEY_POLICIES_MESSAGE_LIGHT_HEX_TEXT + " text not null default '', "
			+ KEY_POLICIES_CALL_RINGTONE + " text, " + KEY_POLICIES_CALL_VIBRATE + " integer, " + KEY_POLICIES_SAVE_INCOMING_MEDIA
			+ " integer default 0, " + KEY_POLICIES_MUTE + " integer, " + KEY_POLICIES_MUTE_BUT_NOTIFICATIONS + " integer, "
			+ KEY_POLICIES_BACKROUND_IMAGE + " text, " + KEY_POLICIES_MUTE_PERIOD + " text" + ");";

	/**
	 * A non-unique composite index, so it serves lookups on identify alone or on identify plus
	 * type, and allows duplicate pairs.
	 */
	public static final String DATABASE_CREATE_INDEX_POLICIES = "CREATE INDEX indetify_typee ON policies (" + KEY_POLICIES_IDENTIFY + ", "
			+ KEY_POLICIES_TYPE + ") ";

	// ---- COMMON FIELD DEFINES
	public static final int INDEX_ID = 0;
	public static final int INDEX_ADDR = 1;
	/**
	 * Both constants equal 1 but refer to different arrays: chat_id in GC_PROJECTION, address in
	 * PROJECTION.
	 */
	public static final int INDEX_GC_CHAT_ID = 1;
	public static final int INDEX_GC_ADDR = 2;
	/**
	 * login is at 9 in GC_PROJECTION because chat_id and the other columns come first, and at 2 in
	 * PROJECTION.
	 */
	public static final int INDEX_GC_LOGIN = 9;
	public static final int INDEX_LOGIN = 2;
	public static final int INDEX_GC_BODY = 3;
	public static final int INDEX_BODY = 3;
	public static final int INDEX_GC_STATUS = 4;
	public static final int INDEX_STATUS = 4;
	public static final int INDEX_GC_DATE = 5;
	public static final int INDEX_DATE = 5;
	public static final int INDEX_GC_FOLDER = 6;
	public static final int INDEX_FOLDER = 6;
	/**
	 * Position 7 in PROJECTION is att_type.
	 */
	public static final int INDEX_TYPE = 7;
	public static final int INDEX_GC_ATT_TYPE = 7;
	public static final int INDEX_GC_DELIVERY_ID = 8;
	public static final int INDEX_DELIVERY_ID = 8;
	public static final int INDEX_GC_TYPE = 10;
	public static final int INDEX_GC_RAW_BODY = 11;
	public static final int INDEX_RAW_BODY = 9;
	public static final int INDEX_GC_ARCHIVED = 12;
	public static final int INDEX_ARCHIVED = 10;
	public static final int INDEX_GC_STARRED = 13;
	public static final int INDEX_STARRED = 11;
	public static final int INDEX_GC_FORWARDED = 14;
	public static final int INDEX_FORWARDED = 12;
	/**
	 * api_att_id is the last PROJECTION entry (13); in GC_PROJECTION it sits at 15, just before
	 * mid at 16.
	 */
	public static final int INDEX_API_ATT_ID = 13;
	public static final int INDEX_GC_API_ATT_ID = 15;
	public static final int INDEX_GC_MID = 16;
	// ---- END COMMON FIELD DEFINES

	public static final String[] PROJECTION = new String[] { KEY_MESSAGE_ID + " as _id", KEY_MESSAGE_ADDR, KEY_MESSAGE_LOGIN, KEY_MESSAGE_BODY,
			KEY_MESSAGE_STATUS, KEY_MESSAGE_DATE, KEY_MESSAGE_FOLDER, KEY_MESSAGE_ATT_TYPE, KEY_MESSAGE_DELIVERY_CONFIRMATION_ID,
			KEY_MESSAGE_RAW_BODY, KEY_MESSAGE_ARCHIVED, KEY_MESSAGE_STARRED, KEY_MESSAGE_FORWARDED, KEY_MESSAGE_API_ATT_ID };
	/**
	 * Positions follow the INDEX_GC_* constants above: 14 forwarded, 15 api_att_id, 16 mid.
	 */
	public static final String[] GC_PROJECTION = new String[] { KEY_MESSAGE_ID + " as _id", KEY_MESSAGE_GROUP_CHAT_ID, KEY_MESSAGE_ADDR,
			KEY_MESSAGE_BODY, KEY_MESSAGE_STATUS, KEY_MESSAGE_DATE, KEY_MESSAGE_FOLDER, KEY_MESSAGE_ATT_TYPE,
			KEY_MESSAGE_DELIVERY_CONFIRMATION_ID, KEY_MESSAGE_LOGIN, KEY_MESSAGE_GROUP_CHAT_TYPE, KEY_MESSAGE_RAW_BODY, KEY_MESSAGE_ARCHIVED,
			KEY_MESSAGE_STARRED, KEY_MESSAGE_FORWARDED, KEY_MESSAGE_API_ATT_ID, KEY_MESSAGE_GROUP_CHAT_MID };

	/**
	 * One handle for the whole process. It is null until open succeeds and becomes null again
	 * after release; every static accessor reads it directly.
	 */
	private static SQLiteDatabase mDb;

	/**
	 * Private, so helpers come only from open; only the helper's database is kept, never the
	 * helper itself.
	 */
	private VippieDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema version yet. It builds the
	 * current schema directly, so no upgrade step runs on a fresh install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Called when the stored version is below DATABASE_VERSION; newVersion is 27 here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion));

		applyDatabaseUpgrades(db, oldVersion, newVersion);
		Log.i("VippieDatabase - onUpgrade successful!");
	}

	/**
	 * Drop must come first because the create statements, apart from xmpp_messages, lack IF NOT
	 * EXISTS and would fail on existing tables.
	 */
	private static void recreateDatabase(SQLiteDatabase db) {
		Log.d("VippieDatabase - recreating database");

		dropTables(db);
		createTables(db);
	}

	/**
	 * Each block is one step, gated as oldVersion <= N && newVersion > N and checked in ascending
	 * order, so a file several versions behind receives every step in turn. Extra lower bounds
	 * such as oldVersion > 10 or > 13 skip ALTERs on tables that an earlier step in the same run
	 * created in full. Example, oldVersion 12: step 10 is skipped and step 12 adds login. Step 13
	 * creates the group chat tables complete, step 16 is skipped, and step 17 alters only
	 * messages.
	 */
	private void applyDatabaseUpgrades(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("VippieDatabase - applying database upgrades");

		if (oldVersion <= 10 && newVersion > 10) {
			Log.v("Recreating messages table");

			// Dropping and recreating discards every stored message. The create statement already
			// contains every later messages column, so the later ALTER steps on this table are
			// skipped for these databases.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
			db.execSQL(DATABASE_CREATE_MESSAGE_TABLE);
		}
		// Only versions 11 and 12 need this, because the step-10 recreation already includes
		// login.
		if (oldVersion <= 12 && oldVersion > 10 && newVersion > 12) {
			Log.v("Altering messages table");

			db.execSQL(DATABASE_ALTER_MESSAGE_TABLE_ADD_LOGIN);
		}
		// Files older than 14 have no group chat tables; they are created here with every current
		// column.
		if (oldVersion <= 13 && newVersion > 13) {
			Log.v("Creating groupchat tables");

			db.execSQL(DATABASE_CREATE_GROUPCHAT_MESSAGE_TABLE);
			db.execSQL(DATABASE_CREATE_GROUPCHAT_GROUPS_TABLE);
			db.execSQL(DATABASE_CREATE_GROUPCHAT_MEMBERS_TABLE);
		}
		// Adds default_number to contacts for all files older than 15, with the '' default that
		// existing rows require.
		if (oldVersion <= 14 && newVersion > 14) {
			Log.v("Creating groupchat tables");

			db.execSQL(DATABASE_ALTER_CONTACTS_TABLE_ADD_DEFAULT_NUMBER);
		}
		// The order matters: the column must exist before the backfill UPDATE and the triggers
		// that write it. After the backfill, the triggers keep group_id current on future inserts.
		if (oldVersion <= 15 && newVersion > 15) {
			Log.v("add group id");

			db.execSQL(DATABASE_ALTER_CALLLOG_TABLE_ADD_KEY_CALLOG_GROUP);
			db.execSQL(VippieDatabase.CREATE_UPDATE_CALLLOG_FOR_GROUP_ID);
			db.execSQL(VippieDatabase.CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_GROUP_ID_WHEN_NUMBER_SAME_LAST_ROW_NUMBER);
			db.execSQL(VippieDatabase.CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_ID_WHEN_NUMBER_DEFERENCE_LAST_ROW_NUMBER);

		}
		// Files that were at version 13 or earlier got the members table at step 13 with admin
		// already present, so only versions 14 to 16 alter it.
		if (oldVersion <= 16 && oldVersion > 13 && newVersion > 16) {
			Log.v("ltering messages table v16");
			db.execSQL(DATABASE_ALTER_GROUPCHAT_MEMBER_TABLE_ADD_ADMIN);
		}
		// raw_body is added only to tables that existed before this run; tables recreated at step
		// 10 or created at step 13 already have it.
		if (oldVersion <= 17 && newVersion > 17) {
			Log.v("ltering messages table v17");
			if (oldVersion > 10) {
				db.execSQL(DATABASE_ALTER_MESSAGE_TABLE_ADD_RAW_BODY);
			}
			if (oldVersion > 13) {
				db.execSQL(DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_RAW_BODY);
			}
		}
		// There is no lower bound because no earlier step recreates the call log, so every file
		// older than 19 lacks this column.
		if (oldVersion <= 18 && newVersion > 18) {
			Log.v("add id history");

			db.execSQL(DATABASE_ALTER_CALLLOG_TABLE_ADD_KEY_CALLOG_ID_HISTORY);
		}
		// Versions at or below 10 got the full messages table at step 10, so only 11 to 19 need
		// archived and starred.
		if (oldVersion <= 19 && oldVersion > 10 && newVersion > 19) {
			Log.v("add messages starred");

			db.execSQL(DATABASE_ALTER_MESSAGE_TABLE_ADD_ARCHIVED);

			Log.v("add messages archived");
			db.execSQL(DATABASE_ALTER_MESSAGE_TABLE_ADD_STARRED);
		}
		// Limited to files whose group chat table existed before step 13.
		if (oldVersion <= 20 && oldVersion > 13 && newVersion > 20) {
			Log.v("add gc messages starred");

			db.execSQL(DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_ARCHIVED);

			Log.v("add gc messages archived");
			db.execSQL(DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_STARRED);
		}
		// Each table is altered only if it predates this run, using the same >13 and >10 bounds as
		// the earlier steps. api_att_id is added as not null with an '' default.
		if (oldVersion <= 21 && newVersion > 21) {
			Log.v("Update gc messages table - add forwarded");
			if (oldVersion > 13) {
				db.execSQL(DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_FORWARDED);
			}
			if (oldVersion > 10) {
				db.execSQL(DATABASE_ALTER_MESSAGE_TABLE_ADD_FORWARDED);
			}

			Log.v("Update gc messages table - add api att id");
			if (oldVersion > 13) {
				db.execSQL(DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_API_ATT_ID);
			}
			if (oldVersion > 10) {
				db.execSQL(DATABASE_ALTER_MESSAGE_TABLE_ADD_API_ATT_ID);
			}
		}
		// The index statement needs the table, so it runs second.
		if (oldVersion <= 22 && newVersion > 22) {
			Log.v("Creating policies table ");

			db.execSQL(DATABASE_CREATE_POLICIES_TABLE);
			db.execSQL(DATABASE_CREATE_INDEX_POLICIES);
		}
		// Files that were at version 13 or earlier got mid from the full create at step 13.
		if (oldVersion <= 23 && oldVersion > 13 && newVersion > 23) {
			Log.v("Update gc messages table - add mid");

			db.execSQL(DATABASE_ALTER_GROUPCHAT_MESSAGE_TABLE_ADD_MID);
		}
		// For oldVersion 22, step 22 has just created policies with this column, so the ALTER
		// raises a duplicate-column error. The catch logs it and lets the upgrade go on.
		if (oldVersion <= 25 && oldVersion > 21 && newVersion > 25) {
			try {
				Log.v("Update  policy table - add message_light_hex_text");

				db.execSQL(DATABASE_ALTER_POLICY_TABLE_ADD_POLICIES_MESSAGE_LIGHT_HEX_TEXT);
			} catch (Exception e) {
				Log.e("Vippie Database: Error when create Light_HEX_TEXT_COLUMN");
			}
		}
		// Any file at version 22 or earlier had policies created at step 22 with mute_period
		// already. For those, this ALTER fails with a duplicate-column error, which the catch logs
		// and ignores; only versions 23 to 26 really gain the column.
		if (oldVersion <= 26 && newVersion > 26) {
			try {
				Log.v("Update policies table - muteDatePeriod ");

				db.execSQL(DATABASE_ALTER_POLICIES_TABLE_ADD_MUTE_DATE_PERIOD);
			} catch (Exception e) {
				Log.e("Vippie Database: Error when create MUTE_DATE_PERDIOD_COLUMN");
			}
		}
	}

	/**
	 * Does nothing once mDb is set, so the context matters only on the first successful call.
	 * getWritableDatabase is what triggers onCreate or onUpgrade. If it throws, the error is
	 * logged, mDb stays null, and a later call will try again.
	 */
	public static void open(Context context) {
		if (mDb == null) {
			try {
				mDb = new VippieDatabase(context).getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Error getting writable database");
			}
		}
	}

	/**
	 * Returns null before open, after a failed open, and after release, so callers must handle
	 * null.
	 */
	public static SQLiteDatabase getDatabase() {
		return mDb;
	}

	/**
	 * Wipes all data by dropping and recreating every table, together with the call-log triggers
	 * and the policies index. It does nothing if the database was never opened.
	 */
	public static void dropData() {
		if (mDb != null) {
			recreateDatabase(mDb);
		}
	}

	/**
	 * Nulling mDb after close lets a later open build a fresh helper instead of returning the
	 * closed handle.
	 */
	public static void release() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * The order matters: the call-log table must exist before its two triggers, and policies
	 * before its index. The trigger SQL is logged at debug level before it runs.
	 */
	private static void createTables(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_CONTACTS_TABLE);
		db.execSQL(DATABASE_CREATE_CALLLOG_TABLE);
		db.execSQL(DATABASE_CREATE_MESSAGE_TABLE);
		db.execSQL(DATABASE_CREATE_GROUPCHAT_MESSAGE_TABLE);
		db.execSQL(DATABASE_CREATE_GROUPCHAT_GROUPS_TABLE);
		db.execSQL(DATABASE_CREATE_GROUPCHAT_MEMBERS_TABLE);
		db.execSQL(DATABASE_CREATE_XMPP_MESSAGE_TABLE);
		db.execSQL(DATABASE_CREATE_NUMBERS_TABLE);
		db.execSQL(DATABASE_CREATE_AVATART_TABLE);
		Log.d("VippieDatabase:" + VippieDatabase.CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_GROUP_ID_WHEN_NUMBER_SAME_LAST_ROW_NUMBER);
		db.execSQL(VippieDatabase.CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_GROUP_ID_WHEN_NUMBER_SAME_LAST_ROW_NUMBER);
		Log.d("VippieDatabase:" + VippieDatabase.CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_ID_WHEN_NUMBER_DEFERENCE_LAST_ROW_NUMBER);
		db.execSQL(VippieDatabase.CREATE_TRIGER_CALLLOG_SET_GRUP_ID_LAST_ROW_ID_WHEN_NUMBER_DEFERENCE_LAST_ROW_NUMBER);
		db.execSQL(DATABASE_CREATE_POLICIES_TABLE);
		db.execSQL(DATABASE_CREATE_INDEX_POLICIES);
	}

	/**
	 * In SQLite, dropping a table also drops its triggers and indexes, so this removes the
	 * call-log triggers and the policies index that createTables recreates.
	 */
	private static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_CHAT_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_CHAT_GROUPS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_CHAT_MEMBERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_XMPP_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIPPIE_NUMBERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIPPIE_AVATARS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POLICIES);
	}
}
