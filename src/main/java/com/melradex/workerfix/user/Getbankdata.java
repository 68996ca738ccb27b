/*
 * Reply carrying one bank record: the account number and the bank title, both kept as the server's
 * strings.
 */
package com.melradex.workerfix.user;

public class Getbankdata extends Reply<Getbankdata.DataBean> {

    public static class DataBean {
        private String bank_num;
        private String bank_title;

        public String getBank_num() {
            return bank_num;
        }

        public String getBank_title() {
            return bank_title;
        }
    }
}
