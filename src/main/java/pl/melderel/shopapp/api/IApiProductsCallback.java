package pl.melderel.shopapp.api;

import java.util.ArrayList;

import pl.melderel.shopapp.data.Product;

/**
 * Success carries one page of products plus the total page count for paging.
 */
public interface IApiProductsCallback {
    public void getProductsSuccess(ArrayList<Product> products, int pages);
    public void getProductsError();
}
