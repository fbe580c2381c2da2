package com.brideno.react;

/**
 * The filter screen (template 18 tab, or inside FilterFullScreen): the JS side picks tags and
 * calls NativeComponent.loadFilterVC.
 */
public class FilterFragment extends ReactFragment {

    @Override
    protected String getMainComponentName() {
        return "Filter";
    }
}
