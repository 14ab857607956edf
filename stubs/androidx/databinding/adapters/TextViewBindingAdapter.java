// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter of the data binding runtime
// (not served): sets a TextView's text only when it differs, reads it back as a String, and
// installs the text watcher that reports edits to the two-way binding.
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class TextViewBindingAdapter {
    /** The watcher each view got from setTextWatcher, so a second call replaces it. */
    private static final Map<TextView, WeakReference<TextWatcher>> sWatchers = new WeakHashMap<>();

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface OnTextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }

    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        // Only the characters are compared, through TextUtils.equals. So in this stub a Spanned
        // text that differs from the shown one only in its spans is not set. The library's adapter
        // compares Spanned text with equals, and it sets the text when only the spans change.
        if (text == null ? oldText.length() == 0 : TextUtils.equals(text, oldText)) {
            return;
        }
        view.setText(text);
    }

    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    public static void setTextWatcher(TextView view, final BeforeTextChanged before,
            final OnTextChanged on, final AfterTextChanged after,
            final InverseBindingListener textAttrChanged) {
        TextWatcher watcher = null;
        if (before != null || on != null || after != null || textAttrChanged != null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int a) {
                    if (before != null) {
                        before.beforeTextChanged(s, start, count, a);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int b, int count) {
                    if (on != null) {
                        on.onTextChanged(s, start, b, count);
                    }
                    if (textAttrChanged != null) {
                        textAttrChanged.onChange();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (after != null) {
                        after.afterTextChanged(s);
                    }
                }
            };
        }
        synchronized (sWatchers) {
            WeakReference<TextWatcher> old = sWatchers.remove(view);
            if (old != null && old.get() != null) {
                view.removeTextChangedListener(old.get());
            }
            if (watcher != null) {
                view.addTextChangedListener(watcher);
                sWatchers.put(view, new WeakReference<>(watcher));
            }
        }
    }
}
