/*
 * Wraps content in a full HTML page whose head holds a style from StyleContentWebViewBuilder. Each
 * inline font-family declaration found in the content has its comma-separated font list added to
 * the builder; an optional text color is added, and the style and unchanged content are formatted
 * into the page.
 */
package com.brideno.refactor.webview;

import android.content.Context;
import android.util.Log;

/**
 * Wraps web content in an html page whose style declares the font faces used by the content.
 */
public class FormatFontContentWeb {
    private StyleContentWebViewBuilder builder;

    /**
     * Matches only this exact spelling, so a declaration written with single quotes is not found.
     */
    private static final String FONT_FAMILY_TAG = "style=\"font-family:";

    public FormatFontContentWeb(Context context) {

        builder = new StyleContentWebViewBuilder(context);
    }

    public String formatFontContentWeb(String content, String colorText) {
        String htmlFrame = "<html>\n" +
                "<head>\n" +
                "%s" +
                "</head>\n" +
                "<body>\n" +
                "%s</body>\n" +
                "</html>";

        builder.createStyle();
        int lengthContent = content.length();

        StringBuilder stringBuilder = new StringBuilder(content);
        // Start is 1 so the loop runs once; indexOf gives -1 when nothing more is found, which
        // ends it.
        int start = 1;
        int end = 0;

        while(end >= 0 && end < lengthContent && start > 0) {
            start = stringBuilder.indexOf(FONT_FAMILY_TAG, end);
            end = stringBuilder.indexOf(";", start);
            if(start > 0 && end > 0) {
                // skip the tag and any whitespace around the value
                String body = stringBuilder.substring(start + FONT_FAMILY_TAG.length(), end).trim();
                // For style="font-family:Arial, Roboto;" the body is "Arial, Roboto" and the fonts
                // are "Arial" and " Roboto"; the next search starts at the semicolon.
                String[] fonts = body.split(",");
                builder.addFontFace(null, fonts);
            }
        }
        if(colorText != null) {
            builder.addColorText(colorText);
        }
        builder.endStyle();

        // Content is passed as an argument, not as the format, so a percent sign in it is not read
        // as a format specifier.
        String result = String.format(htmlFrame, builder.getStyle(), stringBuilder);
        Log.e("LVAVidapp", "formatFontContentWeb: " + result);
        return result;
    }

    /**
     * For example, main gives id="main" with a space on each side.
     */
    private String createIdTag(String id) {
        return " id=\"" + id + "\" ";
    }

}
