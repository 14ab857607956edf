/*
 * Attached as a TextWatcher, it trims the text after each edit; only afterTextChanged does any
 * work.
 */
package cca.mychaplain.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText's text to at most maxLines lines: whatever follows the last allowed line is
 * cut off.
 */
public class EditTextLinesLimiter implements TextWatcher {

    private final EditText editText;
    private final int maxLines;

    public EditTextLinesLimiter(EditText editText, int maxLines) {
        this.editText = editText;
        this.maxLines = maxLines;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int lines = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n' && ++lines > maxLines) {
                s.delete(i, s.length());
                editText.setSelection(s.length());
                return;
            }
        }
    }
}
