package se.evrivik.lib.ev_charger;

public abstract class LayoutIds {

    public static int layoutIdLowerA = R.layout.activity_1;

    public static int layoutIdLowerB = R.layout.activity_2;

    public static int layoutIdLowerC = R.layout.activity_3;

    public static int layoutIdLowerD = R.layout.activity_4;

    public static int layoutIdLowerE = R.layout.activity_5;

    public static int layoutIdLowerF = R.layout.activity_6;

    public static int layoutIdLowerG = R.layout.activity_7;

    public static int layoutIdLowerH = R.layout.activity_8;

    public static int layoutIdLowerI = R.layout.activity_9;

    public static int layoutIdLowerJ = R.layout.activity_a;

    public static int layoutIdLowerK = R.layout.activity_b;

    public static int layoutIdLowerL = R.layout.activity_c;

    public static int layoutIdLowerM = R.layout.activity_d;

    public static int layoutIdLowerN = R.layout.activity_e;

    public static int layoutIdLowerO = R.layout.activity_f;

    public static int layoutIdLowerP = R.layout.activity_g;

    public static int layoutIdLowerQ = R.layout.activity_h;

    public static int layoutIdLowerR = R.layout.activity_i;

    public static int layoutIdLowerS = R.layout.activity_j;

    public static int layoutIdLowerT = R.layout.activity_k;

    public static int layoutIdLowerU = R.layout.activity_l;
}
