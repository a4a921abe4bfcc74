/*
 * Lists Tag items as checkboxes and writes each toggle straight back into the Tag at that row, so
 * the list passed in also holds the selection that the caller reads afterwards. Binding copies
 * each tag's name and stored state onto the checkbox.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    public List<Tag> mList;
    public LayoutInflater mInflater;
    private AdapterOnClickListener mAdapterOnClickListener;
    public Context mContext;

    public TagAdapter(Context context, List<Tag> mListShow) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mListShow;
        this.mContext = context;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, int position) {


        Tag item = mList.get(position);

        holder.cb_tag.setText(item.name);
        // Restores the stored state on a possibly recycled checkbox; if it differs from the
        // previous state the change listener fires and writes the same value back into this item.
        holder.cb_tag.setChecked(item.checked);

    }


    public Tag getTag(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cb_tag;

        public TagViewHolder(View itemView) {
            super(itemView);
            cb_tag = (CheckBox) itemView.findViewById(R.id.cb_tag);
            // Registered once per holder; it looks up the row through getPosition at change time,
            // so it follows the holder as it is rebound to other positions.
            cb_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    Tag tag_clicked = mList.get(getPosition());

                    // Mutates the shared Tag in place without any notify call, since the checkbox
                    // already shows the new state.
                    tag_clicked.checked = checked;
                    return;
                }
            });
        }
    }
}
