/*
 * Provider contract that resolves instances by class and exposes an identifying tag.
 */
package cn.valmeno.xrb.base.service.container;

import com.alibaba.android.arouter.facade.template.IQtProvider;

public interface Lander extends IQtProvider {

    <T> T resolve(Class<? extends T> clazz);

    String getTag();

}
