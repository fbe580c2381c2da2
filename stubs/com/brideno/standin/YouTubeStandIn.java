// Stand-in for the YouTube Data API v3 videos list (snippet, contentDetails), from data/youtube.json.
package com.brideno.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class YouTubeStandIn extends JsonStandIn {

    public YouTubeStandIn() {
        super("youtube.json");
    }

    @Override
    protected void answer(HttpExchange exchange, String[] path, Map<String, String> query, JsonObject body) throws IOException {
        if (!text(data, "api_key").equals(query.get("key"))) {
            send(exchange, 400, error("API key not valid. Please pass a valid API key."));
            return;
        }
        if (path.length != 2 || !path[0].equals("v3") || !path[1].equals("videos") || !query.containsKey("id")) {
            send(exchange, 404, error("Not found"));
            return;
        }
        List<String> parts = Arrays.asList(query.getOrDefault("part", "").split(","));
        JsonArray items = new JsonArray();
        for (String id : query.get("id").split(",")) {
            JsonObject video = find("videos", id);
            if (video == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", id);
            if (parts.contains("snippet")) {
                JsonObject thumbnails = new JsonObject();
                // Every size gets the same URL and no width or height here, while the YouTube Data
                // API gives each size its own image URL along with that image's width and height.
                for (String size : new String[]{"default", "medium", "high"}) {
                    JsonObject thumbnail = new JsonObject();
                    thumbnail.addProperty("url", text(video, "thumbnail"));
                    thumbnails.add(size, thumbnail);
                }
                JsonObject snippet = new JsonObject();
                snippet.addProperty("title", text(video, "title"));
                snippet.addProperty("description", text(video, "description"));
                snippet.add("thumbnails", thumbnails);
                item.add("snippet", snippet);
            }
            if (parts.contains("contentDetails")) {
                JsonObject details = new JsonObject();
                details.addProperty("duration", text(video, "duration"));
                item.add("contentDetails", details);
            }
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "youtube#videoListResponse");
        result.add("items", items);
        send(exchange, 200, withHost(exchange, result));
    }
}
