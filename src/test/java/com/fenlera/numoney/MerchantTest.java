/*
 * Robolectric tests that drive the merchant screens end to end: each test signs in, opens the
 * merchant home from the main menu, and follows the activities it starts by tapping rows, pager
 * pages, search boxes and buttons. Assertions read the rendered views and the intents started, so
 * the expected names, distances and counts come from the merchant data served to the app. Loading
 * is asynchronous, so every step that depends on data first waits on a visible condition, such as
 * rows laid out, a text filled in or a cursor replaced. The row helper scrolls a row into view
 * before any read or tap of it.
 */
package com.fenlera.numoney;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlera.numoney.promomerchant.CategoriesMerchantActivity;
import com.fenlera.numoney.promomerchant.DetailMerchantActivity;
import com.fenlera.numoney.promomerchant.ListMerchantActivity;
import com.fenlera.numoney.promomerchant.MapMerchantActivity;
import com.fenlera.numoney.promomerchant.MerchantKami;
import com.fenlera.numoney.promomerchant.NearbyMerchantActivity;
import com.fenlera.numoney.promomerchant.PromoMerchantActivity;
import com.fenlera.numoney.promomerchant.SearchMerchantActivity;
import com.fenlera.numoney.tool.PreferencesHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant jobs, each from the home screen's "Merchant Kami" row, against merchants.tsv. */
public class MerchantTest extends AppTestBase {

    @Test
    public void merchantHomeShowsPromotionsRecommendedMerchantsAndSuggestions() {
        MerchantKami home = openMerchantHome();
        // Six promotion pages in the pager; the recommended list shows merchant names in upper
        // case, unlike the detail screen and the suggestions.
        assertEquals(6, pager(home).getAdapter().getCount());
        assertEquals(Arrays.asList("KOPI NUSANTARA", "WARUNG SATE PAK AMAT", "APOTEK SEHAT SELALU", "KOPI PRIANGAN"),
                rows(home, R.id.rv, R.id.tv_merchant));

        // Suggestions match the typed text anywhere in the name, ignoring case: "ko" matches
        // inside words such as Bioskop and Toko as well as at the start of Kopi, giving five;
        // "kopi" narrows it to two.
        assertEquals(Arrays.asList("Bioskop Layar Emas", "Kopi Nusantara", "Toko Buku Cerdas", "Kopi Priangan",
                "Toko Oleh-Oleh Surabaya"), suggest(home, "ko"));
        assertEquals(Arrays.asList("Kopi Nusantara", "Kopi Priangan"), suggest(home, "kopi"));
        // Calls the suggestion listener directly with position 1, the second suggestion of the
        // latest query, which opens that merchant's detail.
        searchBox(home).getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("Kopi Priangan", text(detail(), R.id.tv_nama_merchant));

        // Row 2 of the recommended list is the third merchant; a tap on it opens its detail.
        tapRow(home.findViewById(R.id.rv), 2);
        assertEquals("Apotek Sehat Selalu", text(detail(), R.id.tv_nama_merchant));
    }

