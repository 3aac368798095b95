/*
 * A compound view that shows a product's variants in a collapsible list and remembers the one the
 * user picks. setProduct must be called after construction: it fills the header views, builds a
 * VariantListAdapter over product.Variants and wires the click handlers. Picking a row stores it
 * in selectedVariant, updates the header text, hides the list and notifies
 * onSelectionChangedListener. Tapping the view itself shows the list again. When the product has
 * exactly one variant, that row is clicked in code, so the selection happens during setProduct.
 */
package pl.melderel.shopapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import pl.melderel.shopapp.adapters.VariantListAdapter;
import pl.melderel.shopapp.data.Product;
import pl.melderel.shopapp.data.Variant;

public class VariantsView extends LinearLayout {
	
	/**
	 * Called on each selection. It may stay null, in which case a click only updates this view.
	 */
	public OnSelectionChangedListener onSelectionChangedListener;
	public interface OnSelectionChangedListener
	{
		public void onSelectionChanged(Variant variant);
	}
	private Context context;
    private Product product;	
    private VariantListAdapter listAdapter;
    private ExpandableHeightListView variantListView;
    /**
     * Chooses the header layout. True shows the product photo and name; false hides the photo and
     * turns the name line into a prompt.
     */
    private boolean isPartOfSet = false;
    private Variant selectedVariant = null;
	
    /**
     * Both constructors inflate view_variants with this view as root, so findViewById in
     * setProduct can find the child views.
     */
    public VariantsView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_variants, this);				
	}
	
	public VariantsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.view_variants, this);
	}
	
	/**
	 * Null until a row is clicked, either by the user or by the single-variant auto-select in
	 * setProduct.
	 */
	public Variant getSelectedVariant()
	{
		return selectedVariant;
	}
	
	public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener)
	{
		this.onSelectionChangedListener = onSelectionChangedListener;	
	}		
	
	public void setProduct(Product product, boolean isPartOfSet)
	{
		this.product = product;	
		this.isPartOfSet = isPartOfSet;
		SmartImageView productImageView = (SmartImageView) findViewById(R.id.product_img);
		TextView productNameView = (TextView) findViewById(R.id.product_name);
		TextView selectedVariantNameView = (TextView) findViewById(R.id.variant_name);			
		// Each header view is null-checked, so a layout that lacks one of them is tolerated.
		if(isPartOfSet)
		{		
			if(productImageView != null)
				productImageView.setImageUrl(this.product.PhotoUrl);	
			
			if(productNameView != null)
				productNameView.setText(this.product.Name);
			
			if(selectedVariantNameView != null)
				selectedVariantNameView.setText("Wybierz wariant...");
		}
		else
		{	
			if(productImageView != null)
				productImageView.setVisibility(View.GONE);
			
			if(productNameView != null)
				productNameView.setText("Wybierz wariant");
			
			if(selectedVariantNameView != null)
				selectedVariantNameView.setText("");
		}
			
		// A repeated call replaces the adapter and both listeners. The old selectedVariant is kept
		// until the next click.
		variantListView = (ExpandableHeightListView)findViewById(R.id.variants_list);
		listAdapter = new VariantListAdapter(context, this.product.Variants);
		variantListView.setExpanded(true);
		variantListView.setAdapter(listAdapter);		
		variantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		    
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		            long id) {		    	
		    	// The position indexes product.Variants directly; it matches the adapter's rows
		    	// because the adapter was built over that same list.
		    	selectedVariant = product.Variants.get(position);
		    	TextView selectedVariantNameView = (TextView) findViewById(R.id.variant_name);
		    	// A null variant name leaves the earlier header text in place, such as the prompt.
		    	if(selectedVariant.Name != null)
		    		selectedVariantNameView.setText(selectedVariant.Name);
		    	
		    	if(!isPartOfSet)
		    	{
		    		TextView productNameView = (TextView) findViewById(R.id.product_name);
		    		if(productNameView != null)
		    			productNameView.setText("Wybrany wariant");
		    	}
		    	// The list collapses once a choice is made; the click listener set below reopens
		    	// it.
		    	variantListView.setVisibility(View.GONE);		    		
		        if(onSelectionChangedListener != null)
		        	onSelectionChangedListener.onSelectionChanged(selectedVariant);		        	 
		   }
		});
		setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				variantListView.setVisibility(View.VISIBLE);				
			}
		});		
		// A single variant is selected automatically
		if(this.product.Variants.size() == 1)
		{
			// performItemClick needs a row view, so one is built from the adapter. The call runs
			// onItemClick above, which fires the listener with the only variant while setProduct
			// is still running. Set the listener before setProduct if it should receive this
			// automatic choice.
			variantListView.performItemClick(
					listAdapter.getView(0, null, null),
					0,
					listAdapter.getItemId(0));
		}
	}
}
