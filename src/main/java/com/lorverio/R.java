package com.lorverio;

public final class R {
    public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int fade=0x7f040001;
        public static final int fadein=0x7f040002;
        public static final int fadeout=0x7f040003;
        public static final int feather_fade_out_fast=0x7f040004;
        public static final int feather_itoast_exit=0x7f040005;
        public static final int feather_push_down_out=0x7f040006;
        public static final int feather_push_up_cannister=0x7f040007;
        public static final int feather_push_up_in=0x7f040008;
        public static final int feather_push_up_out=0x7f040009;
        public static final int feather_slide_in_left=0x7f04000a;
        public static final int feather_slide_out_right=0x7f04000b;
        public static final int flipin=0x7f04000c;
        public static final int flipout=0x7f04000d;
        public static final int hyperspace_in=0x7f04000e;
        public static final int hyperspace_out=0x7f04000f;
        public static final int layout_animation_row_left_slide=0x7f040010;
        public static final int layout_animation_row_right_slide=0x7f040011;
        public static final int layout_animation_table=0x7f040012;
        public static final int layout_bottom_to_top_slide=0x7f040013;
        public static final int layout_grid_fade=0x7f040014;
        public static final int layout_grid_inverse_fade=0x7f040015;
        public static final int layout_grid_random_fade=0x7f040016;
        public static final int layout_grid_wave_scale=0x7f040017;
        public static final int layout_random_fade=0x7f040018;
        public static final int layout_wave_scale=0x7f040019;
        public static final int progressanim=0x7f04001a;
        public static final int push_left_in=0x7f04001b;
        public static final int push_left_out=0x7f04001c;
        public static final int push_up_in=0x7f04001d;
        public static final int push_up_out=0x7f04001e;
        public static final int shake=0x7f04001f;
        public static final int slide_left=0x7f040020;
        public static final int slide_right=0x7f040021;
        public static final int slide_top_to_bottom=0x7f040022;
        public static final int wave_scale=0x7f040023;
        public static final int zoom_enter=0x7f040024;
        public static final int zoom_exit=0x7f040025;
    }
    public static final class array {
        public static final int entries_cachequality=0x7f0c0016;
        public static final int entries_cachesize=0x7f0c0014;
        public static final int entries_filter=0x7f0c000e;
        public static final int entries_longclickmode=0x7f0c0008;
        public static final int entries_maxresults=0x7f0c0010;
        public static final int entries_previewsize=0x7f0c0012;
        public static final int entries_seeds=0x7f0c000c;
        public static final int entryvalues_cachequality=0x7f0c0017;
        public static final int entryvalues_cachesize=0x7f0c0015;
        public static final int entryvalues_filter=0x7f0c000f;
        public static final int entryvalues_longclickmode=0x7f0c0009;
        public static final int entryvalues_maxresults=0x7f0c0011;
        public static final int entryvalues_previewsize=0x7f0c0013;
        public static final int entryvalues_seeds=0x7f0c000d;
        public static final int feather_brush_sizes=0x7f0c0006;
        public static final int feather_crop_names=0x7f0c0002;
        public static final int feather_crop_values=0x7f0c0003;
        public static final int feather_default_colors=0x7f0c0004;
        public static final int feather_spot_brush_sizes=0x7f0c0005;
        public static final int feather_text_fill_colors=0x7f0c0000;
        public static final int feather_text_stroke_colors=0x7f0c0001;
        public static final int filters_list=0x7f0c0007;
        public static final int isadult_array=0x7f0c000a;
        public static final int syncstatus_array=0x7f0c000b;
    }
    public static final class attr {
        public static final int bigIndicatorColor=0x7f010005;
        public static final int bigTicks=0x7f010003;
        public static final int bottomPadding=0x7f010015;
        public static final int buttonIcon=0x7f010007;
        public static final int buttonText=0x7f010008;
        public static final int cells=0x7f010018;
        public static final int centerButton=0x7f01000c;
        public static final int checked=0x7f010009;
        public static final int checkedButton=0x7f01000a;
        public static final int defaultScreen=0x7f010010;
        public static final int endPadding=0x7f010013;
        public static final int firstButton=0x7f01000b;
        public static final int fontname=0x7f01000e;
        public static final int horizontalPadding=0x7f010016;
        public static final int indicatorId=0x7f01000f;
        public static final int lastButton=0x7f01000d;
        public static final int numRotations=0x7f010001;
        public static final int orientation=0x7f01001a;
        public static final int overscroll=0x7f010011;
        public static final int rows=0x7f010019;
        public static final int smallIndicatorColor=0x7f010006;
        public static final int smallTicks=0x7f010002;
        public static final int startPadding=0x7f010012;
        public static final int ticks=0x7f010000;
        public static final int topPadding=0x7f010014;
        public static final int valueIndicatorColor=0x7f010004;
        public static final int verticalPadding=0x7f010017;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f0e0000;
        public static final int ga_debug=0x7f0e0002;
        public static final int ga_reportUncaughtExceptions=0x7f0e0001;
    }
    public static final class color {
        public static final int feather_crop_adapter_background_normal=0x7f0a0005;
        public static final int feather_crop_adapter_background_selected=0x7f0a0006;
        public static final int feather_crop_adapter_border_normal=0x7f0a0007;
        public static final int feather_crop_adapter_border_selected=0x7f0a0008;
        public static final int feather_crop_highlight=0x7f0a0009;
        public static final int feather_crop_highlight_down=0x7f0a000a;
        public static final int feather_crop_highlight_internal=0x7f0a000d;
        public static final int feather_crop_highlight_internal_down=0x7f0a000e;
        public static final int feather_crop_highlight_outside=0x7f0a000b;
        public static final int feather_crop_highlight_outside_down=0x7f0a000c;
        public static final int feather_default_panel_color=0x7f0a0019;
        public static final int feather_drawable_highlight_down=0x7f0a0015;
        public static final int feather_drawable_highlight_focus=0x7f0a0014;
        public static final int feather_effect_text_color_selector=0x7f0a001c;
        public static final int feather_infoscreen_button_textcolor_selector=0x7f0a001d;
        public static final int feather_inline_loading_color=0x7f0a0018;
        public static final int feather_option_panel_text_selector=0x7f0a001e;
        public static final int feather_panel_bottom_line_color=0x7f0a001b;
        public static final int feather_panel_top_line_color=0x7f0a001a;
        public static final int feather_primary_text_dark=0x7f0a0016;
        public static final int feather_rotate_highlight_grid_stroke_color=0x7f0a0001;
        public static final int feather_rotate_highlight_outside=0x7f0a0002;
        public static final int feather_rotate_highlight_stroke_color=0x7f0a0000;
        public static final int feather_secondary_text_dark=0x7f0a0017;
        public static final int feather_sticker_highlight_outline=0x7f0a0011;
        public static final int feather_sticker_highlight_outline_down=0x7f0a0012;
        public static final int feather_sticker_highlight_stroke=0x7f0a000f;
        public static final int feather_sticker_highlight_stroke_down=0x7f0a0010;
        public static final int feather_stickers_pack_text_color_selector=0x7f0a001f;
        public static final int feather_text_highlight_stroke=0x7f0a0003;
        public static final int feather_text_highlight_stroke_down=0x7f0a0004;
        public static final int feather_tool_text_color_selector=0x7f0a0020;
        public static final int feather_toolbar_button=0x7f0a0021;
        public static final int feather_toolbar_color=0x7f0a0013;
    }
    public static final class dimen {
        public static final int feather_crop_button_text_size=0x7f080007;
        public static final int feather_default_panel_checkbox_padding_bottom=0x7f080013;
        public static final int feather_default_panel_checkbox_width=0x7f080012;
        public static final int feather_filter_pack_text_size=0x7f08000d;
        public static final int feather_filter_text_size=0x7f08000c;
        public static final int feather_inline_progress_text_size=0x7f080014;
        public static final int feather_options_button_text_size=0x7f08000e;
        public static final int feather_options_panel_height=0x7f08000f;
        public static final int feather_options_panel_height_shadow=0x7f080010;
        public static final int feather_options_panel_height_with_shadow=0x7f080011;
        public static final int feather_panel_bottom_line_height=0x7f080016;
        public static final int feather_panel_top_line_height=0x7f080015;
        public static final int feather_sticker_pack_text_size=0x7f080008;
        public static final int feather_tool_text_size=0x7f08000b;
        public static final int feather_toolbar_height=0x7f08000a;
        public static final int feather_toolbar_text_size=0x7f080009;
        public static final int feather_workspace_bottom_padding=0x7f080004;
        public static final int feather_workspace_cell_horizontal_padding=0x7f080005;
        public static final int feather_workspace_cell_vertical_padding=0x7f080006;
        public static final int feather_workspace_end_padding=0x7f080002;
        public static final int feather_workspace_height=0x7f080000;
        public static final int feather_workspace_start_padding=0x7f080001;
        public static final int feather_workspace_top_padding=0x7f080003;
    }
    public static final class drawable {
        public static final int actionbutton_background=0x7f020000;
        public static final int ad=0x7f020001;
        public static final int avatar_background=0x7f020002;
        public static final int aviary_logo_big=0x7f020003;
        public static final int aviary_logo_small=0x7f020004;
        public static final int bookmark=0x7f020005;
        public static final int bookmarks=0x7f020006;
        public static final int capturephoto=0x7f020007;
        public static final int clickablefield2_background=0x7f020008;
        public static final int clickablefield_background=0x7f020009;
        public static final int cloud=0x7f02000a;
        public static final int dashed_green_line_background=0x7f02000b;
        public static final int download_background=0x7f02000c;
        public static final int dtag_background=0x7f02000d;
        public static final int errortoast_background=0x7f02000e;
        public static final int feather_center_button_background=0x7f02000f;
        public static final int feather_center_button_background_normal=0x7f020010;
        public static final int feather_center_button_background_pressed=0x7f020011;
        public static final int feather_color_mask_shape=0x7f020012;
        public static final int feather_crop_checkbox_selected=0x7f020013;
        public static final int feather_crop_checkbox_unselected=0x7f020014;
        public static final int feather_default_button_background=0x7f020015;
        public static final int feather_default_button_background_normal=0x7f020016;
        public static final int feather_default_button_background_pressed=0x7f020017;
        public static final int feather_default_tool_background_normal=0x7f020018;
        public static final int feather_default_tool_background_pressed=0x7f020019;
        public static final int feather_default_tool_selector=0x7f02001a;
        public static final int feather_draw_panel_hline=0x7f02001b;
        public static final int feather_draw_rubber=0x7f02001c;
        public static final int feather_external_filters_template=0x7f02001d;
        public static final int feather_external_filters_template_free=0x7f02001e;
        public static final int feather_external_filters_template_shadow=0x7f02001f;
        public static final int feather_film_center=0x7f020020;
        public static final int feather_film_left=0x7f020021;
        public static final int feather_flip_horizontal=0x7f020022;
        public static final int feather_flip_vertical=0x7f020023;
        public static final int feather_h_line_light=0x7f020024;
        public static final int feather_hidden_edit_text=0x7f020025;
        public static final int feather_hidden_textfield=0x7f020026;
        public static final int feather_highlight_crop_handle=0x7f020027;
        public static final int feather_highlight_delete_button=0x7f020028;
        public static final int feather_ic_menu_close_clear_cancel=0x7f020029;
        public static final int feather_ic_menu_premium=0x7f02002a;
        public static final int feather_ic_menu_revert=0x7f02002b;
        public static final int feather_ic_menu_save=0x7f02002c;
        public static final int feather_icon=0x7f02002d;
        public static final int feather_icon_backlight_enhance=0x7f02002e;
        public static final int feather_icon_balance_enhance=0x7f02002f;
        public static final int feather_icon_enhance=0x7f020030;
        public static final int feather_icon_night_enhance=0x7f020031;
        public static final int feather_infoscreen_background=0x7f020032;
        public static final int feather_left_button_background=0x7f020033;
        public static final int feather_left_button_background_normal=0x7f020034;
        public static final int feather_left_button_background_pressed=0x7f020035;
        public static final int feather_lens_button_background_normal=0x7f020036;
        public static final int feather_lens_button_background_pressed=0x7f020037;
        public static final int feather_lens_button_background_selector=0x7f020038;
        public static final int feather_lens_button_selector=0x7f020039;
        public static final int feather_lens_normal=0x7f02003a;
        public static final int feather_loading_background=0x7f02003b;
        public static final int feather_main_image_background_repeater=0x7f02003c;
        public static final int feather_overscroll_glow=0x7f02003d;
        public static final int feather_panel_bottom_indicator=0x7f02003e;
        public static final int feather_panel_top_indicator=0x7f02003f;
        public static final int feather_plugin_filter_andy_thumb=0x7f020040;
        public static final int feather_plugin_filter_aqua_thumb=0x7f020041;
        public static final int feather_plugin_filter_blackandwhite_thumb=0x7f020042;
        public static final int feather_plugin_filter_edgewood_thumb=0x7f020043;
        public static final int feather_plugin_filter_indiglow_thumb=0x7f020044;
        public static final int feather_plugin_filter_joecool_thumb=0x7f020045;
        public static final int feather_plugin_filter_sancarmen_thumb=0x7f020046;
        public static final int feather_plugin_filter_sepia_thumb=0x7f020047;
        public static final int feather_plugin_filter_singe_thumb=0x7f020048;
        public static final int feather_plugin_filter_softfocus_thumb=0x7f020049;
        public static final int feather_plugin_filter_thresh_thumb=0x7f02004a;
        public static final int feather_plugin_filter_undefined_thumb=0x7f02004b;
        public static final int feather_plugin_filter_vivid_thumb=0x7f02004c;
        public static final int feather_right_button_background=0x7f02004d;
        public static final int feather_right_button_background_normal=0x7f02004e;
        public static final int feather_right_button_background_pressed=0x7f02004f;
        public static final int feather_rotate_left=0x7f020050;
        public static final int feather_rotate_right=0x7f020051;
        public static final int feather_rounded_black_shape=0x7f020052;
        public static final int feather_shadow_down=0x7f020053;
        public static final int feather_shadow_up=0x7f020054;
        public static final int feather_spinner_white_16=0x7f020055;
        public static final int feather_spinner_white_76=0x7f020056;
        public static final int feather_sticker_pack_background=0x7f020057;
        public static final int feather_sticker_pack_background_free_more=0x7f020058;
        public static final int feather_sticker_pack_background_more=0x7f020059;
        public static final int feather_sticker_paper_center_1=0x7f02005a;
        public static final int feather_sticker_paper_center_2=0x7f02005b;
        public static final int feather_sticker_paper_left_edge=0x7f02005c;
        public static final int feather_stickers_big_right_paper=0x7f02005d;
        public static final int feather_stickers_panel_background_lower=0x7f02005e;
        public static final int feather_stickers_panel_background_upper=0x7f02005f;
        public static final int feather_stickers_panel_shadow_left=0x7f020060;
        public static final int feather_stickers_panel_shadow_right=0x7f020061;
        public static final int feather_stickers_panel_shadow_top=0x7f020062;
        public static final int feather_tool_icon_adjust=0x7f020063;
        public static final int feather_tool_icon_blemish=0x7f020064;
        public static final int feather_tool_icon_brightness=0x7f020065;
        public static final int feather_tool_icon_contrast=0x7f020066;
        public static final int feather_tool_icon_crop=0x7f020067;
        public static final int feather_tool_icon_draw=0x7f020068;
        public static final int feather_tool_icon_effects=0x7f020069;
        public static final int feather_tool_icon_enhance=0x7f02006a;
        public static final int feather_tool_icon_meme=0x7f02006b;
        public static final int feather_tool_icon_redeye=0x7f02006c;
        public static final int feather_tool_icon_saturation=0x7f02006d;
        public static final int feather_tool_icon_sharpen=0x7f02006e;
        public static final int feather_tool_icon_stickers=0x7f02006f;
        public static final int feather_tool_icon_temperature=0x7f020070;
        public static final int feather_tool_icon_text=0x7f020071;
        public static final int feather_tool_icon_whiten=0x7f020072;
        public static final int feather_toolbar_background=0x7f020073;
        public static final int feather_toolbar_button=0x7f020074;
        public static final int feather_toolbar_button_normal=0x7f020075;
        public static final int feather_toolbar_button_pressed=0x7f020076;
        public static final int feather_top_success_checkmark=0x7f020077;
        public static final int feather_wheel_background_bottom=0x7f020078;
        public static final int feather_wheel_background_top=0x7f020079;
        public static final int feather_wheel_radio_background=0x7f02007a;
        public static final int feather_workspace_indicator=0x7f02007b;
        public static final int feather_workspace_page_background_normal=0x7f02007c;
        public static final int feather_workspace_page_background_selected=0x7f02007d;
        public static final int field_background=0x7f02007e;
        public static final int flogo=0x7f02007f;
        public static final int follow=0x7f020080;
        public static final int glogo=0x7f020081;
        public static final int handle=0x7f020082;
        public static final int ic_filters=0x7f020083;
        public static final int ic_launcher=0x7f020084;
        public static final int ic_stickers=0x7f020085;
        public static final int lbutton_background=0x7f020086;
        public static final int like=0x7f020087;
        public static final int line_background=0x7f020088;
        public static final int login_background=0x7f020089;
        public static final int loginup_background=0x7f02008a;
        public static final int nothumbnail=0x7f02008b;
        public static final int pickfile=0x7f02008c;
        public static final int popup_background=0x7f02008d;
        public static final int preview_background=0x7f02008e;
        public static final int progress0=0x7f02008f;
        public static final int progress1=0x7f020090;
        public static final int progress10=0x7f020091;
        public static final int progress11=0x7f020092;
        public static final int progress12=0x7f020093;
        public static final int progress13=0x7f020094;
        public static final int progress14=0x7f020095;
        public static final int progress15=0x7f020096;
        public static final int progress2=0x7f020097;
        public static final int progress3=0x7f020098;
        public static final int progress4=0x7f020099;
        public static final int progress5=0x7f02009a;
        public static final int progress6=0x7f02009b;
        public static final int progress7=0x7f02009c;
        public static final int progress8=0x7f02009d;
        public static final int progress9=0x7f02009e;
        public static final int rate=0x7f02009f;
        public static final int rbutton_background=0x7f0200a0;
        public static final int screen_background=0x7f0200a1;
        public static final int splash=0x7f0200a2;
        public static final int splash_background=0x7f0200a3;
        public static final int tbutton_background=0x7f0200a4;
        public static final int title_background=0x7f0200a5;
        public static final int today_grid_background=0x7f0200a6;
        public static final int user_title_background=0x7f0200a7;
        public static final int xauth_background=0x7f0200a8;
    }
    public static final class id {
        public static final int RelativeLayout01=0x7f070048;
        public static final int about=0x7f0700d3;
        public static final int activityIndicator=0x7f07005f;
        public static final int adView=0x7f0700b6;
        public static final int author=0x7f07000f;
        public static final int authrequired=0x7f07000d;
        public static final int avatar=0x7f070065;
        public static final int aviary_infoscreen_submit=0x7f070035;
        public static final int aviary_logo=0x7f070052;
        public static final int background=0x7f07004d;
        public static final int blank=0x7f070029;
        public static final int blogname=0x7f07006c;
        public static final int body=0x7f070074;
        public static final int bookmark=0x7f0700b7;
        public static final int bookmarks=0x7f07009f;
        public static final int bottombar=0x7f0700c3;
        public static final int bottombar_view_flipper=0x7f070042;
        public static final int browse=0x7f0700d7;
        public static final int browsingsettings=0x7f0700c9;
        public static final int button=0x7f070024;
        public static final int button1=0x7f07001c;
        public static final int button2=0x7f07001d;
        public static final int button3=0x7f07001e;
        public static final int button4=0x7f07001f;
        public static final int button_apply=0x7f070058;
        public static final int button_save=0x7f070054;
        public static final int bytesin=0x7f070097;
        public static final int camera=0x7f0700af;
        public static final int cancelall=0x7f0700a7;
        public static final int cannister_container=0x7f07004a;
        public static final int caption=0x7f07007b;
        public static final int center=0x7f07006b;
        public static final int clear=0x7f070089;
        public static final int clearbookmarks=0x7f0700a0;
        public static final int clearfinished=0x7f0700a6;
        public static final int clearhistory=0x7f07009e;
        public static final int close=0x7f07006a;
        public static final int cloud=0x7f0700d8;
        public static final int color_mask=0x7f070025;
        public static final int comment=0x7f0700b9;
        public static final int comments=0x7f0700ad;
        public static final int company=0x7f07009c;
        public static final int container=0x7f070032;
        public static final int content=0x7f07004b;
        public static final int createaccount=0x7f0700c6;
        public static final int crop_image_view=0x7f070027;
        public static final int date=0x7f070092;
        public static final int description=0x7f07000a;
        public static final int details=0x7f070070;
        public static final int dir=0x7f0700a3;
        public static final int disable_status=0x7f07002c;
        public static final int download=0x7f07000b;
        public static final int downloadProgress=0x7f070016;
        public static final int dragLayer=0x7f07003a;
        public static final int drawing_view_container=0x7f07003f;
        public static final int edit=0x7f07006e;
        public static final int edit_cancel=0x7f0700d0;
        public static final int edit_premium=0x7f0700cf;
        public static final int edit_reset=0x7f0700ce;
        public static final int edit_save=0x7f0700d1;
        public static final int egg_info_view=0x7f07002d;
        public static final int egg_view=0x7f07002f;
        public static final int email=0x7f070085;
        public static final int erroricon=0x7f070017;
        public static final int errortext=0x7f070018;
        public static final int exportitem=0x7f0700a1;
        public static final int feather_meme_dumb=0x7f070044;
        public static final int first=0x7f0700b3;
        public static final int flag=0x7f070093;
        public static final int flipper=0x7f07004e;
        public static final int follow=0x7f07009a;
        public static final int followers=0x7f0700b0;
        public static final int following=0x7f0700b1;
        public static final int fragmentmain=0x7f070008;
        public static final int fragmentpager=0x7f070060;
        public static final int frame=0x7f070078;
        public static final int fullscreen=0x7f0700c2;
        public static final int gallery=0x7f070028;
        public static final int gallery_color=0x7f07002b;
        public static final int gridview=0x7f070095;
        public static final int handle=0x7f070062;
        public static final int header=0x7f0700b5;
        public static final int hicon=0x7f070066;
        public static final int history=0x7f07009d;
        public static final int home_small_progress=0x7f070038;
        public static final int horizontal=0x7f070000;
        public static final int icon=0x7f070002;
        public static final int icon_big=0x7f07005d;
        public static final int icon_small=0x7f07005b;
        public static final int image=0x7f07001a;
        public static final int imageView1=0x7f070087;
        public static final int image_container=0x7f07003e;
        public static final int image_loading_view=0x7f070040;
        public static final int imagepreview1=0x7f070067;
        public static final int importitem=0x7f0700a2;
        public static final int inadds=0x7f07008c;
        public static final int indeletes=0x7f070090;
        public static final int info=0x7f070009;
        public static final int infopager=0x7f0700bf;
        public static final int inupdates=0x7f07008e;
        public static final int invisible_text=0x7f070050;
        public static final int invisible_text_1=0x7f070043;
        public static final int invisible_text_2=0x7f070045;
        public static final int isadult=0x7f07007a;
        public static final int largeavatar=0x7f0700ba;
        public static final int layout=0x7f070063;
        public static final int layout_root=0x7f070010;
        public static final int left=0x7f07006f;
        public static final int lens_button=0x7f07002a;
        public static final int like=0x7f07006d;
        public static final int likes=0x7f0700db;
        public static final int linearLayout1=0x7f070004;
        public static final int link=0x7f070084;
        public static final int list=0x7f0700a5;
        public static final int login=0x7f0700c5;
        public static final int logout=0x7f0700dc;
        public static final int main_content=0x7f07003c;
        public static final int main_flipper=0x7f07003d;
        public static final int maintitle=0x7f070069;
        public static final int mask=0x7f0700cc;
        public static final int masked=0x7f0700cb;
        public static final int menu_search=0x7f0700d5;
        public static final int more=0x7f0700be;
        public static final int name=0x7f070006;
        public static final int networkstate=0x7f070099;
        public static final int networktype=0x7f070098;
        public static final int newpost=0x7f0700ac;
        public static final int no=0x7f070012;
        public static final int nonblank=0x7f070023;
        public static final int normal=0x7f0700c1;
        public static final int outadds=0x7f07008d;
        public static final int outdeletes=0x7f070091;
        public static final int outupdates=0x7f07008f;
        public static final int overlay=0x7f070046;
        public static final int password=0x7f070083;
        public static final int performancesettings=0x7f0700ca;
        public static final int pic=0x7f070075;
        public static final int pickfile=0x7f0700ae;
        public static final int post=0x7f07007c;
        public static final int postslikes=0x7f0700bc;
        public static final int premium=0x7f070079;
        public static final int preview=0x7f070007;
        public static final int previewProgressBar=0x7f070068;
        public static final int previewsmall=0x7f0700c0;
        public static final int progress=0x7f07004c;
        public static final int progressDescription=0x7f070015;
        public static final int progress_text=0x7f070039;
        public static final int publish=0x7f070076;
        public static final int queue=0x7f070077;
        public static final int radio=0x7f070031;
        public static final int rate=0x7f07009b;
        public static final int reblog=0x7f07000e;
        public static final int refresh=0x7f0700da;
        public static final int right=0x7f070071;
        public static final int right_title=0x7f070072;
        public static final int rightfollowing=0x7f070073;
        public static final int roll_open_container=0x7f070049;
        public static final int root=0x7f07005e;
        public static final int rubber=0x7f070026;
        public static final int save=0x7f0700c4;
        public static final int searchsettings=0x7f0700c7;
        public static final int second=0x7f0700b4;
        public static final int seekBarPrefBarContainer=0x7f070082;
        public static final int seekBarPrefUnitsLeft=0x7f070081;
        public static final int seekBarPrefUnitsRight=0x7f07007f;
        public static final int seekBarPrefValue=0x7f070080;
        public static final int sendto=0x7f07000c;
        public static final int settings=0x7f0700d9;
        public static final int shadow_up=0x7f07001b;
        public static final int signin=0x7f07008a;
        public static final int signup=0x7f070086;
        public static final int size_preview=0x7f070036;
        public static final int size_preview_image=0x7f070037;
        public static final int sizeviews=0x7f07007d;
        public static final int slidingDrawer1=0x7f070061;
        public static final int startupsettings=0x7f0700c8;
        public static final int status=0x7f07008b;
        public static final int stickers_bottombar=0x7f07004f;
        public static final int switcher=0x7f070047;
        public static final int syncnow=0x7f070088;
        public static final int tags=0x7f0700b8;
        public static final int taskcount=0x7f0700a4;
        public static final int text=0x7f070011;
        public static final int theater=0x7f0700a8;
        public static final int theaterimage=0x7f0700a9;
        public static final int timestamp=0x7f070003;
        public static final int title=0x7f070005;
        public static final int titleLine=0x7f070014;
        public static final int toast_layout_root=0x7f070019;
        public static final int tool_image=0x7f07002e;
        public static final int tool_text=0x7f070030;
        public static final int toolbar=0x7f07003b;
        public static final int toolbar_content_panel=0x7f070055;
        public static final int toolbar_main_panel=0x7f070051;
        public static final int toolbar_title=0x7f070056;
        public static final int top_indicator_main=0x7f070053;
        public static final int top_indicator_panel=0x7f070057;
        public static final int top_shadow=0x7f070033;
        public static final int transfers=0x7f0700cd;
        public static final int tumblr=0x7f0700d6;
        public static final int unfollow=0x7f0700bd;
        public static final int unlink=0x7f0700d4;
        public static final int unused=0x7f070041;
        public static final int updates=0x7f0700aa;
        public static final int url=0x7f0700bb;
        public static final int userlayout=0x7f070064;
        public static final int username=0x7f07007e;
        public static final int version_text=0x7f070034;
        public static final int vertical=0x7f070001;
        public static final int vieworiginal=0x7f0700d2;
        public static final int viewpager=0x7f070094;
        public static final int visitors=0x7f0700ab;
        public static final int webview=0x7f0700b2;
        public static final int whatsnew=0x7f070096;
        public static final int wheel=0x7f07005c;
        public static final int wheel_parent=0x7f07005a;
        public static final int wheel_radio=0x7f070059;
        public static final int workspace=0x7f070021;
        public static final int workspace_container=0x7f070020;
        public static final int workspace_indicator=0x7f070022;
        public static final int yes=0x7f070013;
    }
    public static final class integer {
        public static final int dragTolerance=0x7f090022;
        public static final int feather_adjust_tool_anim_time=0x7f090000;
        public static final int feather_adjust_tool_enable_3d_flip=0x7f090002;
        public static final int feather_adjust_tool_reset_anim_time=0x7f090001;
        public static final int feather_bottombar_close_offset=0x7f09001c;
        public static final int feather_bottombar_open_offset=0x7f09001d;
        public static final int feather_brightness_live_preview=0x7f09000c;
        public static final int feather_brush_softValue=0x7f090014;
        public static final int feather_cannister_in_animation_duration=0x7f090019;
        public static final int feather_config_bottom_animTime=0x7f09001b;
        public static final int feather_config_infoscreen_animTime=0x7f09001e;
        public static final int feather_config_mediumAnimTime=0x7f09001f;
        public static final int feather_config_portraitRows=0x7f090021;
        public static final int feather_config_shortAnimTime=0x7f090020;
        public static final int feather_crop_allow_inverse=0x7f09000e;
        public static final int feather_crop_button_text_style=0x7f090011;
        public static final int feather_crop_highlight_internal_stroke_width=0x7f090010;
        public static final int feather_crop_highlight_stroke_width=0x7f09000f;
        public static final int feather_crop_min_size=0x7f09000d;
        public static final int feather_crop_selected_value=0x7f090012;
        public static final int feather_filter_cell_width=0x7f09001a;
        public static final int feather_rotate_enable_free_rotate=0x7f090003;
        public static final int feather_rotate_highlight_grid_stroke_width=0x7f090004;
        public static final int feather_rotate_highlight_stroke_width=0x7f090005;
        public static final int feather_spot_brush_selected_size_index=0x7f090013;
        public static final int feather_sticker_highlight_ellipse=0x7f090018;
        public static final int feather_sticker_highlight_minsize=0x7f090015;
        public static final int feather_sticker_highlight_padding=0x7f090016;
        public static final int feather_sticker_highlight_stroke_width=0x7f090017;
        public static final int feather_text_defaultSize=0x7f090007;
        public static final int feather_text_highlight_ellipse=0x7f09000a;
        public static final int feather_text_highlight_stroke_width=0x7f090009;
        public static final int feather_text_minSize=0x7f090006;
        public static final int feather_text_padding=0x7f090008;
        public static final int feather_text_selected_color=0x7f09000b;
        public static final int is_filter=0x7f090024;
        public static final int is_sticker=0x7f090023;
        public static final int is_tool=0x7f090025;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int blogthumbnail=0x7f030001;
        public static final int blogthumbnail2=0x7f030002;
        public static final int bookmarkrow=0x7f030003;
        public static final int brilliance_adpreviewfragment=0x7f030004;
        public static final int brilliance_previewfragment=0x7f030005;
        public static final int catrow=0x7f030006;
        public static final int dashboardthumbnail=0x7f030007;
        public static final int delete_dialog=0x7f030008;
        public static final int downloadrow=0x7f030009;
        public static final int downloadthumbnail=0x7f03000a;
        public static final int error_dialog=0x7f03000b;
        public static final int errortoast=0x7f03000c;
        public static final int feather_adjust_content=0x7f03000d;
        public static final int feather_adjust_panel=0x7f03000e;
        public static final int feather_bottombar=0x7f03000f;
        public static final int feather_checkbox_button=0x7f030010;
        public static final int feather_color_button=0x7f030011;
        public static final int feather_crop_button=0x7f030012;
        public static final int feather_crop_content=0x7f030013;
        public static final int feather_crop_panel=0x7f030014;
        public static final int feather_default_blank_gallery_item=0x7f030015;
        public static final int feather_drawing_content=0x7f030016;
        public static final int feather_drawing_panel=0x7f030017;
        public static final int feather_egg_info_view=0x7f030018;
        public static final int feather_egg_view=0x7f030019;
        public static final int feather_enhance_panel=0x7f03001a;
        public static final int feather_filter_pack=0x7f03001b;
        public static final int feather_filter_thumb=0x7f03001c;
        public static final int feather_full_shadow=0x7f03001d;
        public static final int feather_image_radiobutton=0x7f03001e;
        public static final int feather_infoscreen=0x7f03001f;
        public static final int feather_itoast_layout=0x7f030020;
        public static final int feather_loading_view=0x7f030021;
        public static final int feather_main=0x7f030022;
        public static final int feather_meme_content=0x7f030023;
        public static final int feather_meme_panel=0x7f030024;
        public static final int feather_native_effects_content=0x7f030025;
        public static final int feather_native_effects_panel=0x7f030026;
        public static final int feather_native_range_effects_content=0x7f030027;
        public static final int feather_option_panel_content=0x7f030028;
        public static final int feather_pixelbrush_content=0x7f030029;
        public static final int feather_pixelbrush_panel=0x7f03002a;
        public static final int feather_progress_view=0x7f03002b;
        public static final int feather_spotdraw_content=0x7f03002c;
        public static final int feather_sticker_pack=0x7f03002d;
        public static final int feather_sticker_thumb=0x7f03002e;
        public static final int feather_stickers_content=0x7f03002f;
        public static final int feather_stickers_panel=0x7f030030;
        public static final int feather_text_content=0x7f030031;
        public static final int feather_text_panel=0x7f030032;
        public static final int feather_toolbar=0x7f030033;
        public static final int feather_toolbar_title_text=0x7f030034;
        public static final int feather_top_indicator=0x7f030035;
        public static final int feather_wheel_panel=0x7f030036;
        public static final int feather_workspace_screen=0x7f030037;
        public static final int followerthumbnail=0x7f030038;
        public static final int followerthumbnail2=0x7f030039;
        public static final int followingrow=0x7f03003a;
        public static final int gallery=0x7f03003b;
        public static final int header=0x7f03003c;
        public static final int history=0x7f03003d;
        public static final int historyrow=0x7f03003e;
        public static final int imagebutton=0x7f03003f;
        public static final int imagepreview=0x7f030040;
        public static final int intro_dialog=0x7f030041;
        public static final int likesthumbnail=0x7f030042;
        public static final int photoinfo_center=0x7f030043;
        public static final int photoinfo_left=0x7f030044;
        public static final int photoinfo_right=0x7f030045;
        public static final int photoinfogif_center=0x7f030046;
        public static final int photothumbnail=0x7f030047;
        public static final int picconfirm=0x7f030048;
        public static final int playgif=0x7f030049;
        public static final int popupmenu_dialog=0x7f03004a;
        public static final int publish=0x7f03004b;
        public static final int reblog=0x7f03004c;
        public static final int remix=0x7f03004d;
        public static final int searchview=0x7f03004e;
        public static final int seedrow=0x7f03004f;
        public static final int seeds=0x7f030050;
        public static final int seek_bar_preference=0x7f030051;
        public static final int signin=0x7f030052;
        public static final int signup=0x7f030053;
        public static final int splash=0x7f030054;
        public static final int sync_main=0x7f030055;
        public static final int syncintro=0x7f030056;
        public static final int synclog_row=0x7f030057;
        public static final int tagrow=0x7f030058;
        public static final int tagthumbnail=0x7f030059;
        public static final int today=0x7f03005a;
        public static final int today_center=0x7f03005b;
        public static final int today_left=0x7f03005c;
        public static final int today_right=0x7f03005d;
        public static final int todaythumbnail=0x7f03005e;
        public static final int transfers=0x7f03005f;
        public static final int tumblr=0x7f030060;
        public static final int tumblr_center=0x7f030061;
        public static final int tumblr_left=0x7f030062;
        public static final int tumblr_right=0x7f030063;
        public static final int tumblrlogin=0x7f030064;
        public static final int tupleslist=0x7f030065;
        public static final int viewblog=0x7f030066;
        public static final int viewblog_center=0x7f030067;
        public static final int viewblog_left=0x7f030068;
        public static final int viewlikes=0x7f030069;
        public static final int viewphoto=0x7f03006a;
        public static final int viewphotogif=0x7f03006b;
        public static final int viewphotopager=0x7f03006c;
        public static final int viewseed=0x7f03006d;
        public static final int viewtag=0x7f03006e;
        public static final int xauth=0x7f03006f;
    }
    public static final class menu {
        public static final int basic_menu=0x7f0f0000;
        public static final int feather_menu=0x7f0f0001;
        public static final int preview_menu=0x7f0f0002;
        public static final int settings_menu=0x7f0f0003;
        public static final int sync_menu=0x7f0f0004;
        public static final int today_menu=0x7f0f0005;
        public static final int transfers_menu=0x7f0f0006;
        public static final int tumblr_menu=0x7f0f0007;
    }
    public static final class raw {
        public static final int intro=0x7f060000;
        public static final int whatsnew=0x7f060001;
    }
    public static final class string {
        public static final int about=0x7f0b0104;
        public static final int abouttext=0x7f0b00b5;
        public static final int activethreads=0x7f0b010d;
        public static final int adds=0x7f0b012d;
        public static final int adjust=0x7f0b001a;
        public static final int apply=0x7f0b0037;
        public static final int attention=0x7f0b002c;
        public static final int auto_enhance_label=0x7f0b0038;
        public static final int back_enhance_label=0x7f0b002a;
        public static final int balance_enhance_label=0x7f0b0047;
        public static final int blemish=0x7f0b0013;
        public static final int blogname=0x7f0b006f;
        public static final int bookmark=0x7f0b0080;
        public static final int bookmarked=0x7f0b0081;
        public static final int bookmarkremoved=0x7f0b00d2;
        public static final int bookmarks=0x7f0b0153;
        public static final int bookmarksimported=0x7f0b0113;
        public static final int brightness=0x7f0b0018;
        public static final int browsebookmarks=0x7f0b0121;
        public static final int browsebookmarksdescription=0x7f0b0124;
        public static final int browsingsettings=0x7f0b0093;
        public static final int cachequality=0x7f0b00ef;
        public static final int cachesettings=0x7f0b00e0;
        public static final int cachesize=0x7f0b00e1;
        public static final int cancel=0x7f0b00cb;
        public static final int cancelall=0x7f0b00d4;
        public static final int canceled=0x7f0b00da;
        public static final int caption=0x7f0b00fb;
        public static final int capturephoto=0x7f0b00a9;
        public static final int clear=0x7f0b0128;
        public static final int clearall=0x7f0b0101;
        public static final int clearbookmarks=0x7f0b010a;
        public static final int clearfinished=0x7f0b00d5;
        public static final int close=0x7f0b0066;
        public static final int cloud=0x7f0b011f;
        public static final int clouddescription=0x7f0b0122;
        public static final int cloudlong=0x7f0b0120;
        public static final int commentdisabled=0x7f0b0086;
        public static final int confirm=0x7f0b0027;
        public static final int confirm_quit_message=0x7f0b004b;
        public static final int confirmdelete=0x7f0b008d;
        public static final int contrast=0x7f0b002b;
        public static final int createaccount=0x7f0b0062;
        public static final int crop=0x7f0b0022;
        public static final int custom=0x7f0b003b;
        public static final int dashboard=0x7f0b00f6;
        public static final int dashboard_auto=0x7f0b00f7;
        public static final int dashboarddescription=0x7f0b00f8;
        public static final int dashboardfirst=0x7f0b00a5;
        public static final int date=0x7f0b0070;
        public static final int daysago=0x7f0b014b;
        public static final int daysfromnow=0x7f0b014c;
        public static final int deletes=0x7f0b012c;
        public static final int description=0x7f0b011b;
        public static final int details=0x7f0b006c;
        public static final int dialog_title_cachequality=0x7f0b00f1;
        public static final int dialog_title_cachesize=0x7f0b00e3;
        public static final int dialog_title_filter=0x7f0b00ee;
        public static final int dialog_title_longclickmode=0x7f0b015b;
        public static final int dialog_title_maxresults=0x7f0b00e6;
        public static final int dialog_title_refreshrate=0x7f0b00a2;
        public static final int dialog_title_seeds=0x7f0b00ea;
        public static final int dialog_title_source=0x7f0b009f;
        public static final int download=0x7f0b00ca;
        public static final int downloading=0x7f0b00d8;
        public static final int downloadsabout=0x7f0b00ad;
        public static final int draw=0x7f0b0053;
        public static final int edit=0x7f0b0087;
        public static final int edit_bottom_text=0x7f0b0006;
        public static final int edit_top_text=0x7f0b0056;
        public static final int edit_your_photo=0x7f0b0034;
        public static final int editphoto=0x7f0b0088;
        public static final int editpic=0x7f0b0099;
        public static final int effect_loading_message=0x7f0b0049;
        public static final int effects=0x7f0b0015;
        public static final int effet_loading_title=0x7f0b0009;
        public static final int email=0x7f0b0142;
        public static final int emailaddress=0x7f0b0063;
        public static final int empty=0x7f0b00c0;
        public static final int emptysync=0x7f0b013d;
        public static final int enhance=0x7f0b001d;
        public static final int enter_text_here=0x7f0b0004;
        public static final int err_sharefile=0x7f0b0089;
        public static final int err_tumblr_unknown=0x7f0b00f3;
        public static final int erroauth=0x7f0b0116;
        public static final int error=0x7f0b00c3;
        public static final int error_download_image_message=0x7f0b0005;
        public static final int error_network=0x7f0b00de;
        public static final int error_startup=0x7f0b00c1;
        public static final int error_unknown=0x7f0b00df;
        public static final int errxauth=0x7f0b0060;
        public static final int errxauthcreds=0x7f0b005f;
        public static final int existinguser=0x7f0b0147;
        public static final int exit=0x7f0b00cc;
        public static final int export=0x7f0b00f2;
        public static final int failed=0x7f0b00d9;
        public static final int feather_activity_not_found=0x7f0b003d;
        public static final int feather_close=0x7f0b0016;
        public static final int feather_crash_toast_text=0x7f0b003f;
        public static final int feather_delete=0x7f0b002e;
        public static final int feather_effects_error_loading_pack=0x7f0b004a;
        public static final int feather_effects_error_update_editor=0x7f0b0019;
        public static final int feather_effects_error_update_pack=0x7f0b0014;
        public static final int feather_effects_unknown_error=0x7f0b0026;
        public static final int feather_error_saving_aviary_folder=0x7f0b000d;
        public static final int feather_error_saving_image=0x7f0b0021;
        public static final int feather_image_saved_in=0x7f0b0035;
        public static final int feather_meme_default_font=0x7f0b0001;
        public static final int feather_plugin_filter_andy_name=0x7f0b0036;
        public static final int feather_plugin_filter_aqua_name=0x7f0b0055;
        public static final int feather_plugin_filter_blackandwhite_name=0x7f0b0050;
        public static final int feather_plugin_filter_edgewood_name=0x7f0b0059;
        public static final int feather_plugin_filter_indiglow_name=0x7f0b001b;
        public static final int feather_plugin_filter_joecool_name=0x7f0b0057;
        public static final int feather_plugin_filter_sancarmen_name=0x7f0b002d;
        public static final int feather_plugin_filter_sepia_name=0x7f0b000b;
        public static final int feather_plugin_filter_singe_name=0x7f0b0025;
        public static final int feather_plugin_filter_softfocus_name=0x7f0b0045;
        public static final int feather_plugin_filter_thresh_name=0x7f0b0002;
        public static final int feather_plugin_filter_undefined_name=0x7f0b003c;
        public static final int feather_plugin_filter_vivid_name=0x7f0b000e;
        public static final int feather_save_progress=0x7f0b004e;
        public static final int feather_text_default_font=0x7f0b0000;
        public static final int feather_tool_temperature=0x7f0b0043;
        public static final int feather_update=0x7f0b0051;
        public static final int feather_view_file=0x7f0b0029;
        public static final int filter=0x7f0b00ec;
        public static final int filter_name=0x7f0b0042;
        public static final int filter_pack_updated=0x7f0b0032;
        public static final int finished=0x7f0b00db;
        public static final int follow=0x7f0b00b0;
        public static final int followed=0x7f0b00b2;
        public static final int followers=0x7f0b00ff;
        public static final int followfailed=0x7f0b00b4;
        public static final int following=0x7f0b0110;
        public static final int format=0x7f0b0071;
        public static final int freememory=0x7f0b00b6;
        public static final int fullscreen=0x7f0b0064;
        public static final int ga_trackingId=0x7f0b005b;
        public static final int generic_error_title=0x7f0b000f;
        public static final int get_more=0x7f0b0012;
        public static final int gifsfullscreen=0x7f0b006b;
        public static final int gifsupport=0x7f0b015d;
        public static final int groupdownloads=0x7f0b015c;
        public static final int height=0x7f0b0072;
        public static final int history=0x7f0b0127;
        public static final int historymaxrows=0x7f0b0158;
        public static final int homepage=0x7f0b00bb;
        public static final int hoursago=0x7f0b0150;
        public static final int hoursfromnow=0x7f0b014f;
        public static final int id=0x7f0b0074;
        public static final int importall=0x7f0b011d;
        public static final int importbookmarks=0x7f0b0129;
        public static final int importitem=0x7f0b00fc;
        public static final int in=0x7f0b012a;
        public static final int infoscreen_bottom_button=0x7f0b003a;
        public static final int infoscreen_submit=0x7f0b0033;
        public static final int infoscreen_text=0x7f0b0052;
        public static final int inspire=0x7f0b005d;
        public static final int intro_title=0x7f0b007d;
        public static final int isadult=0x7f0b0119;
        public static final int itags=0x7f0b007b;
        public static final int keep_editing=0x7f0b004f;
        public static final int lessthanoneminuteago=0x7f0b014a;
        public static final int like=0x7f0b00fa;
        public static final int liked=0x7f0b00fd;
        public static final int likefailed=0x7f0b00fe;
        public static final int likes=0x7f0b008b;
        public static final int link=0x7f0b0136;
        public static final int linked=0x7f0b0138;
        public static final int linkurl=0x7f0b0075;
        public static final int listbookmarks=0x7f0b0154;
        public static final int listfollowing=0x7f0b00a4;
        public static final int loading=0x7f0b00c5;
        public static final int loading_image=0x7f0b0048;
        public static final int login=0x7f0b0061;
        public static final int logout=0x7f0b0118;
        public static final int longclickmode=0x7f0b0159;
        public static final int lounge=0x7f0b007c;
        public static final int maxblogs=0x7f0b0155;
        public static final int maxblogs_historymaxrows=0x7f0b0157;
        public static final int maxblogs_summary=0x7f0b0156;
        public static final int maxmemory=0x7f0b00b7;
        public static final int maxresults=0x7f0b00e4;
        public static final int meme=0x7f0b003e;
        public static final int menu_cancel=0x7f0b004d;
        public static final int menu_premium=0x7f0b0046;
        public static final int menu_reset=0x7f0b0039;
        public static final int minutesago=0x7f0b014e;
        public static final int minutesfromnow=0x7f0b014d;
        public static final int mirror=0x7f0b0024;
        public static final int more=0x7f0b00ae;
        public static final int newpost=0x7f0b008a;
        public static final int newuser=0x7f0b0146;
        public static final int next=0x7f0b0097;
        public static final int night_enhance_label=0x7f0b0007;
        public static final int no=0x7f0b0103;
        public static final int normal=0x7f0b0065;
        public static final int notecount=0x7f0b0068;
        public static final int notelikedby=0x7f0b0069;
        public static final int noterebloggedby=0x7f0b006a;
        public static final int notes=0x7f0b0067;
        public static final int now=0x7f0b0151;
        public static final int nullemail=0x7f0b0144;
        public static final int nullpassword=0x7f0b0143;
        public static final int nulltitle=0x7f0b011e;
        public static final int nullusername=0x7f0b0145;
        public static final int open=0x7f0b00c9;
        public static final int options=0x7f0b00ce;
        public static final int original=0x7f0b005a;
        public static final int originalurl=0x7f0b006e;
        public static final int out=0x7f0b012b;
        public static final int packagename=0x7f0b00bc;
        public static final int password=0x7f0b0130;
        public static final int paused=0x7f0b00bf;
        public static final int pending=0x7f0b00be;
        public static final int performancesettings=0x7f0b0094;
        public static final int photothreads=0x7f0b010f;
        public static final int pickfile=0x7f0b00aa;
        public static final int pleasewait=0x7f0b00c4;
        public static final int post=0x7f0b0108;
        public static final int posting=0x7f0b00ac;
        public static final int postnow=0x7f0b0096;
        public static final int postslikes=0x7f0b010b;
        public static final int posturl=0x7f0b0076;
        public static final int preparing=0x7f0b006d;
        public static final int presstoclose=0x7f0b00bd;
        public static final int progressDescriptionFormat=0x7f0b00d6;
        public static final int publish=0x7f0b0100;
        public static final int publishdescription=0x7f0b011a;
        public static final int published=0x7f0b011c;
        public static final int queue=0x7f0b0098;
        public static final int reblog=0x7f0b0106;
        public static final int reblogdescription=0x7f0b0109;
        public static final int reblogfailed=0x7f0b00f5;
        public static final int reblogged=0x7f0b00f4;
        public static final int reblogkey=0x7f0b0077;
        public static final int red_eye=0x7f0b000a;
        public static final int refresh=0x7f0b0152;
        public static final int remixphotos=0x7f0b0085;
        public static final int remove=0x7f0b0023;
        public static final int revert_dialog_message=0x7f0b001c;
        public static final int revert_dialog_title=0x7f0b0008;
        public static final int rotate=0x7f0b0017;
        public static final int saturation=0x7f0b0011;
        public static final int save=0x7f0b0010;
        public static final int saved=0x7f0b00dd;
        public static final int saving=0x7f0b00dc;
        public static final int saysomething=0x7f0b0084;
        public static final int search=0x7f0b00c7;
        public static final int searchhint=0x7f0b00d3;
        public static final int searching=0x7f0b00d0;
        public static final int searchsettings=0x7f0b00eb;
        public static final int seeds=0x7f0b00e8;
        public static final int sendto=0x7f0b00c8;
        public static final int settings=0x7f0b00c6;
        public static final int share=0x7f0b005c;
        public static final int sharemybookmarks=0x7f0b0114;
        public static final int sharemybookmarksdescription=0x7f0b0115;
        public static final int sharpen=0x7f0b0044;
        public static final int showrebloggers=0x7f0b007e;
        public static final int showrelatedblogs=0x7f0b007f;
        public static final int showseeds=0x7f0b015e;
        public static final int shuffle=0x7f0b00a3;
        public static final int signin=0x7f0b0132;
        public static final int signindescription=0x7f0b013e;
        public static final int signout=0x7f0b0133;
        public static final int signup=0x7f0b0134;
        public static final int signupdescription=0x7f0b0141;
        public static final int sizeviews=0x7f0b010c;
        public static final int social=0x7f0b00f9;
        public static final int source=0x7f0b009d;
        public static final int sourcetitle=0x7f0b0078;
        public static final int sourceurl=0x7f0b0079;
        public static final int splash_message=0x7f0b00c2;
        public static final int square=0x7f0b0020;
        public static final int startupsettings=0x7f0b0092;
        public static final int sticker_delete_message=0x7f0b0040;
        public static final int sticker_name=0x7f0b0058;
        public static final int sticker_pack_updated_1=0x7f0b002f;
        public static final int sticker_pack_updated_2=0x7f0b0030;
        public static final int sticker_pack_updated_3=0x7f0b0031;
        public static final int stickers=0x7f0b004c;
        public static final int strictfilter=0x7f0b008c;
        public static final int stumblr_app_name=0x7f0b00ab;
        public static final int summary_cachequality=0x7f0b00f0;
        public static final int summary_cachesize=0x7f0b00e2;
        public static final int summary_filter=0x7f0b00ed;
        public static final int summary_longclickmode=0x7f0b015a;
        public static final int summary_maxresults=0x7f0b00e5;
        public static final int summary_refreshrate=0x7f0b00a1;
        public static final int summary_seeds=0x7f0b00e9;
        public static final int summary_source=0x7f0b009e;
        public static final int summary_threadgroup1=0x7f0b008f;
        public static final int summary_threadgroup2=0x7f0b0091;
        public static final int sync=0x7f0b0135;
        public static final int syncdata=0x7f0b0126;
        public static final int syncerror=0x7f0b013f;
        public static final int syncinfo=0x7f0b0140;
        public static final int syncing=0x7f0b013c;
        public static final int syncintro=0x7f0b0131;
        public static final int synclikes=0x7f0b009a;
        public static final int syncnow=0x7f0b013a;
        public static final int syncrequested=0x7f0b013b;
        public static final int tags=0x7f0b0083;
        public static final int tasks=0x7f0b00af;
        public static final int text=0x7f0b0003;
        public static final int threadgroup1=0x7f0b008e;
        public static final int threadgroup2=0x7f0b0090;
        public static final int thumbnailthreads=0x7f0b010e;
        public static final int title=0x7f0b0117;
        public static final int title_refreshrate=0x7f0b00a0;
        public static final int todaysettings=0x7f0b00e7;
        public static final int togglescale=0x7f0b0107;
        public static final int tomorrow=0x7f0b0149;
        public static final int tool=0x7f0b0041;
        public static final int tool_leave_question=0x7f0b001e;
        public static final int tool_name=0x7f0b000c;
        public static final int totalmemory=0x7f0b00b8;
        public static final int trackblogs=0x7f0b0125;
        public static final int transfers=0x7f0b00cf;
        public static final int tumblr=0x7f0b0105;
        public static final int tumblrdescription=0x7f0b0123;
        public static final int twitteroverride=0x7f0b0095;
        public static final int type=0x7f0b007a;
        public static final int unfollow=0x7f0b00b1;
        public static final int unfollowed=0x7f0b00b3;
        public static final int unlink=0x7f0b0137;
        public static final int unlinked=0x7f0b0139;
        public static final int updates=0x7f0b012e;
        public static final int uploadnotificationbody=0x7f0b00a7;
        public static final int uploadnotificationtickertext=0x7f0b00a8;
        public static final int uploadnotificationtitle=0x7f0b00a6;
        public static final int upscaling=0x7f0b009c;
        public static final int userbookmarked=0x7f0b00d1;
        public static final int username=0x7f0b012f;
        public static final int usexauth=0x7f0b005e;
        public static final int versioncode=0x7f0b00b9;
        public static final int versionname=0x7f0b00ba;
        public static final int vieworiginal=0x7f0b00cd;
        public static final int visitblog=0x7f0b0111;
        public static final int visitblogdescription=0x7f0b0112;
        public static final int visitorcount=0x7f0b0082;
        public static final int waiting=0x7f0b00d7;
        public static final int wallpaper_label=0x7f0b009b;
        public static final int whiten=0x7f0b001f;
        public static final int width=0x7f0b0073;
        public static final int yes=0x7f0b0102;
        public static final int yes_leave=0x7f0b0028;
        public static final int yesterday=0x7f0b0148;
        public static final int zoom_mode=0x7f0b0054;
    }
    public static final class style {
        public static final int Animations=0x7f0d002f;
        public static final int Animations_iToast=0x7f0d0030;
        public static final int FeatherCellLayout=0x7f0d0002;
        public static final int FeatherDefault=0x7f0d0000;
        public static final int FeatherDefaultTheme=0x7f0d0031;
        public static final int FeatherDefaultTheme_Custom=0x7f0d005b;
        public static final int FeatherFilterPack=0x7f0d0022;
        public static final int FeatherHiddenEditText=0x7f0d001c;
        public static final int FeatherInfoScreen=0x7f0d0017;
        public static final int FeatherInfoScreen_Version=0x7f0d0018;
        public static final int FeatherOptionPanel=0x7f0d0005;
        public static final int FeatherOptionPanelButton=0x7f0d0013;
        public static final int FeatherOptionPanelImageButton=0x7f0d000e;
        public static final int FeatherOptionPanelImageButtons=0x7f0d000f;
        public static final int FeatherOptionPanelImageButtons_Center=0x7f0d0012;
        public static final int FeatherOptionPanelImageButtons_Left=0x7f0d0010;
        public static final int FeatherOptionPanelImageButtons_Right=0x7f0d0011;
        public static final int FeatherOptionPanelTextButton=0x7f0d0014;
        public static final int FeatherOptionPanelWheel=0x7f0d0009;
        public static final int FeatherOptionPanelWheel_Background=0x7f0d000a;
        public static final int FeatherOptionPanel_Background=0x7f0d0006;
        public static final int FeatherOptionPanel_BottomLine=0x7f0d0008;
        public static final int FeatherOptionPanel_TopLine=0x7f0d0007;
        public static final int FeatherPanelCropCheckbox=0x7f0d0019;
        public static final int FeatherPanelCropCheckbox_Text=0x7f0d001a;
        public static final int FeatherRadioButton=0x7f0d0024;
        public static final int FeatherRadioButtonGroup=0x7f0d0023;
        public static final int FeatherRadioButton_Auto=0x7f0d0025;
        public static final int FeatherRadioButton_Back=0x7f0d0027;
        public static final int FeatherRadioButton_Balance=0x7f0d0028;
        public static final int FeatherRadioButton_Night=0x7f0d0026;
        public static final int FeatherStickerPack=0x7f0d0021;
        public static final int FeatherStickersIndicator=0x7f0d0020;
        public static final int FeatherStickersWorkspace=0x7f0d001f;
        public static final int FeatherTool=0x7f0d0015;
        public static final int FeatherToolText=0x7f0d001b;
        public static final int FeatherTool_Info=0x7f0d0016;
        public static final int FeatherToolbar=0x7f0d0001;
        public static final int FeatherToolbarButton=0x7f0d0004;
        public static final int FeatherToolbarTitle=0x7f0d0003;
        public static final int FeatherToolsIndicator=0x7f0d000d;
        public static final int FeatherToolsWorkspace=0x7f0d000c;
        public static final int FeatherWheel=0x7f0d001d;
        public static final int FeatherWheelRadio=0x7f0d001e;
        public static final int FeatherWorkspaceContainer=0x7f0d000b;
        public static final int TextAppearance=0x7f0d0029;
        public static final int TextAppearance_FiltersPack=0x7f0d002b;
        public static final int TextAppearance_StickersPack=0x7f0d002a;
        public static final int TextAppearance_ToolText=0x7f0d002c;
        public static final int TextAppearance_Toolbar=0x7f0d002d;
        public static final int TextAppearance_Toolbar_Button=0x7f0d002e;
        public static final int about=0x7f0d0049;
        public static final int actionbutton=0x7f0d0034;
        public static final int animProgressBar=0x7f0d0035;
        public static final int blog=0x7f0d004a;
        public static final int clickablefield=0x7f0d0057;
        public static final int clickablefield2=0x7f0d0059;
        public static final int deletetext=0x7f0d0042;
        public static final int description=0x7f0d004e;
        public static final int errortoasttext=0x7f0d0054;
        public static final int field=0x7f0d0053;
        public static final int fieldlabel=0x7f0d0056;
        public static final int fieldtitle=0x7f0d0052;
        public static final int gianttext=0x7f0d003d;
        public static final int h1=0x7f0d004b;
        public static final int h3=0x7f0d004c;
        public static final int h3dark=0x7f0d0037;
        public static final int h5=0x7f0d004d;
        public static final int imagebuttontext=0x7f0d003e;
        public static final int introtext=0x7f0d0039;
        public static final int largefield=0x7f0d003a;
        public static final int link=0x7f0d0050;
        public static final int listbutton=0x7f0d005a;
        public static final int messagetoasttext=0x7f0d0055;
        public static final int micro=0x7f0d003c;
        public static final int pagedescription=0x7f0d004f;
        public static final int pagetitle=0x7f0d0047;
        public static final int pagetitledark=0x7f0d0036;
        public static final int popuptext=0x7f0d003f;
        public static final int quickentryeventstring=0x7f0d0058;
        public static final int quote=0x7f0d003b;
        public static final int rbutton=0x7f0d0032;
        public static final int sectiontitle=0x7f0d0044;
        public static final int tbutton=0x7f0d0048;
        public static final int textbutton=0x7f0d0045;
        public static final int textbuttonlarge=0x7f0d0046;
        public static final int timestamp=0x7f0d0051;
        public static final int tinytitle=0x7f0d0043;
        public static final int todayalbumtext=0x7f0d0040;
        public static final int todayimage=0x7f0d0041;
        public static final int vbar=0x7f0d0033;
        public static final int windowtitle=0x7f0d0038;
    }
    public static final class styleable {
        /** Attributes that can be used with a CellLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CellLayout_bottomPadding com.lorverio:bottomPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #CellLayout_cells com.lorverio:cells}</code></td><td></td></tr>
           <tr><td><code>{@link #CellLayout_endPadding com.lorverio:endPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #CellLayout_horizontalPadding com.lorverio:horizontalPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #CellLayout_rows com.lorverio:rows}</code></td><td></td></tr>
           <tr><td><code>{@link #CellLayout_startPadding com.lorverio:startPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #CellLayout_topPadding com.lorverio:topPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #CellLayout_verticalPadding com.lorverio:verticalPadding}</code></td><td></td></tr>
           </table>
           @see #CellLayout_bottomPadding
           @see #CellLayout_cells
           @see #CellLayout_endPadding
           @see #CellLayout_horizontalPadding
           @see #CellLayout_rows
           @see #CellLayout_startPadding
           @see #CellLayout_topPadding
           @see #CellLayout_verticalPadding
         */
        public static final int[] CellLayout = {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#bottomPadding}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:bottomPadding
        */
        public static final int CellLayout_bottomPadding = 3;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#cells}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:cells
        */
        public static final int CellLayout_cells = 6;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#endPadding}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:endPadding
        */
        public static final int CellLayout_endPadding = 1;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#horizontalPadding}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:horizontalPadding
        */
        public static final int CellLayout_horizontalPadding = 4;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#rows}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:rows
        */
        public static final int CellLayout_rows = 7;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#startPadding}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:startPadding
        */
        public static final int CellLayout_startPadding = 0;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#topPadding}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:topPadding
        */
        public static final int CellLayout_topPadding = 2;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#verticalPadding}
          attribute's value can be found in the {@link #CellLayout} array.


          @attr name com.lorverio:verticalPadding
        */
        public static final int CellLayout_verticalPadding = 5;
        /** Attributes that can be used with a ImageButtonRadioGroup.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ImageButtonRadioGroup_centerButton com.lorverio:centerButton}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageButtonRadioGroup_checkedButton com.lorverio:checkedButton}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageButtonRadioGroup_firstButton com.lorverio:firstButton}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageButtonRadioGroup_lastButton com.lorverio:lastButton}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageButtonRadioGroup_orientation com.lorverio:orientation}</code></td><td></td></tr>
           </table>
           @see #ImageButtonRadioGroup_centerButton
           @see #ImageButtonRadioGroup_checkedButton
           @see #ImageButtonRadioGroup_firstButton
           @see #ImageButtonRadioGroup_lastButton
           @see #ImageButtonRadioGroup_orientation
         */
        public static final int[] ImageButtonRadioGroup = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01001a
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#centerButton}
          attribute's value can be found in the {@link #ImageButtonRadioGroup} array.


          @attr name com.lorverio:centerButton
        */
        public static final int ImageButtonRadioGroup_centerButton = 2;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#checkedButton}
          attribute's value can be found in the {@link #ImageButtonRadioGroup} array.


          @attr name com.lorverio:checkedButton
        */
        public static final int ImageButtonRadioGroup_checkedButton = 0;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#firstButton}
          attribute's value can be found in the {@link #ImageButtonRadioGroup} array.


          @attr name com.lorverio:firstButton
        */
        public static final int ImageButtonRadioGroup_firstButton = 1;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#lastButton}
          attribute's value can be found in the {@link #ImageButtonRadioGroup} array.


          @attr name com.lorverio:lastButton
        */
        public static final int ImageButtonRadioGroup_lastButton = 3;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#orientation}
          attribute's value can be found in the {@link #ImageButtonRadioGroup} array.


          @attr name com.lorverio:orientation
        */
        public static final int ImageButtonRadioGroup_orientation = 4;
        /** Attributes that can be used with a ImageRadioButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ImageRadioButton_buttonIcon com.lorverio:buttonIcon}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageRadioButton_buttonText com.lorverio:buttonText}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageRadioButton_checked com.lorverio:checked}</code></td><td></td></tr>
           </table>
           @see #ImageRadioButton_buttonIcon
           @see #ImageRadioButton_buttonText
           @see #ImageRadioButton_checked
         */
        public static final int[] ImageRadioButton = {
            0x7f010007, 0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#buttonIcon}
          attribute's value can be found in the {@link #ImageRadioButton} array.


          @attr name com.lorverio:buttonIcon
        */
        public static final int ImageRadioButton_buttonIcon = 0;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#buttonText}
          attribute's value can be found in the {@link #ImageRadioButton} array.


          @attr name com.lorverio:buttonText
        */
        public static final int ImageRadioButton_buttonText = 1;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#checked}
          attribute's value can be found in the {@link #ImageRadioButton} array.


          @attr name com.lorverio:checked
        */
        public static final int ImageRadioButton_checked = 2;
        /** Attributes that can be used with a ToolbarView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ToolbarView_fontname com.lorverio:fontname}</code></td><td></td></tr>
           </table>
           @see #ToolbarView_fontname
         */
        public static final int[] ToolbarView = {
            0x7f01000e
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#fontname}
          attribute's value can be found in the {@link #ToolbarView} array.


          @attr name com.lorverio:fontname
        */
        public static final int ToolbarView_fontname = 0;
        /** Attributes that can be used with a Wheel.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Wheel_numRotations com.lorverio:numRotations}</code></td><td></td></tr>
           <tr><td><code>{@link #Wheel_ticks com.lorverio:ticks}</code></td><td></td></tr>
           </table>
           @see #Wheel_numRotations
           @see #Wheel_ticks
         */
        public static final int[] Wheel = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#numRotations}
          attribute's value can be found in the {@link #Wheel} array.


          @attr name com.lorverio:numRotations
        */
        public static final int Wheel_numRotations = 1;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#ticks}
          attribute's value can be found in the {@link #Wheel} array.


          @attr name com.lorverio:ticks
        */
        public static final int Wheel_ticks = 0;
        /** Attributes that can be used with a WheelRadio.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WheelRadio_bigIndicatorColor com.lorverio:bigIndicatorColor}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelRadio_bigTicks com.lorverio:bigTicks}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelRadio_smallIndicatorColor com.lorverio:smallIndicatorColor}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelRadio_smallTicks com.lorverio:smallTicks}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelRadio_valueIndicatorColor com.lorverio:valueIndicatorColor}</code></td><td></td></tr>
           </table>
           @see #WheelRadio_bigIndicatorColor
           @see #WheelRadio_bigTicks
           @see #WheelRadio_smallIndicatorColor
           @see #WheelRadio_smallTicks
           @see #WheelRadio_valueIndicatorColor
         */
        public static final int[] WheelRadio = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#bigIndicatorColor}
          attribute's value can be found in the {@link #WheelRadio} array.


          @attr name com.lorverio:bigIndicatorColor
        */
        public static final int WheelRadio_bigIndicatorColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#bigTicks}
          attribute's value can be found in the {@link #WheelRadio} array.


          @attr name com.lorverio:bigTicks
        */
        public static final int WheelRadio_bigTicks = 1;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#smallIndicatorColor}
          attribute's value can be found in the {@link #WheelRadio} array.


          @attr name com.lorverio:smallIndicatorColor
        */
        public static final int WheelRadio_smallIndicatorColor = 4;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#smallTicks}
          attribute's value can be found in the {@link #WheelRadio} array.


          @attr name com.lorverio:smallTicks
        */
        public static final int WheelRadio_smallTicks = 0;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#valueIndicatorColor}
          attribute's value can be found in the {@link #WheelRadio} array.


          @attr name com.lorverio:valueIndicatorColor
        */
        public static final int WheelRadio_valueIndicatorColor = 2;
        /** Attributes that can be used with a Workspace.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Workspace_defaultScreen com.lorverio:defaultScreen}</code></td><td></td></tr>
           <tr><td><code>{@link #Workspace_overscroll com.lorverio:overscroll}</code></td><td></td></tr>
           </table>
           @see #Workspace_defaultScreen
           @see #Workspace_overscroll
         */
        public static final int[] Workspace = {
            0x7f010010, 0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#defaultScreen}
          attribute's value can be found in the {@link #Workspace} array.


          @attr name com.lorverio:defaultScreen
        */
        public static final int Workspace_defaultScreen = 0;
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#overscroll}
          attribute's value can be found in the {@link #Workspace} array.


          @attr name com.lorverio:overscroll
        */
        public static final int Workspace_overscroll = 1;
        /** Attributes that can be used with a WorkspaceIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WorkspaceIndicator_indicatorId com.lorverio:indicatorId}</code></td><td></td></tr>
           </table>
           @see #WorkspaceIndicator_indicatorId
         */
        public static final int[] WorkspaceIndicator = {
            0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link com.lorverio.R.attr#indicatorId}
          attribute's value can be found in the {@link #WorkspaceIndicator} array.


          @attr name com.lorverio:indicatorId
        */
        public static final int WorkspaceIndicator_indicatorId = 0;
    }
    public static final class xml {
        public static final int settings=0x7f050000;
    }
}
