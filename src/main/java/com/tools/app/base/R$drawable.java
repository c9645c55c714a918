/*
 * Declares the integer identifiers that the rest of the app uses to refer to its drawable
 * resources, one public static field per drawable name. The fields are declared without values and
 * filled in by a single static initializer, which runs once when the class is first used. After
 * that the values do not change. Callers read them as plain ints, for example to pass an
 * identifier to a resource lookup or a view setter. There are no methods, and the class cannot be
 * instantiated.
 */
package com.tools.app.base;

/**
 * Because the class is final and its only constructor is private, the fields are reached only
 * through the class name, never through an instance or a subclass.
 */
public final class R$drawable {
  /**
   * Fields prefixed abc_ come first in alphabetical order, and their values rise in that same
   * order, starting from this one. For example, abc_ab_share_pack_mtrl_alpha is 2131165224 and
   * abc_action_bar_item_background_material is 2131165225.
   */
  public static int abc_ab_share_pack_mtrl_alpha;

  public static int abc_action_bar_item_background_material;

  public static int abc_btn_borderless_material;

  public static int abc_btn_check_material;

  public static int abc_btn_check_material_anim;

  public static int abc_btn_check_to_on_mtrl_000;

  public static int abc_btn_check_to_on_mtrl_015;

  public static int abc_btn_colored_material;

  public static int abc_btn_default_mtrl_shape;

  public static int abc_btn_radio_material;

  public static int abc_btn_radio_material_anim;

  public static int abc_btn_radio_to_on_mtrl_000;

  public static int abc_btn_radio_to_on_mtrl_015;

  public static int abc_btn_switch_to_on_mtrl_00001;

  public static int abc_btn_switch_to_on_mtrl_00012;

  public static int abc_cab_background_internal_bg;

  public static int abc_cab_background_top_material;

  public static int abc_cab_background_top_mtrl_alpha;

  public static int abc_control_background_material;

  public static int abc_dialog_material_background;

  public static int abc_edit_text_material;

  public static int abc_ic_ab_back_material;

  public static int abc_ic_arrow_drop_right_black_24dp;

  public static int abc_ic_clear_material;

  public static int abc_ic_commit_search_api_mtrl_alpha;

  public static int abc_ic_go_search_api_material;

  public static int abc_ic_menu_copy_mtrl_am_alpha;

  public static int abc_ic_menu_cut_mtrl_alpha;

  public static int abc_ic_menu_overflow_material;

  public static int abc_ic_menu_paste_mtrl_am_alpha;

  public static int abc_ic_menu_selectall_mtrl_alpha;

  public static int abc_ic_menu_share_mtrl_alpha;

  public static int abc_ic_search_api_material;

  public static int abc_ic_voice_search_api_material;

  public static int abc_item_background_holo_dark;

  public static int abc_item_background_holo_light;

  public static int abc_list_divider_material;

  public static int abc_list_divider_mtrl_alpha;

  public static int abc_list_focused_holo;

  public static int abc_list_longpressed_holo;

  public static int abc_list_pressed_holo_dark;

  public static int abc_list_pressed_holo_light;

  public static int abc_list_selector_background_transition_holo_dark;

  public static int abc_list_selector_background_transition_holo_light;

  public static int abc_list_selector_disabled_holo_dark;

  public static int abc_list_selector_disabled_holo_light;

  public static int abc_list_selector_holo_dark;

  public static int abc_list_selector_holo_light;

  public static int abc_menu_hardkey_panel_mtrl_mult;

  public static int abc_popup_background_mtrl_mult;

  public static int abc_ratingbar_indicator_material;

  public static int abc_ratingbar_material;

  public static int abc_ratingbar_small_material;

  public static int abc_scrubber_control_off_mtrl_alpha;

  public static int abc_scrubber_control_to_pressed_mtrl_000;

  public static int abc_scrubber_control_to_pressed_mtrl_005;

  public static int abc_scrubber_primary_mtrl_alpha;

  public static int abc_scrubber_track_mtrl_alpha;

  public static int abc_seekbar_thumb_material;

  public static int abc_seekbar_tick_mark_material;

  public static int abc_seekbar_track_material;

  public static int abc_spinner_mtrl_am_alpha;

  public static int abc_spinner_textfield_background_material;

  public static int abc_star_black_48dp;

  public static int abc_star_half_black_48dp;

  public static int abc_switch_thumb_material;

  public static int abc_switch_track_mtrl_alpha;

  public static int abc_tab_indicator_material;

