package com.brideno.core;

import android.os.Bundle;

import com.brideno.helper.ListenerTermActions;
import com.brideno.refactor.terms.BaseTermsScreen;

/**
 * The custom terms screen: the terms page with Accept and Decline.
 */
public class TermsScreen extends BaseTermsScreen {

    public static TermsScreen newInstance(ListenerTermActions listenerTermActions, String classNameParent) {
        TermsScreen termsScreen = new TermsScreen();
        termsScreen.listenerTermActions = listenerTermActions;
        termsScreen.classNameParent = classNameParent;
        return termsScreen;
    }

    /**
     * Closing this one leaves the screen below open, even when the terms were not accepted.
     */
    public static TermsScreen newInstanceCloseOne(ListenerTermActions listenerTermActions, String classNameParent) {
        TermsScreen termsScreen = newInstance(listenerTermActions, classNameParent);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ONCE_CLOSE, true);
        termsScreen.setArguments(bundle);
        return termsScreen;
    }

    @Override
    protected int getCreateView() {
        return R.layout.fragment_terms_screen;
    }
}
