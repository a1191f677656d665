/*
 * Stand-in for the app's backend: the routes, their work and the in-memory state of stubs/server.
 * Answers are computed from the stored state and the request; nothing is canned.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Route table, handlers and state of the stand-in backend (see BackendServer). */
final class Backend {

    /**
     * The five content lists, in the order that content() and search() walk them. When an id of
     * the asked type is in more than one list, the earlier list wins.
     */
    private static final String[] CONTENT_LISTS = {"vods", "channels", "radios", "tritons", "youtubeVideos"};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * One generator serves access and refresh tokens, one-time passwords, login codes, order ids
     * and randomPlayable's pick.
     */
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * Routes are kept in registration order, and dispatch takes the first whose method and
     * whole-path pattern match.
     */
    private final List<Route> mRoutes = new ArrayList<>();
    /**
     * Base URLs are joined directly with paths that have no leading slash (for example
     * "api/stream/..." or "img/..."), so this value must end in "/" for the URLs to be well
     * formed.
     */
    private final String mBaseUrl;
    /**
     * The whole data file, parsed once, is the live state. Handlers read it and change it in place
     * (users, services, votes, polls, coupons), and nothing is written back, so a new Backend
     * starts again from the file.
     */
    private final JsonObject mData;

    private final Map<String, Session> mSessions = new HashMap<>();          // access token -> session
    private final Map<String, JsonObject> mRefreshTokens = new HashMap<>();  // refresh token -> account
    /**
     * Login codes reuse Session with a null refresh token. Codes that expire stay in the map until
     * loginWithCode removes them.
     */
    private final Map<String, Session> mLoginCodes = new HashMap<>();        // login code -> account + expiry
    /**
     * There is one pending password per username, so a newer code login replaces an older one that
     * was never used.
     */
    private final Map<String, String> mOneTimePasswords = new HashMap<>();   // username -> password from a login code
    private final Map<String, Integer> mImpressions = new HashMap<>();       // inside ad id -> impressions
    /**
     * One counter serves every newId prefix, so ids are unique across kinds. On a fresh Backend,
     * registerUser takes "user-100" and then "profile-101".
     */
    private int mNextId = 100;

    Backend(String baseUrl, Path dataFile) throws IOException {
        mBaseUrl = baseUrl;
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        // Placeholders are replaced in the raw text before parsing, so stored image, media and ad
        // URLs point at this server. A file whose top level is not a JSON object fails here.
        mData = JsonParser.parseString(text.replace("${baseUrl}", baseUrl)).getAsJsonObject();

        // A "{name}" segment matches exactly one path segment and is read with r.path(name).
        // Handlers wrapped in authed(), or that call account() themselves, answer 401 without a
        // valid bearer token. The others are open or check an API key header.
        route("POST", "oauth/token", this::token);
        route("GET", "api/users/provided-password", this::providedPassword);
        route("POST", "api/users", this::registerUser);
        route("POST", "api/users/password-reset", this::passwordReset);
        route("GET", "api/user", r -> account(r).get("user"));
        route("GET", "api/user/services", r -> userServices(account(r)));
        route("GET", "api/user/subscriptions", this::subscriptions);
        route("POST", "api/user/devices", this::registerDevice);
        // array() creates an empty notifications array on the account when it has none, so a new
        // user gets [] rather than an error.
        route("GET", "api/user/notifications", r -> array(account(r), "notifications"));
        route("DELETE", "api/user/notifications/{id}", this::removeNotification);
        route("POST", "api/login-codes", this::newLoginCode);
        route("POST", "api/login-codes/login", this::loginWithCode);
        // Answers the stored login entry itself, with every field the data file gives it.
        route("GET", "api/roku-logins/{code}", r -> pendingRokuLogin(r.path("code")));
        route("POST", "api/roku-logins/{code}/confirm", this::confirmRokuLogin);

        // These four routes answer stored objects unchanged. Only the reseller and player settings
        // need a token.
        route("GET", "api/reseller/basic", r -> mData.get("basicReseller"));
        route("GET", "api/reseller/app-settings", r -> mData.get("appSettings"));
        route("GET", "api/reseller", authed(r -> mData.get("reseller")));
        route("GET", "api/reseller/player-settings", authed(r -> mData.get("playerSettings")));
        route("GET", "api/application-layout", r -> mData.get("applicationLayout"));
        route("GET", "api/tab-layout", this::tabLayout);
        route("GET", "api/vods/{id}/tab-layout", this::movieTabLayout);

        route("GET", "api/access/{id}", this::checkAccess);
        route("GET", "api/vods/{id}", authed(r -> content(r.path("id"), "vod")));
        route("GET", "api/channels/{id}/programs", authed(r -> programs(r.path("id"))));
        route("GET", "api/vods/{id}/related", authed(r -> related(content(r.path("id"), "vod"))));
        route("GET", "api/categories/{id}/content", authed(r -> category(r.path("id")).get("content")));
        route("GET", "api/youtube/videos", authed(r -> youtubeVideos(r.param("playlistId"))));
        route("GET", "api/search", this::search);
        // Both lists are pooled before the pick, so each playable channel or radio is equally
        // likely, whichever list it is in.
        route("GET", "api/random/live", r -> randomPlayable(account(r), "channels", "radios"));
        route("GET", "api/random/triton", r -> randomPlayable(account(r), "tritons"));
        // The stored id array of the wishlist is resolved into list items. A stored id whose
        // content no longer exists turns the whole answer into a 404.
        route("GET", "api/wishlist", r -> featuredList(wishlist(account(r), r.param("profileId"))));
        route("POST", "api/wishlist", this::addToWishlist);
        route("DELETE", "api/wishlist/{id}", this::removeFromWishlist);
        route("POST", "api/vods/{id}/vote", this::voteVod);
        route("POST", "api/player/heartbeat", this::heartbeat);
        route("POST", "api/player/stream-end", this::streamEnd);
        route("GET", "api/stream/{type}/{id}", this::stream);
        route("GET", "api/stream/{type}/{id}/manifest.mpd", this::manifest);
        route("GET", "api/stream/{type}/{id}/subtitles/{index}", this::subtitles);

        route("GET", "api/package-plans", this::packagePlans);
        route("POST", "api/coupons/redeem", this::redeemCoupon);
        // Any signed-in user may look up a coupon. An unknown code gives 404 with code 632, and an
        // inactive one gives 400 with code 633.
        route("GET", "api/coupons/{code}", authed(r -> discountedPlan(coupon(r.path("code")))));
        route("POST", "api/purchases/free", this::buyFreePlan);
        route("POST", "api/purchases/vod", this::purchaseVod);
        route("POST", "api/purchases/plan", this::purchasePlan);
        route("POST", "api/razor/orders", this::razorVodOrder);
        route("POST", "api/razor/plan-orders", this::razorPlanOrder);
        route("POST", "api/razor/subscriptions", this::razorSubscription);
        route("DELETE", "api/razor/subscriptions/{id}", this::cancelSubscription);

        route("GET", "api/campaigns/active", this::activeCampaign);
        route("POST", "api/campaigns/impressions/{id}", this::impression);
        route("POST", "api/polls/{id}/votes", this::vote);
        route("GET", "api/events/{id}/qr-code", this::eventQrCode);
        route("POST", "api/events/{id}/share", this::shareEvent);
        route("GET", "api/events", r -> mData.get("events"));
        route("GET", "api/user/tickets", this::userTickets);
        // Images and the ad page are served without a token, because the app and its web view load
        // them by URL.
        route("GET", "img/{name}", this::image);
        route("GET", "adplayer", this::adPlayer);
    }

    // ---------------------------------------------------------------- plumbing

    /** Headers of the last request received, for tests that check what the app sends. */
    volatile Headers lastRequestHeaders;

