package com.brideno.helper;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Makes a description ready to be shown as HTML: plain text keeps its line breaks as &lt;br&gt;,
 * text that already holds HTML tags is kept as it is.
 */
public class EditContentHtmlSpannableString {

    public static Spannable finalHtml(String html) {
        String content = html.trim();
        if (!content.matches("(?s).*<[a-zA-Z][^>]*>.*")) {
            content = content.replace("\r\n", "\n").replace("\n", "<br>");
        }
        return new SpannableString(content);
    }
}
