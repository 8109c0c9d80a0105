/*
 * Shows a full-screen, swipeable sequence of feature images with a start button that appears only
 * on the last page. initPages builds one ImageView per image and hands them to
 * GuidancePageAdapter. onPageScrolled toggles the button as the user swipes. Tapping the button
 * opens MainActivity and clears the first-start flag, so the flag is cleared only when the user
 * reaches the end and taps it.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.ui.adapter.GuidancePageAdapter;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能引导界面Activity
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * 功能界面图片id集合
     */
    private static final int[] featureImages = {R.mipmap.new_feature_1, R.mipmap.new_feature_2, R.mipmap.new_feature_3};

    /**
     * 页面集合
     */
    private List<View> pages;

    /**
     * 功能引导ViewPager
     */
    private ViewPager viewPager;

    /**
     * 功能引导ViewPager适配器
     */
    private GuidancePageAdapter pageAdapter;

    /**
     * 开始使用按钮
     */
    private TextView startButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews() {
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 初始化视图
        viewPager = viewHelper.getView(R.id.activity_guidance_viewpager);

        // Clicks are routed to this activity's onClick, which matches on this view's id.
        startButton = viewHelper.getView(R.id.activity_guidance_starthome);
        startButton.setOnClickListener(this);

        initPages();
    }

    /**
     * 初始化功能引导ViewPager
     */
    private void initPages() {
        // The list is handed straight to the adapter, so its order is the page order.
        pages = new ArrayList<>();

        ImageView guidance;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // One page per entry in featureImages; with three images, the pages are indexed 0 to 2.
        for (int i = 0; i < featureImages.length; i++) {
            guidance = new ImageView(this);
            guidance.setLayoutParams(layoutParams);
            // FIT_START scales each image to fit inside the view and aligns it to the top-left.
            guidance.setScaleType(ImageView.ScaleType.FIT_START);
            guidance.setImageResource(featureImages[i]);
            pages.add(guidance);
        }

        pageAdapter = new GuidancePageAdapter(pages);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_guidance_starthome:
                startActivity(new Intent(this, MainActivity.class));
                // The first-start flag is cleared only on this path, so leaving the guide any
                // other way shows it again next launch.
                SharedPreferencesUtil.getInstance(this).setFirstStart(false);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the current scroll. During a swipe from page 1 to
        // page 2 it stays 1 until page 2 is reached, so with three images the button appears only
        // once index 2 is showing.
        if (position == featureImages.length - 1) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes every activity instead of returning to a previous screen, and the
            // first-start flag stays set.
            finishAll();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
