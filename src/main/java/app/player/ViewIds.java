/*
 * Holds int identifiers for named views as public static final fields of a final class, in the
 * same pattern as LayoutIds. Every value here is below 2131296256, the smallest value in
 * LayoutIds, so an id from one class never equals an id from the other. All fields except rating
 * are compile-time constants, which Java copies into each class that references them. rating is a
 * blank final set in the static block, so it is read from this class at run time and cannot be
 * used as a switch case label.
 */
package app.player;

public final class ViewIds {

    /**
     * Values increase strictly down the list, from 2131165225 here to 2131165443 at wrap_content,
     * and some neighbours are not consecutive. For example, 2131165233 lies between
     * action_bar_title and action_container and is held by no field. A field added here needs a
     * value that no other field uses, because two fields with one value could not be told apart by
     * comparing the ints.
     */
    public static final int action0 = 2131165225;
    public static final int action_bar = 2131165226;
    public static final int action_bar_activity_content = 2131165227;
    public static final int action_bar_container = 2131165228;
    public static final int action_bar_root = 2131165229;
    public static final int action_bar_spinner = 2131165230;
    public static final int action_bar_subtitle = 2131165231;
    public static final int action_bar_title = 2131165232;
    public static final int action_container = 2131165234;
    public static final int action_context_bar = 2131165235;
    public static final int action_divider = 2131165236;
    public static final int action_image = 2131165239;
    public static final int action_menu_divider = 2131165240;
    public static final int action_menu_presenter = 2131165241;
    public static final int action_mode_bar = 2131165242;
    public static final int action_mode_bar_stub = 2131165243;
    public static final int action_mode_close_button = 2131165244;
    public static final int action_text = 2131165247;
    public static final int actions = 2131165248;
    public static final int activity_chooser_view_content = 2131165249;
    /**
     * Gaps grow through this stretch: add at 2131165250, alertTitle at 2131165253, always at
     * 2131165255, then beginning at 2131165264.
     */
    public static final int add = 2131165250;
    public static final int alertTitle = 2131165253;
    public static final int always = 2131165255;
    public static final int beginning = 2131165264;
    public static final int bottom = 2131165267;
    public static final int buttonPanel = 2131165277;
    public static final int cancel_action = 2131165278;
    public static final int checkbox = 2131165283;
    public static final int chronometer = 2131165284;
    public static final int collapseActionView = 2131165288;
    public static final int contentPanel = 2131165302;
    public static final int custom = 2131165303;
    public static final int customPanel = 2131165304;
    public static final int decor_content_parent = 2131165306;
    public static final int default_activity_button = 2131165307;
    public static final int disableHome = 2131165309;
    public static final int edit_query = 2131165311;
    public static final int end = 2131165312;
    public static final int end_padder = 2131165313;
    public static final int expand_activities_button = 2131165314;
    public static final int expanded_menu = 2131165315;
    public static final int home = 2131165323;
    public static final int homeAsUp = 2131165324;
    public static final int icon = 2131165325;
    public static final int icon_group = 2131165326;
    public static final int ifRoom = 2131165328;
    public static final int image = 2131165329;
    public static final int info = 2131165330;
    public static final int line1 = 2131165338;
    public static final int line3 = 2131165339;
    public static final int listMode = 2131165340;
    public static final int list_item = 2131165341;
    public static final int media_actions = 2131165343;
    public static final int middle = 2131165347;
    public static final int multiply = 2131165348;
    public static final int never = 2131165349;
    public static final int none = 2131165351;
    public static final int normal = 2131165352;
    public static final int notification_background = 2131165353;
    public static final int notification_main_column = 2131165354;
    public static final int notification_main_column_container = 2131165355;
    public static final int parentPanel = 2131165363;
    public static final int progress_circular = 2131165367;
    public static final int progress_horizontal = 2131165368;
    public static final int radio = 2131165371;
    /**
     * This field has no initializer, so the compiler accepts it only because the static block
     * assigns it exactly once; an initializer here as well would not compile.
     */
    public static final int rating;
    public static final int right_icon = 2131165377;
    public static final int right_side = 2131165378;
    /**
     * screen through select_dialog_listview take the unbroken run 2131165379 to 2131165393, one
     * value per field.
     */
    public static final int screen = 2131165379;
    public static final int scrollIndicatorDown = 2131165380;
    public static final int scrollIndicatorUp = 2131165381;
    public static final int scrollView = 2131165382;
    public static final int search_badge = 2131165383;
    public static final int search_bar = 2131165384;
    public static final int search_button = 2131165385;
    public static final int search_close_btn = 2131165386;
    public static final int search_edit_frame = 2131165387;
    public static final int search_go_btn = 2131165388;
    public static final int search_mag_icon = 2131165389;
    public static final int search_plate = 2131165390;
    public static final int search_src_text = 2131165391;
    public static final int search_voice_btn = 2131165392;
    public static final int select_dialog_listview = 2131165393;
    public static final int shortcut = 2131165395;
    public static final int showCustom = 2131165396;
    public static final int showHome = 2131165397;
    public static final int showTitle = 2131165398;
    public static final int spacer = 2131165400;
    public static final int split_action_bar = 2131165401;
    public static final int src_atop = 2131165402;
    public static final int src_in = 2131165403;
    public static final int src_over = 2131165404;
    public static final int status_bar_latest_event_content = 2131165407;
    public static final int submenuarrow = 2131165408;
    public static final int submit_area = 2131165409;
    public static final int tabMode = 2131165411;
    public static final int text = 2131165420;
    public static final int text2 = 2131165421;
    public static final int textSpacerNoButtons = 2131165422;
    public static final int textSpacerNoTitle = 2131165423;
    public static final int time = 2131165424;
    public static final int title = 2131165427;
    public static final int titleDividerNoCustom = 2131165428;
    public static final int title_template = 2131165429;
    public static final int top = 2131165431;
    public static final int topPanel = 2131165432;
    public static final int up = 2131165435;
    public static final int useLogo = 2131165436;
    public static final int withText = 2131165442;
    public static final int wrap_content = 2131165443;

    static {
        // Runs once when ViewIds is first initialized, before any code can read rating. It places
        // rating at 2131165372, one above radio at 2131165371, which leaves 2131165373 through
        // 2131165376 unused before right_icon at 2131165377, so the ascending order holds.
        rating = 2131165372;
    }

}
