package com.dradavo.maplibrary;

public final class R {
  private R() {}

  public static final class anim {
    public static final int modal_in = 2130772012;

    public static final int modal_out = 2130772013;

    public static final int slide_left_in = 2130772028;

    public static final int slide_left_out = 2130772029;

    public static final int slide_right_in = 2130772033;

    public static final int slide_right_out = 2130772034;

    private anim() {}
  }

  public static final class attr {
    public static final int drawableBottom_height = 2130968973;

    public static final int drawableBottom_padding = 2130968974;

    public static final int drawableBottom_width = 2130968975;

    public static final int drawableEnd_height = 2130968977;

    public static final int drawableEnd_padding = 2130968978;

    public static final int drawableEnd_width = 2130968979;

    public static final int drawableLeft_height = 2130968981;

    public static final int drawableLeft_padding = 2130968982;

    public static final int drawableLeft_width = 2130968983;

    public static final int drawableRight_height = 2130968985;

    public static final int drawableRight_padding = 2130968986;

    public static final int drawableRight_width = 2130968987;

    public static final int drawableStart_height = 2130968990;

    public static final int drawableStart_padding = 2130968991;

    public static final int drawableStart_width = 2130968992;

    public static final int drawableTop_height = 2130968996;

    public static final int drawableTop_padding = 2130968997;

    public static final int drawableTop_width = 2130968998;

    public static final int mv_backgroundColor = 2130969468;

    public static final int mv_cornerRadius = 2130969469;

    public static final int mv_isRadiusHalfHeight = 2130969470;

    public static final int mv_isWidthHeightEqual = 2130969471;

    public static final int mv_strokeColor = 2130969472;

    public static final int mv_strokeWidth = 2130969473;

    public static final int rcvid_bgColor = 2130969576;

    public static final int rcvid_indicatorColor = 2130969577;

    public static final int selected_hint = 2130969605;

    public static final int selected_text = 2130969606;

    public static final int showControlView = 2130969625;

    public static final int text_background = 2130969797;

    public static final int text_background_scope = 2130969798;

    public static final int tl_divider_color = 2130969844;

    public static final int tl_divider_padding = 2130969845;

    public static final int tl_divider_width = 2130969846;

    public static final int tl_iconGravity = 2130969847;

    public static final int tl_iconHeight = 2130969848;

    public static final int tl_iconMargin = 2130969849;

    public static final int tl_iconVisible = 2130969850;

    public static final int tl_iconWidth = 2130969851;

    public static final int tl_indicator_anim_duration = 2130969852;

    public static final int tl_indicator_anim_enable = 2130969853;

    public static final int tl_indicator_bounce_enable = 2130969854;

    public static final int tl_indicator_color = 2130969855;

    public static final int tl_indicator_corner_radius = 2130969856;

    public static final int tl_indicator_gravity = 2130969857;

    public static final int tl_indicator_height = 2130969858;

    public static final int tl_indicator_margin_bottom = 2130969859;

    public static final int tl_indicator_margin_left = 2130969860;

    public static final int tl_indicator_margin_right = 2130969861;

    public static final int tl_indicator_margin_top = 2130969862;

    public static final int tl_indicator_style = 2130969863;

    public static final int tl_indicator_width = 2130969864;

    public static final int tl_indicator_width_equal_title = 2130969865;

    public static final int tl_tab_padding = 2130969866;

    public static final int tl_tab_space_equal = 2130969867;

    public static final int tl_tab_width = 2130969868;

    public static final int tl_textAllCaps = 2130969869;

    public static final int tl_textBold = 2130969870;

    public static final int tl_textSelectColor = 2130969871;

    public static final int tl_textUnselectColor = 2130969872;

    public static final int tl_textsize = 2130969873;

    public static final int tl_underline_color = 2130969874;

    public static final int tl_underline_gravity = 2130969875;

    public static final int tl_underline_height = 2130969876;

    private attr() {}
  }

  public static final class color {
    public static final int area_ff25db6c = 2131099685;

    public static final int area_white = 2131099686;

    public static final int black = 2131099699;

    public static final int cell_hint_text_color = 2131099735;

    public static final int cell_title_text_color = 2131099736;

