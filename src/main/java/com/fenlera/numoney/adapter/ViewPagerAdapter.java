/*
 * Pages a list of Banner objects, one image page each, loaded with Glide, with a default merchant
 * drawable shown while loading and on error. A tap strips HTML tags from the banner description
 * and splits it on '#'. If the first segment is exactly "MENU", the whole string picks an activity
 * to start. Any other description opens the promo merchant screen with the banner's image URL and
 * id. The typeId field gates some targets: "1" allows account upgrade but blocks GoPay top-up and
 * transfers, any other non-null value does the reverse, and null blocks all of them.
 * isViewFromObject and destroyItem cast the page object to LinearLayout, so the pager_item
 * layout's root must be a LinearLayout.
 */
package com.fenlera.numoney.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlera.numoney.CaraTambahSaldoActivity;
import com.fenlera.numoney.DimoPinActivity;
import com.fenlera.numoney.R;
import com.fenlera.numoney.UbahPasswordActivity;
import com.fenlera.numoney.UbahPinActivity;
import com.fenlera.numoney.UpgradeAkunActivity;
import com.fenlera.numoney.bayartagihan.BayarTagihanActivity;
import com.fenlera.numoney.bayartagihan.TagihanBpjsActivity;
import com.fenlera.numoney.bayartagihan.TagihanFinpayActivity;
import com.fenlera.numoney.bayartagihan.TagihanKartuKreditActivity;
import com.fenlera.numoney.bayartagihan.TagihanListrikActivity;
import com.fenlera.numoney.bayartagihan.TagihanPDAMActivity;
import com.fenlera.numoney.bayartagihan.TagihanTeleponActivity;
import com.fenlera.numoney.bayartagihan.TagihanTransportasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanTvActivity;
import com.fenlera.numoney.belipulsa.BeliPulsaActivity;
import com.fenlera.numoney.belipulsa.PulsaListrikActivity;
import com.fenlera.numoney.belipulsa.PulsaPonselActivity;
import com.fenlera.numoney.belipulsa.TopUpGoPayActivity;
import com.fenlera.numoney.belipulsa.VoucherGameActivity;
import com.fenlera.numoney.donasi.DonasiActivity;
import com.fenlera.numoney.models.Banner;
import com.fenlera.numoney.promomerchant.PromoMerchantActivity;
import com.fenlera.numoney.transfer.TransferActivity;
import com.fenlera.numoney.transfer.TransferBankActivity;
import com.fenlera.numoney.transfer.TransferTmoneyActivity;

import java.util.List;

