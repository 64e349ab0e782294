/*
 * Robolectric tests for the wallet flows: opening it with an SMS code, e-signing, the wallet home
 * and its paged history, recharge by card or by app, withdrawal, and binding, defaulting and
 * unbinding bank cards. Server state lives in the Wallet, Payments and Profiles objects. Tests
 * seed them with accounts, cards, bins and fee rates, and change them mid-flow, for example
 * marking a trade paid between two confirms. backend.callsTo then shows what the app sent. Most
 * tests log in through wallet(), which leaves user set for later steps, then build a screen
 * directly and await results with waitUntil. deviceHour moves the default time zone to control the
 * withdrawal hours, and tearDown puts it back.
 */
package com.selvivex.shigongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvivex.shigongbao.interfaces.JavaScriptInterface;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.module.auth.CommonResultActivity;
import com.selvivex.shigongbao.module.auth.WalletAuthActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.wallet.BankCardActivity;
import com.selvivex.shigongbao.module.wallet.BindBankCardActivity;
import com.selvivex.shigongbao.module.wallet.OpenWalletActivity;
import com.selvivex.shigongbao.module.wallet.RechargeActivity;
import com.selvivex.shigongbao.module.wallet.SignActivity;
import com.selvivex.shigongbao.module.wallet.WalletActivity;
import com.selvivex.shigongbao.module.wallet.WalletDetailActivity;
import com.selvivex.shigongbao.module.wallet.WithDrawActivity;
import com.selvivex.shigongbao.module.wallet.WithDrawSucActivity;
import com.selvivex.shigongbao.protocol.PayMethodProtocol;
import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.wxapi.WXPayEntryActivity;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Payments;
import com.selvivex.stubs.backend.Profiles;
import com.selvivex.stubs.backend.Wallet;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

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
import org.simple.eventbus.EventBus;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the wallet, signing, wallet home and history, recharge, withdrawal, bank cards. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Captured when JUnit creates the instance for a test, before deviceHour changes the default
     * zone. tearDown restores it even when the test fails.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Backend backend;
    /**
     * Set by wallet() or directly by a test, then read by the test body for its id, phone and
     * token.
     */
    private Accounts.User user;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The device's time zone set so that its clock reads this hour now. */
    private static void deviceHour(int hour) {
        // Offset that turns the current UTC hour into the wanted hour. The double modulo keeps it
        // in 0..23 because Java's % can be negative. For example, hour 10 at 20:00 UTC gives (10 -
        // 20) % 24 = -10, then +24 = 14, then % 24 = 14.
        int offset = ((hour - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        // Offsets above 14 wrap to negative, since +15..+23 lie beyond real zones, so 15 becomes
        // -9. %+03d writes the sign and two digits, giving GMT+08:00 or GMT-09:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
    }

    /** A logged-in user whose wallet is open and signed. */
    private Wallet.Account wallet(String phone, double balance) {
        user = Screens.loggedIn(backend, phone);
        // member and authStatus 1 are the flags the opening flow sets in the first test, so this
        // account starts where that flow ends.
        Wallet.Account wallet = Wallet.account(user.id);
        wallet.member = true;
        wallet.authStatus = 1;
        wallet.balance = balance;
        return wallet;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(RecyclerView list, int position) {
        // Waits until the adapter holds the position, then scrolls so the RecyclerView lays that
        // holder out, then waits for it, because an off-screen position has no holder.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int data(RecyclerView list) {
        // -1 means no adapter yet, kept apart from 0 for an empty list. Otherwise it is the
        // adapter's data size, which leaves out extra rows counted by getItemCount, such as the
        // row after the cards in the card list.
        return list.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static Dialog codeDialog() {
        // Waits until the newest showing dialog is the code dialog, recognised by its
        // pwdInputFiled field.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pwdInputFiled) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.pwdInputFiled)).setText(code);
        dialog.findViewById(R.id.btnConfirm).performClick();
    }

    /**
     * Any six-digit code except the real one: "000000", or "111111" when the real one is "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Lets the one-second click throttle of the app's buttons pass. */
    private static void throttle() throws InterruptedException {
        // A real sleep, because the throttle counts wall time; 1100 ms clears one second with a
        // margin.
        Thread.sleep(1100);
    }

    /** Launcher -> splash -> the main screen on the user tab, once the user centre has the profile. */
    private static ActivityController<MainActivity> userCentre() {
        FragmentFactory.getDefault().clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2600);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup();
        // -1 is set as a marker, so the wait for 1 can only end once the user centre has written
        // the state again.
        AccountManager.getDefault().setPersonalAuthState(-1);
        ((RadioButton) main.get().findViewById(R.id.rbUser)).performClick();
        waitUntil(() -> AccountManager.getDefault().getPersonalAuthState() == 1);
        return main;
    }

    /** Back on the main screen: the user centre reloads the profile. */
    private static void reload(ActivityController<MainActivity> main) throws InterruptedException {
        AccountManager.getDefault().setPersonalAuthState(-1);
        main.pause().resume();
        waitUntil(() -> AccountManager.getDefault().getPersonalAuthState() == 1);
        // Also lets the throttle pass, so the next wallet-entry tap is not dropped.
        throttle();
    }

    private static AlertDialog walletEntry(MainActivity main, String message) {
        // Taps the wallet entry and checks the message of the dialog it raises; the caller picks
        // which button to press.
        main.findViewById(R.id.tv_wallet).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void userCentreWalletEntryOpensTheWalletWithTheSentCodeThenSignsThenShowsIt() throws Exception {
        user = Screens.loggedIn(backend, "13900008001");
        // Real name is done but there is no wallet, so the entry offers to open one.
        user.authStatus = 1;
        Utils.init(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> centre = userCentre();
        MainActivity main = centre.get();
        walletEntry(main, "您尚未开通钱包账户，为保证正常收到服务款，请先开通钱包账户。").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(10);
        WalletAuthActivity auth = Robolectric.buildActivity(WalletAuthActivity.class, started(main, WalletAuthActivity.class)).setup().get();
        // Opening the screen already makes the user a wallet member on the server; the code step
        // below sets authStatus.
        waitUntil(() -> Wallet.account(user.id).member);

        type(auth, R.id.et_phone, "1390000");
        auth.findViewById(R.id.tv_code).performClick();
        // A seven-digit phone is refused with the inline phone error.
        assertEquals("请输入正确格式的手机号", text(auth, R.id.tv_phone_error));
        throttle();
        type(auth, R.id.et_phone, user.phone);
        auth.findViewById(R.id.tv_code).performClick();
        waitUntil(() -> Wallet.smsCode(user.phone) != null);
        String code = Wallet.smsCode(user.phone);

        // A wrong code leaves authStatus 0. The right one, after the throttle, sets it to 1 and
        // moves on to signing.
        type(auth, R.id.et_password, wrong(code));
        auth.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Wallet.account(user.id).authStatus);
        throttle();
        type(auth, R.id.et_password, code);
        auth.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> Wallet.account(user.id).authStatus == 1);
        waitUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        started(auth, SignActivity.class);

        // The wallet is open but unsigned, so the entry now asks the user to sign.
        reload(centre);
        walletEntry(main, "您尚未签约电子钱包，是否现在去签约？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(10);
        started(main, SignActivity.class);

        // the signing page (not served here) records the contract on the server
        Profiles.get().thirdPlatformUsers.get(user.id).put("contractNo", "HT13900008001");
        // With a contract number on record, the entry opens the wallet home directly, with no
        // dialog.
        reload(centre);
        main.findViewById(R.id.tv_wallet).performClick();
        started(main, WalletActivity.class);
    }

    @Test
    public void openWalletScreenWorksWhenTheHostStartsIt() {
        user = Screens.loggedIn(backend, "13900008002");
        // Started with only the flag extra, as a host would start it.
        OpenWalletActivity open = Robolectric.buildActivity(OpenWalletActivity.class,
                new Intent().putExtra("intent_extra_is_open_wallet", false)).setup().get();
        assertEquals(user.phone, text(open, R.id.tvLoginMobile));
        // The screen opens the account when it loads, before any code is asked for.
        waitUntil(() -> Wallet.account(user.id).member);
        open.findViewById(R.id.tvGetCode).performClick();
        waitUntil(() -> Wallet.smsCode(user.phone) != null);
        type(open, R.id.etWalletCode, Wallet.smsCode(user.phone));
        open.findViewById(R.id.btnOpenWallet).performClick();
        waitUntil(() -> shadowOf(open).peekNextStartedActivity() != null);
        started(open, SignActivity.class);
        assertEquals(1, Wallet.account(user.id).authStatus);
    }

    @Test
    public void signingPageGetsTheSessionAndItsBridgeStartsTheAppOrCloses() {
        user = Screens.loggedIn(backend, "13900008003");
        // Built first so that a WalletAuthActivity exists for the bridge's finish() to close
        // later.
        WalletAuthActivity auth = Robolectric.buildActivity(WalletAuthActivity.class,
                new Intent().putExtra("intent_extra_is_open_wallet", true)).setup().get();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        WebView web = sign.findViewById(R.id.webView);
        // The page url carries the session token and the user id as query parameters.
        assertEquals("https://sign.example:8090/tongLianProtocol/index/?token=" + user.token + "&userId=" + user.id,
                shadowOf(web).getLastLoadedUrl());
        // The JavaScript bridge that the page calls, registered under "native".
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("native");

        // start() sets the personal auth state to 1, opens the main screen and closes only the
        // signing page; the wallet auth stays open.
        bridge.start();
        assertEquals(1, AccountManager.getDefault().getPersonalAuthState());
        started(sign, MainActivity.class);
        assertTrue(sign.isFinishing());
        assertFalse(auth.isFinishing());

        SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((JavaScriptInterface) shadowOf((WebView) again.findViewById(R.id.webView)).getJavascriptInterface("native")).finish();
        // finish() closes this signing page and also the earlier wallet auth screen.
        assertTrue(again.isFinishing());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void walletHomeShowsTheBalanceAndPagedHistoryAndWithdrawsInTheAfternoon() {
        Wallet.Account account = wallet("13900008004", 256.5);
        Wallet.Card card = Wallet.addCard(user.id, "6222020200112233445", "工商银行", 1, "13700008004");
        // Thirteen records. The first row shows 13.00, the one recorded last.
        for (int i = 1; i <= 13; i++) account.record(i, 5, 1);
        ActivityController<WalletActivity> screen = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity home = screen.get();
        waitUntil(() -> text(home, R.id.tvBalance).equals("256.50"));

        home.findViewById(R.id.layoutWalletDetail).performClick();
        WalletDetailActivity detail = Robolectric.buildActivity(WalletDetailActivity.class, started(home, WalletDetailActivity.class)).setup().get();
        pass(200);
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        View first = row(list, 0);
        assertEquals("13.00", text(first, R.id.tv_amount));
        assertEquals("充值", text(first, R.id.tv_use_to));
        assertEquals("银行卡", text(first, R.id.tv_account));
        // The first load holds 12 records. Loading more brings the 13th through a second request
        // with pageNum 2.
        assertEquals(12, data(list));
        detail.onLoadMore(detail.getSmartRefreshLayout());
        waitUntil(() -> data(list) == 13);
        assertEquals("2", backend.callsTo("/wallet/record/details").get(1).param("pageNum"));

        // 17:00 falls inside the withdrawal hours, so the tap opens withdrawal with the only card
        // as the default.
        deviceHour(17);
        home.findViewById(R.id.btnWithDraw).performClick();
        Intent withdraw = started(home, WithDrawActivity.class);
        assertEquals(card.id, withdraw.getStringExtra("defaultBankId"));
    }

    @Test
    public void withdrawIsRefusedOutsideTheHoursWithoutBalanceOrWithoutCard() throws Exception {
        Wallet.Account account = wallet("13900008005", 0);
        WalletActivity home = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitUntil(() -> text(home, R.id.tvBalance).equals("0.00"));
        // 10:00 is before the hours named in the toast. 15:00 is within them, so the zero balance
        // is refused next.
        deviceHour(10);
        home.findViewById(R.id.btnWithDraw).performClick();
        assertEquals("请在14:00-20:00提现!", ShadowToast.getTextOfLatestToast());
        deviceHour(15);
        throttle();
        home.findViewById(R.id.btnWithDraw).performClick();
        assertEquals("当前可提现金额不足", ShadowToast.getTextOfLatestToast());

        // The balance is read when the screen sets up, so a new screen is built to pick it up.
        // With no card bound, the tap asks to bind one, and the positive button opens binding.
        account.balance = 10;
        ActivityController<WalletActivity> screen = Robolectric.buildActivity(WalletActivity.class).setup();
        waitUntil(() -> text(screen.get(), R.id.tvBalance).equals("10.00"));
        screen.get().findViewById(R.id.btnWithDraw).performClick();
        AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
        bind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(10);
        started(screen.get(), BindBankCardActivity.class);
    }

    @Test
    public void rechargeByCardSucceedsOnlyOnceTheTestMarksItPaid() throws Exception {
        Wallet.Account account = wallet("13900008006", 0);
        Wallet.addCard(user.id, "6222020200112233445", "工商银行", 1, "13700008006");
        WalletActivity home = Robolectric.buildActivity(WalletActivity.class).setup().get();
        home.findViewById(R.id.btnRecharge).performClick();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, started(home, RechargeActivity.class)).setup().get();
        RecyclerView methods = recharge.findViewById(R.id.rvPayList);
        // Three methods, with the bound card at row 2, labelled by bank name plus its last four
        // digits.
        waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getItemCount() == 3);
        assertEquals("工商银行3445", text(row(methods, 2), R.id.tvPayType));
        // the bound default card is the method the confirm button charges, so it is the one ticked
        List<?> shown = ((BaseQuickAdapter<?, ?>) methods.getAdapter()).getData();
        assertFalse(((PayMethodProtocol) shown.get(0)).isSelected());
        assertTrue(((PayMethodProtocol) shown.get(2)).isSelected());

        type(recharge, R.id.etRechargeAmt, "200");
        recharge.findViewById(R.id.btnRechargeConfirm).performClick();
        Dialog dialog = codeDialog();
        String code = Wallet.smsCode("13700008006");
        confirm(dialog, code);
        // The trade is not paid yet, so the confirm answers with this toast and the dialog stays
        // open for another try with the same code.
        waitUntil(() -> "交易未完成，请稍后查询".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(0.0, account.balance, 0.001);

        // Marks the trade of the first confirm as paid, so the second confirm succeeds.
        Payments.trade(backend.callsTo("/pay/confirm").get(0).param("bizOrderNo")).paid = true;
        throttle();
        confirm(dialog, code);
        waitUntil(recharge::isFinishing);
        Intent result = started(recharge, CommonResultActivity.class);
        assertEquals("充值成功", result.getStringExtra("title"));
        assertEquals(200.0, account.balance, 0.001);
        assertEquals("6", backend.callsTo("/pay/confirm").get(1).param("tradeType"));
    }

    /** The card handed back by the card list (also when making it the default failed) is the one shown and charged. */
    @Test
    public void rechargeKeepsTheCardPickedInTheCardList() throws Exception {
        wallet("13900008012", 0);
        Wallet.addCard(user.id, "6222020200112233445", "工商银行", 1, "13700008012");
        Wallet.Card other = Wallet.addCard(user.id, "6225880212345678", "招商银行", 2, "13600008012");
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class).setup();
        RechargeActivity recharge = screen.get();
        RecyclerView methods = recharge.findViewById(R.id.rvPayList);
        waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getItemCount() == 3);
        assertEquals("工商银行3445", text(row(methods, 2), R.id.tvPayType));

        // tv_select_other on the card row opens the card list for a result.
        row(methods, 2).findViewById(R.id.tv_select_other).performClick();
        Intent select = started(recharge, BankCardActivity.class);
        // The screen is paused, so the result arrives while it is paused, as when coming back from
        // another screen.
        screen.pause();
        shadowOf(recharge).receiveResult(select, Activity.RESULT_OK, new Intent()
                .putExtra(BankCardActivity.BANK_NAME, other.bankName).putExtra(BankCardActivity.BANK_CARD_NUMBER, other.number)
                .putExtra(BankCardActivity.BANK_CARD_ID, other.id).putExtra(BankCardActivity.PHONE, other.phone));
        screen.resume();
        throttle(); // any default-card answer has arrived by now
        pass(10);
        // The picked card, ending 5678, replaces the default in row 2 and becomes the bankCardId
        // of the recharge request.
        assertEquals("招商银行5678", text(row(methods, 2), R.id.tvPayType));

        type(recharge, R.id.etRechargeAmt, "100");
        recharge.findViewById(R.id.btnRechargeConfirm).performClick();
        waitUntil(() -> !backend.callsTo("/pay/recharge").isEmpty());
        assertEquals(other.id, backend.callsTo("/pay/recharge").get(0).param("bankCardId"));
    }

    @Test
    public void rechargeByAlipayOrWechatNeedsTheAppAndWechatsResultIsPolled() throws Exception {
        Wallet.Account account = wallet("13900008007", 0);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RecyclerView methods = recharge.findViewById(R.id.rvPayList);
        type(recharge, R.id.etRechargeAmt, "50");
        // Rows 0 and 1 are the two app methods. Each confirm ends in that app's install toast, and
        // no recharge request is made.
        row(methods, 0).findViewById(R.id.ivPaySelectedStatus).performClick();
        recharge.findViewById(R.id.btnRechargeConfirm).performClick();
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        row(methods, 1).findViewById(R.id.ivPaySelectedStatus).performClick();
        throttle();
        recharge.findViewById(R.id.btnRechargeConfirm).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.callsTo("/pay/recharge").isEmpty());

        // WeChat's pay mini program made and paid this top-up; WeChat then opens the app's callback screen
        Payments.Trade trade = Payments.miniProgramTrade(user, 6, null, 50);
        trade.paid = true;
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = trade.bizOrderNo;
        callback.onResp(resp);
        assertTrue(callback.isFinishing());
        waitUntil(recharge::isFinishing);
        // The callback leads the recharge screen to query the order status with that id. The
        // screen then finishes with the success screen and a balance of 50.
        assertEquals(trade.bizOrderNo, backend.callsTo("/pay/order/status").get(0).param("orderId"));
        assertEquals("充值成功", started(recharge, CommonResultActivity.class).getStringExtra("title"));
        assertEquals(50.0, account.balance, 0.001);
    }

    @Test
    public void withdrawAllToTheCardAfterTheSmsCode() throws Exception {
        Wallet.Account account = wallet("13900008008", 256.5);
        Wallet.Card card = Wallet.addCard(user.id, "6222020200112233445", "工商银行", 1, "13700008008");
        // The fee rate under key 3 is set to 2.0 and shown as ¥2.00 on the success screen.
        Wallet.feeRates.put(3, 2.0);
        WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class,
                new Intent().putExtra("defaultBankId", card.id)).setup().get();
        waitUntil(() -> text(withdraw, R.id.tvAvailable).equals("可提现金额：256.50元"));
        waitUntil(() -> text(withdraw, R.id.tvWithDrawBankName).equals("工商银行(3445)"));

        withdraw.findViewById(R.id.btnWithDraw).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 300 is more than the 256.50 available.
        type(withdraw, R.id.etWithDrawAmt, "300");
        throttle();
        withdraw.findViewById(R.id.btnWithDraw).performClick();
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());

        // Withdraw-all fills in the full balance with two decimals.
        withdraw.findViewById(R.id.tvWithDrawAll).performClick();
        assertEquals("256.50", text(withdraw, R.id.etWithDrawAmt));
        throttle();
        withdraw.findViewById(R.id.btnWithDraw).performClick();
        Dialog dialog = codeDialog();
        // The withdrawal request is made before the code is asked for, and names the chosen card.
        assertEquals(card.id, backend.callsTo("/wallet/withdraw/add").get(0).param("withdrawBankCardId"));
        // The code goes to the card's phone, not to the login phone.
        String code = Wallet.smsCode(card.phone);
        confirm(dialog, code);
        waitUntil(() -> "交易未完成，请稍后查询".equals(ShadowToast.getTextOfLatestToast()));

        Payments.trade(backend.callsTo("/pay/confirm").get(0).param("bizOrderNo")).paid = true;
        throttle();
        confirm(dialog, code);
        waitUntil(withdraw::isFinishing);
        Intent done = started(withdraw, WithDrawSucActivity.class);
        assertEquals("256.50", done.getStringExtra("amount"));
        assertEquals("工商银行(3445)", done.getStringExtra("bankNumber"));
        assertEquals(0.0, account.balance, 0.001);
        WithDrawSucActivity suc = Robolectric.buildActivity(WithDrawSucActivity.class, done).setup().get();
        assertEquals("¥2.00", text(suc, R.id.tvServiceFree));
    }

    @Test
    public void bankCardsBindANewCardSetDefaultAndUnbind() throws Exception {
        Wallet.Account account = wallet("13900008009", 0);
        // Bins keyed by six-digit prefix; 622588 is registered with type 2.
        Wallet.bins.put("622202", new Wallet.Bin("工商银行", 1));
        Wallet.bins.put("622588", new Wallet.Bin("招商银行", 2));
        Wallet.Card first = Wallet.addCard(user.id, "6222020200112233445", "工商银行", 1, "13700008009");
        BankCardActivity cards = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        pass(200);
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        waitUntil(() -> data(list) == 1);

        ((android.view.ViewGroup) row(list, 1)).getChildAt(0).performClick();
        // row(list, 1) is the row after the single card, beyond the data, and its first child
        // opened binding.
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class, started(cards, BindBankCardActivity.class)).setup().get();
        type(bind, R.id.etName, "张三");
        type(bind, R.id.etBankNumber, "6225880212345678");
        // Losing focus on the number runs the bin lookup. Prefix 622588 has type 2, the
        // credit-card fields appear, and their validity date is then required.
        bind.findViewById(R.id.etBankNumber).getOnFocusChangeListener().onFocusChange(bind.findViewById(R.id.etBankNumber), false);
        waitUntil(() -> bind.findViewById(R.id.layoutCreditCard).getVisibility() == View.VISIBLE);
        type(bind, R.id.etIdNumber, "110101199001011234");
        type(bind, R.id.etBankMobile, "13600008009");
        bind.findViewById(R.id.btnAddBank).performClick();
        assertEquals("请输入信用卡有效期", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.etCardValid, "1228");
        type(bind, R.id.etCvv2, "123");
        throttle();
        bind.findViewById(R.id.btnAddBank).performClick();
        Dialog dialog = codeDialog();
        confirm(dialog, Wallet.smsCode("13600008009"));
        waitUntil(() -> "银行卡已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, account.cards.size());
        waitUntil(() -> data(list) == 2);
        assertEquals("招商银行（5678）", text(row(list, 1), R.id.tvBankCardNo));
        // The list refreshed while binding was still open; binding finishes after a short delay.
        pass(800);
        assertTrue(bind.isFinishing());

        // The option with id tvTakePhoto on the card's sheet makes that card the default, returns
        // it to the caller and closes the list.
        row(list, 1).findViewById(R.id.layoutBackCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        waitUntil(cards::isFinishing);
        assertEquals(account.cards.get(1).id, account.defaultCardId);
        Intent picked = shadowOf(cards).getResultIntent();
        assertEquals(account.cards.get(1).id, picked.getStringExtra(BankCardActivity.BANK_CARD_ID));
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());

        BankCardActivity again = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        pass(200);
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        waitUntil(() -> data(list2) >= 1);
        row(list2, 0).findViewById(R.id.layoutBackCard).performClick();
        // The option with id tvChoiceFromGallery asks to unbind, and its message names the bank
        // and the card's last four digits.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoiceFromGallery).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("是否确认解绑工商银行(尾号3445)的银行卡?", text(sure.findViewById(android.R.id.content), R.id.tvDialogContent));
        sure.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> account.cards.size() == 1);
        assertNull(account.card(first.id));
        waitUntil(() -> data(list2) == 1);
    }

    /** A card list that was closed no longer reloads when a card is bound; the open one does. */
    @Test
    public void aClosedCardListNoLongerFollowsBinds() throws Exception {
        wallet("13900008011", 0);
        Wallet.addCard(user.id, "6222020200112233445", "工商银行", 1, "13700008011");
        ActivityController<BankCardActivity> closed = Robolectric.buildActivity(BankCardActivity.class).setup();
        pass(200);
        RecyclerView closedList = closed.get().findViewById(R.id.recyclerView);
        waitUntil(() -> data(closedList) == 1);
        // Taken all the way to destroyed, so the closed list must not react to the event posted
        // below.
        closed.pause().stop().destroy();

        BankCardActivity open = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        pass(200);
        RecyclerView list = open.findViewById(R.id.recyclerView);
        waitUntil(() -> data(list) == 1);
        Wallet.addCard(user.id, "6225880212345678", "招商银行", 2, "13600008011");
        EventBus.getDefault().post("", "bindBankCardSuc"); // as BindBankCardActivity posts it after a bind
        waitUntil(() -> data(list) == 2);
        // Gives any late reload of the closed list time to happen before its size is checked.
        throttle();
        pass(10);
        assertEquals(1, data(closedList));
    }

    @Test
    public void malformedCardNumberShowsTheMessage() {
        wallet("13900008010", 0);
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class).setup().get();
        type(bind, R.id.etName, "张三");
        // Eight digits with a space in the middle.
        type(bind, R.id.etBankNumber, "6222 0202");
        type(bind, R.id.etIdNumber, "110101199001011234");
        type(bind, R.id.etBankMobile, "13600008010");
        bind.findViewById(R.id.btnAddBank).performClick();
        waitUntil(() -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
    }
}
