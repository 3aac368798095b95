/*
 * Renders the subitems of one cart line. Each row shows the subitem's name, its variant name and a
 * photo loaded from PhotoUrl. Rows come from convertView when one is given, and the fields are
 * rewritten for each non-null subitem.
 */
package pl.melderel.shopapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import pl.melderel.shopapp.R;
import pl.melderel.shopapp.data.CartSubitem;

public class CartSubListAdapter extends ArrayAdapter<CartSubitem> {		
	private ArrayList<CartSubitem> items;
	
	public CartSubListAdapter(Context context,
            ArrayList<CartSubitem> items) {
		super(context, R.layout.list_item_cart_subitem, items);
		this.items = items;					    
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_cart_subitem, null);
        }
        // A null entry skips binding, so a recycled row keeps whatever it showed before.
        CartSubitem item = items.get(position);
        if (item != null) {        	
        	TextView productNameView = (TextView) v.findViewById(R.id.product_name);
        	if(productNameView != null)
        		productNameView.setText(item.Name);
        	
        	TextView variantNameView = (TextView) v.findViewById(R.id.variant_name);
        	if(variantNameView != null)
        		variantNameView.setText(item.VariantName);

        	SmartImageView productImageView = (SmartImageView) v.findViewById(R.id.product_img);
        	if(productImageView != null)
        		productImageView.setImageUrl(item.PhotoUrl);                      	
        }
        return v;
	}
}
