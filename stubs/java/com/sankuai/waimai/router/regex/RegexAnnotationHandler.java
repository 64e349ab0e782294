/**
 * Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: routes a URI to the
 * first handler, highest priority first, whose regex matches the whole URI. Routes come from every
 * IRegexAnnotationInit in the ServiceLoader.
 */
package com.sankuai.waimai.router.regex;

import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RegexAnnotationHandler extends UriHandler {
    private final List<Route> routes = new ArrayList<>();
    private boolean initialized;

    /**
     * This stub ignores exported, so a matching route is reachable from any caller. In WMRouter,
     * exported false keeps the route closed to requests from outside the app.
     */
    public void register(String regex, UriHandler handler, boolean exported, int priority,
                         UriInterceptor... interceptors) {
        Route route = new Route(Pattern.compile(regex), handler, priority, interceptors);
        int i = 0;
        while (i < routes.size() && routes.get(i).priority >= priority) {
            i++;
        }
        routes.add(i, route);
    }

    @Override
    public boolean handle(UriRequest request) {
        if (!initialized) {
            initialized = true;
            for (IRegexAnnotationInit init : ServiceLoader.getAll(IRegexAnnotationInit.class)) {
                init.init(this);
            }
        }
        String uri = request.getUri().toString();
        for (Route route : routes) {
            if (!route.pattern.matcher(uri).matches()) {
                continue;
            }
            for (UriInterceptor interceptor : route.interceptors) {
                if (interceptor.intercept(request)) {
                    return true;
                }
            }
            if (route.handler.handle(request)) {
                return true;
            }
        }
        return false;
    }

    private static final class Route {
        final Pattern pattern;
        final UriHandler handler;
        final int priority;
        final UriInterceptor[] interceptors;

        Route(Pattern pattern, UriHandler handler, int priority, UriInterceptor[] interceptors) {
            this.pattern = pattern;
            this.handler = handler;
            this.priority = priority;
            this.interceptors = interceptors;
        }
    }
}
