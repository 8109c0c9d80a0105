/*
 * Carries the token from a login reply; it has no setters.
 */
package com.sollelia.jifengqiang.model;

/**
 * 登录结果 (login/confirm)
 */
public class LoginEntity {

    private String token;

    public String getToken() {
        return token;
    }
}
