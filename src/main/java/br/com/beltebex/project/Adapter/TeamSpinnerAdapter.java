/*
 * Feeds Team names into a BaseAdapter for a spinner, reusing convert views and showing each team's
 * name in the tv_titulo text view. setPlaceholder brings a chosen team to the top by inserting it
 * again at index 0 and notifying the view.
 */
package br.com.beltebex.project.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.beltebex.project.POJO.Team;
import br.com.beltebex.project.R;

import java.util.List;

public class TeamSpinnerAdapter extends BaseAdapter {

    private List<Team> mList;
    private Activity mContext;
    private LayoutInflater mInflater;

    public TeamSpinnerAdapter(List<Team> data, Activity context) {
        this.mList = data;
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Finds the first team whose name equals teamName and inserts that same object at index 0, so
     * it appears twice and the count grows by one; with no match the list is unchanged. A Team
     * whose name is null throws here.
     */
    public void setPlaceholder(String teamName) {

        for (Team team : mList) {
            if (team.name.equals(teamName)) {
                mList.add(0, team);
                notifyDataSetChanged();
                // Leaving the loop right after the insert keeps the for-each iterator from
                // stepping again over a list it saw change, which would throw
                // ConcurrentModificationException.
                break;
            }
        }


    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than the Team at that position.
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, so layout params on the item root are not applied; a
            // convert view is reused as is.
            view = mInflater.inflate(R.layout.item_spinner, null);
        }

        TextView tv_choose = (TextView) view.findViewById(R.id.tv_titulo);
        tv_choose.setText(mList.get(position).name);

        return view;
    }
}
