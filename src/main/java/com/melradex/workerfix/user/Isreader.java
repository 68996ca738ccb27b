package com.melradex.workerfix.user;

public class Isreader {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
