/*
 * Reply listing categories, each with an id, a name and a status string.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class Getcategory extends Reply<List<Getcategory.DataBean>> {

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

        /**
         * status is the only field with a setter, so callers can change it after parsing; nothing
         * here sends the change back.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
