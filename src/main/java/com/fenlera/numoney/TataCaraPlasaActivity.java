/*
 * Builds the top-up guide for one outlet as nested views, all at once in onCreate. Each outlet row
 * holds method headers, and each header holds numbered step rows. Two touch listeners show or hide
 * the header container and the step container, swapping arrows and colors as they go. The screen
 * has no other methods and keeps no state beyond the two expand flags, which live for the
 * activity's lifetime.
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
 * Screen listing the top-up steps at a Plasa Telkom outlet, as the same three-level collapsible
 * list the bank and outlet guides use.
 */
public class TataCaraPlasaActivity extends AppCompatActivity {

    /**
     * The top container that receives one inflated row_first view per outlet.
     */
    private LinearLayout mLinearListView;
    /**
     * There is one flag per level, shared by every row at that level. This screen has one outlet
     * and one header, so each flag tracks a single row.
     */
    boolean isFirstViewClick = false;
    boolean isSecondViewClick = false;

    private FirebaseAnalytics analytic;
    /**
     * The guide data; the loops below walk it outlet, then header, then step.
     */
    private ArrayList<TataCara> pProductArrayList;
    private ArrayList<TataCara.SubCategory> pSubItemArrayPlasa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the bank-guide layout, which supplies the toolbar and the linear_listview
        // container.
        setContentView(R.layout.activity_tata_cara_bank);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("CARA TAMBAH SALDO");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLinearListView =  findViewById(R.id.linear_listview);
        analytic = FirebaseAnalytics.getInstance(this);

        Bundle arg = new Bundle();
        arg.putString("ScreenName", "TataCaraPlasaActivity");
        analytic.logEvent("ScreenView", arg);

        // Each step has a label, used as its number, and a text. They fill textViewItemName and
        // textViewItemPrice in row_third.
        ArrayList<TataCara.SubCategory.ItemList> mItemListPlasa = new ArrayList<>();
        mItemListPlasa.add(new TataCara.SubCategory.ItemList("1.", "Silahkan datang ke Plasa Telkom terdekat dan infokan kepada petugas customer service bahwa Anda akan melakukan “Pembayaran Jasa Telkom - Finpay”"));
        mItemListPlasa.add(new TataCara.SubCategory.ItemList("2." ,"Silahkan menyebutkan kode pembayaran yang anda dapat pada saat pemesanan “021xxxxxxxxxx” (12 digit) kepada petugas"));
        mItemListPlasa.add(new TataCara.SubCategory.ItemList("3." ,"Lakukan pembayaran sesuai nominal yang tertera"));
        mItemListPlasa.add(new TataCara.SubCategory.ItemList("4." ,"Struk tercetak dan saldo "+ TmoneyApp.cobrandingName +" Anda bertambah"));

        // One header named "Plasa Telkom :" holds all four steps.
        pSubItemArrayPlasa = new ArrayList<TataCara.SubCategory>();
        pSubItemArrayPlasa.add(new TataCara.SubCategory("Plasa Telkom :", mItemListPlasa));

        // One outlet, so the loops below run i = 0 once, j = 0 once and k = 0 to 3. That builds
        // one row_first, one row_second and four row_third views.
        pProductArrayList = new ArrayList<TataCara>();
        pProductArrayList.add(new TataCara(R.drawable.ic_plasa, "Plasa Telkom", pSubItemArrayPlasa));

