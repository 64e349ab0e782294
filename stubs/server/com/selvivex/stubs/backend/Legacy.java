/*
 * Backend stand-in, the older order form and detail chain: goods of a category, transport fee, the amount of
 * a materials order, an order from the older form (the Gson of OrderProtocol), its detail in the fields of
 * OrderDetailProtocol, and a provider's homepage. Orders live in the shared store (backend.orders.byId) with the
 * owner's userId, so /order/cancel (OrderActions) works on them too; the service-fee rate is Wallet.feeRates
 * (trade type 1), goods and categories are Home's.
 */
package com.selvivex.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Legacy {
    /** The transport fee charged on every order of the older form, in yuan. */
    public static double transportFee;
    /** Providers by userId: {name, phone, headUrl, easemob, device, goodsRealImageUrl, operatorImageUrl}. */
    public static final Map<String, Map<String, Object>> providers = new ConcurrentHashMap<>();
    /** Seconds an order of the older form is matched before it times out. */
    public static long matchSeconds = 300;

    /** Sample data: the transport fee, a service-fee rate of 10 % and one provider (tests and the start command call this). */
    public static void seed() {
        transportFee = 50;
        Wallet.feeRates.put(1, 0.1);
        providers.clear();
        addProvider("p2001", "王师傅", "13900002001", "卡特320挖掘机");
        // the materials form's tree starts at its top category: 3 -> 31 钢管 -> 311, goods under "3-31-311"
        Home.addCategory("311", "31", "脚手架钢管");
        Home.addGoods("510100", "3-31-311", "Φ48脚手架钢管", 15, 0, 0, 3, false).put("valuationMethodName", "根");
    }

    public static Map<String, Object> addProvider(String userId, String name, String phone, String device) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", name);
        p.put("phone", phone);
        p.put("headUrl", "/head/" + userId + ".png");
        p.put("easemob", "u" + userId);
        p.put("device", device);
        p.put("goodsRealImageUrl", "/provider/" + userId + "/device.png");
        p.put("operatorImageUrl", "/provider/" + userId + "/licence.png");
        providers.put(userId, p);
        return p;
    }

    /** The provider takes the order: it leaves matching for the given status (as the provider's app reports it). */
    public static void take(Map<String, Object> order, String providerId, int status) {
        Map<String, Object> p = providers.get(providerId);
        order.put("payeeUserId", providerId);
        order.put("equipmentOwnerName", p.get("name"));
        order.put("equipmentOwnerPhone", p.get("phone"));
        order.put("equipmentOwnerHeadUrl", p.get("headUrl"));
        order.put("equipmentOwnerEasemobUserName", p.get("easemob"));
        order.put("orderStatus", status);
    }

    private static double price(Map<String, Object> goods) {
        return ((Number) goods.get("price")).doubleValue();
    }

    private static int topCategory(Map<String, Object> goods) {
        String[] path = ((String) goods.get("categoryPath")).split("-");
        return Integer.parseInt("1".equals(path[0]) ? path[1] : path[0]);
    }

    private static Map<String, Object> goods(String goodsId) {
        Map<String, Object> goods = goodsId == null ? null : Home.goods.get(goodsId);
        if (goods == null) throw new Backend.ApiError(1, "商品不存在");
        return goods;
    }

    private static double round(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }

    private static String money(double yuan) {
        return String.format("%.2f", yuan);
    }

    private static String str(JsonObject json, String name) {
        JsonElement e = json == null ? null : json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject json, String name) {
        String value = str(json, name);
        return value == null || value.isEmpty() ? 0 : (long) Double.parseDouble(value);
    }

    /** An order of the older form from the fields of OrderProtocol, priced as the form prices it. */
    private static Map<String, Object> create(Backend backend, Accounts.User user, JsonObject json) {
        JsonObject address = json.has("addOrderAddressReq") && json.get("addOrderAddressReq").isJsonObject()
                ? json.getAsJsonObject("addOrderAddressReq") : null;
        String fullAddress = str(address, "fullAddress");
        // the lease screen sends only the id of a common address
        for (Map<String, Object> row : OrderCreation.addresses.getOrDefault(user.id, Collections.emptyList())) {
            if (address == null && row.get("addressId").equals(str(json, "addressId"))) {
                address = new JsonObject();
                for (String field : new String[]{"province", "city", "area", "fullAddress", "longitude", "projectName"}) {
                    address.addProperty(field, (String) row.get(field));
                }
                address.addProperty("dimension", (String) row.get("latitude"));
                address.addProperty("commonAddressId", (String) row.get("addressId"));
                fullAddress = (String) row.get("fullAddress");
            }
        }
        if (fullAddress == null || fullAddress.isEmpty()) throw new Backend.ApiError(1, "请选择地址");
        long start = num(json, "rentStartTime");
        if (start <= 0) throw new Backend.ApiError(1, "请选择入场时间");
        if (!json.has("goodsIdList") || json.getAsJsonArray("goodsIdList").size() == 0) throw new Backend.ApiError(1, "请选择机械");
        Map<String, Object> goods = goods(json.getAsJsonArray("goodsIdList").get(0).getAsString());
        int top = topCategory(goods);
        long rentHours = num(json, "rentHours");
        long quantity = num(json, "quantity");
        double lease;
        if (top == 3) {
            if (quantity <= 0) throw new Backend.ApiError(1, "请输入采购数量");
            lease = round(price(goods) * quantity);
        } else {
            if (rentHours <= 0) throw new Backend.ApiError(1, "请输入使用时长");
            lease = round(price(goods) * rentHours / 3600.0);
        }
        // the fee is charged on lease plus transport; the total adds lease, fee and transport
        double fee = round((lease + transportFee) * Wallet.feeRates.getOrDefault(1, 0.0));
        String id = backend.orders.newId();
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> orderAddress = new LinkedHashMap<>();
        for (String field : new String[]{"province", "city", "area", "fullAddress", "longitude", "dimension", "commonAddressId", "projectName"}) {
            orderAddress.put(field, str(address, field));
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", id);
        order.put("userId", user.id);
        order.put("orderName", goods.get("goodsModel"));
        order.put("orderStatus", 1);
        order.put("payStatus", 0);
        order.put("payType", (int) num(json, "payType"));
        order.put("autoTake", 0);
        order.put("topCategoryId", top);
        order.put("valuationMethod", top == 3 ? 3 : 0);
        order.put("deviceType", goods.get("goodsModel"));
        order.put("orderAddress", orderAddress);
        order.put("orderAmount", round(lease + fee + transportFee));
        order.put("price", price(goods));
        order.put("priceDesc", money(price(goods)) + (top == 3 ? "元" : "元/小时"));
        order.put("quantityDesc", top == 3 ? quantity + "" : rentHours / 3600 + "小时");
        order.put("serviceFee", fee);
        order.put("discountAmount", 0.0);
        order.put("transportFee", transportFee);
        order.put("actualWorkHours", 0);
        order.put("createTime", now);
        order.put("paytime", 0);
        order.put("expireTime", now + 15 * 60);
        order.put("rentStartTime", start);
        order.put("rentEndTime", top == 3 ? start : num(json, "rentEndTime"));
        order.put("rentHours", top == 3 ? quantity : rentHours);
        order.put("matchTimeout", now + matchSeconds);
        order.put("remark", str(json, "remark"));
        order.put("orderGoodsRespList", Collections.singletonList(Collections.singletonMap("goodsDesc", "")));
        order.put("cancelType", 0);
        backend.orders.byId.put(id, order);
        return order;
    }

    /** Seed data for a test: the user's order of the older form for the goods and hours, from 成都, matching. */
    public static Map<String, Object> order(Backend backend, Accounts.User user, String goodsId, int hours) {
        JsonObject json = new JsonObject();
        JsonObject address = new JsonObject();
        address.addProperty("fullAddress", "四川省成都市高新区天府大道中段1268号");
        json.add("addOrderAddressReq", address);
        json.addProperty("rentStartTime", System.currentTimeMillis() / 1000 + 86400);
        json.addProperty("rentEndTime", System.currentTimeMillis() / 1000 + 2 * 86400);
        json.addProperty("rentHours", hours * 3600);
        com.google.gson.JsonArray goods = new com.google.gson.JsonArray();
        goods.add(goodsId);
        json.add("goodsIdList", goods);
        return create(backend, user, json);
    }

    static void register(Backend backend) {
        Accounts accounts = backend.accounts;
        backend.route("POST", "/goods/list", call -> {
            accounts.current(call);
            String path = call.required("categoryPath");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (Home.goods) {
                for (Map<String, Object> row : Home.goods.values()) {
                    if (!path.equals(row.get("categoryPath"))) continue;
                    Map<String, Object> device = new LinkedHashMap<>();
                    for (String field : new String[]{"goodsId", "goodsModel", "goodsImgUrl", "categoryPath", "price", "spanPrice", "monthPrice", "valuationMethodName"}) {
                        device.put(field, row.get(field));
                    }
                    device.put("topCategoryId", topCategory(row));
                    device.put("valuationMethod", String.valueOf(row.get("valuationMethod")));
                    list.add(device);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", list.size());
            data.put("goodsList", list);
            return data;
        });
        backend.route("POST", "/order/transport/fee", call -> {
            accounts.current(call);
            return transportFee;
        });
        // a materials order: unit price times quantity, plus the fee and transport, as /order/add stores it
        backend.route("POST", "/order/amount/sum", call -> {
            accounts.current(call);
            double quantity = Double.parseDouble(call.required("quantity"));
            double amount = round(price(goods(call.required("goodsId"))) * quantity);
            double fee = round((amount + transportFee) * Wallet.feeRates.getOrDefault(1, 0.0));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("actualAmount", money(amount + fee + transportFee));
            data.put("discountAmount", "0");
            data.put("discountAmountStr", "");
            data.put("marketAmount", "0");
            data.put("marketAmountStr", "");
            data.put("shippingFee", money(transportFee));
            return data;
        });
        backend.route("POST", "/order/add", call -> create(backend, accounts.current(call), call.json).get("orderId"));
        backend.route("POST", "/order/getOrderDetail", call -> {
            String user = accounts.current(call).id;
            Map<String, Object> order = backend.orders.byId.get(call.required("orderId"));
            if (order == null || !user.equals(order.get("userId"))) throw new Backend.ApiError(1, "订单不存在");
            // matching without a provider, or unpaid, past its time: cancelled (type 2 no provider, 3 not paid)
            long now = System.currentTimeMillis() / 1000;
            Object status = order.get("orderStatus");
            if (status.equals(1) && now > ((Number) order.get("matchTimeout")).longValue()
                    || status.equals(6) && now > ((Number) order.get("expireTime")).longValue()) {
                order.put("cancelType", status.equals(1) ? 2 : 3);
                order.put("orderStatus", 5);
            }
            Map<String, Object> detail = new LinkedHashMap<>(order);
            // the cancel (OrderActions) keeps its type on the order; the older detail reads it from orderInfoExtend
            detail.put("orderInfoExtend", Collections.singletonMap("cancelType", order.get("cancelType")));
            return detail;
        });
        backend.route("POST", "/member/provider/info", call -> {
            accounts.current(call);
            Map<String, Object> p = providers.get(call.required("userId"));
            if (p == null) throw new Backend.ApiError(1, "服务商不存在");
            Map<String, Object> info = new LinkedHashMap<>();
            for (String field : new String[]{"device", "goodsRealImageUrl", "operatorImageUrl"}) info.put(field, p.get(field));
            return info;
        });
    }
}
