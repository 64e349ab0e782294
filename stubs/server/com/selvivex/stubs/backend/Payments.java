/* Backend stand-in, payment and installments (pay create/confirm/status, credit installments, repayments). */
package com.selvivex.stubs.backend;

class Payments {
    static void register(Backend backend) {
    }
}
