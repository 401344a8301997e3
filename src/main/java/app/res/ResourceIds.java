/*
 * Holds one public, mutable static resource id that code reads.
 */
package app.res;

/**
 * {@code ResourceIds} holds a resource id that is referred to from code.
 */
public abstract class ResourceIds {

	public static int resourceId = 2131886111;

}
