/*
 * Shows the membership plans the presenter loads, lets the user pick a plan and a payment channel,
 * and turns the pay tap into a presenter order request. The presenter answers through the VipView
 * callbacks: the plan list fills the grid and channel UI, the payment parameters go to the WeChat
 * SDK, the Alipay SDK or an external URL, and the result goes to an order-status check. The
 * selected adapter index, payChannel and agreementChecked are shared by the pay button, back
 * handling and every dialog. vipList must be loaded before any path reads vipAdapter. A URL
 * payment is resolved later in onResume, which polls the result with a countdown.
 */
package com.ralvemex.shortplay.ui.activitys

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ralvemex.library.base.BaseAppCompatActivity
import com.ralvemex.shortplay.R
import com.ralvemex.shortplay.mvp.model.BannerList
import com.ralvemex.shortplay.mvp.model.UserBean
import com.ralvemex.shortplay.mvp.model.VedioBean
import com.ralvemex.shortplay.mvp.model.VipBean
import com.ralvemex.shortplay.mvp.model.WxPayParamBean
import com.ralvemex.shortplay.ui.activitys.base.BaseActivity
import com.ralvemex.shortplay.ui.adapter.VipAdapter
import com.ralvemex.shortplay.ui.adapter.VipBannerAdapter
import com.ralvemex.shortplay.ui.widgets.CustomDialogAgreement
import com.ralvemex.shortplay.ui.widgets.DialogListener
import com.ralvemex.shortplay.ui.widgets.PayAgreementDialog
import com.ralvemex.shortplay.ui.widgets.PayYesDialog
import com.ralvemex.shortplay.ui.widgets.RuleAgreementDialog
import com.ralvemex.shortplay.ui.widgets.VipPayCancelDialog
import com.ralvemex.shortplay.ui.widgets.countdowntimer.CountDownTimerSupport
import com.ralvemex.shortplay.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.ralvemex.shortplay.utils.SpHelper
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

import io.supercharge.shimmerlayout.ShimmerLayout

import alipay.AlipayParams
import alipay.AlipayRequest
import pay.PayDispatcher
import callback.PayCallback
import wxpay.WxApi
import wxpay.WxPayRequest
import image.ImageLoader
import click.ClickFilter
import config.AppState
import config.UrlConfig
import manager.ActivityStack
import manager.UserManager
import presenters.VipPresenter
import views.VipView

/**
 * Acts as the presenter's view, the click and checkbox listener, and the plan grid's selection
 * listener. Gate dialogs are chained in a fixed order: agreement, then cycle tips, then renewal
 * rules, then order creation.
 */
