/*
 * Reply listing withdrawals, each with a price, a ctime and a status string; DetailedActivity
 * shows these three in each row.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class WithdrawalsLit extends Reply<List<WithdrawalsLit.DataBean>> {

    public static class DataBean {
        private String price;
        private String ctime;
        /**
         * status is shown as sent, with no mapping to other text.
         */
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
