package org.cocos2dx.lib;

public final class R {
    private R(){}
    public static final class string {
        public static int done = 2131623980;
        public static int go = 2131623985;
        public static int next = 2131624044;
        public static int search = 2131624055;
        public static int send = 2131624057;

        private string(){}
    }
}
