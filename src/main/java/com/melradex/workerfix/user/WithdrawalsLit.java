package com.melradex.workerfix.user;

import java.util.List;

public class WithdrawalsLit {
    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String price;
        private String ctime;
        private String status;

        public String getPrice() {
            return price;
        }

        public String getCtime() {
            return ctime;
        }

        public String getStatus() {
            return status;
        }
    }
}
