// A small working replacement for the services, written from the app's calls: the connect telematics
// service (the endpoints of connect/rest/ApiInterface the app uses, answering the JSON its connect/model
// classes read) and the eco-drive score service (the form post with field "mobile"), on 127.0.0.1, kept in
// memory. Connect: login checks the password and hands out a key; the apikey and userid headers name the
// session (authuser gives a key for one vehicle, bluelogin one for a vehicle by chassis with user "0"); a
// request without a live session gets success "-1". Eco-drive: "mobile" holds JSON, plain or, for history and
// rank, Base64 of its URL-encoded UTF-8 text, and is answered in the same form.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

public class StandInServer {
    /** Records by id, each a map of the fields the app reads. */
    public final Map<String, Rec> users = new LinkedHashMap<>(), vehicles = new LinkedHashMap<>(),
            settings = new LinkedHashMap<>(), fences = new LinkedHashMap<>(), sessions = new HashMap<>(),
            trips = new LinkedHashMap<>();
    public final List<Rec> alerts = new ArrayList<>(), track = new ArrayList<>(), vehicleParams = new ArrayList<>();
    private final HttpServer http;
    private int ids = 100;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String ecoUrl() {
        return baseUrl() + "mobileapi/mobileservice";
    }

    public void stop() {
        http.stop(0);
    }

    /** A record: field name to value, as the app reads it. */
    public static class Rec extends LinkedHashMap<String, String> {
    }

