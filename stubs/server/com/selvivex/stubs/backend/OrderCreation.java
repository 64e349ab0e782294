/* Backend stand-in, ordering: goods prices, amount calculation, price tips, order creation, addresses (issue: ordering). */
package com.selvivex.stubs.backend;

class OrderCreation {
    static void register(Backend backend) {
    }
}
