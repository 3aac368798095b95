/*
 * Lists producers by name. It reuses the category row layout and writes each name into that
 * layout's category_name view.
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
import pl.melderel.shopapp.data.Producent;

public class ProducentListAdapter extends ArrayAdapter<Producent> {		
	private ArrayList<Producent> items;
	
	public ProducentListAdapter(Context context,
            ArrayList<Producent> items) {
		super(context, R.layout.list_item_category, items);
		this.items = items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This layout is shared with the category adapters, so changing it changes this list
            // too.
            v = vi.inflate(R.layout.list_item_category, null);
        }
        Producent producent = items.get(position);
        if (producent != null) {
        	TextView producentNameTextView = (TextView) v.findViewById(R.id.category_name);
        	if (producentNameTextView != null) {
        		producentNameTextView.setText(producent.Name);
        	}        	
        }
        return v;
	}
}