    @Test
    public void merchantDetailCallsMapsAndPaysByQr() {
        MerchantKami home = openMerchantHome();
        tapRow(home.findViewById(R.id.rv), 0);
        DetailMerchantActivity detail = detail();
        assertEquals("Kopi Nusantara", detail.getTitle().toString());
        assertEquals("Jl. Medan Merdeka Selatan No. 5, Jakarta Pusat", text(detail, R.id.tv_alamat_merchant));
        assertEquals("Jam Buka: 07:00", text(detail, R.id.tv_jam_buka));
        // Only the suffix is checked here because the number depends on the point distances are
        // measured from, which distancesAreMeasuredFromTheDevicePoint covers.
        assertTrue(text(detail, R.id.tv_jarak_merchant).endsWith(" km Dari Lokasi Anda"));
        assertEquals("Kuliner", text(detail, R.id.tv_kategori));
        assertEquals("Diskon 20% untuk setiap pembelian kopi dengan Pay by QR.", text(detail, R.id.tv_promo).trim());
        View badge = detail.findViewById(R.id.img_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge is identified by the drawable resource it was created from, as recorded by the
        // shadow.
        assertEquals(R.drawable.badgediscountmerchant_g20, shadowOf(badge.getBackground()).getCreatedFromResId());

        click(detail, R.id.btn_tlp);
        // The phone button hands the number to the dialer as a tel: URI with ACTION_DIAL.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0213456789", dial.getDataString());

        // Registered first so that a geo: VIEW intent has an activity to resolve to when the map
        // screen starts it.
        installMapApp();
        click(detail, R.id.btn_map);
        follow(MapMerchantActivity.class);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The point is the merchant's latitude and longitude, repeated in q= with the name as its
        // label and spaces percent-encoded as %20.
        assertEquals("geo:-6.1801,106.8272?q=-6.1801,106.8272(Kopi%20Nusantara)", map.getDataString());

        click(detail, R.id.btn_pybyqr);
        // Pay by QR goes through the PIN screen first.
        follow(DimoPinActivity.class);
    }

    @Test
    public void nearbyMerchantsOpenTheirDetail() {
        MerchantKami home = openMerchantHome();
        click(home, R.id.card_nearby);
        NearbyMerchantActivity nearby = follow(NearbyMerchantActivity.class);
        // The nearby list loads asynchronously; listed stays 0 until rows are laid out.
        waitUntil(() -> listed(nearby, R.id.rv_nearby) > 0);
        assertEquals("KOPI NUSANTARA", rows(nearby, R.id.rv_nearby, R.id.tv_merchant).get(0));
        tapRow(nearby.findViewById(R.id.rv_nearby), 0);
        assertEquals("Kopi Nusantara", text(detail(), R.id.tv_nama_merchant));
    }

    @Test
    public void aCategoryListsItsMerchants() {
        MerchantKami home = openMerchantHome();
        click(home, R.id.card_category);
        CategoriesMerchantActivity categories = follow(CategoriesMerchantActivity.class);
        waitUntil(() -> listed(categories, R.id.rv_categories) > 0);
        // Four categories in this order; row 1 tapped below is the second one.
        assertEquals(Arrays.asList("Kuliner", "Belanja", "Kesehatan", "Hiburan"),
                rows(categories, R.id.rv_categories, R.id.tv_name_category));

        tapRow(categories.findViewById(R.id.rv_categories), 1);
        ListMerchantActivity list = follow(ListMerchantActivity.class);
        waitUntil(() -> listed(list, R.id.rv_merchant) > 0);
        assertEquals("Belanja", text(list, R.id.tv_category));
        assertEquals(Arrays.asList("Toko Buku Cerdas", "Toko Oleh-Oleh Surabaya"),
                rows(list, R.id.rv_merchant, R.id.tv_nama_merchant));
        tapRow(list.findViewById(R.id.rv_merchant), 1);
        assertEquals("Toko Oleh-Oleh Surabaya", text(detail(), R.id.tv_nama_merchant));
    }

    @Test
    public void searchShowsTheMerchantsFound() {
        MerchantKami home = openMerchantHome();
        click(home, R.id.card_category);
        CategoriesMerchantActivity categories = follow(CategoriesMerchantActivity.class);
        ((SearchView) categories.findViewById(R.id.sv)).setQuery("sate", true);
        SearchMerchantActivity found = follow(SearchMerchantActivity.class);
        waitUntil(() -> listed(found, R.id.rv_search) > 0);
        assertEquals("Hasil pencarian \"sate\"", text(found, R.id.tv_query));
        assertEquals(Arrays.asList("Warung Sate Pak Amat"), rows(found, R.id.rv_search, R.id.tv_nama));
        // Search rows show the bare distance, without the suffix used on the nearby and detail
        // screens.
        assertEquals("1.2 km", rows(found, R.id.rv_search, R.id.tv_jarak).get(0));
        tapRow(found.findViewById(R.id.rv_search), 0);
        assertEquals("Warung Sate Pak Amat", text(detail(), R.id.tv_nama_merchant));
    }

    @Test
    public void aPromotionOpensFromTheMerchantHomePager() {
        MerchantKami home = openMerchantHome();
        // Page 3 is the fourth promotion; tapPage waits until it is the page in view before
        // tapping.
        tapPage(pager(home), 3);
        PromoMerchantActivity promo = follow(PromoMerchantActivity.class);
        // The promotion loads after the screen opens, so the headline is waited for before
        // reading.
        waitUntil(() -> !text(promo, R.id.tv_headline).isEmpty());
        assertEquals("Diskon 20% Kopi Nusantara", text(promo, R.id.tv_headline));
        assertEquals("Berlaku 2026-12-01 s/d 2027-01-31", text(promo, R.id.tv_periode));
        assertEquals("Diskon 20% untuk setiap pembelian kopi dengan Pay by QR.", text(promo, R.id.tv_desc).trim());
    }

    /**
     * Distances are measured from the point the screen sends: the default point (central Jakarta)
     * while no fix is stored, else the stored fix; nearby lists only what lies within 10 km,
     * nearest first, in metres under 1 km; the detail shows the distance from the same point.
     */
    @Test
    public void distancesAreMeasuredFromTheDevicePoint() {
        MerchantKami home = openMerchantHome();
        click(home, R.id.card_nearby);
        NearbyMerchantActivity nearby = follow(NearbyMerchantActivity.class);
        waitUntil(() -> listed(nearby, R.id.rv_nearby) > 0);
        // Five merchants in range of the default point, sorted by distance.
        assertEquals(Arrays.asList("KOPI NUSANTARA", "WARUNG SATE PAK AMAT", "BIOSKOP LAYAR EMAS", "TOKO BUKU CERDAS",
                "APOTEK SEHAT SELALU"), rows(nearby, R.id.rv_nearby, R.id.tv_merchant));
        // The nearest, 614 m, is under 1 km and so is shown in whole metres; the others are in km
        // to one decimal, such as 1.2 km.
        assertEquals(Arrays.asList("614 m Dari Lokasi Anda", "1.2 km Dari Lokasi Anda", "2.2 km Dari Lokasi Anda",
                "2.4 km Dari Lokasi Anda", "3.6 km Dari Lokasi Anda"), rows(nearby, R.id.rv_nearby, R.id.tv_jarak_merchant));
        // Row 4, the farthest, shows the same distance on its detail screen.
        tapRow(nearby.findViewById(R.id.rv_nearby), 4);
        assertEquals("3.6 km Dari Lokasi Anda", text(detail(), R.id.tv_jarak_merchant));

        // The point is stored as strings under LAT and LON; a nearby screen opened after this
        // measures from it instead.
        new PreferencesHelper(app).savePreferences("LAT", "-6.9175");
        new PreferencesHelper(app).savePreferences("LON", "107.6");
        // A new nearby screen is opened from the same home so that it reads the stored point.
        click(home, R.id.card_nearby);
        NearbyMerchantActivity inBandung = follow(NearbyMerchantActivity.class);
        waitUntil(() -> listed(inBandung, R.id.rv_nearby) > 0);
        // From the new point only one merchant is in range, 1.1 km away.
        assertEquals(Arrays.asList("1.1 km Dari Lokasi Anda"), rows(inBandung, R.id.rv_nearby, R.id.tv_jarak_merchant));
    }

    /** A merchant with no phone, hours, promotion or discount: grey phone that dials nothing, dashes, no badge. */
    @Test
    public void aMerchantWithoutPhoneHoursPromoOrDiscountShowsNone() {
        MerchantKami home = openMerchantHome();
        // Row 1 of the recommended list is the merchant that has none of these fields.
        tapRow(home.findViewById(R.id.rv), 1);
        DetailMerchantActivity detail = detail();
        assertEquals("Jam Buka: -", text(detail, R.id.tv_jam_buka));
        assertEquals("-", text(detail, R.id.tv_promo));
        assertEquals(View.GONE, detail.findViewById(R.id.img_badge).getVisibility());
        View phone = detail.findViewById(R.id.btn_tlp);
        assertEquals(R.drawable.ic_phone_grey, shadowOf(phone.getBackground()).getCreatedFromResId());
        // Tapping the grey phone starts no activity at all.
        phone.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Signs in and opens the merchant home, location access granted. */
    private MerchantKami openMerchantHome() {
        // Granted before sign-in so that location access is already held when the merchant screens
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        // Menu row 8 is the merchant entry.
        shadowOf((ListView) main.findViewById(R.id.lvmenu)).performItemClick(8);
        MerchantKami home = follow(MerchantKami.class);
        // Waits for both the pager's adapter and at least one recommended row, since callers read
        // both straight away.
        waitUntil(() -> pager(home).getAdapter() != null && listed(home, R.id.rv) > 0);
        return home;
    }

    /** The detail screen just started, once its merchant has loaded. */
    private DetailMerchantActivity detail() {
        DetailMerchantActivity detail = follow(DetailMerchantActivity.class);
        // The category text is empty until the merchant has loaded, so it serves as the signal.
        waitUntil(() -> !text(detail, R.id.tv_kategori).isEmpty());
        return detail;
    }

    private static ViewPager pager(Activity activity) {
        // R.id.pager is a container whose first child is the ViewPager, so that child is returned.
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(0);
    }

    private static AutoCompleteTextView searchBox(MerchantKami home) {
        // The SearchView's inner text field, found by the AppCompat id; its item click listener is
        // what a tapped suggestion calls.
        return (AutoCompleteTextView) home.findViewById(R.id.sv).findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }

    /** Types the text into the merchant home's search box and returns the names suggested for it. */
    private List<String> suggest(MerchantKami home, String text) {
        SearchView box = (SearchView) home.findViewById(R.id.sv);
        // Kept so the wait below can tell, by identity, when the adapter has been given the cursor
        // for this query.
        Cursor before = box.getSuggestionsAdapter().getCursor();
        // Expands the search view so it takes the query.
        box.setIconified(false);
        // false fills in the query without submitting it, so only suggestions are fetched.
        box.setQuery(text, false);
        waitUntil(() -> box.getSuggestionsAdapter().getCursor() != before);
        Cursor rows = box.getSuggestionsAdapter().getCursor();
        List<String> names = new ArrayList<String>();
        // Walks the whole cursor and collects the name column of each row in cursor order.
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            names.add(rows.getString(rows.getColumnIndex("name")));
        }
        return names;
    }

    private static int listed(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Zero until the adapter has items and the RecyclerView has laid out child views; five
        // items not yet laid out give 0, not 5.
        return list.getAdapter().getItemCount() == 0 ? 0 : list.getChildCount();
    }

    /** The text of one view of each row, in list order, scrolling to each as a user does. */
    private List<String> rows(Activity activity, int listId, int fieldId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> texts = new ArrayList<String>();
        // Each index goes through row, so rows off screen are scrolled in and bound before their
        // text is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(fieldId)).getText().toString());
        }
        return texts;
    }

