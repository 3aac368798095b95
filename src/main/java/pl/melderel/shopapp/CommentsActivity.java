/*
 * Shows a product's comments in pages of 50 and loads the next page when the list is scrolled to
 * its end. The product id comes from the "product_id" extra. onCreate sends the first request
 * under the full-screen progress bar; later pages show a loading footer. The loading flag, the
 * page counter and the page total from the first response prevent overlapping requests and
 * requests past the last page.
 */
package pl.melderel.shopapp;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import pl.melderel.shopapp.adapters.CommentListAdapter;
import pl.melderel.shopapp.api.IApiCommentsCallback;
import pl.melderel.shopapp.data.Comment;

public class CommentsActivity extends BaseActivity implements IApiCommentsCallback {

    private ArrayList<Comment> comments;
    private CommentListAdapter listAdapter;
    private ListView commentsListView;
    /**
     * Stays 0 when the intent carries no extras.
     */
    private int productId;

    private boolean loading = false;
    private int page = 1;
    private int pagesize = 50;
    /**
     * Starts at 1 so the first page is allowed before the real total is known.
     */
    private int totalpages = 1;
    private int totalitems = -1;

    private View footerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        initBaseActivity(false);

        comments = new ArrayList<>();
        commentsListView = (ListView)findViewById(R.id.comment_list);
        listAdapter = new CommentListAdapter(this, comments);
        commentsListView.setAdapter(listAdapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.list_item_loading, null);

        commentsListView.addFooterView(footerView);
        setFooterLoader(false);

        commentsListView.setFooterDividersEnabled(false);

        commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // totalItemCount counts the footer view, so this fires once the footer scrolls
                // into view. loadPage decides whether a request is actually sent.
                if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount!=0)
                {
                    loadPage();
                }
            }
        });

        api.bindCommentsCallback(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productId = bundle.getInt("product_id");
        }

        loading = true;
        setProgressVisibility(true);
        api.getComments(productId, page, pagesize);
    }

    @Override
    public void getCommentsSuccess(ArrayList<Comment> data, int items, double grade) {
        comments.addAll(data);
        listAdapter.notifyDataSetChanged();
        if (page == 1) {
            totalitems = items;
            // Rounds up: 120 items give 2 full pages and a remainder, so 3. 100 items give exactly
            // 2. 0 items give 0, which stops further loads after the first page.
            if (totalitems % pagesize > 0)
                totalpages = (totalitems / pagesize) + 1;
            else
                totalpages = totalitems / pagesize;
            setProgressVisibility(false);
        }
        setFooterLoader(false);
        // page advances only on success, so the next loadPage asks for the following page.
        page++;
        loading = false;
    }

    @Override
    public void getCommentsError() {
        Snackbar.make(commentsListView, R.string.error_loading_data, Snackbar.LENGTH_LONG).show();
        setProgressVisibility(false);
        setFooterLoader(false);
    }

    public void setFooterLoader(boolean visible) {
        if (visible && footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
        } else if (footerView != null) {
            // A negative top padding equal to the footer's height, together with GONE, collapses
            // the footer so it takes no room at the end of the list.
            footerView.setPadding(0, footerView.getHeight() * -1, 0, 0);
            footerView.setVisibility(View.GONE);
        }
    }

    private void loadPage(){
        if (loading || page > totalpages)
            return;
        loading = true;
        setFooterLoader(true);
        api.getComments(productId, page, pagesize);
    }
}
