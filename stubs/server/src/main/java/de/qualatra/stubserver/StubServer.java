package de.qualatra.stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the publisher's servers, which can't be had here. Both apps' URL settings point at
 * it (http://localhost:8765/). It serves the sample data under src/main/resources/stubserver and
 * does the servers' work on it:
 * <ul>
 * <li>current app: the widget teaser feed (/widget/teasers.json), HTML pages for "/" and article
 * paths, placeholder images for every image URL;</li>
 * <li>native app (under /native): menu, section pages sliced by limit/offset, article and recipe
 * details, search filtered by query, the widget feed, shopping-card brands, the magazine-code
 * check (every code is invalid: a stand-in makes no key for the purchase check; tests set another
 * answer with replace), stores filtered by brand, the e-mag PDF; the video ad player's script (/ads/player/) and its ad-roll request (/ads/select, answered
 * without an ad).</li>
 * </ul>
 * In the JSON files a teaser can stand in an "entries" list by its key in "teasers" (a string),
 * or as {"ref": key, ...} with fields that override the teaser's. "{{base}}" in any answer is
 * replaced by this server's address as the client sees it.
 */
public final class StubServer {

    private static final String RES = "/stubserver/";
    private static final String BASE_TOKEN = "{{base}}";
    /** Objects read as LinkedHashMap (key order kept), arrays as ArrayList, decimals as BigDecimal (written as given). */
    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    private final HttpServer server;
    private final ExecutorService executor;

    private final String newsappWidget;
    private final Map<String, Object> nativeMenu;
    private final Map<String, Object> teasers;
    private final Map<String, Object> sections;
    private final List<Object> nativeWidget;
    private final Map<String, Object> details;
    private final List<Object> brands;
    private final List<Object> stores;
    private final Map<String, String> replaced = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        newsappWidget = text("newsapp/widget-teasers.json");
        nativeMenu = map(parse(text("native/menu.json")));
        Map<String, Object> content = map(parse(text("native/content.json")));
        teasers = map(content.get("teasers"));
        sections = map(content.get("sections"));
        nativeWidget = list(content.get("widget"));
        details = map(parse(text("native/details.json")));
        Map<String, Object> shopping = map(parse(text("native/shopping.json")));
        brands = list(shopping.get("brands"));
        stores = list(shopping.get("stores"));
        // Resolve everything once, so a wrong teaser key shows at start rather than on request.
        resolve(sections);
        resolve(nativeWidget);
        resolve(details);

        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the given port (0 picks a free one) and returns it running. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** For tests: answers the path with this JSON instead of the sample data ("{{base}}" is still replaced). */
    public void replace(String path, String json) {
        replaced.put(path, json);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Stub server listening on http://localhost:" + stub.port() + "/");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------------------------------
    // Routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                send(ex, 405, "text/plain", bytes("method not allowed"));
                return;
            }
            URI uri = ex.getRequestURI();
            // a path starting with "//" (base URL with a trailing slash + "/path") parses as authority
            String path = (uri.getScheme() == null && uri.getAuthority() != null ? "//" + uri.getAuthority() : "")
                    + (uri.getPath() == null ? "" : uri.getPath());
            path = path.replaceAll("/{2,}", "/");
            Map<String, String> query = query(uri.getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port());
            if (replaced.containsKey(path)) {
                sendJsonText(ex, replaced.get(path), base);
            } else {
                route(ex, path, query, base);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, String base) throws IOException {
        if (path.equals("/widget/teasers.json")) {
            sendJsonText(ex, newsappWidget, base);
        } else if (path.equals("/native") || path.startsWith("/native/")) {
            routeNative(ex, path.substring("/native".length()), q, base);
        } else if (path.equals("/api/stores") || path.equals("/api/stores/")) {
            // the store path the native map asks for, should its host be pointed here
            sendJson(ex, stores(q.get("filter")), base);
        } else if (path.equals("/ads/player/")) {
            send(ex, 200, "application/javascript; charset=utf-8", file("files/sdk.js"));
        } else if (path.equals("/ads/select")) {
            send(ex, 200, "application/xml; charset=utf-8", bytes("<VAST version=\"3.0\"/>"));
        } else if (isImage(path)) {
            sendImage(ex, path);
        } else if (path.endsWith("/") || path.endsWith(".html")) {
            sendHtml(ex, page(path), base);
        } else {
            notFound(ex);
        }
    }

