/*
 * Base screen that every activity extends; it fixes the onCreate setup order, ties network
 * callbacks to a shared loading dialog and keeps a static registry of open activities. onCreate
 * calls the subclass hooks in this order: initWindow, getLayoutId, initParams, initViews,
 * initData. NetHelper requests report back through onRequestStart, onResponse, onRequestError and
 * onRequestEnd, and the dialog is shown before a request and hidden after it. The static
 * activityStack and currentActivity are shared by every instance: finishAll and the double-back
 * exit work from the first, and getCurrentActivity reads the second.
 */
package com.sollelia.jifengqiang.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.helper.ViewHelper;
import com.sollelia.jifengqiang.ui.widget.LoadingDialog;
import com.sollelia.jifengqiang.ui.widget.TitleBarView;
import com.sollelia.jifengqiang.util.StatusBarUtil;
import com.sollelia.jifengqiang.util.StringUtils;
import com.sollelia.jifengqiang.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import fsa.wes.ddt.os.OffersManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 公用Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * getClass() is the runtime subclass, so each screen gets its own simple name here, not
     * "BaseActivity".
     */
    public final String activityName = getClass().getSimpleName();
    /**
     * Holds the activity that is in the foreground: it is set in onResume and cleared in onPause,
     * so it is null between those two calls.
     */
    protected static BaseActivity currentActivity = null;

    /**
     * Every live BaseActivity, in creation order; it is added in onCreate and removed on finish or
     * destroy, and writes lock on the list itself.
     */
    protected static List<BaseActivity> activityStack = new LinkedList<BaseActivity>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means the next
     * press always shows the toast.
     */
    private long lastBackPressTime = 0;
    protected TitleBarView titleBarView;
    protected ViewHelper viewHelper;
    protected NetHelper netHelper;
    protected View contentView;
    private LoadingDialog loadingDialog;

    /**
     * 拿到ActionBar
     */
    protected ActionBar actionBar;

    /**
     * The order matters: the window is set up before the layout is set, helpers exist before
     * initTitleBar uses viewHelper, and initParams runs before initViews, so views can read the
     * parsed parameters.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        synchronized (activityStack) {
            activityStack.add(this);
        }
        initWindow();

        setContentView(getLayoutId());

        initHelpers();

        initParams(savedInstanceState);
        initTitleBar();

        /**
         * 应用默认状态栏颜色
         */
        applyDefaultStatusBar();
        initViews();
        initData();
        applyOpenAnimation();
    }

    public void initData() {
    }

    protected void applyOpenAnimation() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void applyDefaultStatusBar() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorPrimary));
    }

    /**
     * 自定义状态栏
     * @param color
     * @param alpha
     */
    public void setStatusBarColor(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        StatusBarUtil.setColorWithAlpha(this,color,alpha);
    }

    private void initHelpers() {
        viewHelper = new ViewHelper(this);

        // Every request made through netHelper goes through this callback, so the loading dialog
        // and the subclass hooks follow each request's life cycle.
        netHelper = new NetHelper(this, new StringCallBack(this) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                // A null response is dropped here, so subclasses' onResponse never sees null;
                // onAfter still runs and hides the dialog.
                if (response == null)
                    return;

                BaseActivity.this.onResponse(response, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                // Every request shows a loading dialog that can be cancelled, and onAfter hides it
                // again, whether the request failed or succeeded.
                BaseActivity.this.showLoading("正在加载", true);
                BaseActivity.this.onRequestStart(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                BaseActivity.this.onRequestError(call, e, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                BaseActivity.this.dismissLoadingDialog();
                BaseActivity.this.onRequestEnd(id);
            }
        });
    }

    /**
     * 处理网络请求成功
     *
     * @param response
     * @param id
     */
    protected void onResponse(BaseResponse response, int id) {
    }

    /**
     * 网络请求开始
     *
     * @param request
     * @param id
     */
    protected void onRequestStart(Request request, int id) {
    }

    protected void onRequestError(Call call, Exception e, int id) {
    }

    /**
     * 请求结束
     *
     * @param id
     */
    protected void onRequestEnd(int id) {
    }

    private void initCustom() {
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        // The first child of android.R.id.content is the root of the layout from getLayoutId, so
        // this step needs setContentView to have run first.
        contentView = ((ViewGroup) viewHelper.getView(android.R.id.content)).getChildAt(0);
        if (contentView.getBackground() == null) {
        }
        // The title bar is optional; layouts without R.id.view_titlebar skip the back listener.
        titleBarView = findViewById(R.id.view_titlebar);
        if (titleBarView != null) {
            titleBarView.setBackListener(v -> {
                onBackPressed();
                finish();
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button is handled like the title bar back button: onBackPressed and
            // then an explicit finish.
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean canExitOnBack() {
        return true;
    }

    /**
     * Get layout ID
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * Initialize view.
     */
    protected abstract void initViews();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last activity to resume becomes the current one.
        currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The identity check keeps a stop that arrives late from clearing an activity that has
        // since resumed.
        if (currentActivity == this) currentActivity = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the OkHttp requests tagged with this activity, so their callbacks do not reach a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        OffersManager.getInstance(this).onAppExit();
        removeFromStack();
    }

    @Override
    public void finish() {
        super.finish();
        // The activity leaves the registry as soon as finish is called, not only at onDestroy, so
        // finishAll does not see it twice.
        removeFromStack();
    }

    private void removeFromStack() {
        // Both finish and onDestroy call this; the contains check makes the second call do
        // nothing.
        if (activityStack.contains(this)) {
            synchronized (activityStack) {
                activityStack.remove(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on every BaseActivity. Only MainActivity needs two presses to exit;
        // other screens just finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this instanceof MainActivity) {
                // Example: lastBackPressTime is 0 and the first press is at 10000, so the gap
                // 10000 > 2000 shows the toast and stores 10000. A second press at 11500 gives a
                // gap of 1500, so finishAll runs.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    UIUtils.showToast(UIUtils.getString(R.string.click_exit));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    BaseActivity.finishAll();
                }
            }else
                finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public static void finishAll() {
        List<BaseActivity> copy;
        // The list is copied under the lock, because each finish() removes itself from
        // activityStack while the loop runs.
        synchronized (activityStack) {
            copy = new ArrayList<BaseActivity>(activityStack);
        }
        for (BaseActivity activity : copy) {
            activity.finish();
        }
    }

    /**
     * Initialize window.
     */
    protected void initWindow() {

    }

    /**
     * Initialize parameters.
     *
     * @param savedInstanceState
     */
    protected void initParams(@Nullable Bundle savedInstanceState) {

    }

    public void onRefresh() {

    }

    public void onRefreshStop() {
    }

    public void onRetry() {

    }

    /**
     * Show network error.
     */
    public void showNetworkError() {
        UIUtils.showToast("网络连接异常");
    }

    /**
     * Show response message if satisfied conditions.
     *
     * @param response
     */
    public void showResponseMessage(BaseResponse response) {
        if (!TextUtils.isEmpty(response.getMessage())) {
            UIUtils.showToast(response.getMessage());
        }
    }

    /**
     * Get content view.
     *
     * @return
     */
    public View getContentView() {
        return ((FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    public void onPageShow() {

    }

    public void onPageHide() {

    }

    /**
     * Get compat support action bar.
     *
     * @return The support action bar.
     */
    public ActionBar getActionBarCompat() {
        return actionBar;
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 跳转
     * @param activityClazz
     * @param redirectPage
     */
    public void navigateTo(String activityClazz, String redirectPage) {
        // Does nothing for an empty class name. A name that does not resolve to a class is ignored
        // without a message.
        if (StringUtils.isEmpty(activityClazz)) return;

        try {
            // Clears that extra on this activity's own intent before it starts the next one.
            getIntent().removeExtra("main_process_activity");
            Intent intent = new Intent(this, Class.forName(activityClazz));
            if (!StringUtils.isEmpty(redirectPage)) {
                intent.putExtra("redirect_page", redirectPage);
                // With a redirect page the target gets CLEAR_TOP, and its onNewIntent forwards on
                // to redirect_page.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {}
    }

    /**
     * 跳转并且携带数据
     * @param activityClazz
     * @param redirectPage
     * @param bundle
     */
    public void navigateWithBundle(String activityClazz, String redirectPage, Bundle bundle){
        if (StringUtils.isEmpty(activityClazz)) return;
        try {
            getIntent().removeExtra("main_process_activity");
            Intent intent = new Intent(this, Class.forName(activityClazz));
            if(bundle != null){
                intent.putExtras(bundle);
            }
            if (!StringUtils.isEmpty(redirectPage)) {
                intent.putExtra("redirect_page",redirectPage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the intent carries redirect_page, the class with that name is started with all of
        // the intent's extras and CLEAR_TOP; an unknown name is skipped.
        if (intent.hasExtra("redirect_page")) {
            try {
                Intent redirectIntent = new Intent(this, Class.forName(intent.getStringExtra("redirect_page")));
                redirectIntent.putExtras(intent.getExtras());
                redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(redirectIntent);
            } catch (ClassNotFoundException e) {
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * 显示LoadingDialog
     */
    public void showLoadingDialog(){
        // A dialog that is already showing is dismissed and then shown again, not left as it is.
        if(getLoadingDialog() != null){
            if(getLoadingDialog().isShowing()){
                getLoadingDialog().dismiss();
            }
            getLoadingDialog().show();
        }
    }
    /**
     * 懒汉式初始化
     * @return
     */
    private LoadingDialog getLoadingDialog(){
        // The dialog is made on first use, and never while the activity is finishing; in that case
        // this returns null and callers skip it.
        if(loadingDialog == null && !isFinishing()){
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * 隐藏LoadingDialog
     */
    public void dismissLoadingDialog(){
        if(getLoadingDialog() != null && getLoadingDialog().isShowing()){
            getLoadingDialog().dismiss();
        }
    }

    /**
     * 显示自定义消息的LoadingDialog
     * @param message
     * @param cancelable
     */
    public void showLoading(String message, boolean cancelable){
        if(getLoadingDialog() != null){
            if(!TextUtils.isEmpty(message)){
                getLoadingDialog().setMessage(message);
            }
            // cancelable only controls whether a touch outside the dialog closes it.
            getLoadingDialog().setCanceledOnTouchOutside(cancelable);
            showLoadingDialog();
        }
    }
}
