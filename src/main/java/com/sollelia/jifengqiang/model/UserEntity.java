/*
 * Carries the user's remaining score as a string.
 */
package com.sollelia.jifengqiang.model;

/**
 * 用户积分 (user/residueScore)
 */
public class UserEntity {

    private String residueScore;

    public String getResidueScore() {
        return residueScore;
    }
}
