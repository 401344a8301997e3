/*
 * Stand-in for the chart library's text annotation (the library is served by no registry), written
 * from the calls of PowerUsageChartFragment: a text placed at (X1, Y1).
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;
import android.widget.TextView;

import app.render.TextStyle;

public class TextAnnotation extends l_2
{
    private final TextView textView;

    public TextAnnotation(Context context)
    {
        super(context);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFontStyle(TextStyle style)
    {
        style.applyToView(textView);
    }

    public void setText(CharSequence text)
    {
        textView.setText(text);
    }
}