    private void routeNative(HttpExchange ex, String path, Map<String, String> q, String base) throws IOException {
        if (path.isEmpty() || path.equals("/")) {
            // the section base URL itself answers with the widget feed
            sendJson(ex, section(null, nativeWidget), base);
        } else if (path.equals("/menu.json")) {
            sendJson(ex, nativeMenu, base);
        } else if (path.equals("/search") || path.equals("/search/")) {
            sendJson(ex, search(q), base);
        } else if (path.equals("/bsc/api/brands") || path.equals("/bsc/api/brands/")) {
            sendJson(ex, brands, base);
        } else if (path.equals("/bsc/api/useCode")) {
            sendJson(ex, Map.of("status", "invalid"), base);
        } else if (path.equals("/bsc/api/stores") || path.equals("/bsc/api/stores/")) {
            sendJson(ex, stores(q.get("filter")), base);
        } else if (path.equals("/bsc/emag.pdf")) {
            send(ex, 200, "application/pdf", file("files/emag.pdf"));
        } else if (path.startsWith("/bsc/brands/")) {
            Map<String, Object> brand = brand(path.substring("/bsc/brands/".length()));
            if (brand == null) {
                notFound(ex);
            } else {
                sendHtml(ex, html((String) brand.get("name"), "<p>" + esc((String) brand.get("discount_long")) + "</p>"), base);
            }
        } else if (path.startsWith("/detail/")) {
            Object detail = detail(path.substring("/detail".length()));
            if (detail == null) {
                notFound(ex);
            } else {
                sendJson(ex, resolve(detail), base);
            }
        } else if (sections.containsKey(path.endsWith("/") ? path : path + "/")) {
            Map<String, Object> section = map(sections.get(path.endsWith("/") ? path : path + "/"));
            List<Object> entries = slice(list(section.get("entries")), q);
            sendJson(ex, section(section, entries), base);
        } else if (isImage(path)) {
            sendImage(ex, path);
        } else {
            notFound(ex);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The servers' work

    /** A copy of the section with the given (resolved) entries. */
    private Map<String, Object> section(Map<String, Object> section, List<Object> entries) {
        Map<String, Object> result = section == null ? new LinkedHashMap<>() : map(resolve(section));
        result.put("entries", resolveList(entries));
        return result;
    }

    /** Entries from "offset" on, at most "limit" of them (no limit: all the rest). */
    private static List<Object> slice(List<Object> entries, Map<String, String> q) {
        int offset = Math.max(0, intParam(q.get("offset"), 0));
        int limit = intParam(q.get("limit"), Integer.MAX_VALUE);
        int from = Math.min(offset, entries.size());
        int to = (int) Math.min((long) from + Math.max(0, limit), entries.size());
        return entries.subList(from, to);
    }

    /** Teasers whose kicker, headline or teaser contain the query; "tab=recipes" keeps recipes only. */
    private Map<String, Object> search(Map<String, String> q) {
        String term = q.getOrDefault("query", "").trim().toLowerCase(Locale.GERMAN);
        boolean recipesOnly = "recipes".equals(q.get("tab"));
        List<Object> hits = new ArrayList<>();
        if (!term.isEmpty()) {
            for (Object value : teasers.values()) {
                Map<String, Object> teaser = map(value);
                if (recipesOnly && !"recipe".equals(teaser.get("articleType"))) {
                    continue;
                }
                for (String field : new String[]{"kicker", "headline", "teaser"}) {
                    Object text = teaser.get(field);
                    if (text instanceof String && ((String) text).toLowerCase(Locale.GERMAN).contains(term)) {
                        hits.add(teaser);
                        break;
                    }
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("contentType", "search");
        result.put("entries", slice(hits, q));
        return result;
    }

    /** A detail by its link path, or by content id for "/&lt;id&gt;.json" and "/&lt;id&gt;". */
    private Object detail(String link) {
        Object detail = details.get(link);
        if (detail == null && link.matches("/\\d+(\\.json)?")) {
            String id = link.substring(1).replace(".json", "");
            for (Object candidate : details.values()) {
                if (id.equals(map(candidate).get("contentId"))) {
                    return candidate;
                }
            }
        }
        return detail;
    }

    /** All stores, or with "filter=brand_id,&lt;id&gt;" those of that brand. */
    private List<Object> stores(String filter) {
        if (filter == null || !filter.startsWith("brand_id,")) {
            return stores;
        }
        String brandId = filter.substring("brand_id,".length()).trim();
        List<Object> result = new ArrayList<>();
        for (Object store : stores) {
            for (Object id : list(map(store).get("brand_ids"))) {
                if (id.toString().equals(brandId)) {
                    result.add(store);
                    break;
                }
            }
        }
        return result;
    }

    private Map<String, Object> brand(String id) {
        for (Object brand : brands) {
            if (map(brand).get("id").toString().equals(id.replace("/", ""))) {
                return map(brand);
            }
        }
        return null;
    }

    /** Replaces teaser keys and {"ref": key} objects inside every "entries" list. */
    private Object resolve(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map(value).entrySet()) {
                result.put(e.getKey(), e.getKey().equals("entries") && e.getValue() instanceof List
                        ? resolveList(list(e.getValue())) : resolve(e.getValue()));
            }
            return result;
        } else if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : list(value)) {
                result.add(resolve(item));
            }
            return result;
        }
        return value;
    }

    private List<Object> resolveList(List<Object> entries) {
        List<Object> result = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof String) {
                result.add(teaser((String) entry));
            } else if (entry instanceof Map && map(entry).containsKey("ref")) {
                Map<String, Object> teaser = new LinkedHashMap<>(teaser((String) map(entry).get("ref")));
                teaser.putAll(map(entry));
                teaser.remove("ref");
                result.add(teaser);
            } else {
                result.add(resolve(entry));
            }
        }
        return result;
    }

    private Map<String, Object> teaser(String key) {
        Object teaser = teasers.get(key);
        if (teaser == null) {
            throw new IllegalStateException("unknown teaser: " + key);
        }
        return map(teaser);
    }

    /** A plain page: "/" lists the current app's widget teasers, other paths show their headline. */
    private String page(String path) {
        List<Map<String, Object>> items = newsappTeasers();
        if (path.equals("/")) {
            StringBuilder body = new StringBuilder("<ul>");
            for (Map<String, Object> item : items) {
                body.append("<li><a href=\"").append(esc((String) item.get("linkUrl"))).append("\">")
                        .append(esc((String) item.get("headline"))).append("</a></li>");
            }
            return html("Startseite", body.append("</ul>").toString());
        }
        for (Map<String, Object> item : items) {
            if (path.equals(item.get("linkUrl"))) {
                String kicker = item.get("kicker") == null ? "" : "<p>" + esc((String) item.get("kicker")) + "</p>";
                return html((String) item.get("headline"), kicker + "<p>Beispieltext zum Artikel.</p>");
            }
        }
        return html(path, "<p>Beispielseite.</p>");
    }

    /** The teasers of the current app's widget feed, nested groups included. */
    private List<Map<String, Object>> newsappTeasers() {
        List<Map<String, Object>> result = new ArrayList<>();
        collectTeasers(map(parse(newsappWidget)).get("main"), result);
        return result;
    }

    private static void collectTeasers(Object items, List<Map<String, Object>> result) {
        for (Object item : list(items)) {
            Map<String, Object> m = map(item);
            if ("group".equals(m.get("type"))) {
                collectTeasers(m.get("items"), result);
            } else if ("teaser".equals(m.get("type")) && m.get("linkUrl") != null) {
                result.add(m);
            }
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body><h1>" + esc(title) + "</h1>"
                + body + "<p><a href=\"{{base}}/\">Startseite</a></p></body></html>\n";
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static boolean isImage(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png");
    }

    /** Any image path gets a solid placeholder of its type; JPEGs alternate between two colours. */
    private void sendImage(HttpExchange ex, String path) throws IOException {
        if (path.toLowerCase(Locale.ROOT).endsWith(".png")) {
            send(ex, 200, "image/png", file("files/placeholder.png"));
        } else {
            send(ex, 200, "image/jpeg", file("files/placeholder-" + (1 + Math.floorMod(path.hashCode(), 2)) + ".jpg"));
        }
    }

    private void sendJson(HttpExchange ex, Object value, String base) throws IOException {
        sendJsonText(ex, JSON.writeValueAsString(value), base);
    }

    private void sendJsonText(HttpExchange ex, String json, String base) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", bytes(json.replace(BASE_TOKEN, base)));
    }

    private void sendHtml(HttpExchange ex, String html, String base) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", bytes(html.replace(BASE_TOKEN, base)));
    }

    private void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(String name) {
        return new String(file(name), StandardCharsets.UTF_8);
    }

    private static byte[] file(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(RES + name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + RES + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object parse(String json) {
        try {
            return JSON.readValue(json, Object.class);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return (List<Object>) value;
    }
}
