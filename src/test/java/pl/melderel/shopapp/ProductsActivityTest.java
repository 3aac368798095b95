/*
 * Exercises the product list for a category or a producer. It covers paging at fifty products per
 * request, a retry after a failed page, and the subcategory panel that drills down and goes back
 * while keeping the producer filter. It also checks that the strip above the grid slides away when
 * the grid is dragged. The strip shows the current level, its product count once the products
 * arrive, and "zmień..." only when that level has subcategories.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;

import pl.melderel.shopapp.api.Api;

/** The product list of a category or producer, with its subcategory panel. */
public class ProductsActivityTest extends ShopTest {

    /**
     * Sets all four filter extras; callers pass 0 and "" for the filter they do not use.
     */
    static ProductsActivity open(int categoryId, String categoryName, int producentId, String producentName) {
        Intent intent = intent(ProductsActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("producent_id", producentId);
        intent.putExtra("producent_name", producentName);
        return start(ProductsActivity.class, intent);
    }

    static void back(ProductsActivity activity) {
        // onKeyDown must return true, meaning the activity handles back itself, either by closing
        // the panel or by going up a level.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void categoryGridPagesFiftyAtATime() throws Exception {
        ProductsActivity activity = open(1, "Kosmetyki", 0, "");
        GridView grid = activity.findViewById(R.id.product_list);
        // Both the first fifty products and the finished strip label must be in place before the
        // checks.
        waitFor(() -> grid.getCount() == 50 && text(activity, R.id.but_subcategories).endsWith("zmień..."));
        assertEquals("Kosmetyki", activity.getSupportActionBar().getTitle());
        assertEquals("WSZYSTKIE PRODUKTY (51) - zmień...", text(activity, R.id.but_subcategories));
        // Pages start at 1 with a size of 50. The label reports 51 products, so a second page
        // holds just one.
        assertTrue(server.requests.contains("/products?category=1&producent=0&page=1&pagesize=50"));

        // Pointing the server at "/down" makes the next-page load fail. Once the address is
        // restored, scrolling to the end again must retry and bring the count to 51.
        System.setProperty(Api.SERVER_PROPERTY, server.url() + "/down");
        scrollToEnd(grid);
        waitFor(() -> string(R.string.error_loading_data).equals(snackbar(activity)));
        System.setProperty(Api.SERVER_PROPERTY, server.url());
        scrollToEnd(grid);
        waitFor(() -> grid.getCount() == 51);
        // A further scroll after the last product must not request page 3. settle gives any such
        // request time to appear before the count is checked.
        scrollToEnd(grid);
        settle();
        assertEquals(51, grid.getCount());
        assertEquals("no page past the last", 0, requests("/products?category=1&producent=0&page=3"));

        // Position 50 is the single product that came with the second page.
        shadowOf(grid).performItemClick(50);
        assertEquals(ProductActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subcategoriesDrillDownAndBackKeepingTheProducer() throws Exception {
        // Opens a producer-only list: category 0 and producer 4. The title comes from the producer
        // name, and the categories are requested with producer=4.
        ProductsActivity activity = open(0, "", 4, "Polna Róża");
        GridView grid = activity.findViewById(R.id.product_list);
        ListView subcategories = activity.findViewById(R.id.category_list);
        waitFor(() -> subcategories.getCount() > 0 && grid.getCount() > 0);
        assertEquals("Polna Róża", activity.getSupportActionBar().getTitle());
        assertTrue(server.requests.contains("/categories?parent=0&producent=4"));

        activity.findViewById(R.id.but_subcategories).performClick();
        View panel = activity.findViewById(R.id.lsubcategories);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Promocje|Kosmetyki|", texts(subcategories));
        shadowOf(subcategories).performItemClick(1);
        // Idling lets the list redraw, after which only the tapped row's selection marker is
        // VISIBLE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, subcategories.getChildAt(1).findViewById(R.id.selection).getVisibility());
        assertEquals(View.INVISIBLE, subcategories.getChildAt(0).findViewById(R.id.selection).getVisibility());
        // Confirming hides the panel and requests both the products and the subcategories of
        // category 1, each still filtered by producer 4.
        activity.findViewById(R.id.but_show_category).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        waitFor(() -> text(activity, R.id.but_subcategories).equals("KOSMETYKI (14) - zmień..."));
        assertTrue(server.requests.contains("/products?category=1&producent=4&page=1&pagesize=50"));
        assertTrue(server.requests.contains("/categories?parent=1&producent=4"));

        activity.findViewById(R.id.but_subcategories).performClick();
        shadowOf(subcategories).performItemClick(1);
        activity.findViewById(R.id.but_show_category).performClick();
        waitFor(() -> text(activity, R.id.but_subcategories).equals("CIAŁO (5) - zmień..."));
        assertTrue(server.requests.contains("/products?category=12&producent=4&page=1&pagesize=50"));

        activity.findViewById(R.id.but_subcategories).performClick();
        shadowOf(subcategories).performItemClick(0);
        activity.findViewById(R.id.but_show_category).performClick();
        // "BALSAMY (4)" has no "zmień..." because that level has no subcategories, so tapping the
        // strip leaves the panel closed.
        waitFor(() -> text(activity, R.id.but_subcategories).equals("BALSAMY (4)"));
        activity.findViewById(R.id.but_subcategories).performClick();
        assertEquals("a leaf has no panel", View.INVISIBLE, panel.getVisibility());
        // Back from the lowest level goes up one level to CIAŁO, not to the top.
        back(activity);
        waitFor(() -> text(activity, R.id.but_subcategories).equals("CIAŁO (5) - zmień..."));

        activity.findViewById(R.id.but_subcategories).performClick();
        // With the panel open, the first back only closes it and leaves the level unchanged.
        back(activity);
        assertEquals("back closes the panel first", View.INVISIBLE, panel.getVisibility());
        assertEquals("CIAŁO (5) - zmień...", text(activity, R.id.but_subcategories));
        // Clears the recorded requests, so the check below proves that going up a level reloads
        // that level's products. Until they arrive, the label has no count.
        server.requests.clear();
        back(activity);
        assertFalse("no count until the level's products come", text(activity, R.id.but_subcategories).contains("("));
        waitFor(() -> text(activity, R.id.but_subcategories).equals("KOSMETYKI (14) - zmień..."));
        assertTrue(server.requests.contains("/products?category=1&producent=4&page=1&pagesize=50"));
    }

    /**
     * Sends a down event, ten evenly spaced moves 10 ms apart, and an up event 110 ms after the
     * down, all at the horizontal middle. It then advances the main looper by 500 ms so any
     * animation finishes. For example, dragging from 980 to 20 moves the finger 96 pixels per
     * step.
     */
    static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void scrollingUpHidesTheStripAndDownBringsItBack() throws Exception {
        ProductsActivity activity = open(1, "Kosmetyki", 0, "");
        GridView grid = activity.findViewById(R.id.product_list);
        waitFor(() -> grid.getCount() == 50);
        Button strip = activity.findViewById(R.id.but_subcategories);
        assertTrue(strip.getHeight() > 0);

        // Dragging the finger upward scrolls toward later items. Both the strip and the grid's
        // frame shift up by the strip's height, and dragging back down returns the strip to 0.
        drag(grid, grid.getHeight() - 20, 20);
        assertEquals(-strip.getHeight(), strip.getTranslationY(), 0.1);
        assertEquals(-strip.getHeight(), activity.findViewById(R.id.product_list_frame).getTranslationY(), 0.1);
        drag(grid, 20, grid.getHeight() - 20);
        assertEquals(0, strip.getTranslationY(), 0.1);
    }
}
