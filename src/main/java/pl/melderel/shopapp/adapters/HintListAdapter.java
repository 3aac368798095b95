/*
 * Displays hint strings one per row, inflating list_item_hint and writing each string into its
 * hint_name text view.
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

public class HintListAdapter extends ArrayAdapter<String> {		
	private ArrayList<String> items;
	
	public HintListAdapter(Context context,
            ArrayList<String> items) {
		super(context, R.id.hint_name, items);
		this.items = items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_hint, null);
        }
        // A null string skips binding, so a recycled row keeps its previous hint.
        String hint = items.get(position);
        if (hint != null) {
        	TextView hintName = (TextView) v.findViewById(R.id.hint_name);
        	if (hintName != null) {
        		hintName.setText(hint);
        	}               	
        }
        return v;
	}
}
