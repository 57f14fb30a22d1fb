/*
 * Gson target for the coupon list reply: a top-level c object whose data array holds items with
 * string cid, name and money. A missing c or data makes its getter return null. CouponAdapter
 * displays name and money.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class CouponListResult {
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String cid;
            private String name;
            private String money;

            public String getCid() {
                return cid;
            }

            public String getName() {
                return name;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
