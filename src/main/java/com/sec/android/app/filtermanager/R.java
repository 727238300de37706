package com.sec.android.app.filtermanager;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int actionbar_text_color=0x7f050000;
        public static final int gradient_center_color=0x7f050001;
        public static final int gradient_end_color=0x7f050002;
        public static final int gradient_ripple_effect_color=0x7f050003;
        public static final int gradient_start_color=0x7f050004;
        public static final int status_bar_color=0x7f050005;
        public static final int winset_list_blank_theme=0x7f050006;
    }
    public static final class dimen {
        public static final int effect_checkbox_padding_x=0x7f060000;
        public static final int effect_checkbox_padding_y=0x7f060001;
        public static final int effect_height=0x7f060002;
        public static final int effect_icon_Size=0x7f060003;
        public static final int effect_padding_bottom=0x7f060004;
        public static final int effect_padding_left=0x7f060005;
        public static final int effect_padding_right=0x7f060006;
        public static final int effect_padding_top=0x7f060007;
        public static final int effect_shadow_height=0x7f060008;
        public static final int effect_shadow_width=0x7f060009;
        public static final int effect_text_bottom_margin=0x7f06000a;
        public static final int effect_text_size=0x7f06000b;
        public static final int effect_width=0x7f06000c;
        public static final int text_size_12=0x7f06000d;
        public static final int text_size_13=0x7f06000e;
        public static final int text_size_14=0x7f06000f;
        public static final int text_size_20=0x7f060010;
        public static final int text_size_24=0x7f060011;
        public static final int text_size_27=0x7f060012;
    }
    public static final class drawable {
        public static final int borderless_ripple_drawable=0x7f020000;
        public static final int btn_bg_for_show_button_background=0x7f020001;
        public static final int btn_inset_bg=0x7f020002;
        public static final int effect_thumbnail_select_frame=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int libcalm=0x7f020005;
        public static final int libdawn=0x7f020006;
        public static final int libdeep=0x7f020007;
        public static final int libdelicious=0x7f020008;
        public static final int libevergreen=0x7f020009;
        public static final int libeveryday=0x7f02000a;
        public static final int libfilm=0x7f02000b;
        public static final int libgold=0x7f02000c;
        public static final int libgrayscale=0x7f02000d;
        public static final int libmonogram=0x7f02000e;
        public static final int libnostalgia=0x7f02000f;
        public static final int libpastel=0x7f020010;
        public static final int libretro=0x7f020011;
        public static final int libriddle=0x7f020012;
        public static final int librose=0x7f020013;
        public static final int libsweet=0x7f020014;
        public static final int mode_downloaded_icon=0x7f020015;
    }
    public static final class id {
        public static final int cancel_button=0x7f080003;
        public static final int checkbox_id=0x7f080009;
        public static final int custom_actionbar=0x7f080002;
        public static final int framelayout_id=0x7f080006;
        public static final int gridview=0x7f080005;
        public static final int headerbar=0x7f080000;
        public static final int imageview_id=0x7f080007;
        public static final int my_toolbar=0x7f080001;
        public static final int save_button=0x7f080004;
        public static final int textview_id=0x7f080008;
    }
    public static final class layout {
        public static final int activity_filters=0x7f030000;
        public static final int effect=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040009;
        public static final int cancel=0x7f040000;
        public static final int done=0x7f040001;
        public static final int download=0x7f040002;
        public static final int filtermanager_permission_exported=0x7f04000a;
        public static final int manage_effect=0x7f040003;
        public static final int menu_settings=0x7f040004;
        public static final int mode_effect_manager_help_text=0x7f040005;
        public static final int msg_wait_effect_deletion=0x7f04000b;
        public static final int save=0x7f040006;
        public static final int stms_appgroup=0x7f04000c;
        public static final int tts_not_selected=0x7f040007;
        public static final int tts_selected=0x7f040008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int action_menu_font_style=0x7f070002;
        public static final int effect_view_frame_style=0x7f070003;
        public static final int effect_view_style=0x7f070004;
    }
}
