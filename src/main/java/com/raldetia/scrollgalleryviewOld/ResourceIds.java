/*
 * Holds a fixed table of named int constants and nothing else. Each member is a static final
 * primitive set to a literal, so each is a compile-time constant. The compiler copies the value
 * into every class that reads it, so a changed number takes effect there only after that class is
 * recompiled. Values rise strictly down the list, so no two names share a number and any of them
 * can serve as a distinct switch case label.
 */
package com.raldetia.scrollgalleryviewOld;

public final class ResourceIds {
  /**
   * This is the smallest value in the table. It and the accessibility_custom_action run that
   * follows rise one by one, from 2131296284 up to 2131296316 for accessibility_custom_action_9.
   */
  public static final int accessibility_action_clickable_span = 2131296284;
  /**
   * Names sort as text, not by their numeric suffix: _1 is followed by _10 through _19 and then
   * _2. The values follow that listed order, so _19 is 2131296296 while _2 is 2131296297, and the
   * number in a name says nothing about the order of its value.
   */
  public static final int accessibility_custom_action_0 = 2131296285;
  public static final int accessibility_custom_action_1 = 2131296286;
  public static final int accessibility_custom_action_10 = 2131296287;
  public static final int accessibility_custom_action_11 = 2131296288;
  public static final int accessibility_custom_action_12 = 2131296289;
  public static final int accessibility_custom_action_13 = 2131296290;
  public static final int accessibility_custom_action_14 = 2131296291;
  public static final int accessibility_custom_action_15 = 2131296292;
  public static final int accessibility_custom_action_16 = 2131296293;
  public static final int accessibility_custom_action_17 = 2131296294;
  public static final int accessibility_custom_action_18 = 2131296295;
  public static final int accessibility_custom_action_19 = 2131296296;
  public static final int accessibility_custom_action_2 = 2131296297;
  public static final int accessibility_custom_action_20 = 2131296298;
  public static final int accessibility_custom_action_21 = 2131296299;
  public static final int accessibility_custom_action_22 = 2131296300;
  public static final int accessibility_custom_action_23 = 2131296301;
  public static final int accessibility_custom_action_24 = 2131296302;
  public static final int accessibility_custom_action_25 = 2131296303;
  public static final int accessibility_custom_action_26 = 2131296304;
  public static final int accessibility_custom_action_27 = 2131296305;
  public static final int accessibility_custom_action_28 = 2131296306;
  public static final int accessibility_custom_action_29 = 2131296307;
  public static final int accessibility_custom_action_3 = 2131296308;
  public static final int accessibility_custom_action_30 = 2131296309;
  public static final int accessibility_custom_action_31 = 2131296310;
  public static final int accessibility_custom_action_4 = 2131296311;
  public static final int accessibility_custom_action_5 = 2131296312;
  public static final int accessibility_custom_action_6 = 2131296313;
  public static final int accessibility_custom_action_7 = 2131296314;
  public static final int accessibility_custom_action_8 = 2131296315;
  public static final int accessibility_custom_action_9 = 2131296316;
  /**
   * Inside this run the values are consecutive, from 2131296317 for action0 to 2131296336 for
   * activity_chooser_view_content.
   */
  public static final int action0 = 2131296317;
  public static final int action_bar = 2131296318;
  public static final int action_bar_activity_content = 2131296319;
  public static final int action_bar_container = 2131296320;
  public static final int action_bar_root = 2131296321;
  public static final int action_bar_spinner = 2131296322;
  public static final int action_bar_subtitle = 2131296323;
  public static final int action_bar_title = 2131296324;
  public static final int action_container = 2131296325;
  public static final int action_context_bar = 2131296326;
  public static final int action_divider = 2131296327;
  public static final int action_image = 2131296328;
  public static final int action_menu_divider = 2131296329;
  public static final int action_menu_presenter = 2131296330;
  public static final int action_mode_bar = 2131296331;
  public static final int action_mode_bar_stub = 2131296332;
  public static final int action_mode_close_button = 2131296333;
  public static final int action_text = 2131296334;
  public static final int actions = 2131296335;
  public static final int activity_chooser_view_content = 2131296336;
  /**
   * Here the run breaks: add is 2131296347, eleven above the previous 2131296336. One constant
   * therefore cannot be derived from another by adding an offset; each must be read from its own
   * field.
   */
  public static final int add = 2131296347;
  public static final int alertTitle = 2131296351;
  public static final int async = 2131296360;
  public static final int auto = 2131296361;
  public static final int backgroundImage = 2131296368;
  public static final int blocking = 2131296376;
  public static final int bottom = 2131296379;
  public static final int buttonPanel = 2131296422;
  public static final int cancel_action = 2131296447;
  public static final int checkbox = 2131296454;
  public static final int chronometer = 2131296461;
  public static final int color = 2131296468;
  public static final int content = 2131296490;
  public static final int contentPanel = 2131296491;
  public static final int custom = 2131296496;
  public static final int customPanel = 2131296497;
  public static final int decor_content_parent = 2131296504;
  public static final int default_activity_button = 2131296506;
  public static final int dialog_button = 2131296514;
  public static final int drop = 2131296538;
  public static final int edit_query = 2131296548;
  public static final int end = 2131296554;
  public static final int end_padder = 2131296555;
  public static final int expand_activities_button = 2131296559;
  public static final int expanded_menu = 2131296563;
  public static final int fill = 2131296567;
  public static final int forever = 2131296576;
  public static final int group_divider = 2131296588;
  public static final int home = 2131296592;
  public static final int horizontal = 2131296595;
  public static final int icon = 2131296597;
  public static final int icon_group = 2131296598;
  public static final int image = 2131296604;
  public static final int imageDescription = 2131296614;
  public static final int info = 2131296686;
  public static final int italic = 2131296691;
  public static final int left = 2131296703;
  public static final int line1 = 2131296705;
  public static final int line3 = 2131296706;
  /**
   * Another wide gap: listMode is 2131296855, while line3 just above is 2131296706, a jump of 149.
   */
  public static final int listMode = 2131296855;
  public static final int list_item = 2131296869;
  public static final int media_actions = 2131296888;
  public static final int message = 2131296891;
  public static final int multiply = 2131296928;
  /**
   * none through on form a consecutive block, from 2131296935 to 2131296941.
   */
  public static final int none = 2131296935;
  public static final int normal = 2131296936;
  public static final int notification_background = 2131296937;
  public static final int notification_main_column = 2131296938;
  public static final int notification_main_column_container = 2131296939;
  public static final int off = 2131296940;
  public static final int on = 2131296941;
  public static final int parentPanel = 2131296958;
  public static final int photoView = 2131296967;
  public static final int progressBar_backgroundImage = 2131296985;
  public static final int progress_circular = 2131296998;
  public static final int progress_horizontal = 2131296999;
  public static final int radio = 2131297003;
  public static final int right = 2131297037;
  public static final int right_icon = 2131297038;
  public static final int right_side = 2131297039;
  public static final int scale = 2131297051;
  public static final int scale_down = 2131297052;
  public static final int screen = 2131297053;
  public static final int scrollIndicatorDown = 2131297055;
  public static final int scrollIndicatorUp = 2131297056;
  public static final int scrollView = 2131297057;
  /**
   * search_badge through search_voice_btn run consecutively from 2131297072 to 2131297081, and
   * select_dialog_listview continues the run at 2131297082.
   */
  public static final int search_badge = 2131297072;
  public static final int search_bar = 2131297073;
  public static final int search_button = 2131297074;
  public static final int search_close_btn = 2131297075;
  public static final int search_edit_frame = 2131297076;
  public static final int search_go_btn = 2131297077;
  public static final int search_mag_icon = 2131297078;
  public static final int search_plate = 2131297079;
  public static final int search_src_text = 2131297080;
  public static final int search_voice_btn = 2131297081;
  public static final int select_dialog_listview = 2131297082;
  public static final int shortcut = 2131297103;
  public static final int slide = 2131297111;
  public static final int spacer = 2131297123;
  public static final int split_action_bar = 2131297140;
  public static final int src_atop = 2131297144;
  public static final int src_in = 2131297145;
  public static final int src_over = 2131297146;
  public static final int start = 2131297148;
  public static final int status_bar_latest_event_content = 2131297153;
  public static final int submenuarrow = 2131297161;
  public static final int submit_area = 2131297162;
  public static final int swap = 2131297168;
  public static final int tabMode = 2131297183;
  /**
   * The tag_ names are not consecutive: tag_accessibility_pane_title is 2131297188, but
   * tag_screen_reader_focusable is 2131297192.
   */
  public static final int tag_accessibility_actions = 2131297185;
  public static final int tag_accessibility_clickable_spans = 2131297186;
  public static final int tag_accessibility_heading = 2131297187;
  public static final int tag_accessibility_pane_title = 2131297188;
  public static final int tag_screen_reader_focusable = 2131297192;
  public static final int tag_transition_group = 2131297194;
  public static final int tag_unhandled_key_event_manager = 2131297195;
  public static final int tag_unhandled_key_listeners = 2131297196;
  public static final int text = 2131297203;
  public static final int text2 = 2131297204;
  public static final int textSpacerNoButtons = 2131297207;
  public static final int textSpacerNoTitle = 2131297208;
  public static final int textView = 2131297231;
  /**
   * thinWorm through title are consecutive, from 2131297288 to 2131297294. Each _old name sits
   * exactly one above its counterpart, so thumbnails_container is 2131297289 and
   * thumbnails_container_old is 2131297290.
   */
  public static final int thinWorm = 2131297288;
  public static final int thumbnails_container = 2131297289;
  public static final int thumbnails_container_old = 2131297290;
  public static final int thumbnails_scroll_view = 2131297291;
  public static final int thumbnails_scroll_view_old = 2131297292;
  public static final int time = 2131297293;
  public static final int title = 2131297294;
  public static final int titleDividerNoCustom = 2131297295;
  public static final int title_template = 2131297300;
  public static final int top = 2131297316;
  public static final int topPanel = 2131297317;
  /**
   * uniform jumps to 2131297524 from topPanel's 2131297317, a gap of 207.
   */
  public static final int uniform = 2131297524;
  public static final int up = 2131297527;
  public static final int vertical = 2131297532;
  public static final int videoProgress = 2131297533;
  public static final int videoView = 2131297534;
  public static final int viewPagerOld = 2131297538;
  public static final int viewPagerV2 = 2131297539;
  /**
   * This is the largest value in the table. Every value therefore lies in 2131296284..2131297550,
   * well below Integer.MAX_VALUE of 2147483647.
   */
  public static final int worm = 2131297548;
  public static final int wrap_content = 2131297550;
}
