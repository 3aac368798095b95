/*
 * Covers search. A search intent sent to the start screen is forwarded to SearchDialogActivity,
 * which loads results in pages of up to 50. That screen reports a corrected or suggested query,
 * and it handles short queries and queries with no results. The suggestion content provider
 * answers the text typed in the search box with hints fetched from the server, keeping only the
 * latest query's hints.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.melderel.shopapp.providers.ShopSuggestionProvider;

/** Search from the toolbar and the suggestions typed into it. */
public class SearchTest extends ShopTest {

    static SearchDialogActivity search(String action, String query) throws Exception {
        // Puts the query in SearchManager.QUERY, the extra that platform search intents use, then
        // settles so the first load has run.
        Intent intent = intent(SearchDialogActivity.class).setAction(action).putExtra(SearchManager.QUERY, query);
        SearchDialogActivity activity = start(SearchDialogActivity.class, intent);
        settle();
        return activity;
    }

    static GridView results(SearchDialogActivity activity) {
        return activity.findViewById(R.id.search_list);
    }

    @Test
    public void toolbarSearchIsForwardedAndShowsTheResults() throws Exception {
        Intent submitted = intent(MainActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "krem");
        MainActivity main = start(MainActivity.class, submitted);
        // The start screen finishes itself and passes the search on. Robolectric only records
        // started activities, so the test starts the forwarded intent itself.
        assertTrue(main.isFinishing());
        Intent forwarded = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchDialogActivity.class.getName(), forwarded.getComponent().getClassName());

        SearchDialogActivity activity = start(SearchDialogActivity.class, forwarded);
        GridView grid = results(activity);
        waitFor(() -> grid.getCount() > 0);
        assertEquals("krem", activity.getSupportActionBar().getTitle());
        assertEquals(18, grid.getCount());
        assertEquals("KREM NAWILŻAJĄCY (50 ml)", text(grid.getAdapter().getView(0, null, grid), R.id.product_name));
        // Only 18 results come back, below the limit of 50. Selecting the last row must therefore
        // not request page 2.
        assertTrue(server.requests.contains("/search?q=krem&page=1&limit=50"));

        grid.setSelection(17);
        settle();
        assertEquals("no page past the last", 0, requests("/search?q=krem&page=2"));
        shadowOf(grid).performItemClick(0);
        assertEquals(ProductActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void misspeltQueryIsSearchedAsTheServerFoundIt() throws Exception {
        SearchDialogActivity activity = search(Intent.ACTION_SEARCH, "szampom");
        waitFor(() -> results(activity).getCount() > 0);
        assertEquals(2, results(activity).getCount());
        // The server answers "szampom" with results for "szampon", and the snackbar names the
        // query that was actually used.
        assertEquals("Wyświetlono wyniki dla: szampon", snackbar(activity));
    }

    @Test
    public void correctedQueryOpensAFreshSearch() throws Exception {
        SearchDialogActivity activity = search(Intent.ACTION_SEARCH, "kre");
        waitFor(() -> results(activity).getCount() > 0);
        Button corrected = activity.findViewById(R.id.textViewCorrected);
        // For "kre" the server suggests "krem". Clicking the suggestion finishes this activity and
        // starts a new one with ACTION_VIEW, which is searched and titled like a submitted query.
        assertEquals("Spróbuj poszukać: krem", corrected.getText().toString());
        corrected.performClick();
        assertTrue(activity.isFinishing());
        Intent fresh = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fresh.getAction());

        SearchDialogActivity again = start(SearchDialogActivity.class, fresh);
        assertEquals("krem", again.getSupportActionBar().getTitle());
        waitFor(() -> results(again).getCount() == 18);
    }

    @Test
    public void shortQueryOrNoResultsBringBackTheSearchBox() throws Exception {
        SearchDialogActivity tooShort = search(Intent.ACTION_SEARCH, "ab");
        assertEquals("Zapytanie musi mieć więcej niż 2 znaki.", snackbar(tooShort));
        // A query of two characters is refused before any request is made.
        assertEquals(0, requests("/search"));

        SearchDialogActivity nothing = search(Intent.ACTION_SEARCH, "xyzxyz");
        assertEquals("Brak wyników dla: xyzxyz", snackbar(nothing));
        assertEquals(0, results(nothing).getCount());
    }

    static Cursor suggest(String[] selectionArgs) {
        Uri uri = Uri.parse("content://" + ShopSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // Queries the provider's suggestion path with the selection " ?", so the typed text
        // travels as the first selection argument. The returned cursor fills asynchronously, which
        // is why the tests poll its count.
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", selectionArgs, null);
    }

    @Test
    public void suggestionsComeFromTheServersHints() throws Exception {
        Cursor cursor = suggest(new String[]{"Kre"});
        waitFor(() -> cursor.getCount() > 0);
        // The typed "Kre" is sent lowercased. Each of the ten hints serves both as the displayed
        // text and as the query it runs.
        assertEquals(1, requests("/hints?q=kre"));
        assertEquals(10, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Krem nawilżający", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals("Krem nawilżający", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));

        Cursor tooShort = suggest(new String[]{"kr"});
        settle();
        // Two characters give an empty cursor and no new request.
        assertEquals(0, tooShort.getCount());
        assertEquals("none for two characters", 1, requests("/hints"));
        // Two queries in a row: the request for "kre" is still made, making three in total, but
        // its cursor stays empty because "szam" replaced it. Every row of the latest cursor starts
        // with "szam" in column 1.
        Cursor replaced = suggest(new String[]{"kre"});
        Cursor latest = suggest(new String[]{"szam"});
        waitFor(() -> requests("/hints") == 3);
        settle();
        assertEquals("a replaced query's hints are dropped", 0, replaced.getCount());
        while (latest.moveToNext()) assertTrue(latest.getString(1).toLowerCase().startsWith("szam"));
        // Both null selection arguments and a URI without the suggestion path throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> suggest(null));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertThrows(IllegalArgumentException.class, () -> resolver.query(ShopSuggestionProvider.CONTENT_URI, null, null, new String[]{"krem"}, null));
    }
}
