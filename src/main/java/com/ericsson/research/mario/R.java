package com.ericsson.research.mario;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bowser_icon=0x7f020000;
        public static final int ericsson_logo=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int reload=0x7f020003;
    }
    public static final class id {
        public static final int about_button=0x7f050004;
        public static final int about_web_view=0x7f050000;
        public static final int header_view=0x7f050001;
        public static final int reload_button=0x7f050002;
        public static final int url_field=0x7f050003;
        public static final int web_view=0x7f050005;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int version=0x7f040002;
    }
}
