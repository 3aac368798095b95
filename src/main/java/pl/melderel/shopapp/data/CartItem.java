/*
 * Holds one cart row as CartDataSource stores and reads it: product and variant ids, display text,
 * Price as BigDecimal and Quantity, plus Subitems, which that class fills only when IsSet marks a
 * set. The constructor leaves no field null: empty strings, zero price and quantity, an empty
 * list, and AddTime set to the moment of construction.
 */
package pl.melderel.shopapp.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class CartItem {
    public int Id;
    public int ProductId;
    public String Name;
    public String Package;
    public String PhotoUrl;
    public BigDecimal Price;
    public int Quantity;
    public boolean IsSet;
    public ArrayList<CartSubitem> Subitems;
    public int VariantId;
    public String VariantName;
    public Date AddTime;

    public CartItem() {
        Id = 0;
        ProductId = 0;
        Name = "";
        Package = "";
        PhotoUrl = "";
        Price = BigDecimal.ZERO;
        Quantity = 0;
        IsSet = false;
        Subitems = new ArrayList<CartSubitem>();
        VariantId = 0;
        VariantName = "";
        AddTime = new  Date();
    }
}
