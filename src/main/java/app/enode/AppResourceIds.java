package app.enode;

public abstract class AppResourceIds {
    public static int resourceId =
            2131099816;
}
