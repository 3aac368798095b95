/*
 * Feeds a navigation drawer list whose first row is a header and whose other rows pair a title
 * with an icon. getItemViewType marks position 0 as the header, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder fills only item rows, reading both arrays at position
 * minus one. Titles and icons are parallel arrays, so mIcons needs at least as many entries as
 * mNavTitles.
 */
package pl.melderel.shopapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.melderel.shopapp.R;

public class DrawerRecyclerViewAdapter extends RecyclerView.Adapter<DrawerRecyclerViewAdapter.ViewHolder>{

    private String mNavTitles[];
    private int mIcons[];

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public DrawerRecyclerViewAdapter(String[] mNavTitles, int[] mIcons){
        this.mNavTitles = mNavTitles;
        this.mIcons = mIcons;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ImageView imageView;
        /**
         * 1 marks an item row whose text and icon views were found; 0 marks the header, whose view
         * fields stay null.
         */
        int Holderid;

        public ViewHolder(View itemView, int viewType){
            super(itemView);
            if(viewType == TYPE_ITEM){
                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
                Holderid = 1;
            }else{
                Holderid = 0;
            }
        }
    }

    @Override
    public DrawerRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        if(viewType == TYPE_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
            return new ViewHolder(v,viewType);
        }else if(viewType == TYPE_HEADER){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_drawer, parent, false);
            return new ViewHolder(v,viewType);
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        // Position 0 is the header, so items are shifted by one
        if(holder.Holderid ==1){
            // For example, position 3 shows mNavTitles[2] with mIcons[2].
            holder.textView.setText(mNavTitles[position - 1]);
            holder.imageView.setImageResource(mIcons[position -1]);
        }

    }


    @Override
    public int getItemCount(){
        // One extra row for the header: three titles give four rows, at positions 0 to 3.
        return mNavTitles.length+1;
    }

    @Override
    public int getItemViewType(int position){
        if(isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position){
        return position == 0;
    }

}
