/*
 * Styles single views from app properties. It sets up a toolbar title, a web view that loads a
 * given URL, and a bottom button drawn either outlined or filled in the highlight colour. Colour
 * properties are stored without "#", which is added before parsing.
 */
package com.brideno.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;

public class SetupViewApp {

  /**
   * Limits the title to two lines with an end ellipsis and 50dp padding on each side. A missing
   * NavBarTitleHEX makes "#null", which Color.parseColor rejects with an exception.
   */
  public static void setupTitleToolbar(TextView tvTitle) {
    tvTitle.setMaxLines(2);
    tvTitle.setEllipsize(TextUtils.TruncateAt.END);
    tvTitle.setPadding(LVATabUtilities.dpToPx(50), 0, LVATabUtilities.dpToPx(50), 0);
    tvTitle.setTag("AppTitle");
    tvTitle.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("NavBarTitleHEX")));
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    tvTitle.setTypeface(LVATabUtilities.getCustomFont1());
    tvTitle.setGravity(Gravity.CENTER);
  }

  /**
   * JavaScript is enabled and the background is black in dark mode and white otherwise, so the
   * blank page matches the theme until content loads.
   */
  public static void setupWebView(WebView webView, String mTermOfUseUrl) {
    Log.d("SetupViewApp", "setupWebView: url" + mTermOfUseUrl);
    int intColor = GetPropertiesApp.isDark ? Color.BLACK : Color.WHITE;
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setBackgroundColor(intColor);
    webView.loadUrl(mTermOfUseUrl);
  }

  /**
   * false draws an outline: highlight text and a 2px highlight border on a transparent fill. true
   * draws a filled highlight shape with white text. Both use a 10px corner radius.
   */
  public static void setupBottomButton(Button btn, boolean isTextView) {
    if (!isTextView) {
      int highlight = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
      btn.setTextColor(highlight);
      GradientDrawable highMirror = new GradientDrawable();
      highMirror.setShape(GradientDrawable.RECTANGLE);
      highMirror.setStroke(2, highlight);
      highMirror.setColor(Color.TRANSPARENT);
      highMirror.setCornerRadius(10);
      btn.setBackground(highMirror);
    } else {
      int highlight = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
      btn.setTextColor(Color.WHITE);
      GradientDrawable highMirror = new GradientDrawable();
      highMirror.setShape(GradientDrawable.RECTANGLE);
      highMirror.setColor(highlight);
      highMirror.setStroke(2, highlight);
      highMirror.setCornerRadius(10);
      btn.setBackground(highMirror);
    }
  }
}
