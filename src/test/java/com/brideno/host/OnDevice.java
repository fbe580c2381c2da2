// A test class run on the device: each test starts as in a new process, with the host booted, and
// ends with it shut down. The tests of a class share one process, and the app keeps its state in
// static fields: they are set back as a new process has them.
package com.brideno.host;

import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.features.BasePurchaseFragment;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;
import com.brideno.helper.DataProvider;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.scheduleAndTrack.ProgressTrackingHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class OnDevice {

    @Before
    public void boot() throws Exception {
        LVATabUtilities.mainActivity = null;
        LVATabUtilities.iabHelper = null;
        LVATabUtilities.vidAppTabs.clear();
        LVATabUtilities.vidAppVideos.clear();
        LVATabUtilities.vidAppProducts.clear();
        LVATabUtilities.mainTabs.clear();
        LVATabUtilities.currentMonthEvents = new ArrayList<>();
        LVATabUtilities.userEmailAddress = "";
        LVATabUtilities.userName = "";
        LVATabUtilities.userPassword = "";
        LVATabUtilities.productBeingPurchased = "";
        if (LVATabUtilities.volleyCache != null) {
            LVATabUtilities.volleyCache.clear();
        }
        LoginScreen.isEmailLoggedIn = false;
        OnBoardingActivity.isFirstLoad = true;
        OnBoardingActivity.isEmailMatch = false;
        FullScreenPurchaseScreen.itemToPurchase = null;
        BasePurchaseFragment.isShow = false;
        IntegrationPivotshare.numberOfResponsesReceived = 0;
        DataProvider.clearData();
        Utilities.resetStaticVariable();
        // The progress tracker is a process-wide singleton: a new process starts with a new one.
        Constructor<ProgressTrackingHandler> tracker = ProgressTrackingHandler.class.getDeclaredConstructor();
        tracker.setAccessible(true);
        Field tracking = ProgressTrackingHandler.class.getDeclaredField("progressTrackingHandler");
        tracking.setAccessible(true);
        tracking.set(null, tracker.newInstance());
        Device.boot();
    }

    @After
    public void shutDown() {
        Device.closeActivities();
        Device.shutDown();
    }
}