    public static Rec rec(String... kv) {
        Rec m = new Rec();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Registers a vehicle owner (role 1), as the maker's service does; returns the user id. */
    public synchronized String addOwner(String name, String mobile, String password) {
        String id = "" + ids++;
        users.put(id, rec("id", id, "name", name, "mobile", mobile, "password", password, "roleid", "1",
                "master_id", id, "isverified", "1", "isblock", "0"));
        return id;
    }

    /** Registers a vehicle of the owner; returns its vid. */
    public synchronized String addVehicle(String ownerId, String chassis, String model) {
        String vid = "" + ids++;
        vehicles.put(vid, rec("vid", vid, "chassis_num", chassis, "model_grp", model, "model_grp_d", model, "master_id", ownerId));
        settings.put(vid, rec("id", "" + ids++, "vid", vid, "geofence", "0"));
        return vid;
    }

    private void exchange(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reply;
        Rec form = new Rec();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        try {
            synchronized (this) {
                reply = path[0].equals("mobileapi") ? eco(form.get("mobile"))
                        : new Gson().toJson(connect(path[0], path.length > 1 ? path[1] : "", form,
                        ex.getRequestHeaders().getFirst("apikey"), ex.getRequestHeaders().getFirst("userid")));
            }
        } catch (RuntimeException e) {
            reply = null;
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply == null ? 400 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- connect service ----

    private static Map<String, Object> result(String success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("message", message);
        return r;
    }

    /** The record of the store under id, when it belongs to the master. */
    private static Rec mine(Map<String, Rec> store, String id, String master) {
        Rec r = store.get(id);
        return r != null && master.equals(r.get("master_id")) ? r : null;
    }

    private Rec userBy(String mobile) {
        for (Rec u : users.values()) if (u.get("mobile").equals(mobile)) return u;
        return null;
    }

    private boolean mayUse(Rec user, Rec vehicle) {
        return vehicle != null && (user.get("id").equals(vehicle.get("master_id")) || user.get("id").equals(vehicle.get("driver_id")));
    }

    private String newSession(String userId, String vid, String master) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, rec("userid", userId, "vid", vid, "master", master));
        return key;
    }

    private Object connect(String name, String id, Rec f, String apikey, String userid) {
        Map<String, Object> r = result("1", "Success");
        if (name.equals("login") || name.equals("authuser")) {
            Rec user = userBy(f.get("mobile"));
            if (user == null || !user.get("password").equals(f.get("password"))) return result("0", "Invalid mobile number or password");
            if (name.equals("authuser")) {
                Rec vehicle = vehicles.get(f.get("id"));
                if (!mayUse(user, vehicle)) return result("0", "Vehicle not assigned to you");
                r.put("apikey", newSession(user.get("id"), vehicle.get("vid"), vehicle.get("master_id")));
                return r;
            }
            Map<String, Object> u = new LinkedHashMap<>(user);
            u.remove("password");
            u.put("api_key", newSession(user.get("id"), null, user.get("master_id")));
            List<Rec> det = new ArrayList<>();
            for (Rec v : vehicles.values()) {
                Rec d = rec("master_name", users.get(v.get("master_id")).get("name"), "isblock", "0");
                d.putAll(v);
                if (mayUse(user, v)) det.add(d);
            }
            u.put("vehicle_det", det);
            r.put("user", Collections.singletonList(u));
            if (!det.isEmpty()) r.put("geo_settings", settings.get(det.get(0).get("vid")));
            return r;
        }
        if (name.equals("bluelogin")) {
            for (Rec v : vehicles.values()) {
                if (v.get("chassis_num").equals(f.get("chassis_num"))) {
                    Rec u = rec("api_key", newSession("0", v.get("vid"), v.get("master_id")), "isblock", "0");
                    u.putAll(v);
                    r.put("user", u);
                    return r;
                }
            }
            return result("0", "Vehicle not registered");
        }
        Rec s = apikey == null ? null : sessions.get(apikey);
        if (s == null || !s.get("userid").equals(userid)) return result("-1", "Session expired");
        String master = s.get("master");
        Rec me = users.get(s.get("userid")), vehicle = vehicles.get(s.get("vid")), driver = users.get(id);
        boolean owner = me != null && "1".equals(me.get("roleid"));
        switch (name) {
            case "logout":
                sessions.remove(apikey);
                return result("1", "Logged out");
            case "updategcm":
                (me != null ? me : s).put("gcm_id", f.get("gcm_id"));
                return r;
            case "getslave": {
                List<Rec> list = new ArrayList<>();
                for (Rec u : users.values()) {
                    if (!"2".equals(u.get("roleid")) || !master.equals(u.get("master_id"))) continue;
                    Rec d = rec("id", u.get("id"), "name", u.get("name"), "mobile", u.get("mobile"), "otp", u.get("otp"));
                    for (Rec v : vehicles.values()) if (u.get("id").equals(v.get("driver_id"))) d.putAll(v);
                    list.add(d);
                }
                r.put("user", list);
                return r;
            }
            case "adddriver":
                if (!id.isEmpty()) {
                    if (driver == null || !(driver == me || owner && master.equals(driver.get("master_id")))) return result("0", "No such driver");
                    if (!f.getOrDefault("name", "").isEmpty()) driver.put("name", f.get("name"));
                    if (!f.getOrDefault("password", "").isEmpty()) {
                        driver.put("password", f.get("password"));
                        driver.put("isverified", "1");
                    }
                    return result("1", "Driver details updated");
                }
                if (!owner) return result("0", "Only the owner can add drivers");
                if (userBy(f.get("mobile")) != null) return result("0", "Mobile number already registered");
                String did = "" + ids++;
                users.put(did, rec("id", did, "name", f.get("name"), "mobile", f.get("mobile"), "password", f.get("password"),
                        "otp", f.get("password"), "roleid", "2", "master_id", master, "isverified", "0", "isblock", "0"));
                r = result("1", "Driver added");
                r.put("id", did);
                return r;
            case "deletedriver":
                if (!owner || mine(users, id, master) == null || driver == me) return result("0", "No such driver");
                users.remove(id);
                for (Rec v : vehicles.values()) if (id.equals(v.get("driver_id"))) v.remove("driver_id");
                sessions.values().removeIf(x -> id.equals(x.get("userid")));
                return result("1", "Driver deleted");
            case "assigndriver":
                driver = mine(users, f.get("driver_id"), master);
                vehicle = mine(vehicles, f.get("vid"), master);
                if (!owner || driver == null || vehicle == null) return result("0", "Cannot assign this vehicle");
                vehicle.put("driver_id", driver.get("id"));
                return result("1", "Driver assigned");
            case "getallgeofence": {
                List<Rec> list = new ArrayList<>();
                for (Rec g : fences.values()) if (master.equals(g.get("master_id"))) list.add(g);
                r.put("geofences", list);
                return r;
            }
            case "addgeofence":
            case "updategeo": {
                Rec g = name.equals("updategeo") ? mine(fences, f.get("geo_id"), master) : rec("geo_id", "" + ids++, "master_id", master);
                if (g == null) return result("0", "No such geofence");
                for (String k : new String[]{"name", "lat", "lng", "radius", "transition", "status_time", "isEnabled", "time_fence"}) {
                    if (f.containsKey(k)) g.put(k, f.get(k));
                }
                fences.put(g.get("geo_id"), g);
                r = result("1", name.equals("updategeo") ? "Geofence updated" : "Geofence added");
                r.put("geo_id", g.get("geo_id"));
                return r;
            }
            case "deletegeofence":
                if (mine(fences, f.get("id"), master) == null) return result("0", "No such geofence");
                fences.remove(f.get("id"));
                return result("1", "Geofence deleted");
            case "updategeostatus": {
                Rec g = mine(fences, id, master);
                if (g == null) return result("0", "No such geofence");
                g.put("status", f.get("status"));
                alerts.add(rec("master", master, "type", f.get("type"), "name", "Geofence Alert", "message", f.get("message"), "time", f.get("time")));
                return result("1", "Status updated");
            }
            case "getalertlist": {
                Map<String, Rec> latest = new LinkedHashMap<>();
                for (Rec a : alerts) if (master.equals(a.get("master"))) latest.put(a.get("type"), a);
                r.put("alerts", new ArrayList<>(latest.values()));
                return r;
            }
            case "getallalerts": {
                List<Rec> list = new ArrayList<>();
                for (Rec a : alerts) if (master.equals(a.get("master")) && a.get("type").equals(f.get("type"))) list.add(a);
                r.put("alerts", list);
                return r;
            }
        }
        // the rest are about the session's vehicle
        if (vehicle == null) return result("0", "No vehicle selected");
        Rec set = settings.get(vehicle.get("vid"));
        switch (name) {
            case "getsettings":
                r.put("settings", set);
                return r;
            case "updatesettings": // the app names the row with the constant id 1: the session's vehicle is meant
                for (String k : new String[]{"geofence", "alert", "livetrack"}) if (f.containsKey(k)) set.put(k, f.get(k));
                return result("1", "Settings updated");
            case "livetrack": {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                track.add(rec("vid", vehicle.get("vid"), "latitude", f.get("lat"), "longitude", f.get("lng"), "speed", f.get("speed"),
                        "driverStatusTime", utc.format(new Date())));
                return result("1", "Location updated");
            }
            case "getlivetrack":
                r.put("geo_settings", rec("livetrack", set.getOrDefault("livetrack", "")));
                for (Rec p : track) if (p.get("vid").equals(vehicle.get("vid"))) r.put("details", p);
                return r;
        }
        throw new IllegalArgumentException("no such call: " + name);
    }

    // ---- eco-drive score service ----

    private static String decode(String encoded) {
        try {
            return URLDecoder.decode(new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8), "UTF-8");
        } catch (IOException e) { throw new IllegalArgumentException(e); }
    }

