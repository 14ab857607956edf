// Stand-in for the app's two servers, which cannot be had here: its own API (sign-in, profile,
// chaplain, requests, chats, calls, out of office, contacts) under /api/ and the WordPress-style
// resources site (categories, articles, likes) under /wp/, on 127.0.0.1 at the port of the base
// URLs in res/values/settings.xml. All state is in memory, loaded from seed.json at each start or
// reset. What the backend does to chats goes to the SendBird stand-in's store of this process.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sendbird.android.SendBirdStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Request handling runs under the instance lock, the same lock that reset and the test accessors
 * take, so the tables change for one request at a time; encoding and writing a reply happen after
 * the lock is released.
 */
public final class StandInServer {
    /** The port of api_base_url and resources_base_url in res/values/settings.xml. */
    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /**
     * Out of office dates travel as two-digit month, two-digit day and four-digit year, while the
     * stored form is ISO (see saveVacation).
     */
    private static final DateTimeFormatter US_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /** System property holding the HttpServer that has the port, whichever class loader made it. */
    private static final String RUNNING = "standin.server";
    private static StandInServer instance;

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Stored objects by their "id" member. Insertion order decides the first match in byEmail and
     * byCode and the order of the lists built from these maps; calls, whose ids only grow, run
     * oldest to newest.
     */
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> locations = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> articles = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> vacations = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> calls = new LinkedHashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    /**
     * Bearer token to user id; each sign-in adds one and only reset clears them.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Photo bytes by their path under /api/, such as img/users/1001-1002.png; a new upload adds a
     * path and keeps the older bytes.
     */
    private final Map<String, byte[]> images = new HashMap<>();
    private JsonObject pages;
    /**
     * One counter for every new id and photo name; reset sets it to 1000, so the first value
     * handed out is 1001.
     */
    private int nextId;

