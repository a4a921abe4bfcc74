/*
 * Callback an adapter invokes with the clicked view and position to edit an entry.
 */
package br.com.beltebex.project.Interface;

import android.view.View;

public interface ExternalLeadsAdapterListener {
    void editExternalLead(View v, int position);
}
