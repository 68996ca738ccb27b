/*
 * Reply listing order notices, each with an order id, two int codes order_type and type, a time
 * string and content.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class OrderNot extends Reply<List<OrderNot.DataBean>> {

    public static class DataBean {
        private String order_id;
        private int order_type;
        private int type;
        /**
         * The time field is named c_time here but ctime in OrderDetail, so the two beans don't
         * share that field name.
         */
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
