/*
 * Shows a feedback page with a QR code image. A long press asks for the storage permissions; once
 * they are granted, saveQrCode writes the bundled QR drawable as a PNG into the public DCIM folder
 * on an io thread and asks the media scanner to index it. The result comes back on the main
 * thread, where the progress dialog is dismissed and a toast is shown. If the permissions are
 * permanently denied, a popup sends the user to the settings screen with request code 1, and
 * onActivityResult saves the image if the permissions are now held.
 */
package cn.valmeno.xrb.mine.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.MediaScannerHelper
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.mine.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.permission.QTPermission
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.Observer
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 反馈
 */
class FeedBackFragment : KBQMUILoginFragment() {

    private lateinit var mTopBar: QMUITopBarLayout
    private lateinit var ivQrCode: ImageView

    private val mediaScanner: MediaScannerHelper by lazy {
        MediaScannerHelper(baseFragmentActivity)
    }

    /**
     * Other code can read this, but only this class can set it; each save creates a new dialog.
     */
    var progressDialog: QMUITipDialog? = null
        private set

    companion object {
        /**
         * Both permissions are requested together and checked again in onActivityResult.
         */
        private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * If the DCIM path exists as a plain file, it is deleted so mkdirs can create the folder.
         * The name has a timestamp to the millisecond, so repeated saves get separate files.
         */
        private fun buildSavePath(): String {
            val parentPath: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
            val parentFile = File(parentPath)
            if (parentFile.exists() && parentFile.isFile) {
                parentFile.delete()
            }
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            // Locale.ENGLISH keeps the digits in the name ASCII on every device locale.
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH)
            val dateString = simpleDateFormat.format(Date(System.currentTimeMillis()))
            var fileName = parentFile.absolutePath + "/" + dateString + "_qr_code.png"
            return fileName
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_feedback
    }

    override fun initData() {
        super.initData()
        ivQrCode.setOnLongClickListener {
            onQrLongClick()
            // Returning false leaves the long click unconsumed after the permission flow starts.
            return@setOnLongClickListener false
        }
    }

    //长按二维码图片
    private fun onQrLongClick() {
        QTPermission.with(this).permission(*permissions)
            .onGranted { saveQrCode() }
            .onDenied {
                // Only a permanent denial shows the settings popup; an ordinary denial does
                // nothing.
                if (QTPermission.hasAlwaysDeniedPermission(baseFragmentActivity, it)) {
                    val popupView = TwoBtnConfirmPopupView(baseFragmentActivity).apply {
                        setTitle(getString(R.string.permission_title))
                        setContent(getString(im.valmeno.album.R.string.permission_storage_tip))
                        setCancelText("取消")
                        setConfirmText("去设置")
                        setConfirmListener {
                            // Request code 1 is the value onActivityResult checks before retrying
                            // the save.
                            QTPermission.permissionSetting(baseFragmentActivity).execute(1)
                        }
                    }
                    // asCustom sets up the popup through XPopup before it is shown.
                    com.lxj.xpopup.XPopup.Builder(baseFragmentActivity).asCustom(popupView)
                    popupView.show()
                }
            }.start()
    }

    private fun saveQrCode() {
        progressDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        progressDialog?.show()
        // The whole block runs on the io scheduler; an exception thrown here, such as from opening
        // the stream, reaches onError instead of onNext.
        Observable.create<Any>{ emitter ->
            val img: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.mine_icon_qrcode)
            val fileName = buildSavePath()
            val file = File(fileName)
            val fileOS = FileOutputStream(file)
            // The finally block closes the stream even if compress or flush throws.
            try {
                img.compress(Bitmap.CompressFormat.PNG, 100, fileOS)
                fileOS.flush()
            } finally {
                fileOS.close()
            }
            // Scanning the new file lets gallery apps list it.
            mediaScanner.scanFile(file.absolutePath)
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                // The subscription is handed to addDisposable instead of being kept here.
                addDisposable(d)
            }

            override fun onNext(t: Any) {
                progressDialog?.dismiss()
                ToastHelper.showSuccess(baseFragmentActivity, "保存成功")
            }

            // Any failure in the save block ends here, so the dialog is always dismissed.
            override fun onError(e: Throwable) {
                progressDialog?.dismiss()
                ToastHelper.showError(baseFragmentActivity, "保存失败")
            }

            override fun onComplete() {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 returns from the settings screen; the save runs only if both permissions are now
        // granted.
        if (requestCode == 1) {
            if (QTPermission.hasPermissions(this, *permissions)) {
                saveQrCode()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setupTopBar(view: View) {
        mTopBar = findView(view, R.id.topbar)
        mTopBar.setTitle(R.string.mine_feedback_page_title)
        mTopBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, android.R.color.white))
        setThrottledClickListener(mTopBar.addLeftBackImageButton(), {
            popBackStack()
        })
    }

    override fun initViews(view: View) {
        super.initViews(view)
        setupTopBar(view)
        ivQrCode = findView(view, R.id.iv_qr_code)
    }
}
