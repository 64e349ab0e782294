/**
 * Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: a registry of
 * implementation classes per interface. On first use it runs the generated
 * com.sankuai.waimai.router.generated.ServiceLoaderInit, which puts the app's generated initializers.
 */
package com.sankuai.waimai.router.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceLoader {
    private static final String INIT_CLASS = "com.sankuai.waimai.router.generated.ServiceLoaderInit";

    private static final Map<Class<?>, Map<String, Entry>> services = new HashMap<>();
    private static boolean initialized;

    public static synchronized void put(Class interfaceClass, String key, Class implementClass, boolean singleton) {
        Map<String, Entry> byKey = services.get(interfaceClass);
        if (byKey == null) {
            byKey = new LinkedHashMap<>();
            services.put(interfaceClass, byKey);
        }
        byKey.put(key, new Entry(implementClass, singleton));
    }

    /** One instance of every implementation put for the interface, in the order they were put. */
    public static synchronized <I> List<I> getAll(Class<I> interfaceClass) {
        lazyInit();
        List<I> result = new ArrayList<>();
        Map<String, Entry> byKey = services.get(interfaceClass);
        if (byKey != null) {
            for (Entry entry : byKey.values()) {
                result.add(interfaceClass.cast(entry.get()));
            }
        }
        return result;
    }

    private static void lazyInit() {
        if (initialized) {
            return;
        }
        initialized = true;
        // This stub throws IllegalStateException when the generated init class cannot be run;
        // WMRouter instead reports the failure through Debugger.fatal, which throws only when
        // debug mode is enabled.
        try {
            Class.forName(INIT_CLASS).getMethod("init").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run " + INIT_CLASS, e);
        }
    }

    private static final class Entry {
        final Class<?> implementClass;
        final boolean singleton;
        Object instance;

        Entry(Class<?> implementClass, boolean singleton) {
            this.implementClass = implementClass;
            this.singleton = singleton;
        }

        Object get() {
            if (singleton && instance != null) {
                return instance;
            }
            try {
                Object created = implementClass.getDeclaredConstructor().newInstance();
                if (singleton) {
                    instance = created;
                }
                return created;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + implementClass.getName(), e);
            }
        }
    }
}
