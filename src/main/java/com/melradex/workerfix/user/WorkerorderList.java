/*
 * Reply listing a worker's orders in summary, with the same seven string fields as TotalOrder
 * except that the time is named c_time.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class WorkerorderList extends Reply<List<WorkerorderList.DataBean>> {

    public static class DataBean {
        private String order_id;
        /**
         * order_type is a string here, unlike OrderDetail's int, so comparing the two needs a
         * conversion.
         */
        private String order_type;
        private String status_data;
        private String type;
        private String c_time;
        private String content;
        private String address;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getStatus_data() {
            return status_data;
        }

        public String getType() {
            return type;
        }

        public String getC_time() {
            return c_time;
        }

        public String getContent() {
            return content;
        }

        public String getAddress() {
            return address;
        }
    }
}
