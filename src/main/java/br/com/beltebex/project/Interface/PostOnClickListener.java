/*
 * Callbacks for a post's image opening, liking and liked-by list actions.
 */
package br.com.beltebex.project.Interface;

public interface PostOnClickListener {
    void openImage();

    void like();

    void showWhoLiked();
}
