/*
 * Gson target for both Gonglue requests in ApiClient: paging numbers plus a lists array of entries
 * with url, post_title, pic, time and tag strings.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class GongLueResult {
    /**
     * Gson leaves these ints at 0 when the keys are absent, so a reply without paging data reads
     * as page 0 of 0.
     */
    private int total_page;
    private int now_page;
    private List<ListsBean> lists;

    public int getTotal_page() {
        return total_page;
    }

    public int getNow_page() {
        return now_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {
        private String url;
        private String post_title;
        private String pic;
        private String time;
        private String tag;

        public String getUrl() {
            return url;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getPic() {
            return pic;
        }

        public String getTime() {
            return time;
        }

        public String getTag() {
            return tag;
        }
    }
}
