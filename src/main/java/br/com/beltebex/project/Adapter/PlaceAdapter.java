package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Local;
import br.com.beltebex.project.R;

import java.util.List;

/**
 * @see RecyclerView.Adapter
 */

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.TagViewHolder> {

    //List of provided data //
    public List<Local> mList;

    public Context mContext;
    public LayoutInflater mInflater;


    //For AdapterOnClickListener Interface as Listener background process //
    private AdapterOnClickListener mAdapterOnClickListener;


    /**
     * Constructor for this adapter;
     *
     * @param context context;
     * @param list list of data Local instance;
     */
    public PlaceAdapter(Context context, List<Local> list){

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mList = list;

        mContext = context;

    }


    /**
     * Method to implement a AdapterOnClickListener to provide
     *
     * a responde for adapter action.
     *
     * @see br.com.beltebex.project.Interface.AdapterOnClickListener
     * @param onAdapterOnClickListener Interface object;
     */
    public void setmAdapterOnClickListener(AdapterOnClickListener onAdapterOnClickListener){
        mAdapterOnClickListener = onAdapterOnClickListener;
    }


    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(view);

    }


    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {

        // Return the object of current position //
        Local local = mList.get(position);

        // The text is set before the checked state, so the label is already right when the check
        // change reaches the listener.
        holder.cb_tag.setText( local.name );
        // This call fires the listener below with this row's own value, so writing it back into
        // the same item changes nothing.
        holder.cb_tag.setChecked( local.checked );

    }


    /**
     * Return the Local by position
     *
     * @param position current position;
     * @return Local object;
     */
    public Local getTag(int position){
        return mList.get(position);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }



    /**
     * ViewHolder class for PlaceAdapter;
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {

        public CheckBox cb_tag;

        public TagViewHolder(View itemView) {

            super(itemView);

            cb_tag = (CheckBox) itemView.findViewById(R.id.cb_tag);

            // Keep the checked state in the data list //
            cb_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    // The adapter position is read at the moment of the change; the user's check
                    // state is stored on the Local so recycled rows show it correctly.
                    mList.get( getPosition() ).checked = checked;
                }
            });

        }

    }

}
