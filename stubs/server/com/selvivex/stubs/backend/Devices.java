/*
 * Backend stand-in, device links and their work records (LeaseService device/associate and conference endpoints).
 * A user asks to link the device of its owner's phone; the owner accepts and goes live on the owner's own app,
 * which reaches this stand-in as the test calls confirm/live/work. Work records are the owner's live events.
 */
package com.selvivex.stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Devices {
    /** One link request of a user to the device owner with the given phone. Status 1 asked, 2 linked, 3 unlinked. */
    public static class Link {
        public final String associateId;
        public final String userId;
        public final String phone;
        public final String deviceCategory;
        public final String deviceTag;
        public int status = 1;
        public String ownerName;
        public String conferenceId = "";
        public String password = "";
        /** The owner's live events: {conferenceId, tempType 1 start/2 pause/3 resume/4 end, epoch seconds}. */
        public final List<Object[]> events = new ArrayList<>();

        Link(String associateId, String userId, String phone, String deviceCategory, String deviceTag) {
            this.associateId = associateId;
            this.userId = userId;
            this.phone = phone;
            this.deviceCategory = deviceCategory;
            this.deviceTag = deviceTag;
        }
    }

    public static final Map<String, Link> byId = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(5000);

    /** A link the user asked for before the test (as /device/associate/add stores it); returns its associateId. */
    public static String link(Accounts.User user, String phone, String deviceCategory, String deviceTag) {
        String id = String.valueOf(ids.incrementAndGet());
        byId.put(id, new Link(id, user.id, phone, deviceCategory, deviceTag));
        return id;
    }

    /** The owner accepted the link on the owner's app, under the name it gave. */
    public static void confirm(String associateId, String ownerName) {
        Link link = byId.get(associateId);
        link.status = 2;
        link.ownerName = ownerName;
    }

    /** The owner started a live of the device in the given chat conference at the given time (epoch seconds). */
    public static void live(String associateId, String conferenceId, String password, long time) {
        Link link = byId.get(associateId);
        link.conferenceId = conferenceId;
        link.password = password;
        work(associateId, 1, time);
    }

    /** The owner paused (2), resumed (3) or ended (4) the current live. */
    public static synchronized void work(String associateId, int tempType, long time) {
        Link link = byId.get(associateId);
        link.events.add(new Object[]{link.conferenceId, tempType, time});
        if (tempType == 4) link.conferenceId = link.password = "";
    }

    private static Link link(Backend backend, Backend.Call call) {
        Link link = byId.get(call.required("associateId"));
        if (link == null || !link.userId.equals(backend.accounts.current(call).id)) throw new Backend.ApiError(1, "设备关联不存在");
        return link;
    }

    /** An event's length in ms: up to the next event of its conference, up to now while it is the last, 0 for an end. */
    private static long length(List<Object[]> events, int i) {
        Object[] e = events.get(i);
        if ((int) e[1] == 4) return 0;
        for (int j = i + 1; j < events.size(); j++) {
            if (events.get(j)[0].equals(e[0])) return ((long) events.get(j)[2] - (long) e[2]) * 1000;
        }
        return System.currentTimeMillis() - (long) e[2] * 1000;
    }

    private static String day(Object[] event) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) event[2] * 1000));
    }

    /** Total, pause count, pause and effective ms of the events of one day (null: all days). */
    private static synchronized Map<String, Object> workInfo(Link link, String date) {
        long total = 0, suspend = 0;
        int suspendTimes = 0;
        for (int i = 0; i < link.events.size(); i++) {
            Object[] e = link.events.get(i);
            if (date != null && !day(e).equals(date)) continue;
            total += length(link.events, i);
            if ((int) e[1] == 2) {
                suspendTimes++;
                suspend += length(link.events, i);
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("totalTimeLength", total);
        info.put("suspendTimes", suspendTimes);
        info.put("suspendTimeLength", suspend);
        info.put("effectiveTimeLength", total - suspend);
        return info;
    }

    private static Map<String, Object> json(Link link) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("associateId", link.associateId);
        item.put("live", !link.conferenceId.isEmpty());
        item.put("targetUserName", link.ownerName);
        item.put("targetPhone", link.phone);
        item.put("associateStatus", link.status);
        item.put("deviceTag", link.deviceTag);
        item.put("conferenceId", link.conferenceId);
        item.put("password", link.password);
        return item;
    }

    static void register(Backend backend) {
        backend.route("POST", "/device/associate/add", call -> {
            String phone = call.required("phone");
            if (!phone.matches("1\\d{10}")) throw new Backend.ApiError(1, "手机号格式不正确");
            link(backend.accounts.current(call), phone, call.required("deviceCategory"), call.required("deviceTag"));
            return null;
        });
        // the user's links, newest first, a page of pageSize from pageNum (1-based)
        backend.route("POST", "/device/associate/list", call -> {
            String userId = backend.accounts.current(call).id;
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Link link : byId.values()) if (link.userId.equals(userId)) mine.add(json(link));
            mine.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("associateId")), Long.parseLong((String) a.get("associateId"))));
            int size = Integer.parseInt(call.required("pageSize"));
            int from = Math.min(mine.size(), (Integer.parseInt(call.required("pageNum")) - 1) * size);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", mine.size());
            data.put("deviceAssociateVOList", mine.subList(from, Math.min(mine.size(), from + size)));
            return data;
        });
        backend.route("POST", "/device/associate/remove", call -> {
            Link link = link(backend, call);
            if (link.status == 3) throw new Backend.ApiError(1, "设备已解除关联");
            link.status = 3;
            link.conferenceId = link.password = "";
            return null;
        });
        backend.route("POST", "/device/associate/delete", call -> {
            Link link = link(backend, call);
            if (link.status != 3) throw new Backend.ApiError(1, "请先解除关联");
            byId.remove(link.associateId);
            return null;
        });
        backend.route("POST", "/device/associate/live/info", call -> {
            Link link = link(backend, call);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("conferenceId", link.conferenceId);
            data.put("password", link.password);
            return data;
        });
        // seconds worked (paused time left out) in the given live so far
        backend.route("POST", "/conference/temp/device/current/time", call -> {
            Link link = link(backend, call);
            String conferenceId = call.required("conferenceId");
            long worked = 0;
            synchronized (Devices.class) {
                for (int i = 0; i < link.events.size(); i++) {
                    Object[] e = link.events.get(i);
                    if (e[0].equals(conferenceId) && ((int) e[1] == 1 || (int) e[1] == 3)) worked += length(link.events, i);
                }
            }
            return worked / 1000;
        });
        backend.route("POST", "/conference/device/user/info", call -> {
            Link link = link(backend, call);
            Accounts.User owner = backend.accounts.user(link.phone);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userId", owner == null ? null : owner.id);
            data.put("realName", link.ownerName);
            data.put("phone", link.phone);
            data.put("deviceName", link.deviceTag);
            data.put("effectiveTotalTimeLength", workInfo(link, null).get("effectiveTimeLength"));
            return data;
        });
        // the days with work, newest first, with the day's total
        backend.route("POST", "/conference/device/temp/list", call -> {
            Link link = link(backend, call);
            List<Map<String, Object>> days = new ArrayList<>();
            synchronized (Devices.class) {
                for (Object[] e : link.events) {
                    if (days.isEmpty() || !days.get(0).get("createDate").equals(day(e))) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("createDate", day(e));
                        item.put("timeLength", workInfo(link, day(e)).get("totalTimeLength"));
                        days.add(0, item);
                    }
                }
            }
            return days;
        });
        backend.route("POST", "/conference/work/time/info", call -> workInfo(link(backend, call), call.required("createDate")));
        // the day's events grouped by live
        backend.route("POST", "/conference/device/temp/info", call -> {
            Link link = link(backend, call);
            String date = call.required("createDate");
            Map<Object, List<Map<String, Object>>> lives = new LinkedHashMap<>();
            synchronized (Devices.class) {
                for (int i = 0; i < link.events.size(); i++) {
                    Object[] e = link.events.get(i);
                    if (!day(e).equals(date)) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("tempConferenceId", e[0]);
                    item.put("tempType", e[1]);
                    item.put("timeLength", length(link.events, i));
                    item.put("createTime", e[2]);
                    lives.computeIfAbsent(e[0], k -> new ArrayList<>()).add(item);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (List<Map<String, Object>> items : lives.values()) {
                Map<String, Object> live = new LinkedHashMap<>();
                live.put("list", items);
                list.add(live);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("createName", link.ownerName);
            data.put("createDate", date);
            data.put("list", list);
            return data;
        });
    }
}
