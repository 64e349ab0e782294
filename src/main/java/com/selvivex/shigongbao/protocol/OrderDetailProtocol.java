/*
 * Plain fields of the order detail as parsed from JSON, with nested classes for goods
 * descriptions, the cancel type, the refund and the trade record.
 */
package com.selvivex.shigongbao.protocol;

import java.util.List;

/**
 * Order detail from /order/getOrderDetail. Times are in seconds, actualWorkHours too; amounts are
 * yuan.
 */
public class OrderDetailProtocol {

    public String orderId;

    public String orderName;

    /**
     * The boxed Integer, Double and Long fields can hold null, while the primitive fields such as
     * payType and createTime cannot.
     */
    public Integer orderStatus;

    public Integer payStatus;

    public int payType;

    public Integer autoTake;

    public int topCategoryId;

    public int valuationMethod;

    public String deviceType;

    public String payeeUserId;

    public String equipmentOwnerName;

    public String equipmentOwnerHeadUrl;

    public String equipmentOwnerPhone;

    public String equipmentOwnerEasemobUserName;

    /**
     * Uses the same address type as OrderProtocol and the order list rows.
     */
    public OrderProtocol.OrderAddress orderAddress;

    public Double orderAmount;

    public double price;

    public String priceDesc;

    public String quantityDesc;

    public Double serviceFee;

    public Double discountAmount;

    public Double transportFee;

    public Long actualWorkHours;

    public long createTime;

    public Long paytime;

    public Long expireTime;

    public long rentStartTime;

    public long rentEndTime;

    public long writeOffTime;

    public long rentHours;

    public long matchTimeout;

    public TradeRecord tradeRecord;

    public List<OrderGoodsResp> orderGoodsRespList;

    public OrderInfoExtend orderInfoExtend;

    public Refund refund;

    /**
     * Both strings are JSON arrays that are parsed into GoodsAttrProtocol entries.
     */
    public static class OrderGoodsResp {
        public String goodsDesc;
        public String realGoodsDesc;
    }

    public static class OrderInfoExtend {
        public int cancelType;
    }

    /**
     * OrderListProtocol reuses this class for the refund shown on list rows.
     */
    public static class Refund {
        public int refundStatus;
        public Double refundAmount;
        public long createTime;
    }

    public static class TradeRecord {
        public long createTime;
    }
}
