/*
 * Base for bottom-sheet dialogs: onCreateDialog makes a dialog at the bottom of the screen, full
 * width and half the screen high, with a slide animation. onCreateView inflates the layout once,
 * builds the helpers and calls initViews, and the same view is used again if the fragment's view
 * is made later. Network callbacks are passed to the overridable onRequestStart, onResponse,
 * onRequestError and onRequestEnd hooks. The loading and message helpers call on to the host,
 * which must be a BaseActivity.
 */
package com.sollelia.jifengqiang.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.helper.ViewHelper;

import okhttp3.Call;
import okhttp3.Request;

public abstract class BaseDialogFragment extends DialogFragment {
    public final String className = getClass().getSimpleName();

    protected View contentView;
    protected ViewHelper viewHelper;
    protected NetHelper netHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog gets the layout here, and DialogFragment then sets the view from onCreateView
        // as the dialog's content.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is half the screen: for a 1920 px display, 1920 * 3 / 6 = 960. The
        // multiplication is done before the integer division.
        lp.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() * 3 / 6;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Runs after inflation, so viewHelper is bound to the inflated view. Unlike BaseActivity, it
     * shows no loading dialog and does not filter out null responses.
     */
    private void initHelpers() {
        viewHelper = new ViewHelper(getActivity(),contentView);
        netHelper = new NetHelper(getActivity(), new StringCallBack(getActivity()) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                BaseDialogFragment.this.onResponse(response,id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                BaseDialogFragment.this.onRequestStart(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                BaseDialogFragment.this.onRequestError(call, e, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                BaseDialogFragment.this.onRequestEnd(id);
            }
        });
    }

    /**
     * 处理网络请求成功
     * @param response
     * @param id
     */
    protected void onResponse(BaseResponse response,int id){}

    /**
     * 网络请求开始
     * @param request
     * @param id
     */
    protected void onRequestStart(Request request, int id){}
    protected void onRequestError(Call call, Exception e, int id){}

    /**
     * 请求结束
     * @param id
     */
    protected void onRequestEnd(int id){}


    /**
     *
     * @return 布局
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * hideLoadingDialog checks for a host, but showLoadingDialog below does not, so it needs an
     * attached BaseActivity.
     */
    protected void hideLoadingDialog(){
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }

    public void showLoadingDialog(){
        ((BaseActivity) getActivity()).showLoadingDialog();
    }

    public void showNetworkError(){
        if(getActivity() != null){
            ((BaseActivity) getActivity()).showNetworkError();
        }
    }

    public void showResponseMessage(BaseResponse response){
        if(getActivity() != null){
            ((BaseActivity) getActivity()).showResponseMessage(response);
        }
    }


    public View getContentView() {
        return contentView;
    }

    public void initParams(){

    }
    public void initListeners(){

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated, and initViews run, only once per instance. A view kept from before
        // is detached from its old parent so it can be attached again.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            initHelpers();
            initViews();
        } else if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

}
