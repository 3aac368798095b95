/*
 * Acts as the hot deals screen: a grid of products fetched through the API, with the toolbar
 * search enabled. Tapping a product opens ProductActivity with its id and name. The activity binds
 * itself as the products callback before the request, and the success and error callbacks hide the
 * progress bar again.
 */
package pl.melderel.shopapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import pl.melderel.shopapp.adapters.ProductListAdapter;
import pl.melderel.shopapp.api.IApiProductsCallback;
import pl.melderel.shopapp.data.Product;

public class MainActivity extends BaseActivity implements IApiProductsCallback{

    private ArrayList<Product> products;
    private ProductListAdapter listAdapter;
    private GridView productListView;

    public MainActivity(){
        viewId = BaseActivity.HOTDEALS_VIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // true enables the search menu in onCreateOptionsMenu; the other screens shown pass false.
        initBaseActivity(true);

        View pushView = findViewById(R.id.push_view);
        if (pushView != null)
            pushView.setVisibility(View.GONE);

        // getSupportActionBar is non-null here only because initBaseActivity has already installed
        // the toolbar as the action bar.
        restoreActionBar(getString(R.string.title_activity_main));

        products = new ArrayList<>();
        productListView = (GridView)findViewById(R.id.product_list);
        listAdapter = new ProductListAdapter(this, products);
        productListView.setAdapter(listAdapter);


        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product item = products.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("product_id", item.Id);
                bundle.putString("product_name", item.Name);

                Intent intent = new Intent(MainActivity.this, ProductActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        api.bindProductsCallback(this);
        setProgressVisibility(true);
        api.getProducts(148, 0, 0, 0);
    }

    @Override
    public void getProductsSuccess(ArrayList<Product> data, int totalitems) {
        // The adapter wraps this same list, so it is refilled in place. The change notice is
        // posted to the UI thread.
        products.clear();
        products.addAll(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });

        setProgressVisibility(false);
    }

    @Override
    public void getProductsError() {
        Snackbar.make(productListView, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setProgressVisibility(false);
    }

    public void restoreActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, including a return from another screen.
        sendScreenView("Ekran główny");
    }

}
