package com.melradex.workerfix.user;

public class Getbankdata {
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
        private String bank_num;
        private String bank_title;

        public String getBank_num() {
            return bank_num;
        }

        public String getBank_title() {
            return bank_title;
        }
    }
}
