/*
 * A side-menu row with a title, plus an icon and a background image inside an image container. The
 * child views are looked up once in onFinishInflate and the setters write straight to them, so the
 * setters must be called after inflation.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SideMenuElement extends LinearLayout
  {
  private TextView titleView;
  private View container;
  private ImageView iconView;
  private ImageView backgroundView;

  public ImageView getBackgroundImageView()
    {
    return backgroundView;
    }

  public ImageView getIconImageView()
    {
    return iconView;
    }

  public SideMenuElement(
    Context context,
    AttributeSet attrs)
    {
    super(context, attrs);
    }

  @Override
  protected void onFinishInflate()
    {
    super.onFinishInflate();

    titleView = findViewById(ResourceIdsPrimary.menuElementTitle);
    container = findViewById(ResourceIdsPrimary.menuElementImageContainer);

    // The icon and background are looked up only inside the container, so their setters and
    // getters need that container in the layout.
    if (container != null)
      {
      iconView = container.findViewById(ResourceIdsPrimary.menuElementIcon);
      backgroundView = container.findViewById(ResourceIdsPrimary.menuElementBackground);
      }
    }

  public void setBackgroundImage(final Bitmap bitmap)
    {
    backgroundView.setImageBitmap(bitmap);
    }

  public void setIconImage(final Bitmap bitmap)
    {
    iconView.setImageBitmap(bitmap);
    }

  public void setText(CharSequence text)
    {
    titleView.setText(text);
    }

  public void setText(int resId)
    {
    titleView.setText(resId);
    }

  public void setBackgroundImage(int resId)
    {
    backgroundView.setImageResource(resId);
    }

  public void setIconImage(int resId)
    {
    iconView.setImageResource(resId);
    }
  }
