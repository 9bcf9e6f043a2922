/*
 * Gson body of the order request: tid, which VipPresenter keeps as the pending order, and the pay
 * parameters for the channel.
 */
package com.ralvemex.shortplay.mvp.model;

import com.google.gson.annotations.SerializedName;

public class WxPayParamBean {
    public long tid;
    public ParamsBean params;

    public static class ParamsBean {
        public String timestamp;
        public String sign;
        public String prepayid;
        public String partnerid;
        public String noncestr;
        /**
         * package is a Java keyword, so the JSON key is mapped to packageX.
         */
        @SerializedName("package")
        public String packageX;
        public boolean isSign;
        public String params;
    }
}
