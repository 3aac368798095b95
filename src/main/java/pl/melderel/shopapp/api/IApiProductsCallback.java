package pl.melderel.shopapp.api;

import java.util.ArrayList;

import pl.melderel.shopapp.data.Product;

/**
 * Success carries one page of products plus the number of all matching products, from which the
 * screens work out the pages.
 */
public interface IApiProductsCallback {
    public void getProductsSuccess(ArrayList<Product> products, int totalitems);
    public void getProductsError();
}
