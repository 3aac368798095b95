/*
 * Lists the cart stored in the local SQLite data source, shows its total in Polish złoty and hands
 * the cart to a web checkout page. The data source is opened in onCreate and onResume and closed
 * in onPause. updateCart reloads the items from it on every resume and after every swipe-dismiss.
 * Checkout encodes each item into a comma-separated string, passes it to Api.getCheckoutUrl and
 * opens the result with an ACTION_VIEW intent.
 */
package pl.melderel.shopapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import pl.melderel.shopapp.adapters.CartListAdapter;
import pl.melderel.shopapp.api.Api;
import pl.melderel.shopapp.data.CartItem;
import pl.melderel.shopapp.sqlite.CartDataSource;

public class CartActivity extends BaseActivity {

    private ArrayList<CartItem> items;
    private CartListAdapter listAdapter;
    private CartDataSource datasource;



    /**
     * Attached only while the cart has items, and it checks the size again itself. The checkout
     * event logs the formatted total shown on screen.
     */
    private View.OnClickListener checkoutListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (items.size() > 0){
                TextView tv = (TextView)findViewById(R.id.cart_sum);
                sendEventCheckout(tv.getText().toString());

                // A set item is written as its product id, "z", its quantity, then "w" and a
                // variant id for each subitem. Any other item is written as variant id, "x",
                // quantity. A set with product 7, quantity 2 and subitem variants 11 and 12,
                // followed by variant 30 with quantity 1, gives "7z2w11w12,30x1".
                String itemsstring = "";
                for (int i = 0; i < items.size(); i++) {
                    CartItem item = items.get(i);
                    if (item.IsSet) {
                        itemsstring += String.valueOf(item.ProductId) + "z" + String.valueOf(item.Quantity);
                        for (int j=0; j < item.Subitems.size(); j++) {
                            itemsstring += "w" + String.valueOf(item.Subitems.get(j).VariantId);
                        }
                        itemsstring += ",";
                    } else {
                        itemsstring += String.valueOf(item.VariantId) + "x" + String.valueOf(item.Quantity) + ",";
                    }
                }
                // Drops the trailing comma. The string cannot be empty here, because the list
                // holds at least one item.
                itemsstring = itemsstring.substring(0,itemsstring.length() - 1);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Api.getCheckoutUrl(itemsstring)));
                startActivity(i);
            }
        }

    };

    public CartActivity(){
        viewId = BaseActivity.CART_VIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        initBaseActivity(false);

        datasource = new CartDataSource(this);
        datasource.open();
        items = new ArrayList<>();
        ListView cartListView = (ListView)findViewById(R.id.product_list);
        listAdapter = new CartListAdapter(this, items);

        // Items are deleted from the database by Id while the in-memory list stays unchanged, so
        // each position still points to its item. updateCart then rebuilds the list from the
        // database.
        SwipeDismissAdapter adapter = new SwipeDismissAdapter(listAdapter, new OnDismissCallback() {
            @Override
            public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {

                for (int position : reverseSortedPositions) {
                    datasource.deleteCartItem(items.get(position).Id);
                }
                updateCart();
            }
        });
        adapter.setAbsListView(cartListView);
        cartListView.setAdapter(adapter);
    }

    private void updateCart(){
        items.clear();
        items.addAll(datasource.getCartItems());
        listAdapter.notifyDataSetChanged();

        // BigDecimal keeps the sum of price times quantity exact; a price of 19.99 with quantity 3
        // adds 59.97.
        BigDecimal sum = new BigDecimal(0);
        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);
            sum = sum.add(item.Price.multiply(new BigDecimal(item.Quantity)));
        }

        TextView tv = (TextView)findViewById(R.id.cart_sum);
        if (tv != null)
            tv.setText(NumberFormat.getCurrencyInstance(new Locale("pl", "PL")).format(sum));

        Button b = (Button)findViewById(R.id.checkout);
        if (b != null) {
            // An empty cart greys the button and removes its listener, so it cannot start a
            // checkout.
            if (items.size() > 0) {
                b.setBackgroundResource(R.color.primary);
                b.setOnClickListener(checkoutListner);
            } else {
                b.setBackgroundResource(R.drawable.button_gray);
                b.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened here because onPause closes it, and updateCart needs it open to read the cart.
        datasource.open();
        updateCart();
    }

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenView("Koszyk");
    }


}
