/*
 * Drives the home screen's header: a banner strip, four tiles that open the login screen or web
 * pages, and a daily sign-in flow. Network calls go through netHelper with a numeric request id,
 * and onResponse dispatches on that id: 3 fills the banners, 1 opens the sign-in dialog, and 2
 * reports the earned score and then asks for the history again so the dialog is refreshed. The
 * sign-in data is copied into fields and onto a share view that is never shown on screen. That
 * view is captured to a bitmap on demand, shown in a second dialog and saved to the gallery from
 * there. The adapter, banner pager and share view that responses rely on are all created in
 * initViews.
 */
package com.sollelia.jifengqiang.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BannersEntity;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.RecommendedEntity;
import com.sollelia.jifengqiang.model.SignInBean;
import com.sollelia.jifengqiang.model.SignInEntity;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.adapter.AutoBaseViewHolder;
import com.sollelia.jifengqiang.ui.base.BaseDialog;
import com.sollelia.jifengqiang.ui.base.BasePager;
import com.zhy.autolayout.AutoFrameLayout;
import com.sollelia.jifengqiang.util.BitmapUtils;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.ScreenUtil;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.StringUtils;
import com.sollelia.jifengqiang.util.UIUtils;
import com.sollelia.jifengqiang.util.ZxingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeHeaderPager extends BasePager implements View.OnClickListener {

    private AutoFrameLayout bannerContainer;
    private BannerPager bannerPager;
    private ListAdapter signInAdapter;
    private SharedPreferencesUtil sharedPreferencesUtil;
    private BaseDialog signInDialog;
    BaseDialog shareDialog;
    /**
     * The invite base URL, sentence and day-count text from the latest history response.
     * showSignInDialog stores them, and fillSignInViews reads them for the share view.
     */
    private String qrCodeUrl;
    private String sentence;
    private String signDays;
    /**
     * Inflated without a parent and not added to any layout here, so it gets its size only from
     * layoutShareView's manual measure and layout.
     */
    View shareView;
    private MainActivity mainActivity;
    /**
     * The last captured share image. saveShareRunnable writes whatever this field holds when it
     * runs.
     */
    Bitmap shareBitmap;
    private BaseDialog ruleDialog;
    public HomeHeaderPager(Context context) {
        super(context, R.layout.pager_home_header);
        // The cast throws ClassCastException unless the pager is built with a MainActivity
        // context.
        mainActivity = (MainActivity) context;
    }

    @Override
    protected void initViews() {
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
        bannerContainer = viewHelper.getView(R.id.pager_home_header_fm);
        bannerPager = new BannerPager(context);
        // Clearing first keeps exactly one banner view in the container if initViews runs again.
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerPager.getRootView());//获取整个布局


        // One adapter instance serves every showing of the sign-in dialog; showSignInDialog
        // replaces its rows with setNewData.
        signInAdapter = new ListAdapter(R.layout.item_sign_in);

        // All four tiles share onClick below, which switches on the view id.
        viewHelper.setOnClickListener(R.id.grid_home_tips_invitation, this);
        viewHelper.setOnClickListener(R.id.grid_home_tips_friend, this);
        viewHelper.setOnClickListener(R.id.grid_home_tips_d, this);
        viewHelper.setOnClickListener(R.id.grid_home_tips_shop, this);

        // Builds the off-screen share view once; fillSignInViews refills it and lays it out.
        initShareViews();
    }

    public void showRecommended(List<RecommendedEntity> data) {
    }

    private void showSignInDialog(SignInEntity data, ListAdapter signInAdapter) {
        // A null or empty day list shows nothing and gives the user no message.
        if (data.getDays() != null && data.getDays().size() > 0) {
            // The dialog is built once and reused; later calls only refresh its texts, listeners
            // and list.
            if (signInDialog == null) {
                signInDialog = new BaseDialog.Builder(context)
                        .setLayout(R.layout.layout_sign_in)
                        .setClickViewId(R.id.dialog_close)//取消按钮
                        .setGravity(Gravity.CENTER)//对齐方式
                        .setTheme(R.style.dialog_repayment)//对话框样式
                        .setCancelable(false)//点击窗口外是否被关闭
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//宽、高
                        .build();
            }

            signInDialog.setText(R.id.layout_sign_in_week, StringUtils.getWeekdayName(new Date()));
            signInDialog.setText(R.id.layout_sign_in_content, TextUtils.isEmpty(data.getSentence()) ? "365个积累，创建美好未来！" : data.getSentence());

            // The date string is split at 月 and 日: for 5月12日 the month text is 5月 and the day text
            // is 12. The string must contain 日 after 月, or substring throws.
            String currentDate = StringUtils.getCurrentDate();
            signInDialog.setText(R.id.layout_sign_in_month, currentDate.substring(0, currentDate.indexOf("月") + 1));
            signInDialog.setText(R.id.layout_sign_in_day, currentDate.substring(currentDate.indexOf("月") + 1, currentDate.indexOf("日")));
            // These fields must be set before fillSignInViews, which reads them to fill the share
            // view and build the QR code.
            sentence = data.getSentence();
            qrCodeUrl = data.getQrCodeUrl();
            signDays=data.getDay();
            signInDialog.setText(R.id.layout_sign_in_signDays,TextUtils.isEmpty(signDays)?"已连续签到0天":signDays);
            fillSignInViews();
            // setOnClickListener replaces any earlier listener, so reusing the dialog does not
            // stack handlers.
            signInDialog.findView(R.id.layout_sign_in_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting defers the capture to a later pass of the main looper instead of
                    // running it inside the click callback.
                    new Handler().post(captureShareRunnable);
                }
            });
            signInDialog.findView(R.id.item_sign_in_qu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRuleDialog();
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            signInDialog.setupRecyclerView(R.id.layout_sign_in_rec, layoutManager, signInAdapter);
            // setNewData rebinds every row, so each row's enabled state is worked out again from
            // the fresh flags.
            signInAdapter.setNewData(data.getDays());
            signInDialog.show();
        }
    }

    private void showRuleDialog() {
        // Built on first use and reused afterwards.
        if (ruleDialog == null) {
            ruleDialog = new BaseDialog.Builder(context)
                    .setLayout(R.layout.layout_rule_dialog)
                    .setClickViewId(R.id.rule_dialog_close)//取消按钮
                    .setGravity(Gravity.CENTER)//对齐方式
                    .setTheme(R.style.dialog_repayment)//对话框样式
                    .setCancelable(false)//点击窗口外是否被关闭
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//宽、高
                    .build();
        }
        ruleDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grid_home_tips_invitation://签到
                // Every tile sends a logged-out user to LoginActivity instead of doing its own
                // action.
                if (!sharedPreferencesUtil.isLoggedIn()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    requestCheckInHistory();
                }
                break;
            case R.id.grid_home_tips_friend://邀请好友
                if (!sharedPreferencesUtil.isLoggedIn()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else {
                    UIUtils.openUrl(context, Constants.H5_BASE_URL + "/ishop-ui/html/invite.html?channel=android");
                }
                break;
            case R.id.grid_home_tips_d:
                if (!sharedPreferencesUtil.isLoggedIn()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else {
                    UIUtils.openUrl(context, Constants.H5_BASE_URL + "/ishop-ui/html/questionnaire.html?channel=android");
                }
                break;
            case R.id.grid_home_tips_shop:
                if (!sharedPreferencesUtil.isLoggedIn()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else {
                    UIUtils.openUrl(context, Constants.H5_BASE_URL + "/ishop-ui/html/shop.html?channel=android");
                }

                break;
        }
    }

    private void requestCheckInHistory() {
        // Request id 1 routes the reply to the history branch of onResponse, which opens or
        // refreshes the sign-in dialog.
        netHelper.postJsonOrEmpty(1, Constants.API_BASE_URL + "/api/v1/checkIn/history", "", null);
    }

    @Override
    protected void onResponse(BaseResponse response, int requestId) {
        // The base class sees every response first; this switch then handles the ids this pager
        // issued.
        super.onResponse(response, requestId);
        switch (requestId) {
            case 1: {
                if (response.isOk() && response.getData() != null) {
                    SignInEntity data = GsonTools.fromJson(response.getData(), SignInEntity.class);
                    showSignInDialog(data, signInAdapter);
                } else {
                    UIUtils.showToast("程序出错");
                }
                break;
            }
            case 2: {
                if (response.isOk() && response.getData() != null) {
                    JSONObject object = null;
                    try {
                        // The data is read as a JSON object with a score field. object.get throws
                        // JSONException if score is absent; that exception is caught and printed,
                        // and the history refresh is skipped.
                        object = new JSONObject(response.getData());
                        UIUtils.showToast("签到成功" + object.get("score") + "分");
                        // Fetching the history again re-runs showSignInDialog, so the dialog and
                        // the share view show the server's updated days.
                        requestCheckInHistory();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3://首页banner
                if (response.isOk() && response.getData() != null) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds BannersEntity objects rather than maps.
                    Type listType = new TypeToken<ArrayList<BannersEntity>>() {
                    }.getType();
                    List<BannersEntity> entities = GsonTools.fromJsonListByType(response.getData(), listType);
                    bannerPager.setBanners(entities == null ? null : entities);
                }
                break;
        }

    }

    private void requestCheckIn(View v) {
        // Request id 2 sends the reply to the check-in branch of onResponse; the tapped score view
        // is passed along to netHelper.
        netHelper.postJsonOrEmpty(2, Constants.API_BASE_URL + "/api/v1/checkIn/checkIn", "", v);
    }

    /**
     * Created in initShareViews. It captures the laid-out share content and opens the share dialog
     * with the result.
     */
    private Runnable captureShareRunnable;
    Runnable saveShareRunnable;

    /**
     * 初始化分享图
     */
    private void initShareViews() {
        shareView = LayoutInflater.from(context).inflate(R.layout.layout_share_view, null, false);

        // Uses ScreenUtil's width as it is at this moment. A zero width gives a
        // zero-width view.
        layoutShareView(shareView, ScreenUtil.screenWidth);
        final ScrollView scrollView = (ScrollView) shareView.findViewById(R.id.layout_share_sc);
        // Reads shareBitmap at run time. The share dialog is dismissed only when the gallery save
        // succeeds; on failure it stays open.
        saveShareRunnable = new Runnable() {
            @Override
            public void run() {
                if (BitmapUtils.saveBitmapToGallery(shareBitmap, context.getApplicationContext())) {
                    shareDialog.dismissSafely();
                    UIUtils.showToast("保存成功");
                } else {
                    UIUtils.showToast("保存失败");
                }
            }
        };
        captureShareRunnable = new Runnable() {
            @Override
            public void run() {
                // Captures the ScrollView inside the share view. That view was sized by the last
                // layoutShareView call, so the image matches the latest fillSignInViews.
                shareBitmap = BitmapUtils.captureView(scrollView);
                showShareDialog(shareBitmap);
            }
        };
    }

    /**
     * Copies the date, day count and sentence onto the share view with the same fallbacks as the
     * dialog, then regenerates the QR image and lays the view out for the new content.
     */
    private void fillSignInViews() {
        TextView weekView = (TextView) shareView.findViewById(R.id.layout_sign_in_week);
        weekView.setText(StringUtils.getWeekdayName(new Date()));
        String currentDate = StringUtils.getCurrentDate();
        TextView monthView = (TextView) shareView.findViewById(R.id.layout_sign_in_month);
        monthView.setText(currentDate.substring(0, currentDate.indexOf("月") + 1));
        TextView dayView = (TextView) shareView.findViewById(R.id.layout_sign_in_day);
        dayView.setText(currentDate.substring(currentDate.indexOf("月") + 1, currentDate.indexOf("日")));
        TextView dayNum = (TextView) shareView.findViewById(R.id.layout_sign_in_signDays);
        dayNum.setText(TextUtils.isEmpty(signDays)?"已连续签到0天":signDays);


        TextView contentView = (TextView) shareView.findViewById(R.id.layout_share_view_content);
        contentView.setText(TextUtils.isEmpty(sentence) ? "365个积累，创建美好未来！" : sentence);
        ImageView qrView = (ImageView) shareView.findViewById(R.id.layout_share_view_qr);
        // An empty qrCodeUrl gives an empty string to encode. Otherwise the user token and
        // version=1 are appended as query parameters, so U becomes U?inviteToken=T&version=1.
        String inviteUrl = TextUtils.isEmpty(qrCodeUrl) ? "" : qrCodeUrl + "?inviteToken=" + sharedPreferencesUtil.getUserToken() + "&version=1";
        Bitmap bitmap = ZxingUtil.createQrCode(inviteUrl, qrView);
        qrView.setImageBitmap(bitmap);
        // Laying the view out again after the texts and the QR image change lets it resize to the
        // new content before the next capture.
        layoutShareView(shareView, ScreenUtil.screenWidth);
    }

    private void layoutShareView(View view, int width) {
        // The width is fixed to the given value. The height is AT_MOST 10000, so the content
        // chooses its own height up to 10000 pixels, which a view with no parent would not
        // otherwise get.
        int msWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int msHeight = View.MeasureSpec.makeMeasureSpec(
                10000, View.MeasureSpec.AT_MOST);
        view.measure(msWidth, msHeight);

        // Layout at the origin gives the view real bounds, which it needs before it can be drawn
        // into a bitmap.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private void showShareDialog(Bitmap bitmap) {
        // Built once; later calls only swap in the new bitmap.
        if (shareDialog == null) {
            shareDialog = new BaseDialog.Builder(context)
                    .setLayout(R.layout.layout_image_view)
                    .setClickViewId(R.id.share_dialog_close)//取消按钮
                    .setGravity(Gravity.CENTER)//对齐方式
                    .setCancelable(true)//点击窗口外是否被关闭
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//宽、高
                    .build();
        }

        ((ImageView) shareDialog.findView(R.id.pager_image_view_id)).setImageBitmap(bitmap);
        ((ImageView) shareDialog.findView(R.id.pager_image_view_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image and tapping the save text both post the same save runnable.
                new Handler().post(saveShareRunnable);
            }
        });

        ((TextView) shareDialog.findView(R.id.layout_image_view_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().post(saveShareRunnable);
            }
        });

        shareDialog.show();
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // Each refresh asks for the banners again; sign-in data is fetched only when the sign-in
        // tile is tapped.
        requestHomeBanners();
    }

    public void requestHomeBanners() {
        Map<String, Object> params = new HashMap<>();
        // bannerType 1 asks for the home banners, and request id 3 routes the reply to the banner
        // branch of onResponse.
        params.put("bannerType", 1);
        netHelper.postJsonMap(3, Constants.API_BASE_URL + "/api/v1/banner/query", params, null);
    }


    /**
     * Binds one sign-in day per row: the score text, the day label, and whether the score can be
     * tapped.
     */
    class ListAdapter extends BaseQuickAdapter<SignInBean, AutoBaseViewHolder> {
        public ListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(AutoBaseViewHolder helper, SignInBean item) {
            bindSignInItem(helper, item);
        }

        protected void bindSignInItem(AutoBaseViewHolder helper, final SignInBean item) {
            if (item != null) {
                final TextView score = helper.getView(R.id.item_sign_in_score);
                TextView day = helper.getView(R.id.item_sign_in_day);

                score.setText(item.getScore());
                // A row can be tapped only if it is not flagged and is either first or comes right
                // after a flagged row. With flags true, true, false, false only the third row is
                // enabled, so days are signed in order.
                if (item.isFlag()) {
                    score.setBackgroundResource(R.drawable.round_bg_gray);
                    score.setEnabled(false);
                } else {
                    score.setBackgroundResource(R.drawable.round_bg_white);
                    if (helper.getLayoutPosition() == 0) {
                        score.setEnabled(true);
                    } else if (getItem(helper.getLayoutPosition() - 1).isFlag()) {
                        score.setEnabled(true);
                    } else {
                        score.setEnabled(false);
                    }
                }
                day.setText(item.getDay());
                // The listener is set on every row, disabled ones included; setEnabled(false)
                // keeps a disabled view from performing the click.
                score.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCheckIn(v);
                    }
                });
            }
        }
    }

}
