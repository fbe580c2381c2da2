/*
 * Sets up the process before any screen runs: it enables multidex, starts Crashlytics through
 * Fabric, and loads app-wide settings into LVATabUtilities. Optional raw resources for in-app
 * purchases, Vimeo, bundles and upgrades are read only when they are packaged. Static fields hold
 * media-route and playback state for other classes to share.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.crashlytics.android.Crashlytics;
import com.brideno.helper.LoginHandler;

import io.fabric.sdk.android.Fabric;

public class LVAApplication extends MultiDexApplication {

    /**
     * Not assigned here; these are shared static slots for media-route discovery and its callback.
     */
    public static MediaRouter mMediaRouter;
    public static MediaRouteSelector mMediaRouteSelector;
    public static MediaRouter.Callback mMediaRouterCallback;

    public static boolean mApplicationStarted;
    public static boolean mWaitingForReconnect;
    public static boolean mVideoIsLoaded;
    public static boolean mIsPlaying;

    public static String packageName;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext loads the secondary dex files before onCreate, so
        // classes in them can be used during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The context is set before the property and resource reads below, all of which go through
        // LVATabUtilities.
        LVATabUtilities.context = this;
        IntegrationVidApp.configApiInstallerGooglePlayOrNot(this);
        LVATabUtilities.setAppProperties(LVATabUtilities.readPropertiesFile("properties_app"));
        LoginHandler.launchApp(this.getApplicationContext());

        // getIdentifier returns 0 when no raw resource has that name, so each optional file is
        // read only if the build includes it.
        int iapIdentifie = getResources().getIdentifier("iap", "raw", getPackageName());
        if(iapIdentifie!=0){
            LVATabUtilities.readIap();}
        int vimeoIdentifie = getResources().getIdentifier("vimeo", "raw", getPackageName());
        if(vimeoIdentifie!=0){LVATabUtilities.readVimeo();}
        int iapBundleIdentifie = getResources().getIdentifier("iap_bundles", "raw", getPackageName());
        if(iapBundleIdentifie!=0){
            LVATabUtilities.readIapBundles();
        }
        int iapUpgradeIdentifie = getResources().getIdentifier("iap_upgrades", "raw", getPackageName());
        if(iapUpgradeIdentifie!=0){
            LVATabUtilities.readIapUpgrades();
        }
        // Stored statically so code without a Context can build package-qualified names.
        packageName = getPackageName();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
