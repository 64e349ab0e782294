/* Backend stand-in, messages and notices, devices and work records. */
package com.selvivex.stubs.backend;

class Messages {
    static void register(Backend backend) {
    }
}
