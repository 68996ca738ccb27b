package com.melradex.workerfix.user;

public class Sendcode {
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
        private String varcode;

        public String getVarcode() {
            return varcode;
        }
    }
}
