/*
 * The bound-cards response, a public list of card entries. Each entry has an id, a bank name, a
 * masked number and a phone, all read as fields without getters.
 */
package com.selvivex.shigongbao.protocol;

import java.util.List;

/**
 * Bound bank cards from /wallet/bankCard/list/get.
 */
public class BankCardProtocol {

    public List<BankCardVOListBean> bankCardVOList;

    public static class BankCardVOListBean {
        public String bankCardId;
        public String bankName;
        /**
         * Masked number, e.g. "6222****1234".
         */
        public String bankCardNo;
        public String phone;
    }
}
