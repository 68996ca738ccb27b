package com.melradex.workerfix.user;

import java.util.List;

public class Pricedata {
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
        private String price_id;
        private String name;
        private String price;
        private String is_zigou;

        public String getPrice_id() {
            return price_id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getIs_zigou() {
            return is_zigou;
        }
    }
}
