/* Backend stand-in, invoices (invoiceable orders, heads, applications, history). */
package com.selvivex.stubs.backend;

class Invoices {
    static void register(Backend backend) {
    }
}
