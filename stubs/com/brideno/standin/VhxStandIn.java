// Stand-in for the VHX (Vimeo OTT) API and its email sign-in, from data/vhx.json; sign-ins are kept, comments go to the app server's list.
package com.brideno.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VhxStandIn extends JsonStandIn {
    // email sign-in token -> customer id, and the tokens whose email link was followed
    private final Map<String, String> pendingLogins = new HashMap<>();
    private final Map<String, Boolean> confirmedLogins = new HashMap<>();

    public VhxStandIn() {
        super("vhx.json");
    }

    @Override
    protected void answer(HttpExchange exchange, String[] path, Map<String, String> query, JsonObject body) throws IOException {
        String method = exchange.getRequestMethod();
        if (path[0].equals("login.json") && method.equals("POST")) {
            JsonObject customer = customerByEmail(text(body, "email"));
            if (!text(body, "client_id").equals(text(data, "client_id")) || !text(body, "client_secret").equals(text(data, "client_secret"))) {
                send(exchange, 401, error("Invalid client"));
            } else if (customer == null) {
                send(exchange, 404, error("No customer with this email"));
            } else {
                String token = UUID.randomUUID().toString();
                pendingLogins.put(token, text(customer, "id"));
                // the sign-in email: its link confirms the sign-in
                System.out.println("VHX sign-in email to " + text(customer, "email") + ": http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getHttpContext().getPath() + "login/confirm/" + token);
                JsonObject result = new JsonObject();
                result.addProperty("status_url", "/login/status/" + token);
                send(exchange, 200, result);
            }
            return;
        }
        if (path[0].equals("login") && path.length == 3 && pendingLogins.containsKey(path[2])) {
            // "confirm" is the link of the sign-in email; "status" is polled by the app
            if (path[1].equals("confirm")) {
                confirmedLogins.put(path[2], true);
            }
            boolean confirmed = confirmedLogins.containsKey(path[2]);
            if (confirmed && path[1].equals("status")) {
                System.out.println("VHX sign-in confirmed to the app: " + path[2]);
            }
            send(exchange, confirmed ? 200 : 202, confirmed ? withHost(exchange, publicCustomer(find("customers", pendingLogins.get(path[2])))) : new JsonObject());
            return;
        }
        String key = text(data, "api_key") + ":";
        // Only this exact header string is accepted, so this stub refuses a header that differs
        // only in the case of the "Basic" scheme, which HTTP Basic authentication treats as
        // case-insensitive.
        if (!("Basic " + Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8))).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("Unauthorized"));
            return;
        }
        JsonArray list = new JsonArray();
        String listName;
        if (path[0].equals("customers") && path.length == 1) {
            listName = "customers";
            JsonObject customer = customerByEmail(query.get("email"));
            if (customer != null) {
                list.add(publicCustomer(customer));
            }
        } else if (path[0].equals("customers") && path.length == 2 && find("customers", path[1]) != null) {
            JsonObject customer = publicCustomer(find("customers", path[1]));
            JsonArray products = new JsonArray();
            for (JsonElement id : find("customers", path[1]).getAsJsonArray("products")) {
                JsonObject product = find("products", id.getAsString()).deepCopy();
                product.remove("collections");
                products.add(product);
            }
            JsonObject embedded = new JsonObject();
            embedded.add("products", products);
            customer.add("_embedded", embedded);
            send(exchange, 200, withHost(exchange, customer));
            return;
        } else if (path[0].equals("collections") && path.length == 1 && find("products", query.get("product")) != null) {
            listName = "collections";
            for (JsonElement id : find("products", query.get("product")).getAsJsonArray("collections")) {
                list.add(collection(id.getAsString()));
            }
        } else if (path[0].equals("collections") && path.length == 3 && path[2].equals("items") && find("collections", path[1]) != null) {
            listName = "items";
            for (JsonElement element : find("collections", path[1]).getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject entity = text(item, "type").equals("video") ? video(text(item, "id")) : collection(text(item, "id"));
                entity.addProperty("entity_type", text(item, "type"));
                list.add(entity);
            }
        } else if (path[0].equals("videos") && path.length == 3 && path[2].equals("files") && find("videos", path[1]) != null) {
            send(exchange, 200, withHost(exchange, find("videos", path[1]).getAsJsonArray("files").deepCopy()));
            return;
        } else if (path[0].equals("comments") && method.equals("POST") && find("videos", text(body, "video")) != null && find("customers", text(body, "customer")) != null) {
            // kept in the app server's comment list, which the app reads VHX comments from
            JsonObject customer = publicCustomer(find("customers", text(body, "customer")));
            JsonArray comments = StandInServer.addComment("VHX", text(body, "video"), text(customer, "name"), text(body, "content")).getAsJsonArray("Comments");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", comments.size());
            comment.addProperty("content", text(body, "content"));
            comment.addProperty("created_at", text(comments.get(comments.size() - 1).getAsJsonObject(), "CommentDate"));
            comment.addProperty("updated_at", text(comment, "created_at"));
            JsonObject embedded = new JsonObject();
            embedded.add("customer", customer);
            comment.add("_embedded", embedded);
            send(exchange, 201, withHost(exchange, comment));
            return;
        } else {
            send(exchange, 404, error("Not found"));
            return;
        }
        JsonObject embedded = new JsonObject();
        embedded.add(listName, list);
        JsonObject result = new JsonObject();
        result.add("_embedded", embedded);
        // Both count and total are the size of the whole list, because this stub ignores page and
        // per_page and answers with every match at once. The VHX API splits its lists into pages,
        // where count is the size of the current page and total counts every match.
        result.addProperty("count", list.size());
        result.addProperty("total", list.size());
        send(exchange, 200, withHost(exchange, result));
    }

    private JsonObject customerByEmail(String email) {
        for (JsonElement element : data.getAsJsonArray("customers")) {
            if (text(element.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject publicCustomer(JsonObject customer) {
        JsonObject copy = customer.deepCopy();
        copy.remove("products");
        return copy;
    }

    private JsonObject video(String id) {
        JsonObject video = find("videos", id).deepCopy();
        video.remove("files");
        return video;
    }

    private JsonObject collection(String id) {
        JsonObject collection = find("collections", id).deepCopy();
        collection.addProperty("items_count", collection.remove("items").getAsJsonArray().size());
        return collection;
    }
}
