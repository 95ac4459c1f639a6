package com.collection.wondertrial;

public final class R {
    private R() {}
    public static final class string {
        private string() {}

        public static int app_name = 2131623964;
        public static int sure = 2131624059;
        public static int notice = 2131624045;
        public static int notice_network = 2131624046;
        public static int notice_new_version = 2131624047;
        public static int notice_new_version_install = 2131624048;
        public static int notice_tap_out = 2131624049;
    }
}
