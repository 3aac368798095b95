package pl.melderel.shopapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import pl.melderel.shopapp.api.Api;
import shopserver.ShopServer;

/** Starts the replacement shop server once and points the app's Api at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    static ShopServer server;

    @Before
    public void pointApiAtServer() throws Exception {
        if (server == null) server = ShopServer.start(0);
        System.setProperty(Api.SERVER_PROPERTY, server.url());
        server.requests.clear();
    }

    /**
     * How many requests since the test began start with the prefix; requests of earlier tests
     * and image loads may still come in, so tests count the ones they look for.
     */
    static long requests(String prefix) {
        synchronized (server.requests) {
            return server.requests.stream().filter(request -> request.startsWith(prefix)).count();
        }
    }

    /** Runs the main looper until the answers the condition waits for have arrived. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Scrolls the list to its last row, which asks for the next page. */
    static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request is pending: the server has answered and the main looper has run. */
    static void settle() throws InterruptedException {
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The text of a view, with the no-break spaces of Polish number formats as plain ones. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().replaceAll("[\\u00a0\\u202f]", " ");
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the snackbar on the screen, or null. */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View bar = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return bar == null ? null : ((TextView) bar).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** All texts below a view, in order, joined by "|". */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
