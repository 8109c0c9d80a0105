/*
 * Supplies the layout and the three view ids that the adapter library's load-more footer uses for
 * its loading, load-failed and load-end states.
 */
package com.sollelia.jifengqiang.ui.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sollelia.jifengqiang.R;

public class CustomLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
