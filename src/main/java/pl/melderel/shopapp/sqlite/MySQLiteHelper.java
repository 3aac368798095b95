/*
 * Defines the table names, column names and create statements for the cart and subcart tables, and
 * lets SQLiteOpenHelper run them: onCreate builds both tables in a new database file, and
 * onUpgrade runs when the file's stored version is lower than DATABASE_VERSION. CartDataSource
 * builds its queries from these constants, so adding or reordering columns here must be matched by
 * its column arrays and cursor indices.
 */
package pl.melderel.shopapp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Database helper
public class MySQLiteHelper extends SQLiteOpenHelper {

    // Attributes
    public static final String TABLE_CART = "cart";
    /**
     * Both tables reuse the names id, product_id, name, package, photo_url, variant_id and
     * variant_name; each query names one table, so the overlap does not clash.
     */
    public static final String COLUMN_CART_ID = "id";
    public static final String COLUMN_CART_PRODUCT_ID = "product_id";
    public static final String COLUMN_CART_NAME = "name";
    public static final String COLUMN_CART_PACKAGE = "package";
    public static final String COLUMN_CART_PHOTO_URL = "photo_url";
    public static final String COLUMN_CART_PRICE = "price";
    public static final String COLUMN_CART_QUANTITY = "quantity";
    public static final String COLUMN_CART_IS_SET = "is_set";
    public static final String COLUMN_CART_VARIANT_ID = "variant_id";
    public static final String COLUMN_CART_VARIANT_NAME = "variant_name";
    public static final String COLUMN_CART_ADD_TIME = "add_time";
    /**
     * Each subcart row belongs to a cart row through cart_id, which is filled with that row's cart
     * id.
     */
    public static final String TABLE_CARTSUB = "subcart";
    public static final String COLUMN_SUBCART_ID = "id";
    public static final String COLUMN_SUBCART_CART_ID = "cart_id";
    public static final String COLUMN_SUBCART_PRODUCT_ID = "product_id";
    public static final String COLUMN_SUBCART_NAME = "name";
    public static final String COLUMN_SUBCART_PACKAGE = "package";
    public static final String COLUMN_SUBCART_PHOTO_URL = "photo_url";
    public static final String COLUMN_SUBCART_VARIANT_ID = "variant_id";
    public static final String COLUMN_SUBCART_VARIANT_NAME = "variant_name";

    // Initial parameters
    private static final String DATABASE_NAME = "shopapp.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files that carry the
     * old number.
     */
    private static final int DATABASE_VERSION = 2;

    // SQL instructions
    private static final String CART_CREATE = "create table " + TABLE_CART
            + "(" + COLUMN_CART_ID + " integer primary key autoincrement, "+COLUMN_CART_PRODUCT_ID+" integer not null,"+COLUMN_CART_NAME+" text not null,"+COLUMN_CART_PACKAGE+" text not null,"+COLUMN_CART_PHOTO_URL+" text not null,"+COLUMN_CART_PRICE+" text not null,"+COLUMN_CART_QUANTITY+" integer not null,"+COLUMN_CART_IS_SET+" integer not null,"+COLUMN_CART_VARIANT_ID+" integer,"+COLUMN_CART_VARIANT_NAME+" text, "+COLUMN_CART_ADD_TIME+" integer not null);";
    /**
     * Unlike cart, subcart requires variant_id and variant_name; cart_id is a plain integer with
     * no foreign key.
     */
    private static final String CARTSUB_CREATE = "create table " + TABLE_CARTSUB
            + "(" + COLUMN_SUBCART_ID + " integer primary key autoincrement, "+COLUMN_SUBCART_CART_ID+" integer not null,"+COLUMN_SUBCART_PRODUCT_ID+" integer not null,"+COLUMN_SUBCART_NAME+" text not null,"+COLUMN_SUBCART_PACKAGE+" text not null,"+COLUMN_SUBCART_PHOTO_URL+" text not null,"+COLUMN_SUBCART_VARIANT_ID+" integer not null,"+COLUMN_SUBCART_VARIANT_NAME+" text not null);";

    // Constructor
    public MySQLiteHelper(Context context) {
        // A null factory gives the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Create database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs once, when the database file is first created.
        database.execSQL(CART_CREATE);
        database.execSQL(CARTSUB_CREATE);
    }

    // Upgrade database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1 the cart table is dropped and rebuilt without copying rows, so its
        // contents are lost; for oldVersion 2 or above this method does nothing.
        if(oldVersion < 2) {
            // Removes a categories table if present; the current schema has none.
            db.execSQL("drop table if exists categories;");
            db.execSQL("drop table if exists "+TABLE_CART+";");
            db.execSQL(CART_CREATE);
            // subcart is created without a preceding drop.
            db.execSQL(CARTSUB_CREATE);
        }
    }
}
