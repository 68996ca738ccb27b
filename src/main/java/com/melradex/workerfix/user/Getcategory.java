package com.melradex.workerfix.user;

import java.util.List;

public class Getcategory {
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
        private String category_id;
        private String name;
        private String status;

        public String getCategory_id() {
            return category_id;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }
}
