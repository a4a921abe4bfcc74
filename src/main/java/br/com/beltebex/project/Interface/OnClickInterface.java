/*
 * Argument-free click callback, for callers that need no view or position.
 */
package br.com.beltebex.project.Interface;

public interface OnClickInterface {
    void onClick();
}
