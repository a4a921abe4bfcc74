/*
 * Argument-free callback invoked when a swipe gesture is handled.
 */
package br.com.beltebex.project.Interface;

public interface OnSwipeInterface {
    void onSwipe();
}
