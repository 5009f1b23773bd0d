/*
 * Feeds a RecyclerView with merchant cards built from ModelMerchant items, each showing a name, an
 * address, a distance and an image fetched by Glide. onCreateViewHolder inflates
 * item_list_merchant, and MyViewHolder looks up its views once. onBindViewHolder then fills those
 * cached views for each position. The adapter keeps the caller's list object itself, so changes to
 * that list appear once the caller notifies the adapter.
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
import com.fenlera.numoney.models.ModelMerchant;

import java.util.ArrayList;

public class AdapterListMerchant extends RecyclerView.Adapter<AdapterListMerchant.MyViewHolder> {

    /**
     * The constructor replaces this with the caller's list; that list is stored, not copied.
     */
    private ArrayList<ModelMerchant> data = new ArrayList<>();
    private Context context;
    private String iconCategory;

    public AdapterListMerchant(Context ctx,ArrayList<ModelMerchant> data,String iconCategory){
        this.context = ctx;
        this.data = data;
        this.iconCategory= iconCategory;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_merchant, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ModelMerchant item = data.get(position);
        holder.tvNamaMerchanty.setText(item.getMCL_NAME());
        holder.tvAlamatMerchanty.setText(item.getMCL_ADDRESS());
        // The distance string is shown exactly as given, with no unit or suffix added.
        holder.tvJarakMerchanty.setText(item.getMCL_DISTANCE());

        System.out.println(item.getMCL_IMAGES());

        // Glide loads the value of getMCL_IMAGES into the image view. When a holder is reused,
        // Glide replaces any load still pending for that ImageView.
        Glide.with(context).load(item.getMCL_IMAGES()).into(holder.imgMerchant);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four views used during binding once per inflated row, so binding does not
     * search the layout again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvKotaMerchanty;
        private ImageView imgMerchant;
        private TextView tvNamaMerchanty;
        private TextView tvAlamatMerchanty;
        private TextView tvJarakMerchanty;

        public MyViewHolder(View v){
            super(v);
            imgMerchant = v.findViewById(R.id.img_merch);
            tvNamaMerchanty= v.findViewById(R.id.tv_nama_merchant);
            tvAlamatMerchanty= v.findViewById(R.id.tv_alamat_merchant);
            tvJarakMerchanty= v.findViewById(R.id.tv_jarak_merchant);
        }
    }
}
