/*
 * Gson body of the banner request: the VedioBean entries shown in the banner.
 */
package com.ralvemex.shortplay.mvp.model;

import java.util.List;

public class BannerList {
    public List<VedioBean> list;
}
