/*
 * Reply whose data holds the worker's int id, worker_id.
 */
package com.melradex.workerfix.user;

public class User extends Reply<User.DataBean> {

    public static class DataBean {
        private int worker_id;

        public int getWorker_id() {
            return worker_id;
        }
    }
}
