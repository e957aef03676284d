/*
 * Wraps ARouter to supply provider services, some of them scoped to a token. init2 must run first:
 * it loads the route tables into static maps, and getInstance refuses to work before it. navigate
 * looks up a route by service class. Token-aware providers (IQtProvider destinations with a
 * non-null token) are built by reflection and cached per token string and per destination class.
 * Every other provider goes through an ARouter postcard. removeProviders drops a token's cache so
 * later calls build fresh instances.
 */
package app.base.router.lifecycle.core;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.core.RouteTables;
import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.exception.ProviderNavigationException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IQtProvider;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.model.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle router
 */
public class LifecycleRouter {
    /**
     * Set by init2 and handed to IProvider.init for every provider this class creates.
     */
    private static Context appContext;

    /**
     * One provider only create one instance per token
     * map<token,map<serviceClazz,Provider>>
     */
    private static Map<String, Map<Class, IProvider>> providers = new HashMap<>();

    /**
     * path->routeMeta
     */
    private static Map<String, RouteMeta> routesByPath = new HashMap<>();
    /**
     * serviceName->routeMeta
     */
    private static Map<String, RouteMeta> routesByService = new HashMap<>();


    /**
     * Created lazily in getInstance with double-checked locking; volatile so other threads see a
     * fully built instance.
     */
    private static volatile LifecycleRouter instance = null;

    /**
     * 初始化标志
     */
    private static volatile boolean initialized = false;

    private LifecycleRouter() {
    }

    /**
     * Only the first call does any work; later calls see initialized as true and return.
     */
    public static void init2(Application application) {
        if (!initialized) {
            RouterInitializer.init(application);
            initialized = true;
            appContext = application;
            ILogger logger = ARouter.logger;
            loadRouteTables();
        }

    }

    /**
     * Load all route tables to the memory
     */
    private static void loadRouteTables() {
        // Replaces both maps outright with the tables from RouteTables, so the empty maps from the
        // field initializers are discarded.
        routesByService = RouteTables.providersIndex();
        routesByPath = RouteTables.routes();
    }

    /**
     * 开启日志
     */
    public static synchronized void openLog() {
        ARouter.openLog();
    }

    /**
     * 开启调试模式
     */
    public static synchronized void openDebug() {
        ARouter.openDebug();
    }


    /**
     * Tries the fully qualified name first, then the simple name, so a table keyed by "FooService"
     * still matches com.example.FooService.
     */
    private RouteMeta findRouteByService(Class<?> serviceClazz) {
        RouteMeta routeMeta = routesByService.get(serviceClazz.getName());

        if (null == routeMeta) {
            routeMeta = routesByService.get(serviceClazz.getSimpleName());
        }

        if (null == routeMeta) {
            throw new NoRouteFoundException("ARouter::There is no route match the serviceName [" + serviceClazz.getName() + "]");
        }

        return routeMeta;
    }


    private RouteMeta findRouteByPath(String path) {
        RouteMeta routeMeta = routesByPath.get(path);

        // On a miss, LogisticsCenter.completion is called with a postcard for the path and the map is read again;
        // throws NoRouteFoundException if the path is still absent.
        if (null == routeMeta) {
            // Load route meta.
            LogisticsCenter.completion(ARouter.getInstance().build(path));
            routeMeta = routesByPath.get(path);
        }

        if (null == routeMeta) {
            throw new NoRouteFoundException("ARouter::There is no route match the path [" + path + "]");
        }
        return routeMeta;
    }

    /**
     * 根据token获取对应Map
     */
    private Map<Class, IProvider> getProviderMap(String token) {
        // The first call for a token stores an empty map, so every later provider for that token
        // shares it; the callers reach this only through the synchronized navigate.
        Map providerMap;
        if (providers.containsKey(token)) {
            providerMap = providers.get(token);
        } else {
            providerMap = new HashMap<Class, IProvider>();
            providers.put(token, providerMap);
        }
        return providerMap;
    }

