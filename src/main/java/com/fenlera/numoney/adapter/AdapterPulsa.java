/*
 * Feeds a fixed ItemPulsa array to a ListView through ArrayAdapter. getView reuses a recycled row
 * when one is given, or inflates the layout passed to the constructor. It then writes the item's
 * icon, title and a status-based text colour into that row.
 */
package com.fenlera.numoney.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlera.numoney.R;
import com.fenlera.numoney.models.ItemPulsa;

/**
 * The icon-and-title menu rows of the purchase, bill, transfer and top-up guide lists. A row whose
 * status is "disable" is drawn greyed out.
 */
public class AdapterPulsa extends ArrayAdapter<ItemPulsa> {

    Context context;
    int layoutResourceId;
    ItemPulsa[] data;

    public AdapterPulsa(Context context, int layoutResourceId, ItemPulsa[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The context must be an Activity; any other Context fails this cast with a
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        ImageView imgIcon = row.findViewById(R.id.imgIcon);
        TextView txtTitle = row.findViewById(R.id.txtTitle);

        ItemPulsa item = data[position];
        imgIcon.setImageResource(item.icon);
        txtTitle.setText(item.title);
        // Both colours are set explicitly so a reused row never keeps the previous item's colour.
        // The match is exact and case-sensitive: only "disable" gives grey, any other status gives
        // dark grey, and a null status throws.
        txtTitle.setTextColor(item.status.equals("disable") ? Color.parseColor("#9E9E9E") : Color.parseColor("#424242"));

        return row;
    }
}
