package se.evrivik.lib.mapfragment;

public abstract class DimenRes {

    public static int resIdA = 2131166334;
    public static int resIdB = 2131166337;
    public static int resIdC = 2131166343;
    public static int resIdD = 2131166344;
    public static int resIdE = 2131166351;
    public static int resIdF = 2131166352;
    public static int resIdG = 2131166355;
    public static int resIdH = 2131166364;
    public static int resIdI = 2131166365;
    public static int resIdJ = 2131166367;
    public static int resIdK = 2131166368;
    public static int resIdL = 2131166393;
    public static int resIdM = 2131166404;
    public static int resIdN = 2131166406;
    public static int resIdO = 2131166407;
    public static int resIdP = 2131166412;
    public static int resIdQ = 2131166449;
    public static int resIdR = 2131166450;
    public static int resIdS = 2131166477;
    public static int resIdT = 2131166478;
    public static int resIdU = 2131166479;
    public static int resIdV = 2131166519;
    public static int resIdW = 2131166530;
    public static int resIdX = 2131166532;
    public static int resIdY = 2131166542;
    public static int resIdZ = 2131166551;

    public static int resIdLowerA = 2131165981;
    public static int resIdLowerB = 2131166022;
    public static int resIdLowerC = 2131166101;
    public static int resIdLowerD = 2131166107;
    public static int resIdLowerE = 2131166133;
    public static int resIdLowerF = 2131166202;
    public static int resIdLowerG = 2131166212;
    public static int resIdLowerH = 2131166214;
    public static int resIdLowerI = 2131166216;
    public static int resIdLowerJ = 2131166223;
    public static int resIdLowerK = 2131166286;
    public static int resIdLowerL = 2131166287;
    public static int resIdLowerM = 2131166288;
    public static int resIdLowerN = 2131166289;
    public static int resIdLowerO = 2131166297;
    public static int resIdLowerP = 2131166298;
    public static int resIdLowerQ = 2131166300;
    public static int resIdLowerR = 2131166301;
    public static int resIdLowerS = 2131166319;
    public static int resIdLowerT = 2131166320;
    public static int resIdLowerU = 2131166321;
    public static int resIdLowerV = 2131166322;
    public static int resIdLowerW = 2131166325;
    public static int resIdLowerX = 2131166326;
    public static int resIdLowerY = 2131166332;
    public static int resIdLowerZ = 2131166333;

    public static int resIdLowerA0 = 2131166556;
    public static int resIdLowerB0 = 2131166563;
}
