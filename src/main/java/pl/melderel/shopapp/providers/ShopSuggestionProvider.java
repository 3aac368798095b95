package pl.melderel.shopapp.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import pl.melderel.shopapp.api.Api;
import pl.melderel.shopapp.api.IApiHintCallback;

/**
 * Search suggestion provider that fills its cursor asynchronously from API hints.
 */
public class ShopSuggestionProvider extends ContentProvider implements IApiHintCallback {
    // Constants
    public static final String AUTHORITY = "pl.melderel.shopapp.provider.ShopSuggestionProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/records");
    public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);

    // UriMatcher stuff
    private static final int SEARCH_RECORDS = 0;
    private static final int GET_RECORD = 1;
    private static final int SEARCH_SUGGEST = 2;

    /**
     * Built once per class so every query uses the same URI table.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    //searching
    MatrixCursor matrixCursor = null;
    protected Api api = null;

    @Override
    public boolean onCreate() {
        // Hint replies come back through this provider, so it must be bound before any query runs.
        api = new Api(null);
        api.bindHintCallback(this);

        // Returning false tells Android the provider did not finish loading, though queries are
        // still served.
        return false;
    }

    // Handles suggestion queries from the Search Manager.
    // The selectionArgs argument must carry the search query as the first element.
    // All other arguments are ignored.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Use the UriMatcher to see what kind of query we have
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Only selectionArgs[0] is read, so a null array would fail there; this rejects it
                // with a clearer message.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                // Extra selectionArgs beyond the first are ignored.
                return getSuggestions(selectionArgs[0], uri);
            case SEARCH_RECORDS:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                // Record queries are not supported
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    // Build the UriMatcher for the supported Uris
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "records", SEARCH_RECORDS);
        matcher.addURI(AUTHORITY, "records/#", GET_RECORD);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    // Query for suggestions using the API; rows are added when the hints arrive
    private Cursor getSuggestions(String query, Uri iniUri) {
        // Lower-casing makes "Milk" and "milk" send the same hint request.
        query = query.toLowerCase();
        String[] columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_QUERY};

        // A fresh cursor each query; hints still on their way for an earlier query are dropped,
        // so they never reach the newest cursor.
        api.cancelRequests();
        matrixCursor = new MatrixCursor(columns);
        // The cursor is returned empty, and this URI registration lets observers be told to
        // re-query once hints arrive.
        matrixCursor.setNotificationUri(getContext().getContentResolver(), iniUri);

        getApiCursor(query);
        return matrixCursor;
    }

    private void getApiCursor(String query) {
        // Queries of 0 to 2 characters send no request, so the cursor stays empty, e.g. "ab" gives
        // nothing and "abc" asks the API.
        if(query.length() > 2) {
            api.GetHints(query);
        }
    }

    @Override
    public void getHintSuccess(ArrayList<String> hints) {
        // The row index doubles as _ID, so ids restart at 0 for each batch of hints.
        for(int i = 0; i < hints.size(); i++) {
            matrixCursor.addRow(new Object[] { i, hints.get(i), hints.get(i) });
        }

        // Notifies SEARCH_URI, not the query URI the cursor registered, so observers of the exact
        // query URI may not be woken.
        getContext().getContentResolver().notifyChange(SEARCH_URI, null);
    }

    @Override
    public void getHintError() {

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
