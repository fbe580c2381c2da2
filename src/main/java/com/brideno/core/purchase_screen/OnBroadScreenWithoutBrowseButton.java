/*
 * A BasePurchaseFragment variant that hides the inherited browse button every time the fragment
 * starts.
 */
package com.brideno.core.purchase_screen;

import android.view.View;

import com.brideno.core.features.BasePurchaseFragment;

public class OnBroadScreenWithoutBrowseButton extends BasePurchaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        btnBrowse.setVisibility(View.GONE);
    }
}
