/*
 * Provides the common base for the shop's screens: it creates the API client and the analytics
 * instance, hands incoming search intents to SearchDialogActivity, and wires the toolbar to a
 * RecyclerView navigation drawer. Subclasses set viewId in their constructor, call setContentView
 * and then initBaseActivity, whose flag decides whether the options menu gets the search view. A
 * tap on a drawer row becomes a screen index, and onNavigationDrawerItemSelected starts the
 * matching activity unless it is the current one. Pending API requests are cancelled in onPause,
 * and helper methods log screens and cart events to Firebase Analytics.
 */
package pl.melderel.shopapp;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import pl.melderel.shopapp.adapters.DrawerRecyclerViewAdapter;
import pl.melderel.shopapp.api.Api;

public class BaseActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Created in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    protected Api api = null;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Set only by initBaseActivity and read when the options menu is built, so initBaseActivity
     * must run in onCreate for the search view to appear.
     */
    private boolean showMenu = false;
    private Toolbar toolbar = null;
    RecyclerView mRecyclerView;
    protected static final int HOTDEALS_VIEW = 0;
    protected static final int CATEGORY_VIEW = 1;
    protected static final int PRODUCENT_VIEW = 2;
    protected static final int CART_VIEW = 3;
    protected static final int ABOUT_VIEW = 4;

    protected static final int PRODUCTS_VIEW = 10;
    protected static final int PRODUCTS_BY_CAT_VIEW = 11;
    protected static final int PRODUCTS_BY_PROD_VIEW = 12;
    protected static final int PRODUCT_VIEW = 20;
    protected static final int PRODUCT_BY_CAT_VIEW = 21;
    protected static final int PRODUCT_BY_PROD_VIEW = 22;


    /**
     * Each subclass sets this in its constructor to one of the constants above; -1 matches none of
     * them, so no drawer entry is skipped.
     */
    protected int viewId = -1;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new Api(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // An intent with ACTION_SEARCH or ACTION_VIEW is not shown on this screen. Its query, read
        // from SearchManager.QUERY for a search and from the "query" extra for a view, is passed
        // on under "query" to SearchDialogActivity, and this instance finishes.
        Intent queryIntent = getIntent();
        if (Intent.ACTION_SEARCH.equals(queryIntent.getAction())){
            Intent activityIntent = new Intent(this, SearchDialogActivity.class);
            activityIntent.setAction(Intent.ACTION_SEARCH);
            activityIntent.putExtra("query", queryIntent.getStringExtra(SearchManager.QUERY));
            startActivity(activityIntent);
            finish();
        } else if (Intent.ACTION_VIEW.equals(queryIntent.getAction())){
            Intent activityIntent = new Intent(this, SearchDialogActivity.class);
            activityIntent.setAction(Intent.ACTION_VIEW);
            activityIntent.putExtra("query", queryIntent.getStringExtra("query"));
            startActivity(activityIntent);
            finish();
        }
    }



    /**
     * INVISIBLE keeps the bar's layout space. Layouts without a progressBar view are ignored.
     */
    public void setProgressVisibility(boolean visible){
        View pv = findViewById(R.id.progressBar);
        if (pv != null) {
            if (visible)
                pv.setVisibility(View.VISIBLE);
            else
                pv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout. A
     * layout without the RecyclerView gets only the toolbar, with no drawer list, toggle or Drawer
     * reference.
     */
    protected void initBaseActivity(boolean canShowSearch){
        showMenu = canShowSearch;
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.setSupportActionBar(toolbar);



        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
            // TITLES and ICONS must keep the same order and length as the cases in
            // onNavigationDrawerItemSelected, since one index picks a row's label, icon and target
            // screen.
            String[] TITLES= new String[]{getString(R.string.title_activity_hotdeals),
                    getString(R.string.title_activity_category),
                    getString(R.string.title_activity_producer),
                    getString(R.string.title_activity_cart),
                    getString(R.string.title_activity_about)};

            int[] ICONS = new int[]{R.drawable.ic_deals,
                    R.drawable.ic_catategory,
                    R.drawable.ic_producer,
                    R.drawable.ic_cart,
                    R.drawable.ic_about};
            mAdapter = new DrawerRecyclerViewAdapter(TITLES, ICONS);
            mRecyclerView.setAdapter(mAdapter);

            // onSingleTapUp returns true, so the detector reports true only on the up event of a
            // single tap. Drags over the list are not treated as selections.
            final GestureDetector mGestureDetector = new GestureDetector(BaseActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });

            mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {

                    View child = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                    // Only taps that land on a child are intercepted, so the list still scrolls.
                    // Returning true consumes the tap.
                    if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                        Drawer.closeDrawers();
                        // The adapter position is shifted down by one. The child at position 0
                        // becomes -1, which no switch case handles; the child at position 3
                        // becomes 2 and opens ProducentActivity.
                        int position = rv.getChildPosition(child) - 1;
                        onNavigationDrawerItemSelected(position);
                        return true;
                    }


                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            }); // Recycler View Touch Listener ENDS Here

            mLayoutManager = new LinearLayoutManager(BaseActivity.this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Assigned only here, so Drawer stays null when the layout has no RecyclerView;
            // onKeyDown checks for that.
            Drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerToggle = new ActionBarDrawerToggle(BaseActivity.this, Drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                }
            };

            // Using the toggle as the drawer listener keeps the toolbar's drawer icon in step with
            // the drawer. syncState sets the icon's first state.
            Drawer.setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onPause() {
        // Stops requests started by a screen as it leaves the foreground. Subclasses that override
        // onPause must still call super to keep this.
        if (api != null)
            api.cancelRequests();
        super.onPause();
    }

    protected void sendScreenView(String screenname){
        mFirebaseAnalytics.setCurrentScreen(this, screenname,null);

    }

    /**
     * The total is logged under a plain "price" key, as the display text the caller passes.
     */
    protected void sendEventCheckout(String totalamount){
        Bundle params = new Bundle();
        params.putString("price", totalamount);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    protected void sendEventAddToCart(String itemname){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemname);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only screens that passed true to initBaseActivity get this menu. The SearchView is bound
        // to the searchable configuration for this activity's component.
        if (showMenu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.default_activity_actions, menu);

            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView =
                    (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer and consumes the key. Only when the drawer is closed
        // does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(Drawer != null && Drawer.isDrawerOpen(mRecyclerView)){
                Drawer.closeDrawer(mRecyclerView);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        switch (position){
            case 0:
                if (viewId != HOTDEALS_VIEW) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                break;
            case 1:
                if (viewId != CATEGORY_VIEW) {
                    Intent intent = new Intent(this, CategoryActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
                if (viewId != PRODUCENT_VIEW) {
                    Intent intent = new Intent(this, ProducentActivity.class);
                    startActivity(intent);
                }
                break;
            case 3:
                if (viewId != CART_VIEW) {
                    Intent intent = new Intent(this, CartActivity.class);
                    startActivity(intent);
                }
                break;
            case 4:
                if (viewId != ABOUT_VIEW) {
                    Intent intent = new Intent(this, AboutActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

}
