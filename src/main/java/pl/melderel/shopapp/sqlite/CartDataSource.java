/*
 * Stores the shopping cart in two SQLite tables through MySQLiteHelper: cart holds one row per
 * item and subcart holds the components of set items, tied to their parent by cart_id. open() must
 * run before any other method, since the database field stays null until then, and close()
 * releases the connection. insertCartItem either raises the quantity of a matching non-set row or
 * writes a new row with its subitems, getCartItems rebuilds the objects in the order they were
 * added, and deleteCartItem removes an item together with its subitems.
 */
package pl.melderel.shopapp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import pl.melderel.shopapp.data.CartItem;
import pl.melderel.shopapp.data.CartSubitem;

// Manage cart data in the database
public class CartDataSource {

    // Attributes
    private SQLiteDatabase database;
    /**
     * Owns the database file with its schema creation and upgrade; the database field is obtained
     * from it in open().
     */
    private MySQLiteHelper dbHelper;
    /**
     * This order fixes the cursor indices read in cursorToCartItem: id is 0, price 5, is_set 7,
     * add_time 10; reordering the array without changing those reads mixes up fields.
     */
    private String[] allColumns = {
            MySQLiteHelper.COLUMN_CART_ID,
            MySQLiteHelper.COLUMN_CART_PRODUCT_ID,
            MySQLiteHelper.COLUMN_CART_NAME,
            MySQLiteHelper.COLUMN_CART_PACKAGE,
            MySQLiteHelper.COLUMN_CART_PHOTO_URL,
            MySQLiteHelper.COLUMN_CART_PRICE,
            MySQLiteHelper.COLUMN_CART_QUANTITY,
            MySQLiteHelper.COLUMN_CART_IS_SET,
            MySQLiteHelper.COLUMN_CART_VARIANT_ID,
            MySQLiteHelper.COLUMN_CART_VARIANT_NAME,
            MySQLiteHelper.COLUMN_CART_ADD_TIME };
    /**
     * Same rule for cursorToCartSubitem: index 1 is cart_id and index 7 is variant_name.
     */
    private String[] allColumnsSub = {
            MySQLiteHelper.COLUMN_SUBCART_ID,
            MySQLiteHelper.COLUMN_SUBCART_CART_ID,
            MySQLiteHelper.COLUMN_SUBCART_PRODUCT_ID,
            MySQLiteHelper.COLUMN_SUBCART_NAME,
            MySQLiteHelper.COLUMN_SUBCART_PACKAGE,
            MySQLiteHelper.COLUMN_SUBCART_PHOTO_URL,
            MySQLiteHelper.COLUMN_SUBCART_VARIANT_ID,
            MySQLiteHelper.COLUMN_SUBCART_VARIANT_NAME };

    // Constructor
    public CartDataSource(Context context) {
        // Only builds the helper; no file is opened or created until open().
        dbHelper = new MySQLiteHelper(context);
    }

    // Accessing the database
    public void open() throws SQLException {
        // The first call may run MySQLiteHelper.onCreate for a new file or onUpgrade for one with
        // an older version.
        database = dbHelper.getWritableDatabase();
    }

    // Closing the database
    public void close() {
        // Closes the connection opened through the helper; open() has to run again before further
        // queries.
        dbHelper.close();
    }

