package com.xwray.passwordview;

public final class R {
    public static final class attr {
        public static final int useStrikeThrough = 0x7f04032c;
    }
    public static final class drawable {
        public static final int ic_eye = 0x7f080106;
        public static final int ic_eye_strike = 0x7f080107;
    }
    public static final class styleable {
        public static final int[] PasswordView = { 0x7f04032c };
        public static final int PasswordView_useStrikeThrough = 0;
    }
}
