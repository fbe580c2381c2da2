// Stand-in for the Pivotshare API: channel, features, media lists, one media and sign-in, from data/pivotshare.json.
package com.brideno.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PivotshareStandIn extends JsonStandIn {
    private final Map<String, JsonObject> signedIn = new HashMap<>();

    public PivotshareStandIn() {
        super("pivotshare.json");
        // tokens handed out for the channel by the app's server (its sign-in returns an AccessToken)
        for (JsonElement user : data.getAsJsonArray("users")) {
            signedIn.put(text(user.getAsJsonObject(), "access_token"), user.getAsJsonObject());
        }
    }

    @Override
    protected void answer(HttpExchange exchange, String[] path, Map<String, String> query, JsonObject body) throws IOException {
        JsonObject channel = data.getAsJsonObject("channel");
        JsonObject result = new JsonObject();
        if (path.length == 3 && path[0].equals("channels") && path[1].equals(text(channel, "id")) && path[2].equals("login") && exchange.getRequestMethod().equals("POST")) {
            for (JsonElement element : data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (text(user, "email").equalsIgnoreCase(text(body, "email")) && text(user, "password").equals(text(body, "password"))) {
                    String token = UUID.randomUUID().toString();
                    signedIn.put(token, user);
                    JsonObject publicUser = user.deepCopy();
                    publicUser.remove("password");
                    publicUser.remove("access_token");
                    result.addProperty("access_token", token);
                    result.add("user", publicUser);
                    send(exchange, 200, result);
                    return;
                }
            }
            send(exchange, 401, error("Invalid email or password"));
        } else if (path[0].equals("channels") && path.length >= 2 && path[1].equals(text(channel, "id"))) {
            if (path.length == 2) {
                result = channel.deepCopy();
                result.add("categories", summaries("categories"));
                result.add("authors", summaries("authors"));
            } else if (path[2].equals("features")) {
                result.add("features", data.get("features").deepCopy());
            } else if (path[2].equals("collections")) {
                result.add("collections", summaries("collections"));
            } else if (path[2].equals("media")) {
                // newest first
                List<JsonObject> media = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("media")) {
                    media.add(element.getAsJsonObject());
                }
                media.sort((a, b) -> text(b, "published").compareTo(text(a, "published")));
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : media.size();
                JsonArray list = new JsonArray();
                for (JsonObject item : media.subList(0, Math.min(limit, media.size()))) {
                    list.add(summary(item));
                }
                result.add("media", list);
            } else {
                send(exchange, 404, error("Not found"));
                return;
            }
            send(exchange, 200, withHost(exchange, result));
        } else if (path.length == 3 && path[0].matches("collections|categories|authors") && path[2].equals("media") && find(path[0], path[1]) != null) {
            JsonArray list = new JsonArray();
            for (JsonElement id : find(path[0], path[1]).getAsJsonArray("media")) {
                list.add(summary(find("media", id.getAsString())));
            }
            result.add("media", list);
            send(exchange, 200, withHost(exchange, result));
        } else if (path.length == 2 && path[0].equals("media") && find("media", path[1]) != null) {
            // the files only for free media or a signed-in user whose subscription is active
            JsonObject media = find("media", path[1]).deepCopy();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject user = authorization == null ? null : signedIn.get(authorization.replace("Bearer ", ""));
            boolean entitled = media.get("free").getAsBoolean() || (user != null && text(user, "status").equals("active"));
            if (!entitled) {
                media.remove("files");
            }
            result.add("media", media);
            send(exchange, 200, withHost(exchange, result));
        } else {
            send(exchange, 404, error("Not found"));
        }
    }

    // A list of collections, categories or authors, each with the number of its media instead of their ids.
    private JsonArray summaries(String array) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(array)) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            group.addProperty("media_count", group.remove("media").getAsJsonArray().size());
            list.add(group);
        }
        return list;
    }

    private static JsonObject summary(JsonObject media) {
        JsonObject copy = media.deepCopy();
        copy.remove("files");
        copy.remove("chapters");
        return copy;
    }
}
