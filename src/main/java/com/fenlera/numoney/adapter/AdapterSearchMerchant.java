/*
 * Lists merchant search results in a RecyclerView, each card showing a name, an address, a
 * distance and a Glide-loaded image, using the item_search_merchant layout. onCreateViewHolder
 * inflates the card, and MyViewHolder finds its views once. onBindViewHolder copies the fields of
 * the ModelMerchant at that position into those views. The list passed in is stored as is, so the
 * caller's changes appear after it notifies the adapter.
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

public class AdapterSearchMerchant extends RecyclerView.Adapter<AdapterSearchMerchant.MyViewHolder> {

    private ArrayList<ModelMerchant> data = new ArrayList<>();
    private Context context;
    private String iconCategory;

    public AdapterSearchMerchant(Context ctx,ArrayList<ModelMerchant> data){
        this.context = ctx;
        this.data = data;
        this.iconCategory= iconCategory;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_merchant, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ModelMerchant item = data.get(position);
        holder.tvNamaMerchanty.setText(item.getMCL_NAME());
        holder.tvAlamatMerchanty.setText(item.getMCL_ADDRESS());
        // The distance is displayed unchanged; nothing adds a suffix or hides the view.
        holder.tvJarakMerchanty.setText(item.getMCL_DISTANCE());

        System.out.println(item.getMCL_IMAGES());

        // Glide cancels any earlier load bound to this ImageView before starting this one, so a
        // recycled card does not receive the previous merchant's image.
        Glide.with(context).load(item.getMCL_IMAGES()).into(holder.imgMerchant);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvKotaMerchanty;
        private ImageView imgMerchant;
        private TextView tvNamaMerchanty;
        private TextView tvAlamatMerchanty;
        private TextView tvJarakMerchanty;

        /**
         * Looks up the views by this layout's own ids (gambar, tv_nama, tv_alamat and tv_jarak),
         * which differ from the ids used by the other merchant adapters.
         */
        public MyViewHolder(View v){
            super(v);
            imgMerchant = v.findViewById(R.id.gambar);
            tvNamaMerchanty= v.findViewById(R.id.tv_nama);
            tvAlamatMerchanty= v.findViewById(R.id.tv_alamat);
            tvJarakMerchanty= v.findViewById(R.id.tv_jarak);
        }
    }
}
