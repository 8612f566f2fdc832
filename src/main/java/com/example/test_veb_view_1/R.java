package com.example.test_veb_view_1;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f0500be;
        public static final int purple_500 = 0x7f0500bf;
        public static final int purple_700 = 0x7f0500c0;
        public static final int teal_200 = 0x7f0500ce;
        public static final int teal_700 = 0x7f0500cf;
        public static final int white = 0x7f0500d4;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background = 0x7f070066;
        public static final int icon = 0x7f07006b;
    }

    public static final class id {
        private id() {}

        public static final int button = 0x7f080058;
        public static final int frameLayout = 0x7f0800ab;
        public static final int imageView = 0x7f0800c0;
        public static final int progressBar = 0x7f080129;
        public static final int swipeRefreshLayout = 0x7f08016d;
        public static final int textview = 0x7f080190;
        public static final int webview = 0x7f0801ac;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
        public static final int activity_main_swipe = 0x7f0b001d;
        public static final int activity_start_screen = 0x7f0b001e;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_foreground = 0x7f0d0001;
        public static final int ic_launcher_round = 0x7f0d0002;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0f001b;
    }

    public static final class style {
        private style() {}

        public static final int Theme_Test_Veb_View_1 = 0x7f1001d2;
    }
}
