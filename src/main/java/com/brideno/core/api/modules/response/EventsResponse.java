package com.brideno.core.api.modules.response;

import com.brideno.event.Event;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's watched and scheduled events of one month.
 */
public class EventsResponse {
    @SerializedName("Events")
    public List<Event> events = new ArrayList<>();

    @Override
    public String toString() {
        return "EventsResponse{events=" + events.size() + "}";
    }
}
