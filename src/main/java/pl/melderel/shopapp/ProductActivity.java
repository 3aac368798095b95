/*
 * Shows one shop product and lets the user put it into the local cart. onCreate reads product_id
 * from the intent extras and starts the product and comments requests. The api calls back into
 * getProductSuccess and getCommentsSuccess, which fill the screen, and only after the product
 * arrives is the floating button wired to addToCartListner. The first press swaps the product
 * scroll view for a variants scroll view, built once by showVariantsData with one VariantsView per
 * sub-product of a set, or one view for a plain product. A second press reads the picks and the
 * seek bar and writes a CartItem through CartDataSource, and the back key leaves the variants
 * screen before it leaves the activity.
 */
package pl.melderel.shopapp;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import pl.melderel.shopapp.api.IApiCommentsCallback;
import pl.melderel.shopapp.api.IApiProductCallback;
import pl.melderel.shopapp.data.CartItem;
import pl.melderel.shopapp.data.CartSubitem;
import pl.melderel.shopapp.data.Comment;
import pl.melderel.shopapp.data.Product;
import pl.melderel.shopapp.data.Variant;
import pl.melderel.shopapp.sqlite.CartDataSource;

public class ProductActivity extends BaseActivity implements IApiProductCallback, IApiCommentsCallback {
    /**
     * Stays null until getProductSuccess; the cart paths that read it run only after that, because
     * the cart button listener is attached there.
     */
    private Product product = null;
    private ActionBar actionBar;
    private FloatingActionButton butAddToCart;
    private RatingBar ratingBar;
    /**
     * Two-press flow: while the variants screen is hidden, a press opens it, or reports a plain
     * product with no variants as unavailable; while it is shown, a press collects the picks and
     * adds them. Quantity is seek bar progress plus one, so progress 0 adds 1 item and progress 4
     * adds 5.
     */
    private View.OnClickListener addToCartListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(product.IsSet){
                if(isVariantsVisible){
                    ArrayList<Variant> vars = new ArrayList<>();
                    // One pick per sub-product, in the same order as product.SubProducts, which
                    // addSetToCart relies on when it pairs them by index.
                    for (int i = 0; i < variantsViews.length ; i++) {
                        vars.add(variantsViews[i].getSelectedVariant());
                    }
                    addSetToCart(vars, seekBar.getProgress()+1);
                }else{
                    showVariants(true);
                }
            }else{
                if(isVariantsVisible){
                    // A plain product has exactly one variants view, at index 0; a null selection
                    // from it is reported as unavailable.
                    Variant selectedVariant = variantsViews[0].getSelectedVariant();
                    if(selectedVariant != null){
                        addToCart(selectedVariant, seekBar.getProgress()+1);
                    }else{
                        Snackbar.make(view, R.string.product_unavalible, Snackbar.LENGTH_LONG).show();
                    }
                }else{
                    if(product.Variants.size()>0) {
                        showVariants(true);
                    }else {
                        Snackbar.make(view, R.string.product_unavalible, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

        }
    };
    private CartDataSource datasource;
    private int productId;
    private TextView comments;
    private Button commentsButton;

    private TextView name, price, stdPrice;
    private SeekBar seekBar;

    /**
     * isVariantsVisible tracks which scroll view is showing; isVariantsLoaded guards the one-time
     * building of the variants views, so opening the screen again does not add them to the layout
     * twice.
     */
    private boolean isVariantsVisible = false, isVariantsLoaded = false;
    private WebView descriptionHtml;

    /**
     * Built in showVariantsData: its length equals the number of sub-products for a set, otherwise
     * 1.
     */
    private VariantsView[] variantsViews;

    public ProductActivity() {
        viewId = BaseActivity.PRODUCT_VIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView and the super call.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initBaseActivity(true);
        initActivity();


        api.bindProductCallback(this);
        api.bindCommentsCallback(this);
        datasource = new CartDataSource(this);
        datasource.open();

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Produkt");

        // Without extras nothing is requested, the spinner is not shown and the cart button never
        // gets a listener, so only the placeholders remain.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            productId = extras.getInt("product_id");
            // The spinner stays on until getProductSuccess or getProductError turns it off; the
            // comments request does not touch it.
            setProgressVisibility(true);
            api.getProduct(productId, true);
            api.getComments(productId,1,1);
        }
    }

    private void initActivity() {
        name = (TextView) findViewById(R.id.product_name);
        descriptionHtml = (WebView) findViewById(R.id.product_description_html);
        price = (TextView)  findViewById(R.id.product_price);
        stdPrice = (TextView)  findViewById(R.id.product_std_price);
        // Blank placeholders stand in until the product loads; the price label stays hidden until
        // showProduct reveals it.
        if(name!=null) name.setText(" ");
        if(price != null) price.setText(" ");
        if(stdPrice != null) stdPrice.setText(" ");
        findViewById(R.id.price_label).setVisibility(View.INVISIBLE);
        comments = (TextView)  findViewById(R.id.comments_label);
        comments.setText("Opinie: 0");
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // A maximum of 5 with 0.1 steps lets the average from getCommentsSuccess show fractional
        // stars, for example 4.3.
        ratingBar.setMax(5);
        ratingBar.setStepSize(0.1f);

        commentsButton = (Button)findViewById(R.id.comments_button);
        // Shown only when getCommentsSuccess reports at least one comment.
        commentsButton.setVisibility(View.INVISIBLE);

        commentsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("product_id",productId);
                Intent myIntent = new Intent(ProductActivity.this, CommentsActivity.class);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
            }
        });
    }

    private void showProduct(){
        SmartImageView imageView = (SmartImageView)findViewById(R.id.product_img);
        if(imageView !=null) imageView.setImageUrl(product.PhotoUrl);
        name = (TextView) findViewById(R.id.product_name);
        if(name !=null){
            String name = product.Name;
            // A missing package, an empty one or the literal text "null" adds nothing; otherwise a
            // name "Milk" with package "1 l" becomes "Milk (1 l)".
            if(product.Package != null && !product.Package.equals("null") && !product.Package.equals("")) name += " (" + product.Package + ")";
            this.name.setText(name);
        }
        // The relative href to style.css resolves against the assets base URL passed below, so the
        // description is styled by the stylesheet bundled with the app.
        String html = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><body>" +
                product.Description +
                "</body>";
        descriptionHtml.loadDataWithBaseURL("file:///android_asset/",html, "text/html", "UTF-8", null);

        findViewById(R.id.price_label).setVisibility(View.VISIBLE);
        // Prices are always formatted as Polish currency, whatever the device locale.
        NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(new Locale("pl", "PL"));
        price = (TextView)  findViewById(R.id.product_price);
        if(price != null) price.setText(defaultFormat.format(product.Price));
        stdPrice = (TextView)  findViewById(R.id.product_std_price);
        if(stdPrice != null){
            // A standard price above zero is shown struck through as the old price; zero or below
            // hides the field entirely.
            if(product.StandardPrice.compareTo(BigDecimal.ZERO)>0){
                stdPrice.setText(defaultFormat.format(product.StandardPrice));
                stdPrice.setPaintFlags(stdPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                stdPrice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void getProductSuccess(Product result) {
        product = result;
        sendScreenView("Produkt: "+product.Name);
        // The cart button gets its listener only here, so a press cannot reach the cart code while
        // product is still null.
        butAddToCart = (FloatingActionButton)findViewById(R.id.fab);
        butAddToCart.setOnClickListener(addToCartListner);
        showProduct();
        setProgressVisibility(false);
    }

    @Override
    public void getProductError() {
        // name was assigned in initActivity, so it can serve as the Snackbar anchor even when no
        // product has loaded.
        Snackbar.make(name, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setProgressVisibility(false);
    }

    private void addToCart(Variant selectedVariant, int quantity){
        // Stock check against the variant's Quantity: asking for 3 of a variant with Quantity 2
        // shows a message and writes nothing.
        if(quantity>selectedVariant.Quantity){
            Snackbar.make(butAddToCart, R.string.quantity_unavalaible, Snackbar.LENGTH_LONG).show();
            return;
        }
        CartItem ci = new CartItem();
        ci.ProductId = product.Id;
        ci.Name = product.Name;
        ci.Package = product.Package;
        ci.PhotoUrl = product.PhotoUrl;
        ci.Price = product.Price;
        ci.Quantity = quantity;
        ci.IsSet = false;
        ci.VariantId = selectedVariant.Id;
        ci.VariantName = selectedVariant.Name;

        // After the row is stored the variants screen closes, so the next press starts the
        // two-press flow again.
        datasource.insertCartItem(ci);

        showVariants(false);
        Snackbar.make(butAddToCart, R.string.product_added_to_cart, Snackbar.LENGTH_LONG)
                .setAction("ZOBACZ", new View.OnClickListener(){
                    public void onClick(View v){
                        Intent myIntent = new Intent(getApplicationContext(), CartActivity.class);
                        startActivity(myIntent);
                    }
                }).show();
        sendEventAddToCart(product.Name);
    }

    private  void addSetToCart(ArrayList<Variant> selectedVariants, int quantity){
        // Picks are paired with sub-products by index, so a count mismatch returns at once without
        // any message.
        if(product.SubProducts.size() != selectedVariants.size()) return;

        CartItem ci = new CartItem();
        ci.ProductId = product.Id;
        ci.Name = product.Name;
        ci.Package = product.Package;
        ci.PhotoUrl = product.PhotoUrl;
        ci.Price = product.Price;
        ci.Quantity = quantity;
        ci.IsSet = true;
        // A set has no single variant; -1 and an empty name mark that, while each sub-product's
        // pick goes into Subitems.
        ci.VariantId = -1;
        ci.VariantName = "";

        for (int i = 0; i < product.SubProducts.size(); i++) {
            Product subp = product.SubProducts.get(i);
            Variant suba = selectedVariants.get(i);

            // Each picked variant needs at least product.Quantity times the chosen count: with
            // product.Quantity 2 and 3 sets chosen, a variant holding 5 fails because 6 > 5. The
            // return comes before insertCartItem, so no partial set is stored.
            if((product.Quantity *quantity)>suba.Quantity){
                Snackbar.make(butAddToCart, R.string.quantity_unavalaible, Snackbar.LENGTH_LONG).show();
                return;
            }

            CartSubitem csi = new CartSubitem();
            csi.ProductId = subp.Id;
            csi.Name = subp.Name;
            csi.Package = subp.Package;
            csi.PhotoUrl = subp.PhotoUrl;
            csi.VariantId = suba.Id;
            csi.VariantName = suba.Name;

            ci.Subitems.add(csi);
        }
        datasource.insertCartItem(ci);
        showVariants(false);
        Snackbar.make(butAddToCart, R.string.set_added_to_cart, Snackbar.LENGTH_LONG)
                .setAction("ZOBACZ", new View.OnClickListener(){
                    public void onClick(View v){
                        Intent myIntent = new Intent(getApplicationContext(), CartActivity.class);
                        startActivity(myIntent);
                    }
                }).show();
        sendEventAddToCart(product.Name);
    }


    @Override
    protected void onResume() {
        // Opened here and closed in onPause, so the cart writes triggered by button presses happen
        // while the database is open.
        datasource.open();
        super.onResume();
    }

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    // Outside the variants screen the button is always shown; inside it only once every variant is selected
    private void checkAddToCartButton(){
        boolean allSelected = true;
        if(isVariantsVisible){
            if(variantsViews == null) allSelected = false;
            if(allSelected){
                // One variants view per sub-product of a set, or the single one of a plain
                // product: each needs a pick.
                for (int i = 0; i < variantsViews.length; i++) {
                    if(variantsViews[i] == null || variantsViews[i].getSelectedVariant() == null){
                        allSelected = false;
                        break;
                    }
                }
            }
        }
        if(allSelected){
            butAddToCart.setVisibility(View.VISIBLE);
        }else{
            butAddToCart.setVisibility(View.INVISIBLE);
        }
    }

    private void showVariantsData(){
        // Runs on every opening, even when the views already exist, so the button reflects the
        // current picks.
        checkAddToCartButton();
        if(isVariantsLoaded) return;

        SmartImageView imageView = (SmartImageView)findViewById(R.id.product_img_variants);
        if(imageView !=null) imageView.setImageUrl(product.PhotoUrl);
        TextView nameView = (TextView) findViewById(R.id.product_name_variants);
        if(nameView !=null){
            String name = product.Name;
            if(product.Package != null && !product.Package.equals("null") && !product.Package.equals("")) name += " (" + product.Package + ")";
            nameView.setText(name);
        }

        seekBar =(SeekBar)findViewById(R.id.seek_bar_quantity);
        // The label shows the same plus-one count the add methods use, so progress 2 reads as 3.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                TextView textView =(TextView)findViewById(R.id.text_view_quantity);
                textView.setText("Wybrana ilość: "+String.valueOf(progress+1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        LinearLayout bigLayout = (LinearLayout)findViewById(R.id.llayout);

        if(product.IsSet){
            variantsViews=new VariantsView[product.SubProducts.size()];

            for (int i = 0; i < product.SubProducts.size() ; i++) {
                variantsViews[i] = new VariantsView(this);
                // Each selection change re-evaluates whether every view has a pick, and hides or
                // shows the add button accordingly.
                variantsViews[i].setOnSelectionChangedListener(new VariantsView.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(Variant variant) {
                        checkAddToCartButton();
                    }
                });
                variantsViews[i].setProduct(product.SubProducts.get(i),true);
                bigLayout.addView(variantsViews[i]);
            }
        }else{
            variantsViews=new VariantsView[1];
            variantsViews[0] = new VariantsView(this);
            variantsViews[0].setOnSelectionChangedListener(new VariantsView.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(Variant variant) {
                    checkAddToCartButton();
                }
            });
            variantsViews[0].setProduct(product, false);
            bigLayout.addView(variantsViews[0]);
        }

        // Set last, so a later showVariants(true) skips the rebuild and only rechecks the button.
        isVariantsLoaded = true;
    }

    private void showVariants(boolean b){
        isVariantsVisible=b;
        if(isVariantsVisible){
            showVariantsData();
            // Both scroll views stay in the layout and only their visibility swaps, so leaving and
            // reopening the variants screen keeps the picks and the seek bar position.
            findViewById(R.id.variant_scroll_view).setVisibility(View.VISIBLE);
            findViewById(R.id.product_scroll_view).setVisibility(View.INVISIBLE);
            if(product.IsSet){
                actionBar.setTitle("Wybierz warianty");
            }else{
                actionBar.setTitle("Wybierz wariant");
            }

        }else{
            findViewById(R.id.variant_scroll_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.product_scroll_view).setVisibility(View.VISIBLE);
            actionBar.setTitle("Produkt");

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while choosing variants returns to the product view and consumes the event; any
        // other case gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isVariantsVisible) {
            showVariants(false);
            // With the variants screen now hidden, this always makes the add button visible again.
            checkAddToCartButton();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void getCommentsSuccess(ArrayList<Comment> comments, int resultSize, double averageRating) {
        // With no comments the label keeps "Opinie: 0", the rating stays empty and the comments
        // button stays hidden.
        if(resultSize>0){
            this.comments.setText("Opinie: " + String.valueOf(resultSize));
            ratingBar.setRating((float)averageRating);
            commentsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getCommentsError() {
        // Uses the same anchor as getProductError and leaves the comment count placeholder
        // unchanged.
        Snackbar.make(name, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
    }


}
