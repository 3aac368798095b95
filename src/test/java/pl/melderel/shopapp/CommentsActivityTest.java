/*
 * Opens CommentsActivity for product 1 and checks that the first page of 50 is requested and its
 * rows are shown. Scrolling to the end must load the next page. No request goes past the last
 * page.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;

/** A product's comments, paged on scrolling. */
public class CommentsActivityTest extends ShopTest {

    @Test
    public void commentsPageOnScrollUntilTheLastPage() throws Exception {
        Intent intent = intent(CommentsActivity.class);
        intent.putExtra("product_id", 1);
        CommentsActivity activity = start(CommentsActivity.class, intent);
        ListView list = activity.findViewById(R.id.comment_list);
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals(1, requests("/comments?product=1&page=1&pagesize=50"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kasia", text(row, R.id.user));
        assertEquals("2026-02-08", text(row, R.id.date));
        assertEquals("Dobra jakość za tę cenę.", text(row, R.id.comment));
        assertEquals(4, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);

        scrollToEnd(list);
        // 55 comments came in two pages of 50 and 5, and the list adds one loading footer, giving
        // 56 rows.
        waitFor(() -> list.getAdapter().getCount() == 56); // 55 comments and the loading footer
        scrollToEnd(list);
        settle();
        // 55 comments fit within two pages of 50, so a further scroll must not ask for page 3.
        assertEquals("no page past the last", 0, requests("/comments?product=1&page=3"));
    }
}
