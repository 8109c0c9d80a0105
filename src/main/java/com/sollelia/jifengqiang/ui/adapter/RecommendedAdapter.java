/*
 * Binds RecommendedEntity tasks into item_recommend rows and decides what the action button shows.
 * The label depends on userTaskStatus, taskType and isExist. While a download runs for an app that
 * is not yet installed, the button trades places with a progress row. A tap on the button sends
 * logged-out users to LoginActivity and passes any other tap to the listener from
 * setOnItemClickListener, with the row's layout position.
 */
package com.sollelia.jifengqiang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.model.RecommendedEntity;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.base.BaseFragment;
import com.sollelia.jifengqiang.ui.fragment.HomeFragment;
import com.zhy.autolayout.AutoLinearLayout;
import com.sollelia.jifengqiang.util.GlideUtils;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

/**
 * @Description: 推荐
 */
public class RecommendedAdapter extends BaseQuickAdapter<RecommendedEntity, BaseViewHolder> {
    /**
     * Any non-null fragment passed in is cast to HomeFragment, so it must be one. A null argument
     * leaves this field null.
     */
    private HomeFragment homeFragment;
    private ProgressBar progressBar;
    private TextView progressText;
    private com.sollelia.jifengqiang.interfaces.OnItemClickListener onItemClickListener;

    public RecommendedAdapter(Context context, BaseFragment baseFragment) {
        super(R.layout.item_recommend);
        if (baseFragment != null)
            homeFragment = (HomeFragment) baseFragment;
    }


    @Override
    protected void convert(BaseViewHolder helper, RecommendedEntity recommendedBean) {
        if (recommendedBean != null) {
            helper.setText(R.id.item_recommend_title, TextUtils.isEmpty(recommendedBean.getName()) ? "" : recommendedBean.getName());
            helper.setText(R.id.item_recommend_content, TextUtils.isEmpty(recommendedBean.getDescribe()) ? "" : recommendedBean.getDescribe());
            // This label is overwritten below in every branch, so this first text is only a
            // default.
            helper.setText(R.id.item_recommend_integral, TextUtils.isEmpty(recommendedBean.getButtonName()) ? "" : recommendedBean.getButtonName());
            TextView recommend_integral = helper.getView(R.id.item_recommend_integral);
            final AutoLinearLayout recommend_progress_al = helper.getView(R.id.item_recommend_progress_al);
            // These fields are replaced on each bind, so they point into the row bound last.
            progressText = helper.getView(R.id.item_home_progress_tv);
            progressBar = helper.getView(R.id.item_recommend_progressBar);
            // Label choice, for example: status 0 shows the score, or "+0" if it is empty. A
            // nonzero status with taskType 1 and the app present shows "去安装" and tags the button
            // "1". Any other case shows the button name.
            if (recommendedBean.getUserTaskStatus() == 0) {
                recommend_integral.setText(TextUtils.isEmpty(recommendedBean.getScore()) ? "+0" : recommendedBean.getScore());
            } else {
                if (recommendedBean.getTaskType() == 1) { //下载任务
                    if (recommendedBean.isExist()) {
                        recommend_integral.setText("去安装");
                        recommend_integral.setTag("1");
                    } else {
                        recommend_integral.setText(TextUtils.isEmpty(recommendedBean.getButtonName()) ? "" : recommendedBean.getButtonName());
                    }
                } else {
                    recommend_integral.setText(TextUtils.isEmpty(recommendedBean.getButtonName()) ? "" : recommendedBean.getButtonName());
                }
            }
            // Example: an app that is not installed and is downloading shows the progress row and
            // hides the button. An installed app, or one not downloading, shows the button and
            // hides the progress row.
            if (!recommendedBean.isExist()) {
                if (recommendedBean.isDownLoad()) {
                    recommend_progress_al.setVisibility(View.VISIBLE);
                    recommend_integral.setVisibility(View.GONE);
                } else {
                    recommend_progress_al.setVisibility(View.GONE);
                    recommend_integral.setVisibility(View.VISIBLE);
                }
            } else {
                recommend_progress_al.setVisibility(View.GONE);
                recommend_integral.setVisibility(View.VISIBLE);
            }

            recommend_integral.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The login state is read when the button is tapped, not at bind time. The
                    // position also comes from getLayoutPosition at that moment, so it reflects
                    // any moves since binding.
                    if (!SharedPreferencesUtil.getInstance(mContext).isLoggedIn()) {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        onItemClickListener.onItemClick(v, helper.getLayoutPosition());
                    }
                }
            });
            ImageView iconView = helper.getView(R.id.item_recommend_im);
            // Icons load as in the home list but with rounding value 8.
            GlideUtils.getInstance().loadRoundImage(mContext, TextUtils.isEmpty(recommendedBean.getIcon()) ? "" : recommendedBean.getIcon(), iconView, 8);
        }
    }

    public void setOnItemClickListener(com.sollelia.jifengqiang.interfaces.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
