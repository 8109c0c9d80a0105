/*
 * Holds the sign-in history reply: the list of days, plus a sentence, a QR code url and a day
 * string alongside it.
 */
package com.sollelia.jifengqiang.model;

import java.util.List;

/**
 * 签到记录 (checkIn/history)
 */
public class SignInEntity {

    private List<SignInBean> days;

    private String sentence;

    private String qrCodeUrl;

    private String day;

    public List<SignInBean> getDays() {
        return days;
    }

    public String getSentence() {
        return sentence;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getDay() {
        return day;
    }
}
