/*
 * Callbacks for a swipe-to-refresh gesture and for reaching the list's bottom.
 */
package br.com.beltebex.project.Interface;

public interface FeedInterface {
    void onSwipeRefresh();

    void onBottomReached();
}