  public static int abc_tab_indicator_mtrl_alpha;

  public static int abc_text_cursor_material;

  public static int abc_text_select_handle_left_mtrl;

  public static int abc_text_select_handle_middle_mtrl;

  public static int abc_text_select_handle_right_mtrl;

  public static int abc_textfield_activated_mtrl_alpha;

  public static int abc_textfield_default_mtrl_alpha;

  public static int abc_textfield_search_activated_mtrl_alpha;

  public static int abc_textfield_search_default_mtrl_alpha;

  public static int abc_textfield_search_material;

  public static int abc_vector_test;

  /**
   * The avd_ pair holds consecutive values, 2131165333 and 2131165334, matching their alphabetical
   * order.
   */
  public static int avd_hide_password;

  public static int avd_show_password;

  /**
   * These bg_ fields are not numbered consecutively. For example, bg_blue_corner_20 is 2131165343
   * and bg_dialog_cancel is 2131165368, with no field in this class holding a value in between.
   * Code must therefore not work out one identifier by adding an offset to another.
   */
  public static int bg_blue_corner_20;

  public static int bg_dialog_cancel;

  public static int bg_grey_corner_20;

  public static int bg_primary_border_btn;

  public static int bg_primary_btn;

  public static int bg_toast;

  public static int bg_white_bottom_corner_10;

  public static int bg_white_circle;

  public static int bg_white_corner_10;

  public static int bg_white_corner_10_stroke_3;

  public static int bg_white_corner_12;

  public static int bg_white_corner_15;

  public static int bg_white_corner_20;

  public static int bg_white_corner_5;

  public static int bg_white_round;

  public static int bg_white_top_corner_10;

  public static int bg_white_top_corner_20;

  /**
   * The four btn_checkbox_ values run from 2131165466 to 2131165469, and the btn_radio_ values
   * continue straight on from 2131165470 to 2131165473.
   */
  public static int btn_checkbox_checked_mtrl;

  public static int btn_checkbox_checked_to_unchecked_mtrl_animation;

  public static int btn_checkbox_unchecked_mtrl;

  public static int btn_checkbox_unchecked_to_checked_mtrl_animation;

  public static int btn_radio_off_mtrl;

  public static int btn_radio_off_to_on_mtrl_animation;

  public static int btn_radio_on_mtrl;

  public static int btn_radio_on_to_off_mtrl_animation;

  public static int common_arrow_right;

  public static int design_fab_background;

  public static int design_ic_visibility;

  public static int design_ic_visibility_off;

  public static int design_password_eye;

  public static int design_snackbar_background;

  public static int empty;

  /**
   * The ic_call_ group sits in a block from 2131165640 to 2131165645, and its values follow
   * alphabetical order. Answer comes before answer_low, then answer_video and answer_video_low,
   * then decline and decline_low.
   */
  public static int ic_arrow_back_black_24;

  public static int ic_avatar_default;

  public static int ic_back;

  public static int ic_back_white;

  public static int ic_call_answer;

  public static int ic_call_answer_low;

  public static int ic_call_answer_video;

  public static int ic_call_answer_video_low;

  public static int ic_call_decline;

  public static int ic_call_decline_low;

  public static int ic_clear_black_24;

  public static int ic_clock_black_24dp;

  public static int ic_close;

  public static int ic_dialog_close;

  public static int ic_keyboard_black_24dp;

  public static int ic_loading;

  public static int ic_m3_chip_check;

  public static int ic_m3_chip_checked_circle;

  public static int ic_m3_chip_close;

  public static int ic_mtrl_checked_circle;

  public static int ic_mtrl_chip_checked_black;

  public static int ic_mtrl_chip_checked_circle;

  public static int ic_mtrl_chip_close_circle;

  public static int ic_no_net;

  public static int ic_search_black_24;

  public static int indeterminate_static;

  public static int m3_avd_hide_password;

  public static int m3_avd_show_password;

  public static int m3_bottom_sheet_drag_handle;

  public static int m3_password_eye;

  public static int m3_popupmenu_background_overlay;

  public static int m3_radiobutton_ripple;

  public static int m3_selection_control_ripple;

  public static int m3_tabs_background;

  public static int m3_tabs_line_indicator;

  public static int m3_tabs_rounded_line_indicator;

  public static int m3_tabs_transparent_background;

  public static int material_cursor_drawable;

  public static int material_ic_calendar_black_24dp;

  public static int material_ic_clear_black_24dp;

  public static int material_ic_edit_black_24dp;