class VipActivity : BaseActivity(), VipView, View.OnClickListener,
    VipAdapter.OnVipSelectListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Kept so onDestroy can stop the pulse, which repeats without end.
     */
    private var pulseAnimation: YoYo.YoYoString? = null

    /**
     * Each dialog reference is stored so its own listener can dismiss it, but only while it is
     * still showing.
     */
    private var payAgreementDialog: PayAgreementDialog? = null
    private var payYesDialog: PayYesDialog? = null
    private var ruleAgreementDialog: RuleAgreementDialog? = null

    /**
     * Null until onVipListLoaded delivers a non-empty list. Indexed with the adapter's selected
     * index wherever a plan is resolved.
     */
    private var vipList: List<VipBean.ListBean>? = null
    /**
     * Assigned only in initVipRecycler, right after vipList gets a non-empty list. Reading it
     * before that throws.
     */
    private lateinit var vipAdapter: VipAdapter
    /**
     * The whole response is kept for its firstCancel and secondCancel offers, which
     * showPayCancelDialog uses.
     */
    private var vipBean: VipBean? = null

    /**
     * When set, each exit path opens MainActivity instead of only finishing.
     */
    private var isGuide = false
    /**
     * When set, onDestroy leaves AppState.isVipPageOpen as true.
     */
    private var isMain = false

    private var isRecommend = false
    /**
     * Mirrors the agreement checkbox and starts true. While it is false, the pay button shows the
     * agreement dialog instead of ordering.
     */
    private var agreementChecked = true

    /**
     * At most one exists: startQueryCountDown stops and replaces any earlier one.
     */
    private var countDownTimer: CountDownTimerSupport? = null

    private val presenter by lazy { VipPresenter() }

    /**
     * Holds UI values "WEIXIN_PAY" or "ALIPAY". The pay paths map them to "WEIXIN" or "ALIPAY" for
     * createOrder.
     */
    private var payChannel = "WEIXIN_PAY"
    private var videoId = ""
    private var thirdId = ""
    /**
     * Banner scrolls and the post-cancel check are queued here, so onDestroy can drop them all at
     * once.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId() = R.layout.activity_new_vip
    override fun hasToolbar() = false
    /**
     * Matches the push_bottom_out exit animation applied in finish.
     */
    override fun getTransitionMode() = BaseAppCompatActivity.TransitionMode.BOTTOM
    override fun isSwipeEnabled() = true

    /**
     * Attaches the view before any request, so the presenter has a target for its callbacks. A
     * stored token selects refreshVipList; without one, loadVipList is used. Both calls receive
     * the current Alipay-installed check.
     */
    override fun initData() {
        presenter.attachView(this)
        
        if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            presenter.refreshVipList(isAlipayInstalled())
        } else {
            presenter.loadVipList(isAlipayInstalled())
        }
        presenter.loadBanner()
        // Cleared again in onDestroy unless the page was opened with IS_MAIN.
        AppState.isVipPageOpen = true
        initListeners()

    }


    private fun initListeners() {
        // The pulse starts 200 ms later, through the view's own message queue rather than the
        // handler.
        findViewById<ShimmerLayout>(R.id.shimmer_text)?.postDelayed({
            startPulseAnimation()
        }, 200)

        findViewById<ImageView>(R.id.ic_vip_quit).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVipPay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVipAgreement).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_vip_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_vip_wx).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cbVipAgreement).setOnCheckedChangeListener(this)
    }


    /**
     * Builds a 3-column grid and a new adapter on each call. A second delivered list therefore
     * replaces the adapter and its selection.
     */
    private fun initVipRecycler() {
        vipList?.let {
            if (it.size > 0) {
                val gridLayoutManager = GridLayoutManager(this, 3)
                findViewById<RecyclerView>(R.id.rvVip).layoutManager = gridLayoutManager
                vipAdapter = VipAdapter(it)
                findViewById<RecyclerView>(R.id.rvVip).adapter = vipAdapter
                vipAdapter.setOnVipSelectListener(this)
            }
        }
    }

    /**
     * Repeated taps on the same view id within the filter's window are dropped before any branch
     * runs.
     */
    override fun onClick(v: View?) {
        if (ClickFilter.isFastClick(v?.id)) return
        when (v?.id) {
            // If a trial is still available and plans exist, leaving is replaced by a retention
            // dialog for plan 0. A trial plan also forces Alipay-only UI. For example, with plan 0
            // trial == 1 the WeChat row hides and payChannel becomes "ALIPAY" before the dialog
            // shows.
            R.id.ic_vip_quit -> {
                if (UserManager.getInstance().isTrialAvailable()) {
                    if (vipList != null && vipList!!.isNotEmpty()) {
                        vipAdapter.setSelectedIndex(0)
                        vipAdapter.notifyDataSetChanged()
                        val item = vipList!![0]
                        if (item.trial == 1) {
                            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.GONE
                            payChannel = "ALIPAY"
                            findViewById<ImageView>(R.id.iv_vip_alipay)
                                .setImageResource(R.mipmap.ic_vip_enable_blue)
                            findViewById<ImageView>(R.id.iv_vip_wx)
                                .setImageResource(R.mipmap.ic_vip_none)
                        }
                        showPayYesDialog(item)
                        return
                    }
                }
                // Reached when no trial is available or no plans are loaded.
                if (isGuide) openActivityAndFinish(MainActivity::class.java) else finish()
            }

            // Switches the channel and its radio icons only. The plan's allowed channels are not
            // consulted here.
            R.id.ll_vip_alipay -> {
                payChannel = "ALIPAY"
                findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_enable_blue)
                findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
            }

            R.id.ll_vip_wx -> {
                payChannel = "WEIXIN_PAY"
                findViewById<ImageView>(R.id.iv_vip_wx)
                    .setImageResource(R.mipmap.ic_vip_enable_blue)
                findViewById<ImageView>(R.id.iv_vip_alipay)
                    .setImageResource(R.mipmap.ic_vip_none)
            }

            // Checks run in this order: agreement unchecked shows the agreement dialog, cycle-tip
            // plans start the pay-agreement chain, and otherwise an order is created. For example,
            // with the box unchecked on a cycle-tip plan, the agreement dialog appears first and
            // then continues into the chain.
            R.id.tvVipPay -> {
                vipList?.let {
                    if (it.size > 0) {
                        val item = it[vipAdapter.getSelectedIndex()]
                        if (!agreementChecked) {
                            showAgreementDialog(item)
                            return
                        }
                        if (item.isShowCycTips) {
                            showPayAgreementDialog()
                            return
                        }
                        if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                            presenter.createOrder("WEIXIN", item.pid, isAlipayInstalled())
                        } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                            presenter.createOrder("ALIPAY", item.pid, isAlipayInstalled())
                        }
                        return
                    }
                }
                // Shown when vipList is null or empty.
                showToast("产品未配置")
            }

            // Opens the membership terms in WebActivity, using the web_title and web_url bundle
            // keys.
            R.id.tvVipAgreement -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.members_name))
                bundle.putString("web_url", UrlConfig.membersUrl())
                openActivity(WebActivity::class.java, bundle)
            }
        }
    }

    /**
     * Last step of the cycle-tip chain, opened by PayAgreementDialog's next button. Its own next
     * button creates the order. The plan is taken when the dialog is built, not when the button is
     * tapped.
     */
    private fun showRuleAgreementDialog() {


        vipList?.let {
            if (it.size > 0) {
                val item = it[vipAdapter.getSelectedIndex()]
                ruleAgreementDialog = RuleAgreementDialog(getContext(), object : DialogListener() {
                    override fun onClick(v: View) {
                        // Dismisses only if this activity and its dialog are still alive and
                        // showing.
                        if (!isFinishing && ruleAgreementDialog != null && ruleAgreementDialog!!.isShowing) {
                            ruleAgreementDialog!!.dismiss()
                        }
                        when (v.id) {
                            R.id.tv_agreement_next -> {
                                if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                    presenter.createOrder(
                                        "WEIXIN",
                                        item.pid,
                                        isAlipayInstalled()
                                    )
                                } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                    presenter.createOrder(
                                        "ALIPAY",
                                        item.pid,
                                        isAlipayInstalled()
                                    )
                                }
                            }
                        }

                    }
                })
                // Fills the dialog from the plan's remarks, trial first-day price, price and
                // title. This runs after the field is assigned, because the listener reads the
                // field.
                ruleAgreementDialog!!.setText(
                    item.remarks,
                    item.trialFirstDay,
                    item.price,
                    item.title
                )
                ruleAgreementDialog!!.show()
                return
            }
        }
        showToast("产品未配置")
    }

    /**
     * The bean is stored even when its list is empty, but only a non-empty list replaces vipList
     * and rebuilds the grid. Channel UI follows plan 0. Setting the checkbox fires
     * onCheckedChanged, so agreementChecked ends up equal to isNeedClick.
     */
    override fun onVipListLoaded(data: VipBean) {
        this.vipBean = data
        val list = data.list
        if (!isFinishing && !list.isNullOrEmpty()) {
            vipList = list
            vipList?.let {
                if (it.size > 0) {
                    updatePayChannelUi(it[0])
                    findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = data.isNeedClick
                }
            }


            initVipRecycler()
        }
    }

    /**
     * Title and content are the same agreement name, chosen from the passed plan. The agree button
     * re-reads the current selection and repeats the pay button's remaining checks.
     */
    private fun showAgreementDialog(item: VipBean.ListBean) {
        val titleName = if (item.isShowCycTips) "自动续费协议" else "会员付费协议"
        val dialog = CustomDialogAgreement(getContext(), object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                dialog?.dismiss()
                
               
                when (view?.id) {
                    R.id.dialog_btn_right -> {
                        // Checking the box also sets agreementChecked through onCheckedChanged, so
                        // the next pay tap skips this dialog.
                        findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = true
                        
                        vipList?.let { list ->
                            if (list.size > 0) {
                                val item = list[vipAdapter.getSelectedIndex()]
                                if (item.isShowCycTips) {
                                    showPayAgreementDialog()
                                    return
                                }
                                if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                    presenter.createOrder("WEIXIN", item.pid, isAlipayInstalled())
                                } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                    presenter.createOrder("ALIPAY", item.pid, isAlipayInstalled())
                                }
                                return
                            }
                        }
                        showToast("产品未配置")
                    }
                }
            }
        })
        dialog.setTitle(titleName)
        dialog.setContent(titleName)
        dialog.setLeft("不同意")
        dialog.setLeftColor(R.color.gray)
        dialog.setRight("同意")
        dialog.setRightColor(R.color.main_mints)
        dialog.show()
    }


    /**
     * Marks the tapped plan, then reapplies its channel rules. That may reset payChannel to WeChat
     * when the plan allows both channels.
     */
    override fun onVipItemSelected(position: Int) {
        vipAdapter.setSelectedIndex(position)
        vipAdapter.notifyDataSetChanged()
        
        vipList?.let { list ->
            if (list.size > 0) {
                val item = list[position]
                updatePayChannelUi(item)
            }
        }
    }

    /**
     * Picks the cancel offer from the stored Alipay cancel count. A count of 1 uses firstCancel, 2
     * or more uses secondCancel, and anything else keeps plan 0's values. For example, the first
     * cancel raises the count from 0 to 1 in afterPayCheck, so firstCancel is offered. Confirming
     * always orders through Alipay with the chosen pid.
     */
    private fun showPayCancelDialog() {
        val count = SpHelper.getInstance().getInt("ALIPAY_COUNT", 0)
        // Needs a non-empty vipList. Its only caller checks this first.
        var price = vipList!![0].price
        var pid = vipList!![0].pid
        var oldPrice = vipList!![0].oldPrice

        if (count == 1) {
            if (vipBean != null && vipBean!!.firstCancel != null) {
                price = vipBean!!.firstCancel.price
                pid = vipBean!!.firstCancel.pid
                oldPrice = vipBean!!.firstCancel.oldPrice
            }
        } else if (count >= 2) {
            if (vipBean != null && vipBean!!.secondCancel != null) {
                price = vipBean!!.secondCancel.price
                pid = vipBean!!.secondCancel.pid
                oldPrice = vipBean!!.secondCancel.oldPrice
            }
        }

        val dialog = VipPayCancelDialog(this, price, oldPrice, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                super.onClick(dialog, view)
                if (dialog != null) {
                    dialog.dismiss()
                }
                presenter.createOrder("ALIPAY", pid, isAlipayInstalled())
            }
        })
        dialog.show()
    }


    /**
     * Stops the pulse and the countdown and drops every queued handler post, so no banner scroll
     * or afterPayCheck runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isMain) {
            AppState.isVipPageOpen = false
        }
        pulseAnimation?.stop()
        countDownTimer?.let {
            it.stop()
            countDownTimer = null
        }
        handler.removeCallbacksAndMessages(null)
        presenter.detachView()
    }

    /**
     * Back follows the same trial-retention logic as the quit icon.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (UserManager.getInstance().isTrialAvailable()) {
                    if (vipList != null && vipList!!.isNotEmpty()) {
                        vipAdapter.setSelectedIndex(0)
                        vipAdapter.notifyDataSetChanged()
                        val item = vipList!![0]
                        if (item.trial == 1) {
                            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.GONE
                            payChannel = "ALIPAY"
                            findViewById<ImageView>(R.id.iv_vip_alipay)
                                .setImageResource(R.mipmap.ic_vip_enable_blue)
                            findViewById<ImageView>(R.id.iv_vip_wx)
                                .setImageResource(R.mipmap.ic_vip_none)
                        }
                        showPayYesDialog(item)
                        return true
                    }
                }

                if (isGuide) {
                    openActivityAndFinish(MainActivity::class.java)
                } else {
                    finish()
                }
            }
        }
        // Back is always reported as handled, so super does not finish a second time. Other keys
        // go to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }


    /**
     * A null banner response is ignored.
     */
    override fun onBannerLoaded(bannerList: BannerList?) {
        bannerList?.let { banner ->
            setupBanner(banner.list)
        }
    }

    /**
     * Any positive expireTime counts as active membership. The app returns to MainActivity and, if
     * that instance is on the activity stack, tells it to refresh its VIP state.
     */
    override fun onUserLoaded(data: UserBean) {
        if (data.expireTime > 0) {

            backToActivity(MainActivity::class.java)

            val activity =
                ActivityStack.getInstance().getActivity(MainActivity::class.java)
            if (activity is MainActivity) {
                activity.refreshVipState()
            }

        }
    }

    /**
     * The channel here is the order channel, not the UI value. Any value other than "WEIXIN" goes
     * to the Alipay path, and null params stop that path with a maintenance toast.
     */
    override fun onPayParamsReceived(payChannel: String, paramsBean: WxPayParamBean) {
        if (isFinishing) return

        if (TextUtils.equals(payChannel, "WEIXIN")) {
            if (paramsBean.params == null) {
                showToast("微信支付维护中")
                return
            }
            payWithWechat(paramsBean)
        } else {
            if (paramsBean.params == null) {
                showToast("支付宝支付维护中")
                return
            }
            payWithAlipay(paramsBean)
        }
    }

    /**
     * A failure result does nothing here. On success, a logged-out user goes to login tagged
     * "vip", and a logged-in user goes to MainActivity.
     */
    override fun onPayFinished(isSuccess: Boolean) {
        if (isFinishing) {
            return
        }
        if (isSuccess) {
            showToast("支付成功")
            if (!UserManager.getInstance().isLoggedIn()) {
                val bundle = Bundle()
                bundle.putString(MobileLoginActivity.fromKey(), "vip")
                openActivityWithBundleAndFinish(MobileLoginActivity::class.java, bundle)
            } else {
                openActivityAndFinish(MainActivity::class.java)
            }
        }
    }

    /**
     * Retention dialog shown on exit. Its next button checks the box and orders the currently
     * selected plan, set to 0 by both callers, without the agreement or cycle-tip dialogs. Its
     * quit button leaves the same way as the quit icon.
     */
    private fun showPayYesDialog(item: VipBean.ListBean) {
        val dialog = PayYesDialog(getContext(), item, object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && payYesDialog != null && payYesDialog!!.isShowing) {
                    payYesDialog!!.dismiss()
                }
                when (v.id) {
                    R.id.tv_dialog_vip_next -> {
                        findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = true
                        vipList?.let { vip ->
                            if (vip.size > 0) {
                                val listBean = vip[vipAdapter.getSelectedIndex()]
                                if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                    presenter.createOrder(
                                        "WEIXIN",
                                        listBean.pid,
                                        isAlipayInstalled()
                                    )
                                } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                    presenter.createOrder(
                                        "ALIPAY",
                                        listBean.pid,
                                        isAlipayInstalled()
                                    )
                                }
                                return
                            }
                        }
                        showToast("产品未配置")
                    }

                    R.id.iv_dialog_vip_quit -> {
                        if (isGuide) openActivityAndFinish(MainActivity::class.java) else finish()
                    }
                }

            }
        })
        payYesDialog = dialog
        dialog.show()
    }

    /**
     * First step of the cycle-tip chain. Next opens showRuleAgreementDialog; any other button only
     * dismisses.
     */
    private fun showPayAgreementDialog() {
        val dialog = PayAgreementDialog(getContext(), object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && payAgreementDialog != null && payAgreementDialog!!.isShowing) {
                    payAgreementDialog!!.dismiss()
                }
                when (v.id) {
                    R.id.tv_agreement_next -> {
                        showRuleAgreementDialog()
                    }
                }
            }
        })
        payAgreementDialog = dialog
        dialog.show()
    }

    /**
     * Kept in step with every programmatic isChecked change as well as user taps.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        agreementChecked = isChecked
    }



    /**
     * When both channels are allowed, WeChat is preselected. When only one is allowed, only that
     * row shows. When a plan allows neither, the earlier visibility and payChannel stay as they
     * were.
     */
    private fun updatePayChannelUi(item: VipBean.ListBean) {

        if (item.isAlipay && item.isWeixin) {
            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.VISIBLE
            payChannel = "WEIXIN_PAY"
            findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_enable_blue)
            findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_none)
        } else if (item.isAlipay && !item.isWeixin) {
            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.GONE
            payChannel = "ALIPAY"
            findViewById<ImageView>(R.id.iv_vip_alipay)
                .setImageResource(R.mipmap.ic_vip_enable_blue)
            findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
        } else if (!item.isAlipay && item.isWeixin) {
            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.VISIBLE
            payChannel = "WEIXIN_PAY"
            findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_enable_blue)
            findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_none)
        }

        // 更新提示文本
        if (!TextUtils.isEmpty(item.remarks)) {
            findViewById<TextView>(R.id.tv_vip_hint).text = item.remarks
            findViewById<TextView>(R.id.tv_vip_hint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_vip_hint).visibility = View.INVISIBLE
        }

        // 更新按钮文本
        if (!TextUtils.isEmpty(item.buttonText)) {
            findViewById<TextView>(R.id.tvVipPay).text = item.buttonText
            findViewById<TextView>(R.id.tvVipAgreement).text = "点击购买即表示您同意《自动续费协议》"
        } else {
            findViewById<TextView>(R.id.tvVipPay).text = "立即开通"
            findViewById<TextView>(R.id.tvVipAgreement).text = "点击购买即表示您同意《会员付费协议》"
        }
    }



    /**
     * Schedules a scroll to the bottom at 500 ms, lasting 2 s, and a scroll back at 3000 ms, so
     * the downward pass ends 500 ms before the return starts. Each page change loads that video's
     * cover into the blur view and shows its title.
     */
    private fun setupBanner(videoList: List<VedioBean>) {
        handler.postDelayed({
            animateBannerDown()
        }, 500)

        handler.postDelayed({
            animateBannerUp()
        }, 3000)


        findViewById<Banner<VedioBean, VipBannerAdapter>>(R.id.vip_banner)
            .addBannerLifecycleObserver(this)
            .setBannerGalleryEffect(80, 15, 0.8f)
            .setAdapter(VipBannerAdapter(videoList))
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                }

                override fun onPageSelected(position: Int) {
                    ImageLoader.loadImage(
                        mContext,
                        videoList[position].coverImage,
                        findViewById<ImageView>(R.id.iv_blur)
                    )
                    findViewById<TextView>(R.id.tv_banner_title).text =
                        String.format("《%1s》", videoList[position].title)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        // An empty list still gets the adapter, but no first cover or title is set.
        if (videoList.isEmpty()) return
        ImageLoader.loadImage(
            mContext,
            videoList[0].coverImage,
            findViewById<ImageView>(R.id.iv_blur)
        )
        findViewById<TextView>(R.id.tv_banner_title).text =
            String.format("《%1s》", videoList[0].title)
    }

    private fun animateBannerDown() {
        // Animates from the top to the deepest scroll offset, which is content height minus
        // viewport height. For example, 2400 − 1800 gives 600.
        val animator = ValueAnimator.ofInt(
            0,
            findViewById<NestedScrollView>(R.id.nsv).getChildAt(0).height - findViewById<NestedScrollView>(
                R.id.nsv
            ).height
        )
        animator.addUpdateListener { animation ->
            updateBannerScrollDown(animation)
        }
        animator.duration = 2000
        animator.start()
    }

    /**
     * Each frame jumps the scroll view to the animated offset.
     */
    private fun updateBannerScrollDown(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        findViewById<NestedScrollView>(R.id.nsv).scrollTo(
            0,
            value
        )
    }

    private fun animateBannerUp() {
        // Starts from wherever the view currently sits, so an earlier manual scroll is also
        // undone.
        val animator = ValueAnimator.ofInt(findViewById<NestedScrollView>(R.id.nsv).getScrollY(), 0)
        animator.addUpdateListener { animation ->
            updateBannerScrollUp(animation)
        }
        animator.duration = 1500
        animator.start()
    }

    private fun updateBannerScrollUp(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        findViewById<NestedScrollView>(R.id.nsv).scrollTo(
            0,
            value
        )
    }


    /**
     * 判断手机是否安装支付宝客户端
     *
     * @return true  安装
     * false 未安装
     */
    fun isAlipayInstalled(): Boolean {
        try {
            val uri = Uri.parse("alipays://platformapi/startApp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val componentName = intent.resolveActivity(getContext().packageManager)
            return componentName != null
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 打开链接
     *
     * @param url URL
     */
    fun openUrl(url: String) {
        // Hands the URL to whatever app handles ACTION_VIEW for it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun startPulseAnimation() {
        findViewById<ShimmerLayout>(R.id.shimmer_text)?.startShimmerAnimation()
        // Repeats until stopped in onDestroy.
        pulseAnimation = YoYo.with(Techniques.Pulse)
            .duration(700)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<ShimmerLayout>(R.id.shimmer_text))
    }

    /**
     * Copies the server's prepay fields into the SDK request. The caller has already made sure
     * params is non-null. Every outcome ends in checkOrderStatus with the order tid, and success
     * also marks the local user as VIP before that check.
     */
    fun payWithWechat(wxParamBean: WxPayParamBean) {
        val paramsBean = wxParamBean.params
        val wxApi = WxApi.getInstance()
        val wxRequest = WxPayRequest().apply {

            timestamp = paramsBean.timestamp
            sign = paramsBean.sign
            prepayId = paramsBean.prepayid
            partnerId = paramsBean.partnerid
            appId = "WX_APP_ID_PLACEHOLDER"

            nonceStr = paramsBean.noncestr
            packageValue = paramsBean.packageX
        }

        PayDispatcher.pay(wxApi, this, wxRequest, object : PayCallback {
            override fun success() {
                UserManager.getInstance().setVip(true)
                presenter.checkOrderStatus(wxParamBean.tid.toString(), true)
            }

            override fun cancel() {
                presenter.checkOrderStatus(wxParamBean.tid.toString(), false)
            }

            override fun onFailure(errorCode: Int, msg: String?) {
                presenter.checkOrderStatus(wxParamBean.tid.toString(), false)
            }
        })
    }

    /**
     * A signed params object is opened as an external URL and marked pending, so onResume starts
     * polling. An unsigned object, or any exception while checking, falls through to the SDK. A
     * cancel checks the order, then runs afterPayCheck after 800 ms. A failure goes to
     * onPayFailed, with a toast when a message is present.
     */
    fun payWithAlipay(wxParamBean: WxPayParamBean) {
        try {
            if (wxParamBean.params.isSign) {
                AppState.isPayPending = true
                val url = wxParamBean.params.params
                openUrl(url)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val paymentRequest = AlipayRequest()

        val alipayParams = AlipayParams().apply {
            params = wxParamBean.params.params
        }

        PayDispatcher.pay(paymentRequest, this, alipayParams, object : PayCallback {
            override fun success() {
                UserManager.getInstance().setVip(true)
                presenter.checkOrderStatus(wxParamBean.tid.toString(), true)
            }

            override fun cancel() {
                presenter.checkOrderStatus(wxParamBean.tid.toString(), false)
                handler.postDelayed({ afterPayCheck(this@VipActivity) }, 800)
            }

            override fun onFailure(errorCode: Int, msg: String?) {
                presenter.onPayFailed(errorCode)
                if (!TextUtils.isEmpty(msg))
                    showToast(msg)
            }
        })
    }

    /**
     * Skipped when the activity is finishing or the retention dialog is up. The cancel count is
     * raised even for non-trial plans, but only a trial plan opens the cancel offer.
     */
    private fun afterPayCheck(activity: VipActivity) {
        if (activity.isFinishing) return
        if (payYesDialog != null && payYesDialog!!.isShowing) return
        // 记录支付宝取消次数
        val alipayCount = SpHelper.getInstance().getInt("ALIPAY_COUNT", 0)
        SpHelper.getInstance().putInt("ALIPAY_COUNT", alipayCount + 1)

        vipList?.let { vip ->
            if (vip.size > 0) {
                val listBean = vip[vipAdapter.getSelectedIndex()]
                if (listBean.trial == 0) {
                    // 不是试用就不显示
                    return@let
                }
                showPayCancelDialog()
            }
        }
    }


    /**
     * Runs for 9 s with 1 s ticks. It queries once on the tick reporting exactly 4000 ms left,
     * then again at finish, after the loading indicator is hidden.
     */
    fun startQueryCountDown() {
        countDownTimer?.let {
            it.stop()
            countDownTimer = null
        }
        countDownTimer = CountDownTimerSupport(9000, 1000)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                if (isFinishing) return

                if (millisUntilFinished == 4000L) {
                    presenter.queryPayResult()
                }
            }

            override fun onFinish() {
                if (isFinishing) return
                hideLoading()
                presenter.queryPayResult()
            }
        })
        countDownTimer?.start()
    }


    /**
     * The pending flag is cleared before polling starts, so later resumes do not query again.
     */
    override fun onResume() {
        super.onResume()
        if (AppState.isPayPending) {
            AppState.isPayPending = false
            showLoading("查询支付结果...")
            startQueryCountDown()
        }
    }

    /**
     * Reads the mode flags and IDs from the bundle keys, defaulting to false or an empty string.
     */
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            isGuide = it.getBoolean("IS_GUIDE", false)
            isMain = it.getBoolean("IS_MAIN", false)
            isRecommend = it.getBoolean("IS_RECOMMEND", false)
            thirdId = it.getString("THIRD_ID","")
            videoId = it.getString("VEDIO_ID","")
        }
    }

    /**
     * Every call to this method plays the bottom exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.push_bottom_out)
    }
}
