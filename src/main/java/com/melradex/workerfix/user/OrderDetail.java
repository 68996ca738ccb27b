/*
 * Reply carrying one order's full record: identifiers, status, customer contact, address, price,
 * pictures, and the tag lists for cause, cancellation and comment. Every field has only a getter,
 * so the bean is filled from the server's reply and only read afterwards.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class OrderDetail extends Reply<OrderDetail.DataBean> {

    public static class DataBean {
        private String order_id;
        /**
         * order_type and status are ints here, while TotalOrder and WorkerorderList keep
         * order_type as a string, so comparing values across these beans needs a conversion.
         */
        private int order_type;
        private String order_num;
        private String ctime;
        private int status;
        private String status_data;
        private String type;
        private String content;
        private String customer_name;
        private String customer_phone;
        private String address;
        /**
         * price is kept as the server's string, not a number, so arithmetic on it needs parsing
         * first.
         */
        private String price;
        /**
         * images and the three tag lists have no initial value, so each is null when the reply
         * omits it.
         */
        private List<String> images;
        private String cause;
        private List<String> cause_tag;
        private String cancel_text;
        private List<String> cancel_tag;
        private String comments;
        /**
         * stars is a float, so a rating such as 4.5 keeps its fraction.
         */
        private float stars;
        private List<String> comment_tag;

        public String getOrder_id() {
            return order_id;
        }

        public int getOrder_type() {
            return order_type;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getCtime() {
            return ctime;
        }

        public int getStatus() {
            return status;
        }

        public String getStatus_data() {
            return status_data;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getCustomer_name() {
            return customer_name;
        }

        public String getCustomer_phone() {
            return customer_phone;
        }

        public String getAddress() {
            return address;
        }

        public String getPrice() {
            return price;
        }

        public List<String> getImages() {
            return images;
        }

        public String getCause() {
            return cause;
        }

        public List<String> getCause_tag() {
            return cause_tag;
        }

        public String getCancel_text() {
            return cancel_text;
        }

        public List<String> getCancel_tag() {
            return cancel_tag;
        }

        public String getComments() {
            return comments;
        }

        public float getStars() {
            return stars;
        }

        public List<String> getComment_tag() {
            return comment_tag;
        }
    }
}
