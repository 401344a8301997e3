package se.evrivik.lib.mapfragment;

public abstract class ColorRes {

    public static int resIdA = 2131100712;
    public static int resIdB = 2131100713;
    public static int resIdC = 2131100742;
    public static int resIdD = 2131100743;
    public static int resIdE = 2131100745;
    public static int resIdF = 2131100746;
    public static int resIdG = 2131100747;
    public static int resIdH = 2131100775;
    public static int resIdI = 2131100776;
    public static int resIdJ = 2131100778;
    public static int resIdK = 2131100779;
    public static int resIdL = 2131100796;
    public static int resIdM = 2131100799;
    public static int resIdN = 2131100801;
    public static int resIdO = 2131100802;
    public static int resIdP = 2131100806;
    public static int resIdQ = 2131100807;
    public static int resIdR = 2131100851;
    public static int resIdS = 2131100864;
    public static int resIdT = 2131100869;
    public static int resIdU = 2131100870;
    public static int resIdV = 2131100871;
    public static int resIdW = 2131100872;
    public static int resIdX = 2131100876;
    public static int resIdY = 2131100883;
    public static int resIdZ = 2131100884;

    public static int resIdLowerA = 2131100499;
    public static int resIdLowerB = 2131100500;
    public static int resIdLowerC = 2131100504;
    public static int resIdLowerD = 2131100505;
    public static int resIdLowerE = 2131100507;
    public static int resIdLowerF = 2131100521;
    public static int resIdLowerG = 2131100522;
    public static int resIdLowerH = 2131100532;
    public static int resIdLowerI = 2131100534;
    public static int resIdLowerJ = 2131100535;
    public static int resIdLowerK = 2131100550;
    public static int resIdLowerL = 2131100551;
    public static int resIdLowerM = 2131100552;
    public static int resIdLowerN = 2131100588;
    public static int resIdLowerO = 2131100700;
    public static int resIdLowerP = 2131100701;
    public static int resIdLowerQ = 2131100702;
    public static int resIdLowerR = 2131100703;
    public static int resIdLowerS = 2131100704;
    public static int resIdLowerT = 2131100705;
    public static int resIdLowerU = 2131100706;
    public static int resIdLowerV = 2131100707;
    public static int resIdLowerW = 2131100708;
    public static int resIdLowerX = 2131100709;
    public static int resIdLowerY = 2131100710;
    public static int resIdLowerZ = 2131100711;

    public static int resIdLowerA0 = 2131100890;
    public static int resIdLowerB0 = 2131100891;
    public static int resIdLowerC0 = 2131101070;
    public static int resIdLowerD0 = 2131101071;
    public static int resIdLowerE0 = 2131101072;
    public static int resIdLowerF0 = 2131101073;
    public static int resIdLowerG0 = 2131101076;
}
