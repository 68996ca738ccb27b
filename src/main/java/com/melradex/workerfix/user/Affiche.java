/*
 * Backend reply whose data is a list of announcements, each with a title, content and creation
 * time.
 */
package com.melradex.workerfix.user;

import java.util.List;

public class Affiche extends Reply<List<Affiche.DataBean>> {

    public static class DataBean {
        private String title;
        private String content;
        /**
         * ctime stays the server's string; nothing here parses it.
         */
        private String ctime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCtime() {
            return ctime;
        }
    }
}
