/*
 * Backend stand-in, credit installments (/order/installmentInfo, /order/create/installment, /member/installment*):
 * each user's credit (totalQuota) and the installment terms (number of periods and their fee rate) start empty
 * and are loaded by tests. Creating an installment records its plan as monthly bills; a bill is repaid only
 * through a trade in Payments that a test marked paid.
 */
package com.selvivex.stubs.backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Installments {

    /** One monthly bill of an installment plan (the app's Detail). */
    public static class Bill {
        public final String detailId, userId, orderId, title;
        public final double amount;
        public final LocalDate deadline;
        public boolean paid;

        Bill(String detailId, String userId, String orderId, String title, double amount, LocalDate deadline) {
            this.detailId = detailId;
            this.userId = userId;
            this.orderId = orderId;
            this.title = title;
            this.amount = amount;
            this.deadline = deadline;
        }

        String monthDate() {
            return deadline.toString().substring(0, 7);
        }

        Map<String, Object> bean() {
            long overDay = paid ? 0 : Math.max(0, ChronoUnit.DAYS.between(deadline, LocalDate.now()));
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("amount", amount);
            bean.put("deadline", deadline.toString());
            bean.put("detailId", detailId);
            bean.put("overDay", overDay);
            bean.put("paid", paid);
            bean.put("beOverdue", overDay > 0 ? "已逾期" + overDay + "天" : "");
            bean.put("title", title);
            return bean;
        }
    }

    /** Credit granted to each user, by user id. */
    public static final Map<String, Double> totalQuota = new ConcurrentHashMap<>();
    /** The installment terms offered: number of periods -> service fee rate of the order amount. */
    public static final Map<Integer, Double> feeRates = Collections.synchronizedMap(new TreeMap<>());
    /** Every bill, in the order they were made. */
    public static final List<Bill> bills = Collections.synchronizedList(new ArrayList<>());

    public static Bill bill(String detailId) {
        synchronized (bills) {
            for (Bill bill : bills) if (bill.detailId.equals(detailId)) return bill;
        }
        return null;
    }

    static List<Bill> billsOf(String userId) {
        List<Bill> out = new ArrayList<>();
        synchronized (bills) {
            for (Bill bill : bills) if (bill.userId.equals(userId)) out.add(bill);
        }
        out.sort((a, b) -> a.deadline.compareTo(b.deadline));
        return out;
    }

    static double unpaid(String userId) {
        double sum = 0;
        for (Bill bill : billsOf(userId)) if (!bill.paid) sum += bill.amount;
        return round(sum);
    }

    static void repayAll(String userId) {
        for (Bill bill : billsOf(userId)) bill.paid = true;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Monthly amounts of a plan: 1 spreads the fee over every month, 2 pays the fee with the first month. */
    private static List<Double> months(double amount, double fee, int num, int plan) {
        double total = plan == 1 ? amount + fee : amount;
        List<Double> out = new ArrayList<>();
        double each = round(total / num);
        for (int i = 0; i < num; i++) out.add(i < num - 1 ? each : round(total - each * (num - 1)));
        if (plan == 2) out.set(0, round(out.get(0) + fee));
        return out;
    }

    private static Map<String, Object> plan(double amount, double fee, int num, int plan) {
        List<Double> months = months(amount, fee, num, plan);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("desc", "第" + (i + 1) + "期");
            line.put("amountDesc", "¥" + months.get(i));
            lines.add(line);
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("plan", plan);
        bean.put("title", plan == 1 ? "服务费分期付" : "服务费首期付");
        bean.put("desc", "首期还款¥" + months.get(0));
        bean.put("planDetails", lines);
        return bean;
    }

    private static Map<String, Object> unpaidOrder(Backend backend, String orderId) {
        Map<String, Object> order = orderId == null ? null : backend.orders.byId.get(orderId);
        if (order == null) throw new Backend.ApiError(1, "订单不存在");
        if (Boolean.TRUE.equals(order.get("paid"))) throw new Backend.ApiError(1, "订单已支付");
        synchronized (bills) {
            for (Bill bill : bills) if (orderId.equals(bill.orderId)) throw new Backend.ApiError(1, "该订单已分期");
        }
        return order;
    }

    @SuppressWarnings("unchecked")
    private static String orderName(Map<String, Object> order) {
        if (order.get("orderName") != null) return String.valueOf(order.get("orderName"));
        List<Map<String, Object>> goods = (List<Map<String, Object>>) order.get("goods");
        return goods == null || goods.isEmpty() ? "" : String.valueOf(goods.get(0).get("goodsModel"));
    }

    private static Map<String, Object> month(List<Bill> bills) {
        double due = 0;
        List<Map<String, Object>> details = new ArrayList<>();
        String overdue = "";
        for (Bill bill : bills) {
            if (!bill.paid) due += bill.amount;
            Map<String, Object> bean = bill.bean();
            if (!"".equals(bean.get("beOverdue"))) overdue = "已逾期";
            details.add(bean);
        }
        LocalDate first = bills.get(0).deadline;
        Map<String, Object> month = new LinkedHashMap<>();
        month.put("monthDate", bills.get(0).monthDate());
        month.put("title", first.getMonthValue() + "月");
        month.put("monthAmount", round(due));
        month.put("beOverdue", overdue);
        month.put("details", details);
        return month;
    }

    static void register(Backend backend) {
        backend.route("GET", "/order/installmentInfo", call -> {
            String userId = backend.accounts.current(call).id;
            Map<String, Object> order = unpaidOrder(backend, call.param("orderId"));
            double amount = Double.parseDouble(String.valueOf(order.get("orderAmountOriginal")));
            List<Map<String, Object>> details = new ArrayList<>();
            synchronized (feeRates) {
                for (Map.Entry<Integer, Double> term : feeRates.entrySet()) {
                    int num = term.getKey();
                    double fee = round(amount * term.getValue());
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("fee", fee);
                    detail.put("num", num);
                    detail.put("title", num + "期");
                    detail.put("total", "¥" + round(amount + fee));
                    detail.put("plans", Arrays.asList(plan(amount, fee, num, 1), plan(amount, fee, num, 2)));
                    details.add(detail);
                }
            }
            double total = totalQuota.getOrDefault(userId, 0.0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderAmount", amount);
            data.put("orderId", call.param("orderId"));
            data.put("orderName", orderName(order));
            data.put("quota", round(total - unpaid(userId)));
            data.put("totalQuota", total);
            data.put("details", details);
            return data;
        });
        backend.route("POST", "/order/create/installment", call -> {
            String userId = backend.accounts.current(call).id;
            String orderId = call.required("orderId");
            Map<String, Object> order = unpaidOrder(backend, orderId);
            int num = Integer.parseInt(call.required("num"));
            int plan = Integer.parseInt(call.required("plan"));
            Double rate = feeRates.get(num);
            if (rate == null) throw new Backend.ApiError(1, "不支持的分期期数");
            if (plan != 1 && plan != 2) throw new Backend.ApiError(1, "不支持的还款计划");
            double amount = Double.parseDouble(String.valueOf(order.get("orderAmountOriginal")));
            double fee = round(amount * rate);
            if (amount + fee > totalQuota.getOrDefault(userId, 0.0) - unpaid(userId)) throw new Backend.ApiError(1, "信用值不足");
            List<Double> months = months(amount, fee, num, plan);
            LocalDate today = LocalDate.now();
            for (int i = 0; i < num; i++) {
                bills.add(new Bill("D" + Wallet.ids.incrementAndGet(), userId, orderId,
                        orderName(order) + " 第" + (i + 1) + "/" + num + "期", months.get(i), today.plusMonths(i + 1)));
            }
            return null;
        });
        backend.route("GET", "/member/installment", call -> {
            String userId = backend.accounts.current(call).id;
            Map<Integer, Map<String, List<Bill>>> years = new TreeMap<>();
            String first = "";
            for (Bill bill : billsOf(userId)) {
                years.computeIfAbsent(bill.deadline.getYear(), y -> new TreeMap<>())
                        .computeIfAbsent(bill.monthDate(), m -> new ArrayList<>()).add(bill);
                if (!bill.paid && first.isEmpty()) first = bill.detailId;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Integer, Map<String, List<Bill>>> year : years.entrySet()) {
                List<Map<String, Object>> months = new ArrayList<>();
                for (List<Bill> month : year.getValue().values()) months.add(month(month));
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("year", year.getKey());
                bean.put("months", months);
                list.add(bean);
            }
            double total = totalQuota.getOrDefault(userId, 0.0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("quota", round(total - unpaid(userId)));
            data.put("usedQuota", unpaid(userId));
            data.put("totalQuota", total);
            data.put("repayAmount", unpaid(userId));
            data.put("firstInstallmentId", first);
            data.put("list", list);
            return data;
        });
        backend.route("POST", "/member/installment/month", call -> {
            String userId = backend.accounts.current(call).id;
            String monthDate = call.required("monthDate");
            List<Bill> month = new ArrayList<>();
            for (Bill bill : billsOf(userId)) if (bill.monthDate().equals(monthDate)) month.add(bill);
            if (month.isEmpty()) throw new Backend.ApiError(1, "该月没有账单");
            return month(month);
        });
    }
}
