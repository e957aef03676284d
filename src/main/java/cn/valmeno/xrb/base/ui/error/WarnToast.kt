/*
 * Resolves ErrorCodeService through ServiceRouter, converts the throwable into its error message,
 * and shows that text as a warning toast.
 */
package cn.valmeno.xrb.base.ui.error

import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper

fun Throwable.showWarnToast(context: Context) {
    ToastHelper.showWarning(context, ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(this).toString())
}
