package com.ff.sdk.erolabs;

public final class R {

    private R() {
    }

    public static final class mipmap {

        private mipmap() {
        }
        public static int app_icon_erolabs = 2131492864;
    }
}
