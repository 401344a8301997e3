package se.evrivik.lib.mapfragment;

public abstract class ResourceIdsSecondary
    {
    public static int resIdLowerA = 2131427374;
    public static int resIdLowerB = 2131427375;
    public static int resIdLowerC = 2131427378;
    public static int resIdLowerD = 2131427379;

    public ResourceIdsSecondary()
        {
        }
    }
