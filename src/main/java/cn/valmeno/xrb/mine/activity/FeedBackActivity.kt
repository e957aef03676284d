/*
 * Shows the feedback page, whose main content is a QR code image that the user can save to the
 * device. Long-pressing the image asks for storage read and write permission. Once granted,
 * saveQrCode decodes the bundled QR drawable on an IO thread and writes it as a PNG into the
 * public DCIM folder. It then asks the media scanner to index the file and shows a success or
 * failure toast on the main thread. If the permission is permanently denied, a popup offers the
 * system permission settings under request code 1, and onActivityResult retries the save when the
 * user returns with both permissions held.
 */
package cn.valmeno.xrb.mine.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.MediaScannerHelper
import cn.valmeno.xrb.base.ui.activity.KBUIActivity
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.mine.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.permission.QTPermission
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Registered with ARouter so other modules can open this page by path.
 */
@Route(path = "/mine/feedback/index")
class FeedBackActivity : KBUIActivity() {

    private lateinit var topBar: QMUITopBarLayout

    /**
     * Replaced with a new dialog on every saveQrCode call and dismissed in onNext or onError; only
     * this class can assign it.
     */
    var loadingDialog: QMUITipDialog? = null
        private set

    /**
     * Built on first access, which happens inside the save work on the IO thread, with this
     * activity as its context.
     */
    private val mediaScanner by lazy { MediaScannerHelper(this) }

    /**
     * Returns the feedback layout resource id to the base class.
     */
    override fun isWindowTranslucent() = R.layout.mine_activity_feedback

    private fun initTopBar() {
        topBar = findViewById(R.id.topbar)
        topBar.setTitle(R.string.mine_feedback_page_title)
        topBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        // The added back button closes the page.
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> { finish() })
    }

    override fun initData() {
        initTopBar()
        findViewById<ImageView>(R.id.iv_qr_code)
    }

    override fun preInit() {
        super.preInit()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun initListener() {
        // A long press only starts the permission flow; the save itself waits for a grant.
        // Returning false reports the long click as not consumed.
        findViewById<View>(R.id.iv_qr_code).setOnLongClickListener {
            requestStoragePermission()
            return@setOnLongClickListener false
        }
    }


    /**
     * Shows a loading dialog, then does the decode, write and scan on Schedulers.io() and delivers
     * the outcome on the main thread. Any exception thrown inside the create block reaches
     * onError, which dismisses the dialog and shows the failure toast.
     */
    private fun saveQrCode() {
        loadingDialog = TipDialogHelper.createTipDialog(this, "")
        loadingDialog?.show()
        Observable.create<Any> {
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.mine_icon_qrcode)
            // A timestamped name from createQrCodePath gives each save its own file, so repeated
            // saves do not overwrite each other.
            val file = File(createQrCodePath())
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
            }
            // Without a scan, the new file may not appear in gallery apps until the system indexes
            // it on its own.
            mediaScanner.scanFile(file.absolutePath)
            // Emits one value, which is what triggers the success path.
            it.onNext(true)
            it.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // The subscription goes to the base class through addDisposable.
                        addDisposable(d)
                    }

                    override fun onNext(t: Any) {
                        loadingDialog?.dismiss()
                        ToastHelper.showSuccess(this@FeedBackActivity, "保存成功")
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog?.dismiss()
                        ToastHelper.showError(this@FeedBackActivity, "保存失败")
                    }

                    // Left empty because onNext already dismisses the dialog and shows the toast.
                    override fun onComplete() {
                    }

                })
    }

    /**
     * Asks for both storage permissions together. A grant goes straight to saveQrCode. A denial
     * shows the settings popup only when the permission is permanently denied; otherwise nothing
     * further happens.
     */
    private fun requestStoragePermission() {
        QTPermission.with(this)
                .permission(*storagePermissions)
                // 授权成功时回调
                .onGranted {
                    saveQrCode()
                }
                // 授权失败时回调
                .onDenied { permissions ->
                    if (QTPermission.hasAlwaysDeniedPermission(this@FeedBackActivity, permissions)) {
                        val popup = TwoBtnConfirmPopupView(this@FeedBackActivity)
                        popup.setTitle(getString(R.string.permission_title))
                        popup.setContent("权限未开启。\n此功能需要板栗看板获取使用读取【存储卡】权限，用于查看相册图片。${getString(im.valmeno.album.R.string.permission_storage_tip)}")
                        popup.setCancelText("取消")
                        popup.setConfirmText("去设置")
                        popup.setConfirmListener(object : OnConfirmListener {
                            override fun onConfirm() {
                                // Request code 1 must match the check in onActivityResult so the
                                // save is retried after returning from settings.
                                QTPermission
                                        .permissionSetting(this@FeedBackActivity)
                                        .execute(1)
                            }
                        })
                        XPopup.Builder(this@FeedBackActivity).asCustom(popup)
                        popup.show()
                    }
                }
                .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 comes from the settings page opened by the denied-permission popup. It is handled
        // here and not passed to super, and the save runs only if both permissions are now held.
        if (requestCode == 1) {
            // 从权限设置页返回后重新检查存储卡权限
            if (QTPermission.hasPermissions(this, *storagePermissions)) {
                saveQrCode()
            }
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private val storagePermissions =
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /**
         * Uses the public DCIM directory. If that path exists as a plain file, it is deleted so
         * mkdirs can create the directory.
         */
        private fun createQrCodePath(): String {
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (directory.exists() && directory.isFile) {
                directory.delete()
            }
            if (!directory.exists()) {
                directory.mkdirs()
            }

            // The name is an 8-digit date, an underscore and a 9-digit time with milliseconds,
            // followed by "_qr_code.png". Locale.ENGLISH keeps the digits ASCII whatever the
            // device locale is.
            val name = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH).format(Date(System.currentTimeMillis())) + "_qr_code.png"

            return File(directory, name).absolutePath
        }
    }

}
