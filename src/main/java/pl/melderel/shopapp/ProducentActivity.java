/*
 * Loads producers from the API into a list and opens ProductsActivity filtered by the producer
 * tapped. The activity registers the callback, shows progress and sends the request. The reply
 * then either refills the list or shows a Snackbar, and both paths hide the progress bar.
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

import pl.melderel.shopapp.adapters.ProducentListAdapter;
import pl.melderel.shopapp.api.IApiProducentsCallback;
import pl.melderel.shopapp.data.Producent;

public class ProducentActivity extends BaseActivity implements IApiProducentsCallback{

    private ArrayList<Producent> producents;
    private ProducentListAdapter listAdapter;
    private ListView producentListView;

    public ProducentActivity(){
        viewId = BaseActivity.PRODUCENT_VIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content exists.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producent);

        initBaseActivity(false);

        producents = new ArrayList<>();
        producentListView = (ListView)findViewById(R.id.producent_list);
        listAdapter = new ProducentListAdapter(this, producents);
        producentListView.setAdapter(listAdapter);

        producentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Producent item = producents.get(position);
                Bundle bundle = new Bundle();
                // The category filter is sent as id 0 and an empty name, so ProductsActivity
                // receives the same four extras from either list screen.
                bundle.putInt("producent_id", item.Id);
                bundle.putString("producent_name", item.Name);
                bundle.putInt("category_id", 0);
                bundle.putString("category_name", "");
                Intent intent = new Intent(ProducentActivity.this, ProductsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Registered before getProducents so the response is delivered here.
        api.bindProducentsCallback(this);
        setProgressVisibility(true);
        api.getProducents();
    }

    @Override
    public void getProducentsSuccess(ArrayList<Producent> data) {
        // Cleared and refilled in place, because the adapter holds this list object.
        producents.clear();
        producents.addAll(data);
        listAdapter.notifyDataSetChanged();

        setProgressVisibility(false);
    }

    @Override
    public void getProducentsError() {
        Snackbar.make(producentListView, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setProgressVisibility(false);
    }
}
