/*
 * Renders a product row for list screens. A row shows the upper-cased name with an optional
 * package, a strike-through when unavailable, the lower-cased producer, an opinion count, the
 * price, a struck-through standard price, a photo and a rating. Rows are recycled, so each visual
 * state is set in both directions: the name's strike-through is added or removed, and the standard
 * price is shown or hidden. Nothing from an earlier product stays visible. Prices use the pl-PL
 * currency format.
 */
package pl.melderel.shopapp.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import pl.melderel.shopapp.R;
import pl.melderel.shopapp.data.Product;

public class ProductListAdapter extends ArrayAdapter<Product> {		
	private ArrayList<Product> items;
	
	public ProductListAdapter(Context context,
            ArrayList<Product> items) {
		super(context, R.layout.list_item_product, items);
		this.items = items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_product, null);
        }
        Product product = items.get(position);
        if (product != null) {
        	// The strike-through flag is ORed in, or masked out with AND NOT, so the view's other
        	// paint flags are kept. This also lets a recycled row lose the strike-through left by
        	// an unavailable product.
        	TextView productNameTextView = (TextView) v.findViewById(R.id.product_name);
        	if (productNameTextView != null) {
        		String productName = product.Name;
        		String productPackage = product.Package;
        		productName = productName.toUpperCase();
        		// The package is added in parentheses, e.g. "TEA (100 g)". It is left out when it
        		// is null, the literal "null" or empty.
        		if(productPackage == null || productPackage.equals("null") || productPackage.equals(""))
        			productNameTextView.setText(productName);
        		else
        			productNameTextView.setText(productName + " ("+productPackage +")");
        		
        		// Unavailable products are shown struck through
        		if(!product.Availability)
        			productNameTextView.setPaintFlags(productNameTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        		else
        			productNameTextView.setPaintFlags(productNameTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        	}   
        	TextView productProducentTextView = (TextView) v.findViewById(R.id.product_producent);
        	if (productProducentTextView != null) {
        		String productProducent = product.Producent;
        		productProducent = productProducent.toLowerCase();
        		productProducentTextView.setText(productProducent);
        	}
        	TextView productOpinionsTextView = (TextView) v.findViewById(R.id.product_opinions);
        	if (productOpinionsTextView != null) {   
        		// Cleared first, so a count of zero or less shows nothing instead of a previous
        		// row's number.
        		productOpinionsTextView.setText("");
        		if(product.Opinions > 0)
        			productOpinionsTextView.setText(String.valueOf(product.Opinions));        		
        	}  
        	NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("pl","PL"));        	
        	TextView productPriceTextView = (TextView) v.findViewById(R.id.product_price);  
        	if(productPriceTextView != null)
        		productPriceTextView.setText(currencyFormat.format(product.Price));
        	
        	TextView productStdPriceTextView = (TextView) v.findViewById(R.id.product_std_price); 
        	if(productStdPriceTextView != null) {
        		// A standard price above zero is shown struck through, e.g. 49.99 beside a current
        		// 39.99. Zero or less hides the view.
        		if(product.StandardPrice.compareTo(BigDecimal.ZERO) > 0) {
        			productStdPriceTextView.setText(currencyFormat.format(product.StandardPrice));
        			productStdPriceTextView.setPaintFlags(productStdPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        			productStdPriceTextView.setVisibility(View.VISIBLE);
        		}
        		else productStdPriceTextView.setVisibility(View.GONE);   
        	}
        	SmartImageView productImageView = (SmartImageView) v.findViewById(R.id.product_img);
        	if(productImageView != null)
        	{   
        		// The placeholder drawable is set before the URL load, so a recycled row does not
        		// keep the previous product's photo while the new one loads.
        		productImageView.setImageResource(R.drawable.product_img);
        		productImageView.setImageUrl(product.PhotoUrl);
        	}        	

        	RatingBar ratingBar = (RatingBar)v.findViewById(R.id.ratingBar);
        	if(ratingBar != null)
        	{
        		// Rating is truncated to an int, so 3.7 shows three of five stars. A rating that
        		// truncates to 0 sets zero stars, so the bar shows none.
        		if(product.Rating.intValue() > 0)
        		{
		            ratingBar.setNumStars(5);
		            ratingBar.setRating(product.Rating.intValue());
        		}
        		else
        		{
        			ratingBar.setNumStars(0);
		            ratingBar.setRating(0);	
        		}
        	}
        }
        return v;
	}
}
