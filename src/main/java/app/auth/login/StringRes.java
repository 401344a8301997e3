package app.auth.login;

public abstract class StringRes
{
    public static int stringAppName = 0x7f120034;
    public static int stringCancel = 0x7f120044;
    public static int stringClose = 0x7f120045;
    public static int stringContinue = 0x7f120057;
    public static int stringCopy = 0x7f120058;
    public static int stringLoginAccountLocked = 0x7f120063;
    public static int stringLoginAmbiguousUser = 0x7f120064;
    public static int stringLoginAuthFailed = 0x7f120065;
    public static int stringLoginBankId = 0x7f120066;
    public static int stringLoginBankIdTest = 0x7f120067;
    public static int stringLoginButton = 0x7f120068;
    public static int stringLoginCustomerId = 0x7f120069;
    public static int stringLoginCustomerIdHint = 0x7f12006A;
    public static int stringLoginError = 0x7f12006B;
    public static int stringLoginHint = 0x7f12006C;
    public static int stringLoginNoService = 0x7f12006D;
    public static int stringLoginParseFailed = 0x7f12006E;
    public static int stringLoginPassword = 0x7f12006F;
    public static int stringLoginPasswordHint = 0x7f120070;
    public static int stringLoginTitle = 0x7f120071;
    public static int stringLoginType = 0x7f120072;
    public static int stringLoginUser = 0x7f120073;
    public static int stringLoginUserHint = 0x7f120074;
    public static int stringLostPassword = 0x7f120075;
    public static int stringLostPasswordButton = 0x7f120076;
    public static int stringLostPasswordTitle = 0x7f120077;
    public static int stringRefreshing = 0x7f120078;
    public static int stringRemember = 0x7f120079;
    public static int stringErrorGeneric = 0x7f12007A;
    public static int stringReminderInstructions = 0x7f12007B;
    public static int stringReminderSending = 0x7f12007C;
    public static int stringReminderSent = 0x7f12007D;
    public static int stringSessionExpired = 0x7f12007E;
    public static int stringNetworkError = 0x7f120271;
    public static int stringOk = 0x7f120274;
}
