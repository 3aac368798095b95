/*
 * Binds product comments to rows. Each row shows the description rendered as HTML, the author, the
 * date text and the score on a rating bar. Rows are recycled through convertView, and each field
 * is rewritten for every non-null comment.
 */
package pl.melderel.shopapp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.melderel.shopapp.R;
import pl.melderel.shopapp.data.Comment;

public class CommentListAdapter extends ArrayAdapter<Comment> {		
	private ArrayList<Comment> items;
	
	public CommentListAdapter(Context context, ArrayList<Comment> items) {
		super(context, R.layout.list_item_comment, items);
		this.items = items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;     
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_comment, null);
        }
        Comment comment = items.get(position);
        if (comment != null) {
        	TextView commentTextView = (TextView) v.findViewById(R.id.comment);
        	if (commentTextView != null) {
        		// Html.fromHtml turns markup in Desc into styled text, so tags appear as
        		// formatting rather than as literal characters.
        		commentTextView.setText(Html.fromHtml(comment.Desc));
        	}   
        	TextView userTextView = (TextView) v.findViewById(R.id.user);
        	if (userTextView != null) {
        		userTextView.setText(comment.Author);
        	}
        	TextView dateTextView = (TextView) v.findViewById(R.id.date);
        	if (dateTextView != null) {
        		dateTextView.setText(comment.Date);
        	}        	
        	RatingBar ratingBar = (RatingBar)v.findViewById(R.id.ratingBar);        	 
            // The bar's maximum is set to 5 on every bind before Score is applied, as given.
            ratingBar.setMax(5);
            ratingBar.setRating(comment.Score);                        	
        }
        return v;
	}
}
