/*
 * Signs a user in with a mobile number and a six-digit SMS code. The user first requests a code,
 * and the countdown button then holds off repeat requests; a confirm call exchanges the number and
 * code for a token. Both network calls go through netHelper with request codes 1 (send code) and 2
 * (confirm), and onResponse branches on those same numbers, so the two must stay in step. On a
 * successful confirm the token is saved to preferences, handed to netHelper and used as the offers
 * SDK user id, and the screen closes with RESULT_OK. Focus and text listeners keep the field
 * underlines and the login button's enabled state in line with what has been typed.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.animation.Animator;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.LoginEntity;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.ui.widget.PhoneTextWatcher;
import com.sollelia.jifengqiang.ui.widget.TimeButton;
import com.zhy.autolayout.AutoLinearLayout;
import com.sollelia.jifengqiang.util.AnimationHelper;
import com.sollelia.jifengqiang.util.DeviceUtil;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.StringUtils;
import com.sollelia.jifengqiang.util.TDevice;
import com.sollelia.jifengqiang.util.UIUtils;

import ad.sdk.AdManager;
import fsa.wes.ddt.os.OffersManager;

import java.util.HashMap;

/**
 * Registered as the focus listener on both input fields, so onFocusChange can recolor and animate
 * the matching underline.
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {

    private EditText mobileEditText;
    private EditText verificationCodeEditText;
    private TimeButton timeButton;
    private Button loginButton;
    private TextView protocolTextView;
    private CheckBox agreementCheckBox;
    /**
     * Tapping empty background here dismisses the soft keyboard; see the rootView branch of
     * onClick.
     */
    private AutoLinearLayout rootView;
    /**
     * Thin lines under the mobile and code fields; their color shows whether the field is focused
     * or holds a complete entry.
     */
    private View mobileLine;
    private View codeLine;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        mobileEditText = viewHelper.getView(R.id.activity_login_mobile_et);
        mobileEditText.addTextChangedListener(new PhoneTextWatcher(mobileEditText));
        mobileEditText.setOnFocusChangeListener(this);
        verificationCodeEditText = viewHelper.getView(R.id.activity_login_verification_code_et);
        verificationCodeEditText.setOnFocusChangeListener(this);
        timeButton = viewHelper.getView(R.id.activity_login_timeButton);
        // Passes the time of the last code request saved under activityName, the same key that
        // saveAndStartCountdown writes in onResponse, so the button can resume a countdown begun
        // on an earlier visit.
        timeButton.resumeCountdown(this, SharedPreferencesUtil.getInstance(this).getLastObtainCaptcha(activityName));
        loginButton = viewHelper.getView(R.id.activity_login_btn);
        protocolTextView = viewHelper.getView(R.id.activity_login_protocol);
        rootView = viewHelper.getView(R.id.activity_login_rootView);

        agreementCheckBox = viewHelper.getView(R.id.activity_login_checkbox);

        mobileLine = viewHelper.getView(R.id.activity_login_line_1);
        codeLine = viewHelper.getView(R.id.activity_login_line_2);

        // The back control is wired here; the other clickable views are wired in
        // bindClickListeners.
        viewHelper.setOnClickListener(R.id.activity_login_back, this);
        // Listeners are attached only after every view has been looked up, because the watchers
        // read both fields and the login button.
        bindClickListeners();
        watchMobileInput();
        watchCodeInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 返回 */
            case R.id.activity_login_back:
                finish();
                break;
            /* 获取验证码 */
            case R.id.activity_login_timeButton:
                sendCode();
                break;
            case R.id.activity_login_btn:
                login();
                break;
            /* 服务协议 */
            case R.id.activity_login_protocol:
                Intent intent = new Intent(this, H5WebViewActivity.class);
                intent.putExtra("h5_url", Constants.H5_HOST + "/ishop-ui/html/protocol.html");
                startActivity(intent);
                break;

            // Hides the keyboard only when DeviceUtil reports it as showing.
            case R.id.activity_login_rootView:
                if (DeviceUtil.isKeyboardShown(this, rootView)) {
                    DeviceUtil.hideKeyboard(this, rootView);
                }
                break;


        }
    }


    private void bindClickListeners() {
        timeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        protocolTextView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * Checks the number and asks the server to send a code; the reply arrives in onResponse under
     * request code 1. The checks run in the order network, empty, format, and each shows a toast
     * and stops at the first failure.
     */
    private void sendCode() {
        // Spaces are stripped before validation, so a formatted entry like "138 0013 8000" becomes
        // "13800138000" (11 digits) and reaches the pattern check.
        String phoneNum = mobileEditText.getText().toString().replace(" ", "").trim();
        if (!TDevice.hasNetwork(this)) {
            UIUtils.showToastRes(R.string.app_no_net);
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            UIUtils.showToast("手机号不能为空");
            return;
        }
        // Anything shorter than 11 digits is rejected before StringUtils.isMobileNumber is
        // consulted.
        if (phoneNum.length() < 11 || !StringUtils.isMobileNumber(phoneNum)) {
            UIUtils.showToast("您输入的手机号格式有误");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNum);
        netHelper.postJsonMap(1, Constants.API_HOST + "/api/v1/login/send", params, null);//获取验证码
    }

    /**
     * Number from the latest login attempt, kept in a field so onResponse can store it in
     * preferences once the confirm call succeeds.
     */
    private String mobileNumber;

    /**
     * Runs the same network and number checks as sendCode, then checks the code, and posts the
     * number and code as "mobile" and "dynamic" under request code 2.
     */
    private void login() {
        mobileNumber = mobileEditText.getText().toString().replace(" ", "").trim();
        String code = verificationCodeEditText.getText().toString().trim();

        if (!TDevice.hasNetwork(this)) {
            UIUtils.showToastRes(R.string.app_no_net);
            return;
        }
        if (TextUtils.isEmpty(mobileNumber)) {
            UIUtils.showToast("手机号不能为空");
            return;
        }
        if (mobileNumber.length() < 11 || !StringUtils.isMobileNumber(mobileNumber)) {
            UIUtils.showToast("您输入的手机号格式有误");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            UIUtils.showToast("验证码不能为空");
            return;
        }
        // The trimmed code must be exactly 6 characters: "12345" and "1234567" are both rejected
        // with a toast.
        if (code.length() != 6) {
            UIUtils.showToast("您输入6位的手机验证码");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobileNumber);
        params.put("dynamic", code);
        netHelper.postJsonMap(2, Constants.API_HOST + "/api/v1/login/confirm", params, null);//手机登录确认接口
    }

    /**
     * The base handling runs first, then the request code picks the branch. A response that is not
     * OK gets no further action in this method.
     */
    @Override
    protected void onResponse(BaseResponse response, int requestCode) {
        super.onResponse(response, requestCode);
        switch (requestCode) {
            case 1:
                if (response.isOk()) {
                    // The countdown starts only after the server accepts the send request, so a
                    // failed request does not start it.
                    timeButton.saveAndStartCountdown(activityName);
                }
                break;
            case 2:
                // Needs a data payload as well as an OK status, because the token is parsed from
                // that payload.
                if (response.isOk() && response.getData() != null) {
                    LoginEntity loginEntity = GsonTools.fromJson(response.getData(), LoginEntity.class);
                    // Login state, token and number are written to preferences, and the token is
                    // also handed to netHelper through setToken.
                    SharedPreferencesUtil.getInstance(this).setLoginStatus(true);
                    SharedPreferencesUtil.getInstance(this).setUserToken(loginEntity.getToken());
                    netHelper.setToken(loginEntity.getToken());
                    SharedPreferencesUtil.getInstance(this).setMobile(mobileNumber);

                    // The offers SDK is set up with the token before the result is set and the
                    // activity finishes.
                    initOffers(loginEntity.getToken());
                    // RESULT_OK reaches a caller that started this screen for a result; finish()
                    // then plays the slide-up exit.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Registers the login token as the offers SDK's custom user id, turns on server callbacks and
     * initializes AdManager. Only then does it call onAppLaunch, so the user id and callback mode
     * are already set when the launch call runs.
     */
    private void initOffers(String token) {
        OffersManager.getInstance(this).setCustomUserId(token);
        OffersManager.getInstance(this).setUsingServerCallBack(true);
        AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", true);
        OffersManager.getInstance(this).onAppLaunch();
    }

    /**
     * The enter animation slides in from the bottom; the 0 means the screen underneath gets no
     * animation.
     */
    @Override
    protected void applyOpenAnimation() {
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Overrides the exit transition after the framework closes the screen, so a back press also
     * leaves with slide_top_out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_top_out);
    }

    /**
     * Every close path through finish, including the one after a successful login, uses the
     * slide_top_out exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_top_out);
    }

    /**
     * A focused field always gets the dark underline and a short animation. When focus leaves, the
     * line stays dark only if the content looks complete (11 digits for the number, 6 characters
     * for the code) and otherwise turns light gray; for example, leaving the number field with
     * "138 0013" turns its line gray.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.activity_login_mobile_et:
                if (hasFocus) {
                    mobileLine.setBackgroundColor(getResources().getColor(R.color.black_777777));
                    playLineAnimation(mobileLine);
                } else {
                    String mobile = mobileEditText.getText().toString().replace(" ", "").trim();
                    if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
                        mobileLine.setBackgroundColor(getResources().getColor(R.color.black_777777));
                    } else {
                        mobileLine.setBackgroundColor(getResources().getColor(R.color.gray_EBEBEB));
                    }
                }
                break;
            case R.id.activity_login_verification_code_et:
                if (hasFocus) {
                    codeLine.setBackgroundColor(getResources().getColor(R.color.black_777777));
                    playLineAnimation(codeLine);
                } else {
                    String code = verificationCodeEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(code) && code.length() == 6) {
                        codeLine.setBackgroundColor(getResources().getColor(R.color.black_777777));
                    } else {
                        codeLine.setBackgroundColor(getResources().getColor(R.color.gray_EBEBEB));
                    }
                }
                break;
        }
    }

    /**
     * Enables the login button, and gives it the yellow background, only while both fields hold
     * non-blank text; the full format checks are left to login().
     */
    private void watchMobileInput() {
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read on every edit, so clearing either one disables the button
                // again.
                if (TextUtils.isEmpty(verificationCodeEditText.getText().toString().trim())
                        || TextUtils.isEmpty(mobileEditText.getText().toString().replace(" ", "").trim())) {
                    loginButton.setBackgroundResource(R.drawable.app_button_gray);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setBackgroundResource(R.drawable.app_button_yellow);
                    loginButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Applies the same rule as watchMobileInput from the code field, so the button state stays
     * current whichever field changes.
     */
    private void watchCodeInput() {
        verificationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mobileEditText.getText().toString().trim())
                        || TextUtils.isEmpty(verificationCodeEditText.getText().toString().trim())) {
                    loginButton.setBackgroundResource(R.drawable.app_button_gray);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setBackgroundResource(R.drawable.app_button_yellow);
                    loginButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Runs the shared underline animation; the end listener takes no action.
     */
    private void playLineAnimation(View line) {
        AnimationHelper.animateView(line, new AnimationHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
    }

}
