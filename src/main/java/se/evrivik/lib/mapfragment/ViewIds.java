package se.evrivik.lib.mapfragment;

/** Resource ids (id) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class ViewIds {
    public static int txt2 = R.id.txt2;
    public static int txt1 = R.id.txt1;
    public static int txt0 = R.id.txt0;
    public static int title = R.id.title;
    public static int subtitle = R.id.subtitle;
    public static int server_name = R.id.server_name;
    public static int secondary_image = R.id.secondary_image;
    public static int search = R.id.search;
    public static int primary_image = R.id.primary_image;
    public static int plugin_grid = R.id.plugin_grid;
    public static int lst1 = R.id.lst1;
    public static int list_title = R.id.list_title;
    public static int list = R.id.list;
    public static int item_text = R.id.item_text;
    public static int item_link_button = R.id.item_link_button;
    public static int item_header = R.id.item_header;
    public static int item_footer = R.id.item_footer;
    public static int item_divider = R.id.item_divider;
    public static int info_button = R.id.info_button;
    public static int img1 = R.id.img1;
    public static int icon_container = R.id.icon_container;
    public static int iconContainer = R.id.iconContainer;
    public static int i22 = R.id.i22;
    public static int i21 = R.id.i21;
    public static int grid_title = R.id.grid_title;
    public static int grid_item_content = R.id.grid_item_content;
    public static int flt1 = R.id.flt1;
    public static int fld1 = R.id.fld1;
    public static int favoriteIcon = R.id.favoriteIcon;
    public static int empty = R.id.empty;
    public static int discardIcon = R.id.discardIcon;
    public static int detailsButton = R.id.detailsButton;
    public static int checkbox = R.id.checkbox;
    public static int build_date = R.id.build_date;
    public static int app_name = R.id.app_name;
    public static int about_list = R.id.about_list;
    public static int custom_field_editor = R.id.custom_field_editor;
    public static int custom_field_label = R.id.custom_field_label;
    public static int custom_fields = R.id.custom_fields;
    public static int editor_action = R.id.editor_action;
    public static int send_button = R.id.send_button;
}
