// Stand-in for the app's own server (catalogue, customers, purchases, events, lists, comments, progress) on the JDK's HTTP server.
package com.brideno.standin;

import static com.brideno.standin.JsonStandIn.error;
import static com.brideno.standin.JsonStandIn.text;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves {base}/api/{appId}/... as the app calls it, from the JSON files in data/ (a catalogue per
 * sample app, each of one data source) and with the state those calls change kept in memory;
 * {base}/media/.../{name} serves data/media/{name}. In the data, "${media}" stands for this server's
 * media address as the client reached it. Every API call needs the header x-api-key of its app.
 */
public class StandInServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8089;
    private static final String DATA = "/com/brideno/standin/data/";
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final String[] APPS = {"catalogue.json", "catalogue-pivotshare.json", "catalogue-vhx.json"};

    private static HttpServer server;
    private static Map<String, JsonObject> catalogues;
    private static JsonObject catalogue;
    private static JsonArray videos;
    private static JsonArray customers;
    private static JsonObject comments;
    private static JsonArray logins;
    private static JsonArray progress;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server listening on http://localhost:" + server.getAddress().getPort() + "/api/");
    }

    /**
     * Starts with the sample data as the files hold it, so every start begins from the same state.
     */
    public static synchronized void start(int port) throws IOException {
        stop();
        catalogues = new HashMap<>();
        for (String file : APPS) {
            JsonObject app = read(file).getAsJsonObject();
            catalogues.put(text(app, "AppId"), app);
        }
        videos = read("videos.json").getAsJsonObject().getAsJsonArray("Videos");
        customers = read("customers.json").getAsJsonObject().getAsJsonArray("Customers");
        comments = read("comments.json").getAsJsonObject();
        logins = new JsonArray();
        progress = new JsonArray();
        for (JsonElement customer : customers) {
            if (text(customer.getAsJsonObject(), "CreatedDate").isEmpty()) {
                customer.getAsJsonObject().addProperty("CreatedDate", day(new Date()));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", new StandInServer());
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                InputStream in = StandInServer.class.getResourceAsStream(DATA + "media/" + path.substring(path.lastIndexOf('/') + 1));
                send(exchange, in == null ? 404 : 200, in == null ? "Not found".getBytes(StandardCharsets.UTF_8) : bytes(in));
            }
        });
        // The stand-ins of the other data sources are mounted here, one line each.
        server.createContext("/pivotshare/", new PivotshareStandIn());
        server.createContext("/vhx/", new VhxStandIn());
        server.createContext("/kajabi/", new KajabiStandIn());
        server.createContext("/youtube/", new YouTubeStandIn());
        server.start();
    }

    /** Stops outside the lock: a call being answered holds it until its answer is sent, and stop waits for that. */
    public static void stop() {
        HttpServer running;
        synchronized (StandInServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /**
     * Adds a comment to the list the app reads for a video of that data source (a Kajabi video id or
     * a VHX source id) and returns the new list.
     */
    public static synchronized JsonObject addComment(String dataSource, String id, String name, String text) {
        JsonObject comment = new JsonObject();
        comment.addProperty("Comment", text);
        comment.addProperty("Thumbnail", "");
        comment.addProperty("Name", name);
        String pattern = dataSource.equals("VHX") ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd HH:mm:ss";
        comment.addProperty("CommentDate", new SimpleDateFormat(pattern, Locale.US).format(new Date()));
        int lastId = 0;
        for (Map.Entry<String, JsonElement> source : comments.entrySet()) {
            for (Map.Entry<String, JsonElement> list : source.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement c : list.getValue().getAsJsonArray()) {
                    lastId = Math.max(lastId, c.getAsJsonObject().get("SourceCommentId").getAsInt());
                }
            }
        }
        comment.addProperty("SourceCommentId", lastId + 1);
        comment.add("Responses", new JsonArray());
        commentList(dataSource, id).add(comment);
        return commentsOf(dataSource, id);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (StandInServer.class) {
            answer(exchange);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        String method = exchange.getRequestMethod();
        JsonObject body = JsonStandIn.body(exchange);
        Map<String, String> query = JsonStandIn.query(exchange);
        catalogue = catalogues.get(path[0]);
        if (catalogue == null) {
            reply(exchange, 404, error("Unknown app " + path[0]));
        } else if (!text(catalogue, "ApiKey").equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            reply(exchange, 403, error("Forbidden"));
        } else {
            JsonObject result = route(method, path, body, query.getOrDefault("MonthStartDate", ""), query.getOrDefault("DataSource", ""));
            reply(exchange, result == null ? 404 : result.has("message") ? 400 : 200, result == null ? error("Not found") : result);
        }
    }

    /**
     * The answer to one call, a "message" object for a refused one, or null for an unknown path.
     */
    private static JsonObject route(String method, String[] path, JsonObject body, String monthStartDate, String dataSource) {
        String resource = path.length > 1 ? path[1] : "";
        if (path.length == 2 && method.equals("GET") && resource.equals("app")) {
            JsonObject app = new JsonObject();
            for (String key : new String[]{"AppProperties", "Tabs", "Products", "PreviewItemIds"}) {
                app.add(key, catalogue.get(key));
            }
            return app;
        }
        if (path.length == 2 && method.equals("GET") && resource.equals("videos")) {
            JsonObject result = new JsonObject();
            result.add("Videos", catalogue.has("Videos") ? catalogue.get("Videos") : videos);
            return result;
        }
        if (path.length == 4 && resource.equals("videos") && path[3].equals("comments")) {
            String source = method.equals("GET") ? dataSource : text(body, "DataSource");
            return method.equals("GET") ? commentsOf(source, path[2]) : addComment(source, path[2], text(body, "Name"), text(body, "Comment"));
        }
        if (path.length == 2 && method.equals("POST") && resource.equals("login")) {
            return login(body);
        }
        if (path.length == 3 && method.equals("POST") && path[2].equals("tracking") && (resource.equals("login") || resource.equals("progress"))) {
            body.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            JsonArray records = resource.equals("login") ? logins : progress;
            records.add(body);
            JsonObject result = new JsonObject();
            result.add(resource.equals("login") ? "Logins" : "Progress", recordsOf(records, body));
            return result;
        }
        if (path.length == 2 && method.equals("POST") && resource.equals("customers")) {
            return savePurchase(body);
        }
        JsonObject customer = path.length > 2 && resource.equals("customers") ? customer(path[2]) : null;
        if (customer == null) {
            return null;
        }
        String list = path.length == 4 ? path[3] : "";
        if (path.length == 3 && method.equals("GET")) {
            return view(customer);
        } else if (list.equals("products") && method.equals("PUT")) {
            return addProduct(customer, body) ? view(customer) : error("Unknown product " + text(body, "ProductId"));
        } else if (list.equals("event")) {
            return events(customer, method.equals("PUT") ? addEvent(customer, body) : monthStartDate);
        } else if (list.equals("watchlist") || list.equals("favourites")) {
            return browseList(customer, list.equals("watchlist") ? "Watchlist" : "Favourites", method, body);
        } else if (list.equals("drip") && method.equals("GET")) {
            return drip(customer);
        }
        return null;
    }

    /**
     * Success is the customer's record; a failure is still HTTP 200 with an "error" object, which is
     * what the app reads its message from.
     */
    private static JsonObject login(JsonObject body) {
        JsonObject customer = customerByEmail(text(body, "Email"));
        if (customer != null && (text(customer, "Secret").isEmpty() || text(customer, "Secret").equals(text(body, "Secret")))) {
            return view(customer);
        }
        JsonObject error = new JsonObject();
        error.addProperty("message", "Login failed");
        error.addProperty("error", customer == null ? "No account was found for this email." : "The password is not correct.");
        JsonObject result = new JsonObject();
        result.add("error", error);
        return result;
    }

    /**
     * Records a store purchase: for its transaction's customer if it was saved before, else for the
     * customer with that email, else for a new customer.
     */
    private static JsonObject savePurchase(JsonObject body) {
        JsonObject customer = null;
        for (JsonElement c : customers) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("Products")) {
                if (ofApp(c) && !text(body, "OriginalTransactionId").isEmpty() && text(p.getAsJsonObject(), "OriginalTransactionId").equals(text(body, "OriginalTransactionId"))) {
                    customer = c.getAsJsonObject();
                }
            }
        }
        if (customer == null && !text(body, "Email").isEmpty()) {
            customer = customerByEmail(text(body, "Email"));
        }
        if (customer == null) {
            int id = 1000 + customers.size() + 1;
            customer = new JsonObject();
            customer.addProperty("AppId", text(catalogue, "AppId"));
            customer.addProperty("CustomerId", id);
            customer.addProperty("SourceCustomerId", String.valueOf(id));
            customer.addProperty("Email", text(body, "Email"));
            customer.addProperty("Secret", text(body, "Secret"));
            customer.addProperty("Name", text(body, "Name"));
            customer.addProperty("ImageSource", "");
            customer.addProperty("DataSource", text(body, "DataSource"));
            customer.addProperty("AccessToken", "token-" + id);
            customer.addProperty("CreatedDate", day(new Date()));
            for (String list : new String[]{"Products", "Events", "Watchlist", "Favourites"}) {
                customer.add(list, new JsonArray());
            }
            customers.add(customer);
        }
        if (text(customer, "Secret").isEmpty() && !text(body, "Secret").isEmpty()) {
            customer.addProperty("Secret", text(body, "Secret"));
        }
        if (!addProduct(customer, body)) {
            return error("Unknown product " + text(body, "ProductId"));
        }
        return view(customer);
    }

    /**
     * A subscription arrives as "productId.priceTier"; the catalogue product is what gets stored,
     * in place of an earlier purchase of it.
     */
    private static boolean addProduct(JsonObject customer, JsonObject body) {
        String productId = text(body, "ProductId").toLowerCase();
        for (JsonElement element : catalogue.getAsJsonArray("Products")) {
            JsonObject product = element.getAsJsonObject();
            String id = text(product, "ProductId").toLowerCase();
            if (productId.equals(id) || productId.startsWith(id + ".")) {
                JsonArray products = customer.getAsJsonArray("Products");
                for (int i = products.size() - 1; i >= 0; i--) {
                    if (text(products.get(i).getAsJsonObject(), "ProductId").equals(text(product, "ProductId"))) {
                        products.remove(i);
                    }
                }
                JsonObject owned = new JsonObject();
                owned.addProperty("ProductId", text(product, "ProductId"));
                owned.addProperty("SourceProductId", text(product, "SourceProductId"));
                owned.addProperty("Name", text(product, "DisplayName"));
                owned.addProperty("OriginalTransactionId", text(body, "OriginalTransactionId"));
                owned.addProperty("PurchaseDate", text(body, "PurchaseDateString"));
                products.add(owned);
                return true;
            }
        }
        return false;
    }

    /**
     * The customer as the app reads it: no secret, and only the products that have not expired.
     */
    private static JsonObject view(JsonObject customer) {
        JsonObject result = new JsonObject();
        for (String key : new String[]{"CustomerId", "SourceCustomerId", "Email", "Name", "ImageSource", "DataSource", "AccessToken"}) {
            result.add(key, customer.get(key));
        }
        JsonArray products = new JsonArray();
        for (JsonElement p : customer.getAsJsonArray("Products")) {
            String expires = text(p.getAsJsonObject(), "ExpiresDate");
            if (expires.isEmpty() || expires.compareTo(day(new Date())) >= 0) {
                products.add(p);
            }
        }
        result.add("Products", products);
        return result;
    }

    private static String addEvent(JsonObject customer, JsonObject body) {
        JsonObject event = new JsonObject();
        event.addProperty("ItemId", toInt(text(body, "ItemId")));
        for (String key : new String[]{"ItemType", "EventType", "EventDate", "DataSource"}) {
            event.addProperty(key, text(body, key));
        }
        customer.getAsJsonArray("Events").add(event);
        return text(body, "EventDate");
    }

    /**
     * The customer's events in the month of the given date (yyyy-MM-dd...).
     */
    private static JsonObject events(JsonObject customer, String dayOfMonth) {
        String month = dayOfMonth.length() >= 7 ? dayOfMonth.substring(0, 7) : day(new Date()).substring(0, 7);
        JsonArray events = new JsonArray();
        for (JsonElement event : customer.getAsJsonArray("Events")) {
            if (text(event.getAsJsonObject(), "EventDate").startsWith(month)) {
                events.add(event);
            }
        }
        JsonObject result = new JsonObject();
        result.add("Events", events);
        return result;
    }

    /**
     * PUT adds the video once, DELETE removes it; every call answers with the list.
     */
    private static JsonObject browseList(JsonObject customer, String name, String method, JsonObject body) {
        JsonArray list = customer.getAsJsonArray(name);
        int videoId = toInt(text(body, "VideoId"));
        for (int i = list.size() - 1; i >= 0 && !method.equals("GET"); i--) {
            if (list.get(i).getAsJsonObject().get("VideoId").getAsInt() == videoId) {
                list.remove(i);
            }
        }
        if (method.equals("PUT")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("DataSource", text(body, "DataSource"));
            entry.addProperty("Title", text(video(text(body, "VideoId")), "Title"));
            entry.addProperty("VideoId", videoId);
            entry.addProperty("SourceVideoId", toInt(text(body, "SourceVideoId")));
            list.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("Responses", list);
        return result;
    }

    /**
     * Items whose drip days, counted from the day the customer joined, have not passed yet.
     */
    private static JsonObject drip(JsonObject customer) {
        JsonArray locked = new JsonArray();
        for (JsonElement rule : catalogue.getAsJsonArray("DripRules")) {
            Calendar release = Calendar.getInstance();
            try {
                release.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text(customer, "CreatedDate")));
            } catch (java.text.ParseException e) {
                continue;
            }
            release.add(Calendar.DAY_OF_YEAR, rule.getAsJsonObject().get("DripDays").getAsInt());
            if (day(release.getTime()).compareTo(day(new Date())) > 0) {
                locked.add(rule.getAsJsonObject().get("ItemId"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("LockedItemIds", locked);
        return result;
    }

    private static JsonObject commentsOf(String dataSource, String id) {
        JsonObject result = new JsonObject();
        result.addProperty("VideoId", id);
        result.add("Comments", commentList(dataSource, id));
        return result;
    }

    private static JsonArray commentList(String dataSource, String id) {
        if (!comments.has(dataSource)) comments.add(dataSource, new JsonObject());
        JsonObject lists = comments.getAsJsonObject(dataSource);
        if (!lists.has(id)) lists.add(id, new JsonArray());
        return lists.getAsJsonArray(id);
    }

    /**
     * The stored records of the same customer (by email or customer id) as the new one.
     */
    private static JsonArray recordsOf(JsonArray records, JsonObject record) {
        JsonArray result = new JsonArray();
        for (JsonElement r : records) {
            if (text(r.getAsJsonObject(), "Email").equals(text(record, "Email")) && text(r.getAsJsonObject(), "CustomerId").equals(text(record, "CustomerId"))) {
                result.add(r);
            }
        }
        return result;
    }

    private static JsonObject customer(String id) {
        for (JsonElement c : customers) {
            if (ofApp(c) && (text(c.getAsJsonObject(), "SourceCustomerId").equals(id) || text(c.getAsJsonObject(), "CustomerId").equals(id))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject customerByEmail(String email) {
        for (JsonElement c : customers) {
            if (ofApp(c) && !email.isEmpty() && text(c.getAsJsonObject(), "Email").equalsIgnoreCase(email)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Whether the customer is one of the sample app that the call's path names.
     */
    private static boolean ofApp(JsonElement customer) {
        return text(customer.getAsJsonObject(), "AppId").equals(text(catalogue, "AppId"));
    }

    private static JsonObject video(String id) {
        for (JsonElement v : videos) {
            if (text(v.getAsJsonObject(), "VideoId").equals(id)) {
                return v.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static JsonElement read(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(DATA + name);
        if (in == null) throw new IOException("Missing stand-in data " + name);
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, JsonElement json) throws IOException {
        String media = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, gson.toJson(json).replace("${media}", media).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
