/*
 * Receives one Product on success, or an error call without details.
 */
package pl.melderel.shopapp.api;

import pl.melderel.shopapp.data.Product;

public interface IApiProductCallback {
    public void getProductSuccess(Product product);
    public void getProductError();
}
