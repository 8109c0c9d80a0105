/*
 * Shows a modal loading indicator whose window is sized from the screen width and whose smile
 * animation runs only while it is shown. show starts the animation after the window appears, and
 * dismiss stops it after the window closes. The message text keeps its layout visibility until one
 * of the setMessage overloads sets it and makes it visible.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldoublem.loadingviewlib.view.LVCircularSmile;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.util.ScreenUtil;

/**
 * 加载中dialog
 */
public class LoadingDialog extends Dialog{
    private TextView messageView;//提示文字
    private LVCircularSmile smileView;
    private AnimationDrawable animationDrawable;
    private ImageView imageView;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingdialog);
        initView(context);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.base_view_loading, null);
        messageView= view.findViewById(R.id.tv_message);

        setContentView(view);
        // Window attributes are changed after setContentView. Example: a 1080 px wide screen gives
        // 432 by 280 px, since 0.26 × 1080 = 280.8 is truncated.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width=(int)(ScreenUtil.screenWidth*0.4);
        params.height=(int)(ScreenUtil.screenWidth*0.26);
        getWindow().setAttributes(params);

        smileView= view.findViewById(R.id.lv_circularSmile);
        // The smile drawing is tinted white.
        smileView.setViewColor(Color.WHITE);
    }

    @Override
    public void show() {
        super.show();
        // The animation is restarted on every show, after the window is up.
        smileView.startAnim(2200);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping here keeps the animation from running on after the window closes.
        smileView.stopAnim();
    }

    public void setMessage(int strResource) {
        // Takes a string resource id, not a literal number.
        messageView.setText(strResource);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置并显示提示文字
     *
     * @param message 提示文字
     */
    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
