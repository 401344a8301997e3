/*
 * Runs EmojiCompat processing from onTextChanged on text typed into an EditText, covering only the
 * newly changed range. While EmojiCompat has not finished loading, it registers an
 * EmojiSpanWatcher callback that processes the whole editable once loading completes, keeping the
 * selection. setEnabled turns processing on and off and, when turning it on, processes the current
 * text if the load state is already 1.
 */
package emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher
  implements TextWatcher {

  private final EditText editText;
  private final boolean strict;
  private boolean enabled;
  private int maxLength=Integer.MAX_VALUE;
  private int minLength=0;
  private EmojiCompat.InitCallback spanWatcher;

  EmojiTextWatcher(EditText aEditText, boolean aEnabled) {
    editText=aEditText;
    // The constructor's flag is kept as strict, while enabled always starts as true.
    strict=aEnabled;
    enabled=true;
  }

  static void processEditText(EditText aEditText, int aState) {
    // Only load state 1 processes anything. A null view, such as one from a cleared weak
    // reference, and a detached view are both skipped.
    if (aState == 1 && aEditText != null && aEditText.isAttachedToWindow()) {
      int tSelStart;
      int tSelEnd;
      Editable tEditable;

      tEditable=aEditText.getEditableText();
      // The selection is captured before the editable is processed and passed to updateSelection
      // afterwards.
      tSelStart=Selection.getSelectionStart(tEditable);
      tSelEnd=Selection.getSelectionEnd(tEditable);
      EmojiCompat.get()
        .o(
          tEditable);
      EmojiInputFilter.updateSelection(tEditable,
        tSelStart,
        tSelEnd);
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

  @Override
  public void beforeTextChanged(
    CharSequence s,
    int start,
    int count,
    int after) {
  }

  public void setEnabled(boolean aEnabled) {
    if (enabled != aEnabled) {
      if (spanWatcher != null) EmojiCompat.get()
        .t(
          spanWatcher);
      enabled=aEnabled;
      if (aEnabled) processEditText(editText,
        EmojiCompat.get()
          .d());
    }
  }

  @Override
  public void onTextChanged(CharSequence aCharsSeq, int aStart, int aBefore, int aCount) {
    Spannable tNode;
    int loadState;

    // Don't edit the preview in editor mode
    tNode=null;
    // Only edits that do not shrink the text are processed: replacing 2 characters with 3
    // qualifies, but deleting 1 does not. Edit-mode previews and watchers that skip processing are
    // left alone.
    if (!editText.isInEditMode()) if (!shouldSkipProcessing()) if (aBefore <= aCount) {
      if (aCharsSeq instanceof Spannable) tNode=(Spannable) aCharsSeq;
      else tNode=null;
    }
    // Load state 1 processes the text at once; states 0 and 3 wait for the callback.
    if (tNode != null) if ((loadState=EmojiCompat.get()
      .d()) != 1) switch (loadState) {
      // State 2 neither processes nor registers anything. In state 1 the else branch processes
      // from aStart to aStart + aCount, so 3 characters typed at 10 cover 10 to 13.
      case 2:
        return;
      case 3:
      case 0:
        // States 3 and 0 register the span watcher through s and then fall through to the default
        // break, leaving the text unprocessed for now.
        EmojiCompat.get()
          .s(
            getSpanWatcher());
      default:
        break;
    } else EmojiCompat.get()
      .process(
        tNode,
        aStart,
        aStart + aCount,
        maxLength,
        minLength);
  }

  private boolean shouldSkipProcessing() {
    // Processing is skipped when disabled, or when the watcher is not strict and EmojiCompat is
    // not configured. A strict watcher proceeds whatever the configuration.
    return !enabled || (!strict && !EmojiCompat.isConfigured());
  }

  private EmojiCompat.InitCallback getSpanWatcher() {
    // A single watcher is created and reused, so repeated waits register the same object.
    if (spanWatcher == null) spanWatcher=new EmojiSpanWatcher(editText);

    return spanWatcher;
  }

  private static class EmojiSpanWatcher
    extends EmojiCompat.InitCallback {

    private final Reference reference;

    EmojiSpanWatcher(EditText aEditText) {
      // Holding the EditText weakly keeps a pending callback from keeping the view reachable; a
      // cleared reference yields null, which processEditText ignores.
      reference=new WeakReference(aEditText);
    }

    @Override
    public void onInitialized() {
      super.onInitialized();
      // State 1 is passed because this callback runs only once loading has finished.
      EmojiTextWatcher.processEditText(
        (EditText) reference.get(),
        1);
    }
  }

}