// implementasi adapter untuk ViewPager
public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Read by position when a page is built and again when it is tapped, so a tap uses whatever
     * entry sits at that index at click time.
     */
    private List<Banner> mResources;
    private Context mContext;
    /**
     * Compared against "1" with String.matches. The pattern has no regex metacharacters, so it
     * acts as an exact match, and a null value skips every gated target.
     */
    String typeId;

    public ViewPagerAdapter(Context mContext, List<Banner> mResources, String typeId) {
        this.mContext = mContext;
        this.mResources = mResources;
        this.typeId = typeId;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-create every page on
        // notifyDataSetChanged. Pages therefore always show the current list, at the cost of
        // rebuilding all of them.
        return POSITION_NONE;
        //if you dont set this you will not see your data changes!
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the inflated page returned by instantiateItem, matched by identity.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Inflated with attachToRoot false, so the view is added to the container explicitly below
        // and returned as the page's key object.
        View view = layoutInflater.inflate(R.layout.pager_item, container, false);

        final ImageView img = view.findViewById(R.id.img_pager_item);
        String imgurl = mResources.get(position).getMcpImage();

        // Casting mContext to Activity means this adapter must be built with an Activity context,
        // or a ClassCastException is thrown. thumbnail(0.5f) shows a half-size version first, and
        // DiskCacheStrategy.ALL caches both the source and the resized image.
        Glide
                .with((Activity)mContext)
                .load(imgurl)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.img_default_merchant)
                .error(R.drawable.img_default_merchant)
                .into(img);

        // Needed because the view was inflated unattached; without it the page would stay empty.
        container.addView(view);

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The regex removes every run from '<' to the next '>'. For example,
                // "<p>MENU#DONASI</p>" becomes "MENU#DONASI".
                String desc =  mResources.get(position).getMcpDesc().replaceAll("\\<[^>]*>","");
                System.out.println("desc app: "+desc);
                // For example, "MENU#PEMBAYARAN#PLN" splits into ["MENU", "PEMBAYARAN", "PLN"]. An
                // empty description gives [""], which fails the "MENU" check and goes to the promo
                // branch.
                String[] arr = desc.split("#");
                if(arr[0].matches("MENU")) {
                    // Each test is a full-string match on literal text, so it acts as equality.
                    // "MENU#PEMBELIAN" only matches that exact string, never a longer one. A MENU
                    // description matching no branch, for example one with a trailing space, does
                    // nothing on tap.
                    if(desc.matches("MENU#PEMBELIAN#PULSATELEPONSELULER")){
                        Intent i = new Intent(mContext, PulsaPonselActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBELIAN#VOUCHERGAME")){
                        Intent i = new Intent(mContext, VoucherGameActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBELIAN#TOPUPGOPAYCUSTOMER")){
                        // GoPay top-up opens only for a non-null typeId other than "1".
                        if(typeId!=null && !typeId.matches("1")){
                            Intent i = new Intent(mContext, TopUpGoPayActivity.class);
                            mContext.startActivity(i);
                        }
                    }else if(desc.matches("MENU#PEMBELIAN")){
                        Intent i = new Intent(mContext, BeliPulsaActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN#TELEPON")){
                        Intent i = new Intent(mContext, TagihanTeleponActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN#PLN")){
                        Intent i = new Intent(mContext, TagihanListrikActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN#BPJS")){
                        Intent i = new Intent(mContext, TagihanBpjsActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN#TRANSPORTASI")){
                        Intent i = new Intent(mContext, TagihanTransportasiActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN#PDAM")){
                        Intent i = new Intent(mContext, TagihanPDAMActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN#TVBERBAYAR")){
                        Intent i = new Intent(mContext, TagihanTvActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN#KARTUKREDIT")){
                        Intent i = new Intent(mContext, TagihanKartuKreditActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PEMBAYARAN")){
                        Intent i = new Intent(mContext, BayarTagihanActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#SIDEBAR#UPGRADEAKUN")){
                        // Account upgrade is the reverse gate: it opens only when typeId is "1".
                        if(typeId!=null && typeId.matches("1")){
                            Intent i = new Intent(mContext, UpgradeAkunActivity.class);
                            mContext.startActivity(i);
                        }
                    }else if(desc.matches("MENU#SIDEBAR#CARATAMBAHSALDO")){
                        Intent i = new Intent(mContext,CaraTambahSaldoActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#SIDEBAR#UBAHPIN")){
                        Intent i = new Intent(mContext,UbahPinActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#SIDEBAR#UBAHPASSWORD")){
                        Intent i = new Intent(mContext,UbahPasswordActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#DONASI")){
                        Intent i = new Intent(mContext,DonasiActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#TOKENPLN")){
                        Intent i = new Intent(mContext, PulsaListrikActivity.class);
                        mContext.startActivity(i);
                    }else if(desc.matches("MENU#PAYBYQR")){
                            Intent i = new Intent(mContext,DimoPinActivity.class);
                            mContext.startActivity(i);
                    }else if(desc.matches("MENU#TRANSFER#P2P")) {
                        // The P2P and P2B transfer targets and the transfer menu below share the
                        // top-up gate, so they open only for a non-null typeId other than "1".
                        if(typeId!=null && !typeId.matches("1")){
                            Intent i = new Intent(mContext,TransferTmoneyActivity.class);
                            mContext.startActivity(i);
                        }
                    }else if(desc.matches("MENU#TRANSFER#P2B")) {
                        if(typeId!=null && !typeId.matches("1")){
                            Intent i = new Intent(mContext,TransferBankActivity.class);
                            mContext.startActivity(i);
                        }
                    }else if(desc.matches("MENU#TRANSFER")){
                        if(typeId!=null && !typeId.matches("1")){
                            Intent i = new Intent(mContext, TransferActivity.class);
                            mContext.startActivity(i);
                        }
                    }else if(desc.matches("MENU#FINPAY")){
                        Intent i = new Intent(mContext, TagihanFinpayActivity.class);
                        mContext.startActivity(i);
                    }
                }else{
                    // A non-MENU description opens the promo detail screen, passing the image URL
                    // under "imgurl" and the banner id under "MCP_ID".
                    Intent i = new Intent(mContext, PromoMerchantActivity.class);
                    i.putExtra("imgurl",imgurl);
                    i.putExtra("MCP_ID",mResources.get(position).getMcpId());
                    mContext.startActivity(i);
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added. This relies on the same LinearLayout root
        // as isViewFromObject.
        container.removeView((LinearLayout) object);
    }
}