  public static int material_ic_keyboard_arrow_left_black_24dp;

  public static int material_ic_keyboard_arrow_next_black_24dp;

  public static int material_ic_keyboard_arrow_previous_black_24dp;

  public static int material_ic_keyboard_arrow_right_black_24dp;

  public static int material_ic_menu_arrow_down_black_24dp;

  public static int material_ic_menu_arrow_up_black_24dp;

  /**
   * The menu_ fields are numbered with gaps. menu_about_v7 is 2131165845, menu_contact_v7 is
   * 2131165847 and menu_feedback_v7 is 2131165848, so 2131165846 belongs to no field here.
   */
  public static int menu_about_v7;

  public static int menu_contact_v7;

  public static int menu_feedback_v7;

  public static int menu_item_back_v7;

  public static int menu_logout_v7;

  public static int menu_offline_v7;

  public static int menu_vip_v7;

  public static int mtrl_bottomsheet_drag_handle;

  public static int mtrl_checkbox_button;

  public static int mtrl_checkbox_button_checked_unchecked;

  public static int mtrl_checkbox_button_icon;

  public static int mtrl_checkbox_button_icon_checked_indeterminate;

  public static int mtrl_checkbox_button_icon_checked_unchecked;

  public static int mtrl_checkbox_button_icon_indeterminate_checked;

  public static int mtrl_checkbox_button_icon_indeterminate_unchecked;

  public static int mtrl_checkbox_button_icon_unchecked_checked;

  public static int mtrl_checkbox_button_icon_unchecked_indeterminate;

  public static int mtrl_checkbox_button_unchecked_checked;

  public static int mtrl_dialog_background;

  public static int mtrl_dropdown_arrow;

  public static int mtrl_ic_arrow_drop_down;

  public static int mtrl_ic_arrow_drop_up;

  public static int mtrl_ic_cancel;

  public static int mtrl_ic_check_mark;

  public static int mtrl_ic_checkbox_checked;

  public static int mtrl_ic_checkbox_unchecked;

  public static int mtrl_ic_error;

  public static int mtrl_ic_indeterminate;

  public static int mtrl_navigation_bar_item_background;

  public static int mtrl_popupmenu_background;

  public static int mtrl_popupmenu_background_overlay;

  /**
   * The ten mtrl_switch_thumb fields run from 2131165889 to 2131165898 in alphabetical order of
   * their suffixes. The two mtrl_switch_track fields take 2131165899 and 2131165900, and
   * mtrl_tabs_default_indicator takes 2131165901.
   */
  public static int mtrl_switch_thumb;

  public static int mtrl_switch_thumb_checked;

  public static int mtrl_switch_thumb_checked_pressed;

  public static int mtrl_switch_thumb_checked_unchecked;

  public static int mtrl_switch_thumb_pressed;

  public static int mtrl_switch_thumb_pressed_checked;

  public static int mtrl_switch_thumb_pressed_unchecked;

  public static int mtrl_switch_thumb_unchecked;

  public static int mtrl_switch_thumb_unchecked_checked;

  public static int mtrl_switch_thumb_unchecked_pressed;

  public static int mtrl_switch_track;

  public static int mtrl_switch_track_decoration;

  public static int mtrl_tabs_default_indicator;

  public static int navigation_empty_icon;

  /**
   * The notification_ values run from 2131165909 to 2131165920 in alphabetical order, and
   * notify_panel_notification_icon_bg follows at 2131165921.
   */
  public static int notification_action_background;

  public static int notification_bg;

  public static int notification_bg_low;

  public static int notification_bg_low_normal;

  public static int notification_bg_low_pressed;

  public static int notification_bg_normal;

  public static int notification_bg_normal_pressed;

  public static int notification_icon_background;

  public static int notification_oversize_large_icon_bg;

  public static int notification_template_icon_bg;

  public static int notification_template_icon_low_bg;

  public static int notification_tile_bg;

  public static int notify_panel_notification_icon_bg;

  public static int ripple_blue_btn;

  public static int test_level_drawable;

  /**
   * The two tooltip_frame_ fields hold the largest values in the class, 2131166042 and 2131166043.
   * The smallest is 2131165224, so all values fit well within the positive int range.
   */
  public static int tooltip_frame_dark;

  public static int tooltip_frame_light;

