package com.pelvenix.internal;

public final class R {

    public static final class array {

        public static final int config_appIconFrameBackground = 0x03060000;

        public static final int config_appDefaultIconStyles = 0x03060001;

        public static final int config_appIconFrameBgAndMaskArray = 0x03060002;

        public static final int config_appDefaultIconStyles_TitleEntrys = 0x03060003;

        public static final int lockscreen_targets_when_silent = 0x03060004;

        public static final int lockscreen_targets_when_soundon = 0x03060007;

        public static final int lockscreen_targets_with_camera = 0x03060009;
    }

    public static final class color {

        public static final int slideindexrbar_text_color_dark = 0x030B0000;

        public static final int slideindexrbar_text_color_light = 0x030B0001;
    }

    public static final class dimen {

        public static final int app_icon_size = 0x03090000;
    }

    public static final class drawable {

        public static final int ic_folder_common = 0x03020000;

        public static final int ic_folder_game = 0x03020001;

        public static final int ic_folder_media = 0x03020002;

        public static final int ic_folder_social = 0x03020003;

        public static final int ic_app_icon_region_mask = 0x03020004;

        public static final int ic_emergency_button_bg = 0x03020005;

        public static final int ic_lockscreen_camera = 0x03020048;

        public static final int ic_lockscreen_send_sms = 0x03020060;

        public static final int ic_lockscreen_silent = 0x03020061;

        public static final int ic_lockscreen_soundon = 0x03020065;

        public static final int ic_lockscreen_unlock = 0x0302006c;

        public static final int ic_lockscreen_unlock_phantom = 0x0302006f;

        public static final int zzzz_qs_float_cancel_btn = 0x030200e8;

        public static final int zzzz_qs_float_result_bg = 0x030200e9;

        public static final int zzzz_qs_float_start_btn = 0x030200ea;
    }

    public static final class id {

        public static final int aa_keyguard_host_view = 0x03080000;

        public static final int aa_keyguard_message_area = 0x03080001;

        public static final int aa_touch_lock_ctrl = 0x03080002;

        public static final int alarm_status = 0x0308000a;

        public static final int am_pm = 0x0308000e;

        public static final int clock_text = 0x0308000d;

        public static final int clock_view = 0x0308000b;

        public static final int date = 0x0308000c;

        public static final int emergencyCallButton = 0x03080010;

        public static final int status1 = 0x0308000f;

        public static final int unlock_widget = 0x03080011;

        public static final int qs_keyguard = 0x03080012;
    }

    public static final class integer {

        public static final int STYLE_UNKOWN = 0x03070000;

        public static final int STYLE_DEFAULT = 0x03070001;

        public static final int STYLE_DROID_ICS = 0x03070002;

        public static final int STYLE_DROID_GB = 0x03070003;

        public static final int STYLE_MTK = 0x03070004;

        public static final int STYLE_QISHANG = 0x03070005;


        public static final int STYLE_HTC = 0x03070008;

        public static final int STYLE_IPHONE = 0x03070006;

        public static final int STYLE_WPHONE = 0x03070007;

        public static final int STYLE_MEGOO = 0x03070009;

        public static final int STYLE_MOTO = 0x0307000A;

        public static final int STYLE_MEIZU = 0x0307000B;

        public static final int STYLE_XIAOMI = 0x0307000C;

        public static final int STYLE_SAMSUNG = 0x0307000D;

        public static final int STYLE_IHD = 0x0307000E;

        public static final int SUB_STYLE_ANY = 0x0307000F;

        public static final int SUB_STYLE_FY = 0x03070010;

        public static final int SUB_STYLE_I9100 = 0x03070011;

        public static final int SUB_STYLE_I9500 = 0x03070012;

        public static final int STYLE_LAOREN = 0x03070013;

        public static final int PluginParam_Empty = 0x03070014;

        public static final int PluginParam_Context = 0x03070015;

        public static final int PluginType_Unkown = 0x03070016;

        public static final int PluginType_Skin = 0x03070017;

        public static final int PluginType_Style = 0x03070018;

        public static final int PluginType_Style_And_Skin = 0x03070019;

        public static final int config_appDefaultIconStyleIndex = 0x0307001a;

        public static final int ota_check_version_timeout = 0x0307001b;
    }

    public static final class layout {