    /**
     * Handles one exchange. It parses the request and dispatches it, then turns the result into a
     * response. An ApiError gives its own status and body, and any other RuntimeException gives
     * 500 with the exception text. A null result gives 204, byte arrays are sent raw, and anything
     * else is sent as JSON. An IOException from reading or writing goes up to the server.
     */
    void handle(HttpExchange exchange) throws IOException {
        // This is written before parsing, so it also holds requests that then fail with 400, 401
        // or 404.
        lastRequestHeaders = exchange.getRequestHeaders();
        int status = 200;
        Object result;
        try {
            Request request = new Request(exchange);
            // Only dispatch holds the lock, so handlers on concurrent server threads never see
            // each other's half-made changes. Parsing and writing stay outside the lock. streams()
            // and impressions() take the same lock for test reads.
            synchronized (this) {
                result = dispatch(request);
            }
        } catch (ApiError e) {
            status = e.status;
            result = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            result = error(500, e.toString()).body;
        }
        byte[] bytes = result instanceof byte[] ? (byte[]) result
                : result == null ? null : GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        // JSON covers every result that is not bytes, error bodies included. For bytes the path
        // decides, and the order matters: manifests and subtitles also live under /api/stream/, so
        // they are checked before the WAV case. What is left is an image, told apart by its first
        // byte, since GIF data starts with the ASCII letters "GIF".
        exchange.getResponseHeaders().set("Content-Type", !(result instanceof byte[]) ? "application/json; charset=utf-8"
                : path.endsWith(".mpd") ? "application/dash+xml" : path.contains("/subtitles/") ? "text/vtt"
                : path.equals("/adplayer") ? "text/html; charset=utf-8"
                : path.startsWith("/api/stream/") ? "audio/wav" : bytes[0] == 'G' ? "image/gif" : "image/png");
        // A length of -1 tells HttpExchange that no body follows. A null result becomes 204 only
        // while the status is still 200. HEAD gets the GET answer's status and headers,
        // Content-Type included, without the bytes.
        if (bytes == null || exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(bytes == null && status == 200 ? 204 : status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object dispatch(Request request) throws ApiError {
        for (Route route : mRoutes) {
            Matcher matcher = route.pattern.matcher(request.path);
            // A HEAD request matches GET routes, so its handler runs exactly as for GET and
            // handle() drops the body. matches() needs the whole path to match, so "api/user"
            // never answers "api/users".
            if (route.method.equals(request.method.equals("HEAD") ? "GET" : request.method) && matcher.matches()) {
                for (String name : route.pathParams) {
                    // Named groups are copied into the request before the handler runs, so
                    // r.path() works inside it.
                    request.pathParams.put(name, matcher.group(name));
                }
                return route.handler.handle(request);
            }
        }
        // Example: PUT /api/user has no route and gives 404 "No route PUT api/user".
        throw error(404, "No route " + request.method + " " + request.path);
    }

    /**
     * Compiles a path template into a regex with one named group per placeholder. For example,
     * "api/vods/{id}/related" becomes api/vods/(?<id>[^/]+)/related with names [id]. Because [^/]+
     * stops at "/", "{id}" can never take in "/related", so the plain and the longer routes stay
     * apart.
     */
    private void route(String method, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (matcher.find()) {
            names.add(matcher.group(1));
            matcher.appendReplacement(regex, "(?<" + matcher.group(1) + ">[^/]+)");
        }
        // appendTail keeps the text after the last placeholder, for example "/manifest.mpd".
        matcher.appendTail(regex);
        mRoutes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    /**
     * Besides the kinds named below, byte answers also carry the DASH manifest, WebVTT and the ad
     * page's HTML. Any status other than 200 or 204 travels as a thrown ApiError.
     */
    private interface Handler {
        /** JSON answer (200), null (204), PNG/GIF or (api/stream/) WAV bytes. */
        Object handle(Request request) throws ApiError;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        /**
         * Group names, in the order their placeholders appear in the template.
         */
        final List<String> pathParams;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> pathParams, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.pathParams = pathParams;
            this.handler = handler;
        }
    }

    /** An HTTP request: path without the leading "/", query and form fields, JSON body, headers. */
    private static final class Request {
        final String method;
        final String path;
        /**
         * Query and form fields share one map. The body is parsed after the query, so a form field
         * replaces a query field of the same name.
         */
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> pathParams = new HashMap<>();
        final JsonElement json;
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException, ApiError {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            // Leading slashes are stripped, for example "//api/user" becomes "api/user", to fit
            // the route patterns, which have none.
            path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // String.valueOf turns a missing header into the text "null". It contains neither
            // "x-www-form-urlencoded" nor "json", so such a body is ignored.
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) {
                parseForm(body);
                json = null;
            } else if (type.contains("json") && !body.trim().isEmpty()) {
                try {
                    json = JsonParser.parseString(body);
                } catch (RuntimeException e) {
                    // The constructor runs inside handle()'s try, so this ApiError becomes a 400
                    // answer.
                    throw error(400, "Malformed JSON body");
                }
            } else {
                json = null;
            }
        }

        /**
         * Splits on "&" and then on the first "=" only, URL-decoding both parts. For example,
         * "q=a%3Db+c&flag" gives q = "a=b c" and flag = "". A repeated key keeps its last value.
         */
        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /**
         * Empty and missing are the same here: "?profileId=" gives null, so optional filters stay
         * off.
         */
        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String required(String name) throws ApiError {
            String value = param(name);
            if (value == null) {
                throw error(400, "Missing " + name);
            }
            return value;
        }

        String path(String name) {
            return pathParams.get(name);
        }

        /**
         * Form bodies, arrays and primitives all get 400, as a missing body does.
         */
        JsonObject jsonObject() throws ApiError {
            if (json == null || !json.isJsonObject()) {
                throw error(400, "A JSON object body is required");
            }
            return json.getAsJsonObject();
        }
    }

    /**
     * A checked exception that carries any non-200 answer out of a handler. Suppression and
     * stack-trace capture are turned off because it is a normal outcome, not a failure. Its
     * message is the body's JSON text.
     */
    private static final class ApiError extends Exception {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Holds both access tokens (with the refresh token issued alongside) and login codes
     * (refreshToken null). expiresAt is in epoch milliseconds.
     */
    private static final class Session {
        final JsonObject account;
        final long expiresAt;
        final String refreshToken;

        Session(JsonObject account, long expiresAt, String refreshToken) {
            this.account = account;
            this.expiresAt = expiresAt;
            this.refreshToken = refreshToken;
        }
    }

    /** Error with body {"code", "message"}; code is the HTTP status. */
    private static ApiError error(int status, String message) {
        // Example: error(404, "No such ad") answers 404 with {"code":404,"message":"No such ad"}.
        return error(status, status, message);
    }

    /**
     * The body code may differ from the HTTP status, as in 409 with code 622 for a taken username.
     */
    private static ApiError error(int status, int code, String message) {
        return new ApiError(status, json("code", code, "message", message));
    }

    /**
     * An OAuth-style body {"error": ...}, used only by the token endpoint.
     */
    private static ApiError oauthError(int status, String error) {
        return new ApiError(status, json("error", error));
    }

    // ---------------------------------------------------------------- auth and account

    /** The account of the request's bearer token; 401 when it is missing, unknown or expired. */
    private JsonObject account(Request r) throws ApiError {
        String header = r.header("Authorization");
        // The "Bearer " prefix is removed case-insensitively, together with the whitespace after
        // it. A header without it is looked up whole as the token.
        Session session = header == null ? null : mSessions.get(header.replaceFirst("(?i)^Bearer\\s+", ""));
        // The comparison is strict less-than, so a session still works in its own expiry
        // millisecond. Expired sessions stay in the map and are refused here.
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw error(401, "Unauthorized");
        }
        return session.account;
    }

    /** The handler behind a token check. */
    private Handler authed(Handler handler) {
        // The check runs before the wrapped handler, so a request without a valid token gets 401
        // before any lookup could give 404.
        return r -> {
            account(r);
            return handler.handle(r);
        };
    }

    /**
     * Issues a new access and refresh token pair for a password grant or a refresh grant. The
     * client id and secret (form or query fields) must equal the stored keys. Each new access
     * token gets its own Session, and the refresh token is mapped to the account.
     */
    private JsonObject token(Request r) throws ApiError {
        JsonObject keys = mData.getAsJsonObject("keys");
        if (!str(keys, "clientId").equals(r.param("client_id")) || !str(keys, "clientSecret").equals(r.param("client_secret"))) {
            throw oauthError(401, "invalid_client");
        }
        JsonObject account;
        if ("password".equals(r.param("grant_type"))) {
            account = findAccount(r.param("username"));
            String password = r.param("password");
            if (account == null || password == null) {
                throw oauthError(400, "invalid_grant");
            }
            String username = username(account);
            // A one-time password from loginWithCode is tried first and removed when used, so it
            // works exactly once. If the password does not match it, the account's stored password
            // is tried instead.
            if (password.equals(mOneTimePasswords.get(username))) {
                mOneTimePasswords.remove(username);
            } else if (!password.equals(str(account, "password"))) {
                throw oauthError(400, "invalid_grant");
            }
        } else if ("refresh_token".equals(r.param("grant_type"))) {
            // remove() makes each refresh token single-use. The access token issued with it stays
            // valid until it expires.
            account = mRefreshTokens.remove(String.valueOf(r.param("refresh_token")));
            if (account == null) {
                throw oauthError(400, "invalid_grant");
            }
        } else {
            throw oauthError(400, "unsupported_grant_type");
        }
        // With tokenLifetimeSeconds 3600, expiresAt is now + 3,600,000 ms and expires_in answers
        // 3600.
        long lifetime = mData.get("tokenLifetimeSeconds").getAsLong();
        String accessToken = randomToken();
        String refreshToken = randomToken();
        mSessions.put(accessToken, new Session(account, System.currentTimeMillis() + lifetime * 1000, refreshToken));
        mRefreshTokens.put(refreshToken, account);
        return json("access_token", accessToken, "token_type", "bearer", "refresh_token", refreshToken, "expires_in", lifetime);
    }

    /**
     * Lets an account take a password listed for it in providedPasswords, behind an
     * x-developer-key header that matches the stored developerKey. On an exact username and
     * password match, the account's password becomes that one and the entry is removed, so each
     * entry works once. Every other case, an unknown user included, gives 404.
     */
    private JsonObject providedPassword(Request r) throws ApiError {
        requireKey(r, "x-developer-key", "developerKey");
        JsonObject account = findAccount(r.required("username"));
        JsonArray provided = mData.getAsJsonArray("providedPasswords");
        for (JsonElement e : provided) {
            JsonObject entry = e.getAsJsonObject();
            if (account != null && username(account).equals(str(entry, "username")) && str(entry, "password").equals(r.param("password"))) {
                account.addProperty("password", str(entry, "password"));
                // The method returns right after the removal, so the loop's iterator is not used
                // again.
                provided.remove(e);
                return json("username", username(account));
            }
        }
        throw error(404, "No password was provided for this user");
    }

    private JsonElement registerUser(Request r) throws ApiError {
        // Creates a user and its account after five checks: an x-api-key header, a username or
        // e-mail, a password of at least 6 characters, a matching resellerId, and no existing user
        // with that username or any of the e-mails.
        requireKey(r, "x-api-key", "apiKey");
        JsonObject body = r.jsonObject();
        JsonArray emails = body.has("emails") && body.get("emails").isJsonArray() ? body.getAsJsonArray("emails") : new JsonArray();
        String email = str(body, "email").isEmpty() && emails.size() > 0 ? emails.get(0).getAsString() : str(body, "email");
        String username = (str(body, "username").isEmpty() ? email : str(body, "username")).trim().toLowerCase(Locale.ROOT);
        if (username.isEmpty()) {
            throw error(400, "An e-mail or username is required");
        }
        if (str(body, "password").length() < 6) {
            throw error(400, "The password needs at least 6 characters");
        }
        if (!str(mData, "resellerId").equals(str(body, "resellerId"))) {
            throw error(400, "Unknown reseller");
        }
        Set<String> distinctEmails = new LinkedHashSet<>();
        for (JsonElement e : emails) {
            distinctEmails.add(e.getAsString().trim().toLowerCase(Locale.ROOT));
        }
        if (!email.isEmpty()) {
            distinctEmails.add(email.trim().toLowerCase(Locale.ROOT));
        }
        boolean exists = findAccount(username) != null;
        for (String address : distinctEmails) {
            // findAccount compares case-insensitively against every stored username and e-mail, so
            // any clash, through the username or any address, gives 409 with code 622.
            exists |= findAccount(address) != null;
        }
        if (exists) {
            throw error(409, 622, "Username or e-mail exists");
        }
        // The user is a copy of the body without the server-only fields, so other fields the
        // client sends are stored as they came.
        JsonObject user = body.deepCopy();
        for (String serverOnly : new String[]{"password", "email", "pollAnswers", "sports", "resellerId"}) {
            user.remove(serverOnly);
        }
        String userId = newId("user");
        user.addProperty("id", userId);
        user.addProperty("username", username);
        user.add("emails", GSON.toJsonTree(distinctEmails));
        // The country comes from the query only when the body has none.
        if (str(user, "country").isEmpty() && r.param("country") != null) {
            user.addProperty("country", r.param("country"));
        }
        user.addProperty("couponCodeStatus", 0);
        // Each new user gets one profile, named after firstname, or after the username when
        // firstname is empty.
        array(user, "accountProfiles").add(json("id", newId("profile"), "userId", userId, "resellerId", str(mData, "resellerId"),
                "name", str(user, "firstname").isEmpty() ? username : str(user, "firstname")));
        // The password stays on the account, outside "user", so api/user never returns it.
        // pollAnswers is left out when not sent, because json() drops nulls.
        JsonObject account = json("password", str(body, "password"), "user", user, "pollAnswers", body.get("pollAnswers"));
        mData.getAsJsonArray("users").add(account);
        return user;
    }

    /** Records a reset request for the account with this e-mail (the e-mail itself is not sent here). */
    private JsonElement passwordReset(Request r) throws ApiError {
        // The "email" field goes through findAccount, so a username finds the account as well.
        // Success answers 204.
        requireKey(r, "x-api-key", "apiKey");
        JsonObject account = findAccount(r.required("email"));
        if (account == null) {
            throw error(404, "No account with this e-mail");
        }
        array(mData, "passwordResets").add(json("username", username(account), "requestedAt", System.currentTimeMillis()));
        return null;
    }

    /**
     * Lists every service, expired ones included. A service whose plan id is unknown turns the
     * whole answer into a 404 through plan().
     */
    private JsonElement subscriptions(Request r) throws ApiError {
        JsonArray answer = new JsonArray();
        for (JsonElement service : array(account(r), "services")) {
            answer.add(serviceDto(service.getAsJsonObject()));
        }
        return answer;
    }

    /**
     * Stores a device by id. "kind" is required, and an id is made when the body has none. A
     * stored device with the same id is replaced and moves to the end. The stored device is
     * returned, so the client learns a made id.
     */
    private JsonElement registerDevice(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject device = r.jsonObject();
        if (str(device, "kind").isEmpty()) {
            throw error(400, "Missing kind");
        }
        if (str(device, "id").isEmpty()) {
            device.addProperty("id", newId("device"));
        }
        JsonArray devices = array(account, "devices");
        removeById(devices, str(device, "id"));
        devices.add(device);
        return device;
    }

    private JsonElement removeNotification(Request r) throws ApiError {
        if (!removeById(array(account(r), "notifications"), r.path("id"))) {
            throw error(404, "No such notification");
        }
        return null;
    }

    /**
     * Makes a six-digit code such as "004217" (from 4217) for the signed-in account. The loop
     * draws again while the code is in the map, expired codes included. The code's lifetime comes
     * from loginCodeLifetimeSeconds.
     */
    private JsonElement newLoginCode(Request r) throws ApiError {
        JsonObject account = account(r);
        String code;
        do {
            code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1_000_000));
        } while (mLoginCodes.containsKey(code));
        long now = System.currentTimeMillis();
        mLoginCodes.put(code, new Session(account, now + mData.get("loginCodeLifetimeSeconds").getAsLong() * 1000, null));
        return json("code", code, "date", now);
    }

