/*
 * Drives the product page against the test server. It checks prices, the description HTML and
 * opinions, and then the variants page that the floating button opens. The chosen variants and
 * quantity are written to the cart database and read back through CartDataSource. The floating
 * button both opens the variants page and, once there, adds to the cart, so the tests read its
 * visibility as the signal that every needed variant is picked. Each test opens a product by id
 * and waits for the price label before acting.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import pl.melderel.shopapp.data.CartItem;
import pl.melderel.shopapp.sqlite.CartDataSource;

/** The product page and adding to the cart from its variants page. */
public class ProductActivityTest extends ShopTest {

    static ProductActivity open(int productId) throws Exception {
        Intent intent = intent(ProductActivity.class);
        intent.putExtra("product_id", productId);
        ProductActivity activity = start(ProductActivity.class, intent);
        // A visible price label is taken as the sign that the product has loaded. settle then lets
        // any remaining work finish before the test clicks.
        waitFor(() -> activity.findViewById(R.id.price_label).getVisibility() == View.VISIBLE);
        settle();
        return activity;
    }

    static View fab(ProductActivity activity) {
        return activity.findViewById(R.id.fab);
    }

    /** The variants views that the variants page appended after its quantity seek bar. */
    static List<VariantsView> variantsViews(ProductActivity activity) {
        // Filters the page's children by type because the page also holds other views, such as the
        // quantity seek bar. The order is kept, so index 0 is the first sub-product of a set.
        LinearLayout page = activity.findViewById(R.id.llayout);
        List<VariantsView> views = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof VariantsView) views.add((VariantsView) page.getChildAt(i));
        }
        return views;
    }

    static void pick(VariantsView view, int position) {
        ListView list = view.findViewById(R.id.variants_list);
        // Calls ListView.performItemClick with a freshly built row view, so the item-click
        // listener runs without the list being laid out. The position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static ArrayList<CartItem> cart() {
        // Opens a new data source on the application context for each read, so it sees whatever
        // the activity stored.
        CartDataSource cart = new CartDataSource(RuntimeEnvironment.getApplication());
        cart.open();
        return cart.getCartItems();
    }

    @Test
    public void productPageShowsPricesDescriptionAndOpinions() throws Exception {
        ProductActivity activity = open(54);
        assertEquals("Pomadka ochronna (4,8 g)", text(activity, R.id.product_name));
        assertEquals("7,99 zł", text(activity, R.id.product_price));
        assertEquals("11,99 zł", text(activity, R.id.product_std_price));
        assertTrue((((TextView) activity.findViewById(R.id.product_std_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.product_description_html)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("href=\"style.css\"") && page.data.contains("<b>Pomadka ochronna</b> – produkt z naszej oferty."));
        assertEquals("Opinie: 4", text(activity, R.id.comments_label));
        // The tolerance of 0.1 allows for the bar's step when it shows the 4.25 average.
        assertEquals(4.25, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.1);

        View comments = activity.findViewById(R.id.comments_button);
        assertEquals(View.VISIBLE, comments.getVisibility());
        comments.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(54, next.getIntExtra("product_id", 0));
    }

    @Test
    public void singleVariantIsPickedAndAddedWithTheChosenQuantity() throws Exception {
        ProductActivity activity = open(52);
        fab(activity).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.variant_scroll_view).getVisibility());
        assertEquals("Wybierz wariant", activity.getSupportActionBar().getTitle());
        assertEquals(1, variantsViews(activity).size());
        assertEquals(View.VISIBLE, fab(activity).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seek_bar_quantity)).setProgress(2);
        assertEquals("Wybrana ilość: 3", text(activity, R.id.text_view_quantity));
        fab(activity).performClick();

        CartItem item = cart().get(0);
        assertEquals(521, item.VariantId);
        assertEquals(3, item.Quantity);
        assertEquals(string(R.string.product_added_to_cart), snackbar(activity));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("add_to_cart item_name=Szampon pokrzywowy")));
        // Presses the snackbar's action button, found through the window's decor view. The cart
        // start is read from the application's shadow, not the activity's.
        activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setNeedsAVariantOfEachSubProduct() throws Exception {
        ProductActivity activity = open(57);
        fab(activity).performClick();
        assertEquals("Wybierz warianty", activity.getSupportActionBar().getTitle());
        List<VariantsView> views = variantsViews(activity);
        assertEquals(2, views.size());
        assertEquals("Żel pod prysznic różany", text(views.get(0), R.id.product_name));
        assertEquals("domyślny", text(views.get(0), R.id.variant_name));
        // Product 57 is a set of two sub-products. The first already shows its "domyślny" variant,
        // while the second has none until it is picked, so the button stays INVISIBLE until then.
        assertEquals("no pick yet for the second", View.INVISIBLE, fab(activity).getVisibility());
        pick(views.get(1), 0);
        assertEquals(View.VISIBLE, fab(activity).getVisibility());
        fab(activity).performClick();

        CartItem set = cart().get(0);
        assertTrue(set.IsSet);
        // Subitems follow the order of the variants views: first 501, then 511.
        assertEquals(501, set.Subitems.get(0).VariantId);
        assertEquals(511, set.Subitems.get(1).VariantId);
        assertEquals(string(R.string.set_added_to_cart), snackbar(activity));
    }

    @Test
    public void plainProductWithSeveralVariantsShowsAddOnlyAfterAPick() throws Exception {
        ProductActivity activity = open(54);
        fab(activity).performClick();
        assertEquals(View.INVISIBLE, fab(activity).getVisibility());
        // Back on the variants page returns to the product page. The reopened variants page must
        // not keep any earlier pick.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.product_scroll_view).getVisibility());
        fab(activity).performClick();
        assertEquals("reopened, still no pick", View.INVISIBLE, fab(activity).getVisibility());
        pick(variantsViews(activity).get(0), 1);
        assertEquals(View.VISIBLE, fab(activity).getVisibility());
        // After a pick, the variants view's heading changes to "Wybrany wariant".
        assertEquals("Wybrany wariant", text(variantsViews(activity).get(0), R.id.product_name));
        fab(activity).performClick();
        assertEquals("różowa", cart().get(0).VariantName);
    }

    @Test
    public void addingIsRefusedPastTheStockAndWithoutVariants() throws Exception {
        ProductActivity lipstick = open(54);
        fab(lipstick).performClick();
        pick(variantsViews(lipstick).get(0), 1);
        ((SeekBar) lipstick.findViewById(R.id.seek_bar_quantity)).setProgress(2);
        fab(lipstick).performClick();
        assertEquals(string(R.string.quantity_unavalaible), snackbar(lipstick));

        ProductActivity set = open(57);
        fab(set).performClick();
        pick(variantsViews(set).get(1), 1);
        ((SeekBar) set.findViewById(R.id.seek_bar_quantity)).setProgress(1);
        fab(set).performClick();
        assertEquals("a sub-product short of stock", string(R.string.quantity_unavalaible), snackbar(set));

        ProductActivity powder = open(56);
        fab(powder).performClick();
        // For product 56 the variants page stays INVISIBLE and product_unavalible is shown. The
        // empty cart afterwards shows that none of the three refusals stored anything.
        assertEquals(View.INVISIBLE, powder.findViewById(R.id.variant_scroll_view).getVisibility());
        assertEquals(string(R.string.product_unavalible), snackbar(powder));
        assertTrue(cart().isEmpty());
    }
}
