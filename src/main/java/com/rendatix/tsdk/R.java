package com.rendatix.tsdk;

public final class R {
    public static final class anim {
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
    }
    public static final class id {
        public static final int none = 0x7f0d0000;
        public static final int normal = 0x7f0d0005;
        public static final int wrap_content = 0x7f0d0010;
    }
    public static final class integer {
    }
    public static final class layout {
    }
    public static final class string {
        public static final int app_name = 0x7f07002d;
    }
    public static final class style {
    }
    public static final class styleable {
    }
}
