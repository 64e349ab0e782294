/* Backend stand-in, accounts (UserService): users by phone with password and token, and the SMS codes it sent. */
package com.selvivex.stubs.backend;

import java.security.SecureRandom;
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
        public int authStatus;

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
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
        codes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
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
            return login(byPhone.computeIfAbsent(phone, p -> new User(String.valueOf(100000 + byPhone.size()), p)));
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
