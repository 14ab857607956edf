/*
 * Adds two calls to a material text field that set or clear its right-hand compound drawable. The
 * left, top and bottom drawables stay in place.
 */
package cca.mychaplain.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import cca.mychaplain.R;

/**
 * A text field that can show a "valid" mark at its right end.
 */
public class AuthEditText extends TextInputEditText {

    public AuthEditText(Context context) {
        super(context);
    }

    public AuthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void okRightIcon() {
        setRightIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_valid));
    }

    public void hideRightIcon() {
        setRightIcon(null);
    }

    /**
     * Reads the current drawables first (left, top, right, bottom) and writes them back with only
     * index 2 replaced. Passing null removes the right-hand icon.
     */
    private void setRightIcon(Drawable icon) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], icon, drawables[3]);
    }
}
