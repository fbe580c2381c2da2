/*
 * Keeps one shared handler that binds the schedule and mark-complete buttons to a video, and talks
 * to the events API for the signed-in customer. getInstance with arguments shows or hides both
 * buttons according to the app's scheduling flag and installs click listeners. The listeners read
 * the handler's videoId when clicked, so they act on whichever video was set most recently.
 * Marking complete sends a PUT "watched" event. On success it highlights and disables the button
 * and replaces LVATabUtilities.currentMonthEvents with the events the server returns.
 * getWatchedAndScheduledEvents fills the same field from a GET for the current month, falling back
 * to a cached response when offline.
 */
package com.brideno.scheduleAndTrack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.GsonRequest;
import com.brideno.core.api.modules.body.MarkAsCompleteBody;
import com.brideno.core.api.modules.response.EventsResponse;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.react.CalendarScheduleFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.watchlistAndFavorites.BaseRespositiory;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

public class ScheduleAndTrackHandler {
    private static ScheduleAndTrackHandler instance;
    private String videoId;

    /**
     * Held weakly so the handler does not keep views alive after their screen is gone.
     */
    private WeakReference<ImageView> scheduleButton;
    private WeakReference<ImageView> markCompleteButton;

    private ScheduleAndTrackHandler() {
    }

    /**
     * Returns null until the three-argument overload has run once.
     */
    public static ScheduleAndTrackHandler getInstance() {
        return instance;
    }

    /**
     * Each call with scheduling enabled replaces the video id and reattaches listeners. With
     * scheduling disabled, the buttons are only hidden and the previous video id stays.
     */
    public static ScheduleAndTrackHandler getInstance(String videoId, ImageView scheduleButton, ImageView markCompleteButton) {
        if (instance == null) instance = new ScheduleAndTrackHandler();

        if (GetPropertiesApp.supportsSchedulingAndTracking()){
            instance.setVideo(videoId);
            instance.setScheduleButton(scheduleButton);
            instance.setMarkCompleteButton(markCompleteButton);

            if (scheduleButton != null) {
                scheduleButton.setVisibility(View.VISIBLE);
                scheduleButton.setColorFilter(Color.WHITE);
            }

            if (markCompleteButton != null) {
                markCompleteButton.setVisibility(View.VISIBLE);
                // A video missing from vidAppVideos shows white. An already completed video shows
                // the highlight colour.
                if (LVATabUtilities.vidAppVideos.get(videoId) != null
                        && LVATabUtilities.vidAppVideos.get(videoId).markedAsComplete()) {
                    markCompleteButton.setColorFilter(GetPropertiesApp.getHighlightHEX());
                } else {
                    markCompleteButton.setColorFilter(Color.WHITE);
                }
            }
        } else {
            if (scheduleButton != null) {
                scheduleButton.setVisibility(View.GONE);
            }

            if (markCompleteButton != null) {
                markCompleteButton.setVisibility(View.GONE);
            }
        }

        return instance;
    }

    private void setVideo(String videoId) {
        this.videoId = videoId;
    }

