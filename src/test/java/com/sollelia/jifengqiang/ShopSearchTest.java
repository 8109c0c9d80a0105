package com.sollelia.jifengqiang;

import static org.junit.Assert.*;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopSearchTest extends AppTest {

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    @Test
    public void shopTab() throws Exception {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.mTabLayout);
        ((android.view.ViewGroup) tabs).getChildAt(1).performClick();
        View shop = main.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView list = shop.findViewById(R.id.mRecyclerView);
        BaseQuickAdapter goods = (BaseQuickAdapter) list.getAdapter();
        waitFor(() -> goods.getData().size() == 10);
        layout(list);
        RecyclerView types = list.findViewById(R.id.layout_shop_header_rcy);
        waitFor(() -> types.getAdapter().getItemCount() == 3);
        layout(list);
        System.out.println("types " + types.getChildCount() + " w " + types.getChildAt(0).getLayoutParams().width + " list children " + list.getChildCount());
        System.out.println("OK " + goods.getData().size() + " span " + ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
