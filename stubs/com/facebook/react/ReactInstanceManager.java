// Stand-in for React Native's ReactInstanceManager (its real one runs the JS bundle on the device's native bridge): creates the packages' native modules and follows the host activity; it runs no JS.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    private final Application application;
    private final String jsBundle;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private ReactApplicationContext currentReactContext;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;

    ReactInstanceManager(Application application, String jsBundle, List<ReactPackage> packages, boolean useDeveloperSupport) {
        this.application = application;
        this.jsBundle = jsBundle;
        this.packages = new ArrayList<>(packages);
        this.useDeveloperSupport = useDeveloperSupport;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void createReactContextInBackground() {
        if (currentReactContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) modules.addAll(reactPackage.createNativeModules(context));
        context.initialize(modules);
        currentReactContext = context;
        Log.d(TAG, modules.size() + " native modules ready; the JS bundle " + jsBundle + " is not run by this host");
    }

    /** The context whose native modules JS would call; null until an application starts. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        this.defaultBackButtonHandler = defaultBackButtonHandler;
    }

    public void onHostPause(Activity activity) {
        defaultBackButtonHandler = null;
    }

    public void onHostDestroy(Activity activity) {
        defaultBackButtonHandler = null;
    }

    /** Drops the native modules' context; a later start makes a new one. */
    public void destroy() {
        currentReactContext = null;
        defaultBackButtonHandler = null;
    }

    /** No JS runs to take the back press, so it goes to the default handler, as when JS leaves it unhandled. */
    public void onBackPressed() {
        if (defaultBackButtonHandler != null) defaultBackButtonHandler.invokeDefaultOnBackPressed();
    }

    public void showDevOptionsDialog() {
        if (useDeveloperSupport) Log.i(TAG, "developer options: no JS host to reload or debug");
    }
}
