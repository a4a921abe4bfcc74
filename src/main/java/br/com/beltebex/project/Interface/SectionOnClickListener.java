package br.com.beltebex.project.Interface;

import android.view.View;

/**
 * Click on a view of a section's row at position; item is the row's object.
 */
public interface SectionOnClickListener {
    void onAdapterOnClickListener(View v, int position, Object item);
}
