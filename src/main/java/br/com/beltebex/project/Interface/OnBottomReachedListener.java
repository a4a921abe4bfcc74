package br.com.beltebex.project.Interface;

/**
 * Implemented by hosts that load more when the scroll view reaches its end.
 */
public interface OnBottomReachedListener {

    /**
     * Callback for when the scroll view has reached the bottom of its scroll range.
     */
    void onBottomScrollView();
}
