package se.evrivik.lib.ev_charger;

public abstract class ViewIds {

    public static int viewIdA = R.id.A;

    public static int viewIdA0 = R.id.A0;

    public static int viewIdB = R.id.B;

    public static int viewIdB0 = R.id.B0;

    public static int viewIdC = R.id.C;

    public static int viewIdC0 = R.id.C0;

    public static int viewIdD = R.id.D;

    public static int viewIdD0 = R.id.D0;

    public static int viewIdE = R.id.E;

    public static int viewIdE0 = R.id.E0;

    public static int viewIdF = R.id.F;

    public static int viewIdF0 = R.id.F0;

    public static int viewIdG = R.id.G;

    public static int viewIdG0 = R.id.G0;

    public static int viewIdH = R.id.H;

    public static int viewIdH0 = R.id.H0;

    public static int viewIdI = R.id.I;

    public static int viewIdI0 = R.id.I0;

    public static int viewIdJ = R.id.J;

    public static int viewIdJ0 = R.id.J0;

    public static int viewIdK = R.id.K;

    public static int viewIdK0 = R.id.K0;

    public static int viewIdL = R.id.L;

    public static int viewIdL0 = R.id.L0;

    public static int viewIdM = R.id.M;

    public static int viewIdM0 = R.id.M0;

    public static int viewIdN = R.id.N;

    public static int viewIdN0 = R.id.N0;

    public static int viewIdO = R.id.O;

    public static int viewIdO0 = R.id.O0;

    public static int viewIdP = R.id.P;

    public static int viewIdQ = R.id.Q;

    public static int viewIdR = R.id.R;

    public static int viewIdS = R.id.S;

    public static int viewIdT = R.id.T;

    public static int viewIdU = R.id.U;

    public static int viewIdV = R.id.V;

    public static int viewIdW = R.id.W;

    public static int viewIdX = R.id.X;

    public static int viewIdY = R.id.Y;

    public static int viewIdZ = R.id.Z;

    public static int viewIdLowerA = R.id.a;

    public static int viewIdLowerA0 = R.id.a0;

    public static int viewIdLowerB = R.id.b;

    public static int viewIdLowerB0 = R.id.b0;

    public static int viewIdLowerC = R.id.c;

    public static int viewIdLowerC0 = R.id.c0;

    public static int viewIdLowerD = R.id.d;

    public static int viewIdLowerD0 = R.id.d0;

    public static int viewIdLowerE = R.id.e;

    public static int viewIdLowerE0 = R.id.e0;

    public static int viewIdLowerF = R.id.f;

    public static int viewIdLowerF0 = R.id.f0;

    public static int viewIdLowerG = R.id.g;

    public static int viewIdLowerG0 = R.id.g0;

    public static int viewIdLowerH = R.id.h;

    public static int viewIdLowerH0 = R.id.h0;

    public static int viewIdLowerI = R.id.i;

    public static int viewIdLowerI0 = R.id.i0;

    public static int viewIdLowerJ = R.id.j;

    public static int viewIdLowerJ0 = R.id.j0;

    public static int viewIdLowerK = R.id.k;

    public static int viewIdLowerK0 = R.id.k0;

    public static int viewIdLowerL = R.id.l;

    public static int viewIdLowerL0 = R.id.l0;

    public static int viewIdLowerM = R.id.m;

    public static int viewIdLowerM0 = R.id.m0;

    public static int viewIdLowerN = R.id.n;

    public static int viewIdLowerN0 = R.id.n0;

    public static int viewIdLowerO = R.id.o;

    public static int viewIdLowerO0 = R.id.o0;

    public static int viewIdLowerP = R.id.p;

    public static int viewIdLowerP0 = R.id.p0;

    public static int viewIdLowerQ = R.id.q;

    public static int viewIdLowerQ0 = R.id.q0;

    public static int viewIdLowerR = R.id.r;

    public static int viewIdLowerR0 = R.id.r0;

    public static int viewIdLowerS = R.id.s;

    public static int viewIdLowerS0 = R.id.s0;

    public static int viewIdLowerT = R.id.t;

    public static int viewIdLowerT0 = R.id.t0;

    public static int viewIdLowerU = R.id.u;

    public static int viewIdLowerU0 = R.id.u0;

    public static int viewIdLowerV = R.id.v;

    public static int viewIdLowerV0 = R.id.v0;

    public static int viewIdLowerW = R.id.w;

    public static int viewIdLowerW0 = R.id.w0;

    public static int viewIdLowerX = R.id.x;

    public static int viewIdLowerX0 = R.id.x0;

    public static int viewIdLowerY = R.id.y;

    public static int viewIdLowerY0 = R.id.y0;

    public static int viewIdLowerZ = R.id.z;

    public static int viewIdLowerZ0 = R.id.z0;
}
