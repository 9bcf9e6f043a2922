/*
 * Gson body of the product list request. It holds the products for the grid, plus firstCancel and
 * secondCancel, which are extra entries of the same product shape.
 */
package com.ralvemex.shortplay.mvp.model;

import java.util.List;

public class VipBean {
    public List<ListBean> list;
    public boolean isNeedClick;
    public ListBean firstCancel;
    public ListBean secondCancel;

    /**
     * One product; VipAdapter and the offer dialogs read its title, price and oldPrice.
     */
    public static class ListBean {
        public String pid;
        public String title;
        public String price;
        public String oldPrice;
        public String remarks;
        public String buttonText;
        public int trial;
        public String trialFirstDay;
        public boolean isAlipay;
        public boolean isWeixin;
        public boolean isShowCycTips;
    }
}
