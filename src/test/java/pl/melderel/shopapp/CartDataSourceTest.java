/*
 * Works directly on CartDataSource and MySQLiteHelper, with no screen. Adding the same product and
 * variant again raises the stored row's quantity, while sets always get rows of their own. A set's
 * subitems stay linked to their row and are removed with it. A version 1 database found on disk is
 * upgraded on open.
 */
package pl.melderel.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.melderel.shopapp.CartActivityTest.item;
import static pl.melderel.shopapp.CartActivityTest.subitem;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import pl.melderel.shopapp.data.CartItem;
import pl.melderel.shopapp.sqlite.CartDataSource;
import pl.melderel.shopapp.sqlite.MySQLiteHelper;

/** The cart's storage, which adding to the cart, the cart screen and checkout rest on. */
@RunWith(RobolectricTestRunner.class)
public class CartDataSourceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private CartDataSource open() {
        CartDataSource cart = new CartDataSource(context);
        cart.open();
        return cart;
    }

    private static CartItem set() {
        CartItem set = item(57, "Zestaw prezentowy Różany", "27.99", 1, -1, "");
        set.IsSet = true;
        set.Subitems.add(subitem(50, "Żel pod prysznic różany", 501, "domyślny"));
        set.Subitems.add(subitem(51, "Balsam do ciała różany", 512, "400 ml"));
        return set;
    }

    @Test
    public void sameVariantAddsToItsQuantity() {
        CartDataSource cart = open();
        cart.insertCartItem(item(52, "Szampon pokrzywowy", "9.99", 3, 521, "domyślny"));
        cart.insertCartItem(item(52, "Szampon pokrzywowy", "9.99", 2, 521, "domyślny"));
        cart.insertCartItem(item(54, "Pomadka ochronna", "7.99", 1, 541, "czerwona"));
        cart.insertCartItem(item(55, "Mydło glicerynowe", "3.49", 1, 521, "domyślny"));
        ArrayList<CartItem> items = cart.getCartItems();
        // Rows merge only when product and variant both match. 3 + 2 of product 52 variant 521
        // become one row of 5, while product 55, with the same variant id, gets its own row.
        assertEquals("another product's equal variant id is a row of its own", 3, items.size());
        assertEquals(5, items.get(0).Quantity);
        assertEquals("9.99", items.get(0).Price.toPlainString());
    }

    @Test
    public void setKeepsItsSubitemsUntilItsRowIsRemoved() {
        CartDataSource cart = open();
        cart.insertCartItem(set());
        cart.insertCartItem(set());
        ArrayList<CartItem> items = cart.getCartItems();
        assertEquals("sets are never merged", 2, items.size());
        CartItem stored = items.get(0);
        assertTrue(stored.IsSet);
        assertEquals(2, stored.Subitems.size());
        // Each subitem stores the id of its set's row, which ties it to that row.
        assertEquals(stored.Id, stored.Subitems.get(1).CartItemId);
        assertEquals(512, stored.Subitems.get(1).VariantId);
        assertEquals("400 ml", stored.Subitems.get(1).VariantName);

        cart.deleteCartItem(stored.Id);
        assertEquals(1, cart.getCartItems().size());
        SQLiteDatabase db = new MySQLiteHelper(context).getReadableDatabase();
        // Two sets of two subitems each made 4 subitem rows. Deleting one set's row leaves the
        // other set's 2.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, MySQLiteHelper.TABLE_CARTSUB));
    }

    @Test
    public void versionOneDatabaseIsUpgraded() {
        // Writes a version 1 database by hand, with an old cart table and a categories table.
        // Opening the cart must then upgrade it so that sets with subitems can be stored and
        // categories is dropped.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("shopapp.db"), null);
        old.execSQL("create table categories (id integer primary key, name text)");
        old.execSQL("create table cart (id integer primary key, product_id integer, quantity integer)");
        old.setVersion(1);
        old.close();

        CartDataSource cart = open();
        cart.insertCartItem(set());
        assertEquals(2, cart.getCartItems().get(0).Subitems.size());
        SQLiteDatabase db = new MySQLiteHelper(context).getReadableDatabase();
        assertEquals(0, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where name = ?", new String[]{"categories"}));
    }
}
