/*
 * Lists point categories as a horizontal row inside the points statement header, each cell showing
 * a label and an icon chosen from the category type. Tapping a cell starts
 * MyPointsCategoryActivity with the category's Type under the "type" extra. Views are found and
 * the click listener attached once per holder, while each bind only sets the text and icon.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.Activity.Pages.MyPointsCategoryActivity;
import br.com.beltebex.project.POJO.PointCategory;
import br.com.beltebex.project.R;

import java.util.List;

public class PointsExtractCategoryAdapter extends RecyclerView.Adapter<PointsExtractCategoryAdapter.ViewHolder> {

    public List<PointCategory> mList;
    public LayoutInflater mInflater;

    private Context mContext;

    public PointsExtractCategoryAdapter(Context context, List<PointCategory> data) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mList = data;
        this.mContext = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_points_extract_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fillData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as no items, which lets the header build this adapter even when no
        // categories were passed.
        return mList != null ? mList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        LinearLayout cell;
        ImageView pointIcon;

        /**
         * Calling constructor() here ties the view lookups and the click listener to holder
         * creation, so recycled holders keep them across binds.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            constructor();
        }

        void constructor(){
            pointIcon = (ImageView) itemView.findViewById(R.id.iv_point_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);

            cell = (LinearLayout) itemView.findViewById(R.id.cell);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category is read at click time from the holder's current position. A
                    // recycled holder therefore opens the category it now shows, not the one it
                    // was created for.
                    PointCategory category = mList.get(getPosition());

                    Intent intent = new Intent(mContext, MyPointsCategoryActivity.class);
                    intent.putExtra("type", category.Type);

                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Uses the same type keys as the entry icons in PointsExtractAdapter but different
         * drawables; both favourite types share the heart icon. An unmatched type leaves the
         * previous icon, which on a recycled holder is the last category it showed.
         */
        void setIcon(String type){
            switch (type){
                case "post":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_newspaper));
                    break;
                }
                case "first_access":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_check));
                    break;
                }
                case "fav_partner":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_heart));
                    break;
                }
                case "fav_product":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_heart));
                    break;
                }
                case "answer":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_comment_wuestion));
                    break;
                }
                case "comment":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_comment));
                    break;
                }
                case "like":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_thumb_up));
                    break;
                }
                case "match":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_account_multiple_plus));
                    break;
                }
                case "qrcode":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_qrcode));
                    break;
                }
                case "manual_admin":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_dashboard));
                    break;
                }
                case "ticket":{
                    pointIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_gift));
                    break;
                }

            }
        }

        /**
         * A null category is skipped; otherwise the label and icon both come from the same object.
         */
        void fillData(PointCategory pointCategory){
            if (pointCategory != null){

                name.setText(pointCategory.Label);

                setIcon(pointCategory.Type);

            }
        }

    }

}
