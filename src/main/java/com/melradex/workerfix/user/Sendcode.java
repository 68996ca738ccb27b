/*
 * Reply whose data holds one string, varcode, read through its only getter.
 */
package com.melradex.workerfix.user;

public class Sendcode extends Reply<Sendcode.DataBean> {

    public static class DataBean {
        private String varcode;

        public String getVarcode() {
            return varcode;
        }
    }
}
