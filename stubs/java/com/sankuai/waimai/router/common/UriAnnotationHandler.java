/**
 * Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: routes
 * scheme://host/path URIs to registered pages. A handler given as a String is an Activity class name, started with
 * the request's extras; otherwise it is a UriHandler. Routes come from every IUriAnnotationInit in the ServiceLoader.
 */
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.HashMap;
import java.util.Map;

public class UriAnnotationHandler extends UriHandler {
    private final String defaultScheme;
    private final String defaultHost;
    private final Map<String, Route> routes = new HashMap<>();
    private boolean initialized;

    public UriAnnotationHandler(String defaultScheme, String defaultHost) {
        this.defaultScheme = defaultScheme;
        this.defaultHost = defaultHost;
    }

    /**
     * This stub ignores exported, so any caller can open the route. In WMRouter, a route
     * registered with exported false cannot be opened from outside the app.
     */
    public void register(String scheme, String host, String path, Object handler, boolean exported,
                         UriInterceptor... interceptors) {
        String key = key(isEmpty(scheme) ? defaultScheme : scheme, isEmpty(host) ? defaultHost : host, path);
        routes.put(key, new Route(handler, interceptors));
    }

    @Override
    public boolean handle(UriRequest request) {
        if (!initialized) {
            initialized = true;
            for (IUriAnnotationInit init : ServiceLoader.getAll(IUriAnnotationInit.class)) {
                init.init(this);
            }
        }
        Uri uri = request.getUri();
        Route route = routes.get(key(uri.getScheme(), uri.getHost(), uri.getPath()));
        if (route == null) {
            return false;
        }
        for (UriInterceptor interceptor : route.interceptors) {
            if (interceptor.intercept(request)) {
                return true;
            }
        }
        if (route.handler instanceof UriHandler) {
            return ((UriHandler) route.handler).handle(request);
        }
        Context context = request.getContext();
        Intent intent = new Intent().setClassName(context, (String) route.handler).putExtras(request.getExtras());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Debugger.d("start " + route.handler + " for " + uri);
        context.startActivity(intent);
        return true;
    }

    private static String key(String scheme, String host, String path) {
        return scheme + "://" + host + (path == null ? "" : path);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static final class Route {
        final Object handler;
        final UriInterceptor[] interceptors;

        Route(Object handler, UriInterceptor[] interceptors) {
            this.handler = handler;
            this.interceptors = interceptors;
        }
    }
}
