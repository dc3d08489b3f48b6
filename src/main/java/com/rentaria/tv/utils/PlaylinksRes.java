/*
 * Read-only model of the playlinks answer: a list of clients, each holding plain string settings
 * and its own list of breaking-news items, with getters and no setters. The server in stubs/
 * answers {"clients": null} when it holds no record for the requested slno, and it may also answer
 * an empty list, so readers must allow for both before taking a client.
 */
package com.rentaria.tv.utils;

import java.util.List;

/**
 * Answer of the playlinks service. Jackson fills the private fields through the getters' names.
 */
public class PlaylinksRes {

    /**
     * Null when the answer has no record for the requested slno, empty when the record is an empty
     * list.
     */
    private List<Client> clients;

    public List<Client> getClients() {
        return clients;
    }

    public static class Client {
        /**
         * Every setting is text, status flags included; the tests send values such as "0", "1",
         * "2" and "3", and image arrives as a full link.
         */
        private String version, web_url, app_url, live_status, breaking_status, logo_status, scroling, share_link, image;
        private List<BreakingNews> breaking_news;

        public String getVersion() {
            return version;
        }

        public String getWeb_url() {
            return web_url;
        }

        public String getApp_url() {
            return app_url;
        }

        public String getLive_status() {
            return live_status;
        }

        public String getBreaking_status() {
            return breaking_status;
        }

        public String getLogo_status() {
            return logo_status;
        }

        public String getScroling() {
            return scroling;
        }

        public String getShare_link() {
            return share_link;
        }

        public String getImage() {
            return image;
        }

        public List<BreakingNews> getBreaking_news() {
            return breaking_news;
        }
    }

    /**
     * One item of the breaking-news list; only its text is carried.
     */
    public static class BreakingNews {
        private String news;

        public String getNews() {
            return news;
        }
    }
}
