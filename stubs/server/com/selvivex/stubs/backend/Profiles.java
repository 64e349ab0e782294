/* Backend stand-in, the user centre (personal information, authentication, company, profile, settings, feedback, invitation, favourites, files). */
package com.selvivex.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Profiles {

    /** What the user centre keeps per user beyond the account (Accounts.User): name, id card, picture, settings. */
    public static class Profile {
        public String realName;
        public String idCard;
        public String headUrl;
        public String birthday;
        public Integer sex;
        public boolean allNotify = true;
        public boolean infoNotify = true;
        public String shareCode;
    }

    /** An uploaded file: the bytes as they arrived, and the address the app is given for it. */
    public static class Attachment {
        public final String id;
        public final String fileName;
        public final byte[] bytes;
        public final String url;

        Attachment(String id, String fileName, byte[] bytes, String url) {
            this.id = id;
            this.fileName = fileName;
            this.bytes = bytes;
            this.url = url;
        }
    }

    private static Profiles instance;

    /** The user centre's state of the running stand-in. */
    public static Profiles get() {
        return instance;
    }

    public final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    /** Each user's company (at most one), in the fields CompanyDetailProtocol reads. */
    public final Map<String, Map<String, Object>> companies = new ConcurrentHashMap<>();
    public final Map<String, Attachment> attachments = new ConcurrentHashMap<>();
    /** Feedback as sent, each with the sender's userId. */
    public final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Invitation codes that exist (handed out by the operator). */
    public final Set<String> shareCodes = ConcurrentHashMap.newKeySet();
    /** Favourite providers (businessId) per user id, in the order saved. */
    public final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    /** Users who finished the e-sign authentication (the sign stand-in marks them); the others are offered it. */
    public final Set<String> signed = ConcurrentHashMap.newKeySet();
    /** The wallet account per user id, {authStatus, contractNo}, as the wallet stand-in opens it. */
    public final Map<String, Map<String, Object>> thirdPlatformUsers = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);
    private Backend backend;

    public Profile profile(Accounts.User user) {
        return profiles.computeIfAbsent(user.id, id -> new Profile());
    }

    /** Seeds a provider the user saved from an order's detail. */
    public void addFavourite(Accounts.User user, String businessId) {
        favourites.computeIfAbsent(user.id, id -> Collections.synchronizedSet(new LinkedHashSet<>())).add(businessId);
    }

    public boolean isFavourite(String userId, String businessId) {
        return favourites.getOrDefault(userId, Collections.emptySet()).contains(businessId);
    }

    static void register(Backend backend) {
        instance = new Profiles();
        instance.backend = backend;
        instance.routes(backend);
    }

    private void routes(Backend backend) {
        Accounts accounts = backend.accounts;
        backend.route("POST", "/member/getPersonalInformation", call -> {
            Accounts.User user = accounts.current(call);
            Profile p = profile(user);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("authStatus", user.authStatus);
            data.put("realName", p.realName);
            data.put("phone", user.phone);
            data.put("idCard", p.idCard);
            data.put("headUrl", p.headUrl);
            data.put("birthday", p.birthday);
            data.put("sex", p.sex);
            data.put("isAllNotify", p.allNotify);
            data.put("isInfoNotify", p.infoNotify);
            data.put("isCanFill", p.shareCode == null);
            data.put("isCanAuth", !signed.contains(user.id));
            data.put("thirdPlatformUserDTO", thirdPlatformUsers.get(user.id));
            return data;
        });
        backend.route("POST", "/member/idCardCheck", call -> {
            Accounts.User user = accounts.current(call);
            String name = call.required("name");
            String idCard = call.required("idCard").toUpperCase();
            Map<String, Object> data = new LinkedHashMap<>();
            String problem = idCardProblem(idCard);
            data.put("isStatus", problem == null);
            data.put("msg", problem == null ? "认证通过" : problem);
            if (problem == null) {
                user.authStatus = 1;
                profile(user).realName = name;
                profile(user).idCard = idCard;
            }
            return data;
        });
        backend.route("POST", "/member/update", call -> {
            Profile p = profile(accounts.current(call));
            String head = call.param("headUrl");
            String sex = call.param("sex");
            String birthday = call.param("birthday");
            if (head != null) p.headUrl = attachment(head).url;
            if (sex != null) {
                if (!sex.equals("0") && !sex.equals("1")) throw new Backend.ApiError(1, "性别不正确");
                p.sex = Integer.valueOf(sex);
            }
            if (birthday != null) p.birthday = date(birthday);
            return null;
        });
        backend.route("POST", "/app/v1/setting/notify", call -> {
            Profile p = profile(accounts.current(call));
            p.allNotify = Boolean.parseBoolean(call.required("allNotify"));
            p.infoNotify = Boolean.parseBoolean(call.required("infoNotify"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("allNotify", p.allNotify);
            data.put("infoNotify", p.infoNotify);
            return data;
        });
        backend.route("POST", "/member/invitation", call -> {
            Profile p = profile(accounts.current(call));
            String code = call.required("shareCode");
            if (p.shareCode != null) throw new Backend.ApiError(1, "您已填写过邀请码!");
            if (!shareCodes.contains(code)) throw new Backend.ApiError(1, "邀请码不存在");
            p.shareCode = code;
            return null;
        });
        backend.route("POST", "/feedback/add", call -> {
            Accounts.User user = accounts.current(call);
            String describe = call.required("problemDescribe");
            String type = call.required("problemType");
            if (!type.equals("1") && !type.equals("2")) throw new Backend.ApiError(1, "问题类型不正确");
            String images = call.param("imgUrl");
            List<String> urls = new ArrayList<>();
            if (images != null && !images.isEmpty()) {
                for (String id : images.split(",")) urls.add(attachment(id).url);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("userId", user.id);
            entry.put("problemType", Integer.valueOf(type));
            entry.put("problemDescribe", describe);
            entry.put("images", urls);
            feedback.add(entry);
            return null;
        });
        backend.route("POST", "/attachment/upload", call -> {
            accounts.current(call);
            return upload(call.body);
        });
        backend.route("POST", "/company/getDetail", call -> companies.get(accounts.current(call).id));
        backend.route("POST", "/company/update", call -> {
            Accounts.User user = accounts.current(call);
            Map<String, Object> company = companies.get(user.id);
            String companyId = call.param("companyId");
            if (companyId != null && !companyId.isEmpty() && (company == null || !companyId.equals(company.get("companyId")))) {
                throw new Backend.ApiError(1, "公司不存在");
            }
            Attachment licence = attachment(call.required("businessLicenseUrl"));
            Map<String, Object> updated = new LinkedHashMap<>();
            updated.put("companyId", company == null ? String.valueOf(ids.incrementAndGet()) : company.get("companyId"));
            for (String field : new String[]{"companyName", "name", "registerAddress", "creditCode", "registeredAmount"}) {
                updated.put(field, call.required(field));
            }
            updated.put("businessLicenseUrl", licence.url);
            updated.put("urlId", licence.id);
            updated.put("auditStatus", 0);
            companies.put(user.id, updated);
            return null;
        });
        backend.route("POST", "/company/getCompanyList", call -> {
            Map<String, Object> company = companies.get(accounts.current(call).id);
            List<Map<String, Object>> list = new ArrayList<>();
            if (company != null) list.add(company);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("companyList", page(list, call));
            return data;
        });
        backend.route("GET", "/member/business", call -> {
            Accounts.User user = accounts.current(call);
            List<Map<String, Object>> records = new ArrayList<>();
            for (String businessId : new ArrayList<>(favourites.getOrDefault(user.id, Collections.emptySet()))) {
                records.add(provider(businessId));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("records", page(records, call));
            return data;
        });
        backend.route("POST", "/member/business/save", call -> {
            Accounts.User user = accounts.current(call);
            String businessId = call.required("businessId");
            provider(businessId);
            addFavourite(user, businessId);
            return null;
        });
        backend.route("POST", "/member/business/del", call -> {
            Accounts.User user = accounts.current(call);
            if (!favourites.getOrDefault(user.id, Collections.emptySet()).remove(call.required("businessId"))) {
                throw new Backend.ApiError(1, "未收藏该服务商");
            }
            return null;
        });
    }

    /** A provider as the favourites list shows it, taken from an order it serves; unknown ids are refused. */
    private Map<String, Object> provider(String businessId) {
        for (Map<String, Object> order : backend.orders.byId.values()) {
            if (businessId.equals(order.get("businessId"))) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("businessId", businessId);
                info.put("realName", order.get("name"));
                info.put("phone", order.get("businessPhone"));
                info.put("headUrl", order.get("headUrl"));
                return info;
            }
        }
        throw new Backend.ApiError(1, "服务商不存在");
    }

    private static <T> List<T> page(List<T> all, Backend.Call call) {
        int num = Integer.parseInt(call.required("pageNum"));
        int size = Integer.parseInt(call.required("pageSize"));
        int from = Math.min(Math.max(num - 1, 0) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private Attachment attachment(String id) {
        Attachment a = attachments.get(id);
        if (a == null) throw new Backend.ApiError(1, "附件不存在");
        return a;
    }

    /** Stores the file of a multipart body (the first part) and answers as FileProtocol reads. */
    private Map<String, Object> upload(byte[] body) {
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd < 0 || headersEnd < 0) throw new Backend.ApiError(1, "没有上传文件");
        byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        int end = indexOf(body, delimiter, headersEnd + 4);
        if (end < 0) throw new Backend.ApiError(1, "没有上传文件");
        String headers = new String(body, 0, headersEnd, StandardCharsets.UTF_8);
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        byte[] bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
        if (bytes.length == 0) throw new Backend.ApiError(1, "文件为空");
        String id = String.valueOf(ids.incrementAndGet());
        Attachment a = new Attachment(id, name.find() ? name.group(1) : "", bytes, backend.url() + "attachment/" + id);
        attachments.put(id, a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("attachmentId", id);
        data.put("msg", a.url);
        return data;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String date(String value) {
        try {
            LocalDate.parse(value, DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT));
            return value;
        } catch (DateTimeParseException e) {
            throw new Backend.ApiError(1, "日期格式不正确");
        }
    }

    /** GB 11643: 17 digits (6 area, 8 birth date, 3 sequence) and a mod-11 check character; null when valid. */
    static String idCardProblem(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return "身份证号码格式不正确";
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) return "身份证号码格式不正确";
        } catch (DateTimeParseException e) {
            return "身份证号码格式不正确";
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17) ? null : "身份证号码校验失败，请核对后重试";
    }
}
