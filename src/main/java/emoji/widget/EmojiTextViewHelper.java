/*
 * Keeps a TextView's input filters and transformation method in step with an emoji-enabled flag.
 * It adds or removes an EmojiInputFilter and wraps or unwraps an EmojiTransformationMethod. The
 * constructor picks one of two strategies: EmojiTextViewImpl always acts, while
 * EmojiTextViewDisabled forwards to its own EmojiTextViewImpl only when EmojiCompat is configured
 * and otherwise leaves filters and transformation unchanged. updateEnabled stores the flag and
 * then reapplies both the transformation and the filters to the view. wrapFilters and
 * wrapTransformation only return new values, which the caller must set on the view.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import z.h_2;

/**
 * Helper class for TextView to facilitate emoji conversion
 */
public final class EmojiTextViewHelper {

  private final TextViewHelperBase helper;

  public EmojiTextViewHelper(TextView textView, boolean emojiEnabled) {
    h_2.h(textView, "textView cannot be null");

    // A false emojiEnabled selects the configuration-gated strategy; in both cases the inner
    // EmojiTextViewImpl starts with its flag set to true.
    if (!emojiEnabled) {
      helper = new EmojiTextViewDisabled(textView);
    } else {
      helper = new EmojiTextViewImpl(textView);
    }
  }

  public InputFilter[] wrapFilters(InputFilter[] filters) {
    return helper.wrapFilters(filters);
  }

  public boolean isEnabled() {
    return helper.isEnabled();
  }

  public void setEnabledFlag(boolean enabled) {
    helper.setEnabledFlag(enabled);
  }

  public void updateEnabled(final boolean enabled) {
    helper.updateEnabled(enabled);
  }

