/*
 * Runs the start screen against the test server and checks the deals grid, including its first
 * tile and the click that opens a product. It also checks the error snackbar when the server
 * address points to a missing path, and the screen_view messages logged under the
 * FirebaseAnalytics tag. The error test sets the system property named by Api.SERVER_PROPERTY
 * before the activity starts, so the first load already goes to the bad address.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pl.melderel.shopapp.api.Api;

/** The start screen with the deals of category 148. */
public class MainActivityTest extends ShopTest {

    @Test
    public void launcherShowsTheDealsGrid() throws Exception {
        MainActivity activity = start(MainActivity.class, intent(MainActivity.class));
        GridView grid = activity.findViewById(R.id.product_list);
        waitFor(() -> grid.getAdapter().getCount() > 0);

        assertEquals(string(R.string.title_activity_main), activity.getSupportActionBar().getTitle());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search));
        // Exactly one request with these query values is expected, so the grid must not load the
        // deals twice.
        assertEquals(1, requests("/products?category=148&producent=0&page=0&pagesize=0"));
        assertEquals(7, grid.getAdapter().getCount());
        // Builds the first tile straight from the adapter with no recycled view, so its texts can
        // be read without laying out the grid.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("SZAMPON POKRZYWOWY (400 ml)", text(tile, R.id.product_name));
        assertEquals("zielony ogród", text(tile, R.id.product_producent));
        assertEquals("9,99 zł", text(tile, R.id.product_price));
        assertEquals("14,99 zł", text(tile, R.id.product_std_price));
        TextView std = tile.findViewById(R.id.product_std_price);
        // The flag is tested with a bitwise AND because the paint may carry other flags besides
        // strike-through.
        assertTrue((std.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        shadowOf(grid).performItemClick(0);
        assertEquals(ProductActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsTheErrorMessage() throws Exception {
        // Appending "/missing" to the server address makes the products request fail. The snackbar
        // is polled for because the failure is reported asynchronously.
        System.setProperty(Api.SERVER_PROPERTY, server.url() + "/missing");
        MainActivity activity = start(MainActivity.class, intent(MainActivity.class));
        waitFor(() -> snackbar(activity) != null);
        assertEquals(string(R.string.error_loading_data), snackbar(activity));
    }

    @Test
    public void screenViewsReachAnalytics() {
        start(MainActivity.class, intent(MainActivity.class));
        start(ProductsActivity.class, intent(ProductsActivity.class).putExtra("category_id", 1).putExtra("category_name", "Kosmetyki"));
        // Keeps only the message of each log entry, so the order and text of the two screen_view
        // events, one per started screen, compare as a list.
        List<String> logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList("screen_view Ekran główny", "screen_view Lista produktów: Kosmetyki"), logged);
    }
}
