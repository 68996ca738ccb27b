package com.melradex.workerfix.user;

public class User {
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
        private int worker_id;

        public int getWorker_id() {
            return worker_id;
        }
    }
}
