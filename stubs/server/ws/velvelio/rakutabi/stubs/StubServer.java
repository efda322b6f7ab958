// Stand-in for the travel web API, the geocoder, the weather service and the image hosts,
// used by the tests and the start. It reads plain JSON data at start (directory from the
// system property stubs.data, default stubs/data) and computes every answer from the request.
package ws.velvelio.rakutabi.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every HTTP request through one context: handle passes the path and decoded query to
 * route. route dispatches by exact path to the area, hotel search, hotel detail, vacancy, geocoder
 * and forecast builders, then by pattern to generated PNG images, and gives 404 for anything else.
 * Builders signal bad input by throwing ApiError, which handle turns into a JSON error body with
 * its status; any other exception becomes a plain-text 500. Both hotel searches and the vacancy
 * search share sorted and paged, so sort, hits and page are checked and applied the same way.
 * useInApp puts this server's address into the system properties the app reads.
 */
public class StubServer {

    private static final String API = "/services/api/Travel/";
    private static final String VERSION = "/20131024";
    private static final String JSON = "application/json; charset=UTF-8";

    // Hotel fields copied from the data (a hotel's own value, else the value in "defaults").
    private static final String[] BASIC = {"hotelKanaName", "hotelSpecial", "latitude", "longitude",
            "postalCode", "address1", "address2", "telephoneNo", "faxNo", "access", "parkingInformation",
            "nearestStation", "reviewCount", "reviewAverage", "userReview"};
    private static final String[] RATING = {"serviceAverage", "locationAverage", "roomAverage",
            "equipmentAverage", "bathAverage", "mealAverage"};
    private static final String[] AREA = {"middleClassCode", "smallClassCode"};
    private static final String[] TIMES = {"checkinTime", "checkoutTime", "lastCheckinTime"};
    private static final String[] FACILITY = {"hotelRoomNum", "aboutLeisure", "linguisticLevel"};
    private static final String[] POLICY = {"note", "cancelPolicy", "aboutCreditCardNote", "aboutPointAdd", "aboutMileageAdd"};
    private static final String[] OTHER = {"privilege", "otherInformation"};
    private static final String[] LISTS = {"roomFacilities", "hotelFacilities", "handicappedFacilities",
            "bathType", "bathQuality", "bathBenefits", "breakfastPlace", "dinnerPlace", "availableCreditCard"};
    private static final String[] CHILDREN = {"upClassNum", "lowClassNum", "infantWithMBNum",
            "infantWithMNum", "infantWithBNum", "infantWithoutMBNum"};
    private static final Set<String> SQUEEZE = Set.of("kinen", "internet", "daiyoku", "onsen", "breakfast", "dinner");
    private static final String[] DAY_LABELS = {"今日", "明日", "明後日"};

    private static final Pattern IMAGE = Pattern.compile("/img/(thumb|hotel|room|roomthumb|map|weather)/(\\w+?)(?:_(\\d))?\\.png");
    private static final Map<String, Integer> COLORS = Map.of("thumb", 0x4CAF50, "hotel", 0x3F51B5,
            "room", 0x8D6E63, "roomthumb", 0xEC407A, "map", 0xC5E1A5);

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JSONObject areas;
    private final JSONObject defaults;
    private final JSONObject weather;
    private final List<JSONObject> hotels = new ArrayList<>();
    private final List<JSONObject> places = new ArrayList<>();
    /** Area names by "middle/small" and "middle/small/detail" code paths. */
    private final Map<String, String> areaNames = new HashMap<>();

