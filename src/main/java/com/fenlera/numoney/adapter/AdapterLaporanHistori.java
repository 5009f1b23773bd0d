/*
 * Fills history rows from Histori objects: a title, a time, a status label colored by its value,
 * and a detail column. The detail column shows either the raw detail text or the eup amount
 * formatted as rupiah.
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

import com.fenlera.numoney.Histori.model.Histori;
import com.fenlera.numoney.R;
import com.fenlera.numoney.tool.TmoneyRupiah;

import java.util.ArrayList;

/**
 * History list adapter. Rows are recycled through the HistoriHolder kept in each view's tag.
 */
public class AdapterLaporanHistori extends ArrayAdapter<Histori> {
    Context context;
    int layoutResourceId;
    ArrayList<Histori> data = null;

    public AdapterLaporanHistori(Context context, int layoutResourceId, ArrayList<Histori> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HistoriHolder holder = null;

        if (row == null) {
            // The context passed in must be an Activity, because it is cast to get the layout
            // inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new HistoriHolder();
            holder.trans_title = row.findViewById(R.id.tv_trans_title);
            holder.trans_time = row.findViewById(R.id.tv_trans_time);
            holder.status = row.findViewById(R.id.tv_status);
            holder.detail = row.findViewById(R.id.tv_detail);
            row.setTag(holder);
        } else {
            holder = (HistoriHolder) row.getTag();
        }

        Histori obj = getItem(position);
        holder.trans_title.setText(obj.getTrans_title());
        holder.trans_time.setText(obj.getTrans_time());
        holder.status.setText(obj.getStatus());
        // Status matching ignores case: berhasil, BERHASIL or TERBAYAR give green, and gagal gives
        // red. The status text itself is shown as received. The final grey branch is needed
        // because a recycled row would otherwise keep the last item's color.
        if (obj.getStatus().equalsIgnoreCase("BERHASIL") || obj.getStatus().equalsIgnoreCase("TERBAYAR")){
            holder.status.setTextColor(Color.parseColor("#8cc63e"));
        } else if (obj.getStatus().equalsIgnoreCase("GAGAL")){
            holder.status.setTextColor(Color.parseColor("#ef4c48"));
        } else {
            holder.status.setTextColor(Color.parseColor("#424242"));
        }

        // Only the exact code PAYMENT_CODE shows the detail string. Every other code, including
        // payment_code in lower case, shows the eup value formatted by TmoneyRupiah.convert. Both
        // trans_code and status must be non-null for these comparisons.
        if (obj.getTrans_code().equals("PAYMENT_CODE")){
            holder.detail.setText(obj.getDetail());
        } else {
            holder.detail.setText(TmoneyRupiah.convert(obj.getEup()));
        }

        return row;
    }

    static class HistoriHolder {
        public TextView trans_title,trans_time,status,detail;
    }
}
