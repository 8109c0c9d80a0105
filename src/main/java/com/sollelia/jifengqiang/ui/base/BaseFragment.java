/*
 * Base fragment that inflates its layout once, gives subclasses a ViewHelper and a NetHelper, and
 * passes network callbacks to overridable hooks. Its hidden or shown state is saved in
 * onSaveInstanceState and set again in onCreate when the fragment is recreated. The loading, error
 * and message helpers call on to the host activity, which must be a BaseActivity.
 */
package com.sollelia.jifengqiang.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.helper.ViewHelper;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Extends this class when need to implement common features of a fragment.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Bundle key for the fragment's hidden flag, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    public void initParams(){

    }
    public void initListeners(){

    }
    protected View contentView;
    protected ViewHelper viewHelper;
    protected NetHelper netHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On recreation this sets the saved hidden flag again, so a fragment that was hidden comes
        // back hidden, not shown over its siblings. The transaction is committed before
        // super.onCreate.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(KEY_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only the hidden flag; this is the key that onCreate reads.
        outState.putBoolean(KEY_IS_HIDDEN, isHidden());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Helpers and initViews run only the first time. Later calls return the same view without
        // rebinding it.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            initHelpers();
            initViews();
        }
        return contentView;
    }

    private void initHelpers() {
        viewHelper = new ViewHelper(getActivity(),contentView);
        // All requests from netHelper go to the hooks below. A null response is passed on as it
        // is, and no loading dialog is shown automatically.
        netHelper = new NetHelper(getActivity(), new StringCallBack(getActivity()) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                BaseFragment.this.onResponse(response,id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                BaseFragment.this.onRequestStart(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                BaseFragment.this.onRequestError(call, e, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                BaseFragment.this.onRequestEnd(id);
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

    public void onRefresh() {
    }

    public void onRefreshStop() {
    }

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

    protected void hideLoadingDialog(){
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Unlike the other helpers, this does not check for a host, so it may be called only while the
     * fragment is attached to a BaseActivity.
     */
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
}
