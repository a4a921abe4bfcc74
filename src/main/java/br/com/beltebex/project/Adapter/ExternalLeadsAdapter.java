/*
 * Lists external leads with optional endless paging. When pagination is on, the constructor
 * appends an empty External_Lead to the caller's own list, that last entry is drawn as a loading
 * row, and addList puts each new page just before it. lastBatch remembers the latest page so the
 * loading row hides once a page comes back empty. Item rows show sync state, name, date, time and
 * a five-star rating, and a tap on a synced row goes to
 * ExternalLeadsAdapterListener.editExternalLead with the row position.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.Classes.External_Lead;
import br.com.beltebex.project.Interface.ExternalLeadsAdapterListener;
import br.com.beltebex.project.R;

import java.util.List;

public class ExternalLeadsAdapter extends RecyclerView.Adapter<ExternalLeadsAdapter.LeadsHolder> {

    public LayoutInflater mInflater;

    private ExternalLeadsAdapterListener externalLeadsAdapterListener;
    private Context mContext;
    private List<External_Lead> mList;
    /**
     * Starts as the same list object as mList, so before any addList call it holds the initial
     * leads and, with paging on, the placeholder too; it is therefore non-empty at first and the
     * loading row shows.
     */
    public List<External_Lead> lastBatch;
    /**
     * Must be non-null, since the constructor unboxes it.
     */
    private Boolean pagination;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING = 2;

    public ExternalLeadsAdapter(Context context, List<External_Lead> mList, Boolean pagination) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
        this.lastBatch = mList;
        this.mContext = context;
        this.pagination = pagination;

        if (this.pagination) {
            // This changes the list passed in: the caller sees one extra, empty lead at the end,
            // which getItemViewType maps to the loading row.
            this.mList.add(new External_Lead());
        }
    }

    public void setExternalLeadsAdapterListener(ExternalLeadsAdapterListener externalLeadsAdapterListener) {
        this.externalLeadsAdapterListener = externalLeadsAdapterListener;
    }

    /**
     * True only for the last index, where the placeholder sits when paging is on.
     */
    private boolean isPositionBottom(int position) {
        return position == mList.size() - 1;
    }

    /**
     * Inserts the page at size - 1, just before the last entry. Example: 10 leads plus the
     * placeholder give size 11, a page of 5 goes in at index 10, and the placeholder moves to
     * index 15. An empty mList gets nothing added, yet lastBatch is still replaced.
     */
    public void addList(List<External_Lead> list) {
        if (!this.mList.isEmpty()) {
            int position = this.mList.size() - 1;
            this.mList.addAll(position, list);
            notifyDataSetChanged();
        }
        // Storing an empty page here hides the loading row on its next bind, which marks the end
        // of paging.
        this.lastBatch = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionBottom(position) && this.pagination) {
            return TYPE_LOADING;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public LeadsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {

            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.item_external_leads, parent, false);
                return new ItemHolder(view);

            case TYPE_LOADING:
                view = mInflater.inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LeadsHolder holder, int position) {

        // With paging on, the last position holds the placeholder, which is not null but is bound
        // by a LoadingViewHolder, so the instanceof test sends it to the visibility branches.
        External_Lead mExternal_Lead = this.mList.get(position);

        if (mExternal_Lead != null && holder instanceof ItemHolder) {

            ((ItemHolder) holder).fillLeadsHolderData(mExternal_Lead);

        } else if (!this.lastBatch.isEmpty()) {
            // Visibility is set in both branches because the loading holder can be bound again
            // after the page state has changed.
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Indexes mList as it stands, so with paging on the last position returns the empty
     * placeholder lead.
     */
    public External_Lead getExternalLead(int position) {
        return this.mList.get(position);
    }

    public class LeadsHolder extends RecyclerView.ViewHolder {
        public LeadsHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class LoadingViewHolder extends LeadsHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ItemHolder extends LeadsHolder {

        private ImageView star01;
        private ImageView star02;
        private ImageView star03;
        private ImageView star04;
        private ImageView star05;

        private ImageView cloundOnline;
        private ImageView cloundOffline;

        private TextView name;
        private TextView date;
        private TextView hour;

        private LinearLayout externalLead;

        public ItemHolder(View itemView) {
            super(itemView);

            constructor();
        }

        private void constructor() {

            this.name = itemView.findViewById(R.id.tv_name);
            this.date = itemView.findViewById(R.id.tv_date);
            this.hour = itemView.findViewById(R.id.tv_hour);
            this.externalLead = itemView.findViewById(R.id.external_lead);

            this.star01 = itemView.findViewById(R.id.star_01);
            this.star02 = itemView.findViewById(R.id.star_02);
            this.star03 = itemView.findViewById(R.id.star_03);
            this.star04 = itemView.findViewById(R.id.star_04);
            this.star05 = itemView.findViewById(R.id.star_05);

            this.cloundOnline = itemView.findViewById(R.id.iv_clound_online);
            this.cloundOffline = itemView.findViewById(R.id.iv_clound_offline);

            this.externalLead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A visible offline cloud marks an unsynced lead (Id 0), so only synced leads
                    // open for editing; the listener must be set before such a tap.
                    if (cloundOffline.getVisibility() == View.GONE) {
                        externalLeadsAdapterListener.editExternalLead(v, getPosition());
                    }
                }
            });
        }

        private void fillLeadsHolderData(External_Lead mExternal_Lead) {

            // Id 0 marks a lead not yet synced. Both branches set the icons, since holders are
            // recycled.
            if (mExternal_Lead.Id == 0){
                this.cloundOnline.setVisibility(View.GONE);
                this.cloundOffline.setVisibility(View.VISIBLE);
            } else {
                this.cloundOnline.setVisibility(View.VISIBLE);
                this.cloundOffline.setVisibility(View.GONE);
            }

            // User must hold a "name" member readable as a string.
            this.name.setText(mExternal_Lead.User.get("name").getAsString());
            this.date.setText(mExternal_Lead.Date);
            this.hour.setText(mExternal_Lead.Hour);

            // All stars are lit first, since holders are recycled; then the stars above the
            // rating are dimmed. A rating of 5 or more dims nothing.
            this.star01.setImageResource(R.drawable.enable_star);
            this.star02.setImageResource(R.drawable.enable_star);
            this.star03.setImageResource(R.drawable.enable_star);
            this.star04.setImageResource(R.drawable.enable_star);
            this.star05.setImageResource(R.drawable.enable_star);
            // A negative Rate matches no case and, like 5 or more, leaves all five stars lit.
            // Example: Rate 3 dims stars 4 and 5, leaving three lit.
            switch (mExternal_Lead.Rate) {
                case 0:
                    this.star01.setImageResource(R.drawable.disable_star);
                    this.star02.setImageResource(R.drawable.disable_star);
                    this.star03.setImageResource(R.drawable.disable_star);
                    this.star04.setImageResource(R.drawable.disable_star);
                    this.star05.setImageResource(R.drawable.disable_star);
                    break;
                case 1:
                    this.star02.setImageResource(R.drawable.disable_star);
                    this.star03.setImageResource(R.drawable.disable_star);
                    this.star04.setImageResource(R.drawable.disable_star);
                    this.star05.setImageResource(R.drawable.disable_star);
                    break;
                case 2:
                    this.star03.setImageResource(R.drawable.disable_star);
                    this.star04.setImageResource(R.drawable.disable_star);
                    this.star05.setImageResource(R.drawable.disable_star);
                    break;
                case 3:
                    this.star04.setImageResource(R.drawable.disable_star);
                    this.star05.setImageResource(R.drawable.disable_star);
                    break;
                case 4:
                    this.star05.setImageResource(R.drawable.disable_star);
                    break;
            }
        }
    }
}
