/*
 * Defines the schema of the app's local SQLite database file and creates or rebuilds it through
 * Android's SQLiteOpenHelper. Public constants give the table and column names for six tables, so
 * other code can build queries from the same strings the CREATE statements use; private strings
 * hold each CREATE statement. The first time the database is opened, onCreate runs the six
 * statements. When the stored version is below DATABASE_VERSION, onUpgrade drops all six tables
 * and calls onCreate again, so an upgrade discards stored rows instead of migrating them. Each
 * table has an autoincrementing INTEGER key, and every other column is TEXT except one INTEGER
 * group reference.
 */
package com.EvsaVan.DatabaseCenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The framework calls onCreate and onUpgrade lazily, on the first getReadableDatabase or
 * getWritableDatabase call, not when this helper is constructed.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Table and column names are part of the on-disk schema. Changing one of these strings changes
     * the CREATE statement, but an existing installation keeps its old table until
     * DATABASE_VERSION is raised and onUpgrade rebuilds it.
     */
    public static final String TABLE_WHATSAPP_MESSAGE = "tbl_whatsappmessage";

    public static final String MESSAGE_ID = "msg_id";
    public static final String MESSAGE_TITLE = "msg_title";
    public static final String MESSAGE_DATE = "msg_date";
    public static final String MESSAGE_IMAGE = "msg_image";
    public static final String MESSAGE_DISPPHONENO = "msg_phoneno";
    public static final String MESSAGE_DISPPHONEID = "msg_phoneid";
    public static final String MESSAGE_FROM = "msg_from";
    public static final String MESSAGE_TEXT = "msg_text";
    public static final String MESSAGE_EXTRA1 = "msg_extra1";
    public static final String MESSAGE_EXTRA2 = "msg_extra2";
    public static final String MESSAGE_EXTRA3 = "msg_extra3";
    public static final String MESSAGE_EXTRA4 = "msg_extra4";
    public static final String MESSAGE_EXTRA5 = "msg_extra5";

    /**
     * The concatenation yields "create table tbl_whatsappmessage(msg_id INTEGER primary key
     * autoincrement, msg_title TEXT ,..." and ends with "msg_extra5 TEXT);". SQLite accepts the
     * space before each comma. Autoincrement stops SQLite from reusing the ids of deleted rows.
     */
    private static final String WHATSAPPMESSAGE_CREATE =
            "create table "
                    + TABLE_WHATSAPP_MESSAGE
                    + "(" + MESSAGE_ID + " INTEGER primary key autoincrement, "
                    + MESSAGE_TITLE + " TEXT ,"
                    + MESSAGE_DATE + " TEXT ,"
                    + MESSAGE_IMAGE + " TEXT ,"
                    + MESSAGE_DISPPHONENO + " TEXT ,"
                    + MESSAGE_DISPPHONEID + " TEXT ,"
                    + MESSAGE_FROM + " TEXT ,"
                    + MESSAGE_TEXT + " TEXT ,"
                    + MESSAGE_EXTRA1 + " TEXT ,"
                    + MESSAGE_EXTRA2 + " TEXT ,"
                    + MESSAGE_EXTRA3 + " TEXT,"
                    + MESSAGE_EXTRA4 + " TEXT,"
                    + MESSAGE_EXTRA5 + " TEXT"
                    + ");";

    /**
     * Column names for tbl_gcm_message. COLUMN_MESSAGE is declared ahead of the table name but is
     * used in DATABASE_CREATE like the others.
     */
    public static final String COLUMN_MESSAGE = "message";
    public static final String TABLE_GCM_MESSAGE = "tbl_gcm_message";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATETIME = "date_time";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_TITLE = "title";

    /**
     * Despite its general name, this builds only tbl_gcm_message, with the columns id, message,
     * date_time, sender and title.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_GCM_MESSAGE
            + "(" + COLUMN_ID + " INTEGER primary key autoincrement, "
            + COLUMN_MESSAGE + " TEXT ," + COLUMN_DATETIME + " TEXT,"
            + COLUMN_SENDER + " TEXT,"
            + COLUMN_TITLE + " TEXT"
            + ");";


    // ----------------------------------------------------------------------------------
    // Numbers Table
    // ----------------------------------------------------------------------------------
    public static final String TABLE_NUMBERS_MESSAGE = "tbl_numbers";

    /**
     * Column names of tbl_numbers. srid is its autoincrement key, and every other column is TEXT,
     * so numbers, ids and tokens are stored as strings exactly as given.
     */
    public static final String WSRNO_ID = "srid";
    public static final String WMOBILE_NO = "mobno";
    public static final String WPHONE_ID = "phoneid";

    public static final String WDEVICE_IMEI = "devimei";
    public static final String WFCM_TOKEN = "fcmtoken";

    public static final String WWHATSAPP_NAME = "whatname";
    public static final String WWHATSAPP_TOKEN = "whattoken";
    public static final String WWHATSAPP_ID = "whatid";

    public static final String WEXTRA_1 = "extra1";
    public static final String WEXTRA_2 = "extr2";


    /**
     * Builds tbl_numbers with ten columns: the srid key followed by nine TEXT columns in the order
     * the constants are listed.
     */
    private static final String WHATSAPP_CREATE =
            "create table "
                    + TABLE_NUMBERS_MESSAGE
                    + "(" + WSRNO_ID + " INTEGER primary key autoincrement, "
                    + WMOBILE_NO + " TEXT ,"
                    + WPHONE_ID + " TEXT,"
                    + WDEVICE_IMEI + " TEXT,"
                    + WFCM_TOKEN + " TEXT,"
                    + WWHATSAPP_NAME + " TEXT,"
                    + WWHATSAPP_TOKEN + " TEXT,"
                    + WWHATSAPP_ID + " TEXT,"
                    + WEXTRA_1 + " TEXT,"
                    + WEXTRA_2 + " TEXT"
                    + ");";


    // ----------------------------------------------------------------------------------
    // Groups Table
    // ----------------------------------------------------------------------------------
    public static final String TABLE_GROUPS = "tbl_groups";

    public static final String GROUP_ID = "grid";
    public static final String GROUP_NAME = "grname";
    public static final String GROUP_SUBNAME = "grsubname";

    public static final String GROUP_EXTRA1 = "grextra1";
    public static final String GROUP_EXTRA2 = "grextra2";

    /**
     * With the constants above, this yields "create table tbl_groups(grid INTEGER primary key
     * autoincrement, grname TEXT ,grsubname TEXT,grextra1 TEXT,grextra2 TEXT);".
     */
    private static final String GROUP_CREATE = "create table "
            + TABLE_GROUPS
            + "(" + GROUP_ID + " INTEGER primary key autoincrement, "
            + GROUP_NAME + " TEXT ,"
            + GROUP_SUBNAME + " TEXT,"
            + GROUP_EXTRA1 + " TEXT,"
            + GROUP_EXTRA2 + " TEXT"
            + ");";


    // ----------------------------------------------------------------------------------
    // Contact Groups Table
    // ----------------------------------------------------------------------------------
    public static final String TABLE_CONTACTGROUPS = "tbl_contactgroups";

    public static final String CONTACT_ID = "contactid";
    public static final String CONTACT_NAME = "contactname";
    public static final String CONTACT_MOBILE = "contactmobile";
    public static final String CONTACT_EXTRA1 = "contactextra1";
    public static final String CONTACT_EXTRA2 = "contactextra2";
    /**
     * contactgrid is the only non-key INTEGER column in the schema. No foreign-key clause is
     * declared, so SQLite does not check its values against tbl_groups.grid, and deleting or
     * renaming a group leaves the contactgrid and contactgrname values stored here unchanged.
     */
    public static final String CONTACTGROUP_ID = "contactgrid";
    public static final String CONTACTGROUP_NAME = "contactgrname";

    private static final String CONTACTGROUP_CREATE = "create table "
            + TABLE_CONTACTGROUPS
            + "(" + CONTACT_ID + " INTEGER primary key autoincrement, "
            + CONTACT_NAME + " TEXT ,"
            + CONTACT_MOBILE + " TEXT ,"
            + CONTACT_EXTRA1 + " TEXT ,"
            + CONTACT_EXTRA2 + " TEXT,"
            + CONTACTGROUP_ID + " INTEGER,"
            + CONTACTGROUP_NAME + " TEXT"
            + ");";


    // ----------------------------------------------------------------------------------
    // Template Messages Table
    // ----------------------------------------------------------------------------------
    public static final String TABLE_WHATSAPP_TEMPLATE = "tbl_whatsapptemplate";

    /**
     * tmp_srno is this table's autoincrement key. tmp_id is a separate TEXT column with no UNIQUE
     * or NOT NULL constraint, so its values may repeat or be null.
     */
    public static final String TEMPLATE_SRNO = "tmp_srno";
    public static final String TEMPLATE_ID = "tmp_id";
    public static final String TEMPLATE_NAME = "tmp_name";
    public static final String TEMPLATE_HEADER = "tmp_header";
    public static final String TEMPLATE_HEADERFORMAT = "tmp_headerformat";
    public static final String TEMPLATE_FORMATEVALUE = "tmp_formatvalue";
    public static final String TEMPLATE_BODY = "tmp_body";
    public static final String TEMPLATE_FOOTER = "tmp_footer";
    public static final String TEMPLATE_BUTTONtype = "tmp_buttontype";
    public static final String TEMPLATE_BUTTONtext = "tmp_buttontext";
    public static final String TEMPLATE_LANGUAGE = "tmp_language";
    public static final String TEMPLATE_CATEGORY = "tmp_category";
    public static final String TEMPLATE_STATUS = "tmp_status";
    public static final String TEMPLATE_EXTRA1 = "tmp_1";
    public static final String TEMPLATE_EXTRA2 = "tmp_2";
    public static final String TEMPLATE_EXTRA3 = "tmp_3";

    /**
     * Builds tbl_whatsapptemplate with sixteen columns: the tmp_srno key and fifteen TEXT columns.
     */
    private static final String WHATSAPPTEMPLATE_CREATE =
            "create table "
                    + TABLE_WHATSAPP_TEMPLATE
                    + "(" + TEMPLATE_SRNO + " INTEGER primary key autoincrement, "
                    + TEMPLATE_ID + " TEXT ,"
                    + TEMPLATE_NAME + " TEXT ,"
                    + TEMPLATE_HEADER + " TEXT ,"
                    + TEMPLATE_HEADERFORMAT + " TEXT ,"
                    + TEMPLATE_FORMATEVALUE + " TEXT ,"
                    + TEMPLATE_BODY + " TEXT ,"
                    + TEMPLATE_FOOTER + " TEXT ,"
                    + TEMPLATE_BUTTONtype + " TEXT ,"
                    + TEMPLATE_BUTTONtext + " TEXT ,"
                    + TEMPLATE_LANGUAGE + " TEXT ,"
                    + TEMPLATE_CATEGORY + " TEXT ,"
                    + TEMPLATE_STATUS + " TEXT ,"
                    + TEMPLATE_EXTRA1 + " TEXT,"
                    + TEMPLATE_EXTRA2 + " TEXT,"
                    + TEMPLATE_EXTRA3 + " TEXT"
                    + ");";

    /**
     * Name of the single database file that holds all six tables.
     */
    private static final String DATABASE_NAME = "gcmmessage.db";
    /**
     * Compared with the version stored in the file. On an install holding version 3, opening calls
     * onUpgrade(db, 3, 4), which wipes and recreates the tables. A fresh install calls onCreate
     * and records 4. Raise this number whenever a CREATE statement changes.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * A null factory selects the default cursor type.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // None of the tables references another, so the order of these statements does not matter.
        // None of them uses IF NOT EXISTS, so they succeed only when the tables are absent, which
        // is the case on first creation and after the drops in onUpgrade.
        database.execSQL(DATABASE_CREATE);
        database.execSQL(WHATSAPP_CREATE);
        database.execSQL(GROUP_CREATE);
        database.execSQL(CONTACTGROUP_CREATE);
        database.execSQL(WHATSAPPMESSAGE_CREATE);
        database.execSQL(WHATSAPPTEMPLATE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets each drop succeed even when an older file lacks that table, instead of
        // throwing and rolling back the upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GCM_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUMBERS_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTGROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHATSAPP_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHATSAPP_TEMPLATE);
        // This must follow all the drops, because the plain create table statements fail on a
        // table that still exists.
        onCreate(db);
    }

}
