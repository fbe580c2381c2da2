package com.brideno.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.brideno.core.BuildConfig;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

import java.util.Map;

/**
 * A screen drawn by React Native: a ReactRootView running the JS component named by
 * getMainComponentName() from the bundled index.android.bundle, with the app properties as its
 * props. Lifecycle and back presses are handed on to its ReactInstanceManager.
 */
public abstract class ReactFragment extends LVAFragment {

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    protected abstract String getMainComponentName();

    /**
     * The props of the component. Subclasses add their own keys to the app properties.
     */
    protected Bundle getLaunchOptions() {
        Bundle props = new Bundle();
        for (Map.Entry<String, String> entry : LVATabUtilities.appProperties.entrySet()) {
            props.putString(entry.getKey(), entry.getValue());
        }
        return props;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new NativeComponentPackage())
                .setUseDeveloperSupport(BuildConfig.DEBUG)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReactRootView = new ReactRootView(getActivity());
        // A tab root needs an id: TabLayoutNavigator pushes screens into this view.
        mReactRootView.setId(R.id.react_root_view);
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getLaunchOptions());
        return mReactRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mReactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mReactRootView.unmountReactApplication();
        mReactRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mReactInstanceManager.onHostDestroy(getActivity());
        mReactInstanceManager.destroy();
    }

    /**
     * The JS side gets the back press first; if it does not use it, React Native calls
     * MainActivity.invokeDefaultOnBackPressed.
     */
    @Override
    public boolean onBackPressed() {
        mReactInstanceManager.onBackPressed();
        return true;
    }

    public ReactInstanceManager getmReactInstanceManager() {
        return mReactInstanceManager;
    }

    /**
     * Hands the current app properties (and the subclass's keys) to the running component again.
     */
    public void refreshAppProperties() {
        if (mReactRootView != null) {
            mReactRootView.setAppProperties(getLaunchOptions());
        }
    }
}