        public static final int keyguard_carrier_view = 0x03040000;

        public static final int keyguard_carrier_view_gemini = 0x03040001;

        public static final int keyguard_message_area = 0x03040002;

        public static final int circle_shortcut_container = 0x03040003;
        
        public static final int aa_keyguard_host_view = 0x03040005;

        public static final int aa_keyguard_screen_tab_unlock_default = 0x03040006;

        public static final int zz_phone_cover_clock =0x03040007;
        
        public static final int preference_holo = 0x03040004;

        public static final int qs_lock_screen_default = 0x03040008;
    }

    public static final class xml {

        public static final int default_icons = 0x03050000;

        public static final int default_plugins = 0x03050001;

        public static final int default_bookmarks = 0x03050002;
    }

    public static final class style {

        public static final int AppTheme_Dialog = 0x030A0005;

        public static final int AppTheme_Dialog_Alert = 0x030A0006;

        public static final int AppTheme_Dialog_NoActionBar = 0x030A0007;

        public static final int AppTheme_Panel = 0x030A0008;

        public static final int AppTheme_DialogWhenLarge = 0x030A0009;

        public static final int AppTheme_DialogWhenLarge_NoActionBar = 0x030A000a;

        public static final int AppTheme_Wallpaper = 0x030A000b;

        public static final int AppTheme_Wallpaper_NoTitleBar = 0x030A000c;

        public static final int AppTheme_Wallpaper_NoTitleBar_Fullscreen = 0x030A000d;

        public static final int AppTheme_NoTitleBar = 0x030A000e;

        public static final int AppTheme_NoAnimation = 0x030A000f;

        public static final int AppTheme_NoDisplay = 0x030A0010;

        public static final int AppTheme_Translucent = 0x030A0011;

        public static final int AppTheme_Translucent_NoTitleBar = 0x030A0012;

        public static final int AppTheme_Dialog_NoFrame = 0x030A0013;

        public static final int AppTheme_Light_DarkActionBar = 0x030A0014;

        public static final int AppTheme_Light = 0x030A0015;

        public static final int AppTheme_Dark = 0x030A0016;

        public static final int AppTheme_Dark_NoDisplay = 0x030A0017;

        public static final int AppTheme_Dark_NoActionBar = 0x030A0018;

        public static final int AppTheme_Dark_NoActionBar_Fullscreen = 0x030A0019;

        public static final int AppTheme_Dark_NoActionBar_NoAnimation = 0x030A001a;

        public static final int AppTheme_Light_NoDisplay = 0x030A001b;

        public static final int AppTheme_Light_NoActionBar = 0x030A001c;

        public static final int AppTheme_Light_NoActionBar_Fullscreen = 0x030A001d;

        public static final int AppTheme_Light_NoActionBar_NoAnimation = 0x030A001e;

        public static final int AppTheme = 0x030A0000;

        public static final int AppTheme_NoActionBar = 0x030A0001;

        public static final int AppTheme_NoActionBar_NoAnimation = 0x030A0002;

        public static final int AppTheme_NoActionBar_Fullscreen = 0x030A0003;

        public static final int AppTheme_WallpaperPicker = 0x030A0004;
    }

    public static final class attr {

        public static final int isPluginPackage = 0x03010000;

        public static final int isThemePackage = 0x03010001;

        public static final int themeNameId = 0x03010002;

        public static final int ItemPlace = 0x03010004;
        public static final int DisableParentPadding = 0x03010005;
        public static final int AutoFirstAndLast = 0x03010003;
        public static final int EnableFirstLastState = 0x03010006;
        public static final int ClockFontFile = 0x03010008;
        public static final int SummaryStyle = 0x03010007;
        public static final int targetDrawables = 0x0301001c;

        public static final int targetDescriptions = 0x0301001d;

        public static final int directionDescriptions = 0x0301001e;

        public static final int handleDrawable = 0x0301001f;

        public static final int outerRadius = 0x03010022;
        public static final int waveDrawable = 0x03010021;
        public static final int chevronDrawables = 0x03010020;
        public static final int vibrationDuration = 0x03010024;

        public static final int snapMargin = 0x03010025;

        public static final int feedbackCount = 0x03010026;

        public static final int alwaysTrackFinger = 0x03010027;
    }

