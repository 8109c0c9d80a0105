/*
 * A settings-style row: a left label with an optional icon before it, an optional text and icon on
 * the right, and an optional line along the bottom. Each constructor inflates
 * item_textview_relativelayout into this view, then configures the children once from the
 * TextViewRelativeLayout XML attributes; defaults apply wherever an attribute is absent. After
 * construction, the getters expose the child views and the setters change texts, colours, margins
 * and visibilities on them directly. The right text's layout params are kept in one field that
 * every margin change edits.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.util.ScreenUtil;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * 组合控件 左边的textview   右边的textview和arrow
 *
 */
public class TextViewRelativeLayout extends AutoRelativeLayout {
    private TextView leftTextView;
    private TextView rightTextView;
    private View bottomLine; //底部的横线
    private ImageView leftIcon;
    private ImageView rightIcon;
    /**
     * Holds the value from XML or from setRightIconVisibility(boolean); the icon's own visibility
     * is set from it only in initViews.
     */
    private boolean rightIconVisible;

    /**
     * Cached copies of the colours last applied, so the getters return them without reading the
     * TextViews.
     */
    private int leftTextColor;
    private int rightTextColor;

    /**
     * The same LayoutParams object the right text already holds; after an edit it is passed back
     * through setLayoutParams so the view lays out again.
     */
    private LayoutParams rightTextLayoutParams;

