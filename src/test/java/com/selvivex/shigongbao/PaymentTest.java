/*
 * Robolectric tests of paying for an order: checkout by wallet balance or by bank card with an SMS
 * code, the balance, Alipay and WeChat cases that cannot pay, and installments with their
 * repayment. Helpers build the state a test needs. walletUser logs in and opens a wallet with a
 * balance, keeping the user in a field that later code reads. order puts an unpaid order map into
 * the backend's order store, and checkout opens CheckoutActivity through CheckoutActivity.start.
 * captchaDialog and enterCode drive the code dialog, and row waits until a list position is bound.
 * Tests then set backend flags such as Trade.paid, wait on the main looper until the screens
 * react, and check balances, bills and recorded calls.
 */
package com.selvivex.shigongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvivex.shigongbao.module.installment.CreditInstallmentActivity;
import com.selvivex.shigongbao.module.installment.InstallmentDetailActivity;
import com.selvivex.shigongbao.module.installment.MyInstallmentActivity;
import com.selvivex.shigongbao.module.installment.RepaymentActivity;
import com.selvivex.shigongbao.module.wallet.CheckoutActivity;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Installments;
import com.selvivex.stubs.backend.Payments;
import com.selvivex.stubs.backend.Wallet;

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
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pay1 checkout, Pay2 credit installment, Pay3 my installments and repayment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Backend backend;
    /**
     * Set only by walletUser; any test that reads user.id or user.phone has to call walletUser
     * first.
     */
    private Accounts.User user;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
    }

    /** A logged-in user whose wallet is open and signed, with this balance. */
    private Wallet.Account walletUser(String phone, double balance) {
        user = Screens.loggedIn(backend, phone);
        Wallet.Account wallet = Wallet.account(user.id);
        // These two flags give the open, signed wallet the helper promises; the balance is later
        // shown with two decimals, so 500 appears as 余额：500.00.
        wallet.member = true;
        wallet.authStatus = 1;
        wallet.balance = balance;
        return wallet;
    }

    /** An unpaid order of the user, as the order screens hold it. */
    private String order(double amount) {
        // Ids come from the backend's order store, so orders made in one test stay distinct.
        String id = backend.orders.newId();
        Map<String, Object> goods = new LinkedHashMap<>();
        goods.put("goodsModel", "挖掘机 PC200");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", id);
        order.put("orderAmountOriginal", amount);
        // Status 6 with paid false is the unpaid starting point; the balance test checks that a
        // payment turns these into status 3 and true.
        order.put("orderStatus", 6);
        order.put("paid", false);
        order.put("payType", 0);
        // The single goods entry's model is what the screens show as the order name.
        order.put("goods", Collections.singletonList(goods));
        backend.orders.byId.put(id, order);
        return id;
    }

    /** The checkout as an order's pay button opens it (CheckoutActivity.start). */
    private CheckoutActivity checkout(double amount, String orderId, int payTime, int fromPage) {
        // A bare Activity hosts the start call so the intent it launches can be read back with
        // started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // payTime 1, passed only by the installment test, makes the installment option visible;
        // the other tests pass 0.
        CheckoutActivity.start(host, amount, 600L, orderId, "", payTime, "挖掘机 PC200", fromPage);
        return Robolectric.buildActivity(CheckoutActivity.class, started(host, CheckoutActivity.class)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog captchaDialog() {
        // A showing dialog without the code field is not taken for the code dialog; the loop waits
        // until the code dialog is the latest one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pwdInputFiled) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void enterCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.pwdInputFiled)).setText(code);
        // Confirming sends the typed code; an empty field is rejected on the screen without any
        // request.
        dialog.findViewById(R.id.btnConfirm).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // Needs position + 1 items in the adapter, then scrolls so the holder is created and
        // bound; this also works for nested lists, such as a month row inside a year row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void payByBalanceConfirmsTheSmsCodeThenPollsAndSucceedsOnlyOnceTheTestMarksItPaid() {
        Wallet.Account wallet = walletUser("13900007001", 500);
        String orderId = order(120.0);
        CheckoutActivity checkout = checkout(120.0, orderId, 0, 0);
        // The balance arrives asynchronously; its formatted text shows that the wallet answer was
        // bound.
        waitUntil(() -> text(checkout, R.id.tvWalletBalance).equals("余额：500.00"));
        assertEquals("挖掘机 PC200", text(checkout, R.id.tvOrderName));

        checkout.findViewById(R.id.btnPay).performClick();
        // Tapping 支付 creates the trade on the backend before the code dialog opens.
        Dialog dialog = captchaDialog();
        Payments.Trade trade = Payments.trade(orderId);
        // Balance payment is recorded as payMethod 6, for the full order amount.
        assertEquals(6, trade.payMethod);
        assertEquals(120.0, trade.amount, 0.001);
        // For balance payment the code goes to the user's own phone.
        enterCode(dialog, Wallet.smsCode(user.phone));
        waitUntil(() -> !dialog.isShowing());
        // Confirming the code is not payment: the trade stays unpaid until the test sets it.
        assertTrue(trade.confirmed);
        // the first answer (unpaid) came back 3 s later and the poll asked again: the page stays
        waitUntil(() -> backend.callsTo("/pay/order/status").size() >= 2);
        // Order payments poll with type 4; bill repayment in a later test polls with type 6.
        assertEquals("4", backend.callsTo("/pay/order/status").get(0).param("type"));
        assertFalse(checkout.isFinishing());
        assertEquals(false, backend.orders.byId.get(orderId).get("paid"));

        // From now on the poll's answer is paid, so the next poll closes the page.
        trade.paid = true;
        waitUntil(checkout::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(true, backend.orders.byId.get(orderId).get("paid"));
        assertEquals(3, backend.orders.byId.get(orderId).get("orderStatus"));
        // 500 less the 120 order leaves 380.
        assertEquals(380.0, wallet.balance, 0.001);
    }

    @Test
    public void payByBankCardSendsTheCodeToTheCardPhone() throws Exception {
        walletUser("13900007002", 0);
        Wallet.Card card = Wallet.addCard(user.id, "6222020200112233445", "工商银行", 1, "13700007002");
        String orderId = order(88.0);
        CheckoutActivity checkout = checkout(88.0, orderId, 0, 0);
        RecyclerView cards = checkout.findViewById(R.id.recyclerView);
        View row = row(cards, 0);
        // The card number is shown as its first four and last four digits: 6222020200112233445
        // gives 62223445.
        assertEquals("62223445", ((TextView) row.findViewById(R.id.tvCardNumber)).getText().toString());
        // Tapping this view in the card row selects the card as the pay method, as the dialog
        // title below confirms.
        row.findViewById(R.id.tvAddCard).performClick();
        checkout.findViewById(R.id.btnPay).performClick();

        Dialog dialog = captchaDialog();
        // The dialog names the bank followed by the masked number.
        assertEquals("工商银行62223445", ((TextView) dialog.findViewById(R.id.tvMethod)).getText().toString());
        // The trade is created with the selected card's id.
        assertEquals(card.id, backend.callsTo("/pay/create").get(0).param("bankCardId"));
        String code = Wallet.smsCode("13700007002");
        // Any code other than the real one is wrong: 111111 if the real code is 000000, otherwise
        // 000000.
        enterCode(dialog, code.equals("000000") ? "111111" : "000000");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the dialog open for another try.
        assertTrue(dialog.isShowing());
        // after the failed confirm the cleared field is not a code: nothing is sent again
        Thread.sleep(1100); // the confirm button takes one click a second
        // Counted now so that the next check shows the empty confirm sent nothing.
        int confirms = backend.callsTo("/pay/confirm").size();
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(confirms, backend.callsTo("/pay/confirm").size());
        Thread.sleep(1100); // the confirm button takes one click a second
        enterCode(dialog, code);
        waitUntil(() -> !dialog.isShowing());
        assertTrue(Payments.trade(orderId).confirmed);
        // The card payment is confirmed but never marked paid in this test.
        assertFalse(Payments.trade(orderId).paid);
    }

    @Test
    public void balanceShortAlipayAndWechatMissingAndGivingUp() throws Exception {
        walletUser("13900007003", 50);
        String orderId = order(120.0);
        CheckoutActivity checkout = checkout(120.0, orderId, 0, 0);
        waitUntil(() -> text(checkout, R.id.tvWalletBalance).equals("余额：50.00"));
        checkout.findViewById(R.id.btnPay).performClick();
        // 50 is less than 120, so balance payment is refused before any trade exists.
        assertEquals("余额不足，请更换其他支付方式", ShadowToast.getTextOfLatestToast());

        checkout.findViewById(R.id.rlAliPay).performClick();
        // Waits out the one-click-a-second throttle on 支付 after switching method.
        Thread.sleep(1100);
        checkout.findViewById(R.id.btnPay).performClick();
        // No Alipay app is installed on the test device, so payment stops with a toast.
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        checkout.findViewById(R.id.rlWechatPay).performClick();
        Thread.sleep(1100);
        checkout.findViewById(R.id.btnPay).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // None of the three attempts reached the backend.
        assertTrue(backend.callsTo("/pay/create").isEmpty());

        // Back goes through onKeyDown, which asks for confirmation instead of leaving at once.
        checkout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog giveUp = ShadowDialog.getLatestDialog();
        assertEquals("确认放弃支付吗？", ((TextView) giveUp.findViewById(R.id.tvDialogTitle)).getText().toString());
        giveUp.findViewById(R.id.btnLeft).performClick();
        waitUntil(checkout::isFinishing);
        // Giving up reports the order to /pay/toPay before the page closes.
        assertEquals(orderId, backend.callsTo("/pay/toPay").get(0).param("orderId"));
    }

    /**
     * Static so Listener instances registered on the bus can record into it; the test clears it
     * right before acting.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static class Listener {
        /**
         * Each method records only its tag, so the list keeps the order in which the two events
         * arrived.
         */
        @Subscriber(tag = "orderCreated")
        public void created(String s) {
            events.add("orderCreated");
        }

        @Subscriber(tag = "refreshOrder")
        public void refresh(String s) {
            events.add("refreshOrder");
        }
    }

    @Test
    public void installmentFromCheckoutRecordsTheChosenPeriodsAndPlan() {
        walletUser("13900007004", 0);
        // Quota 10000, with service fee rates of 2% for 3 periods and 4% for 6 periods.
        Installments.totalQuota.put(user.id, 10000.0);
        Installments.feeRates.put(3, 0.02);
        Installments.feeRates.put(6, 0.04);
        String orderId = order(1200.0);
        CheckoutActivity checkout = checkout(1200.0, orderId, 1, 0);
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.rlInstallment).getVisibility());
        checkout.findViewById(R.id.rlInstallment).performClick();
        // Choosing installment changes the pay button's text, and the tap below hands over to the
        // credit screen instead of paying.
        assertEquals("分期支付", text(checkout, R.id.btnPay));
        checkout.findViewById(R.id.btnPay).performClick();
        assertTrue(checkout.isFinishing());

        Intent intent = started(checkout, CreditInstallmentActivity.class);
        CreditInstallmentActivity credit = Robolectric.buildActivity(CreditInstallmentActivity.class, intent).setup().get();
        waitUntil(() -> text(credit, R.id.tvQuota).equals("剩余信用值:10000.0"));
        assertEquals("总信用值:10000.0", text(credit, R.id.tvTotalQuota));
        assertEquals("挖掘机 PC200", text(credit, R.id.tvOrderName));
        // 3 periods are chosen by default.
        assertEquals("分3期", text(credit, R.id.tvPeriods));

        row(credit.findViewById(R.id.recyclerView), 1).performClick();
        assertEquals("分6期", text(credit, R.id.tvPeriods));
        // 1200 × 0.04 gives a fee of 48.
        assertEquals("服务费:48.0", text(credit, R.id.tvServiceFee));
        // With the first plan the fee is spread out: 1200 / 6 + 48 / 6 = 200 + 8 = 208.
        assertEquals("首期还款¥208.0", text(credit, R.id.tvFirstPay));
        row(credit.findViewById(R.id.rvPlanDetail), 1).performClick();
        // The second plan puts the whole fee in the first period: 200 + 48 = 248.
        assertEquals("首期还款¥248.0", text(credit, R.id.tvFirstPay));
        // the same plan tapped again folds its details away, taking no room
        RecyclerView plans = credit.findViewById(R.id.rvPlanDetail);
        row(plans, 1).performClick();
        waitUntil(() -> row(plans, 1).findViewById(R.id.recyclerView).getVisibility() == View.GONE);
        // Folding the plan away does not change the selection: the first payment stays 248.
        assertEquals("首期还款¥248.0", text(credit, R.id.tvFirstPay));

        Listener listener = new Listener();
        // Registered only around the confirm tap and unregistered right after, so the recorded
        // events come from that tap alone.
        EventBus.getDefault().register(listener);
        events.clear();
        credit.findViewById(R.id.confirmInstallment).performClick();
        waitUntil(credit::isFinishing);
        EventBus.getDefault().unregister(listener);
        // orderCreated has to arrive before refreshOrder.
        assertEquals(java.util.Arrays.asList("orderCreated", "refreshOrder"), events);
        Backend.Call call = backend.callsTo("/order/create/installment").get(0);
        assertEquals("6", call.param("num"));
        // The second plan row is sent as plan 2, with 6 periods.
        assertEquals("2", call.param("plan"));
        double sum = 0;
        for (Installments.Bill bill : Installments.bills) if (bill.orderId.equals(orderId)) sum += bill.amount;
        // The order's bills add up to the amount plus the fee: 1200 + 48 = 1248.
        assertEquals(1248.0, sum, 0.001);
    }

    /**
     * The first bill of the order in the order of Installments.bills, or null if the order has
     * none.
     */
    private static Installments.Bill firstBill(String orderId) {
        for (Installments.Bill bill : Installments.bills) if (bill.orderId.equals(orderId)) return bill;
        return null;
    }

    @Test
    public void myInstallmentsShowTheBillsAndRepayThroughCheckout() {
        Wallet.Account wallet = walletUser("13900007005", 1000);
        Installments.totalQuota.put(user.id, 5000.0);
        Installments.feeRates.put(3, 0.02);
        String orderId = order(300.0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started through the Kotlin companion's start.
        CreditInstallmentActivity.Companion.start(host, orderId);
        CreditInstallmentActivity credit = Robolectric.buildActivity(CreditInstallmentActivity.class,
                started(host, CreditInstallmentActivity.class)).setup().get();
        waitUntil(() -> text(credit, R.id.tvPeriods).equals("分3期"));
        // Confirmed with the default 3 periods and the default plan.
        credit.findViewById(R.id.confirmInstallment).performClick();
        waitUntil(credit::isFinishing);

        ActivityController<MyInstallmentActivity> mineScreen = Robolectric.buildActivity(MyInstallmentActivity.class).setup();
        MyInstallmentActivity mine = mineScreen.get();
        // 300 plus a 2% fee of 6 gives 306 owed.
        waitUntil(() -> text(mine, R.id.totalAmount).equals("306.0"));
        // 5000 − 306 = 4694 credit left.
        assertEquals("4694.0", text(mine, R.id.surplusCreditValue));
        assertEquals("总信用值:5000.0", text(mine, R.id.totalCreditValue));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.payment).getVisibility());
        View year = row(mine.findViewById(R.id.recyclerView), 0);
        View month = row(year.findViewById(R.id.recyclerView), 0);
        // 306 spread over 3 months is 102 a month.
        assertEquals("剩余待付102.0元", ((TextView) month.findViewById(R.id.desc)).getText().toString());
        month.performClick();

        Intent intent = started(mine, InstallmentDetailActivity.class);
        ActivityController<InstallmentDetailActivity> detailScreen = Robolectric.buildActivity(InstallmentDetailActivity.class, intent).setup();
        InstallmentDetailActivity detail = detailScreen.get();
        waitUntil(() -> text(detail, R.id.totalAmount).equals("102.0"));
        View bill = row(detail.findViewById(R.id.recyclerView), 0);
        assertEquals("立即还款", ((TextView) bill.findViewById(R.id.repayment)).getText().toString());
        bill.findViewById(R.id.repayment).performClick();
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, started(detail, CheckoutActivity.class)).setup().get();
        waitUntil(() -> text(checkout, R.id.tvWalletBalance).equals("余额：1000.00"));
        checkout.findViewById(R.id.btnPay).performClick();
        Dialog dialog = captchaDialog();
        // A repayment trade is keyed by the bill's detailId rather than by the order id.
        Payments.Trade trade = Payments.trade(firstBill(orderId).detailId);
        assertEquals(102.0, trade.amount, 0.001);
        // Set before the code is entered, so the first status poll already answers paid.
        trade.paid = true;
        enterCode(dialog, Wallet.smsCode(user.phone));
        waitUntil(checkout::isFinishing);
        assertEquals("6", backend.callsTo("/pay/order/status").get(0).param("type"));
        assertTrue(firstBill(orderId).paid);
        // 1000 − 102 = 898.
        assertEquals(898.0, wallet.balance, 0.001);

        // Pausing and resuming makes the detail reload; the repaid bill leaves 0.0 owed.
        detailScreen.pause().resume();
        waitUntil(() -> text(detail, R.id.totalAmount).equals("0.0"));
        row(detail.findViewById(R.id.recyclerView), 0).findViewById(R.id.repayment).performClick();
        // A repaid bill only answers with a toast and opens no checkout.
        assertEquals("已还款", ShadowToast.getTextOfLatestToast());

        mineScreen.pause().resume();
        // 306 − 102 = 204 still owed.
        waitUntil(() -> text(mine, R.id.totalAmount).equals("204.0"));
        // the reload binds the year row again: its months keep a single divider
        RecyclerView months = row(mine.findViewById(R.id.recyclerView), 0).findViewById(R.id.recyclerView);
        assertEquals(1, months.getItemDecorationCount());
        mine.findViewById(R.id.payment).performClick();
        Intent all = started(mine, CheckoutActivity.class);
        // Paying everything opens the checkout for the whole 204, with from-page 2, unlike the 0
        // the checkout helper passes.
        assertEquals(204.0, all.getDoubleExtra("intent_extra_money", 0), 0.001);
        assertEquals(2, all.getIntExtra("intent_extra_from_page", -1));
    }

    @Test
    public void repaymentScreenOpensWhenTheHostStartsIt() {
        walletUser("13900007006", 0);
        // Started with a plain intent and no extras; the screen must stay open rather than finish.
        RepaymentActivity repayment = Robolectric.buildActivity(RepaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepaymentActivity.class)).setup().get();
        assertFalse(repayment.isFinishing());
    }
}
