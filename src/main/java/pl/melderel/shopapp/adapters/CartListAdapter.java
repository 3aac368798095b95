/*
 * Renders each cart line with its name and a variant suffix, the quantity, the line total in the
 * pl-PL currency format and a photo. Each line also has a nested list of its subitems, hidden at
 * first and toggled by tapping the name. Rows are recycled through convertView, so every bind
 * rewrites the fields, resets the subitem list's visibility and gives it a new adapter.
 */
package pl.melderel.shopapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import pl.melderel.shopapp.ExpandableHeightListView;
import pl.melderel.shopapp.R;
import pl.melderel.shopapp.data.CartItem;

public class CartListAdapter extends ArrayAdapter<CartItem> {		
	private ArrayList<CartItem> items;
	private Context context;
	
	public CartListAdapter(Context context,
			ArrayList<CartItem> items) {
		super(context, R.layout.list_item_cart_item, items);
		this.items = items;
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_cart_item, null);
        }
        CartItem item = items.get(position);
        if (item != null) {
        	TextView productNameTextView = (TextView) v.findViewById(R.id.product_name);
        	if (productNameTextView != null) {
        		String productName = item.Name;
        		// The variant is added in parentheses, e.g. "Tea (green)". Only the product name
        		// is shown when the line is a set, when the variant name is null or the literal
        		// "null", or when it equals either spelling of the default name in any letter
        		// case.
        		if(item.IsSet || item.VariantName == null || item.VariantName.equals("null") 
        				|| item.VariantName.toLowerCase().equals("domy\u015blny") || item.VariantName.toLowerCase().equals("domyslny"))
        			productNameTextView.setText(productName);
        		else        		
        			productNameTextView.setText(productName + " ("+item.VariantName+")");
        	}
        	TextView productQuantityTextView = (TextView) v.findViewById(R.id.quantity);
        	if(productQuantityTextView != null)
        		productQuantityTextView.setText(String.valueOf(item.Quantity));
        	
        	// The line total is the unit price times the quantity, e.g. 12.50 × 3 = 37.50,
        	// formatted as pl-PL currency.
        	NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("pl","PL"));               	
        	TextView productPriceTextView = (TextView) v.findViewById(R.id.product_price);  
        	if(productPriceTextView != null)
        		productPriceTextView.setText(currencyFormat.format(item.Price.multiply(new BigDecimal(item.Quantity))));
        	
        	SmartImageView productImageView = (SmartImageView) v.findViewById(R.id.product_img);
        	if(productImageView != null)
        		productImageView.setImageUrl(item.PhotoUrl);                      	
        	
        	final ExpandableHeightListView subitemsListView = (ExpandableHeightListView)v.findViewById(R.id.variants_list);
        	// Reset to GONE on every bind, so a recycled row that was expanded does not open with
        	// another line's subitems showing.
        	subitemsListView.setVisibility(View.GONE);
    		// A new CartSubListAdapter is made on each bind over this item's Subitems.
    		// setExpanded(true) is applied to the nested list before the adapter is set.
    		CartSubListAdapter listAdapter = new CartSubListAdapter(context, item.Subitems);
    		subitemsListView.setExpanded(true);
    		subitemsListView.setAdapter(listAdapter);
    		    		
        	// Tapping the name toggles the list of subitems
        	TextView nameView = (TextView) v.findViewById(R.id.product_name);
        	if (nameView != null) {
        		// The listener captures this row's own subitemsListView and is replaced on every
        		// bind, so a recycled row toggles the list of the item it shows now.
        		nameView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(subitemsListView.getVisibility() == View.GONE)
							subitemsListView.setVisibility(View.VISIBLE);
						else
							subitemsListView.setVisibility(View.GONE);
					}
				});        		
        	}
        }
        return v;
	}
}