    private String eco(String mobile) throws IOException {
        boolean encoded = !mobile.trim().startsWith("{");
        JsonObject q = JsonParser.parseString(encoded ? decode(mobile) : mobile).getAsJsonObject(), r = new JsonObject();
        String type = q.get("payload_type").getAsString();
        r.addProperty("payload_type", type);
        r.addProperty("message", "success");
        if (type.equals("trip_payload") || type.equals("vehicle_params_payload")) {
            for (JsonElement p : q.getAsJsonArray("payloads")) {
                Rec row = new Rec();
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(decode(p.getAsString())).getAsJsonObject().entrySet()) {
                    row.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                }
                if (type.equals("trip_payload")) trips.put(row.get("trip_id"), row);
                else vehicleParams.add(row);
            }
        } else if (type.equals("history_payload_filter")) {
            String vins = q.get("vin").toString(); // one VIN or an array of them
            long from = day(q.get("from_date").getAsString()), to = day(q.get("to_date").getAsString());
            List<Rec> found = new ArrayList<>();
            for (Rec t : trips.values()) {
                long d = day(t.get("start_date"));
                if (vins.contains('"' + t.get("vin") + '"') && d >= from && d <= to) found.add(t);
            }
            found.sort(Comparator.comparing((Rec t) -> day(t.get("start_date"))).thenComparing(t -> t.get("start_time")));
            if (!"asc".equals(q.get("order").getAsString())) Collections.reverse(found);
            int limit = q.get("limit").getAsInt(), first = (q.get("offset").getAsInt() - 1) * limit;
            if (found.isEmpty()) r.addProperty("message", "No trips found");
            r.addProperty("total", found.size());
            List<Map<String, Object>> page = new ArrayList<>();
            for (Rec t : found.subList(Math.min(first, found.size()), Math.min(first + limit, found.size()))) {
                Map<String, Object> row = new LinkedHashMap<>(t); // the text fields as stored, the counts as numbers
                for (String k : new String[]{"distance_covered", "trip_score", "fuel_economy", "max_speed", "avg_speed", "aggressive_acceleration",
                        "aggressive_braking", "unwanted_idling", "clutch_override", "gear_rpm_mismatch", "overspeeding", "idling_duration"}) {
                    row.put(k, number(t.get(k)));
                }
                page.add(row);
            }
            r.add("payloads", new Gson().toJsonTree(page));
        } else if (type.equals("rank_payload_filter")) {
            // each vehicle's average trip score this month, best first
            SimpleDateFormat monthOf = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
            String month = monthOf.format(new Date()), vin = q.get("vin").getAsString();
            Map<String, int[]> sums = new HashMap<>();
            Rec names = new Rec(), avg = new Rec();
            for (Rec t : trips.values()) {
                if (!month.equals(monthOf.format(new Date(day(t.get("start_date")))))) continue;
                int[] sum = sums.computeIfAbsent(t.get("vin"), k -> new int[2]);
                sum[0] += number(t.get("trip_score"));
                avg.put(t.get("vin"), "" + sum[0] / ++sum[1]);
                names.put(t.get("vin"), t.getOrDefault("driver_name", "").isEmpty() ? t.get("vin") : t.get("driver_name"));
            }
            List<String> order = new ArrayList<>(avg.keySet());
            order.sort(Comparator.comparing(v -> -number(avg.get(v))));
            String top = order.isEmpty() ? null : order.get(0);
            JsonObject data = new JsonObject();
            data.addProperty("rank", avg.containsKey(vin) ? "" + (1 + order.indexOf(vin)) : null);
            data.addProperty("avg_score", avg.get(vin));
            data.addProperty("topscore", top == null ? "--" : avg.get(top));
            data.addProperty("month", month);
            data.addProperty("name", top == null ? "--" : names.get(top));
            r.add("data", data);
        } else {
            r.addProperty("message", "Unknown payload type");
        }
        String text = new Gson().newBuilder().serializeNulls().create().toJson(r);
        return encoded ? Base64.getEncoder().encodeToString(URLEncoder.encode(text, "UTF-8").getBytes(StandardCharsets.UTF_8)) : text;
    }

    /** A trip's date ("ddMMMyyyy", as the head unit sends it) or a filter's ("yyyy-MM-dd"), as the millis of its midnight. */
    private static long day(String date) {
        for (String pattern : new String[]{"ddMMMyyyy", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
            f.setLenient(false);
            try {
                return f.parse(date).getTime();
            } catch (ParseException | NullPointerException e) { /* the other form */ }
        }
        return Long.MIN_VALUE;
    }

    private static int number(String value) {
        try {
            return (int) Double.parseDouble(value);
        } catch (RuntimeException e) { return 0; }
    }
}
