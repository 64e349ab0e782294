/*
 * Backend stand-in, ordering: the order type info of a city (preset customer prices, pay-later, the lease types'
 * rules, service phone), the amount of an order computed from the goods' prices in Home.goods, the quantity,
 * the city's shipping fee and the user's best coupon, the price tips, order creation into the shared order
 * store, and each user's common project addresses (at most five). The tables start empty: seed() loads the
 * sample data, tests add or change rows directly.
 */
package com.selvivex.stubs.backend;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class OrderCreation {
    /** Order type info by city code: presetPrice, postPayment, type [{value, desc, title, content}], serviceTel. */
    public static final Map<String, Map<String, Object>> typeInfo = new ConcurrentHashMap<>();
    /** Shipping fee (yuan) of an order by the goods' city code; a city without one ships free. */
    public static final Map<String, Double> shippingFees = new ConcurrentHashMap<>();
    /** Unused coupons by user id: {couponGainId, amount, minAmount (lease amount needed)}. */
    public static final Map<String, List<Map<String, Object>>> coupons = new ConcurrentHashMap<>();
    /** Price tips {title, content} shown before an order, by "goodsId:type". */
    public static final Map<String, Map<String, Object>> priceTips = new ConcurrentHashMap<>();
    /** Common project addresses by user id, in the fields EaseCommonAddressProtocol reads. */
    public static final Map<String, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(300);
    static final int MAX_ADDRESSES = 5;

    /** Clears the tables and loads the sample order type info and shipping of the seeded cities. */
    public static void seed() {
        typeInfo.clear();
        shippingFees.clear();
        coupons.clear();
        priceTips.clear();
        addresses.clear();
        for (String city : new String[]{"510100", "110100"}) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("presetPrice", Arrays.asList(180, 200, 240));
            info.put("postPayment", true);
            info.put("type", Arrays.asList(
                    tip(0, "按时租赁", "按时租赁规则", "按小时计费，每天最多10小时"),
                    tip(1, "机队承包", "机队承包规则", "按台班计费，每天一个台班"),
                    tip(2, "客户指定单价", "客户指定单价规则", "由您指定单价，服务商接单后生效"),
                    tip(3, "月租", "月租规则", "按月计费，自入场日起30天"),
                    tip(4, "按产能", "按产能规则", "按产能计费")));
            info.put("serviceTel", "4000000000");
            typeInfo.put(city, info);
            shippingFees.put(city, 200.0);
        }
    }

    private static Map<String, Object> tip(int value, String desc, String title, String content) {
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("value", value);
        tip.put("desc", desc);
        tip.put("title", title);
        tip.put("content", content);
        return tip;
    }

    /** A coupon the user holds: amount off an order whose lease amount reaches minAmount. */
    public static void addCoupon(Accounts.User user, String couponGainId, double amount, double minAmount) {
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("couponGainId", couponGainId);
        coupon.put("amount", amount);
        coupon.put("minAmount", minAmount);
        coupons.computeIfAbsent(user.id, id -> Collections.synchronizedList(new ArrayList<>())).add(coupon);
    }

    /** A common address the user keeps (as added in the address book); returns the stored row. */
    public static Map<String, Object> addAddress(Accounts.User user, String projectName, String province, String city,
                                                 String area, String fullAddress, double latitude, double longitude) {
        List<Map<String, Object>> list = addresses.computeIfAbsent(user.id, id -> Collections.synchronizedList(new ArrayList<>()));
        if (list.size() >= MAX_ADDRESSES) throw new Backend.ApiError(1, "常用地址最多" + MAX_ADDRESSES + "个");
        Map<String, Object> row = new LinkedHashMap<>();
        String id = String.valueOf(ids.incrementAndGet());
        row.put("projectId", id);
        row.put("addressId", id);
        row.put("projectName", projectName);
        row.put("fullAddress", fullAddress);
        row.put("province", province);
        row.put("city", city);
        row.put("area", area);
        row.put("longitude", String.valueOf(longitude));
        row.put("latitude", String.valueOf(latitude));
        list.add(row);
        return row;
    }

    private static Map<String, Object> address(Accounts.User user, String projectId) {
        for (Map<String, Object> row : addresses.getOrDefault(user.id, Collections.emptyList())) {
            if (row.get("projectId").equals(projectId)) return row;
        }
        throw new Backend.ApiError(1, "地址不存在");
    }

    private static Map<String, Object> goods(String goodsId) {
        Map<String, Object> row = Home.goods.get(goodsId);
        if (row == null) throw new Backend.ApiError(1, "商品不存在");
        return row;
    }

    /** The lease amount of one goods item: its price for the lease type times the quantity. */
    private static double lease(JsonObject item) {
        Map<String, Object> goods = goods(item.get("goodsId").getAsString());
        int type = item.get("type").getAsInt();
        // A month lease is one month from its start day, whatever quantity comes with it.
        double quantity = type == 3 ? 1 : item.has("quantity") ? item.get("quantity").getAsDouble() : 0;
        if (type == 2) { // the customer's own unit price
            double price = item.has("price") ? item.get("price").getAsDouble() : 0;
            if (price <= 0) throw new Backend.ApiError(1, "请输入单价");
            return price * Math.max(quantity, 1);
        }
        String key = type == 0 || type == 4 ? "price" : type == 1 ? "spanPrice" : type == 3 ? "monthPrice" : null;
        double price = key == null ? 0 : ((Number) goods.get(key)).doubleValue();
        if (price <= 0) throw new Backend.ApiError(1, "该商品不支持此租赁方式");
        if (quantity <= 0) throw new Backend.ApiError(1, "请输入使用时长");
        return price * quantity;
    }

    /** Lease, shipping and the user's best usable coupon for the items; the fields OrderAmountCalResponse reads. */
    private static Map<String, Object> amount(Accounts.User user, JsonElement items) {
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) throw new Backend.ApiError(1, "请选择商品");
        double lease = 0;
        String city = null;
        for (JsonElement item : items.getAsJsonArray()) {
            lease += lease(item.getAsJsonObject());
            city = (String) goods(item.getAsJsonObject().get("goodsId").getAsString()).get("cityCode");
        }
        double shipping = shippingFees.getOrDefault(city, 0.0);
        Map<String, Object> best = null;
        for (Map<String, Object> coupon : new ArrayList<>(coupons.getOrDefault(user.id, Collections.emptyList()))) {
            if (lease >= (double) coupon.get("minAmount") && (best == null || (double) coupon.get("amount") > (double) best.get("amount"))) {
                best = coupon;
            }
        }
        double discount = best == null ? 0 : Math.min((double) best.get("amount"), lease);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shippingFee", money(shipping));
        data.put("discountAmount", money(-discount));
        data.put("actualAmount", money(lease + shipping - discount));
        data.put("couponGainId", best == null ? "" : best.get("couponGainId"));
        data.put("city", city);
        return data;
    }

    private static String money(double yuan) {
        return String.format("%.2f", yuan == 0 ? 0.0 : yuan);
    }

    static void register(Backend backend) {
        Accounts accounts = backend.accounts;
        backend.route("GET", "/order/typeInfo", call -> {
            accounts.current(call);
            Map<String, Object> info = typeInfo.get(call.required("cityCode"));
            if (info == null) throw new Backend.ApiError(1, "该城市暂未开通服务");
            return info;
        });
        backend.route("POST", "/app/v1/order/amountCal", call -> {
            Map<String, Object> data = amount(accounts.current(call), call.json.get("items"));
            data.remove("city");
            return data;
        });
        backend.route("POST", "/app/v1/order/priceDesc", call -> {
            accounts.current(call);
            goods(call.required("goodsId"));
            Map<String, Object> tip = priceTips.get(call.required("goodsId") + ":" + call.required("type"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("showTips", tip != null);
            if (tip != null) data.putAll(tip);
            return data;
        });
        backend.route("POST", "/app/v1/order/add", call -> {
            Accounts.User user = accounts.current(call);
            String lat = call.param("lat"), lng = call.param("lng");
            if (lat == null || lat.isEmpty() || lng == null || lng.isEmpty()) throw new Backend.ApiError(1, "请选择地址");
            String startDate = call.required("startDate");
            Map<String, Object> amount = amount(user, call.json.get("goods"));
            String couponGainId = call.param("couponGainId");
            if (couponGainId != null && !couponGainId.isEmpty() && !couponGainId.equals(amount.get("couponGainId"))) {
                throw new Backend.ApiError(1, "优惠券不可用");
            }
            List<Object> goods = new ArrayList<>();
            for (JsonElement item : call.json.get("goods").getAsJsonArray()) {
                Map<String, Object> row = new LinkedHashMap<>(goods(item.getAsJsonObject().get("goodsId").getAsString()));
                row.put("type", item.getAsJsonObject().get("type").getAsInt());
                row.put("quantity", row.get("type").equals(3) ? 1.0 : item.getAsJsonObject().get("quantity").getAsDouble());
                goods.add(row);
            }
            String fullAddress = "";
            for (Map<String, Object> row : addresses.getOrDefault(user.id, Collections.emptyList())) {
                if (Double.parseDouble((String) row.get("latitude")) == Double.parseDouble(lat)
                        && Double.parseDouble((String) row.get("longitude")) == Double.parseDouble(lng)) {
                    fullAddress = (String) row.get("fullAddress");
                }
            }
            Home.City city = Home.cities.get(amount.get("city"));
            String id = backend.orders.newId();
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderId", id);
            order.put("userId", user.id);
            order.put("orderStatus", 1);
            order.put("orderStatusDesc", OrderActions.STATUS.get(1));
            order.put("orderStatusFullDesc", OrderActions.STATUS.get(1));
            order.put("goods", goods);
            order.put("num", goods.size());
            order.put("orderAmount", amount.get("actualAmount"));
            order.put("orderAmountOriginal", Double.parseDouble((String) amount.get("actualAmount")));
            order.put("fee", "0.00");
            order.put("transportFee", amount.get("shippingFee"));
            order.put("discountAmount", amount.get("discountAmount"));
            order.put("couponGainId", amount.get("couponGainId"));
            order.put("usedAmount", "0.00");
            order.put("paid", false);
            order.put("payType", Integer.parseInt(call.required("payType")));
            order.put("cityCode", amount.get("city"));
            order.put("cityName", city == null ? "" : city.name);
            order.put("lat", lat);
            order.put("lng", lng);
            order.put("fullAddress", fullAddress);
            order.put("rentStartDate", startDate);
            String endDate = call.param("endDate") == null || call.param("endDate").isEmpty() ? startDate : call.param("endDate");
            if (call.json.get("goods").getAsJsonArray().get(0).getAsJsonObject().get("type").getAsInt() == 3) {
                endDate = LocalDate.parse(startDate.substring(0, 10)).plusDays(30).toString(); // a month lease: 30 days, as the form shows
            }
            order.put("rentEndDate", endDate);
            order.put("remark", call.param("remark"));
            order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            order.put("cancelTime", "");
            order.put("cancelType", 0);
            order.put("expireTime", System.currentTimeMillis() / 1000 + 15 * 60);
            order.put("businessId", call.param("businessId") == null ? "" : call.param("businessId"));
            order.put("businessPhone", call.param("businessPhone") == null ? "" : call.param("businessPhone"));
            order.put("name", "");
            order.put("headUrl", "");
            order.put("businessEasemobUserName", "");
            order.put("live", false);
            coupons.getOrDefault(user.id, Collections.emptyList()).removeIf(c -> c.get("couponGainId").equals(amount.get("couponGainId")));
            backend.orders.byId.put(id, order);
            OrderActions.serve(backend, id);
            return Collections.singletonMap("orderId", id);
        });
        backend.route("POST", "/address/common/list", call -> new ArrayList<>(addresses.getOrDefault(accounts.current(call).id, Collections.emptyList())));
        backend.route("POST", "/address/common/add", call -> {
            addAddress(accounts.current(call), call.required("projectName"), call.param("province"), call.param("city"),
                    call.param("area"), call.required("fullAddress"), Double.parseDouble(call.required("latitude")),
                    Double.parseDouble(call.required("longitude")));
            return null;
        });
        backend.route("POST", "/address/common/update", call -> {
            Map<String, Object> row = address(accounts.current(call), call.required("projectId"));
            call.required("projectName");
            for (String field : new String[]{"projectName", "province", "city", "area", "fullAddress", "latitude", "longitude"}) {
                if (call.param(field) != null) row.put(field, call.param(field));
            }
            return null;
        });
        backend.route("POST", "/address/common/delete", call -> {
            Accounts.User user = accounts.current(call);
            addresses.get(user.id).remove(address(user, call.required("projectId")));
            return null;
        });
    }
}
