/* Backend stand-in, order list, detail (with the favourite flag Profiles keeps) and the actions on an order (cancel, confirm, delete, contract signing conditions, live). */
package com.selvivex.stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OrderActions {
    /** The status names the order list shows (orderStatusDesc). */
    static final Map<Integer, String> STATUS = new HashMap<>();

    static {
        STATUS.put(1, "匹配中");
        STATUS.put(2, "调度中");
        STATUS.put(3, "进行中");
        STATUS.put(4, "已完成");
        STATUS.put(5, "已取消");
        STATUS.put(6, "待支付");
        STATUS.put(10, "暂停中");
        STATUS.put(20, "待确认");
        STATUS.put(21, "待确认");
        STATUS.put(30, "待签约");
        STATUS.put(40, "待商户签合同");
    }

    /** Statuses in which the app offers to cancel. */
    private static final Set<Integer> CANCELLABLE = new LinkedHashSet<>(Arrays.asList(1, 2, 6, 20, 21, 30, 40));

    /** E-sign personal accounts by userId: the name and ID number given to /vais/createPersonalAccount. */
    public static final Map<String, Map<String, String>> signAccounts = new ConcurrentHashMap<>();

    static void register(Backend backend) {
        backend.route("POST", "/app/v1/order/c/list", call -> list(backend, call));
        backend.route("POST", "/order/cancel", call -> {
            Map<String, Object> order = own(backend, call, call.required("orderId"));
            if (!CANCELLABLE.contains(status(order))) throw new Backend.ApiError(1, "当前订单状态不能取消");
            setStatus(order, 5);
            order.put("cancelTime", now());
            order.put("cancelType", 1);
            return null;
        });
        backend.route("POST", "/vais/userCondition", call -> condition(backend, call, call.param("orderId")));
        backend.route("POST", "/vais/createPersonalAccount", call -> {
            Accounts.User user = backend.accounts.current(call);
            String name = call.required("name");
            String idNo = call.required("idNo");
            if (!idNo.matches("\\d{17}[\\dXx]")) throw new Backend.ApiError(1, "身份证号格式不正确");
            Map<String, String> account = new LinkedHashMap<>();
            account.put("name", name);
            account.put("idNo", idNo);
            signAccounts.put(user.id, account);
            return Collections.singletonMap("url", backend.url() + "esign/realname?userId=" + user.id);
        });
        backend.route("POST", "/vais/checkProject", call -> {
            String orderId = call.required("orderId");
            Map<String, Object> order = own(backend, call, orderId);
            order.put("projectName", call.required("projectName"));
            for (String field : new String[]{"content", "name", "idCard", "phone"}) order.put("project_" + field, call.param(field));
            return condition(backend, call, orderId);
        });
        backend.route("POST", "/conference/get/info", call -> {
            Object conference = own(backend, call, call.required("orderId")).get("conference");
            if (conference == null) throw new Backend.ApiError(1, "该订单暂无直播");
            return conference;
        });
    }

    /** The orders of the logged-in user, newest first, filtered by status when one is given, one page of them. */
    private static Object list(Backend backend, Backend.Call call) {
        String user = backend.accounts.current(call).id;
        String status = call.param("status");
        int page = Integer.parseInt(call.param("pageNum") == null ? "1" : call.param("pageNum"));
        int size = Integer.parseInt(call.param("pageSize") == null ? "15" : call.param("pageSize"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> order : backend.orders.byId.values()) {
            if (!user.equals(String.valueOf(order.get("userId")))) continue;
            if (status != null && !status.equals(String.valueOf(status(order)))) continue;
            serve(backend, String.valueOf(order.get("orderId")));
            mine.add(order);
        }
        mine.sort((a, b) -> String.valueOf(b.get("orderId")).compareTo(String.valueOf(a.get("orderId"))));
        int from = Math.min(mine.size(), (page - 1) * size);
        return Collections.singletonMap("records", new ArrayList<>(mine.subList(from, Math.min(mine.size(), from + size))));
    }

    /**
     * Registers the routes that carry the order id in their path (detail, confirm, delete) for one
     * order; the routing matches whole paths, so each order the store holds gets its own.
     */
    public static void serve(Backend backend, String orderId) {
        backend.route("GET", "/app/v1/order/c/detail/" + orderId, call -> {
            Map<String, Object> detail = new LinkedHashMap<>(own(backend, call, orderId));
            detail.put("businessCollected", Profiles.get().isFavourite(backend.accounts.current(call).id, String.valueOf(detail.get("businessId"))));
            return detail;
        });
        backend.route("GET", "/app/v1/order/c/confirm/" + orderId, call -> {
            Map<String, Object> order = own(backend, call, orderId);
            if (status(order) != 21) throw new Backend.ApiError(1, "订单不在待确认状态");
            // Confirmed, the order waits for payment when it is paid ahead (payType 0), else it is dispatched.
            setStatus(order, Integer.valueOf(0).equals(order.get("payType")) ? 6 : 2);
            return null;
        });
        backend.route("POST", "/app/v1/order/del/" + orderId, call -> {
            if (status(own(backend, call, orderId)) != 5) throw new Backend.ApiError(1, "只能删除已取消的订单");
            backend.orders.byId.remove(orderId);
            return null;
        });
    }

    private static Map<String, Object> own(Backend backend, Backend.Call call, String orderId) {
        String user = backend.accounts.current(call).id;
        Map<String, Object> order = backend.orders.byId.get(orderId);
        if (order == null || !user.equals(String.valueOf(order.get("userId")))) throw new Backend.ApiError(1, "订单不存在");
        return order;
    }

    /** The e-sign conditions: an e-sign account, the real-name check passed on the e-sign page (Profiles.signed: only a test sets it), the order's project filled; the page to go to. */
    private static Map<String, Object> condition(Backend backend, Backend.Call call, String orderId) {
        String user = backend.accounts.current(call).id;
        boolean project = orderId == null || orderId.isEmpty() || own(backend, call, orderId).get("projectName") != null;
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("account", signAccounts.containsKey(user));
        condition.put("autonym", Profiles.get().signed.contains(user));
        condition.put("project", project);
        condition.put("url", Profiles.get().signed.contains(user)
                ? backend.url() + "esign/sign?orderId=" + (orderId == null ? "" : orderId)
                : backend.url() + "esign/realname?userId=" + user);
        return condition;
    }

    private static int status(Map<String, Object> order) {
        return ((Number) order.get("orderStatus")).intValue();
    }

    private static void setStatus(Map<String, Object> order, int status) {
        order.put("orderStatus", status);
        order.put("orderStatusDesc", STATUS.getOrDefault(status, ""));
        order.put("orderStatusFullDesc", STATUS.getOrDefault(status, ""));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The provider went live for the order in the given chat conference (as its own app reports it). */
    public static void live(Map<String, Object> order, String conferenceId, String password) {
        Map<String, Object> conference = new LinkedHashMap<>();
        conference.put("conferenceId", conferenceId);
        conference.put("password", password);
        order.put("conference", conference);
    }

    /**
     * Seed data for a test: an order of the user in the given status, with one excavator from a
     * provider, in the fields the app's order list (Order) and detail (OrderDetailResponse) read.
     * The test may change any field of the returned map; it is the stored order.
     */
    public static Map<String, Object> seed(Backend backend, Accounts.User user, int status) {
        String id = backend.orders.newId();
        Map<String, Object> goods = new LinkedHashMap<>();
        goods.put("goodsId", "g75");
        goods.put("goodsImgUrl", "");
        goods.put("goodsModel", "SY75C 小型挖掘机");
        goods.put("priceDesc", "260元/小时");
        goods.put("monthPriceDesc", "32000元/月");
        goods.put("spanPriceDesc", "1800元/天");
        goods.put("quantityDesc", "8小时");
        goods.put("valuationMethod", 1);
        goods.put("quantity", 8);
        goods.put("attrs", Arrays.asList("斗容0.28m³", "整机重量7.3吨"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", id);
        order.put("userId", user.id);
        order.put("goods", Collections.singletonList(goods));
        order.put("num", 1);
        order.put("orderAmount", "2130.00");
        order.put("orderAmountOriginal", 2130.0);
        order.put("fee", "20.00");
        order.put("transportFee", "300.00");
        order.put("discountAmount", "-270.00");
        order.put("usedAmount", "0.00");
        order.put("paid", false);
        order.put("payType", 0);
        order.put("cityName", "成都市");
        order.put("cityCode", "510100");
        order.put("fullAddress", "四川省成都市武侯区天府大道北段1700号");
        order.put("rentStartDate", "2026-12-20");
        order.put("rentEndDate", "2026-12-21");
        order.put("createTime", now());
        order.put("cancelTime", "");
        order.put("cancelType", 0);
        order.put("expireTime", System.currentTimeMillis() / 1000 + 15 * 60);
        order.put("businessId", "b" + id);
        order.put("name", "蓉城机械租赁");
        order.put("headUrl", "");
        order.put("businessPhone", "13800000001");
        order.put("businessEasemobUserName", "b" + id);
        order.put("receiverId", "r" + id);
        order.put("live", false);
        setStatus(order, status);
        backend.orders.byId.put(id, order);
        serve(backend, id);
        return order;
    }
}
