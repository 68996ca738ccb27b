package com.melradex.workerfix.user;

public class AlipayUser {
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
        private String orderstr;

        public String getOrderstr() {
            return orderstr;
        }
    }
}
