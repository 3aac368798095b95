/*
 * Checks, under Robolectric, that the category and producer lists fill from the test server and
 * that tapping a row starts ProductsActivity with the right extras. It also checks that the about
 * text carries phone links. Each list test starts the screen, polls until the adapter has rows,
 * then clicks a row and reads the intent recorded as the next started activity. Whichever filter
 * id a list does not set is expected to arrive as 0.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Categories, producers and the shop information. */
public class ListScreensTest extends ShopTest {

    @Test
    public void categoriesListTheTopLevelAndOpenTheProductList() throws Exception {
        CategoryActivity activity = start(CategoryActivity.class, intent(CategoryActivity.class));
        ListView list = activity.findViewById(R.id.category_list);
        // The rows arrive asynchronously, so the test polls the adapter count before reading them.
        // Reading at once would see an empty list.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, requests("/categories?parent=0"));
        assertEquals("Promocje|Kosmetyki|Włosy|Makijaż|", texts(list));

        // Position 1 is the second row, "Kosmetyki", whose category id is expected to be 1. The
        // producer id is expected to be 0 because this list filters by category only.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("category_id", -1));
        assertEquals("Kosmetyki", next.getStringExtra("category_name"));
        assertEquals(0, next.getIntExtra("producent_id", -1));
    }

    @Test
    public void producersOpenTheProductListOfTheProducer() throws Exception {
        ProducentActivity activity = start(ProducentActivity.class, intent(ProducentActivity.class));
        ListView list = activity.findViewById(R.id.producent_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Kwiat Lipy|Zielony Ogród|Morska Bryza|Polna Róża|Złoty Bursztyn|", texts(list));

        // Position 3 is the fourth row, "Polna Róża", and its producer id is expected to be 4, one
        // more than the position.
        shadowOf(list).performItemClick(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("producent_id", -1));
        assertEquals("Polna Róża", next.getStringExtra("producent_name"));
        assertEquals(0, next.getIntExtra("category_id", -1));
    }

    @Test
    public void aboutLinksThePhoneNumbers() {
        AboutActivity activity = start(AboutActivity.class, intent(AboutActivity.class));
        TextView about = activity.findViewById(R.id.textView2);
        // The URLSpan objects exist only if the about text was linkified. Two spans are expected
        // over the whole text, and only the first URL is compared.
        URLSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals("tel:+48221234567", links[0].getURL());
    }
}
