/*
 * Attaches emoji handling to an EditText. The constructor registers an EmojiTextWatcher and
 * installs the EmojiEditableFactory, and the wrap methods decorate the key listener and input
 * connection the view hands out. The public methods only forward to an EditTextHelperImpl held as
 * an EditTextHelperBase. The boolean passed in becomes the watcher's strict flag, which lets it
 * process text even when EmojiCompat is not configured.
 */
package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import z.h_2;

public final class EmojiEditTextHelper {

  private final EditTextHelperBase helper;

  private int maxLength=Integer.MAX_VALUE;

  private int minLength=0;

  public EmojiEditTextHelper(
    EditText aEditText,
    boolean aLegacy
  ) {
    h_2.h(
      aEditText,
      "editText cannot be null"
    );
    helper=new EditTextHelperImpl(aEditText,
      aLegacy);
  }

  public KeyListener wrapKeyListener(KeyListener keyListener) {
    return helper.wrapKeyListener(keyListener);
  }

  public InputConnection wrapInputConnection(
    InputConnection aInputConnection,
    EditorInfo aOutAttrs
  ) {
    // A null connection is returned as null instead of being wrapped.
    if (aInputConnection == null) return null;

    return helper.wrapInputConnection(aInputConnection,
      aOutAttrs);
  }

  public void setEnabled(boolean aEnabled) {
    helper.setEnabled(aEnabled);
  }

  private static class EditTextHelperImpl
    extends EditTextHelperBase {

    private final EditText editText;
    private final EmojiTextWatcher textWatcher;

    EditTextHelperImpl(
      EditText aEditText,
      boolean aEnabled
    ) {
      editText=aEditText;
      textWatcher=new EmojiTextWatcher(aEditText,
        aEnabled);
      aEditText.addTextChangedListener(textWatcher);
      aEditText.setEditableFactory(
        EmojiEditableFactory.getInstance());
    }

    @Override
    KeyListener wrapKeyListener(KeyListener aKeyListener) {
      // An EmojiKeyListener is returned as is, so repeated wrapping never nests listeners.
      // NumberKeyListener instances are also left unwrapped, and null stays null.
      if (aKeyListener instanceof EmojiKeyListener) return aKeyListener;
      if (aKeyListener == null) return null;
      if (aKeyListener instanceof NumberKeyListener) return aKeyListener;

      return new EmojiKeyListener(
        aKeyListener
      );
    }

    @Override
    InputConnection wrapInputConnection(
      InputConnection aInputConnection,
      EditorInfo aOutAttrs) {
      // An already wrapped connection is returned unchanged, so wrapping twice still gives a
      // single layer.
      if (aInputConnection instanceof EmojiInputConnection) return aInputConnection;

      return new EmojiInputConnection(
        editText,
        aInputConnection,
        aOutAttrs
      );
    }

    @Override
    void setEnabled(boolean aEnabled) {
      // Only the text watcher changes; the key listener and input connection stay wrapped.
      textWatcher.setEnabled(aEnabled);
    }
  }

  abstract static class EditTextHelperBase {

    abstract KeyListener wrapKeyListener(KeyListener aKeyListener);

    abstract InputConnection wrapInputConnection(
      InputConnection aInputConnection,
      EditorInfo aOutAttrs);

    abstract void setEnabled(boolean aEnabled);
  }

}
