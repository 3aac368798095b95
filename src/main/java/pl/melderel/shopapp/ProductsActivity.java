/*
 * Shows a paged grid of products for one category or producer, with a drill-down path through
 * subcategories. The path arrays work as a stack: picking a subcategory pushes a level, the back
 * key pops one, and every change goes through loadProducts(), which resets paging and asks api for
 * page one plus the subcategories of the current node. The api answers through getProductsSuccess
 * and getCategoriesSuccess, which append results, work out the page count and refresh the caption
 * on the subcategory button. Scrolling to the end of the grid fetches further pages through
 * loadPage, and the loading flag keeps to one request at a time. The subcategory button and the
 * list frame slide up or back together, following the scroll direction reported by the observable
 * scroll callbacks.
 */
package pl.melderel.shopapp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import pl.melderel.shopapp.adapters.ProductListAdapter;
import pl.melderel.shopapp.adapters.SubcategoryListAdapter;
import pl.melderel.shopapp.api.IApiCategoriesCallback;
import pl.melderel.shopapp.api.IApiProductsCallback;
import pl.melderel.shopapp.data.Category;
import pl.melderel.shopapp.data.Product;

public class ProductsActivity extends BaseActivity implements
        IApiProductsCallback, IApiCategoriesCallback,
        ObservableScrollViewCallbacks  {

    private Toolbar mToolbar;
    private Scrollable mScrollable;

    private ListView categoryListView;
    private GridView productListView;
    private FrameLayout productListViewFrame;
    private SubcategoryListAdapter categoryListAdapter;
    private ProductListAdapter listAdapter;

    private ArrayList<Product> products;
    private ArrayList<Category> categories;

    private Button mbSubcategories;
    private Button mbShowCategory;

    /**
     * Subcategory highlighted in the open list but not yet applied, with its name in tempCatName.
     * A value of 0 means none is picked, and only the show-category button turns a pick into a new
     * path level.
     */
    private int tempCatId = 0;
    private String tempCatName = "";
    /**
     * Producer filter taken from the launch extras. A value of 0 means no filter, and any value
     * above 0 makes loadProducts fetch categories with getCategoriesByProducent.
     */
    private int producentId = 0;

    boolean isCategoryVisible = false;
    /**
     * True while a products request is in flight, so that onScroll cannot start a second request
     * for the same page.
     */
    private boolean loading = false;
    /**
     * Next page to request, counted from 1. It goes up by one after each successful products
     * reply.
     */
    private int page = 1;
    private int pagesize = 50;
    private int totalpages = 1;
    /**
     * Total product count from the first page's reply. The value -1 means not yet known, and
     * updatePathCount then shows no number.
     */
    private int totalitems = -1;

    /**
     * Stack of category ids, with the root at index 0 and the current node at pathIndex. pathName
     * holds the matching captions, and initPath sizes both for ten levels.
     */
    private int[] path;
    private String[] pathName;
    private int pathIndex;

    private View footerView = null;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // UP hides the button strip and DOWN brings it back. Each move happens only when the strip
        // is fully at the opposite end, so a half-finished animation is never restarted.
        if (scrollState == ScrollState.UP) {
            if (toolbarIsShown()) {
                hideToolbar();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (toolbarIsHidden()) {
                showToolbar();
            }
        }
    }

    private boolean toolbarIsShown() {
        // The strip counts as shown only at exactly 0 translation and as hidden only at exactly
        // minus its height. Positions in between, during an animation, match neither state.
        return ViewHelper.getTranslationY(mbSubcategories) == 0;
    }

    private boolean toolbarIsHidden() {
        return ViewHelper.getTranslationY(mbSubcategories) == -mbSubcategories.getHeight();
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-mbSubcategories.getHeight());
    }

    private void moveToolbar(float toTranslationY) {
        // Returns early when the strip is already at the target, so no 200 ms animation of zero
        // distance is started.
        if (ViewHelper.getTranslationY(mbSubcategories) == toTranslationY) {
            return;
        }
        // The animation starts from the current translation. For example, with a button 48 px
        // high, hiding animates from 0 to -48.
        ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(mbSubcategories), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(mbSubcategories, translationY);
                // The product frame gets the same translation as the button, so the grid slides up
                // into the space the button leaves and no gap opens.
                ViewHelper.setTranslationY(productListViewFrame, translationY);
            }
        });
        animator.start();
    }

    public ProductsActivity(){
        // Sets the inherited viewId in the constructor, so it is already in place when
        // BaseActivity code runs during onCreate.
        viewId = BaseActivity.PRODUCTS_VIEW;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        initBaseActivity(true);

        productListViewFrame = (FrameLayout)findViewById(R.id.product_list_frame);

        mbSubcategories = (Button)findViewById(R.id.but_subcategories);
        mbSubcategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subcategory panel opens only when the current node has subcategories loaded.
                if(categories.size() > 0) showCategories(true);
            }
        });

        mbShowCategory = (Button)findViewById(R.id.but_show_category);
        mbShowCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen subcategory is applied only when one was picked. Either way the panel
                // closes.
                if(tempCatId > 0) loadProducts(tempCatId, tempCatName);
                showCategories(false);
            }
        });

        mToolbar = (Toolbar)findViewById(R.id.tool_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mToolbar.setElevation(0);
        }

        products = new ArrayList<>();
        productListView = (GridView)findViewById(R.id.product_list);
        mScrollable = (Scrollable) productListView;
        mScrollable.setScrollViewCallbacks(this);
        listAdapter = new ProductListAdapter(ProductsActivity.this, products);
        productListView.setAdapter(listAdapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.list_item_loading, null);
        // The loading footer starts out collapsed and hidden.
        setFooterLoader(false);

        productListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int pos, long id) {
                Product data = products.get(pos);
                Bundle extras = new Bundle();
                // ProductActivity receives the tapped product's id and name under the keys
                // product_id and product_name.
                extras.putInt("product_id", data.Id);
                extras.putString("product_name", data.Name);

                Intent activity = new Intent(ProductsActivity.this, ProductActivity.class);
                activity.putExtras(extras);
                startActivity(activity);
            }
        });

        api.bindProductsCallback(this);

        categories = new ArrayList<>();
        categoryListView = (ListView)findViewById(R.id.category_list);

        categoryListAdapter = new SubcategoryListAdapter(ProductsActivity.this, categories);
        categoryListView.setAdapter(categoryListAdapter);

        categoryListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int pos, long id) {
                Category data = categories.get(pos);
                tempCatId = data.Id;
                tempCatName = data.Name;
                // A tap only highlights the subcategory and remembers it. Products load only after
                // the show-category button is pressed.
                categoryListAdapter.setSelected(data.Id);
                categoryListAdapter.notifyDataSetChanged();
            }
        });

        productListView.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item of a non-empty grid is visible. loadPage then decides
                // whether another request is allowed.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0)
                {
                    loadPage();
                }
            }
        });

        api.bindCategoriesCallback(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key. A category id of 0 therefore means the
            // screen was opened for a producer, whose name becomes the title.
            int categoryId = extras.getInt("category_id");
            String categoryName = extras.getString("category_name");

            producentId = extras.getInt("producent_id");
            String producentName = extras.getString("producent_name");

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            if(categoryId > 0){
                actionBar.setTitle(categoryName);
                sendScreenView("Lista produktów: " + categoryName);
            } else {
                actionBar.setTitle(producentName);
                sendScreenView("Lista produktów: " + producentName);
            }

            // The path and the first load are set up only when extras are present. Without extras,
            // path stays null.
            initPath(categoryId);
        }
    }

    private void initPath(int categoryId){
        path = new int[10];
        pathName = new String[10];
        pathIndex = 0;

        path[pathIndex] = categoryId;
        // The root level always carries the all-products caption, whatever category id started the
        // screen.
        pathName[pathIndex] = getResources().getString(R.string.all_products);

        // Passing -1 shows the caption without a count until the first page reports numrows.
        updatePathCount(-1);
        loadProducts();
    }

    private void loadPage(){
        // Pages past totalpages are never requested. Before the first reply, totalpages is 1 and
        // loading is already true, so scrolling cannot send a duplicate request for page one.
        if (!loading && (page <= totalpages)) {
            loading = true;

            setFooterLoader(true);
            api.getProducts(path[pathIndex], producentId, page, pagesize);
        }
    }

    public void setFooterLoader(boolean on) {
        if (on) {
            // Footer per poter caricare una nuova lista
            if (footerView!=null) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0,0,0,0);
            }
        } else {
            if (footerView!=null) {
                // Negative top padding equal to the footer's height collapses it, and GONE then
                // removes it from layout.
                footerView.setPadding(0, footerView.getHeight() * -1, 0, 0);
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private void loadProducts(){
        // Resets paging to its not-yet-known state, so the reply for the new node is handled as
        // page one.
        page = 1;
        totalpages = 1;
        totalitems = -1;

        loading = true;

        products.clear();
        listAdapter.notifyDataSetChanged();

        setProgressVisibility(true);
        api.getProducts(path[pathIndex], producentId, page, pagesize);

        // Any pending subcategory pick belongs to the old node, so it is cleared along with the
        // category list.
        tempCatId = 0;
        tempCatName = "";
        categoryListAdapter.setSelected(0);

        categories.clear();
        categoryListAdapter.notifyDataSetChanged();

        if(producentId > 0){
            api.getCategoriesByProducent(producentId, path[pathIndex]);
        } else {
            api.getCategories(path[pathIndex]);
        }
    }

    private void loadProducts(int categoryId, String categoryName){
        // Pending requests for the old node are cancelled first, so their late replies cannot mix
        // into the new node's lists.
        api.cancelRequests();
        pathIndex++;
        path[pathIndex] = categoryId;
        pathName[pathIndex] = categoryName;

        updatePathCount(-1);
        loadProducts();
    }

    private void updatePathCount(int count){
        // A count of -1 or less leaves out the count. For example, a caption of Shoes with count
        // 120 becomes SHOES (120), and gains the change suffix when subcategories exist.
        String caption = (count >= 0)? pathName[pathIndex] + " (" + String.valueOf(count) + ")" : pathName[pathIndex];
        caption = caption.toUpperCase();

        if(categories.size() > 0) caption += " - zmień...";
        mbSubcategories.setText(caption);
    }

    private void updatePathCount(){
        // Uses totalitems, which is still -1 if the categories reply arrives before the first
        // products page. In that case the caption shows no count.
        updatePathCount(totalitems);
    }

    private void showCategories(boolean status){
        isCategoryVisible = status;
        // The panel and the button strip trade places: exactly one of them is visible at any time.
        if(isCategoryVisible){
            findViewById(R.id.lsubcategories).setVisibility(View.VISIBLE);
            findViewById(R.id.but_subcategories).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.lsubcategories).setVisibility(View.INVISIBLE);
            findViewById(R.id.but_subcategories).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open subcategory panel, then climbs one path level. Only at the
            // root does it fall through to the default back behaviour.
            if(isCategoryVisible){
                showCategories(false);
                return true;
            } else {
                if (pathIndex != 0) {
                    api.cancelRequests();
                    pathIndex--;
                    updatePathCount(-1);
                    // The strip is brought back before reloading, because the new list starts
                    // scrolled to the top.
                    if(toolbarIsHidden()) showToolbar();
                    loadProducts();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getProductsSuccess(ArrayList<Product> results, int numrows) {
        // Results are appended, so page N adds to pages 1 through N-1. loadProducts is what clears
        // the list for a new node.
        this.products.addAll(results);

        runOnUiThread(new Runnable() {
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });

        if(page == 1){
            totalitems = numrows;
            updatePathCount(numrows);

            // The page count is rounded up. For example, 120 rows with pagesize 50 gives 120/50 =
            // 2, and the remainder 20 adds one, making 3.
            totalpages = numrows / pagesize;
            if( numrows % pagesize > 0) totalpages++;
            setProgressVisibility(false);
        }

        setFooterLoader(false);
        // Moving to the next page and clearing the flag come last, after the list and footer are
        // updated.
        page++;
        loading = false;
    }

    @Override
    public void getProductsError() {
        // Shows the error, hides both progress indicators and clears the flag, so scrolling to
        // the end asks for the page again.
        Snackbar.make(productListView, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setProgressVisibility(false);
        setFooterLoader(false);
        loading = false;
    }

    @Override
    public void getCategoriesSuccess(ArrayList<Category> results) {
        // Clears again on arrival, so this reply replaces any list filled by an earlier reply
        // rather than adding to it.
        categories.clear();
        categories.addAll(results);

        runOnUiThread(new Runnable() {
            public void run() {
                categoryListAdapter.notifyDataSetChanged();
                updatePathCount();
            }
        });
    }

    @Override
    public void getCategoriesError() {
        Snackbar.make(categoryListView, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setProgressVisibility(false);
    }
}
