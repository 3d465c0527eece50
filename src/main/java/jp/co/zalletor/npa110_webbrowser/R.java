package jp.co.zalletor.npa110_webbrowser;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int interpolator = 2131427328;
        public static final int loading = 2131427329;
        public static final int main_menu_enter = 2131427330;
        public static final int main_menu_exit = 2131427331;
    }

    public static final class color {
        private color() {
        }

        public static final int ic_launcher_background = 2130837504;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_action_name = 2130903040;
        public static final int main_menu_background = 2130903041;
        public static final int main_menu_images = 2130903042;
        public static final int main_menu_item_focused = 2130903043;
        public static final int main_menu_item_normal = 2130903044;
        public static final int main_menu_item_pressed = 2130903045;
        public static final int screen = 2130903046;
    }

    public static final class id {
        private id() {
        }

        public static final int barTitle = 2130968576;
        public static final int btnMenu = 2130968577;
        public static final int imgLoading = 2130968578;
        public static final int mainMenu = 2130968579;
        public static final int mainMenuList = 2130968580;
        public static final int textRow = 2130968581;
        public static final int textTitle = 2130968582;
        public static final int view = 2130968583;
    }

    public static final class integer {
        private integer() {
        }

        public static final int PageTimeOutValue = 2131034112;
    }

    public static final class layout {
        private layout() {
        }

        public static final int main = 2131099648;
        public static final int main_menu = 2131099649;
        public static final int main_menu_item = 2131099650;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131165184;
        public static final int ic_launcher_foreground = 2131165185;
        public static final int ic_launcher_round = 2131165186;
    }

    public static final class string {
        private string() {
        }

        public static final int ApiLv = 2131230720;
        public static final int UserAgent = 2131230721;
        public static final int activity_name = 2131230722;
        public static final int app_name = 2131230723;
        public static final int back_cancel = 2131230724;
        public static final int back_menu = 2131230725;
        public static final int back_ok = 2131230726;
        public static final int label_clear_cache = 2131230727;
        public static final int label_settings_top = 2131230728;
        public static final int label_sodan = 2131230729;
        public static final int launcher_name = 2131230730;
    }

    public static final class style {
        private style() {
        }

        public static final int main_menu_animation = 2131296256;
        public static final int main_menu_theme = 2131296257;
    }

    public static final class xml {
        private xml() {
        }

        public static final int camera_provider_paths = 2131361792;
        public static final int config = 2131361793;
    }
}
