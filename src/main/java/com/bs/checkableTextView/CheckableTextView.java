/*
 * Adds a checked flag to a TextView so that drawable selectors can react to it. setChecked and
 * toggle change the flag and ask for a fresh drawable state. onCreateDrawableState then builds
 * that state with state_checked merged in.
 */
package com.bs.checkableTextView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * 可选中的TextView：选中时带 state_checked 状态。
 * A background or text colour selector given in the layout follows the checked state; with no
 * background in the layout, a checked view gets a light blue background.
 */
public class CheckableTextView extends TextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private boolean mChecked = false;

    public CheckableTextView(Context context) {
        this(context, null);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            StateListDrawable background = new StateListDrawable();
            // The checked entry must come first, because StateListDrawable takes the first
            // matching set and the empty set matches every state.
            background.addState(CHECKED_STATE_SET, new ColorDrawable(0xFFBBDEFB));
            background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            setBackground(background);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value skips the drawable refresh.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
