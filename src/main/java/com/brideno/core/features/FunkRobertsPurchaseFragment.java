/*
 * Customizes the base purchase screen: after the base setup, it replaces the title with a
 * localized string resource and hides the description. Login opens a sign-in fragment with custom
 * animations instead.
 */
package com.brideno.core.features;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.purchase_screen.SignInFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class FunkRobertsPurchaseFragment extends BasePurchaseFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.funk_roberts_purchase)));
        tvDescription.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void loginScreen() {
        // Reached through the base fadeOutView "Login" path; passes the enter, exit, pop-enter and
        // pop-exit animations.
        FullScreenNavigator.open(SignInFragment.newInstance(), R.anim.face_in, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down);
    }
}
