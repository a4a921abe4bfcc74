// Stand-in for the ActionCable Java client's error: why the cable connection failed.
package com.hosopy.actioncable;

public class ActionCableException extends Exception {

    public ActionCableException(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }
}
