/*
 * Pairs an id with a name; defaults are zero and empty.
 */
package pl.melderel.shopapp.data;

public class Producent {
    public int Id;
    public String Name;

    public Producent() {
        Id = 0;
        Name = "";
    }
}
