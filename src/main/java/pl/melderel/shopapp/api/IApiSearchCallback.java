/*
 * Receives search results in parts: the product list or an error, the page count, and the
 * corrected and found query strings.
 */
package pl.melderel.shopapp.api;

import java.util.ArrayList;

import pl.melderel.shopapp.data.Product;

public interface IApiSearchCallback {
    public void getProductsSuccess(ArrayList<Product> products);
    public void getProductsError();
    public void getPages(int pages);
    public void getCorrectedQuery(String correctedQuery);
    public void getFoundQuery(String foundQuery);
}