    /** A reply other than 200: status and {"message": ...} (or another body). */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, String message) {
            super(message);
            this.status = status;
            body.addProperty("message", message);
        }
    }

    private StandInServer() throws IOException {
        // The tables are loaded before the socket is bound. With no executor set, the JDK server
        // runs every exchange on the thread that its start creates.
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server (later calls return the running one). Each Robolectric sandbox loads its
     * own copy of this class, with its own chat store: the copy started last takes the port.
     */
    public static synchronized StandInServer start() {
        // A new server is made when this copy has none, or when the JVM-wide property names
        // another copy's server or no server. Example: copy A starts; copy B, with no instance,
        // stops A's server and binds; a later start in A finds B's server named and takes the port
        // back.
        if (instance == null || System.getProperties().get(RUNNING) != instance.http) {
            stopRunning();
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("Stand-in server cannot listen on port " + PORT, e);
            }
            System.getProperties().put(RUNNING, instance.http);
        }
        return instance;
    }

    public static synchronized void stop() {
        // Only a server this copy started is closed; instance is cleared either way, so the next
        // start here makes a new one.
        if (instance != null && System.getProperties().get(RUNNING) == instance.http) {
            stopRunning();
        }
        instance = null;
    }

    private static void stopRunning() {
        // The JDK's classes, HttpServer among them, are the same in every sandbox.
        Object running = System.getProperties().remove(RUNNING);
        // Removing the property first lets any copy's next start see no running server; stop(0)
        // closes without waiting for open exchanges.
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server on " + BASE + "api/ and " + BASE + "wp/");
    }

    /** Forgets everything the app did and loads the seed again (tokens included). */
    public synchronized void reset() {
        // Only users, companies, locations, categories, articles and pages come from the seed, so
        // tokens, requests, calls and out of office times start empty; the SendBirdStore chat data
        // is not touched here.
        JsonObject seed;
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The final maps are cleared in place, so a map a test got earlier from table shows the
        // reloaded data.
        for (Map<Integer, JsonObject> m : java.util.Arrays.asList(users, companies, locations, categories, articles, vacations, calls)) {
            m.clear();
        }
        requests.clear();
        passwordResets.clear();
        tokens.clear();
        images.clear();
        // Seed objects are stored as parsed and are changed in place by requests; the next reset
        // parses the file again.
        load(seed, "users", users);
        load(seed, "companies", companies);
        load(seed, "locations", locations);
        load(seed, "categories", categories);
        load(seed, "articles", articles);
        pages = seed.getAsJsonObject("pages");
        nextId = 1000;
    }

    /** For tests: the stored "users", "categories" or "articles" by id; changes made to it stay. */
    public synchronized Map<Integer, JsonObject> table(String name) {
        // Any other name gives the articles map; the live map is returned, so a test's changes act
        // on later requests.
        return name.equals("users") ? users : name.equals("categories") ? categories : articles;
    }

    /** For tests: a copy of what is stored of a user (firebaseToken among it). */
    public synchronized JsonObject userRecord(int id) {
        return user(id).deepCopy();
    }

    /** For tests: a copy of a stored call (callerId, receiverId, state, deletedBy), or null. */
    public synchronized JsonObject callRecord(int id) {
        JsonObject c = calls.get(id);
        return c == null ? null : c.deepCopy();
    }

    private void load(JsonObject seed, String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // Bytes go out as PNG, a String as HTML, a JsonElement as JSON and null as an empty 200.
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Object reply;
            synchronized (this) {
                reply = route(ex);
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "image/png";
            } else if (reply instanceof String) {
                out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                out = reply == null ? new byte[0] : gson.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = gson.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = gson.toJson(new Fail(400, "Bad request: " + e).body).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the JDK server there is no body, while 0 would start a chunked one.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
        // Every request's body is parsed, GET included, so a non-empty body that is not a JSON
        // object fails any route with 400.
        JsonObject body = body(ex);
        String m = ex.getRequestMethod();
        if (path.startsWith("/api/")) {
            String p = path.substring(5);
            // Photos are served before the token check, so image urls work without signing in.
            if (m.equals("GET") && p.startsWith("img/")) {
                byte[] image = images.get(p);
                if (image == null) {
                    throw new Fail(404, "No image " + p);
                }
                return image;
            }
            // "GET /api/users/42" reaches api as "GET users/42" with the parts ["users", "42"].
            return api(m + " " + p, p.split("/"), q, body, ex.getRequestHeaders().getFirst("Authorization"));
        }
        if (m.equals("GET") && path.startsWith("/web/")) {
            // A web page with a link preview's og: tags, for links sent in chats.
            String name = path.substring(5);
            return "<html><head><meta property=\"og:title\" content=\"" + name + "\">"
                    + "<meta property=\"og:description\" content=\"A page about " + name + ".\"></head></html>";
        }
        if (path.startsWith("/wp/wp-json/wp/v2/")) {
            // 18 is the length of "/wp/wp-json/wp/v2/", so "/wp/wp-json/wp/v2/posts/5/like" gives
            // "posts/5/like".
            return wordPress(m + " " + path.substring(18), path.substring(18).split("/"), q);
        }
        throw new Fail(404, "No route " + m + " " + path);
    }

    private Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Keys lose "[]", so "categories[]=3&categories[]=5" maps categories to ["3", "5"]; a
            // pair without "=" gets "", and values are decoded and trimmed.
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").replace("[]", "");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(value.trim());
        }
        return q;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        // An empty or blank body becomes an empty object, so the helpers read null, 0 and false
        // for every member.
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    // ---- the app's API

    private JsonElement api(String r, String[] s, Map<String, List<String>> q, JsonObject b, String authorization) {
        // Routes open without a token come first (sign-in, register, password reset, locations,
        // lookups by code, content pages); after signedIn come the exact routes, then those with
        // an id in the path.
        switch (r) {
            case "POST auth/token": return signIn(b);
            case "POST auth/register": return register(b);
            case "POST auth/forgot-password": return forgotPassword(b);
            // A missing chaplainId or companyId reads 0, giving 404 unless a user or company has
            // id 0.
            case "GET locations": return findLocations(num(q, "chaplainId"), num(q, "companyId"));
            default:
        }
        if (r.matches("GET chaplains/code/[^/]+")) {
            return chaplain(byCode(s[2]));
        }
        if (r.matches("GET companies/code/[^/]+")) {
            for (JsonObject c : companies.values()) {
                if (s[2].trim().equalsIgnoreCase(str(c, "code"))) {
                    return company(c);
                }
            }
            throw new Fail(404, "No company has this code.");
        }
        if (r.matches("GET content/(terms|privacy|beliefs|mission)")) {
            // s[1] picks the member of the seed's pages; a page that is not there gives {} because
            // obj drops null values.
            return obj("content", str(pages, s[1]));
        }
        // me is the stored user itself, so the routes below change the user by changing it.
        JsonObject me = signedIn(authorization);
        int id = num(me, "id");
        switch (r) {
            case "GET users/me": return profile(me);
            case "PUT users/me": updateProfile(me, b); return null;
            // A missing token member stores JSON null, since JsonObject.add turns null into
            // JsonNull.
            case "PUT users/me/firebase-token": me.add("firebaseToken", b.get("token")); return null;
            case "GET users/me/chaplain": return chaplainProfile(chaplainOf(me), me);
            // initiate sends request type 0, which passes the range check but is not stored; the
            // plain POST reads -1 when requestTypeId is absent and is refused.
            case "POST requests/initiate": addRequest(me, num(b, "contactMethodId"), 0, null); return null;
            case "POST requests": addRequest(me, num(b, "contactMethodId"), b.has("requestTypeId") ? num(b, "requestTypeId") : -1, str(b, "requestText")); return null;
            // canCount is the offset; a missing contactMethod reads 0, which no stored request
            // has, so only -1 selects every method.
            case "GET requests": return requestHistory(id, num(q, "maxCount"), num(q, "canCount"), "true".equals(first(q, "descending")), num(q, "contactMethod"));
            case "PUT users/me/assignment": return assign(me, str(b, "chaplainCode"), str(b, "companyCode"));
            case "GET users/me/locations": return myLocations(me, first(q, "search"));
            // article gives 404 for an unknown id before anything is recorded; an id may be
            // appended to history more than once.
            case "POST articles/history": article(num(b, "articleId")); list(me, "history").add(num(b, "articleId")); return null;
            case "POST bookmarks": setBookmark(me, num(b, "articleId")); return null;
            case "POST chat/register": return registerInChat(me);
            case "POST chat/users": return chatUsers(me, strings(b, "filterLocationList"));
            case "POST chat/remove-users": removeFromChat(str(b, "channelurl"), strings(b, "userIds")); return null;
            case "POST chat/bulk-message": bulkMessage(me, strings(b, "userIds"), str(b, "message")); return null;
            case "POST chat/unread-count": return unreadCount(id, strings(b, "channelUrls"));
            case "POST contacts": return contacts(me, str(b, "searchText"), strings(b, "filterLocationList"));
            case "POST calls": return startCall(id, num(b, "receiverId"));
            case "POST calls/accept": return acceptCall(id, num(b, "callId"));
            case "POST calls/decline": declineCall(id, num(b, "callId")); return null;
            case "POST calls/missed": missCall(id, num(b, "receiverId"), num(b, "callId")); return null;
            case "POST calls/history": return callHistory(id, b);
            case "POST calls/history/delete": deleteCall(id, num(b, "itemId")); return null;
            // The caller is added to deletedBy of each of their calls, even where already there;
            // the other party still sees those calls.
            case "DELETE calls/history": for (JsonObject c : calls.values()) if (inCall(c, id)) list(c, "deletedBy").add(id); return null;
            case "GET vacation": return vacationList(num(q, "userId"));
            case "POST vacation": saveVacation(me, b, false); return null;
            case "PUT vacation": saveVacation(me, b, true); return null;
            case "GET vacation/replacingChaplainList": return replacingChaplains(id, first(q, "SearchTerm"), num(q, "Page"), num(q, "PageSize"));
            default:
        }
        if (r.matches("GET users/\\d+")) {
            return userInfo(user(Integer.parseInt(s[1])));
        }
        if (r.matches("DELETE users/\\d+/lists")) {
            if (Integer.parseInt(s[1]) != id) {
                throw new Fail(403, "You can only clear your own lists.");
            }
            requests.removeIf(x -> num(x, "userId") == id);
            return null;
        }
        if (r.matches("DELETE bookmarks/\\d+")) {
            // JsonPrimitive equality compares numbers by value, so this matches an id parsed from
            // the seed or from a request.
            list(me, "bookmarks").remove(new JsonPrimitive(Integer.parseInt(s[1])));
            return null;
        }
        if (r.matches("DELETE vacation/\\d+")) {
            JsonObject v = myVacation(me, Integer.parseInt(s[1]));
            vacations.remove(num(v, "id"));
            return null;
        }
        throw new Fail(404, "No route " + r);
    }

    private JsonObject signedIn(String authorization) {
        // The token may come with or without "Bearer "; a token whose user is gone from users is
        // refused like an unknown one.
        Integer id = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (id == null || !users.containsKey(id)) {
            Fail f = new Fail(401, "Please sign in again.");
            f.body.addProperty("user_not_valid", true);
            throw f;
        }
        return users.get(id);
    }

    private JsonElement signIn(JsonObject b) {
        JsonObject u = byEmail(str(b, "email"));
        // An unknown email and a wrong password give the same 400; each success issues a new
        // random token, and earlier ones stay valid.
        if (u == null || !str(u, "password").equals(str(b, "password"))) {
            throw new Fail(400, "The email or password is wrong.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, num(u, "id"));
        return obj("access_token", token);
    }

    private JsonElement register(JsonObject b) {
        String email = str(b, "email");
        // Checks run in this order: email shape (400), email taken (409), name and password (400),
        // chaplain known (404), company known (404) and the chaplain serving the location (400).
        if (email == null || !email.contains("@")) {
            throw new Fail(400, "Enter a valid email.");
        }
        if (byEmail(email) != null) {
            throw new Fail(409, "This email is already registered.");
        }
        if (str(b, "password") == null || str(b, "password").isEmpty() || str(b, "fullName") == null) {
            throw new Fail(400, "Enter your name and a password.");
        }
        JsonObject chaplain = user(num(b, "chaplainId"));
        boolean found = false;
        for (JsonElement l : findLocations(num(chaplain, "id"), num(b, "companyId"))) {
            found |= num(l.getAsJsonObject(), "id") == num(b, "locationId");
        }
        if (!found) {
            throw new Fail(400, "This chaplain does not serve this location.");
        }
        // Chat stays off (messageEnabled false) until chat/register. The first registration after
        // reset with a photo gets id 1001 and, since setPhoto takes the next value, the image
        // img/users/1001-1002.png.
        JsonObject u = obj("id", ++nextId, "email", email.trim(), "password", str(b, "password"),
                "fullName", str(b, "fullName"), "phone", str(b, "phone"), "chaplainId", num(chaplain, "id"),
                "companyId", num(b, "companyId"), "locationId", num(b, "locationId"),
                "messageEnabled", false, "notificationsEnabled", true);
        JsonArray roles = new JsonArray();
        roles.add("User");
        u.add("roles", roles);
        setPhoto(u, str(b, "photo"));
        users.put(num(u, "id"), u);
        return null;
    }

    private JsonElement forgotPassword(JsonObject b) {
        JsonObject u = byEmail(str(b, "email"));
        if (u == null) {
            throw new Fail(404, "No account has this email.");
        }
        // Records the stored spelling of the email, whatever case or spaces the request used.
        passwordResets.add(str(u, "email"));
        return null;
    }

    private JsonArray findLocations(int chaplainId, int companyId) {
        // The result keeps the order of the chaplain's locationIds, skipping ids with no location
        // or with a location of another company.
        JsonObject chaplain = user(chaplainId);
        if (!companies.containsKey(companyId)) {
            throw new Fail(404, "No company " + companyId);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : list(chaplain, "locationIds")) {
            JsonObject l = locations.get(e.getAsInt());
            if (l != null && num(l, "companyId") == companyId) {
                out.add(location(l));
            }
        }
        return out;
    }

    private JsonObject byCode(String code) {
        for (JsonObject u : users.values()) {
            // Only Chaplain-role users are searched and the first match in insertion order wins;
            // assign's company loop keeps the last match instead.
            if (isChaplain(u) && code.trim().equalsIgnoreCase(str(u, "code"))) {
                return u;
            }
        }
        throw new Fail(404, "No chaplain has this code.");
    }

    private void updateProfile(JsonObject me, JsonObject b) {
        String email = str(b, "email");
        JsonObject other = byEmail(email);
        // && binds tighter than ||, so the email is refused when missing, when it has no "@", or
        // when another user holds it.
        if (email == null || !email.contains("@") || other != null && other != me) {
            throw new Fail(400, other != null ? "This email is already registered." : "Enter a valid email.");
        }
        // Members left out of the body become JSON null, clearing the stored value; a photo left
        // out removes the image, and a missing or empty password keeps the old one.
        for (String k : new String[]{"fullName", "phone", "workPhone", "homePhone", "otherPhone", "notificationsEnabled"}) {
            me.add(k, b.get(k));
        }
        me.addProperty("email", email.trim());
        if (str(b, "password") != null && !str(b, "password").isEmpty()) {
            me.addProperty("password", str(b, "password"));
        }
        setPhoto(me, str(b, "photo"));
    }

    /** Keeps a base64 PNG as the user's image, served under /api/img/; null removes the image. */
    private void setPhoto(JsonObject u, String base64) {
        if (base64 == null) {
            u.remove("image");
            return;
        }
        String path = "img/users/" + num(u, "id") + "-" + (++nextId) + ".png";
        // The MIME decoder skips line breaks; text that is not base64 throws and becomes a 400.
        images.put(path, Base64.getMimeDecoder().decode(base64));
        u.addProperty("image", path);
    }

    private void addRequest(JsonObject me, int contactMethod, int requestType, String text) {
        if (contactMethod < 1 || contactMethod > 4 || requestType < 0 || requestType > 5) {
            throw new Fail(400, "Pick a request type and a contact method.");
        }
        // Through chaplainOf, a chaplain's own request names that chaplain; the request type is
        // kept only when it is above 0.
        JsonObject x = obj("id", ++nextId, "userId", num(me, "id"), "chaplainId", num(chaplainOf(me), "id"),
                "contactMethod", contactMethod, "requestText", text, "created", System.currentTimeMillis());
        if (requestType > 0) {
            x.addProperty("requestType", requestType);
        }
        requests.add(x);
    }

    private JsonElement requestHistory(int userId, int max, int offset, boolean descending, int contactMethod) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject x : requests) {
            if (num(x, "userId") == userId && (contactMethod == -1 || num(x, "contactMethod") == contactMethod)) {
                mine.add(x);
            }
        }
        if (descending) {
            Collections.reverse(mine);
        }
        JsonArray data = new JsonArray();
        // createdDate uses the default time zone and locale, with a 12-hour clock and AM or PM.
        SimpleDateFormat shown = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        // The page is clamped to the list: 7 matches with canCount 5 and maxCount 5 give the sixth
        // and seventh; totalRecords counts all matches.
        for (JsonObject x : mine.subList(Math.min(offset, mine.size()), Math.min(offset + max, mine.size()))) {
            JsonObject h = obj("id", num(x, "id"), "requestText", str(x, "requestText"),
                    "createdDate", shown.format(new Date(x.get("created").getAsLong())),
                    "contactMethod", obj("id", num(x, "contactMethod")), "chaplain", chaplain(user(num(x, "chaplainId"))));
            if (x.has("requestType")) {
                h.add("requestType", obj("id", num(x, "requestType")));
            }
            data.add(h);
        }
        return obj("totalRecords", mine.size(), "data", data);
    }

    private JsonElement assign(JsonObject me, String chaplainCode, String companyCode) {
        // A missing chaplain code is searched as "", which only a chaplain with a blank code
        // matches.
        JsonObject chaplain = byCode(chaplainCode == null ? "" : chaplainCode);
        JsonObject company = null;
        for (JsonObject c : companies.values()) {
            if (companyCode != null && companyCode.trim().equalsIgnoreCase(str(c, "code"))) {
                company = c;
            }
        }
        if (company == null) {
            throw new Fail(404, "No company has this code.");
        }
        JsonArray served = findLocations(num(chaplain, "id"), num(company, "id"));
        if (served.size() == 0) {
            throw new Fail(400, "This chaplain does not serve this company.");
        }
        // A location the chaplain serves in that company is kept, else the first served one is
        // used: served [12, 15] keeps a user at 15 and moves one at 9 to 12.
        int location = num(served.get(0).getAsJsonObject(), "id");
        for (JsonElement l : served) {
            if (num(l.getAsJsonObject(), "id") == num(me, "locationId")) {
                location = num(me, "locationId");
            }
        }
        me.addProperty("chaplainId", num(chaplain, "id"));
        me.addProperty("companyId", num(company, "id"));
        me.addProperty("locationId", location);
        // chaplainProfile reads the viewer's company and location, so it must run after the
        // assignments above.
        return obj("company", company(company), "location", location(locations.get(location)),
                "chaplain", chaplainProfile(chaplain, me));
    }

    private JsonElement myLocations(JsonObject me, String search) {
        JsonArray items = new JsonArray();
        // A chaplain sees all their locationIds, anyone else only their own location; a missing or
        // blank search keeps every name.
        JsonArray ids = isChaplain(me) ? list(me, "locationIds") : array(num(me, "locationId"));
        for (JsonElement e : ids) {
            JsonObject l = locations.get(e.getAsInt());
            if (l != null && contains(str(l, "name"), search)) {
                items.add(obj("locationId", num(l, "id"), "locationName", str(l, "name")));
            }
        }
        return obj("items", items);
    }

    private void setBookmark(JsonObject me, int articleId) {
        article(articleId);
        JsonArray bookmarks = list(me, "bookmarks");
        if (!bookmarks.contains(new JsonPrimitive(articleId))) {
            bookmarks.add(articleId);
        }
    }

    // ---- chat (the SendBird stand-in's store)

    private JsonElement registerInChat(JsonObject me) {
        me.addProperty("messageEnabled", true);
        chatUser(me);
        return obj("success", true);
    }

    private void chatUser(JsonObject u) {
        String image = str(u, "image");
        // The chat user id is the numeric id as text and the image an absolute url served by
        // route; a null image leaves the chat store's url unchanged, as putUser skips nulls.
        SendBirdStore.putUser(String.valueOf(num(u, "id")), str(u, "fullName"), image == null ? null : BASE + "api/" + image);
    }

    /** The users a chaplain serves, also those of chaplains whose stand-in they are today. */
    private List<JsonObject> servedBy(JsonObject chaplain, List<String> locationFilter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            JsonObject v = u.has("chaplainId") ? currentVacation(num(u, "chaplainId")) : null;
            boolean mine = num(u, "chaplainId") == num(chaplain, "id") || v != null && num(v, "replacingChaplainId") == num(chaplain, "id");
            if (mine && u != chaplain && (locationFilter.isEmpty() || locationFilter.contains(String.valueOf(num(u, "locationId"))))) {
                out.add(u);
            }
        }
        return out;
    }

    private JsonElement chatUsers(JsonObject me, List<String> locationFilter) {
        if (!isChaplain(me)) {
            throw new Fail(403, "Only chaplains have a list of users.");
        }
        JsonArray out = new JsonArray();
        for (JsonObject u : servedBy(me, locationFilter)) {
            out.add(obj("id", num(u, "id"), "fullName", str(u, "fullName"), "image", u.has("image") ? str(u, "image") : "",
                    "messageEnabled", bool(u, "messageEnabled"), "location", location(locations.get(num(u, "locationId")))));
        }
        return out;
    }

    private void removeFromChat(String channelUrl, List<String> userIds) {
        // The body key is "channelurl" in lower case; unknown channels and users are ignored by
        // the chat store.
        if (channelUrl == null) {
            throw new Fail(400, "No channel.");
        }
        for (String u : userIds) {
            SendBirdStore.removeMember(channelUrl, u);
        }
    }

    private void bulkMessage(JsonObject me, List<String> userIds, String message) {
        // Recipients get their messages one by one, so an unknown or non-numeric id fails the
        // request after earlier recipients already got theirs.
        if (message == null || message.trim().isEmpty() || userIds.isEmpty()) {
            throw new Fail(400, "Write a message and pick who gets it.");
        }
        chatUser(me);
        for (String to : userIds) {
            chatUser(user(Integer.parseInt(to)));
            // Each message goes into the pair's two-member channel, which sendMessage makes when
            // missing; names are pushed first, so the channel shows current profiles.
            SendBirdStore.sendMessage(String.valueOf(num(me, "id")), to, message);
        }
    }

    private JsonElement unreadCount(int me, List<String> channelUrls) {
        int count = 0;
        for (String url : channelUrls) {
            // Urls unknown to the chat store add 0; the total goes out as text.
            count += SendBirdStore.getUnreadCount(String.valueOf(me), url);
        }
        return obj("notification_count", String.valueOf(count));
    }

    private JsonElement contacts(JsonObject me, String search, List<String> locationFilter) {
        List<JsonObject> people = new ArrayList<>();
        if (isChaplain(me)) {
            people.addAll(servedBy(me, locationFilter));
        } else {
            people.add(chaplainOf(me));
            JsonObject v = currentVacation(num(chaplainOf(me), "id"));
            if (v != null) {
                people.add(user(num(v, "replacingChaplainId")));
            }
        }
        people.sort(Comparator.comparing(u -> str(u, "fullName")));
        JsonArray items = new JsonArray();
        for (JsonObject u : people) {
            JsonObject l = locations.get(num(u, "locationId"));
            // The search and location filters apply to both kinds of contact, so a location filter
            // can hide a member's own chaplain.
            if (contains(str(u, "fullName"), search) && (locationFilter.isEmpty() || locationFilter.contains(String.valueOf(num(u, "locationId"))))) {
                // imageUrl is relative to /api/, unlike the chat store's absolute url; null values
                // are left out by obj.
                items.add(obj("id", num(u, "id"), "fullName", str(u, "fullName"), "locationId", num(u, "locationId"),
                        "locationName", l == null ? null : str(l, "name"), "imageUrl", str(u, "image"), "messageEnabled", bool(u, "messageEnabled")));
            }
        }
        return obj("items", items);
    }

    // ---- video calls

    private JsonElement startCall(int me, int receiverId) {
        // The receiver is looked up before the self-call check, so an unknown id gives 404; the
        // date is in seconds.
        user(receiverId);
        if (receiverId == me) {
            throw new Fail(400, "You cannot call yourself.");
        }
        JsonObject c = obj("id", ++nextId, "callerId", me, "receiverId", receiverId, "state", "ringing",
                "date", System.currentTimeMillis() / 1000);
        calls.put(num(c, "id"), c);
        return obj("callId", num(c, "id"));
    }

    private JsonObject call(int me, int callId) {
        JsonObject c = calls.get(callId);
        // An unknown call and one the user is not in both give 404.
        if (c == null || !inCall(c, me)) {
            throw new Fail(404, "No such call.");
        }
        return c;
    }

    private JsonElement acceptCall(int me, int callId) {
        JsonObject c = call(me, callId);
        // Only the receiver turns a ringing call into accepted; a caller asking while it rings, or
        // anyone after it was declined, missed or ended, gets 409.
        if (str(c, "state").equals("ringing") && num(c, "receiverId") == me) {
            c.addProperty("state", "accepted");
        }
        if (!str(c, "state").equals("accepted")) {
            throw new Fail(409, "This call has ended.");
        }
        // The values come from the ids alone: call 1005 accepted by user 7 gives sessionId
        // "session-1005" and token "token-1005-7".
        return obj("tokenBoxConfiguration", obj("apiKey", 46000000 + callId, "sessionId", "session-" + callId,
                "token", "token-" + callId + "-" + me));
    }

    private void declineCall(int me, int callId) {
        JsonObject c = call(me, callId);
        // Either party may call this: ringing becomes declined, and any other state becomes ended.
        c.addProperty("state", str(c, "state").equals("ringing") ? "declined" : "ended");
    }

    private void missCall(int me, int receiverId, int callId) {
        // A given callId names the call; without one, the oldest ringing call from the caller to
        // receiverId is used, or a new one is made through startCall and its checks. Whatever the
        // earlier state, it ends as missed.
        JsonObject c = callId > 0 ? call(me, callId) : null;
        for (JsonObject x : calls.values()) {
            if (c == null && num(x, "callerId") == me && num(x, "receiverId") == receiverId && str(x, "state").equals("ringing")) {
                c = x;
            }
        }
        if (c == null) {
            c = calls.get(startCall(me, receiverId).getAsJsonObject().get("callId").getAsInt());
        }
        c.addProperty("state", "missed");
    }

    private boolean inCall(JsonObject c, int user) {
        return num(c, "callerId") == user || num(c, "receiverId") == user;
    }

    private JsonElement callHistory(int me, JsonObject b) {
        JsonObject dates = b.has("filterByDateClass") ? b.getAsJsonObject("filterByDateClass") : new JsonObject();
        boolean byDate = bool(dates, "isEnabled");
        List<String> places = strings(b, "locationFilterIdList");
        int loadMoreId = num(b, "loadMoreId");
        List<JsonObject> mine = new ArrayList<>(calls.values());
        Collections.reverse(mine);
        JsonArray items = new JsonArray();
        int last = 0;
        for (JsonObject c : mine) {
            JsonObject caller = user(num(c, "callerId"));
            JsonObject receiver = user(num(c, "receiverId"));
            JsonObject other = num(caller, "id") == me ? receiver : caller;
            boolean answered = str(c, "state").equals("accepted") || str(c, "state").equals("ended");
            // Type 2 is a call whose state is neither accepted nor ended; an answered call is 0
            // for its receiver and 1 for its caller.
            int type = !answered ? 2 : num(receiver, "id") == me ? 0 : 1;
            LocalDate day = new Date(c.get("date").getAsLong() * 1000).toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
            // Skipped: calls the user is not in or has deleted, ids not below a given loadMoreId,
            // answered calls when historyFilterType is 1, another party whose name misses the
            // search or whose location misses the filter, and, with dates on, days outside the
            // inclusive range in the default time zone.
            if (!inCall(c, me) || list(c, "deletedBy").contains(new JsonPrimitive(me))
                    || loadMoreId > 0 && num(c, "id") >= loadMoreId
                    || num(b, "historyFilterType") == 1 && type != 2
                    || !contains(str(other, "fullName"), str(b, "search"))
                    || !places.isEmpty() && !places.contains(String.valueOf(num(other, "locationId")))
                    || byDate && (day.isBefore(LocalDate.of(num(dates, "startYear"), num(dates, "startMonth"), num(dates, "startDay")))
                    || day.isAfter(LocalDate.of(num(dates, "endYear"), num(dates, "endMonth"), num(dates, "endDay"))))) {
                continue;
            }
            // A full page with another match left ends in a marker holding the last id shown, for
            // the next request's loadMoreId: with howLoadItems 2 and matches 1010, 1008, 1005 the
            // reply is 1010, 1008 and marker 1008. A missing howLoadItems gives only a marker with
            // 0 when any call matches.
            if (items.size() == num(b, "howLoadItems")) {
                items.add(obj("canLoadMore", true, "loadMoreId", last));
                break;
            }
            last = num(c, "id");
            items.add(obj("id", last, "callType", type, "callDate", String.valueOf(c.get("date").getAsLong()),
                    "callerId", num(caller, "id"), "callerFullName", str(caller, "fullName"), "callerImageUrl", str(caller, "image"),
                    "receiverId", num(receiver, "id"), "receiverFullName", str(receiver, "fullName"), "receiverImageUrl", str(receiver, "image"),
                    "canLoadMore", false));
        }
        return obj("items", items);
    }

    private void deleteCall(int me, int callId) {
        // Only the caller's view loses the call.
        list(call(me, callId), "deletedBy").add(me);
    }

    // ---- out of office

    private JsonObject currentVacation(int chaplainId) {
        LocalDate today = LocalDate.now();
        for (JsonObject v : vacations.values()) {
            // Today is taken in the default time zone, with both end days included; saveVacation
            // keeps one chaplain's times apart, so at most one matches.
            if (num(v, "chaplainId") == chaplainId && !today.isBefore(day(v, "start")) && !today.isAfter(day(v, "end"))) {
                return v;
            }
        }
        return null;
    }

    private LocalDate day(JsonObject v, String key) {
        return LocalDate.parse(str(v, key));
    }

    private JsonElement vacationList(int chaplainId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : vacations.values()) {
            if (num(v, "chaplainId") == chaplainId) {
                list.add(v);
            }
        }
        // ISO date text sorts in date order, so this lists the times by start.
        list.sort(Comparator.comparing(v -> str(v, "start")));
        JsonArray out = new JsonArray();
        for (JsonObject v : list) {
            JsonObject r = user(num(v, "replacingChaplainId"));
            out.add(obj("id", num(v, "id"), "startDate", day(v, "start").format(US_DAY), "endDate", day(v, "end").format(US_DAY),
                    "replacingChaplainId", num(r, "id"), "replacingChaplainFullName", str(r, "fullName")));
        }
        return out;
    }

    private JsonObject myVacation(JsonObject me, int id) {
        JsonObject v = vacations.get(id);
        if (v == null || num(v, "chaplainId") != num(me, "id")) {
            throw new Fail(404, "No such out of office time.");
        }
        return v;
    }

    private void saveVacation(JsonObject me, JsonObject b, boolean edit) {
        if (!isChaplain(me) || num(b, "chaplainId") != num(me, "id")) {
            throw new Fail(403, "Only a chaplain sets their own out of office time.");
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(str(b, "startDate"), US_DAY);
            end = LocalDate.parse(str(b, "endDate"), US_DAY);
        } catch (RuntimeException e) {
            throw new Fail(400, "Pick the start and end dates.");
        }
        if (end.isBefore(start)) {
            throw new Fail(400, "The end date is before the start date.");
        }
        JsonObject r = users.get(num(b, "replacingChaplainId"));
        if (r == null || !isChaplain(r) || r == me) {
            throw new Fail(400, "Pick a replacing chaplain.");
        }
        // A new time takes its id before the overlap check, so a refused one still uses up a
        // counter value.
        JsonObject v = edit ? myVacation(me, num(b, "id")) : obj("id", ++nextId, "chaplainId", num(me, "id"));
        for (JsonObject o : vacations.values()) {
            // Times overlap when they share even one day; the edited time is skipped, so it may
            // move over its own old days.
            if (o != v && num(o, "chaplainId") == num(me, "id") && !start.isAfter(day(o, "end")) && !end.isBefore(day(o, "start"))) {
                throw new Fail(400, "This time overlaps another out of office time.");
            }
        }
        v.addProperty("start", start.toString());
        v.addProperty("end", end.toString());
        v.addProperty("replacingChaplainId", num(r, "id"));
        vacations.put(num(v, "id"), v);
    }

    private JsonElement replacingChaplains(int me, String term, int page, int pageSize) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (isChaplain(u) && num(u, "id") != me && contains(str(u, "fullName"), term)) {
                found.add(u);
            }
        }
        // Page counts from 1, with a missing or 0 Page read as 1: 7 matches with Page 2 and
        // PageSize 5 give the sixth and seventh; a missing PageSize gives no items but the full
        // totalCount.
        int from = Math.max(page - 1, 0) * pageSize;
        JsonArray items = new JsonArray();
        for (JsonObject u : found.subList(Math.min(from, found.size()), Math.min(from + pageSize, found.size()))) {
            items.add(obj("id", num(u, "id"), "text", str(u, "fullName")));
        }
        return obj("items", items, "totalCount", found.size());
    }

    // ---- what the models read

    private JsonObject profile(JsonObject u) {
        JsonObject out = userInfo(u);
        // Both flags mean a chaplain away today; a member's away chaplain shows in the chaplain
        // profile instead.
        boolean away = isChaplain(u) && currentVacation(num(u, "id")) != null;
        out.add("chaplain", chaplainProfile(chaplainOf(u), u));
        // The stored array itself goes into the reply; list adds an empty one to the user when it
        // is missing.
        out.add("bookmarks", list(u, "bookmarks"));
        for (String k : new String[]{"otherPhone", "notificationsEnabled", "messageEnabled"}) {
            out.add(k, u.get(k));
        }
        out.addProperty("onVacation", away);
        out.addProperty("outOfOffice", away);
        return out;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonArray roles = new JsonArray();
        // Role names become {"role": name} objects; unknown company or location ids leave those
        // members out, as obj drops null.
        for (JsonElement r : list(u, "roles")) {
            roles.add(obj("role", r.getAsString()));
        }
        return obj("id", num(u, "id"), "fullName", str(u, "fullName"), "email", str(u, "email"), "image", str(u, "image"),
                "phone", str(u, "phone"), "workPhone", str(u, "workPhone"), "homePhone", str(u, "homePhone"),
                "company", company(companies.get(num(u, "companyId"))), "location", location(locations.get(num(u, "locationId"))),
                "roles", roles);
    }

    /** A member's chaplain; a chaplain is their own. */
    private JsonObject chaplainOf(JsonObject u) {
        // A member with a missing or unknown chaplainId gets 404 here, so their profile, requests
        // and contacts fail.
        return isChaplain(u) ? u : user(num(u, "chaplainId"));
    }

    private JsonObject chaplainProfile(JsonObject c, JsonObject viewer) {
        // Company, location and servingLocation come from the viewer, not from the chaplain.
        JsonObject company = companies.get(num(viewer, "companyId"));
        JsonObject place = locations.get(num(viewer, "locationId"));
        JsonObject v = currentVacation(num(c, "id"));
        JsonObject out = obj("id", num(c, "id"), "fullName", str(c, "fullName"), "email", str(c, "email"), "phone", str(c, "phone"),
                "image", str(c, "image"), "greetingMessage", str(c, "greetingMessage"), "code", str(c, "code"),
                "servingLocation", place == null ? null : str(place, "name"), "locationId", num(c, "locationId"),
                "messageEnabled", bool(c, "messageEnabled"), "outOfOffice", v != null, "updateList", false,
                "callBarMessage", str(c, "callBarMessage"), "company", company(company),
                "companyLogo", company == null ? null : str(company, "logo"), "companyBanner", company == null ? null : str(company, "banner"));
        if (v != null) {
            JsonObject r = user(num(v, "replacingChaplainId"));
            out.addProperty("ReplacingChaplainIds", String.valueOf(num(r, "id")));
            out.add("vacation", obj("startDate", day(v, "start") + "T00:00:00", "endDate", day(v, "end") + "T00:00:00",
                    "replacingChaplain", chaplain(r), "messageEnabled", bool(r, "messageEnabled")));
        }
        return out;
    }

    private JsonObject chaplain(JsonObject c) {
        return obj("id", num(c, "id"), "name", str(c, "fullName"), "email", str(c, "email"), "phone", str(c, "phone"),
                "image", str(c, "image"), "messageEnabled", bool(c, "messageEnabled"), "code", str(c, "code"),
                "locationId", num(c, "locationId"));
    }

    private JsonObject company(JsonObject c) {
        return c == null ? null : obj("id", num(c, "id"), "name", str(c, "name"), "logo", str(c, "logo"), "code", str(c, "code"),
                "banner", str(c, "banner"), "rightNowMedia", bool(c, "rightNowMedia"));
    }

    private JsonObject location(JsonObject l) {
        return l == null ? null : obj("id", num(l, "id"), "name", str(l, "name"));
    }

    // ---- the resources site (WordPress style; pages count from 0)

    private JsonElement wordPress(String r, String[] s, Map<String, List<String>> q) {
        if (r.equals("GET categories")) {
            JsonArray out = new JsonArray();
            for (JsonObject c : categories.values()) {
                int count = 0;
                for (JsonObject a : articles.values()) {
                    // A category's count is the number of articles listing its id.
                    count += list(a, "categories").contains(c.get("id")) ? 1 : 0;
                }
                out.add(obj("id", num(c, "id"), "count", count, "description", str(c, "description"), "name", str(c, "name"),
                        "slug", str(c, "slug"), "link", BASE + "wp/category/" + str(c, "slug") + "/", "taxonomy", "category", "parent", 0));
            }
            return out;
        }
        if (r.equals("GET posts")) {
            return posts(q);
        }
        if (r.matches("(GET posts/\\d+|POST posts)/like")) {
            // "GET posts/5/like" takes the post id from the path, "POST posts/like" from the post
            // query value; a missing user_id reads 0.
            JsonObject a = article(s.length > 2 ? Integer.parseInt(s[1]) : num(q, "post"));
            JsonArray likes = list(a, "likes");
            JsonPrimitive userId = new JsonPrimitive(num(q, "user_id"));
            if (r.startsWith("GET")) {
                return obj("has_like", likes.contains(userId), "id", num(a, "id"));
            }
            // A POST toggles the user's like and answers with the post, which holds no like count.
            if (!likes.remove(userId)) {
                likes.add(userId);
            }
            return post(a);
        }
        throw new Fail(404, "No route " + r);
    }

    private JsonElement posts(Map<String, List<String>> q) {
        // Ids are normalized to plain decimal text, so "03" matches id 3; text that is not a
        // number gives 400.
        List<String> cats = ints(q.get("categories"));
        List<String> include = ints(q.get("include"));
        String search = first(q, "search");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles.values()) {
            boolean inCategory = cats.isEmpty();
            for (JsonElement c : list(a, "categories")) {
                inCategory |= cats.contains(c.getAsString());
            }
            String text = (str(a, "title") + " " + str(a, "excerpt") + " " + str(a, "content")).replaceAll("<[^>]*>", " ");
            // include filters only when the key is present, so an empty include matches no
            // article; the search covers title, excerpt and content with HTML tags removed.
            if (inCategory && (!q.containsKey("include") || include.contains(a.get("id").getAsString())) && contains(text, search)) {
                found.add(a);
            }
        }
        Comparator<JsonObject> newest = Comparator.comparing(a -> str(a, "date_gmt"));
        newest = newest.reversed();
        // Newest first by date_gmt compared as text; orderby=likes puts the most liked first, with
        // ties newest first.
        if ("likes".equals(first(q, "orderby"))) {
            Comparator<JsonObject> liked = Comparator.comparing(a -> list(a, "likes").size());
            newest = liked.reversed().thenComparing(newest);
        }
        found.sort(newest);
        int perPage = q.containsKey("per_page") ? num(q, "per_page") : 10;
        // Pages count from 0: 23 matches with per_page 10 and page 2 give the last three.
        int from = num(q, "page") * perPage;
        JsonArray out = new JsonArray();
        for (JsonObject a : found.subList(Math.min(from, found.size()), Math.min(from + perPage, found.size()))) {
            out.add(post(a));
        }
        return out;
    }

    private JsonObject post(JsonObject a) {
        String link = BASE + "wp/?p=" + num(a, "id");
        JsonArray external = a.has("external_article_link") ? a.getAsJsonArray("external_article_link") : new JsonArray();
        // date repeats date_gmt, and link and guid are both the ?p= url.
        return obj("id", num(a, "id"), "date_gmt", str(a, "date_gmt"), "date", str(a, "date_gmt"), "link", link,
                "guid", obj("rendered", link), "title", obj("rendered", str(a, "title")), "content", obj("rendered", str(a, "content")),
                "excerpt", obj("rendered", str(a, "excerpt")), "categories", list(a, "categories"), "external_article_link", external);
    }

    private JsonObject article(int id) {
        JsonObject a = articles.get(id);
        if (a == null) {
            throw new Fail(404, "No article " + id);
        }
        return a;
    }

    // ---- small helpers

    private JsonObject user(int id) {
        JsonObject u = users.get(id);
        if (u == null) {
            throw new Fail(404, "No user " + id);
        }
        return u;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) {
            // The email is trimmed and compared ignoring case; a null email finds no one.
            if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    private boolean isChaplain(JsonObject u) {
        return list(u, "roles").contains(new JsonPrimitive("Chaplain"));
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Arguments alternate key and value; a null value leaves the key out, and values that
            // are not JsonElements go through Gson, so 5 becomes a number.
            if (kv[i + 1] != null) {
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    private JsonArray array(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) {
            a.add(v);
        }
        return a;
    }

    /** The array under key, created empty if missing, so changes to it stay in o. */
    private JsonArray list(JsonObject o, String key) {
        // A member that is not an array is replaced by a new empty one.
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                // JSON nulls are skipped and numbers become text, so [42, null] gives ["42"]; a
                // missing member gives an empty list.
                if (!e.isJsonNull()) {
                    out.add(e.getAsString());
                }
            }
        }
        return out;
    }

    private List<String> ints(List<String> values) {
        List<String> out = new ArrayList<>();
        for (String v : values == null ? Collections.<String>emptyList() : values) {
            // Comma-separated values split too, so categories=3,5 gives the same list as two
            // categories values; blank parts are skipped.
            for (String one : v.split(",")) {
                if (!one.trim().isEmpty()) {
                    out.add(String.valueOf(Integer.parseInt(one.trim())));
                }
            }
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        // A null object, a missing member or JSON null gives null here, 0 in num and false in
        // bool; an object or array member throws and becomes 400.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static int num(JsonObject o, String key) {
        // Text that is not a whole number throws and becomes 400, while a JSON number with a
        // fraction is cut to its integer part.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static String first(Map<String, List<String>> q, String key) {
        // Only the first value of a repeated key counts.
        return q.containsKey(key) ? q.get(key).get(0) : null;
    }

    private static int num(Map<String, List<String>> q, String key) {
        String v = first(q, key);
        // An empty value reads 0; other text that is not an int throws and becomes 400.
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static boolean contains(String text, String part) {
        // A missing or blank part matches every text, even null; otherwise the trimmed part must
        // appear in the text, ignoring case.
        return part == null || part.trim().isEmpty() || text != null && text.toLowerCase().contains(part.trim().toLowerCase());
    }
}
