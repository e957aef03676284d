/*
 * An "about" screen that shows the installed version, opens the user agreement and privacy policy
 * pages through an in-app web route, offers an update row, and reveals a debug switch after
 * repeated taps on the version text. initViews binds the lateinit view fields, and initData then
 * attaches listeners to them, so initData must run after initViews. The update row reads a stored
 * flag and download details from KVService. A VersionUpdateEvent delivered on the main thread
 * re-runs checkVersion. Event-bus registration happens in parseArguments and is undone in
 * onDestroy.
 */
package cn.valmeno.xrb.mine.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.valmeno.xrb.base.sdk.event.VersionUpdateEvent
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.DebugUtils
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.update.DownloadService
import cn.valmeno.xrb.mine.update.VersionChecker

import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AboutFragment : KBQMUILoginFragment() {
    private lateinit var mTopBar: QMUITopBarLayout

    private lateinit var tvCurrentVersion: TextView

    private lateinit var protocolItem: KBSettingItemView
    private lateinit var privacyPolicyItem: KBSettingItemView
    private lateinit var sivOpenDebug: KBSettingItemView
    private lateinit var sivVersion: KBSettingItemView

    /**
     * Counts taps on the version text. It is never reset, so once it passes 20, every later tap
     * shows the debug row again.
     */
    @Volatile
    private var clickCount = 0

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_about
    }

    override fun initData() {
        setThrottledClickListener(protocolItem, Consumer<Any> {
            val apiServer = AppConfig.apiServer
            val serverPrefix = apiServer.substring(0, apiServer.indexOf("api") - 1)
            ARouter.getInstance()
                .build("/mine/web/explorer/index")
                .withString(
                    "url", "${serverPrefix}/q/register_info.html"
                )
                .navigation(baseFragmentActivity)
        })

        setThrottledClickListener(privacyPolicyItem, Consumer<Any> {
            val apiServer = AppConfig.apiServer
            val serverPrefix = apiServer.substring(0, apiServer.indexOf("api") - 1)
            ARouter.getInstance()
                .build("/mine/web/explorer/index")
                .withString(
                    "url", "${serverPrefix}/q/private_policy.html"
                )
                .navigation(baseFragmentActivity)
        })

        ////////////////// 开启调试模式 //////////////////////////////
        setThrottledClickListener(tvCurrentVersion, Consumer<Any> {
            ++clickCount
            // The switch appears on the 21st tap that reaches this listener.
            if (clickCount > 20) {
                sivOpenDebug.visibility = View.VISIBLE
            }
        })
        // Turning the switch off also hides its row, but the tap counter keeps its value.
        sivOpenDebug.switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                applyDebugMode(isChecked)
            } else {
                sivOpenDebug.visibility = View.GONE
                applyDebugMode(isChecked)
            }
        }

        checkVersion()
        VersionChecker.getInstance(baseFragmentActivity).checkVersionIfDue()
    }

    private fun checkVersion() {
        // 获取更新信息
        val hasNewVersion =
            (ServiceRouter.getService(KVService::class.java).get("has_new_version") ?: "false").toBoolean()
        if (hasNewVersion) {
            sivVersion.content = "有可更新的版本"
        } else {
            sivVersion.content = "已是最新版本"
        }
        // The listener captures hasNewVersion as read now, so onVersion calls checkVersion again
        // to refresh both the label and what a click does.
        setThrottledClickListener(sivVersion, Consumer<Any> {
            if (hasNewVersion) {
                val kvService = ServiceRouter.getService(KVService::class.java)
                // If no version name is stored, the installed versionName from AppConfig is used
                // instead.
                val versionName = kvService.get(
                    "version_name",
                    AppConfig.getInstance(baseFragmentActivity).versionName
                )
                // For example, versionName "2.1.0" gives "看板2.1.0.apk".
                val apkName = String.format("看板%s.apk", versionName)
                val mIntent = Intent(baseFragmentActivity, DownloadService::class.java)
                // DownloadService gets this action and the extras "Key_Name" and "Key_Down_Url".
                // The URL is null when no "version_url" is stored.
                mIntent.action = "com.banli.action.update"
                mIntent.putExtra("Key_Name", apkName)
                val url = kvService.get("version_url", null)
                mIntent.putExtra("Key_Down_Url", url)
                baseFragmentActivity.startService(mIntent)
            } else {
                ToastHelper.showWarning(baseFragmentActivity, "已是最新版本")
            }

        })
    }

    /**
     * Runs on the main thread because checkVersion writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVersion(message: VersionUpdateEvent?) {
        checkVersion()
    }

    override fun initViews(view: View?) {
        var version = ""
        super.initViews(view)
        initTopBar(view!!)
        sivOpenDebug = findView(view, R.id.siv_open_debug) as KBSettingItemView
        sivVersion = findView(view, R.id.siv_version) as KBSettingItemView
        tvCurrentVersion = findView(view, R.id.tv_version) as TextView
        try {
            val pi =
                baseFragmentActivity.packageManager.getPackageInfo(baseFragmentActivity.packageName, 0)
            // With versionName "2.1.0", detail enabled and buildCode 35, the text is "Version
            // 2.1.0 B35". If the package lookup throws, the text stays empty.
            version = "Version " + pi.versionName +
                    (if (AppConfig.isEnabledVersionDetail) " B" + AppConfig.getInstance(
                        baseFragmentActivity
                    ).buildCode else "")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        tvCurrentVersion.text = version
        protocolItem = findView(view, R.id.siv_protocol) as KBSettingItemView
        privacyPolicyItem = findView(view, R.id.siv_privacy_policy) as KBSettingItemView
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        // Subscribes here so that version events reach onVersion. This is paired with the
        // unregister call in onDestroy.
        ServiceRouter.getService(EventBusService::class.java).register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 在结束的时候注销掉 EventBus
        ServiceRouter.getService(EventBusService::class.java).unregister(this)
    }

    /**
     * 初始化标题栏
     */
    private fun initTopBar(view: View) {
        mTopBar = findView(view, R.id.topbar) as QMUITopBarLayout
        mTopBar.setTitle("关于板栗看板")
        mTopBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, android.R.color.white))
        setThrottledClickListener(mTopBar.addLeftBackImageButton(), Consumer<Any> { popBackStack() })
    }

    private fun applyDebugMode(isChecked: Boolean) {
        // Sets the flag through both DebugUtils overloads, the second with the activity as
        // context.
        DebugUtils.setEnabled(isChecked)
        DebugUtils.setEnabled(baseFragmentActivity, isChecked)
    }

}
