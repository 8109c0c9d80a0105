/*
 * Holds one calendar day's label and score, both as strings, in the sign-in history.
 */
package com.sollelia.jifengqiang.model;

/**
 * 签到的一天 (SignInEntity.days). flag is true when the day is signed.
 */
public class SignInBean {

    private String score;

    private String day;

    private boolean flag;

    public String getScore() {
        return score;
    }

    public String getDay() {
        return day;
    }

    public boolean isFlag() {
        return flag;
    }
}
