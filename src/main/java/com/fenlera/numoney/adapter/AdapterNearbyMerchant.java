/*
 * Binds nearby merchants to RecyclerView cards. It shortens long names and addresses, shows the
 * distance only when one is present, and picks a discount badge image from the discount
 * percentage. Each bind sets visibility both ways, so a recycled card never keeps the previous
 * merchant's shown or hidden state. Images load through Glide, with a default merchant picture
 * shown while loading and on failure.
 */
package com.fenlera.numoney.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlera.numoney.R;
import com.fenlera.numoney.models.ModelMerchant;

import java.util.ArrayList;

public class AdapterNearbyMerchant extends RecyclerView.Adapter<AdapterNearbyMerchant.MyViewHolder> {

    private ArrayList<ModelMerchant> data = new ArrayList<>();
    private Context context;

    public AdapterNearbyMerchant(ArrayList<ModelMerchant> data,Context context){
        this.data = data;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_merchant_nearby, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ModelMerchant item = data.get(position);

        // Names longer than 20 characters are cut to their first 19 and given an ellipsis, and all
        // names are upper-cased. A 25-character name becomes 19 letters plus ..., while a name of
        // exactly 20 characters is shown whole.
        if (item.getMCL_NAME().length()>20) {
            holder.tv_merchant.setText(item.getMCL_NAME().substring(0, 19).toUpperCase()+"...");
        } else {
            holder.tv_merchant.setText(item.getMCL_NAME().toUpperCase());
        }

        // Addresses longer than 25 characters keep their first 24 plus ..., so a 30-character
        // address is shown as 27 characters.
        if (item.getMCL_ADDRESS().length()>25){
            holder.tv_alamat_merchant.setText(item.getMCL_ADDRESS().substring(0,24)+"...");
        } else {
            holder.tv_alamat_merchant.setText(item.getMCL_ADDRESS());
        }

        // A null distance hides the view. Otherwise the text gets the suffix Dari Lokasi Anda, and
        // visibility is restored for recycled cards.
        if (item.getMCL_DISTANCE()==null){
            holder.tv_jarak_merchant.setVisibility(View.GONE);
        } else {
            holder.tv_jarak_merchant.setVisibility(View.VISIBLE);
            holder.tv_jarak_merchant.setText(item.getMCL_DISTANCE()+" Dari Lokasi Anda");
        }

        holder.tv_disc.setText(item.getMCL_DISCOUNT()+"%");

        // Only the exact string 0 hides the badge, so a value such as 00 still shows it. Any other
        // value is parsed as an int and must be a plain integer such as 25.
        if (item.getMCL_DISCOUNT().equals("0")){
            holder.frame_badge.setVisibility(View.GONE);
        } else {
            holder.frame_badge.setVisibility(View.VISIBLE);
            int dis = Integer.parseInt(item.getMCL_DISCOUNT());
            // The range badges use strict bounds, so 20, 30, 40 and 50 fall through every range
            // here. For example, 25 gets the u30 badge and 55 gets the u60 badge.
            if (dis < 20){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_u20);
            } else if (dis > 20 && dis < 30){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_u30);
            } else if (dis > 30 && dis < 40){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_u40);
            } else if (dis > 40 && dis < 50){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_u50);
            } else if (dis > 50 && dis <= 60){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_u60);
            } else if (dis > 60 && dis <= 70){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_u70);
            }else if (dis > 70 && dis <= 90){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_u80);
            }

            // These exact values are checked after the ranges and override them. For example, 10
            // first matches the under-20 range and is then replaced by g10, while 20 through 50 in
            // steps of ten get only their g badge.
            if (dis == 10){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_g10);
            } else if (dis == 20){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_g20);
            } else if (dis == 30){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_g30);
            } else if (dis == 40){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_g40);
            } else if (dis == 50){
                holder.img_badge.setBackgroundResource(R.drawable.badgediscountmerchant_g50);
            }

        }

        // The same default drawable serves as both placeholder and error image, so a missing or
        // failing image URL still shows a picture.
        Glide.with(context).load(item.getMCL_IMAGES())
                .placeholder(R.drawable.img_default_merchant)
                .error(R.drawable.img_default_merchant)
                .into(holder.img_merchant);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds every view used during binding, each looked up once per inflated card.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_merchant,tv_alamat_merchant,tv_jarak_merchant,tv_disc;
        FrameLayout frame_badge;
        ImageView img_merchant,img_badge;


        public MyViewHolder(View v){
            super(v);

            tv_merchant = v.findViewById(R.id.tv_merchant);
            tv_alamat_merchant = v.findViewById(R.id.tv_alamat_merchant);
            tv_jarak_merchant = v.findViewById(R.id.tv_jarak_merchant);
            tv_disc = v.findViewById(R.id.tv_disc);
            frame_badge = v.findViewById(R.id.frame_badge);
            img_merchant = v.findViewById(R.id.img_merchant);
            img_badge = v.findViewById(R.id.img_badge);


        }
    }
}
