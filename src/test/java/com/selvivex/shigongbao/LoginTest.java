/*
 * These tests drive the login, password-reset, password-change and sign-out screens under
 * Robolectric, against the test backend. Each test opens activities through open, types into
 * fields and clicks views by id, then checks two things: the calls the backend recorded, and the
 * session that AccountManager stores. setUp gives every test a fresh backend from Screens, logs
 * the chat client out and sets a last known GPS fix for screens that read location. Timed
 * behaviour is driven with Screens.pass and waitUntil. afterThrottle must come between two clicks
 * on the same button.
 */
package com.selvivex.shigongbao;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.selvivex.library.utils.SharePreferenceUtils;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.login.BindMobileActivity;
import com.selvivex.shigongbao.module.login.InputCaptchaActivity;
import com.selvivex.shigongbao.module.login.LoginActivity;
import com.selvivex.shigongbao.module.login.ModifyPasswordActivity;
import com.selvivex.shigongbao.module.login.PasswordLoginActivity;
import com.selvivex.shigongbao.module.login.ResetPassword1Activity;
import com.selvivex.shigongbao.module.login.ResetPassword2Activity;
import com.selvivex.shigongbao.module.login.ResetPassword3Activity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.setting.AccountSafetyActivity;
import com.selvivex.shigongbao.module.setting.SettingActivity;
import com.selvivex.shigongbao.wxapi.WXEntryActivity;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, reset and change of the password, sign out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced in every setUp; its accounts hold the users, the SMS and WeChat codes, and the
     * calls the tests read back.
     */
    private Backend backend;
    private Application app;
    /**
     * Only activities opened through open are listed here; an activity the app merely starts is
     * just an intent until a test opens it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        // Without this, a chat login left by an earlier test could satisfy the getCurrentUser
        // checks in assertLoggedIn before this test logs in.
        EMClient.getInstance().logout(false, null);
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so the login screens can read the fix set just below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This latitude reappears as the "lat" parameter "30.5728" that the SMS-code login test
        // expects on /member/validateCodeLogin.
        fix.setLatitude(30.5728);
        fix.setLongitude(104.0668);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Screens left open would still take the app's events (EventBus) in the next test. */
    @After
    public void tearDown() {
        // Each controller is pause()d, stop()ped and destroy()ed in that order, which walks the
        // activity back down its lifecycle.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept so tearDown can undo it. A null intent lets Robolectric build a default one.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** A second start of the app while logged out: splash, then the login screen. */
    private LoginActivity openLogin() {
        // The user agreement is marked read and isFirstOpen is cleared before the splash starts,
        // giving the state of a repeat start.
        AccountManager.getDefault().setReadUserAgreement(true);
        SharePreferenceUtils.putBoolean(app, "isFirstOpen", false);
        SplashActivity splash = open(SplashActivity.class, null);
        // Moves the clock past the splash delay. started then checks that LoginActivity was the
        // next activity started and returns its intent, because Robolectric records starts but
        // does not launch them.
        pass(2600);
        return open(LoginActivity.class, started(splash, LoginActivity.class));
    }

    /**
     * setText also notifies any TextWatcher the screen attached, as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets a second tap on the same button through its throttle (device clock and RxJava's clock). */
    private static void afterThrottle() throws InterruptedException {
        // Both clocks move by the same 1100 ms: pass advances the device clock, and the real sleep
        // lets wall time advance too.
        pass(1100);
        Thread.sleep(1100);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** After a login call: the session the stand-in gave is stored, the chat client is in, main opens. */
    private void assertLoggedIn(Activity from, String phone) {
        // Login answers arrive asynchronously, so the test polls for the toast before reading the
        // stored session; earlier reads could see the old state.
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        Accounts.User user = backend.accounts.user(phone);
        // The stored token, mobile number and user id must all match what the backend holds for
        // this phone.
        assertEquals(user.token, AccountManager.getDefault().getToken());
        assertEquals(phone, AccountManager.getDefault().getMobile());
        assertEquals(user.id, AccountManager.getDefault().getUserId());
        // The chat account name is "u" followed by the user id; for example, id 12 gives "u12".
        assertEquals("u" + user.id, EMClient.getInstance().getCurrentUser());
        // Lets the delayed start of MainActivity run before started checks for it.
        pass(800);
        started(from, MainActivity.class);
    }

    private LoginActivity passwordMode() {
        LoginActivity login = openLogin();
        // Switches the screen to password mode. The same et_password field holds the SMS code in
        // code mode and the password here, which is why passwordLogin and the code tests type into
        // one id.
        click(login, R.id.tv_password_login);
        assertEquals("密码", text(login, R.id.tv_password));
        return login;
    }

    private void passwordLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void smsCodeLoginStoresTheSessionAndOpensMain() {
        String phone = "13800000001";
        LoginActivity login = openLogin();
        type(login, R.id.et_phone, phone);
        // The code button sends the SMS; the countdown then disables the button until it ends.
        click(login, R.id.tv_code);
        waitUntil(() -> backend.accounts.smsCode(phone) != null);
        waitUntil(() -> text(login, R.id.tv_code).endsWith("s后重新获取"));
        assertFalse(login.findViewById(R.id.tv_code).isEnabled());
        // the number typed again while the countdown runs: the code button stays off
        type(login, R.id.et_phone, phone);
        assertFalse(login.findViewById(R.id.tv_code).isEnabled());
        // Type "0" is the one the login screen sends; the bind screen below sends "3".
        assertEquals("0", backend.callsTo("/common/sendShortMessage").get(0).param("shortMessageType"));

        type(login, R.id.et_password, backend.accounts.smsCode(phone));
        click(login, R.id.btn_login);
        assertLoggedIn(login, phone);
        // The login request carries the fix from setUp as a string.
        assertEquals("30.5728", backend.callsTo("/member/validateCodeLogin").get(0).param("lat"));
    }

    @Test
    public void malformedPhoneAndWrongCodeShowTheirMessages() throws Exception {
        LoginActivity login = openLogin();
        // Seven digits fail the format check on the device, so the message shows and no SMS
        // request is made.
        type(login, R.id.et_phone, "1380000");
        click(login, R.id.tv_code);
        assertEquals("请输入正确格式的手机号", text(login, R.id.tv_phone_error));
        assertTrue(backend.callsTo("/common/sendShortMessage").isEmpty());

        String phone = "13800000002";
        type(login, R.id.et_phone, phone);
        // The rejected first click still counted against the button's throttle, so the second
        // click must wait it out.
        afterThrottle();
        click(login, R.id.tv_code);
        waitUntil(() -> backend.accounts.smsCode(phone) != null);
        // Picks a code that surely differs from the real one: if the backend's code is "000000"
        // the wrong code is "111111", otherwise "000000".
        String wrong = backend.accounts.smsCode(phone).equals("000000") ? "111111" : "000000";
        type(login, R.id.et_password, wrong);
        click(login, R.id.btn_login);
        waitUntil(() -> "请输入正确的验证码".equals(text(login, R.id.tv_phone_error)));
        assertFalse(AccountManager.getDefault().isLogin());
    }

    @Test
    public void passwordLoginOpensMainAndAnAccountWithoutPasswordIsSentToCodeLogin() throws Exception {
        backend.accounts.addUser("13800000003", "abc12345");
        // An account with a null password: a password login for it is answered with the toast that
        // sends the user to code login.
        backend.accounts.addUser("13800000004", null);
        LoginActivity login = passwordMode();
        passwordLogin(login, "13800000004", "abc12345");
        waitUntil(() -> "请使用验证码登陆".equals(ShadowToast.getTextOfLatestToast()));

        // The two logins press the same btn_login, so the throttle must pass between them.
        afterThrottle();
        passwordLogin(login, "13800000003", "abc12345");
        assertLoggedIn(login, "13800000003");
    }

    @Test
    public void oneKeyLoginLogsInThisDevicesNumber() {
        String phone = "13800000005";
        // With these permissions and a line-1 number, the one-key button needs no typed number;
        // the login must come out for exactly this phone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        LoginActivity login = openLogin();
        click(login, R.id.tvLoginOneKey);
        assertLoggedIn(login, phone);
    }

    @Test
    public void weChatNotInstalledShowsItsMessage() {
        LoginActivity login = openLogin();
        // Robolectric has no WeChat client installed, so the button only shows the toast.
        click(login, R.id.tvLoginWX);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The WeChat app's answer to the login request: WeChat's code for its user, handed to WXEntryActivity. */
    private void weChatAnswers(String unionId) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The backend issues a code tied to this union id, and the app later exchanges it back for
        // that id.
        resp.code = backend.accounts.wechatCode(unionId);
        resp.state = "skit_wx_login";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK builds an intent aimed at this app's package; Robolectric records it instead of
        // delivering it, and the next line takes it back.
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The token extra is added to the captured intent before WXEntryActivity is opened with
        // it.
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        open(WXEntryActivity.class, answer);
    }

    @Test
    public void newWeChatUserBindsThePhoneAndIsLoggedIn() {
        String phone = "13800000006";
        LoginActivity login = openLogin();
        weChatAnswers("wx-union-6");
        // WXEntryActivity works asynchronously, and the bind screen's start may be recorded on the
        // login activity or on the application, so waitStarted watches both.
        BindMobileActivity bind = open(BindMobileActivity.class, waitStarted(login, BindMobileActivity.class));
        type(bind, R.id.etBindMobile, phone);
        click(bind, R.id.tvGetBindCaptcha);
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 works because no other SMS was sent in this test; type "3" is what the bind
        // screen sends.
        assertEquals("3", backend.callsTo("/common/sendShortMessage").get(0).param("shortMessageType"));
        type(bind, R.id.etBindCaptcha, backend.accounts.smsCode(phone));
        click(bind, R.id.btnBindMobile);
        assertLoggedIn(bind, phone);
        // Binding stores the WeChat union id on the account for that phone.
        assertEquals("wx-union-6", backend.accounts.user(phone).unionId);
    }

    @Test
    public void boundWeChatUserIsLoggedInDirectly() {
        // addUser returns the new user, so the union id is set on the record the backend will find
        // for the WeChat code.
        backend.accounts.addUser("13800000007", null).unionId = "wx-union-7";
        LoginActivity login = openLogin();
        weChatAnswers("wx-union-7");
        assertLoggedIn(login, "13800000007");
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        String phone = "13800000008";
        backend.accounts.addUser(phone, "old12345");
        LoginActivity login = passwordMode();
        click(login, R.id.tv_forget_password);
        // tv_forget_password is reachable from password mode, which passwordMode has already
        // opened.
        ResetPassword1Activity reset1 = open(ResetPassword1Activity.class, started(login, ResetPassword1Activity.class));
        type(reset1, R.id.et_phone, phone);
        click(reset1, R.id.tv_code);
        waitUntil(() -> backend.accounts.smsCode(phone) != null);
        waitUntil(() -> text(reset1, R.id.tv_code).endsWith("s后重新获取"));
        type(reset1, R.id.et_phone, phone); // typed again while the countdown runs
        assertFalse(reset1.findViewById(R.id.tv_code).isEnabled());
        type(reset1, R.id.et_password, backend.accounts.smsCode(phone));
        // On this screen et_password carries the SMS code; submitting it leads to the second reset
        // screen.
        click(reset1, R.id.btn_submit);
        ResetPassword2Activity reset2 = open(ResetPassword2Activity.class, waitStarted(reset1, ResetPassword2Activity.class));

        type(reset2, R.id.et_password, "new12345");
        type(reset2, R.id.et_re_password, "new12346");
        click(reset2, R.id.btnSetNewPwd);
        // Passwords that differ by one character are rejected on the device with this message,
        // before any request.
        assertEquals("两次密码输入不一致，请重新输入", text(reset2, R.id.tv_pwd_error));
        type(reset2, R.id.et_re_password, "new12345");
        // The second press of btnSetNewPwd waits out the throttle.
        afterThrottle();
        click(reset2, R.id.btnSetNewPwd);
        // A successful reset ends on a fresh login screen, opened here as again; the backend now
        // holds the new password.
        LoginActivity again = open(LoginActivity.class, waitStarted(reset2, LoginActivity.class));
        assertEquals("new12345", backend.accounts.user(phone).password);

        click(again, R.id.tv_password_login);
        passwordLogin(again, phone, "new12345");
        assertLoggedIn(again, phone);
    }

    private static Intent waitStarted(Activity from, Class<? extends Activity> expected) {
        // The next start may be recorded on the activity or on the application context. The test
        // polls both, then started takes whichever came.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null || shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        return started(from, expected);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        String phone = "13800000009";
        // Screens.loggedIn stores a session for this phone. Its old password is the one typed
        // next, which fails after the change.
        Screens.loggedIn(backend, phone);
        SettingActivity settings = open(SettingActivity.class, null);
        click(settings, R.id.stvAccountSafety);
        AccountSafetyActivity safety = open(AccountSafetyActivity.class, started(settings, AccountSafetyActivity.class));
        click(safety, R.id.tv_modify);
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, started(safety, ModifyPasswordActivity.class));
        type(modify, R.id.et_old_password, "abc123456");
        // Digits only: the format rule rejects it on the device with the message checked below.
        type(modify, R.id.et_new_password, "12345678");
        type(modify, R.id.et_re_password, "12345678");
        click(modify, R.id.btnSetNewPwd);
        assertEquals("密码仅支持6-18位数字+字母组合", text(modify, R.id.tv_pwd_error));
        type(modify, R.id.et_new_password, "xyz98765");
        type(modify, R.id.et_re_password, "xyz98765");
        afterThrottle();
        click(modify, R.id.btnSetNewPwd);
        // After the change, the app ends the session and opens the login screen, so isLogin is
        // false.
        LoginActivity login = open(LoginActivity.class, waitStarted(modify, LoginActivity.class));
        assertFalse(AccountManager.getDefault().isLogin());

        click(login, R.id.tv_password_login);
        passwordLogin(login, phone, "abc123456");
        // The old password now fails, and the throttle must pass before the new password is tried
        // on the same button.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        afterThrottle();
        passwordLogin(login, phone, "xyz98765");
        assertLoggedIn(login, phone);
    }

    @Test
    public void signingOutClearsTheUserAndLogsOutOfChat() {
        Accounts.User user = Screens.loggedIn(backend, "13800000010");
        // The chat login is done directly so that sign-out has a chat session to end; the
        // callbacks stay empty because only getCurrentUser is checked.
        EMClient.getInstance().login("u" + user.id, user.id, new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        SettingActivity settings = open(SettingActivity.class, null);
        click(settings, R.id.btnLoginOut);
        // Sign-out first asks for confirmation; btnRight confirms, and only then are the user and
        // the session cleared.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否退出当前账户?", ((TextView) confirm.findViewById(R.id.tvDialogTitle)).getText().toString());
        confirm.findViewById(R.id.btnRight).performClick();
        assertFalse(AccountManager.getDefault().isLogin());
        started(settings, LoginActivity.class);
        // Lets the chat logout finish before getCurrentUser is expected to be null.
        pass(10);
        assertNull(EMClient.getInstance().getCurrentUser());
    }
    @Test
    public void passwordLoginScreenStartedByTheHostChecksThePasswordAndLogsIn() throws Exception {
        String phone = "13800000011";
        backend.accounts.addUser(phone, "abc12345");
        // Opened directly, not through the login screen; this screen shows its format error as a
        // toast rather than in a field.
        PasswordLoginActivity screen = open(PasswordLoginActivity.class, new Intent(app, PasswordLoginActivity.class));
        type(screen, R.id.etAccount, phone);
        type(screen, R.id.etPassword, "12345678");
        click(screen, R.id.btnLogin);
        assertEquals("密码仅支持6-18位数字+字母组合", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etPassword, "abc12345");
        afterThrottle();
        click(screen, R.id.btnLogin);
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(backend.accounts.user(phone).token, AccountManager.getDefault().getToken());
        started(screen, MainActivity.class);
    }

    @Test
    public void captchaScreenStartedByTheHostResendsAndLogsInAtTheSixthDigit() {
        String phone = "13800000012";
        // The screen reads the number from the "mobile" extra and starts its countdown at once, so
        // the resend button begins disabled.
        InputCaptchaActivity screen = open(InputCaptchaActivity.class, new Intent(app, InputCaptchaActivity.class).putExtra("mobile", phone));
        assertTrue(text(screen, R.id.tvLoginMobile).endsWith("+86 " + phone));
        assertFalse(screen.findViewById(R.id.tvSendCaptcha).isEnabled());
        // Sixty seconds run the countdown out, and the button then offers to resend.
        pass(60_000);
        assertEquals("重新发送", text(screen, R.id.tvSendCaptcha));
        click(screen, R.id.tvSendCaptcha);
        waitUntil(() -> backend.accounts.smsCode(phone) != null);
        // No button is pressed: filling in the sixth digit triggers the login.
        type(screen, R.id.etLoginCaptcha, backend.accounts.smsCode(phone));
        assertLoggedIn(screen, phone);
    }

    @Test
    public void resetScreen3StartedByTheHostSetsTheNewPassword() {
        String phone = "13800000013";
        backend.accounts.addUser(phone, "old12345");
        // sendCode creates and returns a code for the phone without any SMS screen; it is handed
        // over as the "captcha" extra with the number.
        Intent intent = new Intent(app, ResetPassword3Activity.class).putExtra("mobile", phone).putExtra("captcha", backend.accounts.sendCode(phone));
        ResetPassword3Activity screen = open(ResetPassword3Activity.class, intent);
        type(screen, R.id.etNewPassword, "new12345");
        click(screen, R.id.btnSetNewPwd);
        waitUntil(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new12345", backend.accounts.user(phone).password);
        // Lets the delayed finish after the success toast run, so isFinishing becomes true.
        pass(800);
        assertTrue(screen.isFinishing());
    }
}
