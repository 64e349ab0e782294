/* Backend stand-in, the orders it holds: created by the app's order form, or seeded by a test in the states it needs. */
package com.selvivex.stubs.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Orders {
    /** Orders by orderId, each a JSON-like map in the fields the app's order protocols read. */
    public final Map<String, Map<String, Object>> byId = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(202600000000L);

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }
}
