package se.evrivik.lib.ev_charger;

public abstract class DimenIds {

    public static int dimenIdFirst = R.dimen.first;

    public static int dimenIdSecond = R.dimen.second;

    public static int dimenIdThird = R.dimen.third;

    public static int dimenIdFourth = R.dimen.fourth;
}
