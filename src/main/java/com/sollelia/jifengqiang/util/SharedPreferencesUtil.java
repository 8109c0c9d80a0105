/*
 * Wraps one private SharedPreferences file and exposes typed get/set pairs for session, account,
 * loan, location and screen flags. getInstance must be called first, because it fills the static
 * preferences and editor fields that every other method reads or writes. Setters go through the
 * one shared Editor and commit synchronously, and getters read from preferences, returning a
 * per-key default when nothing is stored. clearUserData removes a fixed set of session keys plus
 * every captcha timestamp key in a single commit.
 */
package com.sollelia.jifengqiang.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollelia.jifengqiang.common.Constants;

import java.util.Map;

/**
 * @ClassName: SharedPreferencesUtil
 * @Description: 包装SharedPreferences，处理本地单机数据存储
 */
public class SharedPreferencesUtil {

    /**
     * Name of the preferences file, opened with MODE_PRIVATE so it is accessible only to the
     * calling app.
     */
    private static final String userDataFileName = "xs_user_data";// 文件名

    /**
     * Used as the stored key by both setBlankValue/getBlankValue and
     * setFallbackValue/getFallbackValue, so those pairs overwrite each other's entry and differ
     * only in the default they return.
     */
    private final static String blankKey = "";// 置空的value
    private final static String emptyKey = "";// 置空的value
    private static final String placeholderKey ="";

    /**
     * Static and assigned only inside getInstance, so they stay null until the first getInstance
     * call.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    /**
     * Because preferences and editor are assigned before this volatile write, a thread that sees a
     * non-null instance also sees both fields set.
     */
    private static volatile SharedPreferencesUtil instance;

    private static final String userTokenKey = "user_token";// userToken key
    private static final String bindMobileStatusKey = "bind_mobile_status";// 手机绑定情况key
    private static final String isFirstStartKey = "isFirstStart";// 是否首次启动key
    private static final String mobileKey = "mobile";// 手机号码key
    private static final String userIdKey = "userId";// 用户id标识key
    private static final String loginStatusKey = "login_status";// 是否登录key
    /**
     * Used as a prefix: each captcha timestamp is stored under this value plus a caller-given
     * suffix.
     */
    private static final String lastObtainCaptchaKey = "lastObtainCaptcha";// 最后一次获取验证码key
    private static final String realNameKey = "realName";// Real name key.
    private static final String longitudeKey = "longitude";// 当前位置经度
    private static final String latitudeKey = "latitude";// 当前位置纬度
    private static final String deviceTokenKey = "deviceToken";
    private static final String goUpdateKey = "goUpdate";
    private static final String updateJsonKey = "updateJson";
    private static final String riskAddressKey = "riskAddress";
    private static final String isCreditButtonVisibleKey = "isCreditButtonVisible";
    private static final String loanDemandStatusKey = "LoanDemandStatus";
    private static final String isCommitIdentifyKey = "IsCommitIdentify";
    private static final String isCreditOverdueKey = "isCreditOverdue";

    private static final String loanTimesKey = "loanTimes";
    private static final String loanTypeKey = "loanType";
    private static final String amountScopeKey = "amountScope";
    private static final String kefuNumberKey = "kefuNumber";

    private static final String workInfoFillStatusKey = "workInfoFillStatus";
    private static final String contactInfoFillStatusKey = "contactInfoFillStatus";
    private static final String userIdCardAuthStatusKey = "userIdCardAuthStatus";
    private static final String isHomePageShowedKey = "isHomePageShowed";
    private static final String isShowHomepageActivitiesKey = "isShowHomepageActivities";
    private static final String netAddressKey = "netAddress";
    private static final String moxieApiKeyName = "moxieApiKey";
    private static final String buttonTypeKey = "buttonType";
    private static final String availableAmountKey = "availableAmount";
    private static final String searchStringKey = "searchString";

    private static final String isReminderKey = "isReminder";