    /**
     * 清除某个token对应的Provider
     */
    public synchronized void removeProviders(String token) {
        // After removal the next navigate with this token finds no map and constructs new provider
        // instances.
        providers.remove(token);
    }

    /**
     * @return instance of router
     */
    public static LifecycleRouter getInstance() {
        // Throws InitException until init2 has run.
        if (!initialized) {
            throw new InitException("QtRouter::Init::Invoke init(context) first!");
        } else {
            if (instance == null) {
                synchronized (LifecycleRouter.class) {
                    if (instance == null) {
                        instance = new LifecycleRouter();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Build postcard by path
     */
    public Postcard buildPostcard(String path) {
        try {
            RouteMeta bean = findRouteByPath(path);
            if (bean.getType() == RouteType.PROVIDER) {
                ensureNotQtProvider(bean.getDestination());
            }
        } catch (Exception e) {
            // Any other failure, such as NoRouteFoundException, is swallowed, so ARouter still
            // builds a postcard for an unknown path.
            if (e instanceof ProviderNavigationException) {
                throw e;
            }
        }
        return ARouter.getInstance().build(path);
    }

    /**
     * 检查待导航是否是普通 Provider
     */
    private <T> void ensureNotQtProvider(Class<? extends T> destination) {
        // Matches IQtProvider itself and any class implementing it.
        if (IQtProvider.class.isAssignableFrom(destination)) {
            throw new ProviderNavigationException("Normal Service can not implements IQtProvider.class,you should call method with Token to invoke it");
        }
    }

    /**
     * 获取对应Provider
     */
    public synchronized <T> T navigate(Token token, Class<? extends T> service) {
        // NoRouteFoundException from the lookup propagates to the caller.
        RouteMeta meta = findRouteByService(service);
        return (T) navigate(token, meta);
    }

    private synchronized Object navigate(Token token, RouteMeta meta) {
        if (meta.getType() == RouteType.PROVIDER) {
            // A null token sends an IQtProvider destination down to buildPostcard, where
            // ensureNotQtProvider throws ProviderNavigationException, so token-scoped services
            // always need a token.
            if (token != null && IQtProvider.class.isAssignableFrom(meta.getDestination())) {
                Map<Class, IProvider> providerMap = getProviderMap(token.toStringToken());
                return createProvider(token, providerMap, meta);
            }
            Postcard postcard = buildPostcard(meta.getPath());
            return postcard.navigation();
        } else {
            // Only PROVIDER routes are accepted; activities and other route types end in
            // HandlerException.
            throw new HandlerException("navigation method only support provider");
        }
    }

    /**
     * An object implementing both interfaces gets init(appContext) first and then init(token).
     */
    private void initProvider(Token token, Object object) {
        if (object instanceof IProvider) {
            ((IProvider) object).init(appContext);
        }
        if (object instanceof IQtProvider) {
            ((IQtProvider) object).init(token);
        }
    }

    /**
     * 创建provider
     */
    private Object createProvider(Token token, Map<Class, IProvider> providerMap, RouteMeta bean) {
        if (bean == null) {
            return null;
        }
        Class<?> clazz = bean.getDestination();
        // A cache hit returns the existing object, giving one instance per destination class for
        // each token.
        if (providerMap.containsKey(clazz)) {
            return providerMap.get(clazz);
        } else {
            try {
                // Needs a public no-argument constructor; reflection failures and exceptions
                // thrown by the provider's init are rethrown as HandlerException carrying only the
                // message.
                Object object = clazz
                        .getConstructor()
                        .newInstance();
                initProvider(token, object);
                // Cached only after both init calls succeed, so a provider that failed to
                // initialize is built again on the next request.
                providerMap.put(clazz, (IProvider) object);
                return object;
            } catch (Exception ex) {
                throw new HandlerException("Init provider failed! " + ex.getMessage());
            }
        }
    }

}