    /** The row's view, scrolled into sight and laid out. */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Waits until the layout after the scroll has run and a holder exists for the position; an
        // earlier read would get null.
        waitUntil(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row as a finger does: down and up on it. */
    private void tapRow(View view, int position) {
        RecyclerView list = (RecyclerView) view;
        View row = row(list, position);
        // Centre of the row in the list's own coordinates, since the row's left and top are
        // relative to its parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap rather than a drag, so the
        // list's own touch handling opens the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Swipes the pager to the page and taps its picture. */
    static void tapPage(AppTestBase test, ViewPager pager, int page) {
        // false jumps straight to the page without a smooth scroll.
        pager.setCurrentItem(page, false);
        // A one-element array so that the lambda can record the page it finds.
        View[] shown = new View[1];
        test.waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The page in view is the laid-out child whose left edge equals the pager's scroll
                // offset.
                if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) shown[0] = child;
            }
            return shown[0] != null;
        });
        // Taps the picture on the page in view.
        shown[0].findViewById(R.id.img_pager_item).performClick();
    }

    private void tapPage(ViewPager pager, int page) {
        tapPage(this, pager, page);
    }

    /** The device has a map app that opens geo: points. */
    private void installMapApp() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        // Adds the map activity to the shadow package manager and gives it a filter for VIEW
        // intents with the geo scheme; the DEFAULT category is needed for an implicit intent to
        // match.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
    }
}
