/*
 * Holds one product with its prices, availability, variants and, for a set, its SubProducts, plus
 * opinion count, rating and Producent as text. The constructor leaves no field null: empty
 * strings, zero BigDecimal amounts and empty lists, with Quantity starting at 1 rather than 0,
 * unlike CartItem and Variant.
 */
package pl.melderel.shopapp.data;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Product {
    public int Id;
    public String Name;
    public String Description;
    public String Package;
    public String PhotoUrl;
    public BigDecimal Price;
    public BigDecimal StandardPrice;
    public boolean Availability;
    public boolean IsSet;
    public ArrayList<Variant> Variants;
    public ArrayList<Product> SubProducts;
    public int Quantity;
    public int Opinions;
    public BigDecimal Rating;
    public String Producent;

    public Product() {
        Id = 0;
        Name = "";
        Description = "";
        Package = "";
        PhotoUrl = "";
        Price = BigDecimal.ZERO;
        StandardPrice = BigDecimal.ZERO;
        Availability = false;
        IsSet = false;
        Variants = new ArrayList<Variant>();
        SubProducts = new ArrayList<Product>();
        Quantity = 1;
        Opinions = 0;
        Rating = BigDecimal.ZERO;
        Producent = "";
    }
}