    /** Consumes a login code and answers a one-time password for oauth/token. */
    private JsonElement loginWithCode(Request r) throws ApiError {
        requireKey(r, "x-platform-key", "platformKey");
        // The code is removed before the checks, so it is single-use and an expired code is
        // dropped as it is refused.
        Session entry = mLoginCodes.remove(r.required("code"));
        if (entry == null || entry.expiresAt < System.currentTimeMillis()) {
            throw error(404, "Invalid or expired code");
        }
        String password = randomToken();
        mOneTimePasswords.put(username(entry.account), password);
        // The client sends usr and code back to oauth/token as the username and password of a
        // password grant.
        return json("usr", username(entry.account), "code", password);
    }

    private JsonObject pendingRokuLogin(String code) throws ApiError {
        for (JsonElement e : mData.getAsJsonArray("rokuLogins")) {
            JsonObject login = e.getAsJsonObject();
            // Codes are compared ignoring case. A confirmed login is skipped, so its code gives
            // 404 here and when confirmed again.
            if (str(login, "code").equalsIgnoreCase(code) && !login.has("confirmedBy")) {
                return login;
            }
        }
        throw error(404, "No pending TV login with this code");
    }

    /** The TV gets this account's session; the tokens sent must be the caller's own. */
    private JsonElement confirmRokuLogin(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject login = pendingRokuLogin(r.path("code"));
        Session session = mSessions.get(String.valueOf(r.param("accessToken")));
        // The account is compared by identity: sessions and findAccount share the stored
        // JsonObject, so == holds only for the caller's own sessions. The refresh token must be
        // the one issued with that access token.
        if (session == null || session.account != account || !session.refreshToken.equals(r.param("refreshToken"))) {
            throw error(400, "The tokens do not belong to this account");
        }
        login.addProperty("confirmedBy", username(account));
        return json("confirmed", true, "deviceName", str(login, "deviceName"));
    }

    // ---------------------------------------------------------------- layouts and content

