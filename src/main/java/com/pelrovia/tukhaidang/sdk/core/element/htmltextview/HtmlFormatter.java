package com.pelrovia.tukhaidang.sdk.core.element.htmltextview;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML into styled text for a TextView; &lt;img&gt; tags go to the builder's image getter.
 */
public class HtmlFormatter {

    private HtmlFormatter() {
    }

    public static Spanned formatHtml(HtmlFormatterBuilder builder) {
        String html = builder.getHtml() == null ? "" : builder.getHtml();
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, builder.getImageGetter(), null);
    }
}
