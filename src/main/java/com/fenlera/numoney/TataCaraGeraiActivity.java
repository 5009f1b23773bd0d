/*
 * Builds, by hand, a three-level collapsible guide to topping up balance at outlets: outlet
 * headers, method headers under each outlet, and numbered steps under each method. onCreate fills
 * ItemList step lists, wraps them in SubCategory objects and wraps those in TataCara outlets.
 * Three nested loops then walk outlets, methods and steps, inflating row_first, row_second and
 * row_third and nesting each row inside its parent's container. Each outlet and method header gets
 * its own touch listener that switches its child container between GONE and VISIBLE and swaps the
 * arrow, while two boolean fields shared by all rows choose the state each row starts in. A
 * screen-view event is logged to Firebase Analytics during onCreate.
 */
package com.fenlera.numoney;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.models.TataCara;

import java.util.ArrayList;

/**
 * No adapter is used: every row is built once in onCreate and stays as a fixed view tree, so
 * changing what is shown means changing the data built in onCreate.
 */
public class TataCaraGeraiActivity extends AppCompatActivity {

    //Deklarasi
    private LinearLayout mLinearListView;
    /**
     * One flag serves every top-level row, not one per row. A touch on any outlet header sets it
     * from that row's new state, while each touch branches on whether the touched row is open.
     */
    boolean isFirstViewClick = false;
    /**
     * Plays the same shared role as isFirstViewClick, but for method headers; it is read only when
     * a method row is built, to pick that row's starting state.
     */
    boolean isSecondViewClick = false;

