/*
 * Base for view objects that own an inflated layout plus a ViewHelper and a NetHelper built for
 * it. Each constructor stores the context and root view, builds both helpers, then calls the
 * subclass's initViews, so initViews can already use viewHelper and netHelper. The NetHelper's
 * callback forwards network events to overridable hooks: responses to onResponse (null responses
 * are dropped), a request's start to both onRequestStart methods, failures to onError, and its end
 * to both onRequestEnd methods. Every hook is empty here.
 */
package com.sollelia.jifengqiang.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.helper.ViewHelper;

import okhttp3.Call;
import okhttp3.Request;

public abstract class BasePager {
    protected Context context;
    protected ViewHelper viewHelper;
    protected NetHelper netHelper;
    private View rootView;

    public BasePager(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initHelpers();
        initViews();
    }

    public BasePager(Context context, int layoutID) {
        this.context = context;
        // Inflated with no parent, so the layout root's own layout params are not applied until
        // the view is added to a parent.
        this.rootView = LayoutInflater.from(context).inflate(layoutID, null);
        initHelpers();
        initViews();
    }

    private void initHelpers() {
        viewHelper = new ViewHelper(context, rootView);
        netHelper = new NetHelper(context, new StringCallBack(context) {
            @Override
            public void onResponse(BaseResponse response, int type) {
                // A null response never reaches the hook, so overrides of onResponse can rely on a
                // non-null argument.
                if (response != null) BasePager.this.onResponse(response, type);
            }

            @Override
            public void onBefore(Request request, int type) {
                super.onBefore(request, type);
                // The untyped onRequestStart always runs before the typed one.
                BasePager.this.onRequestStart();
                BasePager.this.onRequestStart(request, type);
            }

            @Override
            public void onError(Call call, Exception e, int type) {
                super.onError(call, e, type);
                BasePager.this.onError(call, e, type);
            }

            @Override
            public void onAfter(int type) {
                super.onAfter(type);
                // The untyped onRequestEnd always runs before the typed one.
                BasePager.this.onRequestEnd();
                BasePager.this.onRequestEnd(type);
            }
        });
    }

    /**
     * Called from the constructor, before any subclass field initializer or constructor body has
     * run.
     */
    protected abstract void initViews();

    protected void onResponse(BaseResponse response, int type) {
    }

    protected void onRequestStart(Request request, int type) {
    }

    protected void onError(Call call, Exception e, int type) {
    }

    protected void onRequestEnd(int type) {
    }

    public void onRequestStart() {
    }

    public void onRequestEnd() {
    }

    public void onRefreshStop() {
    }

    public void onResponseFailed(BaseResponse response) {
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Only the field changes; viewHelper is not rebuilt here.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void onRefresh() {
    }

    public void onDestroy() {

    }
}
