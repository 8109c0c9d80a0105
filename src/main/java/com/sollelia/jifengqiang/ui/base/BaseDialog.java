/*
 * A Dialog built from a Builder that collects the layout, size, gravity, padding, margins,
 * animation, theme and a view that dismisses it. The Builder stores each setting, build() passes
 * the Builder to the themed constructor, which copies the fields, and onCreate applies them to the
 * window. The value -11111 marks a setting that was never given: onCreate then keeps its default
 * (centre gravity, wrap-content size, no padding or animation change, no dismiss view). Views
 * inside the dialog are found through the content view, and the context must be an Activity,
 * because dismissSafely casts it.
 */
package com.sollelia.jifengqiang.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.ui.helper.ViewHelper;
import com.sollelia.jifengqiang.util.UIUtils;

public class BaseDialog extends Dialog {
    /**
     * Settings copied from the Builder; -11111 in any of these means not set.
     */
    private int height,width, gravity,windowAnimations;
    private View contentView;
    private boolean cancelable;
    private Context context;
    private int paddingLeft,paddingTop,paddingRight,paddingBottom,clickViewId;
    private int marginLeft,marginTop,marginRight,marginBottom;

    /**
     * Uses only the builder's context. Every other field keeps its Java default, so the settings
     * are applied only when the object is made through build(), which uses the themed constructor.
     */
    public BaseDialog(BaseDialog.Builder builder) {
        super(builder.context);
    }

    public BaseDialog(BaseDialog.Builder builder, int themeStyle) {
        super(builder.context, themeStyle);
        context = builder.context;
        height = builder.height;
        width = builder.width;
        contentView = builder.contentView;
        gravity = builder.gravity;
        windowAnimations = builder.windowAnimations;
        cancelable = builder.cancelable;

        paddingLeft = builder.paddingLeft;
        paddingTop = builder.paddingTop;
        paddingRight = builder.paddingRight;
        paddingBottom = builder.paddingBottom;

        clickViewId = builder.clickViewId;
        marginLeft = builder.marginLeft;
        marginTop = builder.marginTop;
        marginRight = builder.marginRight;
        marginBottom = builder.marginBottom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView comes from the Builder, so setLayout, setView or the layout constructor must
        // have been called before the dialog is shown.
        setContentView(contentView);
        // Margins work only when the view's layout params are margin params; otherwise they are
        // ignored.
        if (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).setMargins(marginLeft, marginTop, marginRight, marginBottom);
        setCanceledOnTouchOutside(cancelable);
        Window window = getWindow();
        // Only paddingLeft is checked for the marker, so padding is applied as a group or not at
        // all. Top, right and bottom default to 0.
        if(paddingLeft != -11111)
            window.getDecorView().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if(windowAnimations != -11111)
            window.setWindowAnimations(windowAnimations);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Missing values fall back to centre gravity and wrap-content width and height.
        lp.gravity = gravity != -11111 ? gravity : Gravity.CENTER;
        lp.width = width != -11111 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = height != -11111 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // When a dismiss view is set, tapping it closes the dialog through dismissSafely.
        if(clickViewId != -11111){
            findView(clickViewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely();
                }
            });
        }
    }

    public void setText(int viewId, String message){
        TextView tv = findView(viewId);
        // Null or empty text is shown as an empty string.
        tv.setText(TextUtils.isEmpty(message)?"":message);
    }

    public void dismissSafely(){
        // Skips the dismiss once the host activity is finishing. Otherwise it posts to the UI
        // thread and checks isShowing again when it runs, so a dialog that is already closed is
        // left alone.
        if(!((Activity)context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isShowing())
                        BaseDialog.this.dismiss();
                }
            });
        }
    }

    public void setupRecyclerView(int viewId, RecyclerView.LayoutManager layoutManager, BaseQuickAdapter adapter){
        RecyclerView recyclerView = findView(viewId);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up for positive values: with 10 dp at density 2.75, 27.5 + 0.5 gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Returns null when there is no content view. The generic type is inferred at the call site,
     * so a wrong view type fails only at the assignment.
     */
    public <T extends View> T findView(int viewId){
        if(contentView!= null){
            return contentView.findViewById(viewId);
        }else{
            return null;
        }
    }

    public static final class Builder{
        /**
         * Every setting starts as "not set" (-11111) except the theme, which defaults to
         * R.style.transparentFrameWindowStyle.
         */
        private int height = -11111,width = -11111, gravity = -11111,themeStyle = R.style.transparentFrameWindowStyle,windowAnimations = -11111;
        private View contentView;
        private boolean cancelable;
        private Context context;
        private ViewHelper viewHelper;
        /**
         * Only paddingLeft starts as the marker; the other sides start at 0, and the margins also
         * start at 0.
         */
        private int paddingLeft = -11111,paddingTop,paddingRight,paddingBottom,clickViewId = -11111;
        private int marginLeft,marginTop,marginRight,marginBottom;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int layoutId) {
            this.context = context;
            // Inflates the layout at once, so setClickListener and getViewHelper work right after
            // this constructor.
            contentView = UIUtils.inflate(layoutId);
            viewHelper = new ViewHelper(this.context,contentView);
        }
        public Builder setLayout(int layoutId){
            contentView = UIUtils.inflate(layoutId);
            viewHelper = new ViewHelper(this.context,contentView);
            return this;
        }
        public Builder setView(View contentView) {
            this.contentView = contentView;
            viewHelper = new ViewHelper(this.context,contentView);
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
        public Builder setSizeDp(int width, int height) {
            this.width = dp2px(context,width);
            this.height = dp2px(context,height);
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }
        public Builder setHeightDp(int height) {
            this.height = dp2px(context,height);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
        public Builder setWidthDp(int width) {
            this.width = dp2px(context,width);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        /**
         * Needs the content view to exist first, and the id must be in that layout, because the
         * listener is attached now, not in onCreate.
         */
        public Builder setClickListener(int id, View.OnClickListener listener){
            contentView.findViewById(id).setOnClickListener(listener);
            return this;
        }
        public Builder setTheme(int themeStyle){
            this.themeStyle = themeStyle;
            return this;
        }

        public Builder setGravity(int gravity){
            this.gravity = gravity;
            return this;
        }
        public Builder setWindowAnimations(int windowAnimations){
            this.windowAnimations = windowAnimations;
            return this;
        }
        public Builder setPaddingDp(int left,int top,int right,int bottom){
            this.paddingLeft = dp2px(context,left);
            this.paddingTop = dp2px(context,top);
            this.paddingRight = dp2px(context,right);
            this.paddingBottom = dp2px(context,bottom);
            return this;
        }
        public Builder setPadding(int left,int top,int right,int bottom){
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }
        public Builder setMargin(int left,int top,int right,int bottom){
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            return this;
        }
        public Builder setClickViewId(int viewId){
            this.clickViewId = viewId;
            return this;
        }
        public ViewHelper getViewHelper(){
            return viewHelper;
        }
        /**
         * Each call makes a new dialog with the settings as they are now.
         */
        public BaseDialog build(){
            return new BaseDialog(this,themeStyle);
        }
    }
}
