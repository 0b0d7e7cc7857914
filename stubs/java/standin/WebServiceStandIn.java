package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's web service (R.string.heroku_end_point) and the map web APIs that
 * AddressManager calls (R.string.maps_api_end_point), on the data files in stubs/data/.
 */
public class WebServiceStandIn {

    public static final int PORT = 18765;
    private static final String DATA_DIR = "stubs/data/";
    // The keys of WifiModel's @SerializedName fields: the only parts of a network that are shared.
    private static final String[] WIFI_KEYS = {"MAC_ADDRESS", "SSID", "CAPABILITY", "PASSWORD",
            "LATITUDE", "LONGITUDE", "COUNTRY_NAME", "LOCALITY_NAME", "SUB_LOCALITY_NAME",
            "ADMIN_AREA", "SUB_ADMIN_AREA"};

    private final int mPort;
    private final Map<String, JsonObject> mWifis = new LinkedHashMap<>();
    private HttpServer mServer;

    public WebServiceStandIn() {
        this(PORT);
    }

    public WebServiceStandIn(int port) {
        mPort = port;
    }

    public static void main(String[] args) throws Exception {
        new WebServiceStandIn().start();
        System.out.println("Web service stand-in on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        mWifis.clear();
        keepWifis(read("wifi.json").getAsJsonArray());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        // The maps/api paths never check a key parameter, unlike the Google web APIs, which deny
        // requests that lack a valid key.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement answer;
            switch (path) {
                case "getNearbyWifi":
                    answer = getNearbyWifi(query);
                    break;
                case "updateWifi":
                    answer = updateWifi(JsonParser.parseString(body).getAsJsonArray());
                    break;
                case "getVersion":
                    answer = read("version.json");
                    break;
                case "getOffers":
                    JsonElement offers = read("offers.json").getAsJsonObject()
                            .get(String.valueOf(query.get("countryCode")).toUpperCase());
                    answer = offers != null ? offers : new JsonArray();
                    break;
                case "getVendor":
                    answer = getVendor(JsonParser.parseString(body).getAsJsonArray());
                    break;
                case "maps/api/geocode/json":
                    answer = geocode(query.get("latlng"));
                    break;
                case "maps/api/place/nearbysearch/json":
                    answer = nearbySearch(query.get("location"),
                            Double.parseDouble(query.get("radius")));
                    break;
                case "maps/api/place/photo":
                    // The stored file is sent at once, with status 200 and type image/png, and any
                    // maxwidth or maxheight is ignored; the Places photo service requires one of
                    // those two and answers with a redirect to the image.
                    JsonObject place = placeWithPhoto(query.get("photoreference"));
                    if (place == null) {
                        send(exchange, 404, "text/plain", "No such photo".getBytes());
                    } else {
                        send(exchange, 200, "image/png", Files.readAllBytes(
                                Path.of(DATA_DIR, place.get("image").getAsString())));
                    }
                    return;
                default:
                    send(exchange, 404, "text/plain", ("No endpoint " + path).getBytes());
                    return;
            }
            send(exchange, 200, "application/json",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // Bad or missing parameters give HTTP 400 with a plain-text body here, while the
            // Google web APIs answer in JSON, with a status such as INVALID_REQUEST.
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Networks whose place matches every part given (a missing part is not sent by the app). */
    private JsonArray getNearbyWifi(Map<String, String> query) {
        JsonArray wifis = new JsonArray();
        if (query.get("localityName") == null && query.get("subAdminArea") == null
                && query.get("countryName") == null) {
            return wifis;
        }
        for (JsonObject wifi : mWifis.values()) {
            if (matches(wifi, "LOCALITY_NAME", query.get("localityName"))
                    && matches(wifi, "SUB_ADMIN_AREA", query.get("subAdminArea"))
                    && matches(wifi, "COUNTRY_NAME", query.get("countryName"))) {
                wifis.add(wifi);
            }
        }
        return wifis;
    }

    private static boolean matches(JsonObject wifi, String key, String wanted) {
        return wanted == null || (wifi.has(key) && !wifi.get(key).isJsonNull()
                && wifi.get(key).getAsString().equalsIgnoreCase(wanted));
    }

    private JsonObject updateWifi(JsonArray wifis) {
        JsonObject answer = new JsonObject();
        answer.addProperty("updated", keepWifis(wifis));
        return answer;
    }

    /** Keeps each network by MAC, over any kept before; returns how many were kept. */
    private int keepWifis(JsonArray wifis) {
        int kept = 0;
        for (JsonElement element : wifis) {
            JsonObject wifi = element.getAsJsonObject();
            if (!wifi.has("MAC_ADDRESS") || wifi.get("MAC_ADDRESS").isJsonNull()) {
                continue;
            }
            JsonObject shared = new JsonObject();
            for (String key : WIFI_KEYS) {
                if (wifi.has(key) && !wifi.get(key).isJsonNull()) {
                    shared.add(key, wifi.get(key));
                }
            }
            mWifis.put(wifi.get("MAC_ADDRESS").getAsString().toUpperCase(), shared);
            kept++;
        }
        return kept;
    }

    /** Upper-case MAC to vendor, for the MACs whose first three octets are in vendors.txt. */
    private JsonObject getVendor(JsonArray macs) {
        Map<String, String> vendors = new HashMap<>();
        for (String line : readLines("vendors.txt")) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && !parts[0].startsWith("#")) {
                vendors.put(parts[0].toUpperCase(), parts[1]);
            }
        }
        JsonObject answer = new JsonObject();
        for (JsonElement element : macs) {
            if (element.isJsonNull()) {
                continue;
            }
            String mac = element.getAsString().toUpperCase();
            String oui = mac.replace('-', ':');
            String vendor = vendors.get(oui.substring(0, Math.min(8, oui.length())));
            if (vendor != null) {
                answer.addProperty(mac, vendor);
            }
        }
        return answer;
    }

    /** The nearest place's address, as the geocoding API gives it. */
    private JsonObject geocode(String latLng) {
        // The nearest place in places.json, however far it is from the point, is the only result
        // here, with no formatted_address or place_id; the Geocoding API usually returns several
        // results for one point.
        double[] point = parseLatLng(latLng);
        JsonObject nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (JsonElement element : read("places.json").getAsJsonArray()) {
            JsonObject place = element.getAsJsonObject();
            double distance = distance(point, place);
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        JsonArray results = new JsonArray();
        if (nearest != null) {
            JsonArray components = new JsonArray();
            for (Map.Entry<String, JsonElement> part : nearest.getAsJsonObject("address").entrySet()) {
                JsonObject component = new JsonObject();
                component.addProperty("long_name", part.getValue().getAsString());
                component.addProperty("short_name", part.getKey().equals("country")
                        ? nearest.get("country_code").getAsString() : part.getValue().getAsString());
                // Each component gets one type, its key in the place's address, where the
                // Geocoding API often lists more, such as political next to locality or country.
                JsonArray types = new JsonArray();
                types.add(part.getKey());
                component.add("types", types);
                components.add(component);
            }
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.add("geometry", geometry(nearest));
            results.add(result);
        }
        return withStatus(results);
    }

    /** Places within the radius (metres), nearest first, with their photo reference if any. */
    private JsonObject nearbySearch(String location, double radius) {
        double[] point = parseLatLng(location);
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement element : read("places.json").getAsJsonArray()) {
            if (distance(point, element.getAsJsonObject()) <= radius) {
                places.add(element.getAsJsonObject());
            }
        }
        // Results come nearest first and all at once here, while the Places nearby search ranks by
        // prominence unless rankby=distance is asked for, and pages its results twenty at a time.
        places.sort((a, b) -> Double.compare(distance(point, a), distance(point, b)));
        JsonArray results = new JsonArray();
        for (JsonObject place : places) {
            JsonObject result = new JsonObject();
            result.add("name", place.get("name"));
            result.add("geometry", geometry(place));
            if (place.has("photo_reference")) {
                JsonObject photo = new JsonObject();
                photo.add("photo_reference", place.get("photo_reference"));
                JsonArray photos = new JsonArray();
                photos.add(photo);
                result.add("photos", photos);
            }
            results.add(result);
        }
        return withStatus(results);
    }

    private JsonObject placeWithPhoto(String reference) {
        for (JsonElement element : read("places.json").getAsJsonArray()) {
            JsonObject place = element.getAsJsonObject();
            if (place.has("photo_reference")
                    && place.get("photo_reference").getAsString().equals(reference)) {
                return place;
            }
        }
        return null;
    }

    private static JsonObject withStatus(JsonArray results) {
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return answer;
    }

    private static JsonObject geometry(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    private static double[] parseLatLng(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] point, JsonObject place) {
        double lat1 = Math.toRadians(point[0]);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - point[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && eq < pair.length() - 1) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JsonElement read(String name) {
        return JsonParser.parseString(String.join("\n", readLines(name)));
    }

    private static List<String> readLines(String name) {
        try {
            return Files.readAllLines(Path.of(DATA_DIR, name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
