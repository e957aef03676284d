package cn.valmeno.xrb.base.service.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Turns an error (exception, code or message) into its code and the text shown to the user.
 */
public interface ErrorCodeService extends IProvider {

    int getErrorCode(Object error);

    CharSequence getErrorMessage(Throwable throwable);
}
