/*
 * Gson target for the reply of ApiClient.getMainInfo. The JSON has a string a and an object c. c
 * holds the uinfo, post and ginfo objects and the strings qun_url and sdkmsg; ginfo carries
 * box_url and a lists array whose items have pic1. Each object getter returns null when its key is
 * missing, so chained reads such as getC().getUinfo() need a null check at every step.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class MainfragmentResult {
    private String a;
    private CBean c;

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private UinfoBean uinfo;
        private PostBean post;
        private GinfoBean ginfo;
        private String qun_url;
        private String sdkmsg;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public PostBean getPost() {
            return post;
        }

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public String getQun_url() {
            return qun_url;
        }

        public String getSdkmsg() {
            return sdkmsg;
        }

        /**
         * Profile strings; mobile and mobile1 are separate JSON keys, and Gson fills each one only
         * from its own key.
         */
        public static class UinfoBean {
            private String uid;
            private String nicename;
            private String mobile1;
            private String mobile;
            private String avatar;

            public String getUid() {
                return uid;
            }

            public String getNicename() {
                return nicename;
            }

            public String getMobile1() {
                return mobile1;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        public static class PostBean {
            private String url;
            private String t_desc;

            public String getUrl() {
                return url;
            }

            public String getT_desc() {
                return t_desc;
            }
        }

        public static class GinfoBean {
            private String box_url;
            private List<ListBean> lists;

            public String getBox_url() {
                return box_url;
            }

            public List<ListBean> getLists() {
                return lists;
            }
        }

        /**
         * It is declared inside CBean rather than GinfoBean. Gson still uses it for ginfo.lists
         * because it follows the field's declared element type.
         */
        public static class ListBean {
            private String pic1;

            public String getPic1() {
                return pic1;
            }
        }
    }
}