    private JsonElement tabLayout(Request r) throws ApiError {
        // Works on a deep copy, so the stored layout keeps its id arrays for the next request.
        // Both featuredContentIds and sideFeaturedContentIds must be in the stored layout. An
        // unknown content or category id gives 404 for the whole layout.
        checkProfile(account(r), r.param("profileId"));
        JsonObject layout = mData.getAsJsonObject("tabLayout").deepCopy();
        layout.add("featuredContent", featuredList(layout.remove("featuredContentIds").getAsJsonArray()));
        layout.add("sideFeaturedContent", featuredList(layout.remove("sideFeaturedContentIds").getAsJsonArray()));
        for (JsonElement e : layout.getAsJsonArray("layouts")) {
            JsonObject appLayout = e.getAsJsonObject();
            // A layout without these ids gets null for that key.
            appLayout.add("dropdownCategories", categories(appLayout.remove("dropdownCategoryIds")));
            appLayout.add("profileCategories", categories(appLayout.remove("profileCategoryIds")));
        }
        return layout;
    }

    /** The categories (with their content) of a list of ids; null for none. */
    private JsonArray categories(JsonElement ids) throws ApiError {
        if (ids == null) {
            return null;
        }
        JsonArray categories = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            categories.add(category(id.getAsString()));
        }
        return categories;
    }

    /** {"vodInTabLayout": tabs "Episodes" (same series) and, with includeRelated, "More like this"}. */
    private JsonElement movieTabLayout(Request r) throws ApiError {
        // Builds the tabs for a VOD from a copy of the stored tab layout named after the VOD.
        // Example: a VOD with seriesId "s1" and includeRelated=true gets two tabs, "Episodes" from
        // category "series-s1" and "More like this" from "related-<vod id>". Without a seriesId
        // and without includeRelated, layouts is empty.
        checkProfile(account(r), r.param("profileId"));
        JsonObject vod = content(r.path("id"), "vod");
        JsonObject inner = mData.getAsJsonObject("tabLayout").deepCopy();
        inner.remove("featuredContentIds");
        inner.addProperty("name", title(vod));
        inner.addProperty("hasFeaturedContent", false);
        JsonArray layouts = new JsonArray();
        if (!str(vod, "seriesId").isEmpty()) {
            layouts.add(movieTab("Episodes", category("series-" + str(vod, "seriesId"))));
        }
        if ("true".equals(r.param("includeRelated"))) {
            layouts.add(movieTab("More like this", category("related-" + str(vod, "id"))));
        }
        inner.add("layouts", layouts);
        return json("vodInTabLayout", inner);
    }

    private JsonObject movieTab(String name, JsonObject category) {
        // The stored tabLayout's first layout is the template, so there must be at least one. Its
        // dropdown ids are dropped because the single category is set directly, and every
        // localized name gets the same text.
        JsonObject tab = mData.getAsJsonObject("tabLayout").getAsJsonArray("layouts").get(0).getAsJsonObject().deepCopy();
        tab.remove("dropdownCategoryIds");
        for (String key : new String[]{"nameEn", "nameEs", "nameIt", "namePt", "nameAr"}) {
            tab.addProperty(key, name);
        }
        tab.addProperty("hasFeaturedContent", false);
        JsonArray categories = new JsonArray();
        categories.add(category);
        tab.add("dropdownCategories", categories);
        return tab;
    }

    /**
     * A category with its "content" (featured items). Besides the stored ones: "series-&lt;seriesId&gt;"
     * (episodes) and "related-&lt;vodId&gt;" (VODs sharing a category with it).
     */
    private JsonObject category(String id) throws ApiError {
        JsonObject category;
        JsonArray items = new JsonArray();
        if (id.startsWith("series-")) {
            // Every VOD of the series, in stored order, the asked VOD included.
            category = virtualCategory(id, "Episodes");
            for (JsonElement vod : mData.getAsJsonArray("vods")) {
                if (id.equals("series-" + str(vod.getAsJsonObject(), "seriesId"))) {
                    items.add(vod);
                }
            }
        } else if (id.startsWith("related-")) {
            category = virtualCategory(id, "More like this");
            // related() lists a VOD once for each shared category, and contains() keeps only its
            // first copy here.
            for (JsonElement vod : related(content(id.substring("related-".length()), "vod"))) {
                if (!items.contains(vod)) {
                    items.add(vod);
                }
            }
        } else {
            category = findById("categories", id);
            if (category == null) {
                throw error(404, "No such category");
            }
            // The copy is made before contentIds is removed, so the stored category keeps it. The
            // ids resolve with no type filter, and one unknown id gives 404 for the whole
            // category.
            category = category.deepCopy();
            for (JsonElement contentId : category.remove("contentIds").getAsJsonArray()) {
                items.add(content(contentId.getAsString(), null));
            }
        }
        JsonArray featured = new JsonArray();
        for (JsonElement item : items) {
            featured.add(featured(item.getAsJsonObject()));
        }
        category.add("content", featured);
        return category;
    }

    /** The YouTube videos of a playlist, or all of them without one. */
    private JsonArray youtubeVideos(String playlistId) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("youtubeVideos")) {
            if (playlistId == null || playlistId.equals(str(e.getAsJsonObject(), "playlistId"))) {
                answer.add(featured(e.getAsJsonObject()));
            }
        }
        return answer;
    }

    private JsonObject virtualCategory(String id, String name) {
        return json("id", id, "type", "vod", "categoryInfos", List.of(json("languageCode", "en", "name", name)));
    }

    /** Other VODs that share a category with the given one, once for each category they share. */
    private JsonArray related(JsonObject vod) {
        // Example: if VOD A is in c1 and c2 and B is also in both, A's list is [B, B]. A itself is
        // left out by id. The stored objects are returned, so the related route answers whole VOD
        // objects, not list items.
        Set<String> categories = new LinkedHashSet<>();
        for (JsonElement c : list(vod, "categories")) {
            categories.add(str(c.getAsJsonObject(), "id"));
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("vods")) {
            JsonObject other = e.getAsJsonObject();
            for (JsonElement c : list(other, "categories")) {
                if (categories.contains(str(c.getAsJsonObject(), "id")) && !str(other, "id").equals(str(vod, "id"))) {
                    answer.add(other);
                }
            }
        }
        return answer;
    }

    /**
     * {"hasAccess", "type", "content" (with the user's vote: likedByUser, dislikedByUser), "inWishlist" (vod),
     * "preroll" (when a preroll campaign exists)}.
     */
    private JsonElement checkAccess(Request r) throws ApiError {
        // The type parameter is optional (null matches any type). The answer is built on a copy,
        // so the vote flags are not stored.
        JsonObject account = account(r);
        JsonObject item = content(r.path("id"), r.param("type"));
        // Finds a preroll campaign for this content or one with no contentId. Its ad is sent as
        // "preroll".
        JsonObject preroll = campaign("preroll", str(item, "id"));
        // object() creates an empty votes object on the account when it has none. With no vote
        // stored, the text is "" and both flags are false. The same object also holds poll votes,
        // keyed by poll id.
        String vote = str(object(account, "votes"), str(item, "id"));
        JsonObject content = item.deepCopy();
        content.addProperty("likedByUser", vote.equals("like"));
        content.addProperty("dislikedByUser", vote.equals("dislike"));
        // the app reads a YouTube item's kind as "youtube_video" here (it asks for it as "youtube")
        String type = str(item, "type").equals("youtube") ? "youtube_video" : str(item, "type");
        // json() drops null values. inWishlist is absent unless the item's own type is "vod"
        // ("news" included in the absence), and preroll is absent when no campaign matches.
        return json("hasAccess", hasAccess(account, item), "type", type, "content", content,
                "inWishlist", "vod".equals(str(item, "type")) ? wishlist(account, r.param("profileId")).contains(new JsonPrimitive(str(item, "id"))) : null,
                "preroll", preroll != null ? preroll.get("insideAd") : null);
    }

    private JsonElement search(Request r) throws ApiError {
        checkProfile(account(r), r.param("profileId"));
        // Searches every list for q, case-insensitively, by list order and then stored order.
        String text = r.required("q").toLowerCase(Locale.ROOT);
        JsonArray answer = new JsonArray();
        for (String list : CONTENT_LISTS) {
            for (JsonElement e : mData.getAsJsonArray(list)) {
                JsonObject featured = featured(e.getAsJsonObject());
                // Name and description are joined with a newline, so a query without one can't
                // match across the join, for example "ab" against a name ending in "a" and a
                // description starting with "b".
                if ((str(featured, "name") + "\n" + str(featured, "description")).toLowerCase(Locale.ROOT).contains(text)) {
                    answer.add(featured);
                }
            }
        }
        return answer;
    }

    /** A random item of the lists that the account may play; 404 when there is none. */
    private JsonElement randomPlayable(JsonObject account, String... lists) throws ApiError {
        List<JsonObject> playable = new ArrayList<>();
        for (String list : lists) {
            for (JsonElement e : mData.getAsJsonArray(list)) {
                if (hasAccess(account, e.getAsJsonObject())) {
                    playable.add(e.getAsJsonObject());
                }
            }
        }
        if (playable.isEmpty()) {
            throw error(404, "Nothing to play");
        }
        // The stored object is returned, not a list item.
        return playable.get(mRandom.nextInt(playable.size()));
    }

    private JsonElement addToWishlist(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject body = r.jsonObject();
        // The type is optional, and an empty one searches all types. The stored id is the resolved
        // item's.
        JsonObject item = content(str(body, "contentId"), str(body, "type").isEmpty() ? null : str(body, "type"));
        JsonArray wishlist = wishlist(account, r.param("profileId"));
        JsonPrimitive id = new JsonPrimitive(str(item, "id"));
        // The list works as a set: adding an id twice keeps one entry, and the answer is 204
        // either way.
        if (!wishlist.contains(id)) {
            wishlist.add(id);
        }
        return null;
    }

    private JsonElement removeFromWishlist(Request r) throws ApiError {
        // JsonArray.remove compares by equals, so the path's string id matches a stored string id.
        if (!wishlist(account(r), r.param("profileId")).remove(new JsonPrimitive(r.path("id")))) {
            throw error(404, "Not in the wishlist");
        }
        return null;
    }

    /** The user's one vote on a VOD: "like", "dislike" or "none" (withdrawn); the VOD's counts follow. */
    private JsonElement voteVod(Request r) throws ApiError {
        // Records one vote per user and VOD and keeps the VOD's counts in step.
        JsonObject votes = object(account(r), "votes");
        JsonObject vod = content(r.path("id"), "vod");
        String vote = r.required("vote");
        // The whole string must match, so "likes" is refused.
        if (!vote.matches("like|dislike|none")) {
            throw error(400, "Unknown vote");
        }
        JsonElement old = votes.remove(str(vod, "id"));
        if (old != null) {
            // Counts are named after the vote plus "s", and the one being changed must be on the
            // stored VOD. Example: the old vote is "like" and the new one "dislike", so likes goes
            // down by 1 and dislikes up by 1. With "none", only the decrement happens.
            vod.addProperty(old.getAsString() + "s", vod.get(old.getAsString() + "s").getAsInt() - 1);
        }
        if (!vote.equals("none")) {
            votes.addProperty(str(vod, "id"), vote);
            vod.addProperty(vote + "s", vod.get(vote + "s").getAsInt() + 1);
        }
        return null;
    }

    /** Content ids of the wishlist of a profile (the account's own list when profileId is null). */
    private JsonArray wishlist(JsonObject account, String profileId) throws ApiError {
        // Profile "profile-101" keeps its ids under wishlists.profile-101, and the account's own
        // list sits under wishlists.account. Both are created on first use. An unknown profile
        // gives 400.
        checkProfile(account, profileId);
        return array(object(account, "wishlists"), profileId == null ? "account" : profileId);
    }

    /** Records (and answers) the playing stream of a device; 403 when the account may not play the content. */
    private JsonElement heartbeat(Request r) throws ApiError {
        JsonObject account = account(r);
        checkProfile(account, r.param("profileId"));
        JsonObject item = content(r.required("contentId"), r.param("type"));
        if (!hasAccess(account, item)) {
            throw error(403, "No access to this content");
        }
        // seconds is stored as the text sent, and absent fields are left out.
        JsonObject stream = json("contentId", str(item, "id"), "type", str(item, "type"),
                "deviceKind", r.param("deviceKind"), "seconds", r.param("seconds"));
        // The key is macAddress, else the x-device-id header, else the text "null". A device's new
        // heartbeat replaces its previous one, so there is one stream per device.
        object(account, "streams").add(r.param("macAddress") != null ? r.param("macAddress") : String.valueOf(r.header("x-device-id")), stream);
        return stream;
    }

    /**
     * A test read under the lock: the account's streams as JSON text, or "null" when the account
     * has never streamed. The username must exist.
     */
    synchronized String streams(String username) {
        return String.valueOf(findAccount(username).get("streams"));
    }

    private JsonElement streamEnd(Request r) throws ApiError {
        JsonObject account = account(r);
        String contentId = r.required("contentId");
        JsonObject streams = object(account, "streams");
        // The keys are copied so entries can be removed in the loop. Every device playing the
        // content is cleared, not only the caller's. A given type narrows the match.
        for (String device : new ArrayList<>(streams.keySet())) {
            JsonObject stream = streams.getAsJsonObject(device);
            if (contentId.equals(str(stream, "contentId")) && (r.param("type") == null || r.param("type").equals(str(stream, "type")))) {
                streams.remove(device);
            }
        }
        return null;
    }

    /**
     * The media of a channel, radio or VOD: a WAV file of a 444 Hz tone (G.711 A-law, 8 kHz mono,
     * 60 s); a VOD's only to a user with access (see media). Unknown content is 404. A client that
     * asks for DASH (Accept: application/dash+xml) is sent on (303) to the content's manifest.
     */
    private Object stream(Request r) throws ApiError {
        // Existence is checked first, so unknown content is 404 even for a DASH request.
        content(r.path("id"), r.path("type"));
        if (String.valueOf(r.header("Accept")).contains("application/dash+xml")) {
            // ApiError carries only a status and a body, so Location is set on the exchange
            // directly. The JSON body repeats it.
            r.exchange.getResponseHeaders().set("Location", mBaseUrl + r.path + "/manifest.mpd");
            throw new ApiError(303, json("location", mBaseUrl + r.path + "/manifest.mpd"));
        }
        // The access check comes after the redirect, so a redirected VOD request is checked when
        // the manifest is fetched.
        media(r);
        // 8000 samples per second for 60 s at one byte per sample gives 480,000 bytes.
        int bytes = 8000 * 60;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + 480,000 = 480,036, the file length minus 8. The 16-byte "fmt "
        // chunk gives format 6 (A-law), 1 channel, 8000 Hz, 8000 bytes per second, block align 1
        // and 8 bits. The data chunk and its length complete the 44-byte header.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        // The sample switches every 9 bytes, so one period is 18 samples, and 8000 / 18 ≈ 444.4
        // Hz.
        for (int i = 0; i < bytes; i++) {
            wav.put((byte) (i / 9 % 2 == 0 ? 0x9a : 0x1a)); // A-law codes of +4000 and -4000
        }
        return wav.array();
    }

    /**
     * DASH manifest of a content, one period as long as its media file: one video track (its
     * segment is that file, 64 kbit/s; nothing here decodes it) and a WebVTT track per name of role
     * "subtitles", in the language that the name gives (none for a name that is no language).
     */
    private Object manifest(Request r) throws ApiError {
        // media() applies the VOD access check here as well. The single video segment is this
        // content's WAV route.
        JsonObject item = media(r);
        String media = mBaseUrl + "api/stream/" + r.path("type") + "/" + r.path("id");
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " mediaPresentationDuration=\"PT60S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">"
                + "<Period><AdaptationSet mimeType=\"video/mp4\"><Representation id=\"video\" codecs=\"avc1.42c01e\" width=\"640\""
                + " height=\"360\" bandwidth=\"64000\"><BaseURL>" + media + "</BaseURL></Representation></AdaptationSet>");
        List<String> subtitles = subtitleNames(item);
        for (int i = 0; i < subtitles.size(); i++) {
            String language = "";
            // Every available locale is scanned, and the last whose English language name equals
            // the track name wins, for example "French" gives "fr". A name that matches none
            // leaves language empty, so there is no lang attribute.
            for (Locale locale : Locale.getAvailableLocales()) {
                language = locale.getDisplayLanguage(Locale.ENGLISH).equals(subtitles.get(i)) ? locale.getLanguage() : language;
            }
            // Track i points to subtitles/i, the same index that subtitles() reads from
            // subtitleNames.
            mpd.append("<AdaptationSet mimeType=\"text/vtt\"").append(language.isEmpty() ? "" : " lang=\"" + language + "\"")
                    .append("><Representation id=\"text").append(i).append("\" bandwidth=\"100\"><BaseURL>").append(media)
                    .append("/subtitles/").append(i).append("</BaseURL></Representation></AdaptationSet>");
        }
        return mpd.append("</Period></MPD>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The WebVTT of a subtitles track: its name and the content's title, for the first 5 s. */
    private Object subtitles(Request r) throws ApiError {
        JsonObject item = media(r);
        List<String> subtitles = subtitleNames(item);
        // An index that isn't all digits is set to the list size, which makes it 404. Example:
        // subtitle names ["English", "Spanish"] and index 1 give "Spanish: <title>".
        int index = r.path("index").matches("\\d+") ? Integer.parseInt(r.path("index")) : subtitles.size();
        if (index >= subtitles.size()) {
            throw error(404, "No such subtitles");
        }
        return ("WEBVTT\n\n00:00.000 --> 00:05.000\n" + subtitles.get(index) + ": " + title(item) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The content of a media request. There is no DRM here, so the server does that part: a VOD's
     * media goes only to a signed-in user (bearer token) with access to it (401 / 403); channels
     * and radios are open.
     */
    private JsonObject media(Request r) throws ApiError {
        JsonObject item = content(r.path("id"), r.path("type"));
        // Without a bearer token, account() answers 401 before the access check.
        if (r.path("type").equals("vod") && !hasAccess(account(r), item)) {
            throw error(403, "No access to this content");
        }
        return item;
    }

    /**
     * The ad page that the app's ad web view loads (Helper.prepareWebViewAdURL): it shows the ad's
     * url (an image for an image ad, else a video, muted unless unmuted=1) and calls the "Android"
     * bridge: startAd() once shown, stopAd() after the ad's duration, adError() when it can't load.
     */
    private Object adPlayer(Request r) throws ApiError {
        // The id must be an insideAds entry, since its durationInSeconds sets the stopAd timer.
        JsonObject ad = findById("insideAds", r.required("id"));
        if (ad == null) {
            throw error(404, "No such ad");
        }
        // "&" is escaped first. Doing it after the quotes would turn &quot; into &amp;quot;.
        String url = r.required("url").replace("&", "&amp;").replace("\"", "&quot;");
        String style = " style=\"width:100%;height:100%;object-fit:contain\"";
        // A missing type reads "null", which gives the video element.
        String element = String.valueOf(r.param("type")).endsWith("image") ? "<img id=\"ad\" src=\"" + url + "\"" + style + ">"
                : "<video id=\"ad\" src=\"" + url + "\"" + style + " autoplay playsinline" + ("1".equals(r.param("unmuted")) ? "" : " muted") + "></video>";
        // onload fires for an image and onplaying for a video. The shown flag makes startAd and
        // the stopAd timer run once, even when a video starts playing again after a pause.
        // durationInSeconds 15 sets a 15000 ms timer.
        return ("<!DOCTYPE html>\n<html><body style=\"margin:0;height:100vh;background:#000\">" + element + "\n<script>\n"
                + "var ad = document.getElementById('ad'), shown = false;\n"
                + "ad.onload = ad.onplaying = function () {\n"
                + "  if (shown) return;\n"
                + "  shown = true;\n"
                + "  Android.startAd();\n"
                + "  setTimeout(function () { Android.stopAd(); }, " + ad.get("durationInSeconds").getAsInt() * 1000 + ");\n"
                + "};\n"
                + "ad.onerror = function () { Android.adError(); };\n"
                + "</script></body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The order of "names" entries with role "subtitles" sets the track indexes of manifest() and
     * subtitles().
     */
    private static List<String> subtitleNames(JsonObject item) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : list(item, "names")) {
            if ("subtitles".equals(str(e.getAsJsonObject(), "role"))) {
                names.add(str(e.getAsJsonObject(), "fullName"));
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- shop

    /** active: only plans for sale or owned; store "inapp": only plans with a Google product id. */
    private JsonElement packagePlans(Request r) throws ApiError {
        JsonObject account = account(r);
        Set<String> owned = activePlanIds(account);
        JsonArray answer = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("packagePlans")) {
            // A copy, so purchasedByUser is not stored.
            JsonObject plan = e.getAsJsonObject().deepCopy();
            plan.addProperty("purchasedByUser", owned.contains(str(plan, "id")));
            boolean viable = plan.get("isForSale").getAsBoolean() || owned.contains(str(plan, "id"));
            // Example: a plan not for sale and not owned shows only when active is not "true".
            // With store=inapp, a plan without googleInAppProductId never shows.
            if ((viable || !"true".equals(r.param("active")))
                    && (!"inapp".equals(r.param("store")) || !str(plan, "googleInAppProductId").isEmpty())) {
                answer.add(plan);
            }
        }
        return answer;
    }

    /** A coupon of 100 % grants its plan; with planOnly the coupon must belong to planId. */
    private JsonElement redeemCoupon(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject coupon = coupon(r.required("code"));
        String planId = r.param("planId");
        // The checks run in this order: wrong plan (634), only a discount (635), already used by
        // this account (636). Only then is the plan granted.
        if ("true".equals(r.param("planOnly")) && planId != null && !planId.equals(str(coupon, "planId"))) {
            throw error(400, 634, "The code is not for this plan");
        }
        if (coupon.get("discountPercent").getAsInt() < 100) {
            throw error(400, 635, "The code is a discount, not an access code");
        }
        JsonArray redeemed = array(account, "redeemedCoupons");
        // The stored code is recorded, so "abc" and "ABC" count as the same use, since coupon()
        // matches ignoring case.
        if (redeemed.contains(coupon.get("code"))) {
            throw error(409, 636, "The code was already used");
        }
        redeemed.add(coupon.get("code"));
        grant(account, str(coupon, "planId"));
        return userServices(account);
    }

    /** An active coupon; 404/632 when unknown, 400/633 when not active. */
    private JsonObject coupon(String code) throws ApiError {
        // The first coupon whose code matches ignoring case decides, even when it is inactive.
        for (JsonElement e : mData.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (str(coupon, "code").equalsIgnoreCase(code)) {
                if (!coupon.get("active").getAsBoolean()) {
                    throw error(400, 633, "Coupon is not active");
                }
                return coupon;
            }
        }
        throw error(404, 632, "Coupon does not exist");
    }

    /** The coupon's plan with the coupon set and the discounted price. */
    private JsonObject discountedPlan(JsonObject coupon) throws ApiError {
        JsonObject plan = plan(str(coupon, "planId")).deepCopy();
        plan.addProperty("coupon", str(coupon, "code"));
        // Example: price 999 with 25 % off is 999 × 75 / 100 = 749.25, which rounds to 749. The
        // stored plan's price is unchanged.
        plan.addProperty("price", Math.round(plan.get("price").getAsDouble() * (100 - coupon.get("discountPercent").getAsInt()) / 100.0));
        return plan;
    }

    private JsonElement buyFreePlan(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject plan = plan(r.required("planId"));
        // The checks run in this order: type, then a price of exactly 0 (otherwise 402), then not
        // already active (409).
        if (!"package_plan".equals(r.param("type"))) {
            throw error(400, "Unknown purchase type");
        }
        if (plan.get("price").getAsDouble() != 0) {
            throw error(402, "The plan is not free");
        }
        if (activePlanIds(account).contains(str(plan, "id"))) {
            throw error(409, "The plan is already active");
        }
        grant(account, str(plan, "id"));
        return userServices(account);
    }

    private JsonElement purchaseVod(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject vod = content(r.required("contentId"), "vod");
        checkStorePurchase(account, r, vod);
        // hasAccess checks purchasedVods first, so a purchased VOD is open even when it is plan
        // content.
        array(account, "purchasedVods").add(str(vod, "id"));
        return userServices(account);
    }

    /** restore: a purchase the store already reported before adds nothing; otherwise replays are refused. */
    private JsonElement purchasePlan(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject plan = plan(r.required("planId"));
        // purchaseToken is required even for a restore.
        boolean known = array(account, "purchaseTokens").contains(new JsonPrimitive(r.required("purchaseToken")));
        // A restore of a token already recorded changes nothing. A restore with a new token counts
        // as a new purchase. A known token without restore gets 409 in checkStorePurchase.
        if (!(known && "true".equals(r.param("restore")))) {
            checkStorePurchase(account, r, plan);
            grant(account, str(plan, "id"));
        }
        return userServices(account);
    }

    private void checkStorePurchase(JsonObject account, Request r, JsonObject product) throws ApiError {
        // A product without googleInAppProductId reads "", which never equals the sent productId
        // (or a missing one, which is null), so it can't be bought here.
        if (!str(product, "googleInAppProductId").equals(r.param("productId"))) {
            throw error(400, "The store product does not match");
        }
        JsonArray tokens = array(account, "purchaseTokens");
        JsonPrimitive token = new JsonPrimitive(r.required("purchaseToken"));
        if (tokens.contains(token)) {
            throw error(409, "The purchase was already used");
        }
        // The token is recorded only after both checks pass, so a refused request doesn't use it
        // up. Tokens are kept per account.
        tokens.add(token);
    }

    private JsonElement razorVodOrder(Request r) throws ApiError {
        // Validation only: nothing is stored. The coupon is only checked to exist and be active.
        account(r);
        JsonObject vod = content(r.required("contentId"), "vod");
        if (findById(list(vod, "currencies"), r.required("currencyId")) == null) {
            throw error(400, "Unknown currency for this content");
        }
        if (r.param("coupon") != null) {
            coupon(r.param("coupon"));
        }
        return order("order");
    }

    private JsonElement razorPlanOrder(Request r) throws ApiError {
        account(r);
        plan(r.required("planId"));
        return order("order");
    }

    private JsonElement razorSubscription(Request r) throws ApiError {
        account(r);
        if (!"subscription".equals(str(plan(r.required("planId")), "paymentType"))) {
            throw error(400, "The plan is not a subscription");
        }
        return order("sub");
    }

    /** A new payment order (Razor order or subscription) to pay in the payment page: {"id"}. */
    private JsonElement order(String prefix) {
        // Example: "order_" followed by the first 14 base-32 digits of a new token. No record of
        // it is kept.
        return json("id", prefix + "_" + randomToken().substring(0, 14));
    }

    private JsonElement cancelSubscription(Request r) throws ApiError {
        // The service is removed at once, so access through it ends now, not at its activeTo.
        if (!removeById(array(account(r), "services"), r.path("id"))) {
            throw error(404, "No such subscription");
        }
        return null;
    }

    /** Adds the plan for subscriptionDays, or extends the active service of that plan. */
    private void grant(JsonObject account, String planId) {
        int days = mData.get("subscriptionDays").getAsInt();
        for (JsonElement e : array(account, "services")) {
            JsonObject service = e.getAsJsonObject();
            // The extension counts from activeTo, not from today: a service active to day D with
            // 30 subscriptionDays runs to D + 30. Only the first active service of the plan is
            // extended. An expired one is left as it is, and a new one starting today is added.
            if (planId.equals(str(service, "planId")) && isActive(service)) {
                service.addProperty("activeTo", LocalDate.parse(str(service, "activeTo")).plusDays(days).toString());
                return;
            }
        }
        array(account, "services").add(json("id", newId("svc"), "planId", planId,
                "activeTo", LocalDate.now().plusDays(days).toString()));
    }

    private JsonObject userServices(JsonObject account) throws ApiError {
        JsonArray services = new JsonArray();
        for (JsonElement e : array(account, "services")) {
            services.add(serviceDto(e.getAsJsonObject()));
        }
        // Services include expired ones. array() creates purchasedVods when absent, so it is
        // always in the answer.
        return json("userId", str(account.getAsJsonObject("user"), "id"), "services", services,
                "purchasedVods", array(account, "purchasedVods"));
    }

    private JsonObject serviceDto(JsonObject service) throws ApiError {
        return json("id", str(service, "id"), "activeTo", str(service, "activeTo"), "packagePlan", plan(str(service, "planId")));
    }

    private JsonObject plan(String id) throws ApiError {
        JsonObject plan = findById("packagePlans", id);
        if (plan == null) {
            throw error(404, "No such plan");
        }
        return plan;
    }

    // ---------------------------------------------------------------- campaigns, polls, events

    private JsonElement activeCampaign(Request r) throws ApiError {
        // With no matching campaign the answer is null, so 204.
        return campaign(r.required("screen"), r.param("contentId"));
    }

    /** {"insideAd", "insidePoll"} of the first campaign of the screen (and content, when it names one). */
    private JsonObject campaign(String screen, String contentId) throws ApiError {
        for (JsonElement e : mData.getAsJsonArray("campaigns")) {
            JsonObject campaign = e.getAsJsonObject();
            if (screen.equals(str(campaign, "screen"))
                    && (!campaign.has("contentId") || str(campaign, "contentId").equals(contentId))) {
                return json("insideAd", findById("insideAds", str(campaign, "insideAdId")),
                        "insidePoll", campaign.has("insidePollId") ? poll(str(campaign, "insidePollId")) : null);
            }
        }
        return null;
    }

    /**
     * Needs no token. Counts go per ad id, and an unknown ad gives 404.
     */
    private JsonElement impression(Request r) throws ApiError {
        String id = r.path("id");
        if (findById("insideAds", id) == null) {
            throw error(404, "No such ad");
        }
        mImpressions.merge(id, 1, Integer::sum);
        return null;
    }

    /**
     * A test read under the handler lock. An ad never shown reads 0.
     */
    synchronized int impressions(String insideAdId) {
        return mImpressions.getOrDefault(insideAdId, 0);
    }

    /** Counts the vote and answers the poll with the new counts; a one-time poll takes one vote per user. */
    private JsonElement vote(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject poll = findById("polls", r.path("id"));
        if (poll == null) {
            throw error(404, "No such poll");
        }
        // The checks run in this order: poll exists (404), open (409), one-time and already voted
        // (409), answer exists (404).
        if (!poll.get("acceptingVotes").getAsBoolean()) {
            throw error(409, "The poll is closed");
        }
        JsonObject votes = object(account, "votes");
        if (poll.get("oneTimeVote").getAsBoolean() && votes.has(str(poll, "id"))) {
            throw error(409, "Already voted");
        }
        JsonObject answer = findById(poll.getAsJsonArray("pollAnswer"), r.required("answerId"));
        if (answer == null) {
            throw error(404, "No such answer");
        }
        // The voter count lives on the stored answer, so every user's later poll() sees it.
        answer.addProperty("voters", answer.get("voters").getAsInt() + 1);
        // The votes object is shared with VOD votes, keyed by id. On a poll that is not one-time,
        // a repeat vote counts again and records the latest answer.
        votes.addProperty(str(poll, "id"), str(answer, "id"));
        return poll(str(poll, "id"));
    }

    /** The poll with totalVoters and each answer's percentage / rest. */
    private JsonObject poll(String id) {
        JsonObject poll = findById("polls", id).deepCopy();
        int total = 0;
        for (JsonElement e : poll.getAsJsonArray("pollAnswer")) {
            total += e.getAsJsonObject().get("voters").getAsInt();
        }
        for (JsonElement e : poll.getAsJsonArray("pollAnswer")) {
            JsonObject answer = e.getAsJsonObject();
            // Each percentage is rounded on its own: votes 1, 1, 1 give 33 each (sum 99). Votes 1
            // and 2 give 33 and 67. With no voters, every answer gets 0 with rest 100.
            int percentage = total == 0 ? 0 : Math.round(answer.get("voters").getAsInt() * 100f / total);
            answer.addProperty("percentage", percentage);
            answer.addProperty("rest", 100 - percentage);
        }
        poll.addProperty("totalVoters", total);
        return poll;
    }

    private JsonElement eventQrCode(Request r) throws ApiError {
        String userId = str(account(r).getAsJsonObject("user"), "id");
        String eventId = str(event(r.path("id")), "id");
        // The QR URL is served by the img/{name} route, which draws a plain-colour image for any
        // name.
        return json("qrCodeUrl", mBaseUrl + "img/qr-" + eventId + "-" + userId + ".png",
                "webUrl", mBaseUrl + "events/" + eventId + "?ref=" + userId);
    }

    private JsonElement shareEvent(Request r) throws ApiError {
        JsonObject account = account(r);
        JsonObject event = event(r.path("id"));
        JsonArray invited = new JsonArray();
        for (String email : r.required("emails").split(",")) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw error(400, "Invalid e-mail: " + email.trim());
            }
            invited.add(email.trim());
        }
        array(account, "eventInvitations").addAll(invited);
        return json("eventId", str(event, "id"), "sent", invited.size());
    }

    /** The event of each ticket the user holds. */
    private JsonElement userTickets(Request r) throws ApiError {
        JsonArray events = new JsonArray();
        // A ticket whose event id is unknown turns the whole answer into a 404.
        for (JsonElement ticket : array(account(r), "tickets")) {
            events.add(event(str(ticket.getAsJsonObject(), "eventId")));
        }
        return events;
    }

    private JsonObject event(String id) throws ApiError {
        JsonObject event = findById("events", id);
        if (event == null) {
            throw error(404, "No such event");
        }
        return event;
    }

    /** A plain PNG (a one-frame GIF for a name ending in ".gif") whose colour follows the name (stands in for artwork). */
    private Object image(Request r) throws ApiError {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        // The hash's low 8 bits (0–255) divided by 255 give a hue from 0 to 1, so a name always
        // gets the same colour. Hues 0 and 1 are both red.
        int rgb = Color.HSBtoRGB((r.path("name").hashCode() & 0xff) / 255f, 0.5f, 0.6f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, r.path("name").endsWith(".gif") ? "gif" : "png", out);
        } catch (IOException e) {
            throw error(500, e.toString());
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- access and lookups

    /**
     * Free content (not in a plan, price 0) is open; plan content needs an active service of a plan
     * that lists it; a VOD with a price needs its purchase.
     */
    private boolean hasAccess(JsonObject account, JsonObject item) {
        String id = str(item, "id");
        // A purchase opens the item before any plan or price rule is looked at.
        if (array(account, "purchasedVods").contains(new JsonPrimitive(id))) {
            return true;
        }
        boolean inPlan = item.has("availableAsPackagePlan") && item.get("availableAsPackagePlan").getAsBoolean();
        if (!inPlan) {
            // Outside plans, content is open when it has no price or a price of 0. A priced VOD
            // opens only through the purchase above.
            return !item.has("price") || item.get("price").getAsDouble() == 0;
        }
        for (String planId : activePlanIds(account)) {
            // Any active plan whose contentIds lists the id opens it.
            if (list(findById("packagePlans", planId), "contentIds").contains(new JsonPrimitive(id))) {
                return true;
            }
        }
        return false;
    }

    private Set<String> activePlanIds(JsonObject account) {
        // A LinkedHashSet keeps service order and lists a plan once, even when it has several
        // active services.
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : array(account, "services")) {
            if (isActive(e.getAsJsonObject())) {
                ids.add(str(e.getAsJsonObject(), "planId"));
            }
        }
        return ids;
    }

    private static boolean isActive(JsonObject service) {
        // Both sides are ISO yyyy-MM-dd text, so comparing the strings orders them as dates. A
        // service stays active through its activeTo day. Today's date follows the default time
        // zone.
        return str(service, "activeTo").compareTo(LocalDate.now().toString()) >= 0;
    }

    /**
     * A vod, channel, radio or triton by id; 404 when unknown or of another type than asked. A news
     * item is a VOD of its own type: asked for as "vod" or "news".
     */
    private JsonObject content(String id, String type) throws ApiError {
        for (String list : CONTENT_LISTS) {
            JsonObject item = findById(list, id);
            // A null type matches any item. Asking for "vod" also accepts a "news" item, but
            // asking for "news" accepts only news.
            if (item != null && (type == null || type.equals(str(item, "type")) || type.equals("vod") && str(item, "type").equals("news"))) {
                return item;
            }
        }
        throw error(404, "No such content");
    }

    /** The channel's entries of "programs", in their order. */
    private JsonArray programs(String channelId) throws ApiError {
        // A missing or non-channel id gives 404 before the programs are read. A data file without
        // "programs" gives [].
        content(channelId, "channel");
        JsonArray programs = new JsonArray();
        for (JsonElement program : list(mData, "programs")) {
            if (channelId.equals(str(program.getAsJsonObject(), "channelId"))) {
                programs.add(program);
            }
        }
        return programs;
    }

    /** The list item (FeaturedContentDTO) of a vod, channel, radio or triton. */
    private JsonObject featured(JsonObject item) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", str(item, "id"));
        dto.addProperty("type", str(item, "type"));
        dto.addProperty("name", title(item));
        JsonObject info = info(item);
        dto.addProperty("description", info != null ? str(info, "description") : str(item, "description"));
        // imagePlayer is preferred over image when both exist.
        dto.addProperty("image", str(item, item.has("imagePlayer") ? "imagePlayer" : "image"));
        JsonArray infos = new JsonArray();
        // Items with "infos" take their names from "name". Otherwise the VOD's videoOnDemandInfos
        // take them from "title", and the output uses "name" in both cases.
        for (JsonElement e : list(item, item.has("infos") ? "infos" : "videoOnDemandInfos")) {
            JsonObject localized = new JsonObject();
            localized.add("languageCode", e.getAsJsonObject().get("languageCode"));
            localized.addProperty("name", str(e.getAsJsonObject(), item.has("infos") ? "name" : "title"));
            localized.add("description", e.getAsJsonObject().get("description"));
            infos.add(localized);
        }
        // An item with no localized infos gets one English entry built from its title and
        // description.
        if (infos.size() == 0) {
            infos.add(json("languageCode", "en", "name", title(item), "description", str(dto, "description")));
        }
        dto.add("infos", infos);
        for (String key : new String[]{"availableAsPackagePlan", "price", "currencies", "duration", "likes", "hasDownloadOption"}) {
            if (item.has(key)) {
                dto.add(key, item.get(key));
            }
        }
        // The currency is the first of the item's own currencies, else the stored reseller's,
        // which then must exist.
        JsonArray currencies = list(item, "currencies");
        dto.add("currency", currencies.size() > 0 ? currencies.get(0).getAsJsonObject().get("currency")
                : mData.getAsJsonObject("reseller").get("currency"));
        dto.addProperty("showPlayerIcon", true);
        // tile size (1 = normal) and whether the content is out yet ("coming <date>" otherwise)
        dto.addProperty("weight", item.has("weight") ? item.get("weight").getAsInt() : 1);
        // true unless vodPublished is present and false.
        dto.addProperty("trailerPublished", !item.has("vodPublished") || item.get("vodPublished").getAsBoolean());
        return dto;
    }

    /**
     * One unknown id turns the whole list into a 404.
     */
    private JsonArray featuredList(JsonArray ids) throws ApiError {
        JsonArray answer = new JsonArray();
        for (JsonElement id : ids) {
            answer.add(featured(content(id.getAsString(), null)));
        }
        return answer;
    }

    /** The English info (title/name + description) of a vod or radio, else null. */
    private static JsonObject info(JsonObject item) {
        // The first entry whose languageCode is "en".
        for (JsonElement e : list(item, item.has("infos") ? "infos" : "videoOnDemandInfos")) {
            if ("en".equals(str(e.getAsJsonObject(), "languageCode"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String title(JsonObject item) {
        JsonObject info = info(item);
        // An English info supplies "title" (VODs) or "name". Without one, the item's own name is
        // used.
        return info == null ? str(item, "name") : str(info, info.has("title") ? "title" : "name");
    }

    private void checkProfile(JsonObject account, String profileId) throws ApiError {
        // A null profile id passes. Any other id must belong to the user's accountProfiles.
        if (profileId != null && findById(list(account.getAsJsonObject("user"), "accountProfiles"), profileId) == null) {
            throw error(400, "Unknown account profile");
        }
    }

    /**
     * Returns the account wrapper (password, user and stored state), not the user. The first
     * account whose username or any e-mail equals the text, ignoring case, wins.
     */
    private JsonObject findAccount(String username) {
        if (username == null) {
            return null;
        }
        for (JsonElement e : mData.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().getAsJsonObject("user");
            boolean match = username.equalsIgnoreCase(str(user, "username"));
            for (JsonElement email : list(user, "emails")) {
                match |= username.equalsIgnoreCase(email.getAsString());
            }
            if (match) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String username(JsonObject account) {
        return str(account.getAsJsonObject("user"), "username");
    }

    private void requireKey(Request r, String header, String key) throws ApiError {
        // A missing header is null and never equals the stored key, so it gives 401.
        if (!str(mData.getAsJsonObject("keys"), key).equals(r.header(header))) {
            throw error(401, "Unknown " + header);
        }
    }

    private JsonObject findById(String list, String id) {
        return findById(mData.getAsJsonArray(list), id);
    }

    private static JsonObject findById(JsonArray array, String id) {
        // Non-object entries are skipped, so arrays of plain ids can be searched too. The first
        // match wins.
        for (JsonElement e : array) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean removeById(JsonArray array, String id) {
        JsonObject found = findById(array, id);
        // Removes only the first entry with that id.
        return found != null && array.remove(found);
    }

    /** The named array of an object, or an empty one (not stored) when absent: for reading. */
    private static JsonArray list(JsonObject object, String name) {
        // The empty array is detached, so anything added to it is lost. Writers use array()
        // instead.
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    /** The named object of an object, created when absent. */
    private static JsonObject object(JsonObject object, String name) {
        // Unlike list(), this stores the new object, so a write through it persists.
        if (!object.has(name) || !object.get(name).isJsonObject()) {
            object.add(name, new JsonObject());
        }
        return object.getAsJsonObject(name);
    }

    /** A JSON object of the key/value pairs; null values are left out. */
    private static JsonObject json(Object... keysAndValues) {
        // Arguments alternate key and value. toJsonTree turns strings, numbers, booleans, lists
        // and JsonElements into JSON. Dropping null values lets optional fields vanish from
        // answers.
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
            }
        }
        return object;
    }

    /** The named array of an object, created when absent: for state that is written. */
    private static JsonArray array(JsonObject object, String name) {
        // Replaces a member that isn't an array, so the account can then store into it.
        if (!object.has(name) || !object.get(name).isJsonArray()) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // Absent and JSON null both read as "", so comparisons never see null. Numbers come back
        // as text.
        return value == null || value instanceof JsonNull ? "" : value.getAsString();
    }

    private String newId(String prefix) {
        return prefix + "-" + mNextId++;
    }

    private String randomToken() {
        // 130 random bits written in base 32, five bits per digit, give at most 26 digits from 0–9
        // and a–v.
        return new java.math.BigInteger(130, mRandom).toString(32);
    }
}
