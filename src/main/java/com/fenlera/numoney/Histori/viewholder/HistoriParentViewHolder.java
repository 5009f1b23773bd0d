/*
 * Holds one parent row of the expandable history list. It caches the row's four text views and its
 * arrow button when the holder is created. It overrides setExpanded so the arrow rotates 180
 * degrees when the row opens and back to 0 when it closes.
 */
package com.fenlera.numoney.Histori.viewholder;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.fenlera.numoney.R;

public class HistoriParentViewHolder extends ParentViewHolder {
    public TextView tv_trans_title, tv_trans_time, tv_status, tv_detail;
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;
    /**
     * Evaluated once when the class loads, from the running device's API level.
     */
    private static final boolean HONEYCOMB_AND_ABOVE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public ImageButton bt_arrow;

    public HistoriParentViewHolder(View itemView) {
        super(itemView);
        tv_trans_title = itemView.findViewById(R.id.tv_trans_title);
        tv_trans_time = itemView.findViewById(R.id.tv_trans_time);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_detail = itemView.findViewById(R.id.tv_detail);
        bt_arrow = itemView.findViewById(R.id.bt_arrow);
    }

    /**
     * View.setRotation needs API level 11, and the HONEYCOMB_AND_ABOVE check below guards the
     * call, so the lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
        // The library's own expansion state is updated first, then the arrow is turned to match
        // it.
        super.setExpanded(expanded);

        if (HONEYCOMB_AND_ABOVE) {
            if (expanded) {
                bt_arrow.setRotation(ROTATED_POSITION);
            } else {
                bt_arrow.setRotation(INITIAL_POSITION);
            }
        }
    }
}
