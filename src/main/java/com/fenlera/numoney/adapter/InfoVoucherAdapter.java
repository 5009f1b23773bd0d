/*
 * Shows a list of string maps as rows, one row per map. Each row gets a 1-based "Detil n" label
 * and two read-only fields filled from the map's "Kode_Voucher" and "Pass" keys.
 */
package com.fenlera.numoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlera.numoney.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoVoucherAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's own list, so getCount and getView
     * read the caller's entries directly.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    public InfoVoucherAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;

    }

    public int getCount() {

        // One row per map, so an empty list shows no rows.
        return data.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Buat View inflate_info_voucher
    public View getView(int position, View convertView, ViewGroup parent) {

        // Buat LayoutInflate
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate layout
        convertView = inflater.inflate(R.layout.inflate_info_voucher, null);

        // Pilih View
        TextView Index = (TextView) convertView
                .findViewById(R.id.tv_info_detail);

        EditText nomorPeserta = (EditText) convertView
                .findViewById(R.id.input_nomor_peserta);
        
        EditText namaCabang = (EditText) convertView
                .findViewById(R.id.input_nama_cabang);

        // The position runs from 0 to getCount() - 1, which is why the label below adds 1:
        // position 0 shows "Detil 1".
        HashMap<String, String> resultp = data.get(position);

        // Set ke View
        
        Index.setText("Detil "+(position+1));
        nomorPeserta.setText(resultp.get("Kode_Voucher"));
        namaCabang.setText(resultp.get("Pass"));
        
        // Disabling both fields makes them display-only, so the user can see the values but not
        // edit them.
        nomorPeserta.setEnabled(false);
        namaCabang.setEnabled(false);

        return convertView;
    }
}
