package com.samsung.accessory.saproviders.saemail.backend;

import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;

/**
 * The plain text of a mail's HTML body for the watch. An inline image (src "cid:ID") stands in the
 * text as "<tag:cid:ID>", the mark SAEmailDataEmail.parseImageDatafromCid looks for; other images
 * are dropped.
 */
public class SAEmailDataEmailSnippet {

    public static String fromHtmlTextWithImage(String html, int maxLength) {
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, source -> new ColorDrawable(), null);
        ImageSpan[] images = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        // From the last image to the first, so the offsets of the earlier ones still hold.
        Arrays.sort(images, (a, b) -> spanned.getSpanStart(b) - spanned.getSpanStart(a));
        StringBuilder text = new StringBuilder(spanned);
        for (ImageSpan image : images) {
            String source = image.getSource();
            text.replace(spanned.getSpanStart(image), spanned.getSpanEnd(image),
                    source != null && source.startsWith("cid:") ? "<tag:" + source + ">" : "");
        }
        String result = text.toString().trim();
        return result.length() > maxLength ? result.substring(0, maxLength) : result;
    }
}
