package se.evrivik.lib.ev_charger;

/**
 * String resource ids.
 */
public abstract class StringIds {

    public static int stringIdA = R.string.A;

    public static int stringIdA0 = R.string.A0;

    public static int stringIdB = R.string.B;

    public static int stringIdB0 = R.string.B0;

    public static int stringIdC = R.string.C;

    public static int stringIdC0 = R.string.C0;

    public static int stringIdD = R.string.D;

    public static int stringIdD0 = R.string.D0;

    public static int stringIdE = R.string.E;

    public static int stringIdE0 = R.string.E0;

    public static int stringIdF = R.string.F;

    public static int stringIdF0 = R.string.F0;

    public static int stringIdG = R.string.G;

    public static int stringIdG0 = R.string.G0;

    public static int stringIdH = R.string.H;

    public static int stringIdH0 = R.string.H0;

    public static int stringIdI = R.string.I;

    public static int stringIdI0 = R.string.I0;

    public static int stringIdJ = R.string.J;

    public static int stringIdJ0 = R.string.J0;

    public static int stringIdK = R.string.K;

    public static int stringIdK0 = R.string.K0;

    public static int stringIdL = R.string.L;

    public static int stringIdM = R.string.M;

    public static int stringIdN = R.string.N;

    public static int stringIdO = R.string.O;

    public static int stringIdP = R.string.P;

    public static int stringIdQ = R.string.Q;

    public static int stringIdR = R.string.R;

    public static int stringIdS = R.string.S;

    public static int stringIdT = R.string.T;

    public static int stringIdU = R.string.U;

    public static int stringIdV = R.string.V;

    public static int stringIdW = R.string.W;

    public static int stringIdX = R.string.X;

    public static int stringIdY = R.string.Y;

    public static int stringIdZ = R.string.Z;

    public static int stringIdLowerA = R.string.a;

    public static int stringIdLowerA0 = R.string.a0;

    public static int stringIdLowerB = R.string.b;

    public static int stringIdLowerB0 = R.string.b0;

    public static int stringIdLowerC = R.string.c;

    public static int stringIdLowerC0 = R.string.c0;

    public static int stringIdLowerD = R.string.d;

    public static int stringIdLowerD0 = R.string.d0;

    public static int stringIdLowerE = R.string.e;

    public static int stringIdLowerE0 = R.string.e0;

    public static int stringIdLowerF = R.string.f;

    public static int stringIdLowerF0 = R.string.f0;

    public static int stringIdLowerG = R.string.g;

    public static int stringIdLowerG0 = R.string.g0;

    public static int stringIdLowerH = R.string.h;

    public static int stringIdLowerH0 = R.string.h0;

    public static int stringIdLowerI = R.string.i;

    public static int stringIdLowerI0 = R.string.i0;

    public static int stringIdLowerJ = R.string.j;

    public static int stringIdLowerJ0 = R.string.j0;

    public static int stringIdLowerK = R.string.k;

    public static int stringIdLowerK0 = R.string.k0;

    public static int stringIdLowerL = R.string.l;

    public static int stringIdLowerL0 = R.string.l0;

    public static int stringIdLowerM = R.string.m;

    public static int stringIdLowerM0 = R.string.m0;

    public static int stringIdLowerN = R.string.n;

    public static int stringIdLowerN0 = R.string.n0;

    public static int stringIdLowerO = R.string.o;

    public static int stringIdLowerO0 = R.string.o0;

    public static int stringIdLowerP = R.string.p;

    public static int stringIdLowerP0 = R.string.p0;

    public static int stringIdLowerQ = R.string.q;

    public static int stringIdLowerQ0 = R.string.q0;

    public static int stringIdLowerR = R.string.r;

    public static int stringIdLowerR0 = R.string.r0;

    public static int stringIdLowerS = R.string.s;

    public static int stringIdLowerS0 = R.string.s0;

    public static int stringIdLowerT = R.string.t;

    public static int stringIdLowerT0 = R.string.t0;

    public static int stringIdLowerU = R.string.u;

    public static int stringIdLowerU0 = R.string.u0;

    public static int stringIdLowerV = R.string.v;

    public static int stringIdLowerV0 = R.string.v0;

    public static int stringIdLowerW = R.string.w;

    public static int stringIdLowerW0 = R.string.w0;

    public static int stringIdLowerX = R.string.x;

    public static int stringIdLowerX0 = R.string.x0;

    public static int stringIdLowerY = R.string.y;

    public static int stringIdLowerY0 = R.string.y0;

    public static int stringIdLowerZ = R.string.z;

    public static int stringIdLowerZ0 = R.string.z0;
}
