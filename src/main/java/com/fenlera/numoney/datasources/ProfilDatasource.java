/*
 * Keeps a single user profile in the local SQLite table "profil", always addressed as the row with
 * id 0. Each public method opens the database through the helper, runs one insert, query or
 * delete, and closes it again, so no connection stays open between calls. insert skips writing
 * when a row with id 0 already exists. getProfil copies that row's columns onto a fresh
 * ModelProfil, and deleteProfil removes the row.
 */
package com.fenlera.numoney.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenlera.numoney.SQLite.MySQLiteHelper;
import com.fenlera.numoney.models.ModelProfil;

public class ProfilDatasource {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    private String aa;
    /**
     * Projection used by getProfil; each name must match a column in "profil" and the key later
     * read back with getColumnIndex.
     */
    private String[] allColoums = {"id",
            "username",
            "id_tmoney",
            "nama",
            "user_type_id",
            "user_type",
            "user_origin",
            "account_status",
            "phone",
            "min_balance",
            "max_balance",
            "balance",
            "city_id",
            "city",
            "province_id",
            "province",
            "address",
            "picture"
    };

    public ProfilDatasource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Sets the field to the helper's writable database; every public method calls this before
     * using database.
     */
    private void open() throws SQLiteException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Called at the end of every public method, so each call pairs one open() with one close().
     */
    private void close() {
        dbHelper.close();
    }

    /**
     * Writes the profile only if no row with id 0 exists, and leaves an existing row as it is, so
     * newer data is not stored until deleteProfil has removed the old row. The existence check
     * runs after open() because it uses database directly.
     */
    public void insert(ModelProfil modelProfil) {
        open();
        boolean isContain = CheckIsDataAlreadyInDBorNot();
        if (!isContain) {
            ContentValues values = new ContentValues();
            values.put("id", modelProfil.getId());
            values.put("username", modelProfil.getUsername());
            values.put("id_tmoney", modelProfil.getIdTmoney());
            values.put("nama", modelProfil.getNama());
            values.put("user_type_id", modelProfil.getUserTypeId());
            values.put("user_type", modelProfil.getUserType());
            values.put("user_origin", modelProfil.getUserOrigin());
            values.put("account_status", modelProfil.getAccountStatus());
            values.put("phone", modelProfil.getPhone());
            values.put("min_balance", modelProfil.getMinBalance());
            values.put("max_balance", modelProfil.getMaxBalance());
            values.put("balance", modelProfil.getBalance());
            values.put("city_id", modelProfil.getCityId());
            values.put("city", modelProfil.getCity());
            values.put("province_id", modelProfil.getProvinceId());
            values.put("province", modelProfil.getProvince());
            values.put("address", modelProfil.getAddress());
            values.put("picture", modelProfil.getPicture());
            database.insert("profil", null, values);
        }
        close();
    }

    /**
     * Reads the row with id 0 and copies each column into a new ModelProfil. When no such row
     * exists, the model is returned with whatever its constructor set, never null.
     */
    public ModelProfil getProfil() {
        open();
        Cursor cursor = database.query("profil",
                allColoums, "id = ?",
                new String[]{"0"}, null, null, null, null);

        ModelProfil person = new ModelProfil();
        if (cursor != null) {
            // moveToFirst is false on an empty result, so the setters are skipped, but the cursor
            // is still closed below.
            if (cursor.moveToFirst()) {
                // Only id is read as an int; every other column, the balances included, is read as
                // text.
                person.setId(cursor.getInt(cursor.getColumnIndex("id")));
                person.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                person.setIdTmoney(cursor.getString(cursor.getColumnIndex("id_tmoney")));
                person.setNama(cursor.getString(cursor.getColumnIndex("nama")));
                person.setUserTypeId(cursor.getString(cursor.getColumnIndex("user_type_id")));
                person.setUserType(cursor.getString(cursor.getColumnIndex("user_type")));
                person.setUserOrigin(cursor.getString(cursor.getColumnIndex("user_origin")));
                person.setAccountStatus(cursor.getString(cursor.getColumnIndex("account_status")));
                person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                person.setMinBalance(cursor.getString(cursor.getColumnIndex("min_balance")));
                person.setMaxBalance(cursor.getString(cursor.getColumnIndex("max_balance")));
                person.setBalance(cursor.getString(cursor.getColumnIndex("balance")));
                person.setCityId(cursor.getString(cursor.getColumnIndex("city_id")));
                person.setCity(cursor.getString(cursor.getColumnIndex("city")));
                person.setProvinceId(cursor.getString(cursor.getColumnIndex("province_id")));
                person.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                person.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                person.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            }
            cursor.close();
        }
        close();
        return person;
    }

    /**
     * Removes the id 0 row; afterwards getProfil returns an unfilled model, and insert will write
     * again.
     */
    public void deleteProfil() {
        open();
        database.delete("profil", "id = ?", new String[]{"0"});
        close();
    }

    /**
     * Counts rows with id 0 through a raw query on the already open database, so callers must run
     * open() first, as insert does. Returns true for one or more rows.
     */
    public boolean CheckIsDataAlreadyInDBorNot() {
        String Query = "Select * from profil where id = 0";
        Cursor cursor = database.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
