/*
 * One banner entry; VipBannerAdapter loads its coverImage as the picture.
 */
package com.ralvemex.shortplay.mvp.model;

public class VedioBean {
    public String coverImage;
    public String title;
}