    /** An answer: status, content type and body. */
    private record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(UTF_8));
        }
    }

    /** An API error answer, {"error": ..., "error_description": ...}. */
    private static class ApiError extends RuntimeException {
        final int status;
        final String error;

        ApiError(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private static ApiError wrong(String description) {
        return new ApiError(400, "wrong_parameter", description);
    }

    private static ApiError notFound(String description) {
        return new ApiError(404, "not_found", description);
    }

    /** Starts serving on an ephemeral port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    private StubServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.data", "stubs/data"));
        try {
            areas = new JSONObject(read(dir, "areas.json"));
            JSONObject data = new JSONObject(read(dir, "hotels.json"));
            defaults = data.getJSONObject("defaults");
            addAll(hotels, data.getJSONArray("hotels"));
            addAll(places, new JSONArray(read(dir, "places.json")));
            weather = new JSONObject(read(dir, "weather.json"));
        } catch (JSONException e) {
            throw new IOException("bad JSON in " + dir.toAbsolutePath() + ": " + e.getMessage(), e);
        }
        indexAreas();
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sets the system properties that make the app talk to this server. */
    public void useInApp() {
        appProperties().forEach(System::setProperty);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server running at " + stub.getBaseUrl());
        stub.appProperties().forEach((key, value) -> System.out.println("-D" + key + "=" + value));
    }

    private Map<String, String> appProperties() {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("rakutabi.api.scheme", "http");
        properties.put("rakutabi.api.authority", baseUrl.substring("http://".length()));
        properties.put("rakutabi.geocoding.uri", baseUrl + "/api/?v=1.1&q=");
        properties.put("rakutabi.weather.uri", baseUrl + "/forecast/webservice/json/v1?city=");
        return properties;
    }

    // ---- data ----

    private static String read(Path dir, String name) throws IOException {
        Path file = dir.resolve(name);
        if (!Files.isRegularFile(file)) throw new IOException("no stub data " + file.toAbsolutePath() + " (set -Dstubs.data=DIR)");
        return new String(Files.readAllBytes(file), UTF_8);
    }

    private static void addAll(List<JSONObject> list, JSONArray array) {
        for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
    }

    private void indexAreas() {
        JSONArray middles = areas.optJSONArray("middleClasses");
        for (int i = 0; i < middles.length(); i++) {
            JSONObject middle = middles.optJSONObject(i);
            JSONArray smalls = middle.optJSONArray("small");
            for (int j = 0; j < smalls.length(); j++) {
                JSONArray small = smalls.optJSONArray(j);
                String path = middle.optString("code") + "/" + small.optString(0);
                areaNames.put(path, small.optString(1));
                JSONArray details = small.optJSONArray(2);
                for (int k = 0; details != null && k < details.length(); k++) {
                    areaNames.put(path + "/" + details.optJSONArray(k).optString(0), details.optJSONArray(k).optString(1));
                }
            }
        }
    }

    /** A hotel's value for key, falling back to the defaults; JSON null when absent or null. */
    private Object v(JSONObject h, String key) {
        Object value = h.has(key) ? h.opt(key) : defaults.opt(key);
        return value == null ? JSONObject.NULL : value;
    }

    private static String areaPath(JSONObject h) {
        String detail = h.optString("detailClassCode", "");
        return h.optString("middleClassCode") + "/" + h.optString("smallClassCode") + (detail.isEmpty() ? "" : "/" + detail);
    }

    private JSONObject findHotel(String hotelNo) {
        for (JSONObject h : hotels) if (String.valueOf(h.optInt("hotelNo")).equals(hotelNo)) return h;
        return null;
    }

    private static List<JSONObject> plans(JSONObject h) {
        List<JSONObject> list = new ArrayList<>();
        addAll(list, h.optJSONArray("plans"));
        return list;
    }

    private static int minCharge(JSONObject h) {
        return plans(h).stream().mapToInt(plan -> plan.optInt("charge")).min().orElse(0);
    }

    /** Squeeze conditions a plan meets: its listed features plus breakfast/dinner from its meal flags. */
    private static Set<String> features(JSONObject plan) {
        Set<String> set = new HashSet<>();
        JSONArray listed = plan.optJSONArray("features");
        for (int i = 0; listed != null && i < listed.length(); i++) set.add(listed.optString(i));
        if (plan.optInt("withBreakfastFlag") == 1) set.add("breakfast");
        if (plan.optInt("withDinnerFlag") == 1) set.add("dinner");
        return set;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (ApiError e) {
            reply = Reply.text(e.status, JSON, obj("error", e.error, "error_description", e.getMessage()).toString());
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain; charset=UTF-8", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case API + "GetAreaClass" + VERSION: return json(areaClass());
            case API + "SimpleHotelSearch" + VERSION: return json(simpleHotelSearch(p));
            case API + "KeywordHotelSearch" + VERSION: return json(keywordHotelSearch(p));
            case API + "HotelDetailSearch" + VERSION: return json(hotelDetailSearch(p));
            case API + "VacantHotelSearch" + VERSION: return json(vacantHotelSearch(p));
            case "/api/": return Reply.text(200, "text/xml; charset=UTF-8", geocode(p.get("q")));
            case "/forecast/webservice/json/v1": return json(forecast(p.get("city")));
            default: break;
        }
        Matcher m = IMAGE.matcher(path);
        if (m.matches()) return image(m.group(1), m.group(2), m.group(3));
        return Reply.text(404, "text/plain; charset=UTF-8", "not found: " + path);
    }

    private static Reply json(JSONObject o) {
        return Reply.text(200, JSON, o.toString());
    }

    /** Query parameters; the first of repeated keys wins. A '+' stays a plus sign (the app encodes spaces as %20). */
    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            p.putIfAbsent(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            throw wrong("malformed query " + s);
        }
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isBlank() ? null : value.strip();
    }

    private static String required(Map<String, String> p, String key) {
        String value = str(p, key);
        if (value == null) throw wrong(key + " is required");
        return value;
    }

    private static int integer(Map<String, String> p, String key, int def, int min, int max) {
        String value = str(p, key);
        if (value == null) return def;
        try {
            int n = Integer.parseInt(value);
            if (n >= min && n <= max) return n;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw wrong(key + " must be an integer from " + min + " to " + max);
    }

    private static double decimal(Map<String, String> p, String key, double min, double max) {
        String value = required(p, key);
        try {
            double d = Double.parseDouble(value);
            if (d >= min && d <= max) return d;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw wrong(key + " must be a number from " + min + " to " + max);
    }

    private static LocalDate date(Map<String, String> p, String key) {
        try {
            return LocalDate.parse(required(p, key));
        } catch (DateTimeParseException e) {
            throw wrong(key + " must be a date as yyyy-MM-dd");
        }
    }

    private static JSONObject obj(Object... keysAndValues) {
        return with(new JSONObject(), keysAndValues);
    }

    /** Puts the key/value pairs into o (a Java null becomes JSON null) and returns o. */
    private static JSONObject with(JSONObject o, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                o.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private JSONObject copy(JSONObject into, JSONObject h, String... keys) {
        for (String key : keys) with(into, key, v(h, key));
        return into;
    }

    /** Appends each string of the hotel's list as {itemKey: string}. */
    private JSONArray items(JSONArray into, JSONObject h, String listKey, String itemKey) {
        Object list = v(h, listKey);
        for (int i = 0; list instanceof JSONArray && i < ((JSONArray) list).length(); i++) {
            into.put(obj(itemKey, ((JSONArray) list).opt(i)));
        }
        return into;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- travel API ----

    private JSONObject areaClass() {
        JSONArray middles = new JSONArray();
        JSONArray data = areas.optJSONArray("middleClasses");
        for (int i = 0; i < data.length(); i++) {
            JSONObject middle = data.optJSONObject(i);
            JSONArray smalls = new JSONArray();
            JSONArray smallData = middle.optJSONArray("small");
            for (int j = 0; j < smallData.length(); j++) {
                JSONArray small = smallData.optJSONArray(j);
                JSONArray smallClass = new JSONArray().put(obj("smallClassCode", small.optString(0), "smallClassName", small.optString(1)));
                JSONArray detailData = small.optJSONArray(2);
                if (detailData != null) {
                    JSONArray details = new JSONArray();
                    for (int k = 0; k < detailData.length(); k++) {
                        JSONArray detail = detailData.optJSONArray(k);
                        details.put(obj("detailClass", obj("detailClassCode", detail.optString(0), "detailClassName", detail.optString(1))));
                    }
                    smallClass.put(obj("detailClasses", details));
                }
                smalls.put(obj("smallClass", smallClass));
            }
            middles.put(obj("middleClass", new JSONArray()
                    .put(obj("middleClassCode", middle.optString("code"), "middleClassName", middle.optString("name")))
                    .put(obj("smallClasses", smalls))));
        }
        JSONArray large = new JSONArray()
                .put(obj("largeClassCode", areas.optString("largeClassCode"), "largeClassName", areas.optString("largeClassName")))
                .put(obj("middleClasses", middles));
        return obj("areaClasses", obj("largeClasses", new JSONArray().put(large)));
    }

    private JSONObject simpleHotelSearch(Map<String, String> p) {
        List<JSONObject> found = new ArrayList<>();
        if (str(p, "largeClassCode") != null || str(p, "middleClassCode") != null || str(p, "smallClassCode") != null) {
            String large = required(p, "largeClassCode");
            String path = required(p, "middleClassCode") + "/" + required(p, "smallClassCode");
            String detail = str(p, "detailClassCode");
            if (detail != null) path += "/" + detail;
            if (!large.equals(areas.optString("largeClassCode")) || !areaNames.containsKey(path)) {
                throw wrong("unknown area code " + large + "/" + path);
            }
            for (JSONObject h : hotels) if ((areaPath(h) + "/").startsWith(path + "/")) found.add(h);
        } else if (str(p, "latitude") != null || str(p, "longitude") != null) {
            double lat = decimal(p, "latitude", -90, 90);
            double lng = decimal(p, "longitude", -180, 180);
            double radius = str(p, "searchRadius") == null ? 1.0 : decimal(p, "searchRadius", 0.1, 3.0);
            for (JSONObject h : hotels) {
                if (distanceKm(lat, lng, h.optDouble("latitude"), h.optDouble("longitude")) <= radius) found.add(h);
            }
        } else {
            throw wrong("largeClassCode, middleClassCode and smallClassCode, or latitude and longitude are required");
        }
        return hotelList(found, p);
    }

    private JSONObject keywordHotelSearch(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").strip();
        if (keyword.length() < 2) throw wrong("keyword must be at least 2 characters");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject h : hotels) {
            String text = h.optString("hotelName") + "\n" + v(h, "hotelSpecial") + "\n" + v(h, "address1") + v(h, "address2");
            if (Arrays.stream(keyword.split("[ 　]+")).allMatch(text::contains)) found.add(h);
        }
        return hotelList(found, p);
    }

    private JSONObject hotelList(List<JSONObject> found, Map<String, String> p) {
        int size = integer(p, "hotelThumbnailSize", 1, 1, 3);
        List<JSONObject> sorted = sorted(found, p, StubServer::minCharge);
        return paged(sorted, p, h -> new JSONArray().put(obj("hotelBasicInfo", basicInfo(h, size))));
    }

    private JSONObject basicInfo(JSONObject h, int thumbnailSize) {
        int no = h.optInt("hotelNo");
        JSONObject info = obj("hotelNo", no, "hotelName", h.optString("hotelName"),
                "hotelInformationUrl", baseUrl + "/hotel/" + no, "planListUrl", baseUrl + "/plans/" + no,
                "dpPlanListUrl", baseUrl + "/dpplans/" + no, "reviewUrl", baseUrl + "/review/" + no);
        return with(copy(info, h, BASIC), "hotelMinCharge", minCharge(h),
                "hotelImageUrl", image("hotel", no),
                "hotelThumbnailUrl", baseUrl + "/img/thumb/" + no + "_" + thumbnailSize + ".png",
                "roomImageUrl", image("room", no),
                "roomThumbnailUrl", image("roomthumb", no),
                "hotelMapImageUrl", image("map", no));
    }

    private String image(String kind, int hotelNo) {
        return baseUrl + "/img/" + kind + "/" + hotelNo + ".png";
    }

    private JSONObject hotelDetailSearch(Map<String, String> p) {
        int size = integer(p, "hotelThumbnailSize", 1, 1, 3);
        JSONObject h = hotel(p);
        JSONArray ratings = h.optJSONArray("rating");
        JSONObject rating = new JSONObject();
        for (int i = 0; i < RATING.length; i++) with(rating, RATING[i], ratings == null ? null : ratings.opt(i));
        JSONObject detail = copy(obj("reserveTelephoneNo", v(h, "telephoneNo")), h, AREA);
        copy(with(detail, "areaName", areaNames.get(areaPath(h))), h, TIMES);
        JSONArray bath = new JSONArray();
        for (String key : new String[] {"bathType", "bathQuality", "bathBenefits"}) items(bath, h, key, key);
        JSONArray meal = new JSONArray();
        for (String key : new String[] {"breakfastPlace", "dinnerPlace"}) items(meal, h, key, key);
        JSONObject facilities = with(copy(new JSONObject(), h, FACILITY),
                "roomFacilities", items(new JSONArray(), h, "roomFacilities", "item"),
                "hotelFacilities", items(new JSONArray(), h, "hotelFacilities", "item"),
                "handicappedFacilities", items(new JSONArray(), h, "handicappedFacilities", "item"),
                "aboutBath", bath,
                "aboutMealPlace", meal);
        JSONObject policy = with(copy(new JSONObject(), h, POLICY),
                "availableCreditCard", items(new JSONArray(), h, "availableCreditCard", "card"));
        JSONArray sections = new JSONArray()
                .put(obj("hotelBasicInfo", basicInfo(h, size)))
                .put(obj("hotelRatingInfo", rating))
                .put(obj("hotelDetailInfo", detail))
                .put(obj("hotelFacilitiesInfo", facilities))
                .put(obj("hotelPolicyInfo", policy))
                .put(obj("hotelOtherInfo", copy(new JSONObject(), h, OTHER)));
        return obj("hotels", new JSONArray().put(sections));
    }

    private JSONObject hotel(Map<String, String> p) {
        String no = required(p, "hotelNo");
        if (!no.matches("\\d{1,9}")) throw wrong("hotelNo must be a number");
        JSONObject h = findHotel(String.valueOf(Integer.parseInt(no)));
        if (h == null) throw notFound("data not found");
        return h;
    }

    private JSONObject vacantHotelSearch(Map<String, String> p) {
        required(p, "hotelNo");
        LocalDate checkin = date(p, "checkinDate");
        LocalDate checkout = date(p, "checkoutDate");
        if (!checkout.isAfter(checkin)) throw wrong("checkoutDate must be after checkinDate");
        long nights = ChronoUnit.DAYS.between(checkin, checkout);
        int adults = integer(p, "adultNum", 1, 1, 99);
        int rooms = integer(p, "roomNum", 1, 1, 10);
        for (String key : CHILDREN) integer(p, key, 0, 0, 99);
        int min = integer(p, "minCharge", 0, 0, Integer.MAX_VALUE);
        int max = integer(p, "maxCharge", Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        if (min > max) throw wrong("minCharge must not be greater than maxCharge");
        List<String> wanted = new ArrayList<>();
        for (String condition : p.getOrDefault("squeezeCondition", "").split(",")) {
            if (condition.isBlank()) continue;
            if (!SQUEEZE.contains(condition.strip())) throw wrong("unknown squeezeCondition " + condition);
            wanted.add(condition.strip());
        }
        JSONObject h = hotel(p);
        List<JSONObject> vacant = new ArrayList<>();
        for (JSONObject plan : plans(h)) {
            int charge = plan.optInt("charge");
            if (adults <= plan.optInt("capacity", 2) && rooms <= plan.optInt("stock", 5)
                    && features(plan).containsAll(wanted) && charge >= min && charge <= max) {
                vacant.add(plan);
            }
        }
        List<JSONObject> sorted = sorted(vacant, p, plan -> plan.optInt("charge"));
        return paged(sorted, p, plan -> room(h, plan, checkin, checkout, nights, adults, rooms));
    }

    /** One vacant plan as Rooms reads it: [{"roomInfo": [{"roomBasicInfo"}, {"dailyCharge"}]}]. */
    private JSONArray room(JSONObject h, JSONObject plan, LocalDate checkin, LocalDate checkout, long nights, int adults, int rooms) {
        int charge = plan.optInt("charge");
        int chargeFlag = plan.optInt("chargeFlag");
        long total = charge * nights * (chargeFlag == 0 ? adults : 1) * rooms;
        String reserveUrl = baseUrl + "/reserve/" + h.optInt("hotelNo") + "/" + plan.optInt("planId")
                + "?checkinDate=" + checkin + "&checkoutDate=" + checkout + "&adultNum=" + adults + "&roomNum=" + rooms;
        JSONObject basic = obj("roomClass", plan.optString("roomClass"), "roomName", plan.optString("roomName"),
                "planId", plan.optInt("planId"), "planName", plan.optString("planName"),
                "pointRate", plan.optInt("pointRate", 1),
                "withDinnerFlag", plan.optInt("withDinnerFlag"), "dinnerSelectFlag", plan.optInt("dinnerSelectFlag"),
                "withBreakfastFlag", plan.optInt("withBreakfastFlag"), "breakfastSelectFlag", plan.optInt("breakfastSelectFlag"),
                "payment", plan.optString("payment", "1"), "reserveUrl", reserveUrl,
                "salesformFlag", plan.optInt("salesformFlag"), "planContents", plan.optString("planContents"));
        JSONObject daily = obj("stayDate", checkin.toString(), "rakutenCharge", charge, "total", total, "chargeFlag", chargeFlag);
        JSONArray roomInfo = new JSONArray().put(obj("roomBasicInfo", basic)).put(obj("dailyCharge", daily));
        return new JSONArray().put(obj("roomInfo", roomInfo));
    }

    private static List<JSONObject> sorted(List<JSONObject> items, Map<String, String> p, ToIntFunction<JSONObject> charge) {
        List<JSONObject> list = new ArrayList<>(items);
        String sort = str(p, "sort");
        if (sort == null || sort.equals("standard")) return list;
        if (sort.equals("+roomCharge")) list.sort(Comparator.comparingInt(charge));
        else if (sort.equals("-roomCharge")) list.sort(Comparator.comparingInt(charge).reversed());
        else throw wrong("sort must be standard, +roomCharge or -roomCharge");
        return list;
    }

    /** One page of items as {"pagingInfo": {...}, "hotels": [...]}; nothing at all is not_found. */
    private static JSONObject paged(List<JSONObject> items, Map<String, String> p, Function<JSONObject, Object> entry) {
        int hits = integer(p, "hits", 30, 1, 30);
        int page = integer(p, "page", 1, 1, Integer.MAX_VALUE);
        if (items.isEmpty()) throw notFound("data not found");
        int count = items.size();
        int pageCount = (count + hits - 1) / hits;
        if (page > pageCount) throw wrong("page must not be greater than pageCount " + pageCount);
        int first = (page - 1) * hits + 1;
        int last = Math.min(page * hits, count);
        JSONArray list = new JSONArray();
        for (JSONObject item : items.subList(first - 1, last)) list.put(entry.apply(item));
        return obj("pagingInfo", obj("recordCount", count, "pageCount", pageCount, "page", page, "first", first, "last", last),
                "hotels", list);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    // ---- geocoder, weather, images, pages ----

    /** An exact name wins; otherwise every place whose name contains q. */
    private String geocode(String q) {
        List<JSONObject> found = new ArrayList<>();
        String word = q == null ? "" : q.strip();
        for (JSONObject place : places) if (!word.isEmpty() && place.optString("name").equals(word)) found.add(place);
        if (found.isEmpty() && !word.isEmpty()) {
            for (JSONObject place : places) if (place.optString("name").contains(word)) found.add(place);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<result>\n<version>1.1</version>\n");
        if (found.size() == 1) {
            JSONObject place = found.get(0);
            xml.append("<address>").append(escape(place.optString("address"))).append("</address>\n")
                    .append("<coordinate><lat>").append(place.optDouble("lat")).append("</lat><lng>")
                    .append(place.optDouble("lng")).append("</lng></coordinate>\n");
        } else if (found.size() > 1) {
            xml.append("<choices>\n");
            for (JSONObject place : found) xml.append("<choice>").append(escape(place.optString("name"))).append("</choice>\n");
            xml.append("</choices>\n");
        } else {
            xml.append("<error>001</error>\n");
        }
        return xml.append("</result>\n").toString();
    }

    private JSONObject forecast(String city) {
        JSONObject c = city == null ? null : weather.optJSONObject("cities").optJSONObject(city);
        if (c == null) throw notFound("city not found");
        JSONArray forecasts = new JSONArray();
        for (int i = 0; i < DAY_LABELS.length; i++) {
            String kind = c.optJSONArray("forecasts").optString(i);
            String telop = weather.optJSONObject("kinds").optJSONObject(kind).optString("telop");
            forecasts.put(obj("date", LocalDate.now().plusDays(i).toString(), "dateLabel", DAY_LABELS[i], "telop", telop,
                    "image", obj("title", telop, "url", baseUrl + "/img/weather/" + kind + ".png", "width", 50, "height", 31)));
        }
        return obj("title", c.optString("pref") + " " + c.optString("name") + " の天気", "link", baseUrl + "/forecast/" + city,
                "location", obj("prefecture", c.optString("pref"), "city", c.optString("name")), "forecasts", forecasts);
    }

    /** A solid-colour PNG, one colour per kind of image; unknown hotels, sizes or weather kinds are 404. */
    private Reply image(String kind, String name, String size) throws IOException {
        JSONObject weatherKind = weather.optJSONObject("kinds").optJSONObject(name);
        boolean known = kind.equals("weather") ? weatherKind != null && size == null
                : findHotel(name) != null && (kind.equals("thumb") ? size != null && "123".contains(size) : size == null);
        if (!known) return Reply.text(404, "text/plain", "no such image");
        int[] dims = switch (kind) {
            case "thumb" -> new int[] {32 + 32 * Integer.parseInt(size), 32 + 32 * Integer.parseInt(size)};
            case "roomthumb" -> new int[] {96, 72};
            case "map" -> new int[] {200, 200};
            case "weather" -> new int[] {50, 31};
            default -> new int[] {320, 240};
        };
        int width = dims[0];
        int height = dims[1];
        int color = weatherKind != null && kind.equals("weather") ? Integer.decode(weatherKind.optString("color")) : COLORS.get(kind);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, color);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
