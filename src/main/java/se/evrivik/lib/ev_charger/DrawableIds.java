package se.evrivik.lib.ev_charger;

public abstract class DrawableIds {

    public static int drawableIdLowerA = R.drawable.a;

    public static int drawableIdLowerB = R.drawable.b;

    public static int drawableIdLowerC = R.drawable.c;

    public static int drawableIdLowerD = R.drawable.d;

    public static int drawableIdLowerE = R.drawable.e;

    public static int drawableIdLowerF = R.drawable.f;

    public static int drawableIdLowerG = R.drawable.g;

    public static int drawableIdLowerH = R.drawable.h;

    public static int drawableIdLowerI = R.drawable.i;

    public static int drawableIdLowerJ = R.drawable.j;
}
