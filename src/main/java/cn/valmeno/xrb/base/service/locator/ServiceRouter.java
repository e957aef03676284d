package cn.valmeno.xrb.base.service.locator;

import com.alibaba.android.arouter.model.Token;

import app.base.router.lifecycle.core.LifecycleRouter;

public class ServiceRouter {

    /**
     * 获取服务
     *
     * @param path  服务路径
     * @param clazz 服务的类名
     * @param <T>   服务类型
     */
    public static <T> T getService(String path, Class<T> clazz) {
        return LifecycleRouter.getInstance().navigate(new Token(path), clazz);
    }


    /**
     * 获取服务
     *
     * @param clazz 服务的类名
     * @param <T>   服务类型
     */
    public static <T> T getService(Class<T> clazz) {
        return LifecycleRouter.getInstance().navigate(new Token("common"), clazz);
    }
}
