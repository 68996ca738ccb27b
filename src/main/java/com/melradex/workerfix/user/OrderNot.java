package com.melradex.workerfix.user;

import java.util.List;

public class OrderNot {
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
        private String order_id;
        private int order_type;
        private int type;
        private String c_time;
        private String content;

        public String getOrder_id() {
            return order_id;
        }

        public int getOrder_type() {
            return order_type;
        }

        public int getType() {
            return type;
        }

        public String getC_time() {
            return c_time;
        }

        public String getContent() {
            return content;
        }
    }
}
