// Stand-in for youth banner (com.youth.banner): a paging banner (ViewPager2) that turns its pages by itself, with an indicator over it.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.constant.IndicatorConfig;
import com.youth.banner.indicator.Indicator;

public class Banner<T, BA extends BannerAdapter<T, ?>> extends FrameLayout {
    private static final long LOOP_MILLIS = 3000;

    private final ViewPager2 pager;
    private final Runnable loop = this::next;
    private BA adapter;
    private Indicator indicator;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.onPageSelected(position);
            }
        });
    }

    public Banner<T, BA> setAdapter(BA adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // the adapters change their pages by notifyDataSetChanged()
            @Override
            public void onChanged() {
                pagesChanged();
            }
        });
        pagesChanged();
        return this;
    }

    public Banner<T, BA> setIndicator(Indicator indicator) {
        if (this.indicator != null) removeView(this.indicator.getIndicatorView());
        this.indicator = indicator;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        IndicatorConfig.Margins m = indicator.getIndicatorConfig().getMargins();
        if (m != null) lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        addView(indicator.getIndicatorView(), lp);
        pagesChanged();
        return this;
    }

    private void pagesChanged() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (indicator != null) indicator.onPageChanged(count, Math.min(pager.getCurrentItem(), Math.max(0, count - 1)));
        restartLoop();
    }

    private void next() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count > 1) {
            int next = (pager.getCurrentItem() + 1) % count;
            // Goes from the last page back to the first without animation. Youth banner instead
            // scrolls forward onto wrap-around pages, so its loop never jumps back.
            pager.setCurrentItem(next, next != 0);
        }
        restartLoop();
    }

    private void restartLoop() {
        removeCallbacks(loop);
        if (isAttachedToWindow() && adapter != null && adapter.getItemCount() > 1) postDelayed(loop, LOOP_MILLIS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loop);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // no turning by itself while a finger is on the banner
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) removeCallbacks(loop);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) restartLoop();
        return super.dispatchTouchEvent(event);
    }
}
