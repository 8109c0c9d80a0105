/*
 * Base callback that turns a response body into a BaseResponse. onBefore makes the optional target
 * view unclickable and onAfter makes it clickable again, so the view is blocked while the request
 * runs. On codes 10008 or 10003, parseResponse clears stored user data and blanks the header
 * token. When the context is a BaseActivity, it then calls navigateWithBundle with the
 * MainActivity and LoginActivity names and a params_map holding page=home. Subclasses receive the
 * parsed result.
 */
package com.sollelia.jifengqiang.manager.net;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.util.LogUtils;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.UIUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallBack extends Callback<BaseResponse> {

    private View targetView;

    private Context context;

    public StringCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        if (targetView != null) {
            targetView.setClickable(false);
        }

    }

    @Override
    public BaseResponse parseNetworkResponse(Response response, int id) throws Exception {
        return parseResponse(response, id);
    }

    public BaseResponse parseResponse(Response response, int id) throws IOException {
        BaseResponse responseObj = null;
        // The body can be read only once, so the string is kept and used both for logging and for
        // parsing.
        String responseStr = response.body().string();
        LogUtils.warn(responseStr);
        // Any exception from parsing or the code checks is printed and swallowed, so a failed
        // BaseResponse construction returns null.
        try {
            responseObj = new BaseResponse(responseStr, context);
            if (  (responseObj.getCode().equals("10008") ||  responseObj.getCode().equals("10003")) && context !=null) {
                SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
                if (responseObj == null)
                    LogUtils.error("解析失败");
                sharedPreferencesUtil.clearUserData();
                // Blanks the token in the cached header map so later requests stop sending it.
                RequestHeader.setToken("");
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    Bundle bundle = new Bundle();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("page", "home");
                    bundle.putSerializable("params_map", params);
                    activity.navigateWithBundle(MainActivity.class.getName(), LoginActivity.class.getName(), bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return responseObj;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.debug("OKHTTP_TAG", "网络请求异常:");
        e.printStackTrace();
        // Only timeouts show a toast; other errors are only logged.
        if (e instanceof SocketTimeoutException)
            UIUtils.showToast("请求超时");
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        if (targetView != null) {
            targetView.setClickable(true);
        }
    }

    /**
     * Must be called before the request starts, since onBefore reads it to disable the view.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }
}
