/*
 * Supplies a list item's icon as either a ready drawable or a resource ID.
 */
package se.evrivik.lib.mapfragment;

import android.graphics.drawable.Drawable;

public interface IconProvider
  {
  Drawable getDrawable();
  int getIconResId();
  }
