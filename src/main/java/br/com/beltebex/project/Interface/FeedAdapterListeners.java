/*
 * Callbacks an adapter uses to report item clicks with a type, and subscribe-button clicks.
 */
package br.com.beltebex.project.Interface;

import android.view.View;

/**
 *
 * FeedAdapter Listeners
 * */

public interface FeedAdapterListeners {
    void onAdapterOnClickListener(View viw, int position, int type);
    void onSubscribeBtClick();
}
