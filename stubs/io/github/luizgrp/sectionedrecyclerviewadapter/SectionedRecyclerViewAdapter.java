// Stand-in for the sectioned adapter library's SectionedRecyclerViewAdapter: shows its sections one after another, each as its header then its items, and maps positions between the adapter and the sections.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) count += 1 + section.getContentItemsTotal();
        return count;
    }

    /** The index of the section the adapter position falls in. */
    private int sectionIndexAt(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int size = 1 + sections.get(i).getContentItemsTotal();
            if (position < start + size) return i;
            start += size;
        }
        throw new IndexOutOfBoundsException("Posição fora das seções: " + position);
    }

    /** The adapter position of the section's header. */
    private int headerPosition(StatelessSection section) {
        int start = 0;
        for (StatelessSection s : sections) {
            if (s == section) return start;
            start += 1 + s.getContentItemsTotal();
        }
        throw new IllegalArgumentException("Seção não está no adapter");
    }

    /** The section an adapter position belongs to. */
    public StatelessSection getSectionForPosition(int position) {
        return sections.get(sectionIndexAt(position));
    }

    /** The item index inside its section for an adapter position; -1 for a header. */
    public int getPositionInSection(int position) {
        return position - headerPosition(getSectionForPosition(position)) - 1;
    }

    /** The adapter position of the section's item at positionInSection. */
    public int getPositionInAdapter(StatelessSection section, int positionInSection) {
        return headerPosition(section) + 1 + positionInSection;
    }

    // Two view types per section: 2 * index for its header, 2 * index + 1 for its items.
    @Override
    public int getItemViewType(int position) {
        return 2 * sectionIndexAt(position) + (getPositionInSection(position) < 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatelessSection section = getSectionForPosition(position);
        int inSection = getPositionInSection(position);
        if (inSection < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, inSection);
        }
    }
}
