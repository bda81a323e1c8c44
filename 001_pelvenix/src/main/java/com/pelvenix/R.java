package com.pelvenix;

public final class R {

    public static final class array {
        public static final int config_appDefaultIconStyles = 50724865;
        public static final int config_appDefaultIconStyles_TitleEntrys = 50724867;
        public static final int config_appIconFrameBackground = 50724864;
        public static final int config_appIconFrameBgAndMaskArray = 50724866;
    }

    public static final class attr {
        public static final int AutoFirstAndLast = 50397187;
        public static final int ClockFontFile = 50397192;
        public static final int DisableParentPadding = 50397189;
        public static final int EnableFirstLastState = 50397190;
        public static final int ItemPlace = 50397188;
        public static final int SummaryStyle = 50397191;
        public static final int isPluginPackage = 50397184;
        public static final int isThemePackage = 50397185;
        public static final int themeNameId = 50397186;
    }

    public static final class color {
        public static final int slideindexrbar_text_color_dark = 51052544;
        public static final int slideindexrbar_text_color_light = 51052545;
    }

    public static final class dimen {
        public static final int app_icon_size = 50921472;
    }

    public static final class drawable {
        public static final int ic_app_icon_region_mask = 50462724;
        public static final int ic_emergency_button_bg = 50462725;
        public static final int ic_folder_common = 50462720;
        public static final int ic_folder_game = 50462721;
        public static final int ic_folder_media = 50462722;
        public static final int ic_folder_social = 50462723;
    }

    public static final class id {
        public static final int aa_keyguard_host_view = 50855936;
        public static final int aa_keyguard_message_area = 50855937;
        public static final int aa_touch_lock_ctrl = 50855938;
    }

    public static final class integer {
        public static final int PluginParam_Context = 50790421;
        public static final int PluginParam_Empty = 50790420;
        public static final int PluginType_Skin = 50790423;
        public static final int PluginType_Style = 50790424;
        public static final int PluginType_Style_And_Skin = 50790425;
        public static final int PluginType_Unkown = 50790422;
        public static final int STYLE_DEFAULT = 50790401;
        public static final int STYLE_DROID_GB = 50790403;
        public static final int STYLE_DROID_ICS = 50790402;
        public static final int STYLE_HTC = 50790408;
        public static final int STYLE_IHD = 50790414;
        public static final int STYLE_IPHONE = 50790406;
        public static final int STYLE_LAOREN = 50790419;
        public static final int STYLE_MEGOO = 50790409;
        public static final int STYLE_MEIZU = 50790411;
        public static final int STYLE_MOTO = 50790410;
        public static final int STYLE_MTK = 50790404;
        public static final int STYLE_QISHANG = 50790405;
        public static final int STYLE_SAMSUNG = 50790413;
        public static final int STYLE_UNKOWN = 50790400;
        public static final int STYLE_WPHONE = 50790407;
        public static final int STYLE_XIAOMI = 50790412;
        public static final int SUB_STYLE_ANY = 50790415;
        public static final int SUB_STYLE_FY = 50790416;
        public static final int SUB_STYLE_I9100 = 50790417;
        public static final int SUB_STYLE_I9500 = 50790418;
        public static final int config_appDefaultIconStyleIndex = 50790426;
        public static final int ota_check_version_timeout = 50790427;
    }

    public static final class layout {
        public static final int aa_keyguard_host_view = 50593797;
        public static final int aa_keyguard_screen_tab_unlock_default = 50593798;
        public static final int circle_shortcut_container = 50593795;
        public static final int keyguard_carrier_view = 50593792;
        public static final int keyguard_carrier_view_gemini = 50593793;
        public static final int keyguard_message_area = 50593794;
        public static final int preference_holo = 50593796;
    }

    public static final class string {
        public static final int PluginFor_Lockscreen = 50528261;
        public static final int PluginFor_Lockscreen_Skin = 50528262;
        public static final int PluginFor_SystemThemeStyle = 50528263;
        public static final int PluginFor_Unkown = 50528260;
        public static final int folder_name_common = 50528264;
        public static final int folder_name_game = 50528267;
        public static final int folder_name_media = 50528265;
        public static final int folder_name_social = 50528266;
        public static final int folder_name_tool = 50528268;
        public static final int ota_address_check_version = 50528269;
        public static final int ota_address_download = 50528270;
        public static final int theme_plugin_description = 50528258;
        public static final int theme_plugin_permission = 50528256;
        public static final int theme_support_plugin_description = 50528259;
        public static final int theme_support_plugin_permission = 50528257;
    }

