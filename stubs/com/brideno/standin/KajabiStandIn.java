// Stand-in for the Kajabi API's customer search (GET /v1/customers?filter[search]=...), from data/kajabi.json.
package com.brideno.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class KajabiStandIn extends JsonStandIn {

    public KajabiStandIn() {
        super("kajabi.json");
    }

    @Override
    protected void answer(HttpExchange exchange, String[] path, Map<String, String> query, JsonObject body) throws IOException {
        if (path.length != 2 || !path[0].equals("v1") || !path[1].equals("customers")) {
            send(exchange, 404, error("Not found"));
            return;
        }
        // search in name and email, as Kajabi's fuzzy filter does
        String search = query.containsKey("filter[search]") ? query.get("filter[search]").toLowerCase() : "";
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            if ((text(customer, "name") + " " + text(customer, "email")).toLowerCase().contains(search)) {
                JsonObject attributes = customer.deepCopy();
                attributes.remove("id");
                JsonObject item = new JsonObject();
                item.addProperty("id", text(customer, "id"));
                item.addProperty("type", "customers");
                item.add("attributes", attributes);
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", list);
        send(exchange, 200, result);
    }
}
