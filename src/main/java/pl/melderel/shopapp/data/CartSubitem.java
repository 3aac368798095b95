/*
 * Describes one component of a set cart item, linked to its parent row by CartItemId; the
 * constructor fills zeros and empty strings so no field starts null.
 */
package pl.melderel.shopapp.data;

public class CartSubitem {
    public int Id;
    public int CartItemId;
    public int ProductId;
    public String Name;
    public String Package;
    public String PhotoUrl;
    public int VariantId;
    public String VariantName;

    public CartSubitem() {
        Id = 0;
        CartItemId = 0;
        ProductId = 0;
        Name = "";
        Package = "";
        PhotoUrl = "";
        VariantId = 0;
        VariantName = "";
    }
}
