/*
 * Backend stand-in, payments (/pay/*): trades for paying an order or installment bills (/pay/create), wallet
 * top-ups (/pay/recharge) and withdrawals (Wallet /wallet/withdraw/add), their SMS confirmation (/pay/confirm)
 * and their state (/pay/order/status). This is a billing stand-in: it checks what the app sends (the order and
 * its amount against the balance, the card, the SMS code it sent) and every trade stays unpaid. Only a test sets
 * Trade.paid; the stand-in then books that payment once (order paid, bills repaid, balance and records).
 */
package com.selvivex.stubs.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Payments {

    /** One trade, by the bizOrderNo the app confirms it with. */
    public static class Trade {
        public final String bizOrderNo, tradeNo, userId, orderId;
        /** 4 paying an order or bills, 6 top-up, 3 withdrawal. */
        public final int tradeType;
        /** For tradeType 4: 0 an order, 1 one installment bill (orderId is its detailId), 2 all unpaid bills. */
        public final int orderType;
        /** 0 Alipay, 3 WeChat, 5 bank card, 6 wallet balance. */
        public final int payMethod;
        public final double amount;
        public final Wallet.Card card;
        /** The phone the SMS code went to (bank card: the card's phone; balance: the account phone). */
        public final String phone;
        public boolean confirmed;
        /** Whether the money moved. Only tests set it. */
        public boolean paid;
        boolean booked;

        Trade(String bizOrderNo, String tradeNo, String userId, String orderId, int tradeType, int orderType,
              int payMethod, double amount, Wallet.Card card, String phone) {
            this.bizOrderNo = bizOrderNo;
            this.tradeNo = tradeNo;
            this.userId = userId;
            this.orderId = orderId;
            this.tradeType = tradeType;
            this.orderType = orderType;
            this.payMethod = payMethod;
            this.amount = amount;
            this.card = card;
            this.phone = phone;
        }
    }

    /** Trades by bizOrderNo. */
    public static final Map<String, Trade> trades = new ConcurrentHashMap<>();
    private static Backend backend;

    /** The newest trade for an order (or bill), or the trade with that bizOrderNo; null if none. */
    public static Trade trade(String id) {
        Trade found = trades.get(id);
        for (Trade trade : trades.values()) {
            if (id.equals(trade.orderId) && (found == null || trade.bizOrderNo.compareTo(found.bizOrderNo) > 0)) found = trade;
        }
        return found;
    }

    /** Opens an unpaid trade; a card or balance payment gets an SMS code sent to its phone. */
    static Trade open(Accounts.User user, int tradeType, int orderType, String orderId, int payMethod, double amount, Wallet.Card card) {
        String phone = card != null ? card.phone : payMethod == 6 ? user.phone : null;
        long n = Wallet.ids.incrementAndGet();
        Trade trade = new Trade(String.format("BIZ%012d", n), "TN" + n, user.id, orderId, tradeType, orderType, payMethod, amount, card, phone);
        trades.put(trade.bizOrderNo, trade);
        if (phone != null) Wallet.sendCode(phone);
        return trade;
    }

    /** A trade made by WeChat's pay mini program, which talks to the server itself (tests act for it). */
    public static Trade miniProgramTrade(Accounts.User user, int tradeType, String orderId, double amount) {
        return open(user, tradeType, 0, orderId, 3, amount, null);
    }

    /** The amount due for what /pay/create names: an unpaid order, one unpaid bill, or all the user's unpaid bills. */
    private static double amountDue(String userId, String orderId, int orderType) {
        if (orderType == 1) {
            Installments.Bill bill = Installments.bill(orderId);
            if (bill == null || !bill.userId.equals(userId)) throw new Backend.ApiError(1, "账单不存在");
            if (bill.paid) throw new Backend.ApiError(1, "该账单已还款");
            return bill.amount;
        }
        if (orderType == 2) {
            double due = Installments.unpaid(userId);
            if (due <= 0) throw new Backend.ApiError(1, "没有待还款的账单");
            return due;
        }
        Map<String, Object> order = backend.orders.byId.get(orderId);
        if (order == null) throw new Backend.ApiError(1, "订单不存在");
        if (Boolean.TRUE.equals(order.get("paid"))) throw new Backend.ApiError(1, "订单已支付");
        return Double.parseDouble(String.valueOf(order.get("orderAmountOriginal")));
    }

    /** Books a trade that a test marked paid, once. */
    static void book(Trade trade) {
        if (!trade.paid || trade.booked) return;
        trade.booked = true;
        Wallet.Account account = Wallet.account(trade.userId);
        if (trade.tradeType == 6) {
            account.balance += trade.amount;
            account.record(trade.amount, trade.payMethod, 1);
        } else if (trade.tradeType == 3) {
            account.balance -= trade.amount;
            account.record(trade.amount, 5, 0);
        } else {
            if (trade.payMethod == 6) {
                account.balance -= trade.amount;
                account.record(trade.amount, 6, 3);
            }
            if (trade.orderType == 1) {
                Installments.bill(trade.orderId).paid = true;
            } else if (trade.orderType == 2) {
                Installments.repayAll(trade.userId);
            } else {
                Map<String, Object> order = backend.orders.byId.get(trade.orderId);
                order.put("paid", true);
                order.put("paidTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                if (Integer.valueOf(6).equals(order.get("orderStatus"))) order.put("orderStatus", 3);
            }
        }
    }

    static Map<String, Object> payParams(Trade trade) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (trade.payMethod == 0) data.put("payInfo", "alipays://platformapi/startapp?bizOrderNo=" + trade.bizOrderNo);
        data.put("bizOrderNo", trade.bizOrderNo);
        data.put("tradeNo", trade.tradeNo);
        return data;
    }

    static void register(Backend backend) {
        Payments.backend = backend;
        backend.route("POST", "/pay/create", call -> {
            Accounts.User user = backend.accounts.current(call);
            int payMethod = Integer.parseInt(call.required("payMethod"));
            int orderType = call.param("type") == null ? 0 : Integer.parseInt(call.param("type"));
            String orderId = orderType == 2 ? String.valueOf(call.param("orderId")) : call.required("orderId");
            double amount = amountDue(user.id, orderId, orderType);
            Wallet.Card card = null;
            if (payMethod == 6 || payMethod == 5) {
                Wallet.Account account = Wallet.open(backend, call);
                if (payMethod == 6 && amount > account.balance) throw new Backend.ApiError(1, "余额不足");
                if (payMethod == 5) card = Wallet.card(account, call.param("bankCardId"));
            } else if (payMethod != 0) {
                throw new Backend.ApiError(1, "不支持的支付方式");
            }
            return payParams(open(user, 4, orderType, orderId, payMethod, amount, card));
        });
        backend.route("POST", "/pay/recharge", call -> {
            Accounts.User user = backend.accounts.current(call);
            Wallet.Account account = Wallet.open(backend, call);
            int payMethod = Integer.parseInt(call.required("payMethod"));
            double amount = Wallet.amount(call, "amount");
            Wallet.Card card = null;
            if (payMethod == 5) card = Wallet.card(account, call.param("bankCardId"));
            else if (payMethod != 0) throw new Backend.ApiError(1, "不支持的充值方式");
            return payParams(open(user, 6, 0, null, payMethod, amount, card));
        });
        backend.route("POST", "/pay/confirm", call -> {
            String userId = backend.accounts.current(call).id;
            Trade trade = trades.get(call.required("bizOrderNo"));
            if (trade == null || !trade.userId.equals(userId) || !trade.tradeNo.equals(call.param("tradeNo"))
                    || !String.valueOf(trade.tradeType).equals(call.param("tradeType")) || trade.phone == null) {
                throw new Backend.ApiError(1, "交易不存在");
            }
            String code = call.param("verificationCode");
            if (code == null || !code.equals(Wallet.smsCode(trade.phone))) throw new Backend.ApiError(1, "验证码错误");
            trade.confirmed = true;
            book(trade);
            // An order payment is settled later and read through /pay/order/status, so accepting the code is the
            // whole answer; a top-up or withdrawal by card is settled by this call, so it answers its state.
            if (trade.tradeType != 4 && !trade.paid) throw new Backend.ApiError(1, "交易未完成，请稍后查询");
            return null;
        });
        backend.route("POST", "/pay/order/status", call -> {
            String userId = backend.accounts.current(call).id;
            String orderId = call.required("orderId");
            Trade trade = trade(orderId);
            if (trade != null && !trade.userId.equals(userId)) trade = null;
            if (trade != null) book(trade);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", orderId);
            data.put("orderStatus", trade != null && trade.paid ? 4 : 0);
            return data;
        });
        backend.route("POST", "/pay/toPay", call -> {
            String userId = backend.accounts.current(call).id;
            int orderType = call.param("type") == null ? 0 : Integer.parseInt(call.param("type"));
            String orderId = orderType == 2 ? String.valueOf(call.param("orderId")) : call.required("orderId");
            amountDue(userId, orderId, orderType);
            trades.values().removeIf(t -> orderId.equals(t.orderId) && !t.paid);
            return null;
        });
    }
}
