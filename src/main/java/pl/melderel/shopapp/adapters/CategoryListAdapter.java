/*
 * Shows categories as a list with one name per row. It inflates list_item_category only when no
 * recycled view is given.
 */
package pl.melderel.shopapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.melderel.shopapp.R;
import pl.melderel.shopapp.data.Category;

public class CategoryListAdapter extends ArrayAdapter<Category> {		
	private ArrayList<Category> items;
	
	public CategoryListAdapter(Context context,
            ArrayList<Category> items) {
		super(context, R.layout.list_item_category, items);
		this.items = items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_category, null);
        }
        // A null entry skips binding, so a recycled row would keep the previous category's name.
        Category category = items.get(position);
        if (category != null) {
        	TextView categoryNameTextView = (TextView) v.findViewById(R.id.category_name);
        	if (categoryNameTextView != null) {
        		categoryNameTextView.setText(category.Name);
        	}       	
        }
        return v;
	}
}
