package com.melradex.workerfix.user;

import java.util.List;

/**
 * Reply carrying the worker's profile: status, real name, phone, face image, position, skill
 * names, order count and money totals.
 */
public class WorkerInfo extends Reply<WorkerInfo.DataBean> {

    public static class DataBean {
        private int status;
        private String r_name;
        private String phone_num;
        private String face;
        private String position;
        /**
         * skills is a list of names and is null when the reply omits it.
         */
        private List<String> skills;
        /**
         * countorder is an int, while the money totals summoney, extract and unextract are
         * strings, so they need parsing before arithmetic.
         */
        private int countorder;
        private String summoney;
        private String extract;
        private String unextract;

        public int getStatus() {
            return status;
        }

        public String getR_name() {
            return r_name;
        }

        public String getPhone_num() {
            return phone_num;
        }

        public String getFace() {
            return face;
        }

        public String getPosition() {
            return position;
        }

        public List<String> getSkills() {
            return skills;
        }

        public int getCountorder() {
            return countorder;
        }

        public String getSummoney() {
            return summoney;
        }

        public String getExtract() {
            return extract;
        }

        public String getUnextract() {
            return unextract;
        }
    }
}