    public static final int cell_value_text_color = 2131099737;

    public static final int colorAccent = 2131099740;

    public static final int colorPrimary = 2131099743;

    public static final int colorPrimaryDark = 2131099744;

    public static final int color_black = 2131099746;

    public static final int color_gray_pannel = 2131099749;

    public static final int color_item_bg_orange = 2131099750;

    public static final int color_line_gray = 2131099752;

    public static final int color_line_gray_d = 2131099753;

    public static final int color_line_pannel = 2131099754;

    public static final int color_orange = 2131099755;

    public static final int color_orange_shen = 2131099756;

    public static final int color_text_gray_d = 2131099761;

    public static final int color_text_gray_g = 2131099762;

    public static final int color_toast = 2131099764;

    public static final int color_transparent = 2131099765;

    public static final int color_transparent_eighty_percent = 2131099767;

    public static final int color_transparent_fifty_percent = 2131099768;

    public static final int color_transparent_forty_percent = 2131099769;

    public static final int color_transparent_ninety_percent = 2131099770;

    public static final int color_transparent_seventy_percent = 2131099771;

    public static final int color_transparent_sixty_percent = 2131099772;

    public static final int color_transparent_ten_percent = 2131099773;

    public static final int color_transparent_thirty_percent = 2131099774;

    public static final int color_transparent_twenty_percent = 2131099775;

    public static final int color_white = 2131099776;

    public static final int content_backgrond = 2131099777;

    public static final int ep_green = 2131099854;

    public static final int ff25db6c = 2131099858;

    public static final int ff2eb480 = 2131099859;

    public static final int ff91cab7 = 2131099860;

    public static final int ffc1c1c2 = 2131099861;

    public static final int layer_ff25db6c = 2131099905;

    public static final int layer_normal_text_color = 2131099906;

    public static final int layer_select_text_color = 2131099907;

    public static final int layer_white = 2131099908;

    public static final int map_level_color = 2131100354;

    public static final int map_location_white = 2131100355;

    public static final int pannel_backgrond = 2131100609;

    public static final int space_bg_color = 2131100665;

    public static final int split_color = 2131100666;

    public static final int subject_child_expand_white = 2131100673;

    public static final int subject_child_white = 2131100674;

    public static final int subject_color_gray_pannel = 2131100675;

    public static final int white = 2131100714;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 2131165266;

    public static final int activity_vertical_margin = 2131165268;

    public static final int fr_popu_window_height = 2131165402;

    public static final int fr_popu_window_width = 2131165403;

    public static final int item_position = 2131165427;

    public static final int legend_window_height = 2131165431;

    public static final int legend_window_width = 2131165432;

    public static final int popu_window_width = 2131166147;

    private dimen() {}
  }

  public static final class drawable {
    public static final int attribute_bom_bg = 2131230841;

    public static final int btn_guan = 2131230858;

    public static final int btn_kai = 2131230859;

    public static final int checkbox_check = 2131230890;

    public static final int checkbox_checked = 2131230891;

    public static final int ic_arrow_deown = 2131230932;

    public static final int ic_arrow_down = 2131230933;

    public static final int ic_arrow_top_white = 2131230938;

    public static final int ic_arrow_up = 2131230939;

    public static final int ic_back_whiter = 2131230943;

    public static final int ic_btn_guan = 2131230944;

    public static final int ic_btn_kai = 2131230945;

    public static final int ic_cancle = 2131230949;

    public static final int ic_dingwei = 2131230975;

    public static final int ic_item_check_legend = 2131230995;

    public static final int ic_legend_c = 2131231003;

    public static final int ic_legend_circle = 2131231004;

    public static final int ic_legend_circle_c = 2131231005;

    public static final int ic_legend_n = 2131231006;

    public static final int ic_legend_other = 2131231007;

    public static final int ic_legend_other_c = 2131231008;

    public static final int ic_legend_table = 2131231009;

    public static final int ic_legend_table_c = 2131231010;

    public static final int ic_map_zoom_down = 2131231017;

    public static final int ic_map_zoom_up = 2131231018;

    public static final int ic_network_error = 2131231032;

    public static final int ic_shousuo = 2131231065;

    public static final int ic_tucengi_normal = 2131231095;

