/*
 * Shows a list of FeedCategory items as recyclable rows with each category's title, and stretches
 * a lock overlay across the rows of private categories. onCreateViewHolder inflates a row, and
 * each CategoriesHolder looks up its views once and sends taps on its button to the listener given
 * to setmAdapterOnClickListener. onBindViewHolder resizes the overlay through addPrivateLayout on
 * every bind. A listener must be set before any row is tapped, because the click handler calls it
 * directly.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.beltebex.project.Interface.FeedAdapterListeners;
import br.com.beltebex.project.POJO.FeedCategory;
import br.com.beltebex.project.R;

import java.util.List;

public class FeedCategoriesAdapter extends RecyclerView.Adapter<FeedCategoriesAdapter.CategoriesHolder> {
    public LayoutInflater mInflater;
    /**
     * Holds the caller's list itself rather than a copy, so later changes to that list show up
     * once the RecyclerView is notified.
     */
    private List<FeedCategory> mList;
    private Context context;
    /**
     * Stays null until setmAdapterOnClickListener is called.
     */
    private FeedAdapterListeners mAdapterOnClickListener;

    public FeedCategoriesAdapter(Context context, List<FeedCategory> list) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mList = list;
    }

    public void setmAdapterOnClickListener(FeedAdapterListeners mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public CategoriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies layout params.
        View view = mInflater.inflate(R.layout.item_feed_categories, parent, false);
        return new CategoriesHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoriesHolder holder, int position) {
        FeedCategory item = mList.get(position);
        if (item != null) {
            holder.feedCategoryName.setText(item.Title);
            // A non-private item shrinks the lock overlay back to no width, since holders are
            // recycled.
            if (item.Private) {
                // Wait for layout so the item's width is known before sizing the lock overlay
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.addPrivateLayout(holder.feedCategoryItem.getWidth());
                    }
                });
            } else {
                holder.addPrivateLayout(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Reads the same list as onBindViewHolder, so a position outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public FeedCategory getItem(int pos) {
        return mList.get(pos);
    }

    public class CategoriesHolder extends RecyclerView.ViewHolder {
        private RelativeLayout feedCategoryItem;
        private TextView feedCategoryName;
        private RelativeLayout feedCategoryButton;
        private RelativeLayout iconLock;

        public CategoriesHolder(View itemView) {
            super(itemView);
            constructor();
        }

        private void constructor() {
            feedCategoryItem = (RelativeLayout) itemView.findViewById(R.id.feed_category_item);
            feedCategoryButton = (RelativeLayout) itemView.findViewById(R.id.bt_feed_category);
            feedCategoryName = (TextView) itemView.findViewById(R.id.tv_feed_category_name);
            feedCategoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the tapped button view with the holder's current position, so the
                    // listener can fetch the category through getItem.
                    mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition(), getItemViewType());
                }
            });
        }

        /**
         * The width is in pixels. For example, 0 hides the overlay, while a row measured at 720
         * makes the overlay 720 wide and covers the row.
         */
        private void addPrivateLayout(int width) {
            // The lock view is looked up again on every call instead of once in constructor.
            iconLock = (RelativeLayout) itemView.findViewById(R.id.icon_lock);
            ViewGroup.LayoutParams params = iconLock.getLayoutParams();
            params.width = width;
            iconLock.setLayoutParams(params);
        }
    }
}
