/*
 * Reply whose data holds a single order string, orderstr, read through its only getter.
 */
package com.melradex.workerfix.user;

public class AlipayUser extends Reply<AlipayUser.DataBean> {

    public static class DataBean {
        private String orderstr;

        public String getOrderstr() {
            return orderstr;
        }
    }
}
