package app.auth.login;

public abstract class DrawableRes
{
    public static int iconExpired = 0x7f080084;
    public static int iconLogin = 0x7f080087;
}