    public static final class style {
        public static final int AppTheme = 50987008;
        public static final int AppTheme_Dark = 50987030;
        public static final int AppTheme_Dark_NoActionBar = 50987032;
        public static final int AppTheme_Dark_NoActionBar_Fullscreen = 50987033;
        public static final int AppTheme_Dark_NoActionBar_NoAnimation = 50987034;
        public static final int AppTheme_Dark_NoDisplay = 50987031;
        public static final int AppTheme_Dialog = 50987013;
        public static final int AppTheme_Dialog_Alert = 50987014;
        public static final int AppTheme_Dialog_NoActionBar = 50987015;
        public static final int AppTheme_Dialog_NoFrame = 50987027;
        public static final int AppTheme_DialogWhenLarge = 50987017;
        public static final int AppTheme_DialogWhenLarge_NoActionBar = 50987018;
        public static final int AppTheme_Light = 50987029;
        public static final int AppTheme_Light_DarkActionBar = 50987028;
        public static final int AppTheme_Light_NoActionBar = 50987036;
        public static final int AppTheme_Light_NoActionBar_Fullscreen = 50987037;
        public static final int AppTheme_Light_NoActionBar_NoAnimation = 50987038;
        public static final int AppTheme_Light_NoDisplay = 50987035;
        public static final int AppTheme_NoActionBar = 50987009;
        public static final int AppTheme_NoActionBar_Fullscreen = 50987011;
        public static final int AppTheme_NoActionBar_NoAnimation = 50987010;
        public static final int AppTheme_NoAnimation = 50987023;
        public static final int AppTheme_NoDisplay = 50987024;
        public static final int AppTheme_NoTitleBar = 50987022;
        public static final int AppTheme_Panel = 50987016;
        public static final int AppTheme_Translucent = 50987025;
        public static final int AppTheme_Translucent_NoTitleBar = 50987026;
        public static final int AppTheme_Wallpaper = 50987019;
        public static final int AppTheme_Wallpaper_NoTitleBar = 50987020;
        public static final int AppTheme_Wallpaper_NoTitleBar_Fullscreen = 50987021;
        public static final int AppTheme_WallpaperPicker = 50987012;
    }

    public static final class xml {
        public static final int default_bookmarks = 50659330;
        public static final int default_icons = 50659328;
        public static final int default_plugins = 50659329;
    }

    public static final class styleable {
        public static final int[] ClockView = {R.attr.ClockFontFile};
        public static final int ClockView_ClockFontFile = 0;
        public static final int[] JzsCircleShortCutContainer = {16842927, 50397199, 50397201};
        public static final int JzsCircleShortCutContainer_android_gravity = 0;
        public static final int[] JzsCircleShortCutViewGroup = {50397236};
        public static final int[] JzsScImageView = {16842949, 50397209, 50397210, 50397211};
        public static final int JzsScImageView_android_keycode = 0;
        public static final int[] JzsScTextView = {16842949, 50397209, 50397210, 50397211};
        public static final int JzsScTextView_android_keycode = 0;
        public static final int[] JzsTargetImageView = {16842931};
        public static final int JzsTargetImageView_android_layout_gravity = 0;
        public static final int[] JzsTargetTextView = {16842931};
        public static final int JzsTargetTextView_android_layout_gravity = 0;
        public static final int[] ListView = {R.attr.EnableFirstLastState};
        public static final int ListView_EnableFirstLastState = 0;
        public static final int[] LyManifest = {R.attr.isPluginPackage, R.attr.isThemePackage, R.attr.themeNameId};
        public static final int LyManifest_isPluginPackage = 0;
        public static final int LyManifest_isThemePackage = 1;
        public static final int LyManifest_themeNameId = 2;
        public static final int[] GlowPadView = {50397212, 50397213, 50397214, 50397215, 50397218, 50397219, 50397220, 50397221, 50397222, 50397223, 50397224, 50397225, 50397226, 50397227, 50397228, 50397229};
        public static final int[] MultiWaveView = {50397212, 50397213, 50397214, 50397215, 50397216, 50397217, 50397218, 50397220, 50397221, 50397222, 50397223};
        public static final int[] FavoriteIcons = {50397205, 50397206, 50397230, 50397231};
        public static final int[] FavoritePluginDefault = {50397205, 50397206, 50397234, 50397235};
        public static final int[] FavoriteSystemDefault = {50397232, 50397233};
        public static final int[] Preference = {R.attr.ItemPlace, R.attr.SummaryStyle};
        public static final int[] PreferenceGroup = {R.attr.AutoFirstAndLast};
        public static final int PreferenceGroup_AutoFirstAndLast = 0;
        public static final int[] PreferenceHeader = {R.attr.ItemPlace, R.attr.SummaryStyle};
        public static final int PreferenceHeader_ItemPlace = 0;
        public static final int PreferenceHeader_SummaryStyle = 1;
        public static final int Preference_ItemPlace = 0;
        public static final int Preference_SummaryStyle = 1;
        public static final int[] View = {R.attr.ItemPlace, R.attr.DisableParentPadding};
        public static final int View_DisableParentPadding = 1;
        public static final int View_ItemPlace = 0;
        public static final int[] Plugin = {50397237, 50397238, 50397239, 50397240, 50397241, 50397242, 50397243, 50397245};
        public static final int[] PluginTarget = {50397238, 50397241, 50397243, 50397244, 50397245};
    }
}
