package cn.valmeno.xrb.base.service.service;

import com.alibaba.android.arouter.facade.template.IQtProvider;

/**
 * Creates the Retrofit APIs of one token, signed in as its account.
 */
public interface HttpService extends IQtProvider {

    <Service> Service create(Class<Service> serviceClass);
}
