/*
 * A small working replacement of the shop's server, which can't be had here. It listens on
 * localhost and serves exactly the requests that pl.melderel.shopapp.api.Api makes, computing each
 * answer from the request and the catalogue in shop.json beside it: products by category subtree
 * and producer with paging, child categories, producers, one product with its variants and
 * sub-products, comments with their count and average, search with spelling help, hints, the
 * checkout page and one placeholder photo (photo.png) for every product.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ShopServer implements HttpHandler {

    /** Paths and queries of the requests served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final JSONArray categories, producents, products, comments;
    private final byte[] photo;
    private final Set<String> vocabulary = new TreeSet<>();

    /** Starts a server on the port (0: any free one) of this machine. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    private ShopServer(int port) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(resource("/shop.json"), StandardCharsets.UTF_8));
            categories = data.getJSONArray("categories");
            producents = data.getJSONArray("producents");
            products = data.getJSONArray("products");
            comments = data.getJSONArray("comments");
            for (int i = 0; i < products.length(); i++) {
                vocabulary.addAll(words(products.getJSONObject(i).getString("Name")));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        photo = resource("/photo.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer;
            if (path.equals("/products")) {
                answer = products(q, host);
            } else if (path.equals("/categories")) {
                answer = categories(integer(q, "parent"), integer(q, "producent"));
            } else if (path.equals("/producents")) {
                answer = producents;
            } else if (path.equals("/product")) {
                answer = product(find(products, integer(q, "id")), host, Boolean.parseBoolean(q.get("details")));
            } else if (path.equals("/comments")) {
                answer = comments(q);
            } else if (path.equals("/search")) {
                answer = search(q, host);
            } else if (path.equals("/hints")) {
                answer = hints(q.get("q"));
            } else if (path.equals("/checkout")) {
                answer = checkout(q.get("items"));
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/photo/")) {
                answer = photo;
                type = "image/png";
            } else {
                throw new IllegalArgumentException("no such page: " + path);
            }
            body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject products(Map<String, String> q, String host) throws JSONException {
        int category = integer(q, "category"), producent = integer(q, "producent");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if ((category == 0 || inTree(product.getInt("Category"), category))
                    && (producent == 0 || product.getInt("Producent") == producent)) {
                found.add(product);
            }
        }
        return new JSONObject().put("total", found.size())
                .put("products", page(found, integer(q, "page"), integer(q, "pagesize"), host));
    }

    /** The children of a node, each with the number of products in its tree. */
    private JSONArray categories(int parent, int producent) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (category.getInt("ParentId") != parent) continue;
            int count = 0;
            for (int j = 0; j < products.length(); j++) {
                JSONObject product = products.getJSONObject(j);
                if (inTree(product.getInt("Category"), category.getInt("Id"))
                        && (producent == 0 || product.getInt("Producent") == producent)) {
                    count++;
                }
            }
            if (producent > 0 && count == 0) continue;
            boolean children = false;
            for (int j = 0; j < categories.length(); j++) {
                children |= categories.getJSONObject(j).getInt("ParentId") == category.getInt("Id");
            }
            answer.put(new JSONObject(category.toString()).put("ProductCount", count).put("HasChildren", children));
        }
        return answer;
    }

    private JSONObject comments(Map<String, String> q) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            if (comment.getInt("Product") == integer(q, "product")) {
                found.add(comment);
                sum += comment.getInt("Score");
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject comment : slice(found, integer(q, "page"), integer(q, "pagesize"))) {
            page.put(comment);
        }
        return new JSONObject().put("count", found.size()).put("average", found.isEmpty() ? 0 : sum / found.size())
                .put("comments", page);
    }

    /**
     * Products whose names hold every word of the query. When none do, the words mended to close
     * catalogue words are searched instead and reported as found; when some do, a query with
     * its unknown words mended is offered as corrected.
     */
    private JSONObject search(Map<String, String> q, String host) throws JSONException {
        List<String> words = words(q.get("q"));
        List<String> mended = new ArrayList<>();
        for (String word : words) {
            mended.add(closest(word));
        }
        JSONObject answer = new JSONObject();
        List<JSONObject> found = matching(words);
        if (!mended.equals(words)) {
            if (found.isEmpty()) {
                found = matching(mended);
                if (!found.isEmpty()) answer.put("found", String.join(" ", mended));
            } else {
                answer.put("corrected", String.join(" ", mended));
            }
        }
        int limit = integer(q, "limit");
        int pages = limit > 0 ? (found.size() + limit - 1) / limit : 1;
        return answer.put("pages", pages).put("products", page(found, integer(q, "page"), limit, host));
    }

    private List<JSONObject> matching(List<String> words) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < products.length() && !words.isEmpty(); i++) {
            String name = products.getJSONObject(i).getString("Name").toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= name.contains(word);
            }
            if (all) found.add(products.getJSONObject(i));
        }
        return found;
    }

    /** The word itself when the catalogue has it or nothing close, else the closest catalogue word. */
    private String closest(String word) {
        if (vocabulary.contains(word)) return word;
        String best = word;
        int bestDistance = word.length() > 4 ? 3 : 2;
        for (String candidate : vocabulary) {
            int distance = distance(word, candidate);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Levenshtein edit distance. */
    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    /** Product names, then catalogue words, that start with the text; ten at most. */
    private JSONArray hints(String text) throws JSONException {
        String start = text.toLowerCase(Locale.ROOT);
        Set<String> hints = new LinkedHashSet<>();
        for (int i = 0; i < products.length(); i++) {
            String name = products.getJSONObject(i).getString("Name");
            if (name.toLowerCase(Locale.ROOT).startsWith(start)) hints.add(name);
        }
        for (String word : vocabulary) {
            if (word.startsWith(start)) hints.add(word);
        }
        return new JSONArray(new ArrayList<>(hints).subList(0, Math.min(10, hints.size())));
    }

    /**
     * The checkout page for an items string such as "5z2w7w9,12x1": set 5 twice with variants 7
     * and 9 of its sub-products, and variant 12 once.
     */
    private String checkout(String items) throws JSONException {
        StringBuilder page = new StringBuilder("<html><body><h1>Zamówienie</h1><ul>");
        for (String item : items.split(",")) {
            if (item.contains("z")) {
                String[] parts = item.split("[zw]");
                JSONObject set = find(products, Integer.parseInt(parts[0]));
                page.append("<li>").append(set.getString("Name")).append(" × ").append(Integer.parseInt(parts[1])).append(":");
                for (int i = 2; i < parts.length; i++) {
                    page.append(i > 2 ? ", " : " ").append(variantText(Integer.parseInt(parts[i])));
                }
            } else {
                String[] parts = item.split("x");
                page.append("<li>").append(variantText(Integer.parseInt(parts[0]))).append(" × ").append(Integer.parseInt(parts[1]));
            }
            page.append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private String variantText(int variantId) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            JSONArray variants = products.getJSONObject(i).getJSONArray("Variants");
            for (int j = 0; j < variants.length(); j++) {
                if (variants.getJSONObject(j).getInt("Id") == variantId) {
                    return products.getJSONObject(i).getString("Name") + " (" + variants.getJSONObject(j).getString("Name") + ")";
                }
            }
        }
        throw new IllegalArgumentException("no variant " + variantId);
    }

    /**
     * A product as the app reads it: its producer's name, photo URL, availability and comment
     * summary; with details also its description, variants and sub-products.
     */
    private JSONObject product(JSONObject data, String host, boolean details) throws JSONException {
        JSONObject product = new JSONObject();
        for (String key : new String[]{"Id", "Name", "Package", "Price", "StandardPrice", "IsSet", "Quantity"}) {
            product.putOpt(key, data.opt(key));
        }
        if (data.isNull("Package")) product.put("Package", JSONObject.NULL);
        product.put("Producent", find(producents, data.getInt("Producent")).getString("Name"));
        product.put("PhotoUrl", host + "/photo/" + data.getInt("Id") + ".png");
        JSONObject summary = comments(query("product=" + data.getInt("Id")));
        product.put("Opinions", summary.getInt("count")).put("Rating", summary.getDouble("average"));
        JSONArray subProducts = new JSONArray();
        // A product is available when a variant is in stock, a set when all its sub-products are.
        boolean available = false;
        for (int i = 0; i < data.getJSONArray("Variants").length(); i++) {
            available |= data.getJSONArray("Variants").getJSONObject(i).getInt("Quantity") > 0;
        }
        JSONArray subIds = data.optJSONArray("SubProducts");
        for (int i = 0; subIds != null && i < subIds.length(); i++) {
            JSONObject subProduct = product(find(products, subIds.getInt(i)), host, details);
            available = subProduct.getBoolean("Availability") && (i == 0 || available);
            subProducts.put(subProduct);
        }
        product.put("Availability", available);
        if (details) {
            product.put("Description", data.getString("Description"));
            product.put("Variants", data.getJSONArray("Variants"));
            product.put("SubProducts", subProducts);
        }
        return product;
    }

    private JSONArray page(List<JSONObject> found, int page, int pagesize, String host) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject product : slice(found, page, pagesize)) {
            answer.put(product(product, host, false));
        }
        return answer;
    }

    /** Page 1 is the first; page or pagesize 0 gives all. */
    private static List<JSONObject> slice(List<JSONObject> all, int page, int pagesize) {
        if (page <= 0 || pagesize <= 0) return all;
        int from = Math.min(all.size(), (page - 1) * pagesize);
        return all.subList(from, Math.min(all.size(), from + pagesize));
    }

    /** Whether the category is the node or lies below it. */
    private boolean inTree(int category, int node) throws JSONException {
        while (category != 0) {
            if (category == node) return true;
            category = find(categories, category).getInt("ParentId");
        }
        return false;
    }

    private static JSONObject find(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("Id") == id) return items.getJSONObject(i);
        }
        throw new IllegalArgumentException("no item " + id);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    private static int integer(Map<String, String> q, String name) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : 0;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                q.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
