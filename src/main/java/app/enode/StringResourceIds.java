package app.enode;

public abstract class StringResourceIds {
    public static int firstResourceId =
            2131886464;

    public static int secondResourceId =
            2131886465;

    public static int thirdResourceId =
            2131886466;

    public static int fourthResourceId =
            2131886758;
}
