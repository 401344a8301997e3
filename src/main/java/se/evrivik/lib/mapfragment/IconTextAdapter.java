/*
 * Shows list items with a leading icon beside their text. ArrayAdapter builds each row and fills
 * its text from the item's toString. The adapter then reads an icon from the item's IconProvider
 * and sets it as the start compound drawable of the row's TextView. IconDrawableItem is a provider
 * that builds a tinted, sized drawable once, in its constructor, so the adapter can use that
 * drawable as given.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import logging.Logger2;

public class IconTextAdapter extends ArrayAdapter
  {
  private int mIconPadding;
  private int mTextViewId;

  public IconTextAdapter(
    final Context context,
    int resource, int textViewId, int iconPadding,
    IconProvider[] objects)
    {
    super(context, resource, textViewId, objects);
    mTextViewId = textViewId;
    setIconPadding(iconPadding);
    }

  /**
   * Takes a dimension resource ID, not pixels. A value of 0 selects the default padding resource,
   * and the chosen resource is then converted to a pixel offset.
   */
  private void setIconPadding(int dimenResId)
    {
    if (dimenResId == 0)
      dimenResId = DimenRes.defaultIconPadding;

    mIconPadding = getContext().getResources()
      .getDimensionPixelOffset(dimenResId);
    }

  @Override
  public View getView(int position, View convertView,
    ViewGroup parent)
    {
    View view = super.getView(position, convertView, parent);
    IconProvider iconProvider = (IconProvider) getItem(position);

    // Rows whose item has neither a drawable nor a resource ID are returned without touching their
    // compound drawables.
    if (iconProvider.getDrawable() != null ||
      iconProvider.getIconResId() != 0)
      {
      TextView tv = null;

      // With a text view ID the icon goes on that child view. Without one, the row itself must be
      // the TextView.
      if (mTextViewId != 0)
        tv = view.findViewById(mTextViewId);
      else if (view instanceof TextView)
        tv = (TextView) view;

      if (tv != null)
        {
        Drawable icon = iconProvider.getDrawable();

        // A ready drawable is set without changing its bounds, so it must already have bounds, as
        // IconDrawableItem gives it. A resource ID is instead sized to its intrinsic bounds.
        if (icon != null)
          tv.setCompoundDrawablesRelative(icon, null, null, null);
        else
          tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
            iconProvider.getIconResId(), 0, 0, 0);

        tv.setCompoundDrawablePadding(mIconPadding);
        }
      else
        {
        Logger2.warn("TextView could not be found");
        }
      }

    return view;
    }

  public static class IconDrawableItem implements IconProvider
    {
    private final String mLabel;
    private final Drawable mIcon;

    public Drawable getDrawable()
      {
      return mIcon;
      }

    public int getIconResId()
      {
      return 0;
      }

    @Override
    public String toString()
      {
      return mLabel;
      }

    public IconDrawableItem(
      final String label,
      int iconResId,
      final Resources res,
      int color)
      {
      mLabel = label;
      Drawable drawable = null;

      try
        {
        drawable = ResourcesCompat.getDrawable(res, iconResId, null);

        if (drawable != null)
          {
          int width = res.getDimensionPixelSize(DimenRes.iconWidth);
          int height = res.getDimensionPixelSize(DimenRes.iconHeight);
          // The drawable is mutated before tinting so the tint is not shared with other drawables
          // loaded from the same resource.
          drawable.mutate();
          DrawableCompat.setTint(drawable, color);
          drawable.setBounds(new Rect(0, 0, width, height));
          }
        }
      catch (Exception e)
        {
        Logger2.error("Could not get icon drawable from iconResId: " +
          iconResId, e);
        }

      // If loading fails or the resource yields no drawable, mIcon stays null and getIconResId
      // returns 0, so the adapter shows no icon for this item.
      mIcon = drawable;
      }
    }
  }