    /**
     * Created in code, the children are inflated with the attributes' defaults.
     */
    public TextViewRelativeLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    public TextViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TextViewRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public TextViewRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);

    }

    private void initViews(Context context, AttributeSet attrs) {
        // Attaches the inflated children to this layout, so the findViewById calls below search
        // this view's own subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.item_textview_relativelayout, this);

        leftTextView = (TextView) view.findViewById(R.id.left_text);
        rightTextView = (TextView) view.findViewById(R.id.right_text);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        bottomLine = view.findViewById(R.id.bottom_line);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);

        // The cast needs the right text's parent in the inflated layout to give it this class's
        // LayoutParams.
        rightTextLayoutParams = (LayoutParams) rightTextView.getLayoutParams();

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewRelativeLayout);

        TextPaint leftTextPaint = leftTextView.getPaint();
        TextPaint rightTextPaint = rightTextView.getPaint();

        // getDimension returns pixels, and the default 15.0F is also taken as pixels. The value
        // goes through ScreenUtil.px2sp because setTextSize takes sp.
        float leftTextSize = array.getDimension(R.styleable.TextViewRelativeLayout_leftTextSize, 15.0F);
        String leftTextContent = array.getString(R.styleable.TextViewRelativeLayout_leftText);
        leftTextColor = array.getColor(R.styleable.TextViewRelativeLayout_leftTextColor, getResources().getColor(R.color.black_4a4a4a));
        Drawable rightIconDrawable = array.getDrawable(R.styleable.TextViewRelativeLayout_rightIcon);
        Drawable leftIconDrawable = array.getDrawable(R.styleable.TextViewRelativeLayout_leftIcon);
        float rightTextSize = array.getDimension(R.styleable.TextViewRelativeLayout_rightTextSize, 15.0F);
        // Read as a plain integer, not a dimension, and used as a right margin in pixels. Only
        // values above 0 are applied, so 0 or a negative value keeps the layout's own margin.
        int rightTextRightMargin = array.getInt(R.styleable.TextViewRelativeLayout_rightTextMarginRight, 0);
        String rightTextContent = array.getString(R.styleable.TextViewRelativeLayout_rightText);
        rightTextColor = array.getColor(R.styleable.TextViewRelativeLayout_rightTextColor, getResources().getColor(R.color.black_4a4a4a));
        // The right text, the right icon and the bottom line are all hidden when their attribute
        // is missing.
        boolean rightTextVisible = array.getBoolean(R.styleable.TextViewRelativeLayout_rightTextVisible, false);
        rightIconVisible = array.getBoolean(R.styleable.TextViewRelativeLayout_rightIconVisible, false);
        boolean isLeftBold = array.getBoolean(R.styleable.TextViewRelativeLayout_leftTextStyleBold, false);
        boolean isRightBold = array.getBoolean(R.styleable.TextViewRelativeLayout_rightTextStyleBold, false);
        boolean bottomLineVisible = array.getBoolean(R.styleable.TextViewRelativeLayout_bottomLineVisible, false);

        leftTextView.setText(leftTextContent);
        leftTextView.setTextSize(ScreenUtil.px2sp(leftTextSize));
        leftTextView.setTextColor(leftTextColor);
        rightTextView.setTextSize(ScreenUtil.px2sp(rightTextSize));
        rightTextView.setTextColor(rightTextColor);
        rightTextView.setText(rightTextContent);
        if (rightTextVisible) {
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
        if (bottomLineVisible) {
            bottomLine.setVisibility(VISIBLE);
        } else {
            // INVISIBLE, unlike the GONE used for the right text and icon, keeps the line's space,
            // so the row height stays the same.
            bottomLine.setVisibility(INVISIBLE);
        }

        if (rightTextRightMargin > 0) {
            rightTextLayoutParams.setMargins(0, 0, rightTextRightMargin, 0);
            rightTextView.setLayoutParams(rightTextLayoutParams);
        }
        if (rightIconVisible) {
            rightIcon.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(GONE);
        }
        if (isLeftBold) {
            // Fake bold thickens the stroke of the current typeface instead of switching to a bold
            // font.
            leftTextPaint.setFakeBoldText(true);
        } else {
            leftTextPaint.setFakeBoldText(false);
        }
        if (isRightBold) {
            rightTextPaint.setFakeBoldText(true);
        } else {
            rightTextPaint.setFakeBoldText(false);
        }
        if (leftIconDrawable != null) {
            leftIcon.setBackgroundDrawable(leftIconDrawable);
        } else {
            // With no left icon the view is GONE, so it takes no room before the label.
            leftIcon.setVisibility(GONE);
        }

        // Set even when the attribute is missing, in which case the drawable is null; unless
        // rightIconVisible is true the icon is GONE anyway.
        rightIcon.setBackgroundDrawable(rightIconDrawable);

        array.recycle();
    }


    /**
     * Does nothing if either field is null, whereas forceRightTextMargins applies the margins
     * without that check.
     */
    public void setRightTextMargins(int left, int top, int right, int bottom) {
        if (rightTextLayoutParams != null && rightTextView != null) {
            rightTextLayoutParams.setMargins(left, top, right, bottom);
            rightTextView.setLayoutParams(rightTextLayoutParams);
        }
    }

    public TextView getLeft_text() {
        return leftTextView;
    }

    public void setLeft_text(String left_text) {
        leftTextView.setText(left_text);

    }

    public TextView getRight_text() {
        return rightTextView;
    }

    public void setRight_text(String right_text) {
        rightTextView.setText(right_text);
    }

    public int getRightTextColor() {
        return rightTextColor;
    }

    public void setRightTextColor(int right_text_color) {
        rightTextColor = right_text_color;
        rightTextView.setTextColor(right_text_color);
    }

    /**
     * Edits the shared params object and reapplies it, so these margins replace any value set from
     * XML.
     */
    public void forceRightTextMargins(int left, int top, int right, int bottom) {
        rightTextLayoutParams.setMargins(left, top, right, bottom);
        rightTextView.setLayoutParams(rightTextLayoutParams);
    }

    public void setBottomLineVisibility(int visibility) {
        bottomLine.setVisibility(visibility);
    }

    /**
     * Only stores the flag; setRightIconVisibility(int) changes the icon view itself.
     */
    public void setRightIconVisibility(boolean show) {
        rightIconVisible = show;
    }

    public int getLeftTextColor() {
        return leftTextColor;
    }

    public void setLeftTextColor(int left_text_color) {
        leftTextColor = left_text_color;
        leftTextView.setTextColor(left_text_color);
    }

    public ImageView getRight_icon() {
        return rightIcon;
    }

    /**
     * Sets the image as a background, as initViews does, so it is stretched to the icon view's
     * bounds.
     */
    public void setRight_icon(int icon_res) {
        rightIcon.setBackgroundResource(icon_res);
    }

    public void setRightIconVisibility(int visibility) {
        if (rightIcon != null && rightTextLayoutParams != null) {
            // Also sets all four margins in the right text's shared params to 0, dropping any
            // right margin set from XML or by the setters.
            rightIcon.setVisibility(visibility);
            rightTextLayoutParams.setMargins(0, 0, 0, 0);
        }
    }

}
