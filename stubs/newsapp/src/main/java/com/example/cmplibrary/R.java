package com.example.cmplibrary;

public final class R {
    private R() {}

    public static final class id {
        public static final int accept_all_btn = 2131296272;
        public static final int cancel_btn = 2131296381;
        public static final int description_scrollview = 2131296435;
        public static final int msg_body_tv = 2131296602;
        public static final int native_message_v6 = 2131296627;
        public static final int reject_all_btn = 2131296712;
        public static final int show_options_btn = 2131296757;
        public static final int title_tv = 2131296833;

        private id() {}
    }

    public static final class layout {
        public static final int sample_native_message_v6 = 2131493012;

        private layout() {}
    }

    public static final class string {
        public static final int agree_label = 2131951647;
        public static final int cancel_label = 2131951667;
        public static final int default_message_body = 2131951701;
        public static final int default_title = 2131951703;
        public static final int reject_all_label = 2131951927;
        public static final int show_options_label = 2131951941;

        private string() {}
    }
}
