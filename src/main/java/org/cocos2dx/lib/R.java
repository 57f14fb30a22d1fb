package org.cocos2dx.lib;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int done = 2131755183;
        public static int go = 2131755226;
        public static int next = 2131755376;
        public static int search = 2131755559;
        public static int send = 2131755577;
    }
}
