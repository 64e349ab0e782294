/* Backend stand-in, order list, detail and the actions on an order (cancel, confirm, delete, favourite provider, construction log, contract). */
package com.selvivex.stubs.backend;

class OrderActions {
    static void register(Backend backend) {
    }
}