    /**
     * Private so the only way to get an object is getInstance.
     */
    private SharedPreferencesUtil() {
    }

    /**
     * 获取单例，首次调用时初始化SharedPreferences
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        // The outer check skips locking once initialised, and the inner check stops two racing
        // threads from both initialising. The Context argument is only used on this first pass,
        // and only its application context is kept; later calls ignore it.
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    preferences = context.getApplicationContext().getSharedPreferences(
                            userDataFileName, Context.MODE_PRIVATE);
                    // This single Editor is reused by every setter, so pending edits from any
                    // method are applied by whichever commit runs next.
                    editor = preferences.edit();
                    instance = new SharedPreferencesUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Queues removals on the shared editor and applies them all in the one commit at the end. Keys
     * not listed here, such as isFirstStartKey, userIdKey, bindMobileStatusKey and netAddressKey,
     * survive the call.
     */
    public boolean clearUserData() {
        editor.remove(userTokenKey);
        editor.remove(realNameKey);
        editor.remove(emptyKey);
        editor.remove(loanDemandStatusKey);
        editor.remove(mobileKey);
        editor.remove(loginStatusKey);
        editor.remove(isCommitIdentifyKey);
        editor.remove(isCreditOverdueKey);
        editor.remove(loanTimesKey);
        editor.remove(workInfoFillStatusKey);
        editor.remove(contactInfoFillStatusKey);
        editor.remove(deviceTokenKey);
        editor.remove(availableAmountKey);
        editor.remove(isCreditButtonVisibleKey);
        editor.remove(userIdCardAuthStatusKey);
        // Captcha keys carry a caller-chosen suffix, so they cannot be listed statically. Scanning
        // getAll finds them, e.g. "lastObtainCaptcha" + "login" gives "lastObtainCaptchalogin".
        // contains matches the prefix anywhere in a key, not only at its start.
        Map<String, ?> mapKeys = preferences.getAll();
        for (String key : mapKeys.keySet()) {
            if (key.contains(lastObtainCaptchaKey)) {
                editor.remove(key);
            }
        }
        // Returns true only if the removals were written to storage, false if the write failed.
        return editor.commit();
    }

    public void setFirstStart(boolean status) {
        editor.putBoolean(isFirstStartKey, status);
        editor.commit();
    }

    public boolean isFirstStart() {
        // Defaults to true, so a fresh install reports a first start until setFirstStart(false) is
        // stored.
        return preferences.getBoolean(isFirstStartKey, true);
    }

    public void setLoginStatus(boolean status) {
        editor.putBoolean(loginStatusKey, status);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(loginStatusKey, false);
    }

    public void setLoanDemandStatus(boolean status) {
        editor.putBoolean(loanDemandStatusKey, status);
        editor.commit();
    }

    public boolean isLoanDemand() {
        return preferences.getBoolean(loanDemandStatusKey, false);
    }

    public void setRealName(String realName){
        editor.putString(realNameKey, realName);
        editor.commit();
    }

    public String getRealName() {
        return preferences.getString(realNameKey, emptyKey);
    }

    public boolean isMobileBound() {
        return preferences.getBoolean(bindMobileStatusKey, false);
    }

    public void setBindMobileStatus(boolean status) {
        editor.putBoolean(bindMobileStatusKey, status);
        editor.commit();
    }

    /**
     * 保存上次请求时间。
     *
     * @param requestCodeInfo 键名后缀
     * @param time            时间
     */
    public void setLastObtainCaptcha(String requestCodeInfo, long time) {
        // Each suffix gets its own timestamp, e.g. suffix "login" writes "lastObtainCaptchalogin".
        // A null suffix concatenates to "lastObtainCaptchanull".
        editor.putLong(lastObtainCaptchaKey + requestCodeInfo, time);
        editor.commit();
    }

    public long getLastObtainCaptcha(String requestCodeInfo) {
        // Returns 0 if no timestamp was saved for this suffix or clearUserData has removed it.
        return preferences.getLong(lastObtainCaptchaKey + requestCodeInfo, 0);
    }

