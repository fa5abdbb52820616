package in.evrono.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int background_dark = 2131034142;
        public static int background_light = 2131034145;
        public static int primary = 2131034861;
        public static int primary_dark = 2131034862;
        public static int text_dark = 2131034883;
        public static int text_light = 2131034884;
        public static int toolbar_dark = 2131034885;
        public static int toolbar_light = 2131034886;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2131165322;
        public static int ic_launcher_round = 2131165323;

        private drawable() {
        }
    }

    public static final class id {
        public static int progressBar = 2131231071;
        public static int swipeRefresh = 2131231146;
        public static int webView = 2131231207;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int lang_en = 2131689520;
        public static int lang_hi = 2131689521;
        public static int offline_message = 2131689622;
        public static int theme_toggle = 2131689635;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_EvroNo = 2131755553;

        private style() {
        }
    }
}