  public TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
    return helper.wrapTransformation(transformationMethod);
  }

  private static class EmojiTextViewImpl extends TextViewHelperBase {

    private final TextView textView;
    private boolean enabled;
    private final EmojiInputFilter inputFilter;

    EmojiTextViewImpl(TextView textView) {
      this.textView = textView;
      this.enabled = true;
      // One filter instance per helper lets addFilter detect it by identity.
      this.inputFilter = new EmojiInputFilter(textView);
    }

    private InputFilter[] addFilter(InputFilter[] filters) {
      // An identity match means this helper's own filter is already installed, so the same array
      // is returned and no duplicate is appended.
      for (InputFilter filter : filters) {
        if (filter == inputFilter) {
          return filters;
        }
      }
      // Otherwise a copy one element longer is made with the filter last. For example, two filters
      // become three with inputFilter at index 2, and the caller's array is left unchanged.
      InputFilter[] newArray = new InputFilter[filters.length + 1];
      System.arraycopy(filters, 0, newArray, 0, filters.length);
      newArray[filters.length] = inputFilter;
      return newArray;
    }

    private SparseArray findEmojiFilters(InputFilter[] filters) {
      SparseArray indicesFound = new SparseArray(1);
      for (int i = 0; i < filters.length; ++i) {
        // Any EmojiInputFilter counts, not only this helper's, so removal also strips emoji
        // filters from other helpers.
        if (filters[i] instanceof EmojiInputFilter) {
          indicesFound.put(i, filters[i]);
        }
      }
      return indicesFound;
    }

    private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
      // if we correctly add filters without duplication, we'll never find more than one
      SparseArray indicesFound = findEmojiFilters(filters);
      if (indicesFound.size() == 0) {
        return filters;
      }
      int oldLength = filters.length;
      // The result is shorter by the number of matches and keeps the order of the rest. For
      // example, [A, E, B] with E at index 1 gives [A, B].
      InputFilter[] newFilters = new InputFilter[filters.length - indicesFound.size()];
      int indexToCopy = 0;
      for (int i = 0; i < oldLength; ++i) {
        // indexOfKey is negative for an index not recorded as an emoji filter, and those are the
        // filters kept.
        if (indicesFound.indexOfKey(i) < 0) {
          newFilters[indexToCopy] = filters[i];
          indexToCopy++;
        }
      }
      return newFilters;
    }

    private TransformationMethod unwrapTransformation(
      final TransformationMethod transformationMethod) {
      if (transformationMethod instanceof EmojiTransformationMethod) {
        // Unwrapping returns whatever method the EmojiTransformationMethod reports through unwrap.
        return ((EmojiTransformationMethod) transformationMethod).unwrap();
      }
      return transformationMethod;
    }

    private void updateFilters() {
      final InputFilter[] filters = textView.getFilters();
      // Reading the filters and writing them back lets wrapFilters add or remove the emoji filter
      // according to the current flag.
      textView.setFilters(wrapFilters(filters));
    }

    private TransformationMethod wrapMethod(
      final TransformationMethod transformationMethod) {
      if (transformationMethod instanceof EmojiTransformationMethod) {
        return transformationMethod;
      } else if (transformationMethod instanceof PasswordTransformationMethod) {
        return transformationMethod;
      }
      return new EmojiTransformationMethod(
        transformationMethod
      );
    }

    @Override
    InputFilter[] wrapFilters(InputFilter[] filters) {
      if (!enabled) {
        return removeEmojiFilters(filters);
      }
      return addFilter(filters);
    }

    @Override
    public boolean isEnabled() {
      return enabled;
    }

    @Override
    void setEnabledFlag(boolean enabled) {
      // Only true has an effect, by reapplying the transformation. false neither stores the flag
      // nor unwraps anything.
      if (enabled) {
        updateTransformation();
      }
    }

    @Override
    void updateEnabled(final boolean enabled) {
      // The flag must be stored before both updates, because each of them reads it.
      this.enabled = enabled;
      updateTransformation();
      updateFilters();
    }

    @Override
    TransformationMethod wrapTransformation(
      final TransformationMethod transformationMethod) {
      if (enabled) {
        return wrapMethod(transformationMethod);
      }
      return unwrapTransformation(transformationMethod);
    }

    /**
     * Stores the flag without touching the view, so that once EmojiCompat is configured later
     * calls see the right value.
     */
    void setEnabledOnly(boolean enabled) {
      this.enabled = enabled;
    }

    void updateTransformation() {
      // Whether the method is wrapped or unwrapped depends on the flag at the moment of the call.
      final TransformationMethod tm = wrapTransformation(textView.getTransformationMethod());
      textView.setTransformationMethod(tm);
    }
  }

  private static class EmojiTextViewDisabled extends TextViewHelperBase {

    private final EmojiTextViewImpl impl;

    EmojiTextViewDisabled(TextView textView) {
      impl = new EmojiTextViewImpl(textView);
    }

    /**
     * Checked on every call, so the helper starts acting as soon as EmojiCompat becomes
     * configured.
     */
    private boolean isNotConfigured() {
      return !EmojiCompat.isConfigured();
    }

    @Override
    InputFilter[] wrapFilters(InputFilter[] filters) {
      if (isNotConfigured()) {
        return filters;
      }
      return impl.wrapFilters(filters);
    }

    @Override
    public boolean isEnabled() {
      // isEnabled is answered from the inner flag even while EmojiCompat is not configured.
      return impl.isEnabled();
    }

    @Override
    void setEnabledFlag(boolean enabledFlag) {
      if (isNotConfigured()) {
        return;
      }
      impl.setEnabledFlag(enabledFlag);
    }

    @Override
    void updateEnabled(boolean enabled) {
      if (isNotConfigured()) {
        // The flag is recorded so isEnabled and later calls reflect it, but the view itself is not
        // changed.
        impl.setEnabledOnly(enabled);
        return;
      }
      impl.updateEnabled(enabled);
    }

    @Override
    TransformationMethod wrapTransformation(TransformationMethod method) {
      if (isNotConfigured()) {
        return method;
      }
      return impl.wrapTransformation(method);
    }
  }

  /**
   * Base implementation for functions of TextViewHelper.
   */
  abstract static class TextViewHelperBase {

    /**
     * Adds the emoji filter when enabled, removes it otherwise, and returns the filters.
     */
    abstract InputFilter[] wrapFilters(InputFilter[] filters);

    /**
     * Returns whether emoji processing is enabled for the view.
     */
    public abstract boolean isEnabled();

    /**
     * Updates the transformation method when the flag is set.
     */
    abstract void setEnabledFlag(boolean enabledFlag);

    /**
     * Update the enable status and update transformation method and filters
     */
    abstract void updateEnabled(boolean enabled);

    /**
     * Wraps or unwraps the EmojiTransformationMethod depending on the enabled status
     */
    abstract TransformationMethod wrapTransformation(TransformationMethod method);
  }

}
