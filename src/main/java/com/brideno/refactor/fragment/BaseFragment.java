/*
 * Abstract fragment base: subclasses name a layout through getLayout, and onCreateView inflates
 * it, paints its root with the app's separator color and stores it in contentView.
 */
package com.brideno.refactor.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVAFragment;
import com.brideno.helper.GetPropertiesApp;

public abstract class BaseFragment extends LVAFragment {

    /**
     * Null until onCreateView runs; afterwards it holds the inflated root for subclasses.
     */
    protected View contentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayout(), container, false);
        contentView.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @LayoutRes
    protected abstract int getLayout();
}
