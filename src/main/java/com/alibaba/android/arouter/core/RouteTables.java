package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app's door to the route tables the library keeps package-private in Warehouse: the
 * provider and path maps LifecycleRouter reads, and registration of generated route tables.
 */
public final class RouteTables {

    private RouteTables() {
    }

    /** service interface name -> provider route */
    public static Map<String, RouteMeta> providersIndex() {
        return Warehouse.providersIndex;
    }

    /** path -> route, filled group by group as LogisticsCenter.completion loads them */
    public static Map<String, RouteMeta> routes() {
        return Warehouse.routes;
    }

    /**
     * Registers one generated table (ARouter$$Root$$..., ARouter$$Providers$$...,
     * ARouter$$Interceptors$$...), as the library does for the tables it finds in the APK.
     */
    public static void register(Object table) {
        if (table instanceof IRouteRoot) {
            ((IRouteRoot) table).loadInto(Warehouse.groupsIndex);
        } else if (table instanceof IProviderGroup) {
            ((IProviderGroup) table).loadInto(Warehouse.providersIndex);
        } else if (table instanceof IInterceptorGroup) {
            ((IInterceptorGroup) table).loadInto(Warehouse.interceptorsIndex);
        }
    }
}
