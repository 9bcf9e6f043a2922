/*
 * Feeds VedioBean entries to the banner library. Each entry's coverImage is loaded into its page's
 * ImageView through ImageLoader.
 */
package com.ralvemex.shortplay.ui.adapter

import com.ralvemex.shortplay.mvp.model.VedioBean
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import image.ImageLoader

class VipBannerAdapter(list: List<VedioBean>) : BannerImageAdapter<VedioBean>(list) {

    override fun onBindView(holder: BannerImageHolder, data: VedioBean, position: Int, size: Int) =
        ImageLoader.loadImage(holder.itemView.context, data.coverImage, holder.imageView)
}
