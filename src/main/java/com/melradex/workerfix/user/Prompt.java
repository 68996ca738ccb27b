package com.melradex.workerfix.user;

public class Prompt {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int is_order;

        public int getIs_order() {
            return is_order;
        }
    }
}
