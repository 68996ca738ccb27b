/*
 * Reply listing price entries, each with an id, a name, a price and an is_zigou flag, all kept as
 * strings.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class Pricedata extends Reply<List<Pricedata.DataBean>> {

    public static class DataBean {
        private String price_id;
        private String name;
        /**
         * price stays a string; callers needing arithmetic must parse it themselves.
         */
        private String price;
        private String is_zigou;

        public String getPrice_id() {
            return price_id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getIs_zigou() {
            return is_zigou;
        }
    }
}
