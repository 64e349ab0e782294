/* Backend stand-in, accounts (UserService): users by phone with password and token, and the SMS codes it sent. */
package com.selvivex.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    public static class User {
        public final String id;
        public final String phone;
        public String password;
        public String token;
        public String machineId;
        /** The WeChat account bound to this user (app/v1/login/wechat/bind). */
        public String unionId;
        public int authStatus;

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The last SMS code sent to a phone (what a person would read on the phone). */
    public String smsCode(String phone) {
        return codes.get(phone);
    }

    public User user(String phone) {
        return byPhone.get(phone);
    }

    /** An account that exists before the test, as registered on the backend. */
    public User addUser(String phone, String password) {
        User user = byPhone.computeIfAbsent(phone, p -> new User(String.valueOf(100000 + byPhone.size()), p));
        user.password = password;
        return user;
    }

    /** A user with a session, as after a login call (for tests that start logged in). */
    public User signIn(String phone, String password) {
        User user = addUser(phone, password);
        user.token = UUID.randomUUID().toString();
        return user;
    }

    /**
     * WeChat's side of a WeChat login: the auth code WeChat hands the app when the WeChat user with this unionId
     * grants it (a test plays the WeChat app and passes it on in SendAuth.Resp); app/v1/login/wechat exchanges it.
     */
    public String wechatCode(String unionId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        wechatCodes.put(code, unionId);
        return code;
    }

    private String wechatUser(Backend.Call call) {
        String unionId = wechatCodes.get(call.required("code"));
        if (unionId == null) throw new Backend.ApiError(1, "微信授权失败");
        return unionId;
    }

    private User byUnionId(String unionId) {
        for (User user : byPhone.values()) {
            if (unionId.equals(user.unionId)) return user;
        }
        return null;
    }

    private User userFor(String phone) {
        return byPhone.computeIfAbsent(phone, p -> new User(String.valueOf(100000 + byPhone.size()), p));
    }

    /** The logged-in user of a call that the app marked with its token; code 16 (login invalid) otherwise. */
    public User current(Backend.Call call) {
        for (User user : byPhone.values()) {
            if (call.token != null && call.token.equals(user.token)) return user;
        }
        throw new Backend.ApiError(16, "登录已失效，请重新登录");
    }

    private void sendCode(Backend.Call call) {
        String phone = call.required("phone");
        if (!phone.matches("1\\d{10}")) throw new Backend.ApiError(1, "手机号格式不正确");
        sendCode(phone);
    }

    /** Sends a new code to a phone, as the SMS routes do (for a screen the host starts with a code already sent). */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        return code;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Backend.ApiError(1, "验证码错误");
        codes.remove(phone);
    }

    private static Map<String, Object> chatAccount(User user) {
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("userName", "u" + user.id);
        chat.put("password", user.id);
        return chat;
    }

    private Map<String, Object> login(User user) {
        user.token = UUID.randomUUID().toString();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", user.token);
        data.put("userId", user.id);
        data.put("phone", user.phone);
        data.put("unionId", user.unionId);
        data.put("authStatus", user.authStatus);
        data.put("needSetPassword", user.password == null);
        data.put("easeMobDto", chatAccount(user));
        return data;
    }

    void register(Backend backend) {
        backend.route("POST", "/common/sendShortMessage", call -> {
            sendCode(call);
            return null;
        });
        backend.route("POST", "/member/send/valid/code", call -> {
            sendCode(call);
            return null;
        });
        backend.route("POST", "/member/valid/code", call -> {
            String phone = call.required("phone");
            String code = call.param("code");
            if (code == null || !code.equals(codes.get(phone))) throw new Backend.ApiError(1, "验证码错误");
            return null;
        });
        backend.route("POST", "/member/validateCodeLogin", call -> {
            String phone = call.required("phone");
            checkCode(phone, call.param("validateCode"));
            return login(userFor(phone));
        });
        // One-key login: the carrier's token is Base64 of the number it vouches for (stubs/.../onekey/OneKeyNumberAuth).
        backend.route("POST", "/app/v1/login/quick", call -> {
            String phone;
            try {
                phone = new String(Base64.getDecoder().decode(call.required("token")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                phone = "";
            }
            if (!phone.matches("1\\d{10}")) throw new Backend.ApiError(1, "一键登录失败，请使用验证码登录");
            return login(userFor(phone));
        });
        // A WeChat account not yet bound to a phone answers without unionId: the app then binds a phone.
        backend.route("POST", "/app/v1/login/wechat", call -> {
            User user = byUnionId(wechatUser(call));
            return user == null ? new LinkedHashMap<String, Object>() : login(user);
        });
        backend.route("POST", "/app/v1/login/wechat/bind", call -> {
            String unionId = wechatUser(call);
            String phone = call.required("phone");
            checkCode(phone, call.param("verifyCode"));
            User user = userFor(phone);
            if (user.unionId != null && !user.unionId.equals(unionId)) throw new Backend.ApiError(1, "该手机号已绑定其他微信");
            user.unionId = unionId;
            return login(user);
        });
        backend.route("POST", "/member/passwordLogin", call -> {
            User user = byPhone.get(call.required("phone"));
            if (user == null) throw new Backend.ApiError(1, "账号不存在");
            if (user.password == null) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("phone", user.phone);
                data.put("needSetPassword", true);
                return data;
            }
            if (!user.password.equals(call.param("password"))) throw new Backend.ApiError(1, "账号或密码错误");
            return login(user);
        });
        backend.route("POST", "/member/init/password", call -> {
            String phone = call.required("phone");
            checkCode(phone, call.param("code"));
            User user = byPhone.get(phone);
            if (user == null) throw new Backend.ApiError(1, "账号不存在");
            user.password = call.required("password");
            user.token = null;
            return login(user);
        });
        backend.route("POST", "/member/updatePassword", call -> {
            User user = current(call);
            if (user.password == null || !user.password.equals(call.param("oldPassword"))) {
                throw new Backend.ApiError(1, "原密码错误");
            }
            user.password = call.required("newPassword");
            return null;
        });
        backend.route("POST", "/member/account/easemob", call -> chatAccount(current(call)));
        backend.route("POST", "/member/account/upload/machine-id", call -> {
            current(call).machineId = call.required("machineId");
            return null;
        });
    }
}
