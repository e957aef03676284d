package cn.valmeno.xrb.base.service.service;

import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.container.Lander;

import com.alibaba.android.arouter.facade.template.IQtProvider;

/**
 * Hands out the lander of the signed-in account, or the guest lander.
 */
public interface LanderService extends IQtProvider {

    /**
     * @throws DataException when no account is signed in
     */
    Lander getLander() throws DataException;

    Lander getGuestLander();
}
