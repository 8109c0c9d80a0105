/*
 * Shows the user's remaining score, with entries for the shop, credit log, cash and coupon pages
 * and the about screen. Each refresh posts the spinner on and sends request 1. When that request
 * ends the spinner stops, and a successful response fills the score text. onResume refreshes only
 * while the fragment is not hidden, and initViews must bind the views before any refresh runs.
 */
package com.sollelia.jifengqiang.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.UserEntity;
import com.sollelia.jifengqiang.ui.activity.AboutUsActivity;
import com.sollelia.jifengqiang.ui.activity.H5WebViewActivity;
import com.sollelia.jifengqiang.ui.base.BaseFragment;
import com.sollelia.jifengqiang.ui.widget.AutoSwipeRefreshLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.StatusBarUtil;
import com.sollelia.jifengqiang.util.UIUtils;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView residueText;
    private AutoLinearLayout needOffsetLayout;
    private SharedPreferencesUtil preferences;
    private AutoSwipeRefreshLayout refreshLayout;

    /**
     * Binds the score text, the layout offset for the status bar and the refresh layout through
     * viewHelper. This fragment handles the click of every entry.
     */
    @Override protected void initViews() {
        //初始化数据
        preferences = SharedPreferencesUtil.getInstance(getActivity());
        //初始化control
        residueText = (TextView)viewHelper.getView(R.id.fragment_mine_residue);
        needOffsetLayout = (AutoLinearLayout)viewHelper.getView(R.id.fragment_mine_view_need_offset);
        refreshLayout = (AutoSwipeRefreshLayout)viewHelper.getView(R.id.mSwipeRefreshLayout);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
        refreshLayout.setColorSchemeResources(R.color.blue_619dff);
        // A pull gesture runs this fragment's onRefresh, which restarts the score request.
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        //初始化事件
        viewHelper.setOnClickListener(R.id.fragment_mine_go_shop,this);
        viewHelper.setOnClickListener(R.id.fragment_mine_record,this);
        viewHelper.setOnClickListener(R.id.fragment_mine_money,this);
        viewHelper.setOnClickListener(R.id.fragment_mine_coupons,this);
        viewHelper.setOnClickListener(R.id.fragment_mine_about_us,this);
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Shop, record and cash each open H5WebViewActivity with a fixed page in the "h5_url" extra.
     * Coupons goes through UIUtils.openUrl with the "coupons" tag instead.
     */
    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_mine_go_shop:
                Intent intent = new Intent(getActivity(), H5WebViewActivity.class);
                intent.putExtra("h5_url", Constants.H5_BASE_URL + "/ishop-ui/html/shop.html?channel=android");
                startActivity(intent);
                break;
            case R.id.fragment_mine_record:
                Intent recordIntent = new Intent(getActivity(), H5WebViewActivity.class);
                recordIntent.putExtra("h5_url", Constants.H5_BASE_URL + "/ishop-ui/html/creditsLog.html?channel=android");
                startActivity(recordIntent);
                break;
            case R.id.fragment_mine_money:
                Intent cashIntent = new Intent(getActivity(), H5WebViewActivity.class);
                cashIntent.putExtra("h5_url", Constants.H5_BASE_URL + "/ishop-ui/html/cash.html?channel=android");
                startActivity(cashIntent);
                break;
            case R.id.fragment_mine_coupons:
                UIUtils.openUrl(getActivity(), Constants.H5_BASE_URL + "/ishop-ui/html/rollRecord.html?channel=android", "coupons");
                break;
            case R.id.fragment_mine_about_us:
                startActivity(new Intent(getActivity(),AboutUsActivity.class));
                break;
        }
    }

    private void requestResidueScore() {
        // Request id 1 links this call to onRequestEnd and onResponse, and an empty body is sent.
        netHelper.postJsonOrEmpty(1, Constants.API_BASE_URL + "/api/v1/user/residueScore", "", null);
    }

    @Override public void onRefreshStop() {
        super.onRefreshStop();
        // The spinner is cleared only if it is actually running.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override protected void onRequestEnd(int requestId) {
        super.onRequestEnd(requestId);
        switch (requestId) {
            case 1:
                // Request 1 ending stops the spinner that onRefresh started.
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override public void onRefresh() {
        super.onRefresh();
        // The start is posted to the layout's queue, while the request below is sent at once.
        refreshLayout.post(() -> refreshLayout.setRefreshing(true));
        requestResidueScore();
    }

    @Override public void onResume() {
        super.onResume();
        if (!isHidden()){
            onRefresh();
        }
    }

    @Override protected void onResponse(BaseResponse response, int requestId) {
        super.onResponse(response, requestId);
        switch (requestId){
            case 1:
                // The response must be ok and carry data. Otherwise the score text keeps its
                // previous value.
                if(response.isOk() && response.getData() != null){
                    UserEntity userEntity = GsonTools.fromJson(response.getData(), UserEntity.class);
                    residueText.setText(userEntity.getResidueScore());
                }
                break;
        }
    }

    /**
     * Called from outside this fragment. It applies the translucent status bar and offsets
     * needOffsetLayout.
     */
    public void setStatusBarOffset() {
        StatusBarUtil.setTranslucentForFragment(getActivity(), 0, needOffsetLayout);
    }
}
