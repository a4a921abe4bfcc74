/*
 * Feeds a RecyclerView from a Gson JsonArray with one row per element, showing each element's
 * "key" and "value" members in the two TextViews of an item_external_user row; the array is kept
 * by reference and read again on every bind and count.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class EditExternalLeadAdapter extends RecyclerView.Adapter<EditExternalLeadAdapter.ExternalUserHolder> {

    public LayoutInflater mInflater;
    private Context mContext;
    private JsonArray mList;

    public EditExternalLeadAdapter(Context mContext, JsonArray mList) {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ExternalUserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_external_user, parent, false);
        return new ExternalUserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExternalUserHolder holder, int position) {

        // Each element must be a JSON object whose "key" and "value" members are present and
        // readable as strings, since getAsString is called on whatever get returns.
        JsonObject jsonExternalField = this.mList.get(position).getAsJsonObject();

        if (jsonExternalField != null) {
            holder.key.setText(jsonExternalField.get("key").getAsString());
            holder.value.setText(jsonExternalField.get("value").getAsString());
        }
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    public class ExternalUserHolder extends RecyclerView.ViewHolder {

        private TextView key;
        private TextView value;

        /**
         * The two TextViews are looked up once per inflated row, so each bind only sets their
         * text.
         */
        public ExternalUserHolder(View itemView) {
            super(itemView);

            key = itemView.findViewById(R.id.external_user_key);
            value = itemView.findViewById(R.id.external_user_value);
        }
    }
}
