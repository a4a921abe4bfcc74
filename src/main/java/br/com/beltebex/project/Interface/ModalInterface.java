/*
 * Three callbacks for a dialog's confirm, decline and cancel outcomes.
 */
package br.com.beltebex.project.Interface;

public interface ModalInterface {
    void onConfirm();

    void onDecline();

    void onCancel();
}
