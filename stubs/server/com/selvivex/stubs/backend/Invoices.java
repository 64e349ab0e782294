/*
 * Backend stand-in, invoices (InvoiceService): the invoiceable orders (a user's finished orders in the shared order
 * store that no invoice holds yet), invoice heads, invoice applications with their review state, and the legacy
 * taxpayer record (TaxService /invoice/*) with its audit state. The tables start empty; what the app adds is read back.
 * Reviews are not done here: an application stays "审核中" and a taxpayer record stays in audit (0) until a test sets
 * the outcome (reject / issue / auditTax), as the back office would.
 */
package com.selvivex.stubs.backend;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Invoices {
    public static final String PENDING = "审核中", ISSUED = "已开票", REJECTED = "已拒绝";
    /** Order status of a finished order (the app's order list: 4 已完成). */
    public static final int FINISHED = 4;

    /** Heads by invoiceHeadId: the InvoiceHeadAddReq fields and the owner's userId. */
    public static final Map<String, Map<String, Object>> heads = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Invoices by invoiceId: the InvoiceDetailResp fields (orderList holds the order ids), status, invoiceType, userId. */
    public static final Map<String, Map<String, Object>> invoices = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The taxpayer record of each user (TaxProtocol fields), by userId. */
    public static final Map<String, Map<String, Object>> taxRecords = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final AtomicLong ids = new AtomicLong(880000);
    private static Backend backend;

    public static void clear() {
        heads.clear();
        invoices.clear();
        taxRecords.clear();
    }

    /** A finished order of the user in the shared order store (fields of the app's order protocols; userId = owner). */
    public static String addFinishedOrder(String userId, String goodsModel, String priceDesc, String amount, String address,
                                          String startDate, String endDate) {
        Map<String, Object> goods = new LinkedHashMap<>();
        goods.put("goodsModel", goodsModel);
        goods.put("priceDesc", priceDesc);
        Map<String, Object> order = new LinkedHashMap<>();
        String orderId = backend.orders.newId();
        order.put("orderId", orderId);
        order.put("userId", userId);
        order.put("orderStatus", FINISHED);
        order.put("orderStatusDesc", "已完成");
        order.put("paid", true);
        order.put("orderAmount", amount);
        order.put("fullAddress", address);
        order.put("rentStartDate", startDate);
        order.put("rentEndDate", endDate);
        order.put("goods", Collections.singletonList(goods));
        backend.orders.byId.put(orderId, order);
        return orderId;
    }

    /** A saved head of the user (InvoiceHeadAddReq fields; a personal head has only the name). */
    public static String addHead(String userId, Map<String, Object> fields) {
        Map<String, Object> head = new LinkedHashMap<>(fields);
        String id = String.valueOf(ids.incrementAndGet());
        head.put("invoiceHeadId", id);
        head.put("userId", userId);
        heads.put(id, head);
        headRoutes(id);
        return id;
    }

    /** The back office turns an application down with a reason. */
    public static void reject(String invoiceId, String reason) {
        invoices.get(invoiceId).put("status", REJECTED);
        invoices.get(invoiceId).put("reason", reason);
    }

    /** The back office finishes reviewing a taxpayer record: 2 approved, 3 failed. */
    public static void auditTax(String userId, int auditStatus) {
        taxRecords.get(userId).put("auditStatus", auditStatus);
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String text(Backend.Call call, String name) {
        String value = call.param(name);
        return value == null ? "" : value.trim();
    }

    private static boolean invoiced(String orderId) {
        synchronized (invoices) {
            for (Map<String, Object> invoice : invoices.values()) {
                if (((List<?>) invoice.get("orderList")).contains(orderId)) return true;
            }
        }
        return false;
    }

    private static boolean invoiceable(Map<String, Object> order, String userId) {
        Object status = order.get("orderStatus");
        return userId.equals(order.get("userId")) && status instanceof Number && ((Number) status).intValue() == FINISHED
                && !invoiced(str(order.get("orderId")));
    }

    /** An order as InvoiceOrderInfo. */
    private static Map<String, Object> orderInfo(Map<String, Object> order) {
        Object goods = order.get("goods");
        Map<?, ?> first = goods instanceof List && !((List<?>) goods).isEmpty() ? (Map<?, ?>) ((List<?>) goods).get(0) : Collections.emptyMap();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("orderId", str(order.get("orderId")));
        info.put("amount", str(order.get("orderAmount")));
        info.put("address", str(order.get("fullAddress")));
        info.put("startDate", str(order.get("rentStartDate")));
        info.put("endDate", str(order.get("rentEndDate")));
        info.put("goodsModel", str(first.get("goodsModel")));
        info.put("orderType", str(first.get("priceDesc")));
        return info;
    }

    private static Map<String, Object> page(Backend.Call call, List<Map<String, Object>> rows) {
        int pageNum = Math.max(1, Integer.parseInt(call.required("pageNum")));
        int pageSize = Math.max(1, Integer.parseInt(call.required("pageSize")));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("current", pageNum);
        page.put("pages", (rows.size() + pageSize - 1) / pageSize);
        page.put("records", new ArrayList<>(rows.subList(Math.min(rows.size(), (pageNum - 1) * pageSize), Math.min(rows.size(), pageNum * pageSize))));
        return page;
    }

    /** The head fields of a call (InvoiceHeadAddReq / InvoiceAddReq); a company head needs all of them. */
    private static Map<String, Object> headFields(Backend.Call call) {
        Map<String, Object> head = new LinkedHashMap<>();
        int headType = Integer.parseInt(call.required("headType"));
        if (headType != 0 && headType != 1) throw new Backend.ApiError(1, "抬头类型错误");
        head.put("headType", headType);
        head.put("companyName", call.required("companyName").trim());
        for (String field : new String[]{"uscc", "companyAddress", "telephone", "bankName", "bankNo"}) {
            head.put(field, headType == 1 ? call.required(field).trim() : "");
        }
        return head;
    }

    private static Map<String, Object> ownHead(String id, Accounts.User user) {
        Map<String, Object> head = heads.get(id);
        if (head == null || !user.id.equals(head.get("userId"))) throw new Backend.ApiError(1, "发票抬头不存在");
        return head;
    }

    private static Map<String, Object> ownInvoice(String id, Accounts.User user) {
        Map<String, Object> invoice = invoices.get(id);
        if (invoice == null || !user.id.equals(invoice.get("userId"))) throw new Backend.ApiError(1, "发票不存在");
        return invoice;
    }

    /** Routes for the paths that carry a head's id (the router matches whole paths). */
    private static void headRoutes(String id) {
        backend.route("GET", "/app/v1/invoice/head/detail/" + id, call -> {
            Map<String, Object> head = new LinkedHashMap<>(ownHead(id, backend.accounts.current(call)));
            head.remove("userId");
            return head;
        });
        backend.route("POST", "/app/v1/invoice/head/del/" + id, call -> {
            ownHead(id, backend.accounts.current(call));
            heads.remove(id);
            return null;
        });
    }

    private static Map<String, Object> detail(Map<String, Object> invoice) {
        Map<String, Object> out = new LinkedHashMap<>(invoice);
        List<Map<String, Object>> orderList = new ArrayList<>();
        for (Object orderId : (List<?>) invoice.get("orderList")) orderList.add(orderInfo(backend.orders.byId.get(orderId)));
        out.put("orderList", orderList);
        out.remove("userId");
        out.remove("status");
        out.remove("invoiceType");
        return out;
    }

    /** Fills an invoice from an application (InvoiceAddReq): head, remark, the address (an e-mail gives an electronic invoice). */
    private static void apply(Map<String, Object> invoice, Backend.Call call) {
        String address = call.required("address").trim();
        invoice.putAll(headFields(call));
        invoice.put("invoiceHeadId", text(call, "invoiceHeadId"));
        invoice.put("remark", text(call, "remark"));
        invoice.put("address", address);
        invoice.put("invoiceType", address.contains("@") ? 1 : 0);
        invoice.put("status", PENDING);
        invoice.put("reason", "");
        invoice.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    static void register(Backend backend) {
        Invoices.backend = backend;
        backend.route("POST", "/app/v1/invoice/order/list", call -> {
            Accounts.User user = backend.accounts.current(call);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> order : backend.orders.byId.values()) {
                if (invoiceable(order, user.id)) rows.add(orderInfo(order));
            }
            rows.sort((a, b) -> str(b.get("orderId")).compareTo(str(a.get("orderId"))));
            return page(call, rows);
        });
        backend.route("POST", "/app/v1/invoice/add", call -> {
            Accounts.User user = backend.accounts.current(call);
            JsonElement orderIds = call.json.get("orderIds");
            if (orderIds == null || !orderIds.isJsonArray() || orderIds.getAsJsonArray().size() == 0) throw new Backend.ApiError(1, "请选择开票订单");
            List<String> orders = new ArrayList<>();
            double amount = 0;
            for (JsonElement e : orderIds.getAsJsonArray()) {
                Map<String, Object> order = backend.orders.byId.get(e.getAsString());
                if (order == null || !invoiceable(order, user.id) || orders.contains(e.getAsString())) throw new Backend.ApiError(1, "订单不可开票");
                orders.add(e.getAsString());
                amount += Double.parseDouble(str(order.get("orderAmount")));
            }
            Map<String, Object> invoice = new LinkedHashMap<>();
            String id = String.valueOf(ids.incrementAndGet());
            invoice.put("invoiceId", id);
            invoice.put("userId", user.id);
            invoice.put("orderList", orders);
            invoice.put("amount", String.format("%.2f", amount));
            apply(invoice, call);
            invoices.put(id, invoice);
            backend.route("GET", "/app/v1/invoice/detail/" + id, c -> detail(ownInvoice(id, backend.accounts.current(c))));
            return null;
        });
        // only a rejected application can be changed; it goes back to review with its orders
        backend.route("POST", "/app/v1/invoice/update", call -> {
            Map<String, Object> invoice = ownInvoice(call.required("invoiceId"), backend.accounts.current(call));
            if (!REJECTED.equals(invoice.get("status"))) throw new Backend.ApiError(1, "发票审核中，不能修改");
            apply(invoice, call);
            return null;
        });
        backend.route("POST", "/app/v1/invoice/list", call -> {
            Accounts.User user = backend.accounts.current(call);
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (invoices) {
                for (Map<String, Object> invoice : invoices.values()) {
                    if (!user.id.equals(invoice.get("userId"))) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String field : new String[]{"invoiceId", "amount", "createTime", "invoiceType", "status"}) item.put(field, invoice.get(field));
                    item.put("content", invoice.get("companyName"));
                    rows.add(0, item);
                }
            }
            return page(call, rows);
        });
        backend.route("GET", "/app/v1/invoice/head/list", call -> {
            Accounts.User user = backend.accounts.current(call);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (heads) {
                for (Map<String, Object> head : heads.values()) {
                    if (!user.id.equals(head.get("userId"))) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String field : new String[]{"invoiceHeadId", "companyName", "uscc"}) item.put(field, head.get(field));
                    list.add(item);
                }
            }
            return list;
        });
        backend.route("POST", "/app/v1/invoice/head/add", call -> {
            addHead(backend.accounts.current(call).id, headFields(call));
            return null;
        });
        // a head keeps its type
        backend.route("POST", "/app/v1/invoice/head/update", call -> {
            Map<String, Object> head = ownHead(call.required("invoiceHeadId"), backend.accounts.current(call));
            Map<String, Object> fields = headFields(call);
            if (!fields.get("headType").equals(head.get("headType"))) throw new Backend.ApiError(1, "抬头类型不能修改");
            head.putAll(fields);
            return null;
        });

        // legacy taxpayer record: one per user, reviewed before use
        backend.route("POST", "/invoice/all/get/", call -> taxRecords.get(backend.accounts.current(call).id));
        backend.route("POST", "/invoice/add", call -> {
            Accounts.User user = backend.accounts.current(call);
            if (taxRecords.containsKey(user.id)) throw new Backend.ApiError(1, "开票信息已存在");
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("invoiceId", String.valueOf(ids.incrementAndGet()));
            record.put("userId", user.id);
            taxFields(record, call);
            taxRecords.put(user.id, record);
            return null;
        });
        backend.route("POST", "/invoice/update", call -> {
            Map<String, Object> record = ownTax(call, backend.accounts.current(call));
            int audit = ((Number) record.get("auditStatus")).intValue();
            if (audit != 2 && audit != 3) throw new Backend.ApiError(1, "开票信息审核中，不能修改");
            taxFields(record, call);
            return null;
        });
        backend.route("POST", "/invoice/delete", call -> {
            Accounts.User user = backend.accounts.current(call);
            ownTax(call, user);
            taxRecords.remove(user.id);
            return null;
        });
    }

    private static Map<String, Object> ownTax(Backend.Call call, Accounts.User user) {
        Map<String, Object> record = taxRecords.get(user.id);
        if (record == null || !record.get("invoiceId").equals(call.required("invoiceId"))) throw new Backend.ApiError(1, "开票信息不存在");
        return record;
    }

    /** The record's fields from an add or update; a submitted record goes (back) to audit. */
    private static void taxFields(Map<String, Object> record, Backend.Call call) {
        for (String field : new String[]{"companyName", "taxpayerIdNum", "registerAddress", "phone", "bankName", "bankNo"}) {
            record.put(field, call.required(field).trim());
        }
        record.put("invoiceStatus", Integer.parseInt(call.required("invoiceStatus")));
        record.put("auditStatus", 0);
    }
}
