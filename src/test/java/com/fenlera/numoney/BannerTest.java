/*
 * Signs in, waits for the banner pager to get its adapter, and taps pages by index, following the
 * activity each tap starts. The index order matches the feed in the class comment. The second test
 * compares the full account with the basic one.
 */
package com.fenlera.numoney;

import android.support.v4.view.ViewPager;

import com.fenlera.numoney.bayartagihan.TagihanFinpayActivity;
import com.fenlera.numoney.belipulsa.BeliPulsaActivity;
import com.fenlera.numoney.belipulsa.TopUpGoPayActivity;
import com.fenlera.numoney.promomerchant.PromoMerchantActivity;
import com.fenlera.numoney.transfer.TransferTmoneyActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's banners, filled from the promotion feed (promos.tsv, in this order: 0
 * MENU#PEMBELIAN, 1 MENU#TRANSFER#P2P, 2 MENU#FINPAY, 3 a promotion's text, 4
 * MENU#SIDEBAR#UPGRADEAKUN, 5 MENU#PEMBELIAN#TOPUPGOPAYCUSTOMER).
 */
public class BannerTest extends AppTestBase {

    @Test
    public void aBannerOpensItsScreenOrItsPromotion() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        ViewPager banners = banners(main);
        // One page for each feed entry, six in all.
        assertEquals(6, banners.getAdapter().getCount());

        tap(banners, 0);
        follow(BeliPulsaActivity.class);
        tap(banners, 2);
        follow(TagihanFinpayActivity.class);
        tap(banners, 1);
        follow(TransferTmoneyActivity.class);

        // A promotion banner opens the promotion screen with the promotion's id as the MCP_ID
        // extra. Its headline is filled only after the screen opens, so the test waits for it.
        tap(banners, 3);
        PromoMerchantActivity promo = follow(PromoMerchantActivity.class);
        assertEquals("PRM004", promo.getIntent().getStringExtra("MCP_ID"));
        waitUntil(() -> !text(promo, R.id.tv_headline).isEmpty());
        assertEquals("Diskon 20% Kopi Nusantara", text(promo, R.id.tv_headline));
    }

    /** GO-PAY and transfers open only for a full account (type "2"), the upgrade only for a basic one (type "1"). */
    @Test
    public void theAccountTypeDecidesWhichBannersOpen() {
        MainActivity full = signIn("budi@example.com", "Rahasia123");
        tap(banners(full), 5);
        follow(TopUpGoPayActivity.class);
        tap(banners(full), 4);
        // Nothing was started: the upgrade banner does nothing for a full account.
        assertNull(shadowOf(app).getNextStartedActivity());

        MainActivity basic = signIn("sari@example.com", "Dasar1234");
        tap(banners(basic), 4);
        follow(UpgradeAkunActivity.class);
        // The top-up banner and the transfer banner both do nothing for a basic account; the
        // single null check below proves neither tap started an activity.
        tap(banners(basic), 5);
        tap(banners(basic), 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private ViewPager banners(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_banner);
        // The adapter is set only once the feed has been received.
        waitUntil(() -> pager.getAdapter() != null);
        return pager;
    }

    private void tap(ViewPager banners, int index) {
        MerchantTest.tapPage(this, banners, index);
    }
}
