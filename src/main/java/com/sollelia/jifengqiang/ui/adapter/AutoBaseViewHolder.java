package com.sollelia.jifengqiang.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

public class AutoBaseViewHolder extends BaseViewHolder {

    public AutoBaseViewHolder(View itemView) {
        super(itemView);
        // Each item view goes through AutoUtils.auto once, when the holder is built.
        AutoUtils.auto(itemView);
    }

}
