package cn.valmeno.xrb.base.service.service;

import com.alibaba.android.arouter.facade.template.IQtProvider;

/**
 * String key-value store of one token, kept in its database.
 */
public interface KVService extends IQtProvider {

    String get(String key);

    String get(String key, String defaultValue);

    void put(String key, String value);
}
