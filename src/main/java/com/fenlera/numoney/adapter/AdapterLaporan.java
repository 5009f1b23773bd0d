/*
 * Binds a list of ItemLaporan records to list rows, each showing a success or failure label, the
 * type, the date and the amount formatted by TmoneyRupiah.convert. getView inflates a row once and
 * keeps its four TextViews in a LaporanHolder stored as the view's tag. When the framework passes
 * back a recycled row, getView reuses that holder instead of searching the layout again.
 */
package com.fenlera.numoney.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlera.numoney.R;
import com.fenlera.numoney.models.ItemLaporan;
import com.fenlera.numoney.tool.TmoneyRupiah;

import java.util.ArrayList;

public class AdapterLaporan extends ArrayAdapter<ItemLaporan> {

    Context context;
    int layoutResourceId;
    ArrayList<ItemLaporan> data = null;

    public AdapterLaporan(Context context, int layoutResourceId, ArrayList<ItemLaporan> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LaporanHolder holder;

        if (row == null) {
            // The context must be an Activity, because it is cast to get its layout inflater.
            // Passing attachToRoot as false lets the list attach the row itself.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new LaporanHolder();
            holder.textid = row.findViewById(R.id.textid);
            holder.texttype = row.findViewById(R.id.texttype);
            holder.texttanggal = row.findViewById(R.id.texttanggal);
            holder.textjumlah = row.findViewById(R.id.textjumlah);
            row.setTag(holder);

        }else{ holder = (LaporanHolder) row.getTag(); }

        ItemLaporan itemLaporan = getItem(position);

        // Only the exact, case-sensitive string Berhasil counts as success; any other detail, such
        // as berhasil, shows GAGAL in red. Both branches set the color, so a recycled row never
        // keeps the previous item's color. The detail must not be null.
        if(itemLaporan.getDetail().equals("Berhasil")){
            holder.textid.setTextColor(Color.parseColor("#8EC93B"));
            holder.textid.setText("BERHASIL");
        }else{
            holder.textid.setTextColor(Color.parseColor("#DE504C"));
            holder.textid.setText("GAGAL");
        }

        holder.texttype.setText(itemLaporan.getType());
        holder.texttanggal.setText(itemLaporan.getTanggal());

        holder.textjumlah.setText(TmoneyRupiah.convert(itemLaporan.getJumlah()));

        return row;
    }

    static class LaporanHolder {

        public TextView textid,texttype,texttanggal,textjumlah;

    }
}
