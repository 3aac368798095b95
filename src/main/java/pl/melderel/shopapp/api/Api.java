/*
 * Talks to the shop's server. Each public request method builds a URL from the server property, a
 * path and query parameters, and passes it to get() with a Reply. get() fetches it on a shared
 * worker pool and posts the body back to the main thread, where the Reply parses the JSON into
 * data objects and calls the matching bound callback. The generation counter ties cancelRequests
 * to get(): answers to requests made before a cancel are dropped on arrival. A callback field is
 * read only when its answer arrives on the main thread, so it must be bound by then.
 */
package pl.melderel.shopapp.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.melderel.shopapp.data.Category;
import pl.melderel.shopapp.data.Comment;
import pl.melderel.shopapp.data.Producent;
import pl.melderel.shopapp.data.Product;
import pl.melderel.shopapp.data.Variant;

/**
 * Client of the shop's server: each request is an HTTP GET whose JSON answer is parsed into the
 * data classes and handed to the bound callback on the main thread. Server errors, a server that
 * cannot be reached and answers that do not parse all go to the callback's error method.
 */
public class Api {

    /**
     * The server's base URL is read from this system property.
     */
    public static final String SERVER_PROPERTY = "shopapp.server";

    /**
     * Static, so all Api instances share it. A cached pool starts threads as needed, so several
     * requests run at once and their answers can arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Posting through a main-looper handler puts every Reply, and so every callback, on the UI
     * thread, whichever thread made the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raised by cancelRequests; an answer to a request made before the raise is dropped.
     */
    private volatile int generation = 0;

    /**
     * One field per request kind, each replaced by a later bind. The field is read when an answer
     * arrives, not when the request is made, so an answer goes to whichever callback is bound at
     * that moment.
     */
    private IApiProductsCallback productsCallback;
    private IApiCategoriesCallback categoriesCallback;
    private IApiProducentsCallback producentsCallback;
    private IApiProductCallback productCallback;
    private IApiCommentsCallback commentsCallback;
    private IApiSearchCallback searchCallback;
    private IApiHintCallback hintCallback;

    /**
     * The context is not kept or used; the tests pass null.
     */
    public Api(Context context) {
    }

    /**
     * Needs no instance and fetches nothing; it only builds the checkout URL on the current
     * server. Uri.Builder encodes the items value into the query, so callers pass it raw.
     */
    public static String getCheckoutUrl(String items) {
        return url("checkout").appendQueryParameter("items", items).build().toString();
    }

    public void bindProductsCallback(IApiProductsCallback callback) {
        productsCallback = callback;
    }

    public void bindCategoriesCallback(IApiCategoriesCallback callback) {
        categoriesCallback = callback;
    }

    public void bindProducentsCallback(IApiProducentsCallback callback) {
        producentsCallback = callback;
    }

    public void bindProductCallback(IApiProductCallback callback) {
        productCallback = callback;
    }

    public void bindCommentsCallback(IApiCommentsCallback callback) {
        commentsCallback = callback;
    }

    public void bindSearchCallback(IApiSearchCallback callback) {
        searchCallback = callback;
    }

    public void bindHintCallback(IApiHintCallback callback) {
        hintCallback = callback;
    }

    /**
     * Pending requests are dropped: their callbacks never run.
     */
    public void cancelRequests() {
        // Every request captures the generation current when it is made, and get() compares that
        // with this field on delivery. Raising the field fails the check for all earlier requests,
        // while requests made afterward carry the new value and still answer.
        generation++;
    }

    /**
     * One page of the products of a category (0: any) and a producer (0: any), with the number of
     * all matching products; page or pagesize 0 asks for all of them.
     */
    public void getProducts(int categoryId, int producentId, int page, int pagesize) {
        get(url("products").appendQueryParameter("category", String.valueOf(categoryId))
                .appendQueryParameter("producent", String.valueOf(producentId))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("pagesize", String.valueOf(pagesize)), new Reply() {
            @Override
            public void success(String body) throws JSONException {
                // The answer must be an object with a "products" array and an int "total". A
                // missing key throws JSONException, which get() turns into getProductsError.
                JSONObject json = new JSONObject(body);
                productsCallback.getProductsSuccess(parseProducts(json.getJSONArray("products")), json.getInt("total"));
            }

            @Override
            public void error() {
                productsCallback.getProductsError();
            }
        });
    }

