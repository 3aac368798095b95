/*
 * Holds one variant's id, name and quantity; defaults are zero and empty.
 */
package pl.melderel.shopapp.data;

public class Variant {
    public int Id;
    public String Name;
    public int Quantity;

    public Variant() {
        Id = 0;
        Name = "";
        Quantity = 0;
    }
}
