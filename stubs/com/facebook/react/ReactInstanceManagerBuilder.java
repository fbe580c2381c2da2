// Stand-in for React Native's ReactInstanceManagerBuilder (not runnable here).
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;
    private String bundleAssetName;
    private String jsMainModulePath;
    private boolean useDeveloperSupport;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        this.jsMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) throw new IllegalStateException("Application property has not been set with this builder");
        if (bundleAssetName == null && jsMainModulePath == null) {
            throw new IllegalStateException("JS main module path or bundle asset name must be provided");
        }
        // The bundle asset name or module path only reaches the manager's log message here,
        // because this stub's manager loads and runs no JS, unlike React Native's, which runs that
        // bundle.
        return new ReactInstanceManager(application, bundleAssetName != null ? bundleAssetName : jsMainModulePath,
                packages, useDeveloperSupport);
    }
}
