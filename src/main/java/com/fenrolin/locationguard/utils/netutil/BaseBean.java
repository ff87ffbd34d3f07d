package com.fenrolin.locationguard.utils.netutil;

/**
 * The server's answer envelope: {"status": "...", "message": "...", "data": ...}. Status "1001" means
 * done; data is a String, an object or a list depending on the call.
 */
public class BaseBean<T> {
    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
