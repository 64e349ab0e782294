/* Backend stand-in, evaluations of a provider (EvaluateService): its label catalogue and the evaluation of each order. */
package com.selvivex.stubs.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Evaluations {
    private static Map<String, Object> group(int labelType, String message, String... labels) {
        List<Map<String, Object>> infoList = new ArrayList<>();
        for (String label : labels) {
            Map<String, Object> tab = new LinkedHashMap<>();
            tab.put("id", labelType * 10 + infoList.size() + 1);
            tab.put("message", label);
            infoList.add(tab);
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("labelType", labelType);
        group.put("message", message);
        group.put("infoList", infoList);
        return group;
    }

    static void register(Backend backend) {
        List<Map<String, Object>> catalogue = Arrays.asList(
                group(0, "满意", "准时到场", "操作熟练", "服务热情"),
                group(1, "不满意", "迟到", "设备故障", "态度差"));
        Map<String, Map<String, Object>> byOrder = new LinkedHashMap<>();
        backend.route("POST", "/comment/message/list", call -> {
            backend.accounts.current(call);
            return catalogue;
        });
        backend.route("POST", "/comment/add", call -> {
            backend.accounts.current(call);
            String orderId = call.required("orderId");
            if (byOrder.containsKey(orderId)) throw new Backend.ApiError(1, "该订单已评价");
            List<Integer> ids = new ArrayList<>();
            JsonElement messageIds = call.json.get("messageIds");
            if (messageIds != null && messageIds.isJsonArray()) messageIds.getAsJsonArray().forEach(e -> ids.add(e.getAsInt()));
            Map<String, Object> evaluation = new LinkedHashMap<>();
            evaluation.put("labelType", Integer.parseInt(call.required("labelType")));
            evaluation.put("messageIds", ids);
            evaluation.put("beCommentedUserId", call.param("beCommentedUserId"));
            byOrder.put(orderId, evaluation);
            return null;
        });
        backend.route("POST", "/comment/info", call -> {
            backend.accounts.current(call);
            Map<String, Object> evaluation = byOrder.get(call.required("orderId"));
            if (evaluation == null) throw new Backend.ApiError(1, "该订单还未评价");
            return evaluation;
        });
        backend.route("POST", "/comment/status", call -> {
            backend.accounts.current(call);
            return !byOrder.containsKey(call.required("orderId")); // true: the order can still be evaluated
        });
    }
}
