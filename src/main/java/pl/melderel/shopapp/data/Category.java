/*
 * Holds one category with its parent id, name, product count and a HasChildren flag.
 */
package pl.melderel.shopapp.data;

public class Category {
    public int Id;
    public int ParentId;
    public String Name;
    public int ProductCount;
    public boolean HasChildren;

    public Category() {
        Id = 0;
        ParentId = 0;
        Name = "";
        ProductCount = 0;
        HasChildren = false;
    }
}