    /**
     * Obtained in onCreate just before the screen-view event is logged, so it is null before
     * onCreate runs.
     */
    private FirebaseAnalytics analytic;
    /**
     * Top-level outlets in display order; the outer build loop indexes it with i, and each entry
     * becomes exactly one outlet row.
     */
    private ArrayList<TataCara> pProductArrayList;
    /**
     * Each of these lists holds the SubCategory entries for one outlet; Indomaret's gets two
     * entries, and each of the others gets one.
     */
    private ArrayList<TataCara.SubCategory> pSubItemArrayAlfamart;
    private ArrayList<TataCara.SubCategory> pSubItemArrayIndomaret;
    private ArrayList<TataCara.SubCategory> pSubItemArrayPegadaian;
    private ArrayList<TataCara.SubCategory> pSubItemArrayKantorpos;
    private ArrayList<TataCara.SubCategory> pSubItemArrayDanamon;
    private ArrayList<TataCara.SubCategory> pSubItemArrayMayBank;
    private ArrayList<TataCara.SubCategory> pSubItemArrayOsbc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tata_cara_bank);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar first is what lets getSupportActionBar() below
        // return a bar on which the up arrow can be enabled.
        setSupportActionBar(toolbar);
        setTitle("CARA TAMBAH SALDO");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A press on the navigation icon calls onBackPressed, so up behaves exactly like the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Deklarasi
        mLinearListView =  (LinearLayout) findViewById(R.id.linear_listview);
        analytic = FirebaseAnalytics.getInstance(this);

        // Logged each time onCreate runs, which includes a recreation after a configuration
        // change, not only the first visit.
        Bundle arg = new Bundle();
        arg.putString("ScreenName", "TataCaraGeraiActivity");
        analytic.logEvent("ScreenView", arg);
        //deklarasi data
        ArrayList<TataCara.SubCategory.ItemList> mItemListIbankman = new ArrayList<>();
        // Which outlet a step list belongs to is set only by the SubCategory that wraps it further
        // down; this one becomes "Alfamart :", with three steps.
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("1.", "Silahkan pergi ke gerai alfamart terdekat dan infokan kepada kasir dengan menyebutkan “Pembayaran Jasa Telkom / Telepon”"));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("2." ,"Silahkan menyebutkan kode pembayaran yang anda dapat pada saat pemesanan “021xxxxxxxxxx” (12 digit) kepada kasir"));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("3." ,"Struk tercetak dan transaksi sukses"));

        // Becomes "Indomaret cara 1 :"; with two entries it yields two step rows under that
        // method.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBca = new ArrayList<>();
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("1.", "Silahkan pergi ke gerai indomaret terdekat dan bayar kepada kasir dengan menyebutkan “Pembayaran Jasa Telkom - Finpay”"));
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("2." ,"Silahkan berikan kode pembayaran yang anda dapat pada saat pemesanan “021xxxxxxxxxx” (12 digit) kepada kasir"));

        // Becomes "Indomaret cara 2 :"; its nine steps make it the longest of the methods placed
        // in the list.
        ArrayList<TataCara.SubCategory.ItemList> mItemListKlikBca = new ArrayList<>();
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("1.", "Silahkan pergi ke gerai indomaret terdekat dan gunakan POS (Point of Sale) Indomaret"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("2." ,"Pilih “payment point”"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("3." ,"Pilih “e-commerce (belanja online)”"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("4." ,"Pilih logo “finpay”"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("5." ,"Masukkan kode booking payment code yang anda dapatkan pada saat pemesanan “021xxxxxxxxxx” (12 digit)"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("6." ,"Masukkan no hp anda"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("7." ,"Klik “NEXT”"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("8." ,"Muncul tagihan anda kemudian klik “OK”"));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("9." ,"Bawa struk kepada kasir untuk melakukan proses pembayaran"));


        // This list and the four after it are wrapped below as Pegadaian, Kantor Pos, ATM Danamon,
        // ATM Maybank and ATM OCBS NISP, each in its own list field.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBni = new ArrayList<>();
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("1.", "Silahkan pergi ke gerai Pegadaian dan bayar kepada petugas kasir dengan menyebutkan “Pembayaran Telkom” \"Pembayaran Jasa Tagihan Telepon Tetap\""));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("2." ,"Silahkan berikan kode pembayaran yang anda dapat pada saat pemesanan “021xxxxxxxxxx” (12 digit)"));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("3." ,"Jika menggunakan kode area. Masukkan terlebih dahulu kode area 021. Kemudian diikuti 9 digit setelahnya pada field berikutnya"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmbri = new ArrayList<>();
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("1.", "Silahkan pergi ke gerai Kantor Pos terdekat dan bayar kepada petugas kasir dengan menyebutkan \"Pembayaran Telkom / Jasa Telkom\""));
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("2." ,"Silahkan berikan kode pembayaran yang anda dapat pada saat pemesanan t “021xxxxxxxxxx” (12 digit)."));
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("3." ,"Jika menggunakan kode area. Masukkan terlebih dahulu kode area 021. Kemudian diikuti 9 digit setelahnya pada field berikutnya"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmDanamon = new ArrayList<>();
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("1." ,"Pilih Jenis TRANSAKSI PEMBAYARAN"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("2." ,"Pilih Jenis Pembayaran TELEPON"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("3." ,"Masukkan 0+3 Digit Awal Payment Code /Kode Pembayaran (Contoh: 021 menjadi 0021)"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("4." ,"Masukkan 9 Digit Terakhir Payment Code /Kode Pembayaran premi yang anda dapatkan"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("5." ,"Pilih Sumber Dana TABUNGANic_osbc"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("6." ,"Pilih YA untuk melanjutkan Pembayaran"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBii = new ArrayList<TataCara.SubCategory.ItemList>();
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu PEMBAYARAN/PEMBELIAN"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("2." , "Pilih Jenis Pembayaran LAYANAN UMUM"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("3." , "Pilih Jenis Pembayaran TELKOM/SPEEDY/FLEXI CLASSY/YES TV"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("4." , "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("5." , "Pilih Jenis Rekening TABUNGAN"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("6." , "Pilih YA untuk melanjutkan pembayaran"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmOsbc = new ArrayList<TataCara.SubCategory.ItemList>();
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu LAINNYA"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("2." , "Pilih Transaksi PEMBAYARAN"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("3." , "Pilih Jenis Pembayaran TELPON/TELKOM"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("4." , "Pilih Jenis Pembayaran TELP/FLEXI/SPEEDY"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("5." , "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("6." , "Pilih YA untuk melanjutkan Pembayaran"));


        //cara
        pSubItemArrayAlfamart = new ArrayList<TataCara.SubCategory>();
        // All method lists are created anew on every onCreate, so none carries entries over from
        // an earlier creation of the activity.
        pSubItemArrayIndomaret = new ArrayList<TataCara.SubCategory>();
        pSubItemArrayPegadaian = new ArrayList<TataCara.SubCategory>();
        pSubItemArrayKantorpos = new ArrayList<TataCara.SubCategory>();
        pSubItemArrayDanamon = new ArrayList<TataCara.SubCategory>();
        pSubItemArrayMayBank = new ArrayList<TataCara.SubCategory>();
        pSubItemArrayOsbc = new ArrayList<TataCara.SubCategory>();
        pSubItemArrayAlfamart.add(new TataCara.SubCategory("Alfamart :", mItemListIbankman));
        // Insertion order is display order: cara 1 is added before cara 2, so it appears above it
        // under Indomaret.
        pSubItemArrayIndomaret.add(new TataCara.SubCategory("Indomaret cara 1 :", mItemListAtmBca));
        pSubItemArrayIndomaret.add(new TataCara.SubCategory("Indomaret cara 2 :", mItemListKlikBca));
        pSubItemArrayPegadaian.add(new TataCara.SubCategory("Pegadaian :", mItemListAtmBni));
        pSubItemArrayKantorpos.add(new TataCara.SubCategory("Kantor Pos :", mItemListAtmbri));
        pSubItemArrayDanamon.add(new TataCara.SubCategory("ATM Danamon", mItemListAtmDanamon));
        pSubItemArrayMayBank.add(new TataCara.SubCategory("ATM Maybank", mItemListAtmBii));
        pSubItemArrayOsbc.add(new TataCara.SubCategory("ATM OCBS NISP", mItemListAtmOsbc));

        //first
        pProductArrayList = new ArrayList<TataCara>();
        // Only entries added here become rows. With two entries the outer loop runs twice, giving
        // Alfamart first and Indomaret second.
        pProductArrayList.add(new TataCara(R.drawable.ic_alfamart ,"Alfamart",pSubItemArrayAlfamart));
        pProductArrayList.add(new TataCara(R.drawable.ic_indomaret,"Indomaret", pSubItemArrayIndomaret));

        // For the data above, the loops create 2 outlet rows and 3 method rows (1 under Alfamart,
        // 2 under Indomaret). They also create 14 step rows: 3 for Alfamart, then 2 and 9 for the
        // Indomaret methods.
        for (int i = 0; i < pProductArrayList.size(); i++) {

            // Iterate through list and add list item to view
            LayoutInflater mInflaterFirst = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout_ attributes on row_first's root are
            // not applied; addView at the end gives the row default LinearLayout parameters
            // instead.
            final View mLinearView = mInflaterFirst.inflate(R.layout.row_first, null);

            // These lookups run on the freshly inflated row, so each pass holds references to its
            // own views; being final lets this pass's listener act on this row alone.
            final TextView mProductName = mLinearView.findViewById(R.id.textViewName);
            final RelativeLayout mLinearFirstArrow = mLinearView.findViewById(R.id.linearFirst);
            final ImageView mImageArrowFirst = mLinearView.findViewById(R.id.imageFirstArrow);
            final LinearLayout mLinearScrollSecond = mLinearView.findViewById(R.id.linear_scroll);
            ImageView productImage = mLinearView.findViewById(R.id.iconcara);

            // No touch listener can run while onCreate is still looping, so the flag is false here
            // and every outlet row starts collapsed with the down arrow.
            if(!isFirstViewClick) {
                mLinearScrollSecond.setVisibility(View.GONE);
                mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_down_red);
            } else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);
                mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_up_red);
            }


            // The listener sets the shared flag from this row's new state each time it runs and
            // returns false, leaving the touch event unconsumed.
            mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The open or closed state is read from this row's own container rather than
                    // from the shared flag, so each row toggles correctly whatever other rows have
                    // done.
                    if(mLinearScrollSecond.getVisibility() != View.VISIBLE) {
                        isFirstViewClick = true;
                        mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_up_red);
                        mLinearScrollSecond.setVisibility(View.VISIBLE);
                    } else {
                        isFirstViewClick = false;
                        mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_down_red);
                        mLinearScrollSecond.setVisibility(View.GONE);
                    }
                    return false;
                }
            });



            // Name and icon come from outlet i; the icon is a drawable resource id, such as
            // R.drawable.ic_indomaret when i is 1.
            String name = pProductArrayList.get(i).getName();
            int icon = pProductArrayList.get(i).getIcon();
            mProductName.setText(name);
            productImage.setImageResource(icon);



            // Builds one method row per SubCategory of outlet i and nests it in this outlet's
            // linear_scroll, so it hides and shows with the outlet header.
            for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList().size(); j++) {
                LayoutInflater mInflaterSecond = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View mLinearView1 = mInflaterSecond.inflate(R.layout.row_second, null);

                final TextView mSubItemName = mLinearView1.findViewById(R.id.textViewTitle);
                final RelativeLayout mLinearSecondArrow = mLinearView1.findViewById(R.id.linearSecond);
                final ImageView mImageArrowSecond = mLinearView1.findViewById(R.id.imageSecondArrow);
                final LinearLayout mLinearScrollThird = mLinearView1.findViewById(R.id.linear_scroll_third);

                // As with the outlet flag, this is still false during onCreate, so every method
                // row starts closed with its steps hidden.
                if(!isSecondViewClick) {
                    mLinearScrollThird.setVisibility(View.GONE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);
                } else {
                    mLinearScrollThird.setVisibility(View.VISIBLE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);
                }

                mLinearSecondArrow.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Opening also recolours the header to a grey background with a white
                        // title, and closing restores a light background with a dark title. After
                        // the first touch, the colour follows whether the steps are visible.
                        if (mLinearScrollThird.getVisibility() != View.VISIBLE) {
                            isSecondViewClick = true;
                            mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);
                            mLinearScrollThird.setVisibility(View.VISIBLE);
                            mLinearSecondArrow.setBackgroundColor(Color.parseColor("#929196"));
                            mSubItemName.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            isSecondViewClick = false;
                            mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);
                            mLinearScrollThird.setVisibility(View.GONE);
                            mLinearSecondArrow.setBackgroundColor(Color.parseColor("#F4F4F4"));
                            mSubItemName.setTextColor(Color.parseColor("#2b2828"));
                        }

                        return false;
                    }
                });

                // Method title shown exactly as stored, for example "Indomaret cara 2 :" with its
                // trailing colon; the ATM titles carry no colon.
                String catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();
                mSubItemName.setText(catName);

                // For each step, the label such as "1." goes to textViewItemName and the step
                // sentence to textViewItemPrice. Rows are appended in list order, so the user
                // reads the numbers stored in the labels, not the loop index k.
                for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {
                    LayoutInflater mInflaterThird = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mLinearView2 = mInflaterThird.inflate(R.layout.row_third, null);

                    TextView mItemName = mLinearView2.findViewById(R.id.textViewItemName);
                    TextView mItemPrice = mLinearView2.findViewById(R.id.textViewItemPrice);

                    String label = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getLabel();
                    String text = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getText();
                    mItemName.setText(label);
                    mItemPrice.setText(text);
                    // Steps go into this method's linear_scroll_third, the container that this
                    // method's header toggles.
                    mLinearScrollThird.addView(mLinearView2);
                }

                // The method row is attached under the outlet's container once all of its steps
                // are in place.
                mLinearScrollSecond.addView(mLinearView1);
            }

            // The outlet row is added to linear_listview last, so outlets appear top to bottom in
            // pProductArrayList order.
            mLinearListView.addView(mLinearView);
        }
    }
}
