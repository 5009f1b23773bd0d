/*
 * Supplies a ViewPager with one image page per Promo in the list it was given, and opens that
 * promo's detail screen when a page's image is tapped. instantiateItem inflates pager_item, loads
 * the promo image with Glide, adds the page to the container and returns the view itself as the
 * page key. isViewFromObject and destroyItem rely on that key by comparing against it and removing
 * that same view.
 */
package com.fenlera.numoney.promomerchant;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlera.numoney.R;
import com.fenlera.numoney.models.Promo;

import java.util.ArrayList;

/**
 * MerchantKami's promo pager: one image per promo (MCP_IMAGES). Tapping a page opens
 * PromoMerchantActivity with the extras "imgurl" and "MCP_ID".
 */
public class PromoPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Held by reference, so getCount follows the caller's list.
     */
    private ArrayList<Promo> promoList;

    public PromoPagerAdapter(Context mContext, ArrayList<Promo> promoList) {
        this.mContext = mContext;
        this.promoList = promoList;
    }

    @Override
    public int getCount() {
        return promoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);
        ImageView img = view.findViewById(R.id.img_pager_item);

        // Declared final so the click listener captures this page's promo rather than a position
        // looked up later.
        final Promo promo = promoList.get(position);

        Glide.with(mContext)
                .load(promo.getMcpImage())
                .placeholder(R.drawable.img_default_merchant)
                .error(R.drawable.img_default_merchant)
                .into(img);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PromoMerchantActivity.class);
                // Passes along the image already shown here, so PromoMerchantActivity can display
                // it before its own request returns.
                i.putExtra("imgurl", promo.getMcpImage());
                i.putExtra("MCP_ID", promo.getMcpId());
                mContext.startActivity(i);
            }
        });

        // The page must be attached here, because a PagerAdapter's instantiateItem is responsible
        // for adding its view to the container.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