        // The whole tree is built once, here in onCreate. No rows are recycled, so every step view
        // exists whether its section is expanded or not.
        for (int i = 0; i < pProductArrayList.size(); i++) {

            // Iterate through list and add list item to view
            LayoutInflater mInflaterFirst = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout params on the row's root are not applied
            // until the row is added to its container.
            final View mLinearView = mInflaterFirst.inflate(R.layout.row_first, null);

            final TextView mProductName = mLinearView.findViewById(R.id.textViewName);
            final RelativeLayout mLinearFirstArrow = mLinearView.findViewById(R.id.linearFirst);
            final ImageView mImageArrowFirst = mLinearView.findViewById(R.id.imageFirstArrow);
            final LinearLayout mLinearScrollSecond = mLinearView.findViewById(R.id.linear_scroll);
            // The outlet icon, set from the model's drawable id below.
            ImageView productImage = mLinearView.findViewById(R.id.iconcara);

            // Both flags start false and change only inside touch listeners, which cannot run
            // during onCreate, so every outlet row is built collapsed with a down arrow.
            if(!isFirstViewClick) {
                mLinearScrollSecond.setVisibility(View.GONE);
                mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_down_red);
            } else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);
                mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_up_red);
            }


            // The listener flips the shared flag each time it runs and returns false, leaving the
            // touch event unconsumed.
            mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(!isFirstViewClick) {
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



            // The outlet's name and icon are read from the model by index i.
            String name = pProductArrayList.get(i).getName();
            int icon = pProductArrayList.get(i).getIcon();
            mProductName.setText(name);
            productImage.setImageResource(icon);



            for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList().size(); j++) {
                LayoutInflater mInflaterSecond = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A row_second header, inflated once per sub-category of outlet i.
                final View mLinearView1 = mInflaterSecond.inflate(R.layout.row_second, null);

                final TextView mSubItemName = mLinearView1.findViewById(R.id.textViewTitle);
                final RelativeLayout mLinearSecondArrow = mLinearView1.findViewById(R.id.linearSecond);
                final ImageView mImageArrowSecond = mLinearView1.findViewById(R.id.imageSecondArrow);
                final LinearLayout mLinearScrollThird = mLinearView1.findViewById(R.id.linear_scroll_third);

                // For the same reason, every method header is built collapsed here.
                if(!isSecondViewClick) {
                    mLinearScrollThird.setVisibility(View.GONE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);
                } else {
                    mLinearScrollThird.setVisibility(View.VISIBLE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);
                }

                // Expanding also highlights the header with a grey background and white text, and
                // collapsing restores the light background and dark text. Both branches set arrow,
                // visibility, background and text color so all four stay in step.
                mLinearSecondArrow.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!isSecondViewClick) {
                            isSecondViewClick = true;
                            mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);
                            mLinearScrollThird.setVisibility(View.VISIBLE);
                            // The colors are parsed from hex strings each time the listener runs.
                            mLinearSecondArrow.setBackgroundColor(Color.parseColor("#929196"));
                            mSubItemName.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            isSecondViewClick = false;
                            mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);
                            mLinearScrollThird.setVisibility(View.GONE);
                            mLinearSecondArrow.setBackgroundColor(Color.parseColor("#F4F4F4"));
                            mSubItemName.setTextColor(Color.parseColor("#2b2828"));
                        }

                        // Returning false leaves the event unconsumed, as the outlet listener
                        // does.
                        return false;
                    }
                });

                String catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();
                mSubItemName.setText(catName);

                // Step rows go into this header's container before the header is added to its
                // outlet row. The outlet row joins the screen list last, which gives three nested
                // levels.
                for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {
                    LayoutInflater mInflaterThird = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A row_third step view, inflated once per entry of header j.
                    View mLinearView2 = mInflaterThird.inflate(R.layout.row_third, null);

                    TextView mItemName = mLinearView2.findViewById(R.id.textViewItemName);
                    TextView mItemPrice = mLinearView2.findViewById(R.id.textViewItemPrice);

                    String label = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getLabel();
                    String text = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getText();
                    mItemName.setText(label);
                    mItemPrice.setText(text);
                    // Steps are appended in list order, so "1." through "4." appear top to bottom.
                    mLinearScrollThird.addView(mLinearView2);
                }

                // The header joins its outlet's hidden container only after its steps are in
                // place.
                mLinearScrollSecond.addView(mLinearView1);
            }

            // The outlet row is added last and appears collapsed, since both containers start
            // hidden.
            mLinearListView.addView(mLinearView);
        }
    }
}