    /**
     * The children of a category; 0 gives the top level.
     */
    public void getCategories(int parentId) {
        getCategories(url("categories").appendQueryParameter("parent", String.valueOf(parentId)));
    }

    /**
     * The children of a category that hold products of the producer.
     */
    public void getCategoriesByProducent(int producentId, int parentId) {
        getCategories(url("categories").appendQueryParameter("parent", String.valueOf(parentId))
                .appendQueryParameter("producent", String.valueOf(producentId)));
    }

    /**
     * Shared by both category requests. Every item needs all five keys with the right types, or
     * the whole answer goes to getCategoriesError instead of a partial list.
     */
    private void getCategories(Uri.Builder request) {
        get(request, new Reply() {
            @Override
            public void success(String body) throws JSONException {
                JSONArray json = new JSONArray(body);
                ArrayList<Category> categories = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.getJSONObject(i);
                    Category category = new Category();
                    category.Id = item.getInt("Id");
                    category.ParentId = item.getInt("ParentId");
                    category.Name = item.getString("Name");
                    category.ProductCount = item.getInt("ProductCount");
                    category.HasChildren = item.getBoolean("HasChildren");
                    categories.add(category);
                }
                categoriesCallback.getCategoriesSuccess(categories);
            }

            @Override
            public void error() {
                categoriesCallback.getCategoriesError();
            }
        });
    }

    public void getProducents() {
        get(url("producents"), new Reply() {
            @Override
            public void success(String body) throws JSONException {
                // The answer is a bare array of producers, each with Id and Name.
                JSONArray json = new JSONArray(body);
                ArrayList<Producent> producents = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.getJSONObject(i);
                    Producent producent = new Producent();
                    producent.Id = item.getInt("Id");
                    producent.Name = item.getString("Name");
                    producents.add(producent);
                }
                producentsCallback.getProducentsSuccess(producents);
            }

            @Override
            public void error() {
                producentsCallback.getProducentsError();
            }
        });
    }

    /**
     * One product; with details it carries its description, its variants with their stock and, for
     * a set, its sub-products with their variants.
     */
    public void getProduct(int id, boolean details) {
        get(url("product").appendQueryParameter("id", String.valueOf(id))
                .appendQueryParameter("details", String.valueOf(details)), new Reply() {
            @Override
            public void success(String body) throws JSONException {
                // The same parser is used for list entries, so single and listed products follow
                // the same rules for required and optional keys.
                productCallback.getProductSuccess(parseProduct(new JSONObject(body)));
            }

            @Override
            public void error() {
                productCallback.getProductError();
            }
        });
    }

    /**
     * One page of a product's comments, with the number of all of them and their average score.
     */
    public void getComments(int productId, int page, int pagesize) {
        get(url("comments").appendQueryParameter("product", String.valueOf(productId))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("pagesize", String.valueOf(pagesize)), new Reply() {
            @Override
            public void success(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                JSONArray items = json.getJSONArray("comments");
                ArrayList<Comment> comments = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Comment comment = new Comment();
                    comment.Author = item.getString("Author");
                    comment.Date = item.getString("Date");
                    comment.Desc = item.getString("Desc");
                    comment.Score = item.getInt("Score");
                    comments.add(comment);
                }
                // count and average describe all of the product's comments, not just the page
                // returned, which may hold fewer than pagesize.
                commentsCallback.getCommentsSuccess(comments, json.getInt("count"), json.getDouble("average"));
            }

            @Override
            public void error() {
                commentsCallback.getCommentsError();
            }
        });
    }

    /**
     * One page of the products whose names match the query. The page count, the query the server
     * searched and a spelling it suggests come first, each when the server gives it, then the
     * products.
     */
    public void getSearchProducts(String query, int page, int limit) {
        get(url("search").appendQueryParameter("q", query)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("limit", String.valueOf(limit)), new Reply() {
            @Override
            public void success(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                // Products are parsed before any search callback runs. A malformed product list
                // therefore calls only getProductsError, with no getPages before it. On success
                // the order is pages, then found, then corrected, then products.
                ArrayList<Product> products = parseProducts(json.getJSONArray("products"));
                searchCallback.getPages(json.getInt("pages"));
                // found and corrected are optional and checked with has(), whereas pages is
                // required and throws when absent.
                if (json.has("found")) searchCallback.getFoundQuery(json.getString("found"));
                if (json.has("corrected")) searchCallback.getCorrectedQuery(json.getString("corrected"));
                searchCallback.getProductsSuccess(products);
            }

            @Override
            public void error() {
                searchCallback.getProductsError();
            }
        });
    }

    public void GetHints(String query) {
        get(url("hints").appendQueryParameter("q", query), new Reply() {
            @Override
            public void success(String body) throws JSONException {
                JSONArray json = new JSONArray(body);
                ArrayList<String> hints = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    hints.add(json.getString(i));
                }
                hintCallback.getHintSuccess(hints);
            }

            @Override
            public void error() {
                hintCallback.getHintError();
            }
        });
    }

    private static Uri.Builder url(String path) {
        return Uri.parse(System.getProperty(SERVER_PROPERTY, "http://localhost:8080")).buildUpon().appendPath(path);
    }

    /**
     * Recurses with parseProduct, so sub-products are parsed by the same rules at any depth.
     */
    private static ArrayList<Product> parseProducts(JSONArray json) throws JSONException {
        ArrayList<Product> products = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            products.add(parseProduct(json.getJSONObject(i)));
        }
        return products;
    }

    /**
     * Only Id, Name and Price are required. The others fall back to org.json defaults: empty
     * strings, false and 0, with Quantity 1 and StandardPrice and Rating "0". Prices go through
     * strings into BigDecimal, so "9.99" stays exactly 9.99. A non-numeric price string throws
     * NumberFormatException, which get() also reports as an error.
     */
    private static Product parseProduct(JSONObject json) throws JSONException {
        Product product = new Product();
        product.Id = json.getInt("Id");
        product.Name = json.getString("Name");
        product.Description = json.optString("Description");
        product.Package = json.optString("Package");
        product.PhotoUrl = json.optString("PhotoUrl");
        product.Price = new BigDecimal(json.getString("Price"));
        product.StandardPrice = new BigDecimal(json.optString("StandardPrice", "0"));
        product.Availability = json.optBoolean("Availability");
        product.IsSet = json.optBoolean("IsSet");
        product.Quantity = json.optInt("Quantity", 1);
        product.Opinions = json.optInt("Opinions");
        product.Rating = new BigDecimal(json.optString("Rating", "0"));
        product.Producent = json.optString("Producent");
        JSONArray variants = json.optJSONArray("Variants");
        // The null test lets a product without Variants pass with no variants added; each variant
        // present must have Id, Name and Quantity.
        for (int i = 0; variants != null && i < variants.length(); i++) {
            JSONObject item = variants.getJSONObject(i);
            Variant variant = new Variant();
            variant.Id = item.getInt("Id");
            variant.Name = item.getString("Name");
            variant.Quantity = item.getInt("Quantity");
            product.Variants.add(variant);
        }
        JSONArray subProducts = json.optJSONArray("SubProducts");
        // When SubProducts is absent, the field keeps whatever value the new Product gave it.
        if (subProducts != null) product.SubProducts = parseProducts(subProducts);
        return product;
    }

    /**
     * success may throw JSONException. get() also catches NumberFormatException from the
     * BigDecimal parsing, and either one leads to error().
     */
    private interface Reply {
        void success(String body) throws JSONException;

        void error();
    }

    /**
     * Fetches the URL on a worker thread and answers on the main thread, unless cancelRequests ran
     * in between.
     */
    private void get(Uri.Builder request, final Reply reply) {
        // The URL and the generation are captured on the caller's thread before the task is
        // queued. A cancel made right after this call therefore drops the answer even if the fetch
        // has already started.
        final String url = request.build().toString();
        final int requestGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Only status 200 yields a body. Any other status leaves body null, and it
                        // is reported through error() like an unreachable server.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            body = read(connection.getInputStream());
                        }
                    } finally {
                        // In finally, so the connection is released even when reading the stream
                        // throws.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // An unreachable server leaves no body, which reports an error.
                }
                // Copied into a final local so the posted Runnable can read it.
                final String answer = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so a cancel made at any
                        // point before the answer runs still drops it.
                        if (requestGeneration != generation) return;
                        if (answer == null) {
                            reply.error();
                            return;
                        }
                        try {
                            reply.success(answer);
                        } catch (JSONException | NumberFormatException e) {
                            reply.error();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads in 8 KB chunks until read stops returning bytes, then decodes all collected bytes as
     * UTF-8 at once. A multibyte character split across two chunks therefore still decodes
     * correctly. The response's declared charset is not consulted.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
