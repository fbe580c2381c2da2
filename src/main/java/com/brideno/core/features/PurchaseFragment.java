package com.brideno.core.features;

import android.os.Bundle;

/**
 * The purchase screen shown as the app's welcome screen: it offers Browse and closes on unlock.
 */
public class PurchaseFragment extends BasePurchaseFragment {

    public static PurchaseFragment newInstanceForWelcome() {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(WELCOME, true);
        bundle.putBoolean(BROADCAST, false);
        fragment.setArguments(bundle);
        return fragment;
    }
}
