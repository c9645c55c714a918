/*
 * Hosts the main screen: onCreate installs a skin-specific main fragment, then initData prepares
 * the media player, refreshes purchases while resumed and, after optional Honor payment setup,
 * checks VIP status. A non-VIP user is first sent to a purchase page, and the flow continues only
 * when this activity resumes after pausing. It then requests permissions, reports, and opens any
 * document URI from the intent. Back presses go to the current fragment first; otherwise a second
 * press within two seconds is needed to exit.
 */
package com.zenlenor.king.translator.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.ex.activity.PurchasePage
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.PermissionTool
import com.tools.app.R
import com.tools.app.audio.MediaPlayerHolder
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.showToast
import com.tools.app.common.getSkinStyle
import com.tools.app.common.getStyleV2
import com.tools.app.common.getStyleV3
import com.tools.app.common.getStyleV4
import com.tools.app.common.getStyleV5
import com.tools.app.common.getStyleV6
import com.tools.app.common.getStyleV7
import com.tools.app.common.getStyleV8
import com.tools.app.common.isPremiumOrVerified
import com.tools.app.request.getTranslator
import com.tools.app.ui.MainFragment
import com.tools.app.ui.MainFragment2
import com.tools.app.ui.MainFragment3
import com.tools.app.ui.MainFragment4
import com.tools.app.ui.MainFragment5
import com.tools.app.ui.MainFragment6
import com.tools.app.ui.MainFragment8
import com.tools.app.v7ui.activity.MainFragment7
import com.tools.pay.PaySdk
import com.tools.pay.platform.Honor
import com.tools.pay.platform.Huawei
import com.tools.pay.platform.initHonor
import vendor.isHonor
import vendor.isHuawei
import app.binding.ActivityMainBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

