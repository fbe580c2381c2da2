/*
 * Exercises the server layer behind the screens, with a customer already signed in by the @Before
 * step. Login tracking goes through a Retrofit Callback, completions and month events through
 * ScheduleAndTrackHandler, and the watchlist through the side menu. Two tests then take away the
 * network or the server to show that kept answers are read back. Answers arrive from other work,
 * so tests poll with Device.runUntil or wait with Device.run before reading them.
 */
package com.brideno.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.host.Device;
import com.brideno.host.OnDevice;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.brideno.usecase.SaveLoginToServerUseCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The calls to the app's server through Retrofit and Volley, and what the app keeps for offline use. */
public class ServerLayerTest extends OnDevice {

    /**
     * Runs before each test, so every test here starts with customer 1001 stored as signed in.
     */
    @Before
    public void signIn() {
        Device.storeSignedInCustomer("student@example.com", "1001");
    }

    @Test
    public void loginTrackingAnswersOnTheMainThreadWithTheCustomersLogins() throws Exception {
        Device.mainScreen();
        // Filled by whichever callback runs: on success, first whether it ran on the main looper
        // and then the body; on failure, only the Throwable.
        final List<Object> answer = new ArrayList<>();
        new SaveLoginToServerUseCase(SaveLoginToServerUseCase.getDefaultParams(RuntimeEnvironment.getApplication())).execute(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                answer.add(Looper.myLooper() == Looper.getMainLooper());
                answer.add(response.body());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                answer.add(t);
            }
        });
        // A failure also adds one item, so requiring item 0 to be TRUE rules out onFailure as well
        // as a call off the main thread.
        assertTrue(Device.runUntil(() -> !answer.isEmpty(), 5000));
        assertEquals(Boolean.TRUE, answer.get(0));
        // The main screen's start recorded the first login of this customer.
        List<?> logins = (List<?>) ((Map<?, ?>) answer.get(1)).get("Logins");
        // The body is parsed JSON made of maps and lists; its Logins list must hold two entries,
        // the second of them from customer 1001.
        assertEquals(2, logins.size());
        assertEquals("1001", ((Map<?, ?>) logins.get(1)).get("SourceCustomerId"));
    }

    @Test
    public void completedVideoIsAnEventOfTheMonthAlsoOffline() throws Exception {
        Activity shown = Device.mainScreen();
        ImageView markComplete = new ImageView(shown);
        // getInstance links the handler for video 105 to the given image view, so clicking that
        // view marks the video complete.
        ScheduleAndTrackHandler.getInstance("105", null, markComplete);
        markComplete.performClick();
        assertTrue(Device.runUntil(() -> LVATabUtilities.vidAppVideos.get("105").markedAsComplete(), 5000));
        // Emptying the month's events before fetching them again shows the completion comes back
        // from the server's answer, not from what the click left in memory.
        LVATabUtilities.currentMonthEvents = new ArrayList<>();
        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
        assertTrue(Device.runUntil(() -> LVATabUtilities.vidAppVideos.get("105").markedAsComplete(), 5000));
        // Offline, the month's last answer is read back from the cache.
        LVATabUtilities.currentMonthEvents = new ArrayList<>();
        ConnectivityManager network = (ConnectivityManager) shown.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
        // Checked at once, without runUntil, so on the offline path the cached answer must be
        // applied before getWatchedAndScheduledEvents returns.
        assertTrue(LVATabUtilities.vidAppVideos.get("105").markedAsComplete());
    }

    @Test
    public void watchlistShowsWhenTheServerIsGone() throws Exception {
        Activity shown = Device.mainScreen();
        assertTrue(openWatchlist(shown).contains("Setting Up Your Space"));
        // Back closes the watchlist before the server stops, so the menu can open it again.
        shown.onBackPressed();
        Device.shutDown();
        assertTrue(openWatchlist(shown).contains("Setting Up Your Space"));
    }

    /**
     * Opens the side menu, then its Watchlist item, waiting for each, and reads the texts of the
     * full-screen fragment that shows the list.
     */
    private static List<String> openWatchlist(Activity shown) throws Exception {
        shown.findViewById(R.id.menu_button).performClick();
        Device.run(300);
        shown.findViewById(R.id.watchlist).performClick();
        Device.run(1500);
        return Device.texts(FullScreenNavigator.getCurrentFragment().getView());
    }
}
