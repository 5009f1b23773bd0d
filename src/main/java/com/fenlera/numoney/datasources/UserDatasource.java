/*
 * Stores the signed-in user's id, name, balance, remote ids and session token in the local SQLite
 * table "user", treating the row with id 0 as the only record. Each public method opens the
 * database, runs one statement and closes it. insert writes only when no id 0 row exists, getUser
 * copies that row into a new ModelUser, and deleteUser removes it.
 */
package com.fenlera.numoney.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenlera.numoney.SQLite.MySQLiteHelper;
import com.fenlera.numoney.models.ModelUser;

public class UserDatasource {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Column names read back by getUser; the token read here is sent as a request parameter by
     * DonasiActivity.
     */
    private String[] allColoums = {"id",
            "nama",
            "balance",
            "id_tmoney",
            "id_fusion",
            "token",
            "token_expire"
    };

    public UserDatasource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    private void open() throws SQLiteException {
        database = dbHelper.getWritableDatabase();
    }

    private void close() {
        dbHelper.close();
    }

    /**
     * An existing id 0 row blocks the write entirely, so older session data stays until deleteUser
     * runs. The existence check relies on open() having set database first.
     */
    public void insert(ModelUser modelUser) {
        open();
        boolean isContain = CheckIsDataAlreadyInDBorNot();
        if (!isContain) {
            ContentValues values = new ContentValues();
            values.put("id", modelUser.getId());
            values.put("nama", modelUser.getNama());
            values.put("balance", modelUser.getBalance());
            values.put("id_tmoney", modelUser.getIdTmoney());
            values.put("id_fusion", modelUser.getIdFusion());
            values.put("token", modelUser.getToken());
            values.put("token_expire", modelUser.getTokenExpire());

            database.insert("user", null, values);
        }
        close();
    }

    public ModelUser getUser() {
        open();
        Cursor cursor = database.query("user",
                allColoums, "id = ?",
                new String[]{"0"}, null, null, null, null);

        ModelUser person = new ModelUser();
        // Both conditions are checked together; an empty result leaves the returned ModelUser
        // unfilled rather than null.
        if (cursor != null && cursor.moveToFirst()) {

            person.setId(cursor.getInt(cursor.getColumnIndex("id")));
            person.setNama(cursor.getString(cursor.getColumnIndex("nama")));
            person.setBalance(cursor.getString(cursor.getColumnIndex("balance")));
            person.setIdTmoney(cursor.getString(cursor.getColumnIndex("id_tmoney")));
            person.setIdFusion(cursor.getString(cursor.getColumnIndex("id_fusion")));
            person.setToken(cursor.getString(cursor.getColumnIndex("token")));
            person.setTokenExpire(cursor.getString(cursor.getColumnIndex("token_expire")));
        }
        // Closed outside the row check, so an empty cursor is released too.
        if (cursor != null) {
            cursor.close();
        }
        close();
        return person;
    }

    public void deleteUser() {
        open();
        database.delete("user", "id = ?", new String[]{"0"});
        close();
    }

    /**
     * Needs database already opened; returns true when at least one id 0 row exists.
     */
    public boolean CheckIsDataAlreadyInDBorNot() {
        String Query = "Select * from user where id = 0";
        Cursor cursor = database.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