class MainPage : BaseActivity() {
    companion object {
        fun start(context: Context, uri: Uri? = null, type: String? = null) {
            val intent = Intent(context, MainPage::class.java)
            intent.setDataAndType(uri, type)
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context, so it is added only then; uri and type may both be null.
            if (context !is Activity)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    // The binding comes from its static inflate method
    private val binding by lazy {
        ActivityMainBinding.inflate(layoutInflater)
    }
    private var currentFragment: BaseFragment? = null
    private var lastBackPressTime = 0L

    override fun isBottomNavVisible() = true

    override fun handlesBackPress() = true

    override fun onBackPressed() {
        // The fragment gets the first chance, and returning true means it consumed the press.
        currentFragment?.let {
            if (it.onBackPressed()) return
        }

        // Example: a press at 10000 ms shows the toast and stores 10000; a second press at 11500
        // ms exits, while one at 12500 ms only shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.click_again_to_exit)
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        initFragment()
        initData()
    }

    override fun onDestroy() {
        // The translator and player are released before the superclass teardown.
        getTranslator().release()
        MediaPlayerHolder.release()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes handleIntent read the new intent rather than the one that first launched
        // the activity.
        setIntent(intent)
        handleIntent()
    }

    override fun onResume() {
        super.onResume()
        // Runs only for non-VIP users with a nonzero pendingCount on Huawei or Honor devices.
        // Orders are queried with that count, and purchases are refreshed when any come back.
        if (EventLogger.pendingCount() > 0 && !Data.isUserVip()) {
            when {
                isHuawei() -> {
                    lifecycleScope.launch {
                        if (Huawei.queryOrders(EventLogger.pendingCount()).isNotEmpty()) {
                            PaySdk.refreshPurchases()
                        }
                    }
                }

                isHonor() -> {
                    lifecycleScope.launch {
                        if (Honor.queryOrders(EventLogger.pendingCount()).isNotEmpty()) {
                            PaySdk.refreshPurchases()
                        }
                    }
                }
            }
        }
    }

    private fun initData() {
        MediaPlayerHolder.prepare()
        lifecycleScope.launch {
            // Restarts on every entry to RESUMED and is cancelled on leaving it, so purchases are
            // refreshed at each resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) { PaySdk.refreshPurchases() }
        }

        // On Honor the VIP check waits for the initHonor callback, whose two arguments are
        // ignored; elsewhere it runs at once.
        if (isHonor()) {
            PaySdk.initHonor(
                getString(R.string.honor_app_id),
                getString(R.string.honor_cp_id)
            ) { _, _ ->
                showVipIfNot()
            }
        } else
            showVipIfNot()
    }

    private fun initFragment() {
        // Unmatched skin styles fall back to MainFragment.
        currentFragment = when (getSkinStyle()) {
            getStyleV2() -> MainFragment2()
            getStyleV3() -> MainFragment3()
            getStyleV4() -> MainFragment4()
            getStyleV5() -> MainFragment5()
            getStyleV6() -> MainFragment6()
            getStyleV7() -> MainFragment7()
            getStyleV8() -> MainFragment8()
            else -> MainFragment()
        }

        // Committed synchronously so the fragment is in place before initData runs; state loss is
        // allowed rather than throwing.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, currentFragment!!, "Main")
            .commitNowAllowingStateLoss()
    }

    private fun initReport() {
        handleIntent()
        FunReportSdk.getInstance().report()
    }

    private fun requestPermissions(onFinish: () -> Unit) {
        // Each permission is paired with its rationale text, and onFinish becomes the callback.
        PermissionTool.request(
            this,
            Manifest.permission.READ_PHONE_STATE to getString(R.string.permission_apply_phone_state),
            Manifest.permission.WRITE_EXTERNAL_STORAGE to getString(R.string.permission_apply_external_storage),
            callback = onFinish
        )
    }

    private fun showVipIfNot() {
        if (!Data.isUserVip()) {
            // 需要等返回之后才执行下一步
            lifecycleScope.launch {
                // lifecycleScope runs on the main immediate dispatcher, so this block registers
                // the observer before the purchase page below starts; launch itself does not wait.
                suspendCancellableCoroutine {
                    var paused = false
                    val lifecycleObserver = object : LifecycleEventObserver {
                        override fun onStateChanged(
                            source: LifecycleOwner,
                            event: Lifecycle.Event
                        ) {
                            when (event) {
                                Lifecycle.Event.ON_PAUSE -> {
                                    paused = true
                                }

                                Lifecycle.Event.ON_RESUME -> {
                                    // addObserver can replay ON_RESUME while catching up, so a
                                    // pause must come first. Only a resume after the purchase page
                                    // covered this activity continues to checkPermission, and any
                                    // exception it throws goes into the coroutine.
                                    if (paused) {
                                        lifecycle.removeObserver(this)
                                        it.resumeWith(runCatching { checkPermission() })
                                    }
                                }

                                // If the activity is destroyed first, the coroutine fails with
                                // LifecycleDestroyedException and checkPermission never runs.
                                Lifecycle.Event.ON_DESTROY -> {
                                    lifecycle.removeObserver(this)
                                    it.resumeWithException(LifecycleDestroyedException())
                                }

                                else -> {}
                            }
                        }
                    }
                    lifecycle.addObserver(lifecycleObserver)
                    // Cancelling the coroutine, as when lifecycleScope ends, unregisters the
                    // observer.
                    it.invokeOnCancellation {
                        lifecycle.removeObserver(lifecycleObserver)
                    }
                }
            }

            // Skin style V7 uses PurchasePage and the others use VipPage; both receive "start".
            if (getSkinStyle() == getStyleV7()) {
                PurchasePage.start(this, "start")
            } else {
                VipPage.start(this, "start")
            }
        } else {
            // VIP users skip the purchase page: SKUs load in the background while permissions are
            // checked at once.
            lifecycleScope.launch { Data.loadSkus() }
            checkPermission()
        }
    }

    private fun checkPermission() {
        // Permissions are requested only when isPremiumOrVerified is true; initReport runs either
        // way, after the request finishes in that case.
        if (isPremiumOrVerified())
            requestPermissions(::initReport)
        else initReport()
    }

    private fun handleIntent() {
        // Only an intent with a data URI opens DocPage.
        intent?.takeIf { it.data != null }?.let {
            DocPage.start(this, it.data!!)
        }
    }
}