    /**
     * Unlike most setters here, this returns the commit result, as do setBlankValue and setUserId.
     */
    public boolean setMobile(String mobile) {
        editor.putString(mobileKey, mobile);
        return editor.commit();
    }

    public String getMobile() {
        // Returns null when nothing is stored, as do getUserId and getBlankValue, so callers must
        // check for null. Most other string getters fall back to emptyKey.
        return preferences.getString(mobileKey, null);
    }

    public boolean setBlankValue(String value) {
        editor.putString(blankKey, value);
        return editor.commit();
    }

    public String getBlankValue() {
        return preferences.getString(blankKey, null);
    }

    public boolean setUserId(String userId) {
        editor.putString(userIdKey, userId);
        return editor.commit();
    }

    public String getUserId() {
        return preferences.getString(userIdKey, null);
    }

    public String getUserToken() {
        return preferences.getString(userTokenKey, emptyKey);
    }

    public void setUserToken(String userToken) {
        editor.putString(userTokenKey, userToken);
        editor.commit();
    }

    public void setLongitude(String longitude) {
        editor.putString(longitudeKey, longitude);
        editor.commit();
    }

    public String getLongitude() {
        return preferences.getString(longitudeKey, emptyKey);
    }

    public void setLatitude(String latitude) {
        editor.putString(latitudeKey, latitude);
        editor.commit();
    }

    public String getLatitude() {
        return preferences.getString(latitudeKey, emptyKey);
    }

    public void setDeviceToken(String deviceToken) {
        editor.putString(deviceTokenKey, deviceToken);
        editor.commit();
    }

    public String getDeviceToken() {
        return preferences.getString(deviceTokenKey, emptyKey);
    }

    public void setGoUpdate(int status) {
        editor.putInt(goUpdateKey, status);
        editor.commit();
    }

    public int getGoUpdate() {
        // Defaults to 0 when no update status has been stored.
        return preferences.getInt(goUpdateKey, 0);

    }

    public void setUpdateJson(String json) {
        editor.putString(updateJsonKey, json);
        editor.commit();
    }

    public String getUpdateJson() {
        return preferences.getString(updateJsonKey, emptyKey);
    }

    public void setRiskInfo(String riskInfo){
        // The key is an inline literal that getRiskInfo repeats, so both must be changed together.
        editor.putString("riskInfo", riskInfo);
        editor.commit();
    }

    public String getRiskInfo() {
        return preferences.getString("riskInfo", emptyKey);

    }

    public void setCreditButtonVisible(boolean isVisible) {
        editor.putBoolean(isCreditButtonVisibleKey, isVisible);
        editor.commit();
    }

    public boolean isCreditButtonVisible() {
        return preferences.getBoolean(isCreditButtonVisibleKey, false);
    }

    public void setFallbackValue(String value) {
        editor.putString(blankKey, value);
        editor.commit();
    }

    public String getFallbackValue() {
        // Same entry as getBlankValue, but it falls back to "0" instead of null.
        return preferences.getString(blankKey, "0");
    }

    public void setCommitIdentify(boolean status) {
        editor.putBoolean(isCommitIdentifyKey, status);
        editor.commit();
    }

    public boolean isCommitIdentify() {
        return preferences.getBoolean(isCommitIdentifyKey, false);
    }

    public void setLoanTimes(String times){
        editor.putString(loanTimesKey, times);
        editor.commit();
    }

    public String getLoanTimes(){
        // The loan count is stored as text, and "0" is returned when absent or after
        // clearUserData.
        return preferences.getString(loanTimesKey, "0");
    }

    public void setWorkInfoFillStatus(boolean status) {
        editor.putBoolean(workInfoFillStatusKey, status);
        editor.commit();
    }

    public boolean isWorkInfoFilled() {
        return preferences.getBoolean(workInfoFillStatusKey, false);
    }