    // Add an item to the cart
    public void insertCartItem(CartItem cartItem) {
        ContentValues values;
        CartItem existing;
        Long cartId;

        // Check whether the item already exists
        Cursor cursor = database.query(MySQLiteHelper.TABLE_CART, allColumns, MySQLiteHelper.COLUMN_CART_PRODUCT_ID+"=? AND "+MySQLiteHelper.COLUMN_CART_VARIANT_ID+"=? AND "+MySQLiteHelper.COLUMN_CART_IS_SET+"=?", new String[]{String.valueOf(cartItem.ProductId),String.valueOf(cartItem.VariantId),String.valueOf(0)}, null, null, null);
        // The lookup binds is_set to 0, so existing set rows are never merged into; a plain item
        // matches on product id and variant id together. Example: the cart holds product 7,
        // variant 3 with quantity 2; adding the same pair with quantity 1 updates that row to 3,
        // while variant 4 would insert a new row.
        if(cursor.getCount() > 0) {
            // The item already exists so increase its quantity only
            cursor.moveToFirst();
            // Only the first match is read; its stored name, price and variant name stay as they
            // are and only the quantity changes.
            existing = cursorToCartItem(cursor);
            values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_CART_QUANTITY, existing.Quantity+cartItem.Quantity);
            // The update targets the row id read back, not the product id.
            database.update(MySQLiteHelper.TABLE_CART, values, MySQLiteHelper.COLUMN_CART_ID + "=?", new String[]{String.valueOf(existing.Id)});
        } else {
            // The item does not exist so add it to the cart database
            values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_CART_PRODUCT_ID, cartItem.ProductId);
            values.put(MySQLiteHelper.COLUMN_CART_NAME, cartItem.Name);
            values.put(MySQLiteHelper.COLUMN_CART_PACKAGE, cartItem.Package);
            values.put(MySQLiteHelper.COLUMN_CART_PHOTO_URL, cartItem.PhotoUrl);
            // Price goes into a text column as plain decimal text, such as 12.50 rather than an
            // exponent form, and cursorToCartItem parses it back into a BigDecimal, so the scale
            // survives storage.
            values.put(MySQLiteHelper.COLUMN_CART_PRICE, cartItem.Price.toPlainString());
            values.put(MySQLiteHelper.COLUMN_CART_QUANTITY, cartItem.Quantity);
            // The integer column holds 1 for a set and 0 otherwise; the lookup above relies on 0,
            // and cursorToCartItem treats any value above 0 as a set.
            if (cartItem.IsSet) {
                values.put(MySQLiteHelper.COLUMN_CART_IS_SET, 1);
            } else {
                values.put(MySQLiteHelper.COLUMN_CART_IS_SET, 0);
            }
            values.put(MySQLiteHelper.COLUMN_CART_VARIANT_ID, cartItem.VariantId);
            values.put(MySQLiteHelper.COLUMN_CART_VARIANT_NAME, cartItem.VariantName);
            // The row's add time is the insert moment in milliseconds, not cartItem.AddTime;
            // getCartItems sorts on it.
            values.put(MySQLiteHelper.COLUMN_CART_ADD_TIME, new Date().getTime());
            // The returned row id becomes the cart_id of each subitem written below.
            cartId = database.insert(MySQLiteHelper.TABLE_CART, null, values);

