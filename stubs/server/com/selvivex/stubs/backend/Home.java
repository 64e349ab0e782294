/* Backend stand-in, start-up and home endpoints (HomeService). */
package com.selvivex.stubs.backend;

class Home {
    static void register(Backend backend) {
        // app init registers the device: its ids must arrive
        backend.route("GET", "/app/v1/index/init", call -> {
            call.required("androidId");
            call.required("userSource");
            return null;
        });
    }
}
