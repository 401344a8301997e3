/*
 * Collects dimension resource ids for the login layouts; pass one to Resources to get a size.
 */
package app.auth.login;

import se.lanrador.app.extern.R;

public abstract class DimenRes
{
    /**
     * These seven ids are literal ints, while the option_ fields below are read from the generated
     * R.
     */
    public static int dimenBorderWidth = 0x7f07046F;
    public static int dimenLogoHeight = 0x7f070470;
    public static int dimenLogoWidth = 0x7f070471;
    public static int dimenMarginLarge = 0x7f070472;
    public static int dimenMarginMedium = 0x7f07048F;
    public static int dimenMarginSmall = 0x7f070490;
    public static int dimenPadding = 0x7f070493;
    /**
     * The option_ group holds a corner radius, four shape edges, a size and an offset, each mapped
     * to an auth_option_ dimension of the same suffix.
     */
    public static int option_radius = R.dimen.auth_option_radius;
    public static int option_shape_left = R.dimen.auth_option_shape_left;
    public static int option_shape_top = R.dimen.auth_option_shape_top;
    public static int option_shape_right = R.dimen.auth_option_shape_right;
    public static int option_shape_bottom = R.dimen.auth_option_shape_bottom;
    public static int option_shape_size = R.dimen.auth_option_shape_size;
    public static int option_shape_offset = R.dimen.auth_option_shape_offset;
}
