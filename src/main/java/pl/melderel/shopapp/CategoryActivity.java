/*
 * Loads product categories from the API into a list and opens ProductsActivity for the category
 * tapped. The activity registers as the categories callback before requesting and shows the
 * progress bar until the success or error callback hides it. On error a Snackbar reports the
 * failure, and the list keeps whatever it held.
 */
package pl.melderel.shopapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pl.melderel.shopapp.adapters.CategoryListAdapter;
import pl.melderel.shopapp.api.IApiCategoriesCallback;
import pl.melderel.shopapp.data.Category;

public class CategoryActivity extends BaseActivity implements IApiCategoriesCallback {

    private ArrayList<Category> categories;
    private CategoryListAdapter listAdapter;
    private ListView categoryListView;

    public CategoryActivity(){
        viewId = BaseActivity.CATEGORY_VIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        initBaseActivity(false);

        categories = new ArrayList<>();
        categoryListView = (ListView)findViewById(R.id.category_list);
        listAdapter = new CategoryListAdapter(this, categories);
        categoryListView.setAdapter(listAdapter);

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category item = categories.get(position);
                Bundle bundle = new Bundle();
                // ProductsActivity gets both filters. A category choice sends producent id 0 and
                // an empty producent name, the reverse of what ProducentActivity sends.
                bundle.putInt("category_id", item.Id);
                bundle.putString("category_name", item.Name);
                bundle.putInt("producent_id", 0);
                bundle.putString("producent_name", "");
                Intent intent = new Intent(CategoryActivity.this, ProductsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Bound before the request so the getCategories response reaches this activity.
        api.bindCategoriesCallback(this);
        setProgressVisibility(true);
        api.getCategories(0);
    }

    @Override
    public void getCategoriesSuccess(ArrayList<Category> data) {
        // Clearing first makes a repeated response replace the list instead of adding to it. The
        // adapter holds this same list object, so it only needs notifying.
        categories.clear();
        categories.addAll(data);

        listAdapter.notifyDataSetChanged();
        setProgressVisibility(false);
    }

    @Override
    public void getCategoriesError() {
        Snackbar.make(categoryListView, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setProgressVisibility(false);
    }

}
