package com.umeng;

public final class R {

    public static final class string {
        public static final int app_name = 2131689513;
        public static final int umeng_socialize_sharetodouban = 2131689562;
        public static final int umeng_socialize_sharetolinkin = 2131689563;
        public static final int umeng_socialize_sharetorenren = 2131689564;
        public static final int umeng_socialize_sharetosina = 2131689565;
        public static final int umeng_socialize_sharetotencent = 2131689566;
        public static final int umeng_socialize_sharetotwitter = 2131689567;
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131755317;
        public static final int umeng_socialize_popup_dialog = 2131755422;
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131427548;
        public static final int umeng_socialize_oauth_dialog = 2131427559;
        public static final int umeng_socialize_share = 2131427560;
    }

    public static final class id {
        public static final int progress_bar_parent = 2131296657;
        public static final int root = 2131296831;
        public static final int socialize_image_view = 2131296872;
        public static final int socialize_text_view = 2131296873;
        public static final int umeng_back = 2131297111;
        public static final int umeng_del = 2131297112;
        public static final int umeng_image_edge = 2131297113;
        public static final int umeng_share_btn = 2131297114;
        public static final int umeng_share_icon = 2131297115;
        public static final int umeng_socialize_follow = 2131297116;
        public static final int umeng_socialize_follow_check = 2131297117;
        public static final int umeng_socialize_share_bottom_area = 2131297118;
        public static final int umeng_socialize_share_edittext = 2131297119;
        public static final int umeng_socialize_share_titlebar = 2131297120;
        public static final int umeng_socialize_share_word_num = 2131297121;
        public static final int umeng_socialize_titlebar = 2131297122;
        public static final int umeng_title = 2131297123;
        public static final int umeng_web_title = 2131297124;
        public static final int webView = 2131297149;
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131230978;
        public static final int umeng_socialize_btn_bg = 2131230979;
        public static final int umeng_socialize_copy = 2131230980;
        public static final int umeng_socialize_copyurl = 2131230981;
        public static final int umeng_socialize_delete = 2131230982;
        public static final int umeng_socialize_edit_bg = 2131230983;
        public static final int umeng_socialize_menu_default = 2131230985;
        public static final int umeng_socialize_more = 2131230986;
        public static final int umeng_socialize_share_music = 2131230989;
        public static final int umeng_socialize_share_video = 2131230990;
        public static final int umeng_socialize_share_web = 2131230991;
    }
}
