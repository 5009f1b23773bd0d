package com.robohorse.pagerbullet;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the PagerBullet library view (com.robohorse.pagerbullet), which no registry
 * serves: a ViewPager with a row of dots along its bottom edge, one dot per page, the current
 * page's dot drawn solid white and the others dim. Only the member the screens call,
 * setAdapter(PagerAdapter), is offered.
 */
public class PagerBullet extends FrameLayout {

    private static final int DOT_SELECTED = 0xFFFFFFFF;
    private static final int DOT_NORMAL = 0x80000000;

    private final ViewPager viewPager;
    private final LinearLayout bullets;
    private PagerAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildBullets();
        }
    };

    public PagerBullet(Context context) {
        this(context, null);
    }

    public PagerBullet(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewPager = new ViewPager(context);
        viewPager.setId(ViewCompat.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bullets = new LinearLayout(context);
        bullets.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        bullets.setPadding(pad, pad, pad, pad);
        addView(bullets, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markBullet(position);
            }
        });
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = pagerAdapter;
        viewPager.setAdapter(pagerAdapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        buildBullets();
    }

    private void buildBullets() {
        bullets.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        int size = dp(8);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(dp(3), 0, dp(3), 0);
            bullets.addView(dot, lp);
        }
        // A single page needs no indicator.
        bullets.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        markBullet(viewPager.getCurrentItem());
    }

    private void markBullet(int selected) {
        for (int i = 0; i < bullets.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? DOT_SELECTED : DOT_NORMAL);
            bullets.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
