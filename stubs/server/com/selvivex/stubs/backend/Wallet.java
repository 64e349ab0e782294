/* Backend stand-in, the wallet (open, sign, balance, records, recharge, withdraw, bank cards). */
package com.selvivex.stubs.backend;

class Wallet {
    static void register(Backend backend) {
    }
}
