package com.welvotra.media.audioplayer;

public final class R {

    private R() {}

    public static final class drawable {
        public static final int ic_launcher=0x7f07013c;

        private drawable() {}
    }

    public static final class string {
        public static final int app_name=0x7f0e0021;

        private string() {}
    }

}
