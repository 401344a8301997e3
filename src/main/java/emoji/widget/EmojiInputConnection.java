/*
 * Wraps an editor's InputConnection so that delete-surrounding-text requests go first to
 * EmojiCompat, which can remove a whole emoji. A request reaches the wrapped connection only when
 * EmojiCompat reports that nothing was deleted. The character-count and code-point variants share
 * this path and differ only in the inCodePoints flag. The constructor also lets EmojiCompat update
 * the EditorInfo when it is configured.
 */
package emoji.widget;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * An InputConnectionWrapper that lets emoji handling take part in deleting surrounding text.
 */
final class EmojiInputConnection extends InputConnectionWrapper {

  private final TextView textView;
  private final EmojiDeleteHelper deleteHelper;

  EmojiInputConnection(
    TextView textView,
    InputConnection ic,
    EditorInfo outAttrs
  ) {
    // The default EmojiDeleteHelper calls EmojiCompat directly; the four-argument constructor
    // accepts any helper instance.
    this(textView, ic, outAttrs, new EmojiDeleteHelper());
  }

  EmojiInputConnection(
    TextView textView,
    InputConnection ic,
    EditorInfo outAttrs,
    EmojiDeleteHelper deleteHelper
  ) {
    // Passing false means setTarget cannot later replace the wrapped connection.
    super(ic, false);
    this.textView = textView;
    this.deleteHelper = deleteHelper;
    deleteHelper.updateEditorInfo(outAttrs);
  }

  private Editable getEditable() {
    // The editable is read on each call, so deletion always sees the view's current text.
    return textView.getEditableText();
  }

  @Override
  public boolean deleteSurroundingText(int beforeLength, int afterLength) {
    final boolean hasDeleted = deleteHelper.deleteSurrounding(this, getEditable(), beforeLength,
        afterLength, false);
    if (hasDeleted) {
      return true;
    }
    return super.deleteSurroundingText(beforeLength, afterLength);
  }

  @Override
  public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
    final boolean hasDeleted = deleteHelper.deleteSurrounding(this, getEditable(), beforeLength,
        afterLength, true);
    if (hasDeleted) {
      return true;
    }
    return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
  }

  public static class EmojiDeleteHelper {

    public boolean deleteSurrounding(
      InputConnection inputConnection,
      Editable editable,
      int from,
      int to,
      boolean inCodePoints) {
      return EmojiCompat.handleDeleteSurroundingText(inputConnection,
        editable,
        from, to, inCodePoints);
    }

    public void updateEditorInfo(EditorInfo editorInfo) {
      // Without a configured EmojiCompat the EditorInfo is left as the editor set it, and
      // EmojiCompat.get is not called.
      if (EmojiCompat.isConfigured()) {
        EmojiCompat.get().updateEditorInfo(editorInfo);
      }
    }

  }

}
