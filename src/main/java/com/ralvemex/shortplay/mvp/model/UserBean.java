/*
 * Gson body of the user request; VipPresenter treats an expireTime above zero as VIP.
 */
package com.ralvemex.shortplay.mvp.model;

public class UserBean {
    public long expireTime;
}
