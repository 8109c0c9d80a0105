/*
 * Hosts three bottom tabs (home, shop, mine), each backed by a fragment created once in initViews
 * and switched by CommonTabLayout inside fg_content. Selecting a tab plays a shrink, grow and
 * settle animation on its icon and refreshes the fragment unless needRefresh has been cleared. The
 * mine tab needs a login and sends signed-out users to LoginActivity. An incoming intent can open
 * another activity by class name (at launch) or jump to a tab by name (in onNewIntent), and two
 * back presses within two seconds close every activity.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.BaseApplication;
import com.sollelia.jifengqiang.model.TabEntity;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.ui.base.BaseFragment;
import com.sollelia.jifengqiang.ui.fragment.HomeFragment;
import com.sollelia.jifengqiang.ui.fragment.MyFragment;
import com.sollelia.jifengqiang.ui.fragment.ShopFragment;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements OnTabSelectListener {

    private HomeFragment homeFragment;
    private ShopFragment shopFragment;
    private MyFragment myFragment;
    private CommonTabLayout tabLayout;
    /**
     * Fragments in tab order: index i here matches tab i, which onTabSelect relies on when it
     * refreshes fragments.get(position).
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab labels from resources, read while the instance is being constructed.
     */
    private String[] tabNames = UIUtils.getStringArray(R.array.main_tabs);
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Both icon arrays are indexed in parallel with tabNames, so each must have at least as many
     * entries as there are labels, or initViews fails with an index error.
     */
    private int[] unselectedIcons = {R.mipmap.main_tab_home_unchecked, R.mipmap.main_tab_shop_unchecked, R.mipmap.main_tab_mine_unchecked};
    private int[] selectedIcons = {R.mipmap.main_tab_home_checked, R.mipmap.main_tab_shop_checked, R.mipmap.main_tab_mine_checked};
    /**
     * The last tab the user actually reached; a tab blocked by the login check does not update it.
     */
    private int currentTab = 0;
    /**
     * Time of the back press that showed the exit hint; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0;
    private ImageView tabIcon;
    /**
     * Cleared to skip a single fragment refresh; onTabSelect sets it back to true after every
     * selection that gets past the login check.
     */
    private boolean needRefresh = true;
    private SharedPreferencesUtil prefs;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initViews() {
        prefs = SharedPreferencesUtil.getInstance(this);
        homeFragment = new HomeFragment();
        shopFragment = new ShopFragment();
        myFragment = new MyFragment();
        fragments.add(homeFragment);
        fragments.add(shopFragment);
        fragments.add(myFragment);
        tabLayout = viewHelper.getView(R.id.mTabLayout);
        for (int i = 0; i < tabNames.length; i++) {
            tabEntities.add(new TabEntity(tabNames[i], selectedIcons[i], unselectedIcons[i]));
        }
        // Hands the fragments to the tab layout, which shows them in the fg_content container.
        tabLayout.setTabData(tabEntities, this, R.id.fg_content, fragments);
        tabLayout.setOnTabSelectListener(this);
        tabLayout.setIndicatorAnimEnable(false);
        // Only the launch intent is checked here; later intents arrive in onNewIntent, which
        // handles tab names instead.
        handleRedirect(getIntent());
    }

    /**
     * Starts the activity whose fully qualified class name is in "redirect_page", with
     * FLAG_ACTIVITY_CLEAR_TOP. A missing extra or an unknown class name leaves the user on this
     * screen.
     */
    private void handleRedirect(Intent intent) {
        if (intent == null) return;
        if (!intent.hasExtra("redirect_page")) return;
        try {
            Class clz = Class.forName(intent.getStringExtra("redirect_page"));
            Intent i = new Intent(MainActivity.this, clz);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } catch (ClassNotFoundException e) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * For tab 2 with no login, the selection is undone by switching back to currentTab and
     * LoginActivity opens, and the method returns before the animation and refresh. Every other
     * path animates the icon of currentTab, refreshes the selected fragment unless needRefresh was
     * cleared, and then resets needRefresh to true.
     */
    @Override
    public void onTabSelect(int position) {
        switch (position) {
            case 0:
                currentTab = position;
                // Returning to home skips its refresh while BaseApplication.skipHomeRefresh is
                // set.
                if (BaseApplication.skipHomeRefresh)
                    needRefresh = false;
                break;
            case 1:
                needRefresh = true;
                currentTab = position;
                break;
            case 2:
                if (!prefs.isLoggedIn()) {
                    needRefresh = false;
                    tabLayout.setCurrentTab(currentTab);
                    goToLogin();
                    return;
                }
                needRefresh = true;
                currentTab = position;
                break;
        }
        tabIcon = tabLayout.getIconView(currentTab);
        startTabIconAnimation();
        if (needRefresh)
            (( BaseFragment) fragments.get(position)).onRefresh();
        needRefresh = true;
    }

    /**
     * Three chained scale steps, built once on first use and reused for every later tab selection.
     */
    private ScaleAnimation shrinkAnimation, growAnimation, settleAnimation;

    /**
     * Scales the selected icon about its center from 1.0 to 0.7, then to 1.3, then back to 1.0, at
     * 200 ms per step and 600 ms in total. Each step's end listener starts the next step on
     * whatever tabIcon holds at that moment, so picking another tab mid-run moves the rest of the
     * chain to the new icon.
     */
    private void startTabIconAnimation() {
        if (shrinkAnimation == null || growAnimation == null || settleAnimation == null) {
            shrinkAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrinkAnimation.setDuration(200);
            growAnimation = new ScaleAnimation(0.7f, 1.3f, 0.7f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            growAnimation.setDuration(200);
            settleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            settleAnimation.setDuration(200);
            shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tabIcon.clearAnimation();
                    tabIcon.startAnimation(growAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            growAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tabIcon.clearAnimation();
                    tabIcon.startAnimation(settleAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            settleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tabIcon.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        tabIcon.startAnimation(shrinkAnimation);
    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Jumps to the tab named by the "page" entry of the serializable "params_map" extra, compared
     * case-insensitively. "home" applies only when another tab is showing, "shop" always applies,
     * and "mine" applies only when logged in; any other value, or a missing map, changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null || intent.getExtras() == null) return;
        HashMap params = (HashMap) intent.getSerializableExtra("params_map");
        String page;
        if (params != null) {
            page = (String) params.get("page");
            if ("home".equalsIgnoreCase(page) && currentTab != 0) {
                tabLayout.setCurrentTab(currentTab = 0);
                return;
            }
            if ("shop".equalsIgnoreCase(page)) {
                tabLayout.setCurrentTab(currentTab = 1);
                return;
            }
            if ("mine".equalsIgnoreCase(page) && prefs.isLoggedIn()) {
                tabLayout.setCurrentTab(currentTab = 2);
                return;
            }

        }
    }


    /**
     * Back needs two presses within 2000 ms to exit. A press at 0 s shows the hint, a press at 1.5
     * s exits, and a press at 2.5 s just shows the hint again. Because lastBackPressTime starts at
     * 0, the first press always shows the hint.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first down event of a press is counted; held-key repeats and the up event
            // fall through to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

                if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                    lastBackPressTime = System.currentTimeMillis();
                    UIUtils.showToast("再按一次退出程序");
                } else {
                    // Exiting closes all activities, resets skipHomeRefresh and pauses every
                    // FileDownloader task.
                    finishAll();
                    BaseApplication.skipHomeRefresh = false;
                    FileDownloader.getImpl().pauseAll();
                }
                return true;  //拦截事件
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * A plain start, not for a result, so the RESULT_OK that LoginActivity sets is not read here.
     */
    private void goToLogin() {

        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);

    }
}