    public static final int ic_tucengi_pressed = 2131231096;

    public static final int ic_tuli_normal = 2131231097;

    public static final int ic_tuli_pressed = 2131231098;

    public static final int ic_view_webview_title_close = 2131231103;

    public static final int ic_wait_update = 2131231104;

    public static final int ic_xianshi = 2131231106;

    public static final int ic_yincang = 2131231110;

    public static final int ic_zhuantii_normal = 2131231112;

    public static final int ic_zhuantii_pressed = 2131231113;

    public static final int img_ditudingwei = 2131231122;

    public static final int img_touxiang = 2131231148;

    public static final int img_xuanzhong = 2131231155;

    public static final int map_dcfwj_n = 2131231188;

    public static final int map_layer_checked = 2131231189;

    public static final int map_ldxb_n = 2131231190;

    public static final int map_tianditu_dx_c = 2131231191;

    public static final int map_tianditu_dx_n = 2131231192;

    public static final int map_tianditu_xz_c = 2131231193;

    public static final int map_tianditu_xz_n = 2131231194;

    public static final int map_tianditu_yx_c = 2131231195;

    public static final int map_tianditu_yx_n = 2131231196;

    public static final int map_yaogan_n = 2131231197;

    public static final int ripple_anim = 2131231324;

    public static final int select_map_down = 2131231341;

    public static final int select_map_up = 2131231342;

    public static final int selector_switch_button = 2131231358;

    public static final int selector_switch_button1 = 2131231359;

    public static final int seletor_btn_map_tuceng = 2131231361;

    public static final int seletor_btn_map_tuli = 2131231362;

    public static final int seletor_btn_map_zhuanti = 2131231363;

    public static final int shape_black_corners_5dp = 2131231380;

    public static final int shape_gray_conner_5dp = 2131231411;

    public static final int shape_location = 2131231415;

    public static final int shape_topic_child_expend = 2131231440;

    public static final int shape_topic_child_expend_black = 2131231441;

    public static final int shape_topic_child_expend_select = 2131231442;

    public static final int shape_topic_expend = 2131231443;

    public static final int shape_white_conner_panel_top = 2131231447;

    public static final int ztdt = 2131231518;

    private drawable() {}
  }

  public static final class id {
    public static final int BLOCK = 2131296257;

    public static final int BOTH = 2131296258;

    public static final int BOTTOM = 2131296259;

    public static final int LEFT = 2131296270;

    public static final int NONE = 2131296272;

    public static final int NORMAL = 2131296273;

    public static final int RIGHT = 2131296275;

    public static final int SELECT = 2131296276;

    public static final int TOP = 2131296282;

    public static final int TRIANGLE = 2131296285;

    public static final int ac_main_bottom_fragment = 2131296310;

    public static final int ac_tool_webview = 2131296320;

    public static final int cl_error_container = 2131296564;

    public static final int cl_location_container = 2131296565;

    public static final int dt_area_prompt_text = 2131296709;

    public static final int first_indicator = 2131296784;

    public static final int fitDrawablePadding = 2131296786;

    public static final int ib_area_prompt = 2131296871;

    public static final int ib_layer_img = 2131296872;

    public static final int ib_legend_img = 2131296873;

    public static final int ib_main_location = 2131296874;

    public static final int ib_main_map_down = 2131296875;

    public static final int ib_main_map_up = 2131296876;

    public static final int ib_topic_img = 2131296877;

    public static final int item_apinner_indicator = 2131296940;

    public static final int item_apinner_root = 2131296941;

    public static final int item_apinner_text = 2131296942;

    public static final int item_legend_checkBox = 2131296944;

    public static final int item_legend_indicator = 2131296945;

    public static final int item_legend_text = 2131296946;

    public static final int item_list_recycler_view = 2131296947;

    public static final int item_root_layout = 2131296949;

    public static final int item_topic_child_expend = 2131296951;

    public static final int item_topic_child_expend_title = 2131296952;

    public static final int item_topic_child_expendview = 2131296953;

    public static final int item_topic_child_toparrow = 2131296954;

    public static final int item_topic_child_toplayout = 2131296955;

    public static final int item_topic_child_toptext = 2131296956;

