/*
 * Binds RecommendedEntity items into item_home rows: the title, description, button label and a
 * rounded icon loaded through GlideUtils. Any empty field is shown as an empty string.
 */
package com.sollelia.jifengqiang.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.model.RecommendedEntity;
import com.zhy.autolayout.AutoLinearLayout;
import com.sollelia.jifengqiang.util.GlideUtils;

/**
 * @Description: 首页
 */
public class HomeAdapter extends BaseQuickAdapter<RecommendedEntity, AutoBaseViewHolder> {
    /**
     * These two fields are overwritten on each bind, so they refer to the views of the row bound
     * last.
     */
    private ProgressBar mProgressbar;
    private TextView mMessageView;

    /**
     * The context argument is not used; the layout id alone sets up the adapter.
     */
    public HomeAdapter(Context context) {
        super(R.layout.item_home);
    }

    @Override
    protected void convert(AutoBaseViewHolder helper, RecommendedEntity recommendedBean) {
        if (recommendedBean != null) {
            helper.setText(R.id.item_recommend_title, TextUtils.isEmpty(recommendedBean.getName()) ? "" : recommendedBean.getName());
            helper.setText(R.id.item_recommend_content, TextUtils.isEmpty(recommendedBean.getDescribe()) ? "" : recommendedBean.getDescribe());
            TextView textView = helper.getView(R.id.item_recommend_integral);
            textView.setText(TextUtils.isEmpty(recommendedBean.getButtonName()) ? "" : recommendedBean.getButtonName());
            final AutoLinearLayout layout = helper.getView(R.id.item_recommend_progress_al);
            mMessageView = helper.getView(R.id.item_home_progress_tv);
            mProgressbar = helper.getView(R.id.item_recommend_progress);
            ImageView iconView = helper.getView(R.id.item_recommend_im);
            // An empty icon URL is passed on as "", and 20 is the rounding value handed to
            // loadRoundImage.
            GlideUtils.getInstance().loadRoundImage(mContext, TextUtils.isEmpty(recommendedBean.getIcon()) ? "" : recommendedBean.getIcon(), iconView, 20);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                }
            });
        }
    }
}
