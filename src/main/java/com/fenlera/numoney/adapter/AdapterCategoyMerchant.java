/*
 * Binds a list of ModelCategory rows to a RecyclerView grid. onCreateViewHolder inflates
 * item_category_merchant, and MyViewHolder looks up the icon and name views once per cell.
 * onBindViewHolder then fills those cached views for each position, with Glide loading the icon.
 */
package com.fenlera.numoney.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlera.numoney.R;
import com.fenlera.numoney.models.ModelCategory;

import java.util.ArrayList;

/**
 * Merchant category grid cells: the category icon (MCT_ICON) and name (MCT_NAME). Clicks are
 * handled by the screen through a RecyclerItemClickListener.
 */
public class AdapterCategoyMerchant extends RecyclerView.Adapter<AdapterCategoyMerchant.MyViewHolder> {

    /**
     * The empty list is only a default; the constructor always replaces it with the caller's list.
     */
    private ArrayList<ModelCategory> data = new ArrayList<>();
    private Context context;

    public AdapterCategoyMerchant(Context context, ArrayList<ModelCategory> data) {
        this.context = context;
        // The caller's list itself, so rows it adds show after notifyDataSetChanged.
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_merchant, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ModelCategory item = data.get(position);
        holder.tvName.setText(item.getMctName());

        // The placeholder is set on every bind, so a recycled cell shows the default image rather
        // than the previous row's icon while the new one loads; a failed load also ends on the
        // default image.
        Glide.with(context).load(item.getMctIcon())
                .placeholder(R.drawable.img_default_merchant)
                .error(R.drawable.img_default_merchant)
                .into(holder.imgIcon);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the two looked-up views so binding does not search the cell's view tree each time.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView tvName;

        public MyViewHolder(View v) {
            super(v);
            imgIcon = v.findViewById(R.id.img_icon_category);
            tvName = v.findViewById(R.id.tv_name_category);
        }
    }
}
