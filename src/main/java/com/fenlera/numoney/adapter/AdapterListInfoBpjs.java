/*
 * Renders each map as a read-only block headed by its index counted from one, with five disabled
 * EditTexts filled from the keys detail1 through detail5. Like the other info adapter, it inflates
 * a fresh view for every position and ignores convertView. Its row count is the size of the list
 * it was given.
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

public class AdapterListInfoBpjs extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> data;

    public AdapterListInfoBpjs(Context c, ArrayList<HashMap<String, String>> d) {
        context = c;
        data = d;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is built, unattached, on every call. Because the root is null, the layout's
        // root layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.inflate_layout_info_bpjs, null);
        TextView tv_index = view.findViewById(R.id.tv_info_detail);
        EditText input_nomor_peserta = view.findViewById(R.id.input_nomor_peserta);
        EditText input_nama_cabang = view.findViewById(R.id.input_nama_cabang);
        EditText input_nama_peserta = view.findViewById(R.id.input_nama_peserta);
        EditText input_premi = view.findViewById(R.id.input_premi);
        EditText input_sisa = view.findViewById(R.id.input_sisa);

        HashMap<String, String> hm = data.get(position);
        // The heading counts from one: position 0 shows Detil 1 and position 2 shows Detil 3.
        tv_index.setText("Detil " + (position + 1));

        // The keys map to the fields in order: detail1 fills input_nomor_peserta and so on through
        // detail5, which fills input_sisa. An absent key leaves its field blank.
        input_nomor_peserta.setText(hm.get("detail1"));
        input_nama_cabang.setText(hm.get("detail2"));
        input_nama_peserta.setText(hm.get("detail3"));
        input_premi.setText(hm.get("detail4"));
        input_sisa.setText(hm.get("detail5"));

        // The fields are disabled so the block is display-only.
        input_nomor_peserta.setEnabled(false);
        input_nama_cabang.setEnabled(false);
        input_nama_peserta.setEnabled(false);
        input_premi.setEnabled(false);
        input_sisa.setEnabled(false);

        return view;
    }

}
