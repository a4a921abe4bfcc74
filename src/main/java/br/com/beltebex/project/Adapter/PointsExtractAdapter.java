/*
 * Shows a paged points statement in a RecyclerView: an optional summary header at position 0, one
 * row per entry, and a loading row kept as the last item. Both constructors pad the caller's list
 * with empty PointsExtract placeholders, so the list passed in is changed in place and its indices
 * include those slots. getItemViewType turns each position into its own view type, so
 * onCreateViewHolder can pick the layout from that number. Binding the loading row asks the
 * OnBottomReachedListener for more. The caller then passes the next page to addList, which inserts
 * it above the loading row, or removes that row when the page is empty.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.MyPoints;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.PointCategory;
import br.com.beltebex.project.POJO.PointsExtract;
import br.com.beltebex.project.R;

import java.util.List;

public class PointsExtractAdapter extends RecyclerView.Adapter<PointsExtractAdapter.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    /**
     * Shared with the caller, not copied. Index 0 holds the header placeholder when there is a
     * header. The last index holds the loading placeholder until an empty page arrives.
     */
    public List<PointsExtract> mList;

    MyPoints myPoints;
    public List<PointCategory> pointCategories;
    public LayoutInflater mInflater;

    private Context mContext;

    /**
     * Written by every onCreateViewHolder call with the kind of holder it just made, and read in
     * onBindViewHolder. It records only the most recent creation, not the type of the holder being
     * bound.
     */
    int ITEM_TYPE = TYPE_ITEM;
    OnBottomReachedListener onBottomReachedListener;
    /**
     * Cleared only by an empty page in addList; while true, binding the last position requests
     * another page.
     */
    boolean hasNextPage = true;
    boolean noHeader = false;
    boolean firstLoad = true;

    /**
     * Header variant, which leaves the list as [placeholder, entries..., placeholder]. For
     * example, 3 entries give 5 items, with the header at 0 and the loading row at 4.
     */
    public PointsExtractAdapter(Context context, List<PointsExtract> mList, MyPoints myPoints, List<PointCategory> pointCategories) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mList = mList;
        this.mContext = context;
        this.myPoints = myPoints;
        this.pointCategories = pointCategories;

        // firstLoad is always true inside a new instance, so this insert always runs once per
        // construction.
        if (firstLoad){
            this.mList.add(0, new PointsExtract());
            firstLoad = false;
        }

        this.mList.add(new PointsExtract());
    }

    /**
     * Variant without totals or categories, which adds only the trailing loading placeholder. With
     * noHeader set, the caller's first entry sits at position 0 and shows as a normal row.
     */
    public PointsExtractAdapter(Context context, List<PointsExtract> mList, MyPoints myPoints, boolean noHeader) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mList = mList;
        this.mContext = context;
        this.noHeader = noHeader;

        this.mList.add(new PointsExtract());
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener){

        this.onBottomReachedListener = onBottomReachedListener;

    }

    /**
     * True for the loading placeholder while it is present; after addList removes it, the last
     * real entry matches instead.
     */
    boolean isPositionBottom(int position) {
        return position == mList.size()  - 1;
    }

    boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * viewType is the adapter position (see getItemViewType). The bottom check runs first, so in a
     * one-item list that item becomes the loading row rather than the header.
     */
    @Override
    public PointsExtractAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The loading row uses the base ViewHolder, so neither bind branch fills it.
        if (isPositionBottom(viewType)){
            ITEM_TYPE = TYPE_HEADER;
            View view = mInflater.inflate(R.layout.item_loading, parent, false);
            return new ViewHolder(view);
        }

        if (isPositionHeader(viewType) && !noHeader){
            ITEM_TYPE = TYPE_HEADER;
            View view = mInflater.inflate(R.layout.item_point_extract_header, parent, false);
            return new HeaderHolder(view);
        }
        ITEM_TYPE = TYPE_ITEM;

        View view = mInflater.inflate(R.layout.item_points_extract, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(PointsExtractAdapter.ViewHolder holder, int position) {

        // The listener is called without a null check, so setOnBottomReachedListener must run
        // before the last row is bound while hasNextPage is true.
        if (isPositionBottom(position) && hasNextPage){
            onBottomReachedListener.onBottomScrollView();
        }

        if (holder instanceof HeaderHolder && ITEM_TYPE == TYPE_HEADER){
            ((HeaderHolder) holder).constructor();
        }

        if (holder instanceof ItemHolder){
            ((ItemHolder) holder).constructor(mList.get(position));
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * positionStart is the loading row's index. With [header, a, b, loader] it is 3, so a page of
     * two lands at 3 and 4 and the loader moves to 5. An empty page ends paging: hasNextPage turns
     * false and the loader itself is removed. Each call assumes the last item is still that
     * placeholder.
     */
    public void addList(List<PointsExtract> page) {

        int positionStart = this.mList.size() - 1;

        if (!page.isEmpty()) {
            this.mList.addAll(positionStart, page);
            notifyItemRangeInserted(positionStart, page.size());
        }else {
            hasNextPage = false;
            this.mList.remove(positionStart);
            notifyItemRemoved(positionStart);
        }
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ItemHolder extends ViewHolder {

        TextView info, description, date, hour;
        ImageView pointIcon;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the views up again on every bind, then fills them with the entry at the bound
         * position.
         */
        void constructor(PointsExtract pointsExtract){
            info = (TextView) itemView.findViewById(R.id.tv_info);
            description = (TextView) itemView.findViewById(R.id.tv_desciption);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            hour = (TextView) itemView.findViewById(R.id.tv_hour);
            pointIcon = (ImageView) itemView.findViewById(R.id.iv_point_icon);

            fillData(pointsExtract);
        }

        /**
         * Maps the entry's type string to its icon. A type that matches no case makes no
         * setImageDrawable call, so the view keeps its current drawable.
         */
        void setIcon(String type){
            switch (type){
                case "post":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_timeline));
                    break;
                }
                case "first_access":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_access));
                    break;
                }
                case "fav_partner":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_favorite));
                    break;
                }
                case "fav_product":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_favorite_1));
                    break;
                }
                case "answer":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_quiz));
                    break;
                }
                case "comment":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_comment));
                    break;
                }
                case "like":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_like));
                    break;
                }
                case "match":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_contact));
                    break;
                }
                case "qrcode":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_qrcode));
                    break;
                }
                case "manual_admin":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_organizer));
                    break;
                }
                case "ticket":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ci_ico_gift));
                    break;
                }

            }
        }

        /**
         * A null entry, or a view the layout lacks, is skipped rather than failing.
         */
        void fillData(PointsExtract pointsExtract){
            if (pointsExtract != null){

                if (info != null)
                    info.setText(pointsExtract.Info);

                if (description != null)
                    description.setText(pointsExtract.Description);

                if (date != null)
                    date.setText(pointsExtract.Date);

                if (hour != null)
                    hour.setText(pointsExtract.Hours);

                if (pointIcon != null)
                    setIcon(pointsExtract.Type);

            }
        }

    }

    public class HeaderHolder extends ViewHolder {
        PointsExtractCategoryAdapter categoryAdapter;
        RecyclerView categoryRecycle;

        TextView currentPoints, allPoints;

        public HeaderHolder(View itemView) {
            super(itemView);
        }

        /**
         * Runs on each bind of the header. The category hint is only ever made visible, and only
         * when a category list was given.
         */
        void constructor(){
            if (pointCategories != null){
                itemView.findViewById(R.id.category_hint).setVisibility(View.VISIBLE);
            }

            currentPoints = (TextView) itemView.findViewById(R.id.current_points);
            allPoints = (TextView) itemView.findViewById(R.id.all_points);

            createCategoryRecyclerView();
            fillData();
        }

        /**
         * Skipped when myPoints is null; the int totals are shown as plain text, so 1500 reads
         * "1500".
         */
        void fillData(){
            if (myPoints != null){
                currentPoints.setText(Integer.toString(myPoints.CurrentPoints));
                allPoints.setText(Integer.toString(myPoints.AllPoints));
            }
        }

        /**
         * Builds a horizontal category list with a new PointsExtractCategoryAdapter on every
         * header bind. A null pointCategories gives an empty list, because that adapter counts
         * null as zero items.
         */
        void createCategoryRecyclerView(){
            categoryRecycle = (RecyclerView) itemView.findViewById(R.id.rv_categories);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            categoryRecycle.setHasFixedSize(true);
            categoryRecycle.setLayoutManager(layoutManager);
            categoryAdapter = new PointsExtractCategoryAdapter(mContext, pointCategories);
            categoryRecycle.setAdapter(categoryAdapter);
        }

    }

}
