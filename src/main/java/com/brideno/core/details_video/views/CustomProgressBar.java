/*
 * Shows a full-screen dialog used as a loading indicator. The two-argument form picks a dark or
 * light layout by theme name. The one-argument form shows a transparent layout in a 200 by 200
 * window.
 */
package com.brideno.core.details_video.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.brideno.core.R;

public class CustomProgressBar extends Dialog {

    public CustomProgressBar(@NonNull Context context, String theme) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Only the exact, case-sensitive "Dark" selects the dark layout; any other name gives the
        // light one, and a null theme throws here.
        if (theme.equals("Dark"))
            setContentView(R.layout.layout_custom_progress_bar_dark);
        else
            setContentView(R.layout.layout_custom_progress_bar_light);
    }

    public CustomProgressBar(@NonNull Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.layout_custom_progress_bar_transparent);
        // The current window attributes are copied first so that only width and height change; the
        // values are in pixels.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.height = 200;
        layoutParams.width = 200;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawableResource(R.drawable.window_background_transparent);
    }

}
