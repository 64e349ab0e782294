package com.selvivex.shigongbao.protocol;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One page of wallet records from /wallet/record/details.
 */
public class WalletDetailProtocol {

    public List<ListBean> list;

    public static class ListBean implements MultiItemEntity {
        public String walletRecordId;
        public Double amount;
        public long createTime;
        /**
         * 0 Alipay, 3 WeChat, 5 bank card, others the wallet.
         */
        public int recordChannel;
        /**
         * 0 withdrawal, 1 top-up, 2 order completion, others spending.
         */
        public int recordType;
        /**
         * Row position set by the screen: 0 first, 1 middle, 2 last, 3 single.
         */
        public int type;

        @Override
        public int getItemType() {
            return type;
        }
    }
}
