/*
 * Builds one tab entirely in code. A 24dp icon sits in a FrameLayout with an 8dp dot in its
 * top-end corner, and an 11sp title goes under it, stacked and centred inside 6dp padding. A
 * single ColorStateList drives both the title colour and the icon tint. When BottomBar calls
 * setSelected on the tab, ViewGroup passes the selected state down to the icon and title, and both
 * switch colour. The setters return the tab for chaining.
 */
package com.pelrovia.tukhaidang.sdk.core.element.bottom_bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.pelrovia.tukhaidang.sdk.R;

/**
 * One tab of a {@link BottomBar}: an icon over a title, with a dot for unread news. A selected tab
 * shows its icon and title in the selected colour.
 */
public class BottomBarTab extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final View mUnread;

    public BottomBarTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // dp is turned into whole pixels by truncation. For example, at density 2.75, 6dp gives
        // (int) 16.5 = 16 px.
        int pad = (int) (6 * density);
        setPadding(pad, pad, pad, pad);

        FrameLayout iconFrame = new FrameLayout(context);
        mIcon = new ImageView(context);
        int iconSize = (int) (24 * density);
        iconFrame.addView(mIcon, new FrameLayout.LayoutParams(iconSize, iconSize));
        mUnread = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(context, R.color.tuh_dang_bottom_bar_unread));
        mUnread.setBackground(dot);
        // The dot stays hidden until setUnreadCountVisible(true) is called.
        mUnread.setVisibility(GONE);
        int dotSize = (int) (8 * density);
        // The dot overlaps the icon's top-end corner inside the same frame.
        iconFrame.addView(mUnread, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.END | Gravity.TOP));
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setTextSize(11);
        mTitle.setGravity(Gravity.CENTER);
        // The empty state set matches every state, so it must come last as the fallback. Placed
        // first, it would hide the selected colour.
        int[][] states = {{android.R.attr.state_selected}, {}};
        int[] colors = {ContextCompat.getColor(context, R.color.tuh_dang_bottom_bar_selected),
                ContextCompat.getColor(context, R.color.tuh_dang_bottom_bar_normal)};
        ColorStateList tint = new ColorStateList(states, colors);
        mTitle.setTextColor(tint);
        // The same tint list is shared, so icon and title always change colour together.
        mIcon.setImageTintList(tint);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BottomBarTab setIconRes(@DrawableRes int iconRes) {
        mIcon.setImageResource(iconRes);
        return this;
    }

    public BottomBarTab setTitleRes(@StringRes int titleRes) {
        mTitle.setText(titleRes);
        return this;
    }

    public BottomBarTab setUnreadCountVisible(boolean visible) {
        mUnread.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }
}
