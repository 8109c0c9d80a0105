/*
 * Wraps a BaseDialog built from the common default layout, which holds title, content, cancel and
 * confirm text views. Each constructor sets the two flags and then calls initDialog, which
 * inflates the view, caches the four views and builds the dialog once. Callers fill the views
 * through the getters and then call show. show casts the context to an Activity and does nothing
 * if that activity is finishing or the dialog is already showing.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.ui.base.BaseDialog;
import com.sollelia.jifengqiang.ui.helper.ViewHelper;
import com.sollelia.jifengqiang.util.ScreenUtil;
import com.sollelia.jifengqiang.util.UIUtils;

/**
 * 默认dialog
 */
public class DefaultDialog {
    private Context context;

    private boolean cancelable = true;
    /**
     * When false, the cancel view's id is not handed to the builder as a click view.
     */
    private boolean showCancelButton = true;

    private BaseDialog dialog;

    private ViewHelper viewHelper;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView sureView;

    public DefaultDialog(Context context) {
        this.context = context;

        initDialog();
    }

    public DefaultDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;

        initDialog();
    }

    public DefaultDialog(Context context, boolean cancelable, boolean showCancelButton) {
        this.context = context;
        this.cancelable = cancelable;
        this.showCancelButton = showCancelButton;

        initDialog();
    }

    private void initDialog() {
        // The dialog is sized to eight tenths of the screen width with wrapped height; for
        // example, a 1080 px screen gives 864 px.
        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        View view = UIUtils.inflate(R.layout.common_dialog_default);
        viewHelper = new ViewHelper(context, view);
        titleView = viewHelper.getView(R.id.default_dialog_title);
        contentView = viewHelper.getView(R.id.default_dialog_content);
        cancelView = viewHelper.getView(R.id.default_dialog_cancel);
        sureView = viewHelper.getView(R.id.default_dialog_sure);

        // Content is capped at half the screen height and made scrollable, so long text scrolls
        // inside the dialog instead of making it taller.
        contentView.setMaxHeight(ScreenUtil.screenHeight/2);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // -11111 表示不设置取消按钮
        dialog = builder
                .setView(view)
                .setPadding(0, 0, 0, 0)
                .setSize(ScreenUtil.screenWidth * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setGravity(Gravity.CENTER)
                .setCancelable(cancelable)
                .setClickViewId(showCancelButton ? R.id.default_dialog_cancel : -11111)
                .build();
    }

    public void show() {
        // The isFinishing check keeps the dialog from opening on a closing activity. The isShowing
        // check makes repeat calls do nothing.
        if (!((Activity) context).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // Does nothing when the dialog is not showing, so repeat calls are harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getSureView() {
        return sureView;
    }

    public BaseDialog getDialog() {
        return dialog;
    }
}
