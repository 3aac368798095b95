/*
 * Lists subcategories and marks the one whose Id equals the value last passed to setSelected.
 * getView compares each row's Id with selectedId and shows or hides the selection view.
 * setSelected does not refresh the list, so the marker moves only when rows are next bound.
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

public class SubcategoryListAdapter extends ArrayAdapter<Category> {		
	private ArrayList<Category> items;
	/**
	 * Starts at 0, so a category with Id 0 is marked until setSelected is called.
	 */
	private int selectedId = 0;
	
	public SubcategoryListAdapter(Context context,
            ArrayList<Category> items) {
		super(context, R.layout.list_item_category, items);
		this.items = items;
	}
	
	public void setSelected(int categoryId) {
		selectedId = categoryId;
	}
	
	private void showSelection(View view, boolean selected){
		View selection = view.findViewById(R.id.selection);
        if (selection != null) {
        	if(selected)
        		selection.setVisibility(View.VISIBLE);
        	else
        		selection.setVisibility(View.INVISIBLE);
        }
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_category, null);
        }
        Category subcategory = items.get(position);
        if (subcategory != null) {
        	if(subcategory.Id == selectedId)
        		showSelection(v, true);
        	else
        		showSelection(v, false);
        	
        	TextView subcategoryNameTextView = (TextView) v.findViewById(R.id.category_name);
        	if (subcategoryNameTextView != null) {
        		subcategoryNameTextView.setText(subcategory.Name);
        	}        	
        }
        return v;
	}
}
