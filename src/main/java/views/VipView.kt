/*
 * Callbacks that VipPresenter makes on the main thread, each only after a successful, parsed reply
 * while the view is attached.
 */
package views

import com.ralvemex.shortplay.mvp.model.BannerList
import com.ralvemex.shortplay.mvp.model.UserBean
import com.ralvemex.shortplay.mvp.model.VipBean
import com.ralvemex.shortplay.mvp.model.WxPayParamBean

interface VipView {
    fun onVipListLoaded(data: VipBean)
    fun onBannerLoaded(bannerList: BannerList?)
    fun onUserLoaded(data: UserBean)
    fun onPayParamsReceived(payChannel: String, paramsBean: WxPayParamBean)
    fun onPayFinished(isSuccess: Boolean)
}