    public static final class string {


        public static final int PluginFor_Unkown = 0x03030004;

        public static final int PluginFor_Lockscreen = 0x03030005;

        public static final int PluginFor_Lockscreen_Skin = 0x03030006;

        public static final int PluginFor_SystemThemeStyle = 0x03030007;

        public static final int theme_plugin_description = 0x03030002;

        public static final int theme_plugin_permission = 0x03030000;

        public static final int theme_support_plugin_description = 0x03030003;

        public static final int theme_support_plugin_permission = 0x03030001;

        public static final int folder_name_common = 0x03030008;

        public static final int folder_name_media = 0x03030009;

        public static final int folder_name_social = 0x0303000a;

        public static final int folder_name_game = 0x0303000b;

        public static final int folder_name_tool = 0x0303000c;

        public static final int ota_address_check_version = 0x0303000d;

        public static final int ota_address_download = 0x0303000E;

        public static final int lockscreen_low_battery = 0x03030038;

        public static final int lockscreen_charged = 0x03030036;
        
        public static final int lockscreen_plugged_in = 0x03030035;
        
        public static final int lockscreen_permanent_disabled_sim_message_short = 0x0303003D;
        
        public static final int lockscreen_missing_sim_message_short = 0x03030039;
        
        public static final int lockscreen_sim_puk_locked_message = 0x03030046;
        
        public static final int lockscreen_network_locked_message = 0x03030045;
        
        public static final int lockscreen_sim_locked_message = 0x03030048;
        
        public static final int network_searching = 0x03030021;
        
        public static final int zzzz_ss_lockscreen_unlock_guide_text = 0x03030071;
        public static final int zzzz_ss_lockscreen_short_cut_guide_text = 0x03030072;
    }

    public static final class styleable {

        public static final int[] ClockView = {0x03010008};

        public static final int ClockView_ClockFontFile = 0;

        public static final int[] FavoriteIcons = {0x03010015, 0x03010016, 0x0301002e, 0x0301002f};

        public static final int FavoriteIcons_className = 1;

        public static final int FavoriteIcons_icon = 2;

        public static final int FavoriteIcons_packageName = 0;

        public static final int FavoriteIcons_title = 3;

        public static final int[] FavoritePluginDefault = {0x03010015, 0x03010016, 0x03010032, 0x03010033};

        public static final int FavoritePluginDefault_className = 1;

        public static final int FavoritePluginDefault_packageName = 0;

        public static final int FavoritePluginDefault_pluginFor = 2;

        public static final int FavoritePluginDefault_pluginType = 3;

        public static final int[] FavoriteSystemDefault = {0x03010030, 0x03010031};

        public static final int FavoriteSystemDefault_SystemKey = 0;

        public static final int FavoriteSystemDefault_SystemValue = 1;

        public static final int[] GlowPadView = {0x0301001c, 0x0301001d, 0x0301001e, 0x0301001f, 0x03010022,
                0x03010023, 0x03010024, 0x03010025, 0x03010026, 0x03010027, 0x03010028, 0x03010029, 0x0301002a,
                0x0301002b, 0x0301002c, 0x0301002d};

        public static final int GlowPadView_allowScaling = 15;

        public static final int GlowPadView_alwaysTrackFinger = 9;

        public static final int GlowPadView_directionDescriptions = 2;

        public static final int GlowPadView_feedbackCount = 8;

        public static final int GlowPadView_firstItemOffset = 13;

        public static final int GlowPadView_glowRadius = 12;

        public static final int GlowPadView_handleDrawable = 3;

        public static final int GlowPadView_innerRadius = 5;

        public static final int GlowPadView_magneticTargets = 14;

        public static final int GlowPadView_outerRadius = 4;

        public static final int GlowPadView_outerRingDrawable = 10;

        public static final int GlowPadView_pointDrawable = 11;

        public static final int GlowPadView_snapMargin = 7;

        public static final int GlowPadView_targetDescriptions = 1;

        public static final int GlowPadView_targetDrawables = 0;

        public static final int GlowPadView_vibrationDuration = 6;

        public static final int[] JzsCircleShortCutContainer = {0x010100af, 0x0301000f, 0x03010011};

        public static final int JzsCircleShortCutContainer_JzsUserPaddingBottom = 2;

