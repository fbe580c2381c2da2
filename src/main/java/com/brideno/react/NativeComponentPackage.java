/*
 * Supplies React Native with one native module, NativeComponent, built on the given context, and
 * with no view managers.
 */
package com.brideno.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brideno.react.nativeModule.NativeComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native module, "NativeComponentManager", with each ReactFragment's instance.
 */
public class NativeComponentPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list and module on each call, so each React instance gets its own
        // NativeComponent.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NativeComponent(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
