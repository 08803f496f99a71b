/*
 * Maps drawable names to fixed int identifiers, one public static final int per name, with no
 * methods and no mutable state, so a caller only reads a field and hands the number on. Every
 * value shares the upper half 0x7f07 and differs only in the low 16 bits, matching Android's
 * packed resource-ID layout of package byte 0x7f, type byte 0x07 and entry index. Fields appear in
 * ascending ASCII name order, and each value is one more than the line above, from 0x7f070006 to
 * 0x7f070232.
 */
package com.draveto.auto;

/**
 * Final, with only constant fields, so there is nothing to call in order and nothing shared that
 * can change at run time. Code that needs one of these drawables reads the field by name rather
 * than writing the hex literal, which keeps each number in exactly one place.
 */
public final class R$drawable {
    /**
     * Worked example for reading IDs in logs: 0x7f070000 is 2131165184 in decimal, so this first
     * value 0x7f070006 prints as 2131165190, and its low index is 6. Subtracting 2131165184 from
     * any decimal ID seen at run time gives the low index to search for among these fields.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    /**
     * Each initializer is a constant expression on a static final int, so javac copies the literal
     * into every class that reads the field. A changed number here reaches other classes only when
     * they are recompiled as well.
     */
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    /**
     * All values lie between 0x7f070006 and 0x7f070232, below 0x80000000, so each is a positive
     * int and compares the same whether read as signed or unsigned. None is 0, the value Android
     * uses for no resource, so a 0 passed where one of these is expected can never match a name
     * here.
     */
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    /**
     * The _material and _material_anim names sit side by side because, when one name is a prefix
     * of another, the shorter sorts first; their values 0x7f070009 and 0x7f07000a differ by
     * exactly one for that reason alone.
     */
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * The _000 and _015 suffixes are zero-padded, so string order matches numeric order, and _000
     * gets 0x7f07000b before _015 gets 0x7f07000c. Without padding, a name ending in _15 would
     * sort ahead of one ending in _2, since '1' precedes '2'.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    /**
     * Same padding rule with five digits: _00001 and _00012 take 0x7f070013 and 0x7f070014 in
     * numeric order.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    /**
     * holo_dark precedes holo_light by plain letter order, and the same dark-then-light order
     * repeats in the four later pairs of this group, so within every pair the light value is the
     * dark value plus one.
     */
    public static final int abc_item_background_holo_dark = 0x7f070028;
    public static final int abc_item_background_holo_light = 0x7f070029;
    public static final int abc_list_divider_material = 0x7f07002a;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static final int abc_list_focused_holo = 0x7f07002c;
    public static final int abc_list_longpressed_holo = 0x7f07002d;
    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static final int abc_list_selector_holo_dark = 0x7f070034;
    public static final int abc_list_selector_holo_light = 0x7f070035;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    public static final int abc_ratingbar_material = 0x7f070039;
    public static final int abc_ratingbar_small_material = 0x7f07003a;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static final int abc_seekbar_thumb_material = 0x7f070040;
    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    public static final int abc_seekbar_track_material = 0x7f070042;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    public static final int abc_star_black_48dp = 0x7f070045;
    public static final int abc_star_half_black_48dp = 0x7f070046;
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    public static final int abc_text_select_handle_left_mtrl = 0x7f07004c;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f07004d;
    public static final int abc_text_select_handle_right_mtrl = 0x7f07004e;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    /**
     * Last name with this prefix at 0x7f070054; the next name follows because 'b' sorts before 'c'
     * at the second character, so the prefix group ends here rather than further down.
     */
    public static final int abc_vector_test = 0x7f070054;
    public static final int actionbar_item = 0x7f070055;
    public static final int actionbar_item_pressed = 0x7f070056;
    public static final int anim_loading = 0x7f070057;
    public static final int arrow_asc = 0x7f070058;
    public static final int arrow_desc = 0x7f070059;
    public static final int auto_selector_license_number_bg = 0x7f07005a;
    public static final int avd_hide_password = 0x7f07005b;
    public static final int avd_show_password = 0x7f07005c;
    public static final int barcode = 0x7f07005d;
    /**
     * Consecutive values such as 0x7f07005e and 0x7f07005f come only from sort order. Under this
     * sorted, consecutive numbering, adding a name earlier in the order would shift every later
     * value, so code should name each field rather than compute one ID from another by adding an
     * offset.
     */
    public static final int bg1 = 0x7f07005e;
    public static final int bg2 = 0x7f07005f;
    public static final int bind_wechat = 0x7f070060;
    public static final int bt_voucher = 0x7f070061;
    /**
     * Six names from 0x7f070062 to 0x7f070067 mix static states with _animation transitions;
     * checked_mtrl sorts before checked_to_unchecked because 'm' precedes 't', and checked before
     * off before on by first letter.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070062;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070063;
    public static final int btn_checkbox_off = 0x7f070064;
    public static final int btn_checkbox_on = 0x7f070065;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070066;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070067;
    public static final int btn_frame = 0x7f070068;
    public static final int btn_gray = 0x7f070069;
    public static final int btn_gray_normal = 0x7f07006a;
    public static final int btn_gray_pressed = 0x7f07006b;
    public static final int btn_normal = 0x7f07006c;
    public static final int btn_pressed = 0x7f07006d;
    public static final int btn_qrcode = 0x7f07006e;
    /**
     * Four names from 0x7f07006f to 0x7f070072 use the same rule: off_mtrl precedes off_to_on and
     * on_mtrl precedes on_to_off because 'm' sorts before 't'.
     */
    public static final int btn_radio_off_mtrl = 0x7f07006f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070070;
    public static final int btn_radio_on_mtrl = 0x7f070071;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070072;
    /**
     * Normal and pressed variants pair up because 'n' sorts before 'p': btn_recommend_normal then
     * btn_recommend_press, and below, btn_warning_normal then btn_warning_pressed, each pressed
     * value being its normal value plus one.
     */
    public static final int btn_recommend_normal = 0x7f070073;
    public static final int btn_recommend_press = 0x7f070074;
    public static final int btn_warning = 0x7f070075;
    public static final int btn_warning_normal = 0x7f070076;
    public static final int btn_warning_pressed = 0x7f070077;
    public static final int bus_guide_arrow = 0x7f070078;
    public static final int bus_guide_text = 0x7f070079;
    public static final int camera_back = 0x7f07007a;
    public static final int camera_flash = 0x7f07007b;
    public static final int car_info = 0x7f07007c;
    public static final int car_info_brand = 0x7f07007d;
    public static final int car_info_owner = 0x7f07007e;
    public static final int car_info_phone = 0x7f07007f;
    public static final int car_info_seats = 0x7f070080;
    /**
     * Fourteen checklist_ names fill 0x7f070081 to 0x7f07008e, that is 0x81 plus 13. checklist_car
     * comes directly before checklist_car_1 by the prefix rule, and the other checklist_ names
     * sort around it by letter.
     */
    public static final int checklist_air_filter = 0x7f070081;
    public static final int checklist_brake = 0x7f070082;
    public static final int checklist_car = 0x7f070083;
    /**
     * The four single-digit suffixes sort correctly only while there are at most nine; a name
     * ending in _car_10 would fall between _car_1 and _car_2, since '0' is compared against '_'
     * and digits sort below '_'.
     */
    public static final int checklist_car_1 = 0x7f070084;
    public static final int checklist_car_2 = 0x7f070085;
    public static final int checklist_car_3 = 0x7f070086;
    public static final int checklist_car_4 = 0x7f070087;
    public static final int checklist_mileage = 0x7f070088;
    public static final int checklist_oil = 0x7f070089;
    public static final int checklist_other = 0x7f07008a;
    public static final int checklist_plate = 0x7f07008b;
    public static final int checklist_project = 0x7f07008c;
    public static final int checklist_report = 0x7f07008d;
    public static final int checklist_tires = 0x7f07008e;
    public static final int choose_shop = 0x7f07008f;
    public static final int circle_close = 0x7f070090;
    /**
     * clock_in and clock_out precede clocked_in and clocked_out because '_' (0x5F) sorts before
     * 'e' (0x65), so 0x7f070091 to 0x7f070094 are grouped by stem, not by in and out.
     */
    public static final int clock_in = 0x7f070091;
    public static final int clock_out = 0x7f070092;
    public static final int clocked_in = 0x7f070093;
    public static final int clocked_out = 0x7f070094;
    public static final int close = 0x7f070095;
    public static final int close_window = 0x7f070096;
    public static final int coin = 0x7f070097;
    /**
     * Six names from 0x7f070098 to 0x7f07009d form three normal and pressed pairs, and in each
     * pair the pressed value is the normal value plus one.
     */
    public static final int common_btn_grey_normal = 0x7f070098;
    public static final int common_btn_grey_pressed = 0x7f070099;
    public static final int common_btn_recommend_normal = 0x7f07009a;
    public static final int common_btn_recommend_pressed = 0x7f07009b;
    public static final int common_btn_warning_normal = 0x7f07009c;
    public static final int common_btn_warning_pressed = 0x7f07009d;
    public static final int coupon_send = 0x7f07009e;
    public static final int coupon_statistics = 0x7f07009f;
    public static final int coupon_tips = 0x7f0700a0;
    public static final int coupon_used = 0x7f0700a1;
    public static final int design_fab_background = 0x7f0700a2;
    public static final int design_ic_visibility = 0x7f0700a3;
    public static final int design_ic_visibility_off = 0x7f0700a4;
    public static final int design_password_eye = 0x7f0700a5;
    public static final int design_snackbar_background = 0x7f0700a6;
    /**
     * dialog_bg precedes its two longer variants by the prefix rule, then has_title precedes
     * no_title by letter, giving 0x7f0700a7, 0x7f0700a8 and 0x7f0700a9.
     */
    public static final int dialog_bg = 0x7f0700a7;
    public static final int dialog_bg_has_title = 0x7f0700a8;
    public static final int dialog_bg_no_title = 0x7f0700a9;
    public static final int dispatch = 0x7f0700aa;
    public static final int divider = 0x7f0700ab;
    public static final int done = 0x7f0700ac;
    public static final int down = 0x7f0700ad;
    public static final int edit_text_bg = 0x7f0700ae;
    public static final int entity = 0x7f0700af;
    public static final int et_voucher_price = 0x7f0700b0;
    public static final int examine_actionbar_back = 0x7f0700b1;
    /**
     * expand1 and expand2 take 0x7f0700b2 and 0x7f0700b3; the trailing digit orders them only
     * because each has a single digit.
     */
    public static final int expand1 = 0x7f0700b2;
    public static final int expand2 = 0x7f0700b3;
    public static final int fab_bg_mini = 0x7f0700b4;
    public static final int fab_bg_normal = 0x7f0700b5;
    public static final int fastscroll_thumb_default_holo = 0x7f0700b6;
    public static final int fastscroll_thumb_pressed_holo = 0x7f0700b7;
    public static final int fff_ball = 0x7f0700b8;
    public static final int home_tab_bg = 0x7f0700b9;
    public static final int home_viewpager_bg = 0x7f0700ba;
    /**
     * The digits 64 and 96 belong only to the names; the IDs 0x7f0700bb and 0x7f0700bc carry no
     * size, so code choosing between them must pick the field by name.
     */
    public static final int ic_action_add64 = 0x7f0700bb;
    public static final int ic_action_add96 = 0x7f0700bc;
    public static final int ic_action_flash_off = 0x7f0700bd;
    public static final int ic_action_flash_on = 0x7f0700be;
    public static final int ic_action_refresh = 0x7f0700bf;
    public static final int ic_action_search = 0x7f0700c0;
    public static final int ic_action_search_light = 0x7f0700c1;
    public static final int ic_action_share = 0x7f0700c2;
    public static final int ic_action_trash = 0x7f0700c3;
    public static final int ic_action_trash_black = 0x7f0700c4;
    /**
     * Six ic_call_ names from 0x7f0700c5 to 0x7f0700ca; each _low variant follows its base name
     * directly by the prefix rule, so a base and its _low differ by one.
     */
    public static final int ic_call_answer = 0x7f0700c5;
    public static final int ic_call_answer_low = 0x7f0700c6;
    public static final int ic_call_answer_video = 0x7f0700c7;
    public static final int ic_call_answer_video_low = 0x7f0700c8;
    public static final int ic_call_decline = 0x7f0700c9;
    public static final int ic_call_decline_low = 0x7f0700ca;
    public static final int ic_clock_black_24dp = 0x7f0700cb;
    public static final int ic_copy = 0x7f0700cc;
    public static final int ic_keyboard_black_24dp = 0x7f0700cd;
    public static final int ic_launcher = 0x7f0700ce;
    public static final int ic_mtrl_checked_circle = 0x7f0700cf;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700d0;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700d1;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700d2;
    public static final int ic_new = 0x7f0700d3;
    public static final int ic_start_order = 0x7f0700d4;
    public static final int ic_trending_down = 0x7f0700d5;
    public static final int ic_trending_up = 0x7f0700d6;
    /**
     * icon_replace_entity comes after every ic_ name because '_' (0x5F) sorts before 'o' (0x6F) at
     * the third character.
     */
    public static final int icon_replace_entity = 0x7f0700d7;
    public static final int image_default = 0x7f0700d8;
    public static final int index_martket = 0x7f0700d9;
    public static final int input_self = 0x7f0700da;
    /**
     * item_checked precedes item_unchecked because 'c' sorts before 'u', giving 0x7f0700db and
     * 0x7f0700dc.
     */
    public static final int item_checked = 0x7f0700db;
    public static final int item_unchecked = 0x7f0700dc;
    public static final int iv_ball = 0x7f0700dd;
    public static final int jpush_btn_blue_bg = 0x7f0700de;
    public static final int jpush_btn_grey_bg = 0x7f0700df;
    public static final int jpush_cancel_btn_bg = 0x7f0700e0;
    public static final int jpush_close = 0x7f0700e1;
    public static final int jpush_ic_richpush_actionbar_back = 0x7f0700e2;
    public static final int jpush_ic_richpush_actionbar_divider = 0x7f0700e3;
    public static final int jpush_interstitial_bg = 0x7f0700e4;
    public static final int jpush_richpush_btn_selector = 0x7f0700e5;
    public static final int jpush_richpush_progressbar = 0x7f0700e6;
    public static final int jump_arrow = 0x7f0700e7;
    public static final int layout_divider_analyse = 0x7f0700e8;
    public static final int layout_divider_vertical = 0x7f0700e9;
    public static final int layout_select_date_area = 0x7f0700ea;
    public static final int list_divider = 0x7f0700eb;
    public static final int list_item_btn_delete = 0x7f0700ec;
    public static final int list_item_entry = 0x7f0700ed;
    public static final int list_item_point = 0x7f0700ee;
    public static final int list_view_item = 0x7f0700ef;
    /**
     * Twelve loading_ names take 0x7f0700f0 to 0x7f0700fb. With two-digit suffixes, number n lands
     * on 0x7f0700ef plus n in this listing; for example 12 gives 0x7f0700ef plus 0xc, which is
     * 0x7f0700fb.
     */
    public static final int loading_01 = 0x7f0700f0;
    public static final int loading_02 = 0x7f0700f1;
    public static final int loading_03 = 0x7f0700f2;
    public static final int loading_04 = 0x7f0700f3;
    public static final int loading_05 = 0x7f0700f4;
    public static final int loading_06 = 0x7f0700f5;
    public static final int loading_07 = 0x7f0700f6;
    public static final int loading_08 = 0x7f0700f7;
    public static final int loading_09 = 0x7f0700f8;
    /**
     * The leading zero on 01 to 09 is what keeps this name after loading_09; without it,
     * loading_10 to loading_12 would sort between loading_1 and loading_2.
     */
    public static final int loading_10 = 0x7f0700f9;
    public static final int loading_11 = 0x7f0700fa;
    public static final int loading_12 = 0x7f0700fb;
    public static final int location = 0x7f0700fc;
    public static final int login_logo = 0x7f0700fd;
    public static final int login_pwd = 0x7f0700fe;
    public static final int login_user = 0x7f0700ff;
    public static final int logo_for_printer = 0x7f070100;
    public static final int main_bg = 0x7f070101;
    public static final int main_stat_tip_bg = 0x7f070102;
    /**
     * Ten material_ names from 0x7f070103 to 0x7f07010c; the four keyboard arrows run left, next,
     * previous, right, which is alphabetical rather than directional order.
     */
    public static final int material_cursor_drawable = 0x7f070103;
    public static final int material_ic_calendar_black_24dp = 0x7f070104;
    public static final int material_ic_clear_black_24dp = 0x7f070105;
    public static final int material_ic_edit_black_24dp = 0x7f070106;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070107;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070108;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f070109;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f07010a;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f07010b;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f07010c;
    /**
     * Four mdtp_ names from 0x7f07010d to 0x7f070110; done_background_color precedes its _dark
     * form by the prefix rule, and done_ precedes material_ by letter.
     */
    public static final int mdtp_done_background_color = 0x7f07010d;
    public static final int mdtp_done_background_color_dark = 0x7f07010e;
    public static final int mdtp_material_button_background = 0x7f07010f;
    public static final int mdtp_material_button_selected = 0x7f070110;
    public static final int member = 0x7f070111;
    public static final int mendian = 0x7f070112;
    public static final int mima = 0x7f070113;
    /**
     * minus_sign precedes minus_sign2 by the prefix rule, giving 0x7f070114 and 0x7f070115.
     */
    public static final int minus_sign = 0x7f070114;
    public static final int minus_sign2 = 0x7f070115;
    public static final int money = 0x7f070116;
    public static final int more = 0x7f070117;
    /**
     * Ten mtrl_ names from 0x7f070118 to 0x7f070121; the two popupmenu_background names differ by
     * the _dark suffix, which sorts after the shorter name.
     */
    public static final int mtrl_dialog_background = 0x7f070118;
    public static final int mtrl_dropdown_arrow = 0x7f070119;
    public static final int mtrl_ic_arrow_drop_down = 0x7f07011a;
    public static final int mtrl_ic_arrow_drop_up = 0x7f07011b;
    public static final int mtrl_ic_cancel = 0x7f07011c;
    public static final int mtrl_ic_error = 0x7f07011d;
    public static final int mtrl_navigation_bar_item_background = 0x7f07011e;
    public static final int mtrl_popupmenu_background = 0x7f07011f;
    public static final int mtrl_popupmenu_background_dark = 0x7f070120;
    public static final int mtrl_tabs_default_indicator = 0x7f070121;
    public static final int navigation_empty_icon = 0x7f070122;
    /**
     * Twelve notification_ names take 0x7f070123 to 0x7f07012e and all precede
     * notify_panel_notification_icon_bg, because at the sixth character 'i' sorts before 'y'.
     */
    public static final int notification_action_background = 0x7f070123;
    public static final int notification_bg = 0x7f070124;
    public static final int notification_bg_low = 0x7f070125;
    /**
     * The three bg_low names precede bg_normal and bg_normal_pressed because 'l' sorts before 'n',
     * so the low and normal sets each stay contiguous.
     */
    public static final int notification_bg_low_normal = 0x7f070126;
    public static final int notification_bg_low_pressed = 0x7f070127;
    public static final int notification_bg_normal = 0x7f070128;
    public static final int notification_bg_normal_pressed = 0x7f070129;
    public static final int notification_icon_background = 0x7f07012a;
    public static final int notification_oversize_large_icon_bg = 0x7f07012b;
    public static final int notification_template_icon_bg = 0x7f07012c;
    public static final int notification_template_icon_low_bg = 0x7f07012d;
    public static final int notification_tile_bg = 0x7f07012e;
    public static final int notify_panel_notification_icon_bg = 0x7f07012f;
    public static final int option = 0x7f070130;
    public static final int option_bg = 0x7f070131;
    public static final int oval_white = 0x7f070132;
    public static final int payitem = 0x7f070133;
    public static final int pengyouquan = 0x7f070134;
    /**
     * plus, plus_normal and plus_used take 0x7f070135 to 0x7f070137; the bare name is first by the
     * prefix rule, then normal before used by letter.
     */
    public static final int plus = 0x7f070135;
    public static final int plus_normal = 0x7f070136;
    public static final int plus_used = 0x7f070137;
    public static final int pointer = 0x7f070138;
    public static final int pointer_ring = 0x7f070139;
    public static final int printer = 0x7f07013a;
    public static final int profit = 0x7f07013b;
    public static final int progressbar_bg = 0x7f07013c;
    /**
     * progressbar_drawable precedes progressbar_drawable2 by the prefix rule, and both precede
     * progressbar_primary because 'd' sorts before 'p'.
     */
    public static final int progressbar_drawable = 0x7f07013d;
    public static final int progressbar_drawable2 = 0x7f07013e;
    public static final int progressbar_primary = 0x7f07013f;
    public static final int progressbar_secondary = 0x7f070140;
    /**
     * Sixty-two ps_ names run from 0x7f070141 to 0x7f07017e, since 0x17e minus 0x141 is 0x3d, or
     * 61; the largest block here with one shared prefix.
     */
    public static final int ps_album_bg = 0x7f070141;
    public static final int ps_anim_progress = 0x7f070142;
    public static final int ps_audio_placeholder = 0x7f070143;
    /**
     * left_bottom_selector precedes left_normal and left_select because 'b' sorts before 'n' and
     * 's'; the right_ trio below follows the same order.
     */
    public static final int ps_btn_left_bottom_selector = 0x7f070144;
    public static final int ps_btn_left_normal = 0x7f070145;
    public static final int ps_btn_left_select = 0x7f070146;
    public static final int ps_btn_right_bottom_selector = 0x7f070147;
    public static final int ps_btn_right_normal = 0x7f070148;
    public static final int ps_btn_right_select = 0x7f070149;
    public static final int ps_btn_selector = 0x7f07014a;
    public static final int ps_cancel_default_bg = 0x7f07014b;
    public static final int ps_checkbox_selector = 0x7f07014c;
    public static final int ps_default_num_oval_normal = 0x7f07014d;
    public static final int ps_default_num_oval_selected = 0x7f07014e;
    public static final int ps_default_num_selector = 0x7f07014f;
    public static final int ps_dialog_loading_bg = 0x7f070150;
    public static final int ps_dialog_shadow = 0x7f070151;
    public static final int ps_gif_tag = 0x7f070152;
    /**
     * Twenty-six ps_ic_ names fill 0x7f070153 to 0x7f07016c; audio, audio_placeholder, audio_play,
     * audio_play_cover and audio_stop show the prefix rule nested several levels deep.
     */
    public static final int ps_ic_audio = 0x7f070153;
    public static final int ps_ic_audio_placeholder = 0x7f070154;
    public static final int ps_ic_audio_play = 0x7f070155;
    public static final int ps_ic_audio_play_cover = 0x7f070156;
    public static final int ps_ic_audio_stop = 0x7f070157;
    public static final int ps_ic_back = 0x7f070158;
    public static final int ps_ic_black_back = 0x7f070159;
    public static final int ps_ic_camera = 0x7f07015a;
    public static final int ps_ic_default_arrow = 0x7f07015b;
    public static final int ps_ic_delete = 0x7f07015c;
    public static final int ps_ic_editor = 0x7f07015d;
    public static final int ps_ic_fast_play = 0x7f07015e;
    public static final int ps_ic_grey_arrow = 0x7f07015f;
    public static final int ps_ic_no_data = 0x7f070160;
    public static final int ps_ic_normal = 0x7f070161;
    public static final int ps_ic_normal_back = 0x7f070162;
    public static final int ps_ic_placeholder = 0x7f070163;
    public static final int ps_ic_preview_selected = 0x7f070164;
    public static final int ps_ic_progress = 0x7f070165;
    public static final int ps_ic_seek_bar_thumb = 0x7f070166;
    public static final int ps_ic_selected = 0x7f070167;
    public static final int ps_ic_shadow_bg = 0x7f070168;
    public static final int ps_ic_slow_audio = 0x7f070169;
    public static final int ps_ic_trans_1px = 0x7f07016a;
    public static final int ps_ic_video = 0x7f07016b;
    public static final int ps_ic_video_play = 0x7f07016c;
    public static final int ps_image_placeholder = 0x7f07016d;
    public static final int ps_item_select_bg = 0x7f07016e;
    public static final int ps_layer_progress = 0x7f07016f;
    public static final int ps_num_oval = 0x7f070170;
    public static final int ps_orange_oval = 0x7f070171;
    public static final int ps_original_checkbox = 0x7f070172;
    public static final int ps_original_wechat_normal = 0x7f070173;
    public static final int ps_original_wechat_selected = 0x7f070174;
    public static final int ps_preview_checkbox_selector = 0x7f070175;
    public static final int ps_preview_gallery_bg = 0x7f070176;
    public static final int ps_preview_gallery_frame = 0x7f070177;
    public static final int ps_seek_bar_thumb_normal = 0x7f070178;
    public static final int ps_seek_bar_thumb_pressed = 0x7f070179;
    public static final int ps_select_complete_bg = 0x7f07017a;
    public static final int ps_select_complete_normal_bg = 0x7f07017b;
    public static final int ps_transparent_space = 0x7f07017c;
    public static final int ps_view_normal = 0x7f07017d;
    public static final int ps_view_press = 0x7f07017e;
    public static final int quality = 0x7f07017f;
    public static final int quan = 0x7f070180;
    public static final int question_blue = 0x7f070181;
    public static final int question_gray = 0x7f070182;
    public static final int queue = 0x7f070183;
    public static final int queue_more_menu_divider = 0x7f070184;
    /**
     * Forty-two qx_ names from 0x7f070185 to 0x7f0701ae, since 0x1ae minus 0x185 is 0x29, or 41.
     */
    public static final int qx_blue_point = 0x7f070185;
    public static final int qx_btn_grey_normal = 0x7f070186;
    public static final int qx_btn_grey_pressed = 0x7f070187;
    /**
     * Nine qx_business_ names from 0x7f070188 to 0x7f070190 follow each other by letter, so their
     * order says nothing about how they are used.
     */
    public static final int qx_business_collect_order_list = 0x7f070188;
    public static final int qx_business_create_order = 0x7f070189;
    public static final int qx_business_debt_order_list = 0x7f07018a;
    public static final int qx_business_dispatch_order = 0x7f07018b;
    public static final int qx_business_earning_bg = 0x7f07018c;
    public static final int qx_business_finish_order = 0x7f07018d;
    public static final int qx_business_query_car = 0x7f07018e;
    public static final int qx_business_vip_add_card = 0x7f07018f;
    public static final int qx_business_vip_recharge = 0x7f070190;
    public static final int qx_common_entry = 0x7f070191;
    public static final int qx_dialog_btn_add = 0x7f070192;
    public static final int qx_dialog_btn_bg = 0x7f070193;
    public static final int qx_dialog_btn_sub = 0x7f070194;
    public static final int qx_drop_down = 0x7f070195;
    public static final int qx_green_2_point = 0x7f070196;
    public static final int qx_green_point = 0x7f070197;
    /**
     * The three license_key states sort normal, pressed, selected by first letter, giving
     * 0x7f070198, 0x7f070199 and 0x7f07019a.
     */
    public static final int qx_license_key_normal = 0x7f070198;
    public static final int qx_license_key_pressed = 0x7f070199;
    public static final int qx_license_key_selected = 0x7f07019a;
    public static final int qx_list_close_arrow = 0x7f07019b;
    public static final int qx_list_divider = 0x7f07019c;
    public static final int qx_list_divider_style_2 = 0x7f07019d;
    public static final int qx_list_open_arrow = 0x7f07019e;
    public static final int qx_menu_item_bg = 0x7f07019f;
    public static final int qx_menu_item_bg_disable = 0x7f0701a0;
    public static final int qx_menu_item_bottom_bg = 0x7f0701a1;
    public static final int qx_order_tag_bg = 0x7f0701a2;
    public static final int qx_red_point = 0x7f0701a3;
    public static final int qx_selector_btn_grey = 0x7f0701a4;
    public static final int qx_single_choice = 0x7f0701a5;
    public static final int qx_single_choice_checked = 0x7f0701a6;
    public static final int qx_storage_scan = 0x7f0701a7;
    /**
     * qx_tab_bg precedes the five qx_tab_ names after it because 'b' sorts before 'm', 'r' and
     * 's'; the values run 0x7f0701a8 to 0x7f0701ad.
     */
    public static final int qx_tab_bg = 0x7f0701a8;
    public static final int qx_tab_business = 0x7f0701a9;
    public static final int qx_tab_more = 0x7f0701aa;
    public static final int qx_tab_remind = 0x7f0701ab;
    public static final int qx_tab_statistics = 0x7f0701ac;
    public static final int qx_tab_storage = 0x7f0701ad;
    public static final int qx_textview_strikethrough = 0x7f0701ae;
    public static final int ratingbar_bg = 0x7f0701af;
    public static final int refuse = 0x7f0701b0;
    public static final int remind = 0x7f0701b1;
    public static final int renew = 0x7f0701b2;
    public static final int reply = 0x7f0701b3;
    public static final int sale_man_change = 0x7f0701b4;
    public static final int sale_man_delete = 0x7f0701b5;
    public static final int seekbar_parogress_drawable = 0x7f0701b6;
    public static final int seekbar_thump = 0x7f0701b7;
    /**
     * Twenty-five selector_ names from 0x7f0701b8 to 0x7f0701d0, since 0x1d0 minus 0x1b8 is 0x18,
     * or 24.
     */
    public static final int selector_btn_grey = 0x7f0701b8;
    public static final int selector_btn_logout = 0x7f0701b9;
    public static final int selector_btn_ordinary = 0x7f0701ba;
    public static final int selector_btn_reserve = 0x7f0701bb;
    public static final int selector_btn_textcolor = 0x7f0701bc;
    public static final int selector_btn_warning = 0x7f0701bd;
    public static final int selector_checkbox_car_type = 0x7f0701be;
    public static final int selector_checkbox_drawable = 0x7f0701bf;
    public static final int selector_coupon_circle_check_box = 0x7f0701c0;
    /**
     * left, middle and right happen to sort in their positional order, and text_color comes after
     * them because 't' follows 'r'; the same happens below for tab_left, tab_middle, tab_right and
     * tab_stripe.
     */
    public static final int selector_datetab_left = 0x7f0701c1;
    public static final int selector_datetab_middle = 0x7f0701c2;
    public static final int selector_datetab_right = 0x7f0701c3;
    public static final int selector_datetab_text_color = 0x7f0701c4;
    public static final int selector_delete_img_enable_color = 0x7f0701c5;
    public static final int selector_fastscroll_thumb = 0x7f0701c6;
    public static final int selector_multi_select_done = 0x7f0701c7;
    public static final int selector_popup_tag_select = 0x7f0701c8;
    public static final int selector_queue_item_btn = 0x7f0701c9;
    public static final int selector_single_choice = 0x7f0701ca;
    public static final int selector_tab_left = 0x7f0701cb;
    public static final int selector_tab_middle = 0x7f0701cc;
    public static final int selector_tab_right = 0x7f0701cd;
    public static final int selector_tab_stripe = 0x7f0701ce;
    public static final int selector_tag_select = 0x7f0701cf;
    public static final int selector_taglist_btn = 0x7f0701d0;
    public static final int service_item = 0x7f0701d1;
    public static final int setting = 0x7f0701d2;
    /**
     * Nineteen shape_ names from 0x7f0701d3 to 0x7f0701e5, since 0x1e5 minus 0x1d3 is 0x12, or 18.
     */
    public static final int shape_90angle_edit_text_bg = 0x7f0701d3;
    public static final int shape_btn_logout = 0x7f0701d4;
    public static final int shape_btn_logout_press = 0x7f0701d5;
    public static final int shape_btn_xyn_bg = 0x7f0701d6;
    public static final int shape_btn_xyn_bg_s = 0x7f0701d7;
    public static final int shape_circle_close_bg = 0x7f0701d8;
    /**
     * These two names with digits right after corner_ precede shape_circle_corner_bg because
     * digits (0x30 to 0x39) sort before 'b'.
     */
    public static final int shape_circle_corner_4aa3d4_bg = 0x7f0701d9;
    public static final int shape_circle_corner_5ea2ff_bg = 0x7f0701da;
    public static final int shape_circle_corner_bg = 0x7f0701db;
    public static final int shape_get_smscode = 0x7f0701dc;
    public static final int shape_home_indicator_bg = 0x7f0701dd;
    public static final int shape_item_tagflow = 0x7f0701de;
    public static final int shape_login_edit_bg = 0x7f0701df;
    public static final int shape_smscode_countdown = 0x7f0701e0;
    public static final int shape_statistical_report_title = 0x7f0701e1;
    public static final int shape_tag_selected_stroke = 0x7f0701e2;
    public static final int shape_tv_batch_bg = 0x7f0701e3;
    public static final int shape_tv_type_bg = 0x7f0701e4;
    public static final int shape_unenable_fillet = 0x7f0701e5;
    public static final int share = 0x7f0701e6;
    public static final int shoujihao = 0x7f0701e7;
    public static final int single_choice_checked = 0x7f0701e8;
    public static final int single_choice_unchecked = 0x7f0701e9;
    public static final int star = 0x7f0701ea;
    public static final int switch_off = 0x7f0701eb;
    public static final int switch_on = 0x7f0701ec;
    /**
     * Twenty-one tab_ names from 0x7f0701ed to 0x7f070201; most are a base name followed by its
     * _selected form, which the prefix rule places right after it.
     */
    public static final int tab_business = 0x7f0701ed;
    public static final int tab_business_selected = 0x7f0701ee;
    /**
     * tab_left, tab_left_normal and tab_left_selected take three consecutive values, and tab_mid
     * and tab_right repeat the same base, normal, selected order.
     */
    public static final int tab_left = 0x7f0701ef;
    public static final int tab_left_normal = 0x7f0701f0;
    public static final int tab_left_selected = 0x7f0701f1;
    public static final int tab_mid = 0x7f0701f2;
    public static final int tab_mid_normal = 0x7f0701f3;
    public static final int tab_mid_selected = 0x7f0701f4;
    public static final int tab_more = 0x7f0701f5;
    public static final int tab_more_selected = 0x7f0701f6;
    public static final int tab_remind = 0x7f0701f7;
    public static final int tab_remind_selected = 0x7f0701f8;
    public static final int tab_right = 0x7f0701f9;
    public static final int tab_right_normal = 0x7f0701fa;
    public static final int tab_right_selected = 0x7f0701fb;
    public static final int tab_select_checklist_bg = 0x7f0701fc;
    public static final int tab_statistics = 0x7f0701fd;
    public static final int tab_statistics_selected = 0x7f0701fe;
    public static final int tab_storage = 0x7f0701ff;
    public static final int tab_storage_selected = 0x7f070200;
    public static final int tab_stripe_selected = 0x7f070201;
    public static final int tags_bg = 0x7f070202;
    public static final int taocan_bg = 0x7f070203;
    public static final int test_custom_background = 0x7f070204;
    public static final int test_level_drawable = 0x7f070205;
    public static final int thumb = 0x7f070206;
    public static final int tooltip_frame_dark = 0x7f070207;
    public static final int tooltip_frame_light = 0x7f070208;
    public static final int tourguide_shadow_upward = 0x7f070209;
    public static final int transparent = 0x7f07020a;
    public static final int turn = 0x7f07020b;
    public static final int tv_voucher_price = 0x7f07020c;
    /**
     * Seven ui_ names from 0x7f07020d to 0x7f070213; digits sort before letters, so ui_999 comes
     * first and ui_white last.
     */
    public static final int ui_999_2_stroke = 0x7f07020d;
    public static final int ui_blue_2_shadow = 0x7f07020e;
    public static final int ui_blue_6_shadow = 0x7f07020f;
    public static final int ui_ccc_2_stroke = 0x7f070210;
    public static final int ui_f0f0f0_2_shadow = 0x7f070211;
    public static final int ui_ffffefc5_8 = 0x7f070212;
    public static final int ui_white_6_shadow = 0x7f070213;
    /**
     * Twelve names sharing one prefix take 0x7f070214 to 0x7f07021f; within the update_button_
     * group the cancel_ trio precedes the ok_ trio, each ordered normal, selector, tap by letter.
     */
    public static final int umeng_common_gradient_green = 0x7f070214;
    public static final int umeng_common_gradient_orange = 0x7f070215;
    public static final int umeng_common_gradient_red = 0x7f070216;
    public static final int umeng_update_button_cancel_normal = 0x7f070217;
    public static final int umeng_update_button_cancel_selector = 0x7f070218;
    public static final int umeng_update_button_cancel_tap = 0x7f070219;
    public static final int umeng_update_button_ok_normal = 0x7f07021a;
    public static final int umeng_update_button_ok_selector = 0x7f07021b;
    public static final int umeng_update_button_ok_tap = 0x7f07021c;
    public static final int umeng_update_dialog_bg = 0x7f07021d;
    public static final int umeng_update_title_bg = 0x7f07021e;
    public static final int umeng_update_wifi_disable = 0x7f07021f;
    public static final int un_star = 0x7f070220;
    public static final int up = 0x7f070221;
    public static final int username_text_color = 0x7f070222;
    public static final int video_recog = 0x7f070223;
    /**
     * view_blue precedes view_blue_left and view_blue_right by the prefix rule, giving 0x7f070224
     * to 0x7f070226.
     */
    public static final int view_blue = 0x7f070224;
    public static final int view_blue_left = 0x7f070225;
    public static final int view_blue_right = 0x7f070226;
    public static final int voucher_icon = 0x7f070227;
    public static final int voucher_price = 0x7f070228;
    public static final int wallet = 0x7f070229;
    public static final int weixin = 0x7f07022a;
    public static final int wifi = 0x7f07022b;
    public static final int work_time = 0x7f07022c;
    public static final int x = 0x7f07022d;
    public static final int xny_icon = 0x7f07022e;
    public static final int xuanzhong = 0x7f07022f;
    public static final int xyn_auto_selector_license_number_bg = 0x7f070230;
    public static final int yanzhengma = 0x7f070231;
    /**
     * Last entry: the low half 0x0232 is 562, and with 6 as the first index that makes 562 minus 6
     * plus 1, or 557 fields, one per index with none repeated, so no two names here share an ID.
     */
    public static final int yunfei = 0x7f070232;
}