    /**
     * A null button leaves any earlier weak reference in place.
     */
    private void setScheduleButton(ImageView button) {
        if (button == null) {
            return;
        }

        scheduleButton = new WeakReference<>(button);
        scheduleButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user gets a dialog whose OK button does nothing beyond the dialog's
                // default dismissal.
                if (!Utilities.userIsSignedIn()) {
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.you_are_not_signed_in)))
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_subscribe_or_login)))
                            .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    }).show();
                } else {
                    // Passes the id held at click time, which may differ from the id when the
                    // listener was attached.
                    CalendarScheduleFragment fragment = new CalendarScheduleFragment();
                    ((CalendarScheduleFragment) fragment).setVideoId(videoId);
                    FullScreenNavigator.open(fragment, "CalendarScheduleFragment");

                }

            }
        });
    }

    /**
     * A new map is built on each call, sending and accepting JSON and carrying the app's API key.
     */
    private static HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        headers.put("accept", "application/json");
        headers.put("x-api-key", IntegrationVidApp.apiKey);
        return headers;
    }

    private void setMarkCompleteButton(ImageView button) {
        if (button == null) {
            return;
        }

        markCompleteButton = new WeakReference<>(button);
        markCompleteButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before sign-in, so an offline signed-out user sees the
                // connection dialog.
                if (LVATabUtilities.isConnected()) {
                    if (!Utilities.userIsSignedIn()) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.you_are_not_signed_in)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_subscribe_or_login)))
                                .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        }).show();
                    } else {
                        putMarkAsComplete();
                    }
                } else {
                    ShowDialogMessage.showDialog(
                            LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)),
                            LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * The request URL ends in /customers/{external customer id}/event under the app's base path.
     * Failures are only logged, so the button stays clickable and white, and the call can be
     * retried.
     */
    public void putMarkAsComplete() {
        String apiCall = IntegrationVidApp.apiBaseURL + LVATabUtilities.getAppId() + "/customers/" + Utilities
                .getExternalCustomerID() + "/event";
        final GsonRequest gsonRequest = new GsonRequest
                <EventsResponse>(Request.Method.PUT, apiCall, getMarkAsCompleteBody(videoId), EventsResponse.class,
                getHeader(), new Response.Listener<EventsResponse>() {
            @Override
            public void onResponse(EventsResponse response) {
                Log.e("BRIDENO", "Successfully marked as complete - " + response.toString());
                checkMarkAsCompleteButton();
                Utilities.updateCalendarFragment();
                // Replaces the whole cached event list with the server's response, not just the
                // new event.
                LVATabUtilities.currentMonthEvents = response.events;
                Toast.makeText(
                        LVATabUtilities.context,
                        LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.video_marked_as_complete)),
                        Toast.LENGTH_SHORT
                ).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "Failed to mark as complete - " + error.toString());
                error.printStackTrace();
            }
        });
        // The volley request queue needs to be initialised before execution...
        LVATabUtilities.volleyRequestQueue.add(gsonRequest);
    }

    /**
     * Uses the video's own data source when it is in vidAppVideos, and the app-wide source
     * otherwise.
     */
    private static String getMarkAsCompleteBody(String videoId) {
        MarkAsCompleteBody mAsCompleteBody = new MarkAsCompleteBody();
        mAsCompleteBody.itemId = videoId;
        mAsCompleteBody.itemType = "video";
        if (LVATabUtilities.vidAppVideos.get(videoId) != null) {
            mAsCompleteBody.dataSource = LVATabUtilities.vidAppVideos.get(videoId).getDataSource();
        } else {
            mAsCompleteBody.dataSource = LVATabUtilities.getDataSource();
        }
        mAsCompleteBody.eventType = "watched";
        // Local device time in 24-hour format, sent as a plain string.
        mAsCompleteBody.eventDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        Gson gson = new Gson();
        return gson.toJson(mAsCompleteBody);
    }

    /**
     * Expects setMarkCompleteButton to have run with a non-null button; a cleared weak reference
     * is skipped.
     */
    private void checkMarkAsCompleteButton() {
        if (markCompleteButton.get() != null) {
            markCompleteButton.get().setColorFilter(GetPropertiesApp.getHighlightHEX());
            markCompleteButton.get().setClickable(false);
        }
    }

    /**
     * Both paths share one listener, so currentMonthEvents is filled either from the network or
     * from the cached response.
     */
    public static void getWatchedAndScheduledEvents() {
        // Get first day of the month...
        Date firstOfMonth = new Date();
        // Only the day changes; month and year stay current, and the time of day is dropped by the
        // date-only format below.
        firstOfMonth.setDate(1);
        String watchedAndScheduledApiCall = IntegrationVidApp.apiBaseURL + LVATabUtilities.getAppId() + "/customers/"
                + Utilities.getExternalCustomerID() + "/event?MonthStartDate=" + DateFormat.format("yyyy-MM-dd", firstOfMonth).toString();
        Log.e("VIDAPP", "getWatchedAndScheduleEvents: " + watchedAndScheduledApiCall);
        Response.Listener listener = new Response.Listener<EventsResponse>() {
            @Override
            public void onResponse(EventsResponse response) {
                Log.e("VIDAPP", "Received watched and scheduled event listener.");
                Log.e("VIDAPP", (new Gson()).toJson(response.events));
                LVATabUtilities.currentMonthEvents = response.events;
                Log.e("VIDAPP", "Events length - " + LVATabUtilities.currentMonthEvents.size());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VIDAPP", "Error in retrieving watched and scheduled events - " + error.toString());
                error.printStackTrace();
            }
        };

        if (LVATabUtilities.isConnected()) {
            final GsonRequest gsonRequest = new GsonRequest<>(watchedAndScheduledApiCall, EventsResponse.class,
                    getHeader(), listener, errorListener);

            // Removing the cached entry first keeps Volley from answering with an older cached
            // copy of this month's events.
            if (LVATabUtilities.volleyRequestQueue.getCache().get(watchedAndScheduledApiCall) != null) {
                LVATabUtilities.volleyRequestQueue.getCache().remove(watchedAndScheduledApiCall);
            }

            LVATabUtilities.volleyRequestQueue.add(gsonRequest);
        } else {
            // Offline, the same URL is read from the local response cache instead.
            BaseRespositiory.getApiFromCache(watchedAndScheduledApiCall, listener, errorListener, EventsResponse.class);
        }
    }

}
