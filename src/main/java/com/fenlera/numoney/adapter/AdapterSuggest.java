package com.fenlera.numoney.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlera.numoney.R;

/**
 * Search suggestions for MerchantKami's SearchView. Each row of the cursor has the columns
 * "_id", "id", "name", "address" and "jarak" (all Strings) and shows name, address and distance.
 */
public class AdapterSuggest extends CursorAdapter {

    public AdapterSuggest(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_suggest, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvName = view.findViewById(R.id.tv_suggest_name);
        TextView tvAddress = view.findViewById(R.id.tv_suggest_address);
        TextView tvJarak = view.findViewById(R.id.tv_suggest_jarak);

        tvName.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        tvAddress.setText(cursor.getString(cursor.getColumnIndexOrThrow("address")));

        String jarak = cursor.getString(cursor.getColumnIndexOrThrow("jarak"));
        if (jarak == null || jarak.equals("")) {
            tvJarak.setVisibility(View.GONE);
        } else {
            tvJarak.setVisibility(View.VISIBLE);
            tvJarak.setText(jarak + " Dari Lokasi Anda");
        }
    }

    /**
     * The SearchView puts this text in its box when a suggestion is picked: the merchant name.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }
}
