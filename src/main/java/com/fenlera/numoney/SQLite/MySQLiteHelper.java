/*
 * Defines the schema of a local SQLite database with a user table and a profil table, and creates
 * or rebuilds it through SQLiteOpenHelper. Other code must use the public column-name constants
 * when reading or writing these tables. Android calls onCreate when the database file does not
 * exist yet, and calls onUpgrade when the stored version is lower than Database_Version. An
 * upgrade throws away both tables and recreates them empty, so no stored row survives a version
 * bump.
 */
package com.fenlera.numoney.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// SQLite USER DATABASE
public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String Database_Name           = "tmoney.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs the next time
     * the database is opened, which deletes every row in both tables. Setting it below an
     * installed version makes opening fail with a downgrade error.
     */
    private static final int    Database_Version        = 3;

    /**
     * Column names for the user table. ID_USER is its integer primary key; every other column is
     * declared text, so the balance and token expiry are stored as strings.
     */
    public  static final String TABLE_USER              = "user";
    public  static final String ID_USER                 = "id";
    public  static final String NAMA_USER               = "nama";
    public  static final String BALANCE_USER            = "balance";
    public  static final String ID_TMONEY_USER          = "id_tmoney";
    public  static final String ID_FUSION_USER          = "id_fusion";
    /**
     * This name is not in the user table's CREATE statement; it is used only as a column of the
     * profil table.
     */
    public  static final String USER_ORIGIN             = "user_origin";
    public  static final String TOKEN                   = "token";
    public  static final String TOKEN_EXPIRE            = "token_expire";


    /**
     * Column names for the profil table. The id, nama, balance and id_tmoney names match those of
     * the user table, but each set of constants is meant for its own table.
     */
    public  static final String TABLE_PROFIL             = "profil";
    public  static final String ID_PROFIL               = "id";
    public  static final String USERNAME_PROFIL         = "username";
    public  static final String ID_TMONEY_PROFIL        = "id_tmoney";
    public  static final String NAMA_PROFIL             = "nama";
    public  static final String PHONE_PROFIL            = "phone";
    public  static final String MIN_BALANCE_PROFIL      = "min_balance";
    public  static final String MAX_BALANCE_PROFIL      = "max_balance";
    public  static final String BALANCE_PROFIL          = "balance";
    public  static final String CITY_ID_PROFIL          = "city_id";
    public  static final String CITY_PROFIL             = "city";
    public  static final String PROVINCE_ID_PROFIL      = "province_id";
    public  static final String PROVINCE_PROFIL         = "province";
    public  static final String ADDRESS_PROFIL          = "address";
    public  static final String PICTURE_PROFIL          = "picture";
    public  static final String USER_TYPE_PROFIL        = "user_type";
    public  static final String USER_TYPE_ID_PROFIL     = "user_type_id";
    public  static final String ACCOUNT_STATUS_PROFIL   = "account_status";



    /**
     * IF NOT EXISTS lets this statement run again from onUpgrade, or over an existing file,
     * without failing. Declaring id as integer primary key makes it SQLite's rowid alias, so an
     * insert without an id gets one assigned.
     */
    private static final String CREATE_TABLE_USER   = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER + "(" + ID_USER + " integer primary key,"
            + NAMA_USER + " text,"
            + BALANCE_USER+ " text,"
            + ID_TMONEY_USER+ " text,"
            + ID_FUSION_USER+ " text,"
            + TOKEN + " text,"
            + TOKEN_EXPIRE + " text);";

    /**
     * This statement also declares user_origin and token_expire through USER_ORIGIN and
     * TOKEN_EXPIRE. Renaming TOKEN_EXPIRE therefore renames the column in both tables.
     */
    private static final String CREATE_TABLE_PROFIL   = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PROFIL + "("
            + ID_PROFIL + " integer primary key,"
            + USERNAME_PROFIL + " text,"
            + ID_TMONEY_PROFIL + " text,"
            + NAMA_PROFIL + " text,"
            + USER_TYPE_ID_PROFIL + " text,"
            + USER_TYPE_PROFIL + " text,"
            + USER_ORIGIN + " text,"
            + ACCOUNT_STATUS_PROFIL + " text,"
            + PHONE_PROFIL + " text,"
            + MIN_BALANCE_PROFIL + " text,"
            + MAX_BALANCE_PROFIL + " text,"
            + BALANCE_PROFIL + " text,"
            + CITY_ID_PROFIL + " text,"
            + CITY_PROFIL + " text,"
            + PROVINCE_ID_PROFIL + " text,"
            + PROVINCE_PROFIL + " text,"
            + ADDRESS_PROFIL + " text,"
            + PICTURE_PROFIL + " text,"
            + TOKEN_EXPIRE + " text);";

    public MySQLiteHelper(Context context) {
        // A null CursorFactory gives the default cursors. The database file is opened lazily on
        // the first getReadableDatabase or getWritableDatabase call, not here.
        super(context, Database_Name, null, Database_Version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_USER);
        database.execSQL(CREATE_TABLE_PROFIL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Both tables are dropped first and then onCreate rebuilds them from the current
        // statements. IF EXISTS keeps the drop from failing when a table is already absent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFIL);
        onCreate(db);

    }

}
