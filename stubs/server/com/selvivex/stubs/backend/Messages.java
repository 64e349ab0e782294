/* Backend stand-in, system notices of each user (UserService getNotices / setRead). */
package com.selvivex.stubs.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Messages {
    /** Notices by user id, oldest first, each in the fields NoticesProtocol.ListBean reads. */
    public static final Map<String, List<Map<String, Object>>> noticesByUser = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    /** A notice the platform sent to the user (unread); returns its messageId. */
    public static String notice(Accounts.User user, String content) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("messageId", "m" + ids.incrementAndGet());
        notice.put("messageContent", content);
        notice.put("readStatus", 0);
        notice.put("sysUpdateTime", System.currentTimeMillis());
        notices(user).add(notice);
        return (String) notice.get("messageId");
    }

    private static List<Map<String, Object>> notices(Accounts.User user) {
        return noticesByUser.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    static void register(Backend backend) {
        // newest first, a page of pageSize from pageNum (1-based)
        backend.route("POST", "/message/getMessages", call -> {
            List<Map<String, Object>> all = new ArrayList<>(notices(backend.accounts.current(call)));
            Collections.reverse(all);
            int size = Integer.parseInt(call.required("pageSize"));
            int from = Math.min(all.size(), (Integer.parseInt(call.required("pageNum")) - 1) * size);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", all.size());
            data.put("messageRespList", all.subList(from, Math.min(all.size(), from + size)));
            return data;
        });
        backend.route("POST", "/message/updateReadStatus", call -> {
            List<Map<String, Object>> mine = notices(backend.accounts.current(call));
            if (!call.json.has("messageIdList")) throw new Backend.ApiError(1, "缺少参数 messageIdList");
            for (JsonElement id : call.json.getAsJsonArray("messageIdList")) {
                for (Map<String, Object> notice : mine) {
                    if (notice.get("messageId").equals(id.getAsString())) notice.put("readStatus", 1);
                }
            }
            return null;
        });
    }
}
