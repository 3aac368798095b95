/*
 * Runs a product search from a search intent and shows the results in a grid that loads further
 * pages on scroll. ACTION_SEARCH and ACTION_VIEW intents are handled the same way: queries of
 * three or more characters start at page one, and shorter ones bring the search box back. The api
 * reports through several callbacks: getPages sets the page limit, getProductsSuccess appends
 * results and moves to the next page, and getFoundQuery and getCorrectedQuery show notes about the
 * query. Choosing a suggested correction starts a fresh instance of this activity with ACTION_VIEW
 * and closes the current one.
 */
package pl.melderel.shopapp;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

import pl.melderel.shopapp.adapters.ProductListAdapter;
import pl.melderel.shopapp.api.Api;
import pl.melderel.shopapp.api.IApiSearchCallback;
import pl.melderel.shopapp.data.Product;

public class SearchDialogActivity extends AppCompatActivity implements IApiSearchCallback {

    private GridView productListView;
    private ProductListAdapter listAdapter;
    private ArrayList<Product> products;

    private boolean isLoading;
    /**
     * Next page to request, counted from 1. It goes up after every successful reply, including an
     * empty one.
     */
    private int page = 1;
    private int limit = 50;
    /**
     * Upper page limit, set by getPages. It starts at 1, so only page one can be requested before
     * the api reports the real number.
     */
    private int maxpages = 1;

    private String query;
    private Api api;
    private View footerView = null;
    private View headerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        api = new Api(this);
        query = "";

        isLoading = false;

        setContentView(R.layout.activity_search_dialog);

        products = new ArrayList<>();
        productListView = (GridView)findViewById(R.id.search_list);
        listAdapter = new ProductListAdapter(SearchDialogActivity.this, products);
        productListView.setAdapter(listAdapter);

        productListView.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses >= and checks isLoading here, so one visible end of the list triggers at
                // most one request at a time.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading && totalItemCount!=0)
                {
                    loadData(page, limit);
                }
            }
        });

        productListView.setOnItemClickListener(new OnItemClickListener() {
           public void onItemClick(AdapterView parent, View v, int pos, long id) {
                Product data = products.get(pos);
                Bundle extras = new Bundle();
                extras.putInt("product_id", data.Id);
                extras.putString("product_name", data.Name);

                Intent activity = new Intent(SearchDialogActivity.this, ProductActivity.class);
                activity.putExtras(extras);
                startActivity(activity);
            }
        });

        api.bindSearchCallback(this);

        Intent intent = getIntent();

        // ACTION_SEARCH comes from the search box, and ACTION_VIEW comes from the corrected-query
        // button in getCorrectedQuery. Both branches apply the same rule of more than two
        // characters.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            if(query.length() > 2){
                clearProducts();
                page = 1;
                loadData(page, limit);
            } else {
                Snackbar.make(productListView, "Zapytanie musi mieć więcej niż 2 znaki.", Snackbar.LENGTH_LONG).show();
                onSearchRequested();
            }
        } else {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                query = intent.getStringExtra(SearchManager.QUERY);
                if(query.length() > 2){
                    clearProducts();
                    page = 1;
                    loadData(page, limit);
                } else {
                    Snackbar.make(productListView, "Zapytanie musi mieć więcej niż 2 znaki.", Snackbar.LENGTH_LONG).show();
                    onSearchRequested();
                }
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        // The title is set to query after the intent has been read. It stays empty when the intent
        // carried neither action.
        actionBar.setTitle(query);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * The parameters shadow the page and limit fields, and callers pass the field values. Requests
     * past maxpages are skipped silently.
     */
    private void loadData(int page, int limit){
        if(page <= maxpages){
            setFooterLoader(true);
            isLoading = true;
            api.getSearchProducts(query, page, limit);
        }
    }

    @Override
    public void getProductsSuccess(ArrayList<Product> products) {
        // An empty page shows a no-results message and reopens the search box. The page counter
        // still advances below.
        if(!products.isEmpty()){
            this.products.addAll(products);

            runOnUiThread(new Runnable() {
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
        } else {
            Snackbar.make(productListView, "Brak wyników dla: " + query, Snackbar.LENGTH_LONG).show();
            onSearchRequested();
        }

        setFooterLoader(false);
        isLoading = false;
        page++;
    }

    @Override
    public void getPages(int pages) {
        this.maxpages = pages;
    }

    @Override
    public void getFoundQuery(String query) {
        // The note about which query was used appears only for the first page's reply, not for
        // later scroll loads.
        if(page == 1){
            Snackbar.make(productListView, "Wyświetlono wyniki dla: " + query, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void getProductsError() {
        Snackbar.make(productListView, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setFooterLoader(false);
        isLoading = false;
    }

    @Override
    public void getCorrectedQuery(final String query) {
        // Removes the toolbar's shadow on Lollipop and later, so the suggestion button shown below
        // it has no shadow line between them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
            toolbar.setElevation(0);
        }

        Button correctedButton = (Button) findViewById(R.id.textViewCorrected);
        correctedButton.setText("Spróbuj poszukać: " + query);
        correctedButton.setVisibility(View.VISIBLE);

        correctedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SearchDialogActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                // The corrected query is passed as an ACTION_VIEW intent, and finish() removes
                // this result screen, so back does not return to the old query.
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                finish();
            }
        });
    }

    private void clearProducts(){
        this.products.clear();
        this.products.addAll(products);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_activity_actions, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // Connects the toolbar's search view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back.
                this.onBackPressed();
                break;

            default:
                break;

        }
        // Returns true for every item, so any menu selection counts as handled here.
        return true;
    }

    public void setFooterLoader(boolean on) {
        if (on){
            // Footer per poter caricare una nuova lista
            if (footerView!=null) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0,0,0,0);
            }
        }
        else{
            if (footerView!=null) {
                // Negative top padding equal to the footer's height collapses it before it is set
                // to GONE.
                footerView.setPadding(0, footerView.getHeight() * -1, 0, 0);
                footerView.setVisibility(View.GONE);
            }
        }
    }
}
