/*
 * Shows each map in the list as a read-only row of three EditTexts filled from the keys detail1,
 * detail2 and detail3, with one row per list entry. getView builds a new view on every call rather
 * than reusing convertView.
 */
package com.fenlera.numoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.fenlera.numoney.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterListInfo extends BaseAdapter{

    Context context;
    ArrayList<HashMap<String,String>> data;

    public AdapterListInfo(Context c, ArrayList<HashMap<String,String>> d){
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

        // convertView is ignored, so scrolling keeps creating fresh rows. With a null root, the
        // layout_ attributes on the layout's root element are not applied when it is inflated.
        View view = inflater.inflate(R.layout.inflate_layout_info,null);

        EditText input_bln = view.findViewById(R.id.input_bulan_tahun);
        EditText input_stand_meter = view.findViewById(R.id.input_stand_meter);
        EditText input_non_subsidi = view.findViewById(R.id.input_non_subsidi);

        HashMap<String,String> hm = data.get(position);
        // A key missing from the map yields null, which TextView shows as empty text.
        input_bln.setText(hm.get("detail1"));
        input_stand_meter.setText(hm.get("detail2"));
        input_non_subsidi.setText(hm.get("detail3"));

        // Disabling the fields makes them display-only, so the user cannot edit the values shown.
        input_bln.setEnabled(false);
        input_stand_meter.setEnabled(false);
        input_non_subsidi.setEnabled(false);

        return view;
    }
}
