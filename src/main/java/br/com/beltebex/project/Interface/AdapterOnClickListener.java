package br.com.beltebex.project.Interface;

import android.view.View;

/**
 * Click on a view of the row at position.
 */
public interface AdapterOnClickListener {
    void onAdapterOnClickListener(View v, int position);
}
