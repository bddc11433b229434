/*
 * Stand-in for the app's API server, which can't be had here. A small working replacement on the
 * JDK's HTTP server and Gson, listening on 127.0.0.1 only: it reads the requests as the app sends
 * them (form-encoded POST bodies, GET query strings), keeps its state in memory for its run, seeded
 * from a JSON data file (the touchperks.stub.data setting, stubs/server/data.json by default), and
 * answers every call from that state in the app's envelope: status (1 success, 0 refusal), message
 * and data. Image URLs point back at this server, which serves one placeholder PNG for all of them.
 *
 * Run alone: java -cp <classes and gson> apiserver.ApiServer [port]
 */
package apiserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ApiServer {

    /** Setting: the data file that the server is seeded from. */
    public static final String DATA_SETTING = "touchperks.stub.data";

    private static final String DEFAULT_DATA = "stubs/server/data.json";

    private static final String PLACEHOLDER = "stubs/server/placeholder.png";

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create();

    /** The server's whole state, as the data file gives it and the calls change it. */
    public static class Data {
        public List<Business> businesses = new ArrayList<>();
        public List<Tag> tags = new ArrayList<>();
        public List<Customer> customers = new ArrayList<>();
        public List<Geofence> geofences = new ArrayList<>();
    }

    public static class Business {
        public int businessId;
        public String name;
        public String phone;
        public String address;
        public String displayText;
        /** Path of the logo below the API base. */
        public String logo;
        public boolean dobPrompt;
        public boolean anniversaryPrompt;
        /** The punch card's rewards, by rising points. */
        public List<Level> rewards = new ArrayList<>();
    }

    public static class Level {
        public int points;
        public String reward;
    }

    public static class Tag {
        /** The payload written on the tag. */
        public String tagId;
        /** The code printed on the tag, typed when the tag can't be read. */
        public String code;
        /** 1 punch card, 2 game, 3 product page, 4 business registration. */
        public int type;
        public int businessId;
        /** Game: the chance of a win, 0 to 1. */
        public double winChance;
        /** Game: what a win earns. */
        public String prize;
        public Page page;
    }

    public static class Page {
        public String title;
        public String description;
        /** Path of the image below the API base. */
        public String image;
    }

    public static class Customer {
        public String customerId;
        public String email;
        public String deviceId;
        public String dob;
        public String anniversary;
        /** The customer's businesses, with the customer's notification flag for each. */
        public Map<Integer, Boolean> notifications = new LinkedHashMap<>();
        /** Punch-card points by business. */
        public Map<Integer, Integer> points = new HashMap<>();
        public List<Reward> rewards = new ArrayList<>();
        /** The geofences the customer was told of. */
        public Set<Integer> geofencesEntered = new LinkedHashSet<>();
    }

    public static class Reward {
        public int rewardId;
        public String reward;
        public int points;
        public int businessId;
        public String earnedDate;
        public String redeemedDate;
    }

    public static class Geofence {
        public int geofenceId;
        public double lat;
        public double lng;
        public String tagId;
        public String message;
    }

    /** One call's answer: the envelope's status, message and data. */
    private static final class Answer {
        final int status;
        final String message;
        final JsonElement data;

        Answer(int status, String message, JsonElement data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }
    }

    public final Data data;

    private final HttpServer server;

    private final Random random = new Random();

    private ApiServer(Data data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server seeded from the data file of the setting.
     *
     * @param port the port, 0 for a free one
     */
    public static ApiServer start(int port) throws IOException {
        String file = System.getProperty(DATA_SETTING, DEFAULT_DATA);
        Data data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
        ApiServer apiServer = new ApiServer(data, port);
        apiServer.server.start();
        return apiServer;
    }

    /** The value for the app's API setting: this server's base URL. */
    public String getApiBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Dtouchperks.api=" + apiServer.getApiBase());
    }

    public synchronized Customer customer(String customerId) {
        for (Customer customer : data.customers) {
            if (customer.customerId.equals(customerId)) {
                return customer;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith(".png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(PLACEHOLDER)));
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Answer answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", answer.status);
        envelope.addProperty("message", answer.message);
        envelope.add("data", answer.data);
        send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private Answer answer(String endpoint, Map<String, String> params) {
        String customerId = params.getOrDefault("customer_id", "");
        if (endpoint.equals("register")) {
            return register(customerId, params);
        }
        if (endpoint.equals("fallbackverify")) {
            return findTag(params.get("code"), "1") == null ? refuse("Invalid code") : new Answer(1, "", null);
        }
        if (!List.of("customer", "tag", "spin", "redeem", "notifications", "geofencemonitor", "geofenceenter").contains(endpoint)) {
            return null;
        }
        Customer customer = customer(customerId);
        if (customer == null) {
            return refuse("Customer not found");
        }
        switch (endpoint) {
            case "customer":
                if (params.containsKey("email")) {
                    customer.email = params.get("email");
                }
                if (params.containsKey("dob")) {
                    customer.dob = params.get("dob");
                }
                if (params.containsKey("anniversary")) {
                    customer.anniversary = params.get("anniversary");
                }
                return success(customerJson(customer));
            case "tag":
                return tag(customer, params.get("tag_id"), params.getOrDefault("fallback", "0"));
            case "spin":
                return spin(customer, params.get("tag_id"), params.getOrDefault("fallback", "0"));
            case "redeem":
                return redeem(customer, params.get("reward_id"));
            case "notifications":
                Integer businessId = Integer.valueOf(params.get("business_id"));
                if (!customer.notifications.containsKey(businessId)) {
                    return refuse("Business not found");
                }
                customer.notifications.put(businessId, "1".equals(params.get("status")));
                return success(customerJson(customer));
            case "geofencemonitor":
                return nearestGeofence(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lng")));
            default:
                return enterGeofence(customer, Integer.parseInt(params.get("geofence_id")));
        }
    }

    private Answer register(String customerId, Map<String, String> params) {
        if (!customerId.matches("\\d+")) {
            return refuse("Not a valid phone number");
        }
        Customer customer = customer(customerId);
        if (customer == null) {
            customer = new Customer();
            customer.customerId = customerId;
            data.customers.add(customer);
        }
        if (params.containsKey("email")) {
            customer.email = params.get("email");
        }
        customer.deviceId = params.get("device_id");
        return success(customerJson(customer));
    }

    private Answer tag(Customer customer, String tagId, String fallback) {
        Tag tag = findTag(tagId, fallback);
        if (tag == null) {
            return refuse("Tag not found");
        }
        Business business = business(tag.businessId);
        customer.notifications.putIfAbsent(business.businessId, true);
        JsonObject json = new JsonObject();
        json.addProperty("type", tag.type);
        JsonObject location = new JsonObject();
        location.addProperty("name", business.name);
        location.addProperty("phone", business.phone);
        location.addProperty("address", business.address);
        location.addProperty("business_logo", url(business.logo));
        json.add("location", location);
        json.addProperty("dob_prompt", business.dobPrompt && customer.dob == null);
        json.addProperty("anniversary_prompt", business.anniversaryPrompt && customer.anniversary == null);
        json.addProperty("fallback", "1".equals(fallback) ? 1 : 0);
        if (tag.type == 1) {
            json.add("loyalty", punch(customer, business));
        } else if (tag.type == 2) {
            JsonObject game = new JsonObject();
            game.addProperty("tag_id", tagId);
            json.add("game", game);
        } else if (tag.type == 3) {
            JsonObject page = new JsonObject();
            page.addProperty("title", tag.page.title);
            page.addProperty("description", tag.page.description);
            page.addProperty("image_url", url(tag.page.image));
            json.add("page", page);
        }
        return success(json);
    }

    /** One point on the customer's card at the business; a full card starts again. */
    private JsonObject punch(Customer customer, Business business) {
        int points = customer.points.getOrDefault(business.businessId, 0) + 1;
        Level earned = null;
        Level next = business.rewards.get(business.rewards.size() - 1);
        JsonArray levels = new JsonArray();
        for (Level level : business.rewards) {
            if (level.points == points) {
                earned = level;
            }
            if (level.points > points && level.points < next.points) {
                next = level;
            }
            levels.add(GSON.toJsonTree(level));
        }
        customer.points.put(business.businessId, points >= next.points ? 0 : points);
        JsonObject loyalty = new JsonObject();
        loyalty.addProperty("current_points", points);
        loyalty.addProperty("next_reward_points", next.points);
        loyalty.addProperty("next_reward", next.reward);
        loyalty.add("rewards", levels);
        loyalty.addProperty("reward_earned", earned != null);
        if (earned != null) {
            loyalty.addProperty("reward_text", earned.reward);
            loyalty.add("reward", rewardJson(addReward(customer, business, earned.reward, earned.points)));
        }
        return loyalty;
    }

    private Answer spin(Customer customer, String tagId, String fallback) {
        Tag tag = findTag(tagId, fallback);
        if (tag == null || tag.type != 2) {
            return refuse("Game not found");
        }
        boolean won = random.nextDouble() < tag.winChance;
        JsonObject game = new JsonObject();
        game.addProperty("tag_id", tagId);
        game.addProperty("allowed_to_spin", true);
        game.addProperty("won", won);
        if (won) {
            game.addProperty("reward", tag.prize);
            game.add("rewardobj", rewardJson(addReward(customer, business(tag.businessId), tag.prize, 0)));
        }
        return success(game);
    }

    private Answer redeem(Customer customer, String rewardId) {
        for (Reward reward : customer.rewards) {
            if (String.valueOf(reward.rewardId).equals(rewardId)) {
                if (reward.redeemedDate != null) {
                    return refuse("Reward already redeemed");
                }
                reward.redeemedDate = today();
                return success(customerJson(customer));
            }
        }
        return refuse("Reward not found");
    }

    private Answer nearestGeofence(double lat, double lng) {
        Geofence nearest = null;
        for (Geofence geofence : data.geofences) {
            if (nearest == null || distance(lat, lng, geofence) < distance(lat, lng, nearest)) {
                nearest = geofence;
            }
        }
        if (nearest == null) {
            return refuse("No geofence");
        }
        JsonObject json = new JsonObject();
        json.addProperty("geofence_id", nearest.geofenceId);
        json.addProperty("lat", nearest.lat);
        json.addProperty("lng", nearest.lng);
        json.addProperty("tag_id", nearest.tagId);
        return success(json);
    }

    private Answer enterGeofence(Customer customer, int geofenceId) {
        for (Geofence geofence : data.geofences) {
            if (geofence.geofenceId == geofenceId) {
                return customer.geofencesEntered.add(geofenceId)
                        ? new Answer(1, geofence.message, null) : refuse("Already notified");
            }
        }
        return refuse("No geofence");
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat, double lng, Geofence geofence) {
        double dLat = Math.toRadians(geofence.lat - lat);
        double dLng = Math.toRadians(geofence.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(geofence.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The tag by its payload, or by its typed code when fallback is "1". */
    private Tag findTag(String id, String fallback) {
        for (Tag tag : data.tags) {
            if (id != null && id.equals("1".equals(fallback) ? tag.code : tag.tagId)) {
                return tag;
            }
        }
        return null;
    }

    private Business business(int businessId) {
        for (Business business : data.businesses) {
            if (business.businessId == businessId) {
                return business;
            }
        }
        throw new IllegalStateException("No business " + businessId + " in the data");
    }

    private Reward addReward(Customer customer, Business business, String text, int points) {
        int rewardId = 1;
        for (Customer other : data.customers) {
            for (Reward reward : other.rewards) {
                rewardId = Math.max(rewardId, reward.rewardId + 1);
            }
        }
        Reward reward = new Reward();
        reward.rewardId = rewardId;
        reward.reward = text;
        reward.points = points;
        reward.businessId = business.businessId;
        reward.earnedDate = today();
        customer.rewards.add(reward);
        return reward;
    }

    private JsonObject customerJson(Customer customer) {
        JsonObject json = new JsonObject();
        json.addProperty("customer_id", customer.customerId);
        json.addProperty("email", customer.email);
        JsonArray businesses = new JsonArray();
        for (Map.Entry<Integer, Boolean> entry : customer.notifications.entrySet()) {
            Business business = business(entry.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("business_id", business.businessId);
            row.addProperty("name", business.name);
            row.addProperty("address", business.address);
            row.addProperty("display_text", business.displayText);
            row.addProperty("image_url", url(business.logo));
            row.addProperty("notifications", entry.getValue());
            businesses.add(row);
        }
        json.add("businesses", businesses);
        JsonArray rewards = new JsonArray();
        for (Reward reward : customer.rewards) {
            rewards.add(rewardJson(reward));
        }
        json.add("rewards", rewards);
        return json;
    }

    private JsonObject rewardJson(Reward reward) {
        Business business = business(reward.businessId);
        JsonObject json = new JsonObject();
        json.addProperty("reward_id", reward.rewardId);
        json.addProperty("reward", reward.reward);
        json.addProperty("points", reward.points);
        json.addProperty("business_name", business.name);
        json.addProperty("business_phone", business.phone);
        json.addProperty("business_address", business.address);
        json.addProperty("business_logo", url(business.logo));
        json.addProperty("earned_date", reward.earnedDate);
        json.addProperty("redeemed_date", reward.redeemedDate);
        return json;
    }

    private String url(String path) {
        return getApiBase() + "/" + path;
    }

    private static String today() {
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
    }

    private static Answer success(JsonElement data) {
        return new Answer(1, "", data);
    }

    private static Answer refuse(String message) {
        return new Answer(0, message, null);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
