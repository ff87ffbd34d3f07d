package com.fenrolin.locationguard.utils.netutil;

/**
 * The status and message of an answer, handed to RxObserverListener.onStatus.
 */
public class ErrorBean {
    private String status;
    private String message;

    public ErrorBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
