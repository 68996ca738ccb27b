/*
 * Reply whose data holds one int, is_order, read through its only getter.
 */
package com.melradex.workerfix.user;

public class Prompt extends Reply<Prompt.DataBean> {

    public static class DataBean {
        private int is_order;

        public int getIs_order() {
            return is_order;
        }
    }
}
