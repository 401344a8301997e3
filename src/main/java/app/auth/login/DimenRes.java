package app.auth.login;

public abstract class DimenRes
{
    public static int dimenBorderWidth = 0x7f07046F;
    public static int dimenLogoHeight = 0x7f070470;
    public static int dimenLogoWidth = 0x7f070471;
    public static int dimenMarginLarge = 0x7f070472;
    public static int dimenMarginMedium = 0x7f07048F;
    public static int dimenMarginSmall = 0x7f070490;
    public static int dimenPadding = 0x7f070493;
}
