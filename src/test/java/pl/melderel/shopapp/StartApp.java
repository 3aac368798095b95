/*
 * Control runs in one straight line. The server is started and Api is pointed at it. The launcher
 * activity is found from the package manager and built. The test then polls until the product
 * grid's adapter has rows, prints the screen, the drawer and the products, and stops the server.
 * Printing reads views only after the wait, so the grid shows server data and not an empty
 * adapter.
 */
package pl.melderel.shopapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.melderel.shopapp.api.Api;
import shopserver.ShopServer;

/**
 * The start command (README): starts the replacement shop server on port shopapp.port (8080 by
 * default), launches the manifest's launcher activity under Robolectric with Api pointed at the
 * server, and prints what the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(Integer.getInteger("shopapp.port", 8080));
        // Set before the activity is built, so anything that reads Api.SERVER_PROPERTY during
        // setup already sees this server.
        System.setProperty(Api.SERVER_PROPERTY, server.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If the manifest declares no launcher activity, launch is null and this line throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        GridView grid = activity.findViewById(R.id.product_list);
        // waitFor idles the main looper at most 500 times with 10 ms sleeps, about 5 seconds, then
        // fails with "timed out".
        ShopTest.waitFor(() -> grid.getAdapter().getCount() > 0);
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle() + " (shop server " + server.url() + ")");
        RecyclerView drawer = activity.findViewById(R.id.RecyclerView);
        StringBuilder entries = new StringBuilder("Drawer:");
        // Only rows the RecyclerView has laid out are its children, so off-screen entries are not
        // listed, and rows without rowText are skipped.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView entry = drawer.getChildAt(i).findViewById(R.id.rowText);
            if (entry != null) entries.append(" [").append(entry.getText()).append(']');
        }
        System.out.println(entries);
        System.out.println("Products: " + grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter produce a fresh tile for each position, so
            // every product prints, not only visible ones.
            View tile = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + ((TextView) tile.findViewById(R.id.product_name)).getText()
                    + " | " + ((TextView) tile.findViewById(R.id.product_price)).getText());
        }
        server.stop();
    }
}