  static {
    // The assignments below do not follow either declaration order or value order. For example,
    // empty is set first, and abc_ic_clear_material (2131165247) is set after
    // abc_ic_commit_search_api_mtrl_alpha (2131165248). Because the fields are not final, Java
    // does not inline these numbers into callers at compile time. Each read fetches the value
    // stored here.
    empty = 2131165571;
    avd_hide_password = 2131165333;
    avd_show_password = 2131165334;
    design_fab_background = 2131165553;
    design_ic_visibility = 2131165554;
    design_ic_visibility_off = 2131165555;
    design_password_eye = 2131165556;
    design_snackbar_background = 2131165557;
    abc_edit_text_material = 2131165244;
    tooltip_frame_dark = 2131166042;
    tooltip_frame_light = 2131166043;
    abc_ic_ab_back_material = 2131165245;
    abc_ic_arrow_drop_right_black_24dp = 2131165246;
    abc_ic_commit_search_api_mtrl_alpha = 2131165248;
    abc_ic_clear_material = 2131165247;
    abc_ic_menu_copy_mtrl_am_alpha = 2131165250;
    abc_ic_menu_cut_mtrl_alpha = 2131165251;
    abc_ic_menu_overflow_material = 2131165252;
    abc_ic_menu_paste_mtrl_am_alpha = 2131165253;
    abc_ic_menu_selectall_mtrl_alpha = 2131165254;
    abc_ic_menu_share_mtrl_alpha = 2131165255;
    abc_ic_search_api_material = 2131165256;
    abc_ic_voice_search_api_material = 2131165257;
    mtrl_tabs_default_indicator = 2131165901;
    m3_bottom_sheet_drag_handle = 2131165826;
    m3_password_eye = 2131165827;
    ic_m3_chip_check = 2131165703;
    ic_m3_chip_checked_circle = 2131165704;
    ic_m3_chip_close = 2131165705;
    m3_popupmenu_background_overlay = 2131165828;
    navigation_empty_icon = 2131165906;
    m3_selection_control_ripple = 2131165830;
    m3_tabs_background = 2131165831;
    m3_tabs_line_indicator = 2131165832;
    m3_tabs_rounded_line_indicator = 2131165833;
    m3_tabs_transparent_background = 2131165834;
    material_ic_calendar_black_24dp = 2131165836;
    ic_arrow_back_black_24 = 2131165636;
    ic_keyboard_black_24dp = 2131165699;
    ic_clock_black_24dp = 2131165653;
    material_ic_clear_black_24dp = 2131165837;
    material_ic_edit_black_24dp = 2131165838;
    ic_dialog_close = 2131165656;
    material_ic_keyboard_arrow_left_black_24dp = 2131165839;
    material_ic_keyboard_arrow_next_black_24dp = 2131165840;
    material_ic_keyboard_arrow_previous_black_24dp = 2131165841;
    material_ic_keyboard_arrow_right_black_24dp = 2131165842;
    material_ic_menu_arrow_down_black_24dp = 2131165843;
    material_ic_menu_arrow_up_black_24dp = 2131165844;
    notification_template_icon_low_bg = 2131165919;
    notification_template_icon_bg = 2131165918;
    notification_bg = 2131165910;
    notification_bg_low = 2131165911;
    notification_bg_low_pressed = 2131165913;
    notification_bg_normal = 2131165914;
    notification_bg_normal_pressed = 2131165915;
    notification_icon_background = 2131165916;
    notification_action_background = 2131165909;
    notification_tile_bg = 2131165920;
    notify_panel_notification_icon_bg = 2131165921;
    // These checkbox assignments fill a run of four consecutive identifiers, from
    // unchecked-to-checked animation back to the checked state. Reordering the lines inside this
    // block would not change any value.
    btn_checkbox_checked_mtrl = 2131165466;
    btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165467;
    btn_checkbox_unchecked_mtrl = 2131165468;
    btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165469;
    mtrl_ic_cancel = 2131165880;
    mtrl_ic_error = 2131165884;
    mtrl_popupmenu_background = 2131165887;
    mtrl_dialog_background = 2131165876;
    ic_mtrl_chip_checked_black = 2131165711;
    ic_mtrl_chip_checked_circle = 2131165712;
    ic_mtrl_chip_close_circle = 2131165713;
    indeterminate_static = 2131165812;
    mtrl_dropdown_arrow = 2131165877;
    ic_call_answer_video_low = 2131165643;
    ic_call_decline_low = 2131165645;
    ic_call_answer_low = 2131165641;
    ic_call_answer = 2131165640;
    ic_call_decline = 2131165644;
    ic_call_answer_video = 2131165642;
    common_arrow_right = 2131165503;
    ic_search_black_24 = 2131165751;
    bg_white_corner_20 = 2131165450;
    menu_feedback_v7 = 2131165848;
    menu_vip_v7 = 2131165853;
    menu_logout_v7 = 2131165851;
    menu_about_v7 = 2131165845;
    menu_contact_v7 = 2131165847;
    menu_offline_v7 = 2131165852;
    menu_item_back_v7 = 2131165849;
    ripple_blue_btn = 2131165983;
    bg_white_corner_10 = 2131165446;
    bg_primary_btn = 2131165411;
    bg_primary_border_btn = 2131165410;
    mtrl_ic_arrow_drop_down = 2131165878;
    ic_loading = 2131165702;
    ic_close = 2131165654;
    bg_white_top_corner_20 = 2131165455;
    bg_white_corner_5 = 2131165451;
    // The mtrl_switch_thumb assignments are scattered across the block rather than kept in
    // alphabetical order. Their values still line up alphabetically, so a missing or repeated name
    // here would show up as a hole or a clash in the run from 2131165889 to 2131165898.
    mtrl_switch_thumb_pressed_checked = 2131165894;
    mtrl_switch_thumb_unchecked = 2131165896;
    mtrl_switch_thumb = 2131165889;
    mtrl_switch_thumb_pressed = 2131165893;
    mtrl_switch_thumb_unchecked_pressed = 2131165898;
    mtrl_switch_track_decoration = 2131165900;
    mtrl_switch_track = 2131165899;
    mtrl_switch_thumb_checked_unchecked = 2131165892;
    mtrl_switch_thumb_unchecked_checked = 2131165897;
    mtrl_switch_thumb_checked = 2131165890;
    ic_clear_black_24 = 2131165652;
    bg_dialog_cancel = 2131165368;
    ic_mtrl_checked_circle = 2131165710;
    bg_white_round = 2131165453;
    mtrl_switch_thumb_checked_pressed = 2131165891;
    abc_tab_indicator_material = 2131165291;
    abc_tab_indicator_mtrl_alpha = 2131165292;
    bg_white_circle = 2131165445;
    mtrl_switch_thumb_pressed_unchecked = 2131165895;
    abc_text_cursor_material = 2131165293;
    abc_dialog_material_background = 2131165243;
    bg_white_corner_12 = 2131165448;
    abc_vector_test = 2131165302;
    mtrl_checkbox_button_unchecked_checked = 2131165875;
    mtrl_bottomsheet_drag_handle = 2131165865;
    bg_white_corner_10_stroke_3 = 2131165447;
    mtrl_navigation_bar_item_background = 2131165886;
    bg_toast = 2131165429;
    mtrl_ic_check_mark = 2131165881;
    bg_white_bottom_corner_10 = 2131165444;
    mtrl_ic_indeterminate = 2131165885;
    material_cursor_drawable = 2131165835;
    mtrl_ic_checkbox_checked = 2131165882;
    mtrl_ic_checkbox_unchecked = 2131165883;
    mtrl_checkbox_button_checked_unchecked = 2131165867;
    mtrl_checkbox_button_icon_checked_unchecked = 2131165870;
    mtrl_checkbox_button_icon_unchecked_checked = 2131165873;
    mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165872;
    mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165874;
    mtrl_checkbox_button_icon_indeterminate_checked = 2131165871;
    mtrl_checkbox_button_icon_checked_indeterminate = 2131165869;
    ic_back = 2131165638;
    ic_back_white = 2131165639;
    ic_no_net = 2131165715;
    bg_grey_corner_20 = 2131165375;
    bg_blue_corner_20 = 2131165343;
    bg_white_top_corner_10 = 2131165454;
    ic_avatar_default = 2131165637;
    // From here to abc_textfield_search_material, the abc_ assignments appear in declaration
    // order. They cover the values from 2131165224 to 2131165301, with abc_ic_*,
    // abc_tab_indicator_*, abc_text_cursor_material and abc_dialog_material_background set earlier
    // in the block.
    abc_ab_share_pack_mtrl_alpha = 2131165224;
    abc_action_bar_item_background_material = 2131165225;
    abc_btn_borderless_material = 2131165226;
    abc_btn_check_material = 2131165227;
    abc_btn_check_material_anim = 2131165228;
    abc_btn_check_to_on_mtrl_000 = 2131165229;
    abc_btn_check_to_on_mtrl_015 = 2131165230;
    abc_btn_colored_material = 2131165231;
    abc_btn_default_mtrl_shape = 2131165232;
    abc_btn_radio_material = 2131165233;
    abc_btn_radio_material_anim = 2131165234;
    abc_btn_radio_to_on_mtrl_000 = 2131165235;
    abc_btn_radio_to_on_mtrl_015 = 2131165236;
    abc_btn_switch_to_on_mtrl_00001 = 2131165237;
    abc_btn_switch_to_on_mtrl_00012 = 2131165238;
    abc_cab_background_internal_bg = 2131165239;
    abc_cab_background_top_material = 2131165240;
    abc_cab_background_top_mtrl_alpha = 2131165241;
    abc_control_background_material = 2131165242;
    abc_ic_go_search_api_material = 2131165249;
    abc_item_background_holo_dark = 2131165258;
    abc_item_background_holo_light = 2131165259;
    abc_list_divider_material = 2131165260;
    abc_list_divider_mtrl_alpha = 2131165261;
    abc_list_focused_holo = 2131165262;
    abc_list_longpressed_holo = 2131165263;
    abc_list_pressed_holo_dark = 2131165264;
    abc_list_pressed_holo_light = 2131165265;
    abc_list_selector_background_transition_holo_dark = 2131165266;
    abc_list_selector_background_transition_holo_light = 2131165267;
    abc_list_selector_disabled_holo_dark = 2131165268;
    abc_list_selector_disabled_holo_light = 2131165269;
    abc_list_selector_holo_dark = 2131165270;
    abc_list_selector_holo_light = 2131165271;
    abc_menu_hardkey_panel_mtrl_mult = 2131165272;
    abc_popup_background_mtrl_mult = 2131165273;
    abc_ratingbar_indicator_material = 2131165274;
    abc_ratingbar_material = 2131165275;
    abc_ratingbar_small_material = 2131165276;
    abc_scrubber_control_off_mtrl_alpha = 2131165277;
    abc_scrubber_control_to_pressed_mtrl_000 = 2131165278;
    abc_scrubber_control_to_pressed_mtrl_005 = 2131165279;
    abc_scrubber_primary_mtrl_alpha = 2131165280;
    abc_scrubber_track_mtrl_alpha = 2131165281;
    abc_seekbar_thumb_material = 2131165282;
    abc_seekbar_tick_mark_material = 2131165283;
    abc_seekbar_track_material = 2131165284;
    abc_spinner_mtrl_am_alpha = 2131165285;
    abc_spinner_textfield_background_material = 2131165286;
    abc_star_black_48dp = 2131165287;
    abc_star_half_black_48dp = 2131165288;
    abc_switch_thumb_material = 2131165289;
    abc_switch_track_mtrl_alpha = 2131165290;
    abc_text_select_handle_left_mtrl = 2131165294;
    abc_text_select_handle_middle_mtrl = 2131165295;
    abc_text_select_handle_right_mtrl = 2131165296;
    abc_textfield_activated_mtrl_alpha = 2131165297;
    abc_textfield_default_mtrl_alpha = 2131165298;
    abc_textfield_search_activated_mtrl_alpha = 2131165299;
    abc_textfield_search_default_mtrl_alpha = 2131165300;
    abc_textfield_search_material = 2131165301;
    bg_white_corner_15 = 2131165449;
    btn_radio_off_mtrl = 2131165470;
    btn_radio_off_to_on_mtrl_animation = 2131165471;
    btn_radio_on_mtrl = 2131165472;
    btn_radio_on_to_off_mtrl_animation = 2131165473;
    // These late assignments fill values left open earlier in the block. For example,
    // m3_avd_hide_password and m3_avd_show_password take 2131165824 and 2131165825, just below
    // m3_bottom_sheet_drag_handle at 2131165826.
    m3_avd_hide_password = 2131165824;
    m3_avd_show_password = 2131165825;
    m3_radiobutton_ripple = 2131165829;
    mtrl_checkbox_button = 2131165866;
    mtrl_checkbox_button_icon = 2131165868;
    mtrl_ic_arrow_drop_up = 2131165879;
    mtrl_popupmenu_background_overlay = 2131165888;
    notification_bg_low_normal = 2131165912;
    notification_oversize_large_icon_bg = 2131165917;
    // The static initializer ends with this assignment. Until the whole block has completed, the
    // class is not initialized, and outside reads of any field wait for it to finish.
    test_level_drawable = 2131166037;
  }

  /**
   * This is the only constructor, and it is private, so the class itself cannot be instantiated.
   * It exists only as a holder for the static identifier fields.
   */
  private R$drawable() {}
}
