package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.sollelia.jifengqiang.model.RecommendedEntity;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainHomeTest extends AppTest {
    @Test
    public void explore() throws Exception {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.mRecyclerView);
        BaseQuickAdapter<?, ?> a = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        waitFor(() -> a.getData().size() > 0);
        System.out.println("rows " + a.getData().size() + " items " + a.getItemCount());
        for (Object o : a.getData()) System.out.println(" " + ((RecommendedEntity) o).getId());
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920);
        rv.scrollToPosition(a.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> a.getData().size() > 10);
        System.out.println("rows " + a.getData().size());
    }
}
