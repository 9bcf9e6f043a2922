package com.ralvemex.shortplay

import alipay.*
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.*
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import callback.PayCallback
import click.ClickFilter
import com.ralvemex.shortplay.mvp.model.*
import com.ralvemex.shortplay.ui.activitys.*
import com.youth.banner.Banner
import config.AppState
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.net.*
import java.time.Duration

/** The VIP page's jobs, from the app's own start, against the API stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class VipActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<VipActivity>
    private lateinit var page: VipActivity
    /**
     * The largest vertical scroll the page has reported, so a scroll away from the top and back
     * can be detected.
     */
    private var deepest = 0

    // starts the page from the manifest's launcher intent, as the host does
    private fun launch(loggedIn: Boolean = false) {
        // Writes a fresh token straight into the preferences file SpHelper reads; commit stores it
        // before the activity starts.
        if (loggedIn) app.getSharedPreferences("shortplay", 0).edit().putString("token", "t" + System.nanoTime()).commit()
        // The launcher activity comes from the manifest and is cast to VipActivity, so the VIP
        // page must be the launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<VipActivity>, intent)
        page = controller.setup().get()
        view<View>(R.id.nsv).setOnScrollChangeListener { _, _, y, _, _ -> deepest = maxOf(deepest, y) }
        // Waits for a third product row, so each test starts with the product list loaded.
        item(2)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Runs up to 200 rounds. Each round moves the main looper's clock by 50 ms and sleeps 20
        // ms of real time for the OkHttp threads, giving 10 s of looper time before it fails.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun <T : View> view(id: Int) = page.findViewById<T>(id)
    private fun tap(id: Int) = view<View>(id).performClick()
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun drawn(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun dialogTap(id: Int) = dialog().findViewById<View>(id).performClick()
    private fun dialogText(id: Int) = dialog().findViewById<TextView>(id).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Takes the next started intent off the queue; peekNextStartedActivity leaves it there.
     */
    private fun started() = shadowOf(page).nextStartedActivity

    private fun item(position: Int): View {
        val grid = view<RecyclerView>(R.id.rvVip)
        waitFor { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun order(position: Int) {
        item(position).performClick()
        tap(R.id.tvVipPay)
    }

    /**
     * Registers an activity for the Alipay VIEW intent, so the page finds the Alipay app present.
     */
    private fun installAlipay() = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "alipay"; name = "Pay" } })

    // the clock restarts in each test: forget the last tap of the test before
    @Before
    fun forgetLastTap() {
        // A null id matches no view, so the first real tap in the test is not swallowed.
        ClickFilter.isFastClick(null)
    }

    @Test
    fun opensWithProductsFirstSelected() {
        // With no token, the page should select the first product, label the pay button and hint
        // with its prices, pre-check the agreement and set the open flag.
        launch()
        assertTrue(item(0).isSelected && !item(1).isSelected)
        assertEquals("9.9元开通", text(R.id.tvVipPay))
        assertEquals("首月9.9元，次月起19.9元/月", text(R.id.tv_vip_hint))
        assertTrue(view<CheckBox>(R.id.cbVipAgreement).isChecked && AppState.isVipPageOpen)
        // The entry animation and the swipe panel come from BaseAppCompatActivity's hooks.
        assertEquals(R.anim.push_bottom_in, shadowOf(page).pendingTransitionEnterAnimationResourceId)
        assertEquals("SliderPanel", (page.window.decorView as ViewGroup).getChildAt(0).javaClass.simpleName)
    }

    @Test
    fun bannerShowsCoversFollowsPagesAndPageScrolls() {
        launch()
        waitFor { text(R.id.tv_banner_title) == "《逆袭人生》" && view<ImageView>(R.id.iv_blur).drawable != null }
        view<Banner<*, *>>(R.id.vip_banner).setCurrentItem(2)
        waitFor { text(R.id.tv_banner_title) == "《豪门千金》" }
        // The page must have scrolled down at some point and be back at the top; then an empty
        // banner list must not throw.
        waitFor { deepest > 0 && view<NestedScrollView>(R.id.nsv).scrollY == 0 }
        page.onBannerLoaded(BannerList().apply { list = listOf() })
    }

    @Test
    fun selectionAndChannelRowsFollowTheProduct() {
        launch()
        tap(R.id.ll_vip_alipay)
        assertEquals(R.mipmap.ic_vip_enable_blue, drawn(R.id.iv_vip_alipay))
        assertEquals(R.mipmap.ic_vip_none, drawn(R.id.iv_vip_wx))
        // The second product should offer only Alipay, hide the hint and relabel the pay button;
        // the third should offer only WeChat.
        item(1).performClick()
        assertTrue(item(1).isSelected && !item(0).isSelected)
        assertTrue(shown(R.id.ll_vip_alipay) && !shown(R.id.ll_vip_wx) && !shown(R.id.tv_vip_hint))
        assertEquals("立即开通", text(R.id.tvVipPay))
        item(2).performClick()
        assertTrue(!shown(R.id.ll_vip_alipay) && shown(R.id.ll_vip_wx))
    }

    @Test
    fun payAsksAgreementThenAutoRenewNoticeAndRulesThenOrders() {
        launch()
        tap(R.id.ll_vip_alipay)
        view<CheckBox>(R.id.cbVipAgreement).isChecked = false
        tap(R.id.tvVipPay)
        // Both taps share one uptime, 0 ms apart and under ClickFilter's 600 ms, so the second is
        // expected to be dropped and only one dialog to show.
        tap(R.id.tvVipPay)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals("自动续费协议", dialogText(R.id.dialog_title))
        // The right button should check the agreement box. The auto-renew notice and the rule text
        // follow, and the last next tap opens a VIEW intent.
        dialogTap(R.id.dialog_btn_right)
        assertTrue(view<CheckBox>(R.id.cbVipAgreement).isChecked)
        dialogTap(R.id.tv_agreement_next)
        assertTrue(dialogText(R.id.tv_agreement_text).endsWith("首期 ¥9.9，之后 ¥19.9 续费《连续包月》"))
        dialogTap(R.id.tv_agreement_next)
        waitFor { started()?.action == Intent.ACTION_VIEW }
    }

    @Test
    fun serverDownShowsToastAndNoProducts() {
        // Stops the server and waits for the process to exit before the page asks for products.
        server.destroy()
        server.waitFor()
        try {
            page = Robolectric.buildActivity(VipActivity::class.java).setup().get()
            waitFor { toast() == app.getString(R.string.network_error) }
            // With no products, pay must show a toast instead of ordering, and the page stays
            // open.
            tap(R.id.tvVipPay)
            assertEquals("产品未配置", toast())
            assertFalse(page.isFinishing)
        } finally {
            startServer()
        }
    }

    @Test
    fun wechatPayFailsWithoutWechatAndPageStays() {
        launch()
        order(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(page.isFinishing || toast() != null)
    }

    @Test
    fun alipaySignPageThenResultQueriedAndBackToMain() {
        // Built first, so MainActivity sits below the VIP page in ActivityStack and can show the
        // new VIP flag.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        launch(loggedIn = true)
        order(1)
        // Without the Alipay app, ordering must open a VIEW intent whose last path segment is the
        // tid passed to notifyPaid.
        waitFor { shadowOf(page).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        notifyPaid(started().data!!.lastPathSegment!!)
        // Pausing and resuming acts as the return from that page, which should start the result
        // query.
        controller.pause().resume()
        assertEquals("查询支付结果...", shadowOf(dialog() as ProgressDialog).message)
        val back = SystemClock.uptimeMillis()
        waitFor { page.isFinishing }
        // The page should finish between 5 and 6 s of looper time after the resume; waitFor moves
        // in 50 ms steps.
        assertTrue(SystemClock.uptimeMillis() - back in 5000..6000)
        assertEquals("VIP：true", main.findViewById<TextView>(R.id.tv_text).text.toString())
    }

    @Test
    fun alipaySdkFailureShowsItsMessage() {
        installAlipay()
        launch()
        order(1)
        waitFor { toast() != null }
        assertFalse(page.isFinishing)
    }

    @Test
    @Config(shadows = [AlipayAnswer::class])
    fun alipayCancelOnTrialOffersFirstThenSecondCancelPrice() {
        AlipayAnswer.status = 6001
        installAlipay()
        launch()
        tap(R.id.ll_vip_alipay)
        tap(R.id.tvVipPay)
        // The checkbox starts checked, so two next taps pass the auto-renew notice and the rule
        // dialog, which share the next button's id.
        dialogTap(R.id.tv_agreement_next)
        dialogTap(R.id.tv_agreement_next)
        // The ?. chain allows a latest dialog that has no offer text yet. Cancelling should bring
        // a ¥6.9 offer, and that offer's next button a ¥4.9 one.
        waitFor { dialog().findViewById<TextView>(R.id.tv_dialog_vip_text)?.text?.contains("¥6.9") == true }
        dialogTap(R.id.tv_dialog_vip_next)
        waitFor { dialog().isShowing && dialogText(R.id.tv_dialog_vip_text).contains("¥4.9") }
    }

    @Test
    @Config(shadows = [AlipayAnswer::class])
    fun paidOrderLeadsToLoginOrMain() {
        AlipayAnswer.status = 9000
        installAlipay()
        launch()
        order(1)
        waitFor { toast() == "支付成功" }
        // When logged out, a paid order should lead to the login screen with from set to vip.
        assertEquals("vip", started().getStringExtra(MobileLoginActivity.fromKey()))
        assertTrue(page.isFinishing)
        // Resets ClickFilter, since tapping tvVipPay again within 600 ms of uptime would be
        // dropped.
        forgetLastTap()
        launch(loggedIn = true)
        order(1)
        waitFor { shadowOf(page).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun backKeyOffersTrialThenQuitLeaves() {
        launch()
        item(2).performClick()
        // Back on the third product should switch to the first, hide the WeChat row and show a
        // dialog whose quit button finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(item(0).isSelected && !shown(R.id.ll_vip_wx))
        dialogTap(R.id.iv_dialog_vip_quit)
        assertTrue(page.isFinishing)
        // The exit animation must be push_bottom_out, and destroying the page must clear
        // isVipPageOpen.
        assertEquals(R.anim.push_bottom_out, shadowOf(page).pendingTransitionExitAnimationResourceId)
        controller.destroy()
        assertFalse(AppState.isVipPageOpen)
    }

    @Test
    fun agreementLinkOpensMembersPage() {
        launch()
        tap(R.id.tvVipAgreement)
        val next = started()
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        // web_url must be the members page on the local test server.
        assertEquals("http://localhost:8910/members.html", next.getStringExtra("web_url"))
    }

    /**
     * POSTs a paid notice for tid to the local server on the calling thread and requires HTTP 200.
     */
    fun notifyPaid(tid: String) {
        val connection = URL("http://localhost:8910/notify?tid=$tid").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        assertEquals(200, connection.responseCode)
    }

    /** The Alipay SDK's answer, which the real one gives only from the Alipay app: [status]; 9000 pays first. */
    @Implements(AlipayRequest::class)
    class AlipayAnswer {
        /**
         * Replaces AlipayRequest.pay and answers on the calling thread rather than on a background
         * thread.
         */
        @Implementation
        fun pay(activity: Activity, payInfo: AlipayParams, callback: PayCallback) {
            // Any status other than 9000 is reported as a cancel.
            if (status != 9000) return callback.cancel()
            // Prefixing ? lets Uri read the order string as a query, so a=1&out_trade_no=X yields
            // X. A throwaway test instance supplies notifyPaid.
            VipActivityTest().notifyPaid(Uri.parse("?" + payInfo.params).getQueryParameter("out_trade_no")!!)
            callback.success()
        }

        companion object {
            /**
             * Shared by every test that uses the shadow, so each of those tests sets it first.
             */
            var status = 0
        }
    }

    companion object {
        lateinit var server: Process

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Runs the Python script on port 8910 once per class; inheritIO sends its output to
            // the test log.
            server = ProcessBuilder("python3", "stubs/api_server.py", "8910").inheritIO().start()
            // Polls up to 100 times, 50 ms apart, and returns at the first successful connect.
            repeat(100) { if (runCatching { Socket("localhost", 8910).close() }.isSuccess) return else Thread.sleep(50) }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.destroy()
    }
}
