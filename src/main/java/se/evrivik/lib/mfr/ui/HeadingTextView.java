/*
 * Text view that marks itself as an accessibility heading as soon as it is constructed from XML,
 * so screen readers can move to it by heading.
 */
package se.evrivik.lib.mfr.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

/**  * A heading text view has a heading role
 */
public class HeadingTextView extends AppCompatTextView {

    public HeadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableAccessibilityHeading();
    }

    private void enableAccessibilityHeading() {
        ViewCompat.setAccessibilityHeading(this, true);
    }
}
