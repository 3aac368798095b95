/*
 * Drives CartActivity over a cart filled straight through CartDataSource. It checks each row's
 * line total and the cart sum, the set row's subitem list opening and closing on a tap, removal by
 * a swipe, and the checkout intent's URL and items parameter. It also fetches the checkout page
 * from the test server. An empty cart is expected to show a grey checkout button that starts
 * nothing.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import pl.melderel.shopapp.data.CartItem;
import pl.melderel.shopapp.data.CartSubitem;
import pl.melderel.shopapp.sqlite.CartDataSource;

/** The cart and its checkout. */
public class CartActivityTest extends ShopTest {

    /**
     * Builds a cart item in memory only; nothing is stored until it is passed to insertCartItem.
     */
    static CartItem item(int productId, String name, String price, int quantity, int variantId, String variantName) {
        CartItem item = new CartItem();
        item.ProductId = productId;
        item.Name = name;
        item.Price = new BigDecimal(price);
        item.Quantity = quantity;
        item.VariantId = variantId;
        item.VariantName = variantName;
        return item;
    }

    static CartSubitem subitem(int productId, String name, int variantId, String variantName) {
        CartSubitem subitem = new CartSubitem();
        subitem.ProductId = productId;
        subitem.Name = name;
        subitem.VariantId = variantId;
        subitem.VariantName = variantName;
        return subitem;
    }

    /** A cart as the product page stores it: a plain item, a set of two and an item with a variant. */
    static void fillCart() {
        // Writes straight to the cart database before the activity starts, so the screen reads
        // these rows when it opens.
        CartDataSource cart = new CartDataSource(RuntimeEnvironment.getApplication());
        cart.open();
        cart.insertCartItem(item(52, "Szampon pokrzywowy", "9.99", 3, 521, "domyślny"));
        CartItem set = item(57, "Zestaw prezentowy Różany", "27.99", 1, -1, "");
        set.IsSet = true;
        set.Subitems.add(subitem(50, "Żel pod prysznic różany", 501, "domyślny"));
        set.Subitems.add(subitem(51, "Balsam do ciała różany", 511, "200 ml"));
        cart.insertCartItem(set);
        cart.insertCartItem(item(54, "Pomadka ochronna", "7.99", 2, 541, "czerwona"));
        cart.close();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void cartShowsRowsWithLineTotalsAndTheSum() {
        fillCart();
        CartActivity activity = start(CartActivity.class, intent(CartActivity.class));
        ListView list = activity.findViewById(R.id.product_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Szampon pokrzywowy", text(row(list, 0), R.id.product_name));
        assertEquals("3", text(row(list, 0), R.id.quantity));
        // The line total is price times quantity: 9.99 × 3 = 29.97, shown with a comma and "zł".
        assertEquals("29,97 zł", text(row(list, 0), R.id.product_price));
        assertEquals("Pomadka ochronna (czerwona)", text(row(list, 2), R.id.product_name));
        assertEquals("15,98 zł", text(row(list, 2), R.id.product_price));
        // The sum of all three lines: 29.97 + 27.99 × 1 + 15.98 = 73.94.
        assertEquals("73,94 zł", text(activity, R.id.cart_sum));

        View set = row(list, 1);
        View subitems = set.findViewById(R.id.variants_list);
        // A set's subitems start hidden; each tap on its name toggles them.
        assertEquals(View.GONE, subitems.getVisibility());
        set.findViewById(R.id.product_name).performClick();
        assertEquals(View.VISIBLE, subitems.getVisibility());
        ListView subitemList = (ListView) subitems;
        // Each row's texts, each followed by "|": the subitem's name, then its variant.
        assertEquals("Żel pod prysznic różany|domyślny|", texts(row(subitemList, 0)));
        assertEquals("Balsam do ciała różany|200 ml|", texts(row(subitemList, 1)));
        set.findViewById(R.id.product_name).performClick();
        assertEquals(View.GONE, subitems.getVisibility());
    }

    @Test
    public void swipingARowRemovesIt() {
        fillCart();
        CartActivity activity = start(CartActivity.class, intent(CartActivity.class));
        ListView list = activity.findViewById(R.id.product_list);
        View first = list.getChildAt(0);
        int[] screen = new int[2];
        list.getLocationOnScreen(screen);
        float y = first.getTop() + first.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Events 0 to 11 are 20 ms apart: a down at 10 px from the list's left edge, moves of 8%
        // of the list's width each, and an up at event 11. Because of Math.min, the up comes at
        // the same x as event 10, 80% of the width further right.
        for (int i = 0; i <= 11; i++) { // a finger drawn to the right across the first row
            MotionEvent event = MotionEvent.obtain(time, time + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    screen[0] + 10 + list.getWidth() * 0.08f * Math.min(i, 10), screen[1] + y, 0);
            // Turns the screen coordinates into the list's own coordinates, which
            // dispatchTouchEvent expects.
            event.offsetLocation(-screen[0], -screen[1]);
            list.dispatchTouchEvent(event);
        }
        // Runs the removal animation and posted work to the end before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Zestaw prezentowy Różany", text(row(list, 0), R.id.product_name));
        // With the first row gone: 27.99 + 15.98 = 43.97.
        assertEquals("43,97 zł", text(activity, R.id.cart_sum));
    }

    @Test
    public void checkoutOpensTheShopsPageWithTheItemsString() throws Exception {
        fillCart();
        CartActivity activity = start(CartActivity.class, intent(CartActivity.class));
        activity.findViewById(R.id.checkout).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertEquals(server.url() + "/checkout", page.toString().substring(0, page.toString().indexOf('?')));
        // Built from the stored cart, in order. Variant 521 with quantity 3. Then the set, product
        // 57 with quantity 1, followed by its subitems' variants 501 and 511. Then variant 541
        // with quantity 2.
        assertEquals("521x3,57z1w501w511,541x2", page.getQueryParameter("items"));
        // The "." in the pattern matches any single character between the amount and "zł".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.matches("begin_checkout price=73,94.zł")));

        // Opens the checkout URL on the test server, which is expected to list the items named in
        // the query.
        try (InputStream in = new URL(page.toString()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<li>Zestaw prezentowy Różany × 1: Żel pod prysznic różany (domyślny), Balsam do ciała różany (200 ml)</li>"));
            assertTrue(html, html.contains("<li>Szampon pokrzywowy (domyślny) × 3</li>"));
        }
    }

    @Test
    public void emptyCartGreysAndIgnoresCheckout() {
        CartActivity activity = start(CartActivity.class, intent(CartActivity.class));
        View checkout = activity.findViewById(R.id.checkout);
        // With no rows, the sum is 0,00 zł, and a click on the grey checkout button starts no
        // activity.
        assertEquals(R.drawable.button_gray, shadowOf(checkout.getBackground()).getCreatedFromResId());
        assertEquals("0,00 zł", text(activity, R.id.cart_sum));
        checkout.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
