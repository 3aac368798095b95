/*
 * Checks the navigation drawer shown on the About screen. It has a header and five entries, each
 * with an icon. Taps on the first four entries start their screens. A tap on the About entry or on
 * the header starts nothing. Back first closes an open drawer and does not finish the screen.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.time.Duration;

/** The navigation drawer of the drawer screens. */
public class DrawerTest extends ShopTest {

    /** Taps the drawer row at an adapter position (0 is the header). */
    static void tap(RecyclerView drawer, int row) {
        // Uses the child index as the adapter position, which holds only while every row is laid
        // out on screen.
        View child = drawer.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the row's centre make a tap.
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void entriesOpenTheirScreensAndBackClosesTheDrawer() {
        AboutActivity about = start(AboutActivity.class, intent(AboutActivity.class));
        RecyclerView drawer = about.findViewById(R.id.RecyclerView);
        // The header plus five entries.
        assertEquals(6, drawer.getChildCount());
        // The header's "ShopApp" is removed so that only the entry titles are compared.
        assertEquals("Promocje|Kategorie|Producenci|Koszyk|O sklepie|", texts(drawer).replace("ShopApp|", ""));
        for (int row = 1; row < 6; row++) {
            assertTrue(((ImageView) drawer.getChildAt(row).findViewById(R.id.rowIcon)).getDrawable() != null);
        }

        Class<?>[] screens = {MainActivity.class, CategoryActivity.class, ProducentActivity.class, CartActivity.class};
        for (int row = 1; row <= 4; row++) {
            tap(drawer, row);
            assertEquals(screens[row - 1].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        }
        // The fifth entry leads to the About screen, which is already showing.
        tap(drawer, 5);
        assertNull("the screen shown is not started again", shadowOf(about).getNextStartedActivity());
        tap(drawer, 0);
        assertNull("the header opens nothing", shadowOf(about).getNextStartedActivity());

        DrawerLayout layout = about.findViewById(R.id.drawer_layout);
        layout.openDrawer(Gravity.START, false);
        // Back with the drawer open must be consumed to close the drawer.
        assertTrue(about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // 50 frames of 20 ms give one second. computeScroll moves the drawer on by each frame's
        // share of its slide.
        for (int frame = 0; frame < 50; frame++) { // the drawer slides shut, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        assertFalse(layout.isDrawerOpen(drawer));
        assertFalse(about.isFinishing());
    }
}
