package com.bs.TitleBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bskp.R;

/**
 * 统一标题栏：左边返回图标，中间标题。
 * Built in code, no layout file. The title comes from app:barTitle in the layout.
 */
public class CustomTitleBar extends LinearLayout {

    private ImageView leftIcon;
    private TextView titleView;

    public CustomTitleBar(Context context) {
        this(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        // super applies the layout's attributes, background included, before the check below.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background given in the layout wins; otherwise the bar is blue.
        if (getBackground() == null) {
            setBackgroundColor(0xFF1E88E5);
        }
        // 48 dp in pixels, e.g. 96 px at density 2.0; it sets the icon's box and the title's
        // height.
        int size = (int) (48 * getResources().getDisplayMetrics().density);

        //返回图标
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.titlebar_back);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setContentDescription(context.getString(R.string.titlebar_back));
        addView(leftIcon, new LayoutParams(size, size));

        //标题; the right padding matches the icon so the text sits in the middle of the bar
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setPadding(0, 0, size, 0);
        // Width 0 with weight 1: the title takes all the width the icon leaves.
        addView(titleView, new LayoutParams(0, size, 1));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
            // getString gives null when barTitle is not set, and the title stays empty.
            titleView.setText(a.getString(R.styleable.CustomTitleBar_barTitle));
            // After recycle the TypedArray must not be read again.
            a.recycle();
        }
    }

    // 左按钮 接口
    public void setLeftIconOnClickListener(View.OnClickListener listener) {
        // Until a screen sets a listener, the back icon does nothing.
        leftIcon.setOnClickListener(listener);
    }
}
