package cn.valmeno.xrb.base.service.service;

import android.content.SharedPreferences;

import com.alibaba.android.arouter.facade.template.IQtProvider;

/**
 * The shared preferences of one token ("common" or an account).
 */
public interface SPService extends IQtProvider {

    SharedPreferences getSharedPreferences();
}
