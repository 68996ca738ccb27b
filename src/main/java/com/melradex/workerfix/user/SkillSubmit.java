/*
 * Reply listing skills as pairs of category id and name, the same two fields Getcategory's beans
 * carry, without status.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class SkillSubmit extends Reply<List<SkillSubmit.DataBean>> {

    public static class DataBean {
        private String category_id;
        private String name;

        public String getCategory_id() {
            return category_id;
        }

        public String getName() {
            return name;
        }
    }
}