    public void setContactInfoFillStatus(boolean status) {
        editor.putBoolean(contactInfoFillStatusKey, status);
        editor.commit();
    }

    public boolean isContactInfoFilled() {
        return preferences.getBoolean(contactInfoFillStatusKey, false);
    }

    public void setUserIdCardAuthStatus(boolean status) {
        editor.putBoolean(userIdCardAuthStatusKey, status);
        editor.commit();
    }

    public boolean isUserIdCardAuthed() {
        return preferences.getBoolean(userIdCardAuthStatusKey, false);
    }

    public void setHomePageShowed(boolean status) {
        editor.putBoolean(isHomePageShowedKey, status);
        editor.commit();
    }

    public boolean isHomePageShowed() {
        return preferences.getBoolean(isHomePageShowedKey, false);
    }

    public void setLoanType(String status) {
        editor.putString(loanTypeKey, status);
        editor.commit();
    }

    public String getLoanType() {
        // Stored as text, with "0" returned when nothing is stored.
        return preferences.getString(loanTypeKey, "0");
    }

    /******************逾期状态********************/
    public void setCreditOverdue(boolean status) {
        editor.putBoolean(isCreditOverdueKey, status);
        editor.commit();
    }

    public boolean isCreditOverdue() {
        return preferences.getBoolean(isCreditOverdueKey, false);
    }

    public void setAmountScope(String scope) {
        editor.putString(amountScopeKey, scope);
        editor.commit();
    }

    public String getAmountScope() {
        return preferences.getString(amountScopeKey, emptyKey);
    }

    public void setKefuNumber(String kefuNumber) {
        editor.putString(kefuNumberKey, kefuNumber);
        editor.commit();
    }

    public String getKefuNumber() {
        return preferences.getString(kefuNumberKey, emptyKey);
    }

    public void setShowHomepageActivities(boolean isShow) {
        editor.putBoolean(isShowHomepageActivitiesKey, isShow);
        editor.commit();
    }
    public boolean isShowHomepageActivities() {
        return preferences.getBoolean(isShowHomepageActivitiesKey, false);
    }

    public void setNetAddress(String netAddress) {
        editor.putString(netAddressKey, netAddress);
        editor.commit();
    }

    public String getNetAddress() {
        // Falls back to Constants.DEFAULT_NET_ADDRESS until setNetAddress stores a value.
        // clearUserData does not remove it.
        return preferences.getString(netAddressKey, Constants.DEFAULT_NET_ADDRESS);
    }

    public void setRiskAddress(String riskAddress) {
        editor.putString(riskAddressKey, riskAddress);
        editor.commit();
    }

    public void setMoxieApiKey(String moxieApiKey) {
        editor.putString(moxieApiKeyName, moxieApiKey);
        editor.commit();
    }

    public void setButtonType(String value) {
        editor.putString(buttonTypeKey, value);
        editor.commit();
    }

    public String getButtonType() {
        // Defaults to "", as do getPlaceholderValue, getAvailableAmount and getSearchString.
        return preferences.getString(buttonTypeKey, "");
    }

    public void setPlaceholderValue(String value) {
        editor.putString(placeholderKey, value);
        editor.commit();
    }

    public String getPlaceholderValue() {
        return preferences.getString(placeholderKey, "");
    }

    public void setAvailableAmount(String availableAmount) {
        editor.putString(availableAmountKey, availableAmount);
        editor.commit();
    }

    public String getAvailableAmount() {
        return preferences.getString(availableAmountKey, "");
    }

    public void setSearchString(String searchString) {
        editor.putString(searchStringKey, searchString);
        editor.commit();
    }

    public String getSearchString() {
        return preferences.getString(searchStringKey, "");
    }

    public boolean isReminder() {
        return preferences.getBoolean(isReminderKey, false);
    }

    public void setReminder(boolean isReminder) {
        editor.putBoolean(isReminderKey, isReminder);
        editor.commit();
    }
}
