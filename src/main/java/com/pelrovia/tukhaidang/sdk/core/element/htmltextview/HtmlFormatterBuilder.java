package com.pelrovia.tukhaidang.sdk.core.element.htmltextview;

import android.text.Html;

/**
 * What {@link HtmlFormatter} turns into text: the HTML and the loader of its pictures.
 */
public class HtmlFormatterBuilder {

    private String mHtml;
    private Html.ImageGetter mImageGetter;

    public HtmlFormatterBuilder setHtml(String html) {
        this.mHtml = html;
        return this;
    }

    public HtmlFormatterBuilder setImageGetter(Html.ImageGetter imageGetter) {
        this.mImageGetter = imageGetter;
        return this;
    }

    public String getHtml() {
        return mHtml;
    }

    public Html.ImageGetter getImageGetter() {
        return mImageGetter;
    }
}
