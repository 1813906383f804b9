/*
 * Builds toasts whose view is made in code: a horizontal box with a rounded coloured background,
 * an optional tinted icon and the message. Shared look settings live in static fields. Config
 * copies them when created and writes them back in apply, so a Config chain changes only what it
 * sets. info and normal both go through make, which also remembers the last toast. With queueing
 * off, the next toast cancels that one. Neither method calls show, so callers show the returned
 * toast.
 */
package com.pelrovia.tukhaidang.sdk.core.element.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Toasts in a coloured rounded box: info (the colours set in {@link Config}, with an icon) and
 * normal (dark, no icon).
 */
public class Toasty {

    private static final int NORMAL_BACKGROUND = Color.parseColor("#FF353A3E");

    /**
     * Resource id 0 means not configured. info then falls back to white text and a fixed blue
     * background.
     */
    @ColorRes
    private static int infoTextColor;
    @ColorRes
    private static int infoBgColor;
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean isRTL;

    /**
     * The toast made last, kept so a later make can cancel it when queueing is off.
     */
    private static Toast lastToast;

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT, true, 0, 0, 0);
    }

    /**
     * gravity 0 keeps the system's place for the toast.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon,
                             int gravity, int xOffset, int yOffset) {
        // The toast and its views are built from the application context when there is one,
        // otherwise from the given context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int textColor = infoTextColor != 0 ? ContextCompat.getColor(app, infoTextColor) : Color.WHITE;
        int bgColor = infoBgColor != 0 ? ContextCompat.getColor(app, infoBgColor) : Color.parseColor("#FF3F51B5");
        Drawable icon = withIcon ? ContextCompat.getDrawable(app, android.R.drawable.ic_dialog_info) : null;
        Toast toast = make(app, message, duration, textColor, bgColor, icon);
        // For example, Gravity.TOP with yOffset 100 places the toast 100 px below the top edge.
        if (gravity != 0) toast.setGravity(gravity, xOffset, yOffset);
        return toast;
    }

    public static Toast normal(Context context, CharSequence message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return make(app, message, Toast.LENGTH_SHORT, Color.WHITE, NORMAL_BACKGROUND, null);
    }

    @SuppressWarnings("deprecation")
    private static Toast make(Context context, CharSequence message, int duration, int textColor,
                              int bgColor, Drawable icon) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        // Right to left puts the icon on the right of the text, because the box follows this
        // direction.
        box.setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        box.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);
        // The radius scales with density; for example, at density 2 it is 48 px.
        background.setCornerRadius(24 * density);
        box.setBackground(background);
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            // mutate gives this toast its own drawable state, so tinting does not change the
            // system icon elsewhere.
            Drawable drawable = icon.mutate();
            if (tintIcon) drawable.setTint(textColor);
            iconView.setImageDrawable(drawable);
            int size = (int) (20 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd((int) (8 * density));
            box.addView(iconView, params);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(textColor);
        text.setTextSize(14);
        box.addView(text);

        // The cancel runs before the new toast is made, so only the newest one stays.
        if (lastToast != null && !allowQueue) lastToast.cancel();
        Toast toast = Toast.makeText(context, message, duration);
        // The code-built box replaces the default toast view; makeText only supplies the toast and
        // its duration.
        toast.setView(box);
        lastToast = toast;
        return toast;
    }

    /**
     * The look of the toasts, set once with a chain of setters ended by {@link #apply()}.
     */
    public static class Config {

        /**
         * Each field starts from the current static value, so a setting not called in the chain
         * keeps its present value.
         */
        @ColorRes
        private int infoTextColor = Toasty.infoTextColor;
        @ColorRes
        private int infoBgColor = Toasty.infoBgColor;
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;
        private boolean isRTL = Toasty.isRTL;

        private Config() {
        }

        /**
         * Each call returns a new Config, seeded from the current settings.
         */
        public static Config getInstance() {
            return new Config();
        }

        /**
         * Whether the icon takes the text colour.
         */
        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        /**
         * False: a new toast cancels the one still showing.
         */
        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        /**
         * Icon and text right to left.
         */
        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        public Config setInfoTextColor(@ColorRes int infoTextColor) {
            this.infoTextColor = infoTextColor;
            return this;
        }

        public Config setInfoBgColor(@ColorRes int infoBgColor) {
            this.infoBgColor = infoBgColor;
            return this;
        }

        /**
         * Nothing changes until apply. Toasts already made keep the look they were built with.
         */
        public void apply() {
            Toasty.infoTextColor = infoTextColor;
            Toasty.infoBgColor = infoBgColor;
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
            Toasty.isRTL = isRTL;
        }
    }
}
