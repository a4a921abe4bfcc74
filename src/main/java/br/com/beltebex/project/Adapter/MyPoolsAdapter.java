/*
 * Shows a list of pools in a RecyclerView, one item_pool row per entry, with the pool name, either
 * its logo or a no-logo view, and a signed, colored percentage variation. The list passed in is
 * used as it stands, so changes the caller makes to it show once the adapter is notified. Taps
 * inside a row's pool_cell go to the listener set through setAdapterOnClickListener, with the row
 * view and its position.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Pool;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.StringUtils;

import java.util.List;

/**
 * @see android.support.v7.widget.RecyclerView.Adapter
 */

public class MyPoolsAdapter extends RecyclerView.Adapter<MyPoolsAdapter.PoolViewHolder> {

    /**
     * Reference to the context
     */
    private Context context;

    /**
     * Adapter listener
     */
    AdapterOnClickListener adapterOnClickListener;

    /**
     * Generic list
     */
    public List<Pool> mList;

    /**
     * Inflater to create new views
     */
    public LayoutInflater mInflater;

    /**
     * For ending the paging change
     */
    boolean hasNextPage = true;


    /**
     * Pool adapter constructor.
     *
     * @param context
     * @param poolList
     */
    public MyPoolsAdapter(Context context, List<Pool> poolList){
        // The list is kept by reference, not copied, and getItemCount reads its size, so it must
        // not be null.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        mList = poolList;
    }


    /**
     * Set a pool adapter click listener.
     *
     * @see #adapterOnClickListener
     * @param adapterOnClickListener
     */
    public void setAdapterOnClickListener(AdapterOnClickListener adapterOnClickListener) {
        // Only stored here; each row's click handler reads this field when a tap happens, so a
        // listener set after rows exist still gets their taps.
        this.adapterOnClickListener = adapterOnClickListener;
    }


    @Override
    public MyPoolsAdapter.PoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_pool, parent, false);
        return new PoolViewHolder(view);
    }


    @Override
    public void onBindViewHolder(PoolViewHolder holder, int position) {
        // A null entry still counts in getItemCount, but nothing is bound for it.
        Pool data = mList.get(position);
        if (data != null)
            holder.fillData(data);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     *
     * ViewHolder for pool adapter
     *
     * @see android.support.v7.widget.RecyclerView.Adapter
     * @see android.support.v7.widget.RecyclerView.ViewHolder
     */
    class PoolViewHolder extends RecyclerView.ViewHolder{

        LinearLayout poolCell;
        TextView poolTitle;
        TextView poolPerformance;
        ImageView logo;

        /**
         *
         * Constructor.
         *
         * @param itemView
         */
        PoolViewHolder(View itemView){
            super(itemView);
            // Views are looked up once per holder here rather than on every bind.
            constructor();
        }


        /**
         *
         * Initialize the view.
         */
        void constructor(){
            poolCell = (LinearLayout) itemView.findViewById(R.id.pool_cell);
            poolTitle = (TextView) itemView.findViewById(R.id.tv_pool_title);
            poolPerformance = (TextView) itemView.findViewById(R.id.tv_pool_performance);
            logo = (ImageView) itemView.findViewById(R.id.iv_pool_logo);

            // The handler sits on the pool_cell layout, so only taps inside that cell are
            // reported; it passes on the whole item view and the holder's current position.
            poolCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapterOnClickListener.onAdapterOnClickListener(itemView, getPosition());
                }
            });
        }


        /**
         *
         * Fill view with pool data.
         *
         * @param data
         */
        void fillData(Pool data){
            if (data != null){
                if (data.Name != null)
                    poolTitle.setText(data.Name);

                if (data.Logo != null){
                    // Both branches set the logo views, since rows are recycled.
                    itemView.findViewById(R.id.frame_picture).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.no_logo).setVisibility(View.GONE);
                    // The logo value and the target ImageView are handed to
                    // ImageUtils.resizeImage, which does the loading.
                    ImageUtils.resizeImage(context, data.Logo , logo);
                } else {
                    itemView.findViewById(R.id.frame_picture).setVisibility(View.GONE);
                    itemView.findViewById(R.id.no_logo).setVisibility(View.VISIBLE);
                }

                // Zero counts as positive, so a variation of 0 gets the "+" prefix and the
                // positive color; no prefix is added to negative values.
                if (data.Variation < 0){
                    poolPerformance.setText( StringUtils.toLocaleBR( data.Variation ) +"%");
                    poolPerformance.setTextColor(context.getResources().getColor(R.color.negative_variation));
                } else {
                    poolPerformance.setText("+" + StringUtils.toLocaleBR( data.Variation) + "%");
                    poolPerformance.setTextColor(context.getResources().getColor(R.color.positive_variation));
                }
            }
        }
    }

}