            // If it is a set ...
            if (cartItem.IsSet) {

                // ... then add its subitems to the cart database
                for (int i = 0; i < cartItem.Subitems.size(); i++) {
                    // subitem.CartItemId is not read; the parent link comes from the new row id.
                    CartSubitem subitem = cartItem.Subitems.get(i);
                    values = new ContentValues();
                    values.put(MySQLiteHelper.COLUMN_SUBCART_CART_ID, cartId);
                    values.put(MySQLiteHelper.COLUMN_SUBCART_PRODUCT_ID, subitem.ProductId);
                    values.put(MySQLiteHelper.COLUMN_SUBCART_NAME, subitem.Name);
                    values.put(MySQLiteHelper.COLUMN_SUBCART_PACKAGE, subitem.Package);
                    values.put(MySQLiteHelper.COLUMN_SUBCART_PHOTO_URL, subitem.PhotoUrl);
                    values.put(MySQLiteHelper.COLUMN_SUBCART_VARIANT_ID, subitem.VariantId);
                    values.put(MySQLiteHelper.COLUMN_SUBCART_VARIANT_NAME, subitem.VariantName);
                    database.insert(MySQLiteHelper.TABLE_CARTSUB, null, values);
                }
            }
        }
        // The cursor is closed after either branch.
        cursor.close();
    }

    // Delete an item from the cart
    public void deleteCartItem(int id) {
        // Subitems go first, matched by cart_id; the schema has no foreign key, so nothing removes
        // them automatically. An id with no row deletes nothing.
        database.delete(MySQLiteHelper.TABLE_CARTSUB, MySQLiteHelper.COLUMN_SUBCART_CART_ID+"=?", new String[]{String.valueOf(id)});
        database.delete(MySQLiteHelper.TABLE_CART, MySQLiteHelper.COLUMN_CART_ID+"=?", new String[]{String.valueOf(id)});
    }

    // Return a list of items from the cart
    public ArrayList<CartItem> getCartItems() {
        ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
        CartItem cartItem;
        CartSubitem cartSubitem;

        // Get items
        Cursor cursor = database.query(MySQLiteHelper.TABLE_CART,
                allColumns, null, null, null, null, MySQLiteHelper.COLUMN_CART_ADD_TIME);
        // Rows arrive ordered by add_time, oldest first. An empty cart gives an empty list: on an
        // empty cursor isAfterLast is already true, so the loop never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // Get subitems
            cartItem = cursorToCartItem(cursor);
            // Only sets query subcart; other items keep the empty Subitems list from the CartItem
            // constructor.
            if (cartItem.IsSet) {
                // Ordering by subcart id returns components in the order insertCartItem wrote
                // them.
                Cursor cursorSub = database.query(MySQLiteHelper.TABLE_CARTSUB,
                        allColumnsSub, MySQLiteHelper.COLUMN_SUBCART_CART_ID+"=?", new String[]{String.valueOf(cartItem.Id)}, null, null, MySQLiteHelper.COLUMN_SUBCART_ID);
                cursorSub.moveToFirst();
                while (!cursorSub.isAfterLast()) {
                    cartSubitem = cursorToCartSubitem(cursorSub);
                    cartItem.Subitems.add(cartSubitem);
                    cursorSub.moveToNext();
                }
                // Each inner cursor is closed before the next row, so at most one stays open at a
                // time.
                cursorSub.close();
            }
            cartItems.add(cartItem);
            cursor.moveToNext();
        }
        cursor.close();
        return cartItems;
    }

    // Parse data to cart item object
    private CartItem cursorToCartItem(Cursor cursor) {
        CartItem cartItem = new CartItem();
        // Reads by fixed index, matching the allColumns order.
        cartItem.Id = cursor.getInt(0);
        cartItem.ProductId = cursor.getInt(1);
        cartItem.Name = cursor.getString(2);
        cartItem.Package = cursor.getString(3);
        cartItem.PhotoUrl = cursor.getString(4);
        // Parses the text written by insertCartItem; "12.50" becomes 12.50 with scale 2.
        cartItem.Price = new BigDecimal(cursor.getString(5));
        cartItem.Quantity = cursor.getInt(6);
        // Any positive stored value counts as a set.
        if (cursor.getInt(7) > 0) {
            cartItem.IsSet = true;
        } else {
            cartItem.IsSet = false;
        }
        cartItem.VariantId = cursor.getInt(8);
        cartItem.VariantName = cursor.getString(9);
        // Stored milliseconds become a Date again.
        cartItem.AddTime = new Date(cursor.getLong(10));
        return cartItem;
    }

    // Parse data to cart subitem object
    private CartSubitem cursorToCartSubitem(Cursor cursor) {
        CartSubitem cartSubitem = new CartSubitem();
        // Indices follow the allColumnsSub order.
        cartSubitem.Id = cursor.getInt(0);
        cartSubitem.CartItemId = cursor.getInt(1);
        cartSubitem.ProductId = cursor.getInt(2);
        cartSubitem.Name = cursor.getString(3);
        cartSubitem.Package = cursor.getString(4);
        cartSubitem.PhotoUrl = cursor.getString(5);
        cartSubitem.VariantId = cursor.getInt(6);
        cartSubitem.VariantName = cursor.getString(7);
        return cartSubitem;
    }
}
