/*
 * Checks that formatting HTML adds a font-face pointing into the app's assets for each font in the
 * style's font-family list that is found there. It also checks that a missing font is skipped,
 * that the body text colour is set, and that the original markup is wrapped in a body element.
 */
package com.brideno.refactor.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // LVAApplication joins the build with LVATabUtilities
public class FormatFontContentWebTest {

    @Test
    public void declaresBundledFontsAndSkipsMissingOnes() {
        String html = new FormatFontContentWeb(RuntimeEnvironment.getApplication()).formatFontContentWeb(
                "<p style=\"font-family: fonts/lato_bold,NoSuchFont;\">Hi</p>", "#333333");

        assertTrue(html.contains("src: url(\"file:///android_asset/fonts/lato_bold.ttf\")"));
        // NoSuchFont is not bundled, so no font file URL is written for it.
        assertFalse(html.contains("NoSuchFont.ttf"));
        assertTrue(html.contains("body{color:#333333;"));
        assertTrue(html.contains("<body>\n<p style=\"font-family: fonts/lato_bold,NoSuchFont;\">Hi</p></body>"));
    }
}
