/*
 * Tests pieces that several screens share, outside those screens: the quantity and variant
 * dialogs, and the adapters for hints, product tiles and cart rows. The dialogs are hosted on
 * AboutActivity, which is recreated while a dialog is open to check that the choice survives. The
 * adapters are built directly over hand-made data. After each show and click, the main looper is
 * idled so that fragment transactions and listener callbacks have run before anything is asserted.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import pl.melderel.shopapp.adapters.CartListAdapter;
import pl.melderel.shopapp.adapters.HintListAdapter;
import pl.melderel.shopapp.adapters.ProductListAdapter;
import pl.melderel.shopapp.data.CartItem;
import pl.melderel.shopapp.data.Product;
import pl.melderel.shopapp.data.Variant;

/** The dialogs and hint rows, and the tile and cart row texts that other screens show. */
public class PartsTest extends ShopTest {

    /**
     * Finds the first EditText in a view tree, depth first. It returns the view itself if it is
     * one, otherwise it searches the children in order. The loop condition stops at once for any
     * view that is not a ViewGroup, so such a leaf yields null.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The dialog that the screen shows under the tag, after a rotation too. */
    static AlertDialog shown(ActivityController<AboutActivity> screen, String tag) {
        // Showing a dialog fragment commits a fragment transaction that runs only when the main
        // looper is idled. Before that, the tag lookup finds nothing and the cast chain throws.
        // Looking the fragment up by tag, instead of keeping the reference, returns the instance
        // that the fragment manager rebuilt after screen.recreate().
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void quantityDialogReportsTheNumberOrMinusOne() {
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class, intent(AboutActivity.class)).setup();
        // The listener lambda can only capture effectively final locals, so each round writes its
        // own array slot.
        int[] chosen = new int[2];
        for (int i = 0; i < 2; i++) {
            final int index = i;
            QuantityDialogFragment dialog = new QuantityDialogFragment();
            dialog.setOnQuantityChooseListner(value -> chosen[index] = value);
            dialog.show(screen.get().getSupportFragmentManager(), "quantity");
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first round recreates the activity. The dialog shown in that round is
            // rebuilt, and its listener is still expected to fill chosen[0].
            if (i == 0) screen.recreate();
            AlertDialog shown = shown(screen, "quantity");
            // Round one types "4" and round two leaves the field empty. The assertions below
            // expect 4 and -1, so an empty field is reported as -1.
            editText(shown.getWindow().getDecorView()).setText(i == 0 ? "4" : "");
            shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, chosen[0]);
        assertEquals(-1, chosen[1]);
    }

    @Test
    public void variantDialogReportsTheTappedVariant() {
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class, intent(AboutActivity.class)).setup();
        ArrayList<Variant> variants = new ArrayList<>();
        for (String name : new String[]{"czerwona", "różowa", "nude"}) {
            Variant variant = new Variant();
            variant.Name = name;
            variants.add(variant);
        }
        Variant[] chosen = new Variant[1];
        VariantDialogFragment dialog = new VariantDialogFragment();
        dialog.setVariants(variants);
        dialog.setOnVariantChooseListner(variant -> chosen[0] = variant);
        dialog.show(screen.get().getSupportFragmentManager(), "variant");
        ListView list = shown(screen, "variant").getListView();
        assertEquals("czerwona|różowa|nude|", texts(list));
        // Taps the third row, "nude", and then recreates the activity before confirming. The
        // checked position and the reported variant must therefore survive the recreation.
        shadowOf(list).performItemClick(2);
        screen.recreate();
        AlertDialog shown = shown(screen, "variant");
        assertEquals("the tapped row stays checked", 2, shown.getListView().getCheckedItemPosition());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nude", chosen[0].Name);
    }

    @Test
    public void hintRowsShowTheHints() {
        AboutActivity activity = start(AboutActivity.class, intent(AboutActivity.class));
        HintListAdapter adapter = new HintListAdapter(activity, new ArrayList<>(Arrays.asList("krem", "kredka")));
        assertEquals("kredka", text(adapter.getView(1, null, null), R.id.hint_name));
    }

    /**
     * Name, price 24.99 and producer are fixed, while package, availability, standard price and
     * rating vary. The BigDecimal values are built from strings, so they are exact. A pack of
     * "null" is the literal four-letter string.
     */
    static Product product(String pack, boolean available, String standardPrice, String rating) {
        Product product = new Product();
        product.Name = "Tusz do rzęs";
        product.Package = pack;
        product.Availability = available;
        product.Price = new BigDecimal("24.99");
        product.StandardPrice = new BigDecimal(standardPrice);
        product.Rating = new BigDecimal(rating);
        product.Producent = "Morska Bryza";
        return product;
    }

    @Test
    public void tileTextsFollowPackageStockPriceAndRatingRules() {
        AboutActivity activity = start(AboutActivity.class, intent(AboutActivity.class));
        ArrayList<Product> products = new ArrayList<>(Arrays.asList(
                product("null", false, "0", "4.7"), product("", true, "0", "0"), product("8 ml", true, "30", "2")));
        ProductListAdapter adapter = new ProductListAdapter(activity, products);
        GridView grid = new GridView(activity);

        View unavailable = adapter.getView(0, null, grid);
        TextView name = unavailable.findViewById(R.id.product_name);
        assertEquals("TUSZ DO RZĘS", name.getText().toString());
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A standard price of 0 hides the old-price view entirely. The rating of 4.7 is expected
        // to show as 4 stars, not 5.
        assertEquals(View.GONE, unavailable.findViewById(R.id.product_std_price).getVisibility());
        assertEquals(4, ((RatingBar) unavailable.findViewById(R.id.ratingBar)).getRating(), 0);

        // Passes the first tile back as the recycled view. Since `name` is the same TextView, the
        // next check proves that rebinding clears the strike-through. Packages "" and "null" add
        // no bracketed part, while "8 ml" does.
        View available = adapter.getView(1, unavailable, grid);
        assertEquals("TUSZ DO RZĘS", text(available, R.id.product_name));
        assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(0, ((RatingBar) available.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("TUSZ DO RZĘS (8 ml)", text(adapter.getView(2, null, grid), R.id.product_name));
    }

    @Test
    public void cartRowLeavesOutTheDefaultVariantName() {
        AboutActivity activity = start(AboutActivity.class, intent(AboutActivity.class));
        ArrayList<CartItem> items = new ArrayList<>();
        // Builds four cart items that differ only in variant name. The two spellings of the
        // default name and the literal "null" are all left out of the row title, and only
        // "czerwona" is appended in brackets.
        for (String variant : new String[]{"Domyślny", "domyslny", "null", "czerwona"}) {
            items.add(CartActivityTest.item(54, "Pomadka ochronna", "7.99", 1, 541, variant));
        }
        CartListAdapter adapter = new CartListAdapter(activity, items);
        ListView list = new ListView(activity);
        for (int i = 0; i < 3; i++) {
            assertEquals("Pomadka ochronna", text(adapter.getView(i, null, list), R.id.product_name));
        }
        assertEquals("Pomadka ochronna (czerwona)", text(adapter.getView(3, null, list), R.id.product_name));
    }
}
