/*
 * For each img tag, getDrawable returns an empty placeholder at once and starts an Ion bitmap
 * download of the source, run through Ridge's urlWrapper2. When the download succeeds, show sizes
 * the bitmap by screen density and fits it to the TextView's inner width. It then hands the bitmap
 * to the placeholder and sets the text again, so the layout takes the new bounds. A failed load
 * leaves the placeholder with no size and nothing drawn.
 */
package com.pelrovia.tukhaidang.sdk.core.element.htmltextview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.koushikdutta.ion.Ion;
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge;

/**
 * Loads the pictures of HTML text over HTTP (through Ion, relative addresses against the API) and
 * shows each in place once it has come; with matchParentWidth a picture fills the TextView's width.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView mContainer;
    private final boolean mMatchParentWidth;

    public HtmlHttpImageGetter(TextView textView, boolean matchParentWidth) {
        this.mContainer = textView;
        this.mMatchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();
        // With no container or no source, the placeholder is returned but never filled.
        if (mContainer == null || source == null || source.isEmpty()) return urlDrawable;
        Ion.with(mContainer.getContext())
                .load(Ridge.getInstance().urlWrapper2(source))
                .asBitmap()
                .setCallback((e, bitmap) -> {
                    if (e != null || bitmap == null) return;
                    show(urlDrawable, bitmap);
                });
        return urlDrawable;
    }

    private void show(UrlDrawable urlDrawable, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(mContainer.getResources(), bitmap);
        float density = mContainer.getResources().getDisplayMetrics().density;
        // Bitmap pixels are scaled by density. For example, 100x50 at density 2 gives 200x100.
        int width = Math.round(bitmap.getWidth() * density);
        int height = Math.round(bitmap.getHeight() * density);
        int available = mContainer.getWidth() - mContainer.getPaddingLeft() - mContainer.getPaddingRight();
        // Before layout the available width is 0 or less, and the picture keeps its density size.
        // Otherwise the aspect ratio is kept. For example, 150 available against width 200 gives a
        // scale of 0.75 and a height of 75. With matchParentWidth, a narrower picture is stretched
        // up to the full width.
        if (available > 0 && (mMatchParentWidth || width > available)) {
            height = Math.round(height * (available / (float) width));
            width = available;
        }
        drawable.setBounds(0, 0, width, height);
        urlDrawable.drawable = drawable;
        // The text's image span sizes its line from the placeholder's bounds, not from the inner
        // drawable, so both need the same bounds.
        urlDrawable.setBounds(0, 0, width, height);
        // the text is laid out again around the picture's size
        mContainer.setText(mContainer.getText());
    }

    /**
     * Stands in the text for a picture until it has loaded.
     */
    private static class UrlDrawable extends Drawable {
        /**
         * Stays null until the bitmap arrives.
         */
        Drawable drawable;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
