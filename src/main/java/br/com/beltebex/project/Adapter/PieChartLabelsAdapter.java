/*
 * Fills the legend of a pie chart: each row shows a label name, its initial and current values as
 * percentages, and a round indicator tinted with the label's color. Rows come from
 * item_pie_chart_labels and are filled by the holder's fillData, and the list given to the
 * constructor is read directly at each bind. Rows have no click handling.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.POJO.PieChartLabel;
import br.com.beltebex.project.R;

import java.util.List;

/**
 *
 * Pie chart labels adapter
 *
 * @see android.support.v7.widget.RecyclerView.Adapter
 */

public class PieChartLabelsAdapter extends RecyclerView.Adapter<PieChartLabelsAdapter.LabelsHolder> {

    /**
     * List used to fill the adapter.
     */
    List<PieChartLabel> mList;

    /**
     * Context used to get inflater..
     */
    Context context;

    /**
     * Inflater to create a new view.
     */
    public LayoutInflater mInflater;


    /**
     *
     * Constructor adapter.
     *
     * @param context
     * @param list
     */
    public PieChartLabelsAdapter(Context context, List<PieChartLabel> list){
        // With a null context no inflater is stored, and onCreateViewHolder then has nothing to
        // inflate with, so rows can only be created when a context is given.
        if (context != null)
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mList = list;

        this.context = context;
    }


    @Override
    public LabelsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_pie_chart_labels, parent, false);
        return new LabelsHolder(view);
    }


    @Override
    public void onBindViewHolder(LabelsHolder holder, int position) {

        PieChartLabel data = mList.get(position);

        // A null entry still takes a row, but nothing is bound for it.
        if (data != null) holder.fillData(data);

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     *
     * ViewHolder for PieChartLabelsAdapter.
     *
     * @see android.support.v7.widget.RecyclerView.ViewHolder
     */
    class LabelsHolder extends RecyclerView.ViewHolder {
        LinearLayout indicator;
        TextView name;
        TextView initialValue;
        TextView currentValue;

        /**
         *
         * Constructor.
         *
         * @param itemView
         */
        public LabelsHolder(View itemView) {
            super(itemView);
            constructor();
        }


        /**
         *
         * Initialize view.
         */
        void constructor(){

            indicator = (LinearLayout) itemView.findViewById(R.id.ll_indicator);
            name = (TextView) itemView.findViewById(R.id.tv_label_name);
            initialValue = (TextView) itemView.findViewById(R.id.tv_initial_value);
            currentValue = (TextView) itemView.findViewById(R.id.tv_current_value);
        }


        /**
         *
         * Fill view with data.
         *
         * @param data
         */
        void fillData(PieChartLabel data){
            if (data != null){
                if (data.Name != null)
                    name.setText(data.Name);

                // The numbers become text through String.valueOf with a percent sign appended,
                // with no rounding or locale formatting.
                initialValue.setText( String.valueOf(data.InitialValue) + "%"  );
                currentValue.setText( String.valueOf(data.CurrentValue) + "%"  );

                // When Color is null the indicator keeps whatever background it already had.
                if (data.Color != null){

                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read; it accepts forms such as #RRGGBB and #AARRGGBB.
                    int color = Color.parseColor(data.Color);
                    // The bg_circle background is set again before tinting, and getCurrent is cast
                    // to GradientDrawable, so that resource must resolve to a shape drawable or
                    // the cast fails.
                    indicator.setBackgroundResource(R.drawable.bg_circle);
                    GradientDrawable drawable = (GradientDrawable) indicator.getBackground().getCurrent();
                    drawable.setColor(color);
                }
            }
        }
    }

}