    public static final int iv_error_image = 2131296962;

    public static final int iv_title_select = 2131296979;

    public static final int ll_area_prompt_layout = 2131297053;

    public static final int ll_main_layer = 2131297080;

    public static final int ll_main_legend = 2131297081;

    public static final int ll_main_switch_layout = 2131297082;

    public static final int ll_main_top_layout = 2131297083;

    public static final int ll_main_topic = 2131297084;

    public static final int ll_main_zoom_layout = 2131297085;

    public static final int ll_view_container = 2131297109;

    public static final int map_item_iamge = 2131297139;

    public static final int map_item_text = 2131297140;

    public static final int map_level = 2131297141;

    public static final int mv_map_container = 2131297220;

    public static final int popup_layout = 2131297339;

    public static final int rcv_subject = 2131297375;

    public static final int sc_main_switch = 2131297416;

    public static final int tv_empty = 2131297662;

    public static final int tv_error_text = 2131297664;

    public static final int tv_layer_name = 2131297684;

    public static final int tv_layer_text = 2131297685;

    public static final int tv_legend_text = 2131297687;

    public static final int tv_location_desc = 2131297692;

    public static final int tv_topic_text = 2131297774;

    public static final int view_layer_recycler_view = 2131297842;

    public static final int view_layer_window_switch = 2131297843;

    public static final int view_legend_layout_bottom = 2131297844;

    public static final int view_legend_no_data = 2131297845;

    public static final int view_legend_radio_butt1 = 2131297846;

    public static final int view_legend_radiogroup = 2131297847;

    public static final int view_legend_recycler = 2131297848;

    public static final int view_legend_recycler_ll = 2131297849;

    public static final int view_legend_title = 2131297850;

    public static final int view_title_back_img = 2131297853;

    public static final int view_toast_content = 2131297855;

    public static final int view_webview_title = 2131297861;

    public static final int wrappedText = 2131297892;

    private id() {}
  }

  public static final class layout {
    public static final int item_area_prompty = 2131493020;

    public static final int item_main_legend = 2131493044;

    public static final int item_topic_child = 2131493061;

    public static final int item_topic_child_expend = 2131493062;

    public static final int layout_map_control = 2131493074;

    public static final int map_item = 2131493086;

    public static final int popup_window_area_detail = 2131493190;

    public static final int popup_window_list_item = 2131493191;

    public static final int popup_window_subject = 2131493193;

    public static final int view_layer_item = 2131493270;

    public static final int view_legend_window = 2131493272;

    public static final int view_tilelayer_window = 2131493278;

    public static final int view_top_toast = 2131493281;

    private layout() {}
  }

  public static final class string {
    public static final int location_desc = 2131886196;

    private string() {}
  }

  public static final class style {
    public static final int AnimShareDialog = 2131951618;

    public static final int EditTextLine = 2131951923;

    public static final int SplashErrorDialogTheme = 2131952048;

    public static final int Theme_EcologicalPerception = 2131952202;

    public static final int dialog_anim = 2131952774;

    public static final int monitor_dialog = 2131952787;

    public static final int style_dialog_base = 2131952798;

    public static final int style_lineview_horizontal = 2131952799;

    public static final int style_popup_window_left = 2131952800;

    public static final int style_popup_window_right = 2131952801;

    public static final int style_popup_window_right_new = 2131952802;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CommonTabLayout = {
      2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851, 2130969852, 2130969853, 2130969854, 2130969855, 2130969856, 2130969857, 2130969858, 2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969864, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969876
    };

    public static final int CommonTabLayout_tl_divider_color = 0;

    public static final int CommonTabLayout_tl_divider_padding = 1;

    public static final int CommonTabLayout_tl_divider_width = 2;

    public static final int CommonTabLayout_tl_iconGravity = 3;

    public static final int CommonTabLayout_tl_iconHeight = 4;

    public static final int CommonTabLayout_tl_iconMargin = 5;

    public static final int CommonTabLayout_tl_iconVisible = 6;

    public static final int CommonTabLayout_tl_iconWidth = 7;

    public static final int CommonTabLayout_tl_indicator_anim_duration = 8;

    public static final int CommonTabLayout_tl_indicator_anim_enable = 9;

