/*
 * Shows the variant names of one product, one per row. VariantsView builds it over
 * product.Variants and relies on row positions matching that list's indexes.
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
import pl.melderel.shopapp.data.Variant;

public class VariantListAdapter extends ArrayAdapter<Variant> {		
	private ArrayList<Variant> items;
	
	public VariantListAdapter(Context context,
            ArrayList<Variant> items) {
		super(context, R.layout.list_item_variant, items);
		this.items = items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_variant, null);
        }
        // A null entry skips binding, so a recycled row keeps its previous variant name.
        Variant variant = items.get(position);
        if (variant != null) {
        	TextView variantNameTextView = (TextView) v.findViewById(R.id.variant_name);
        	if (variantNameTextView != null) {
        		variantNameTextView.setText(variant.Name);
        	}        	
        }
        return v;
	}
}
