/*
 * Shows a centered, padded message that a tab limited to purchased content has nothing purchased
 * yet. The text uses the app's text color, color-scheme background, custom font and localized
 * string.
 */
package com.brideno.refactor.customView;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

/**
 * What a tab that shows only purchased content shows while nothing in it is purchased.
 */
public class OnlyDisplayPurchasedContentWithNoItemView extends TextView {

    public OnlyDisplayPurchasedContentWithNoItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The same padding, 30 dp converted to pixels, is set on all four sides.
        int padding = LVATabUtilities.dpToPx(30);
        setPadding(padding, padding, padding, padding);
        setTextColor(GetPropertiesApp.getColorText());
        setBackgroundColor(GetPropertiesApp.getColorScheme());
        setTypeface(LVATabUtilities.getCustomFont1());
        setText(LVATabUtilities.getLocalizedString(context.getString(R.string.no_purchased_content_in_tab)));
    }
}
