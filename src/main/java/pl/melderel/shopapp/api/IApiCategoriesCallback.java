/*
 * Receives a category fetch result: the list on success, else a bare error.
 */
package pl.melderel.shopapp.api;

import java.util.ArrayList;

import pl.melderel.shopapp.data.Category;

public interface IApiCategoriesCallback {
    public void getCategoriesSuccess(ArrayList<Category> categories);
    public void getCategoriesError();
}