    public static final int CommonTabLayout_tl_indicator_bounce_enable = 10;

    public static final int CommonTabLayout_tl_indicator_color = 11;

    public static final int CommonTabLayout_tl_indicator_corner_radius = 12;

    public static final int CommonTabLayout_tl_indicator_gravity = 13;

    public static final int CommonTabLayout_tl_indicator_height = 14;

    public static final int CommonTabLayout_tl_indicator_margin_bottom = 15;

    public static final int CommonTabLayout_tl_indicator_margin_left = 16;

    public static final int CommonTabLayout_tl_indicator_margin_right = 17;

    public static final int CommonTabLayout_tl_indicator_margin_top = 18;

    public static final int CommonTabLayout_tl_indicator_style = 19;

    public static final int CommonTabLayout_tl_indicator_width = 20;

    public static final int CommonTabLayout_tl_tab_padding = 21;

    public static final int CommonTabLayout_tl_tab_space_equal = 22;

    public static final int CommonTabLayout_tl_tab_width = 23;

    public static final int CommonTabLayout_tl_textAllCaps = 24;

    public static final int CommonTabLayout_tl_textBold = 25;

    public static final int CommonTabLayout_tl_textSelectColor = 26;

    public static final int CommonTabLayout_tl_textUnselectColor = 27;

    public static final int CommonTabLayout_tl_textsize = 28;

    public static final int CommonTabLayout_tl_underline_color = 29;

    public static final int CommonTabLayout_tl_underline_gravity = 30;

    public static final int CommonTabLayout_tl_underline_height = 31;

    public static final int[] DrawableTextView = {
      2130968973, 2130968974, 2130968975, 2130968977, 2130968978, 2130968979, 2130968981, 2130968982, 2130968983, 2130968985, 2130968986, 2130968987, 2130968990, 2130968991, 2130968992, 2130968996, 2130968997, 2130968998, 2130969605, 2130969606, 2130969797, 2130969798
    };

    public static final int DrawableTextView_drawableBottom_height = 0;

    public static final int DrawableTextView_drawableBottom_padding = 1;

    public static final int DrawableTextView_drawableBottom_width = 2;

    public static final int DrawableTextView_drawableEnd_height = 3;

    public static final int DrawableTextView_drawableEnd_padding = 4;

    public static final int DrawableTextView_drawableEnd_width = 5;

    public static final int DrawableTextView_drawableLeft_height = 6;

    public static final int DrawableTextView_drawableLeft_padding = 7;

    public static final int DrawableTextView_drawableLeft_width = 8;

    public static final int DrawableTextView_drawableRight_height = 9;

    public static final int DrawableTextView_drawableRight_padding = 10;

    public static final int DrawableTextView_drawableRight_width = 11;

    public static final int DrawableTextView_drawableStart_height = 12;

    public static final int DrawableTextView_drawableStart_padding = 13;

    public static final int DrawableTextView_drawableStart_width = 14;

    public static final int DrawableTextView_drawableTop_height = 15;

    public static final int DrawableTextView_drawableTop_padding = 16;

    public static final int DrawableTextView_drawableTop_width = 17;

    public static final int DrawableTextView_selected_hint = 18;

    public static final int DrawableTextView_selected_text = 19;

    public static final int DrawableTextView_text_background = 20;

    public static final int DrawableTextView_text_background_scope = 21;

    public static final int[] MapControlView = {
      2130969625
    };

    public static final int MapControlView_showControlView = 0;

    public static final int[] MsgView = {
      2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473
    };

    public static final int MsgView_mv_backgroundColor = 0;

    public static final int MsgView_mv_cornerRadius = 1;

    public static final int MsgView_mv_isRadiusHalfHeight = 2;

    public static final int MsgView_mv_isWidthHeightEqual = 3;

    public static final int MsgView_mv_strokeColor = 4;

    public static final int MsgView_mv_strokeWidth = 5;

    public static final int[] RcvIndicator = {
      2130969576, 2130969577
    };

    public static final int RcvIndicator_rcvid_bgColor = 0;

    public static final int RcvIndicator_rcvid_indicatorColor = 1;

    private styleable() {}
  }
}
