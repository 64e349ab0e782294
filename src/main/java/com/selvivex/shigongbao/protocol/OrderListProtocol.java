/*
 * A smaller order row than the detail, sharing its address and refund types. Status and amount are
 * primitives here, so they can never be null.
 */
package com.selvivex.shigongbao.protocol;

/**
 * One order of /order/getOrderList. Times are in seconds.
 */
public class OrderListProtocol {

    public String orderId;

    public int orderStatus;

    public String deviceType;

    public OrderProtocol.OrderAddress orderAddress;

    public double orderAmount;

    public long createTime;

    public long rentStartTime;

    public long rentEndTime;

    public OrderDetailProtocol.Refund refund;
}
