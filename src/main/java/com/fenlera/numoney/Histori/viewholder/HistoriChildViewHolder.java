/*
 * Holds one child row view for the expandable list and looks up its single TextView once, when the
 * holder is created.
 */
package com.fenlera.numoney.Histori.viewholder;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.fenlera.numoney.R;

public class HistoriChildViewHolder extends ChildViewHolder {

    public TextView tv_test;

    public HistoriChildViewHolder(View itemView) {
        super(itemView);
        tv_test = itemView.findViewById(R.id.tv_test);
    }
}