        public static final int JzsCircleShortCutContainer_JzsUserPaddingTop = 1;

        public static final int JzsCircleShortCutContainer_android_gravity = 0;

        public static final int[] JzsCircleShortCutViewGroup = {0x03010034};

        public static final int JzsCircleShortCutViewGroup_radiusPadding = 0;

        public static final int[] JzsScImageView = {0x010100c5, 0x03010019, 0x0301001a, 0x0301001b};

        public static final int JzsScImageView_android_keycode = 0;

        public static final int JzsScImageView_btnAction = 2;

        public static final int JzsScImageView_keyRepeat = 1;

        public static final int JzsScImageView_positionDegress = 3;

        public static final int[] JzsScTextView = {0x010100c5, 0x03010019, 0x0301001a, 0x0301001b};

        public static final int JzsScTextView_android_keycode = 0;

        public static final int JzsScTextView_btnAction = 2;

        public static final int JzsScTextView_keyRepeat = 1;

        public static final int JzsScTextView_positionDegress = 3;

        public static final int[] JzsTargetImageView = {0x010100b3};

        public static final int JzsTargetImageView_android_layout_gravity = 0;

        public static final int[] JzsTargetTextView = {0x010100b3};

        public static final int JzsTargetTextView_android_layout_gravity = 0;

        public static final int[] ListView = {0x03010006};

        public static final int ListView_EnableFirstLastState = 0;

        public static final int[] LyManifest = {0x03010000, 0x03010001, 0x03010002};

        public static final int LyManifest_isPluginPackage = 0;

        public static final int LyManifest_isThemePackage = 1;

        public static final int LyManifest_themeNameId = 2;

        public static final int[] MultiWaveView = {0x0301001c, 0x0301001d, 0x0301001e, 0x0301001f, 0x03010020,
                0x03010021, 0x03010022, 0x03010024, 0x03010025, 0x03010026, 0x03010027};

        public static final int MultiWaveView_alwaysTrackFinger = 10;

        public static final int MultiWaveView_chevronDrawables = 4;

        public static final int MultiWaveView_directionDescriptions = 2;

        public static final int MultiWaveView_feedbackCount = 9;

        public static final int MultiWaveView_handleDrawable = 3;

        public static final int MultiWaveView_outerRadius = 6;

        public static final int MultiWaveView_snapMargin = 8;

        public static final int MultiWaveView_targetDescriptions = 1;

        public static final int MultiWaveView_targetDrawables = 0;

        public static final int MultiWaveView_vibrationDuration = 7;

        public static final int MultiWaveView_waveDrawable = 5;

        public static final int[] Plugin = {0x03010035, 0x03010036, 0x03010037, 0x03010038, 0x03010039, 0x0301003a,
                0x0301003b, 0x0301003d};

        public static final int Plugin_PluginDetail = 4;

        public static final int Plugin_PluginFor = 0;

        public static final int Plugin_PluginForStyle = 2;

        public static final int Plugin_PluginForSubStyle = 3;

        public static final int Plugin_PluginParameter = 7;

        public static final int Plugin_PluginPriority = 5;

        public static final int Plugin_PluginType = 1;

        public static final int Plugin_isClearUserData = 6;

        public static final int[] PluginTarget = {0x03010036, 0x03010039, 0x0301003b, 0x0301003c, 0x0301003d};

        public static final int PluginTarget_PluginDetail = 1;

        public static final int PluginTarget_PluginParameter = 4;

        public static final int PluginTarget_PluginType = 0;

        public static final int PluginTarget_isClearUserData = 2;

        public static final int PluginTarget_isThemePlugin = 3;

        public static final int[] Preference = {0x03010004, 0x03010007};

        public static final int Preference_ItemPlace = 0;

        public static final int Preference_SummaryStyle = 1;

        public static final int[] PreferenceGroup = {0x03010003};

        public static final int PreferenceGroup_AutoFirstAndLast = 0;

        public static final int[] PreferenceHeader = {0x03010004, 0x03010007};

        public static final int PreferenceHeader_ItemPlace = 0;

        public static final int PreferenceHeader_SummaryStyle = 1;

        public static final int[] View = {0x03010004, 0x03010005};

        public static final int View_DisableParentPadding = 1;

        public static final int View_ItemPlace = 0;
    }
}
