/*
 * Holds one review: author, date kept as text, description and score.
 */
package pl.melderel.shopapp.data;

public class Comment {
    public String Author;
    public String Date;
    public String Desc;
    public int Score;

    public Comment() {
        Author = "";
        Date = "";
        Desc = "";
        Score = 0;
    }
}
