package com.melradex.workerfix.user;

/** What every reply of the backend carries: its code ("200" is success), a message and the data. */
public class Reply<T> {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
