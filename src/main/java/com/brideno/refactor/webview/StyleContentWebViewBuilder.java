/*
 * Builds a CSS style block as a string for HTML shown in a WebView. Callers open it with
 * createStyle and append rules, such as the body text color or @font-face entries for fonts found
 * as .ttf assets. They then close it with endStyle and read it with getStyle; the builder does not
 * enforce this order. fontNames records fonts already written, so each face rule appears once per
 * builder.
 */
package com.brideno.refactor.webview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StyleContentWebViewBuilder {

    /**
     * Collects every appended rule in call order and is never reset, so one builder yields one
     * block.
     */
    private StringBuffer contentStyle = new StringBuffer();
    private Map<String, String> fontNames;
    private int countId;
    private Context context;


    public StyleContentWebViewBuilder(Context context) {
        this.context = context;
        fontNames = new HashMap<>();
    }

    public void createStyle(){
        contentStyle.append("<style type=\"text/css\"> \n");
    }

    // write an @font-face rule for each local font not yet registered
    public void addFontFace(String idNode, String[] fonts) {
        // A null or empty array adds nothing. A font is written only when its asset loads and it
        // is not yet in fontNames. For example, {"A","A"} writes one rule, and a font with no
        // asset is skipped.
        if(fonts!=null && fonts.length!=0) {
            String[] changedFonts = new String[fonts.length];
            for (int i = 0, changedFontsLength = fonts.length; i < changedFontsLength; i++) {
                String font = fonts[i];
                boolean isFontExist = getFontLocal(font);

                Log.e("LVAVidapp", "addFontFace: " + font);
                Log.e("LVAVidapp", "addFontFace: " + getFontLocal(font));
                if (isFontExist && fontNames.get(font)==null) {
                    fontNames.put(font, font);
                    writeFontFace(font);
                }
                changedFonts[i] = font;
            }
        }
    }

    public void endStyle(){
        contentStyle.append("</style>");
    }

    //add color text for body
    public void addColorText(final String color) {
        // Sets the color plus a fixed 14px size. The color string is inserted as given, so it must
        // already be a CSS color value.
        contentStyle.append("body{color:" + color + "; font-size: 14px; }");
    }

    /**
     * Joins the fonts with commas into a font-family rule for that element id, e.g. id t and {A,B}
     * give #t{ font-family: A,B; }. deleteCharAt drops the trailing comma and needs at least one
     * font.
     */
    private String writeStyleFontForIdTag(String idNode, String[] fonts) {
        StringBuffer font_families = new StringBuffer();
        for (String font : fonts) {
            font_families.append(font);
            font_families.append(",");
        }
        font_families.deleteCharAt(font_families.length() - 1);
        return "#" + idNode + "{\n" +
                "    font-family: " + font_families.toString() + ";\n" +
                "} \n";
    }

    /**
     * A font counts as local when it is already registered or when Typeface.createFromAsset loads
     * <font>.ttf from assets. Any exception, such as a missing file, gives false.
     */
    public boolean getFontLocal(String font) {
        boolean exist = false;
        // validate if font is local
        try {
            // check Asset
            if (fontNames.get(font) != null) {
                exist = true;
            } else {
                String fontFilePath = font + ".ttf";
                Typeface.createFromAsset(
                        context.getResources().getAssets(), fontFilePath);
                exist = true;
            }
        } catch (Exception e) {
            exist = false;
        }
        return exist;
    }

    /**
     * The src path uses the value stored in fontNames, so the font must be registered first, as
     * addFontFace does.
     */
    public void writeFontFace(String font) {
        contentStyle.append("@font-face {\n" +
                "    font-family: " + font + ";\n" +
                "    src: url(\"file:///android_asset/" + fontNames.get(font) + ".ttf\")\n" +
                "} \n");
    }

    public String getStyle() {
        return contentStyle.toString();
    }



}
