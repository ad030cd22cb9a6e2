/*
 * Holds the database file name, the table and column names, and the SQL that creates and drops the
 * call, profile and call-profile tables. The SQL is built by joining these names with padded type
 * fragments. Implementing BaseColumns supplies the _ID name used as the primary key of each table.
 */
package cz.GalmeTra.VyjezdSMS.Services.Database;

import android.provider.BaseColumns;

public class DatabaseStrings implements BaseColumns {

    /**
     * The file name handed to SQLiteOpenHelper. Changing it opens a different, empty database
     * rather than upgrading this one.
     */
    public static final String DB_NAME = "vyjezdova_sms.db";

    public static final String CALLS_TABLE_NAME = "calls";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_TIME = "time";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_SUB_TYPE = "sub_type";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_OTHER_INFO = "other";
    public static final String COLUMN_NAME_ANSWER = "answer";
    /**
     * Holds an integer id; the create statement declares no constraint tying it to the profile
     * table.
     */
    public static final String COLUMN_NAME_BEST_PROFILE = "best_profile_id";

    public static final String PROFILE_TABLE_NAME = "profile";
    /**
     * Stored as an integer, and the backup reads only the value 1 as true.
     */
    public static final String COLUMN_NAME_INTERNAL = "event_internal";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_EVENT_NUMBERS = "event_numbers";
    public static final String COLUMN_NAME_EVENT_RESEND_NUMBERS = "event_resend_numbers";
    public static final String COLUMN_NAME_EVENT_IMAGE = "event_image";
    public static final String COLUMN_NAME_EVENT_SOUND = "event_sound";
    public static final String COLUMN_NAME_EVENT_COLOR = "event_color";
    public static final String COLUMN_NAME_KEYWORDS = "keywords";
    public static final String COLUMN_NAME_SEPARATOR = "separator";
    public static final String COLUMN_NAME_EVENT_REGEXP = "event_regexp";
    public static final String COLUMN_NAME_EVENT_INFO_ORDER = "event_info_order";
    public static final String COLUMN_NAME_FIND_ADDRESS = "find_event_address";
    public static final String COLUMN_NAME_EVENT_USE_DEFAULT_NUMBERS = "event_use_default_numbers";
    /**
     * Present in the create statement but absent from the backup query's column list.
     */
    public static final String COLUMN_NAME_STYLES = "styles";

    public static final String CALL_PROFILE_TABLE_NAME = "call_profile";
    public static final String COLUMN_NAME_CALL_ID = "call_id";
    public static final String COLUMN_NAME_PROFILE_ID = "profile_id";

    /**
     * Each type fragment is padded with spaces so names and keywords stay apart when joined. For
     * example, COLUMN_NAME_DATE + TEXT + COMMA_SEP gives "date TEXT ,".
     */
    public static final String TEXT = " TEXT ";
    public static final String DATE = " DATE ";
    public static final String INTEGER = " INTEGER ";
    public static final String NULLABLE = " null ";
    private static final String COMMA_SEP = ",";
    /**
     * The first column becomes "_id INTEGER PRIMARY KEY", which SQLite treats as an alias for the
     * rowid, so an insert without an id gets a new one. The trailing //n comments number the
     * columns that follow _id.
     */
    public static final String SQL_CREATE_CALL_TABLE =
            "CREATE TABLE " + DatabaseStrings.CALLS_TABLE_NAME + " (" +
                    BaseColumns._ID + INTEGER + "PRIMARY KEY" + COMMA_SEP +
                    COLUMN_NAME_DATE + TEXT + COMMA_SEP +//0
                    COLUMN_NAME_TIME + TEXT + COMMA_SEP +//1
                    COLUMN_NAME_TYPE + INTEGER + COMMA_SEP +//2
                    COLUMN_NAME_SUB_TYPE + TEXT + COMMA_SEP +//3
                    COLUMN_NAME_ADDRESS + TEXT + COMMA_SEP +//4
                    COLUMN_NAME_OTHER_INFO + TEXT + COMMA_SEP +//5
                    COLUMN_NAME_ANSWER + INTEGER + COMMA_SEP +//6
                    COLUMN_NAME_BEST_PROFILE + INTEGER +//7
                    ");";

    /**
     * Fifteen columns including _id. The styles column sits at index 7, between the resend numbers
     * and the keywords.
     */
    public static final String SQL_CREATE_PROFILE_TABLE =
            "CREATE TABLE " + DatabaseStrings.PROFILE_TABLE_NAME + " (" +
                    BaseColumns._ID + INTEGER + "PRIMARY KEY" + COMMA_SEP +
                    COLUMN_NAME_NAME + TEXT + COMMA_SEP +//0
                    COLUMN_NAME_INTERNAL + INTEGER + COMMA_SEP +//1
                    COLUMN_NAME_EVENT_IMAGE + TEXT + COMMA_SEP +//2
                    COLUMN_NAME_EVENT_SOUND + TEXT + COMMA_SEP +//3
                    COLUMN_NAME_EVENT_COLOR + TEXT + COMMA_SEP +//4
                    COLUMN_NAME_EVENT_NUMBERS + TEXT + COMMA_SEP +//5
                    COLUMN_NAME_EVENT_RESEND_NUMBERS + TEXT + COMMA_SEP +//6
                    COLUMN_NAME_STYLES + TEXT + COMMA_SEP +//7
                    COLUMN_NAME_KEYWORDS + TEXT + COMMA_SEP +//8
                    COLUMN_NAME_SEPARATOR + TEXT + COMMA_SEP +//9
                    COLUMN_NAME_EVENT_REGEXP + TEXT + COMMA_SEP +//10
                    COLUMN_NAME_EVENT_INFO_ORDER + TEXT + COMMA_SEP +//11
                    COLUMN_NAME_FIND_ADDRESS + INTEGER + COMMA_SEP +//12
                    COLUMN_NAME_EVENT_USE_DEFAULT_NUMBERS + INTEGER +//13
                    ");";

    /**
     * Only ids are stored; no constraint ties them to the call or profile rows.
     */
    public static final String SQL_CREATE_CALL_PROFILE_TABLE =
            "CREATE TABLE " + DatabaseStrings.CALL_PROFILE_TABLE_NAME + " (" +
                    BaseColumns._ID + INTEGER + "PRIMARY KEY" + COMMA_SEP +
                    COLUMN_NAME_CALL_ID + INTEGER + COMMA_SEP +//0
                    COLUMN_NAME_PROFILE_ID + INTEGER +//1
                    ");";

    /**
     * IF EXISTS keeps the drop from failing when the table is absent, so onUpgrade can run on a
     * database that lacks any of the three tables.
     */
    public static final String SQL_DELETE_CALL_TABLE =
            "DROP TABLE IF EXISTS " + DatabaseStrings.CALLS_TABLE_NAME;
    public static final String SQL_DELETE_PROFILE_TABLE =
            "DROP TABLE IF EXISTS " + DatabaseStrings.PROFILE_TABLE_NAME;
    public static final String SQL_DELETE_CALL_PROFILE_TABLE =
            "DROP TABLE IF EXISTS " + DatabaseStrings.CALL_PROFILE_TABLE_NAME;

}
