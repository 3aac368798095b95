/*
 * Receives comments with their opinion count and average rating, or a bare error signal.
 */
package pl.melderel.shopapp.api;

import java.util.ArrayList;

import pl.melderel.shopapp.data.Comment;

public interface IApiCommentsCallback {
    public void getCommentsSuccess(ArrayList<Comment> comments, int opinions, double rating);
    public void getCommentsError();
}
