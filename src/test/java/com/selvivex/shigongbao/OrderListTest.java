/*
 * Robolectric tests that run the app from the splash screen to the order tab against a stub
 * backend, then check the order lists, an order's detail screen and its actions, contract signing,
 * the web pages and the live view. Each test seeds orders as maps through OrderActions. It changes
 * those maps directly to change what the app loads next, and reads them back to see what the app
 * wrote. The helpers build on each other: orderTab sets the main controller, rows waits for a
 * tab's data and lays it out, and openDetail needs a row from rows. The helpers answer and tap
 * drive dialogs and throttled buttons along the way.
 */
package com.selvivex.shigongbao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMStreamParam;
import com.hyphenate.media.EMCallSurfaceView;
import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.WebViewActivity;
import com.selvivex.shigongbao.module.installment.IdentityInfoActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.order.ConstructionLogActivity;
import com.selvivex.shigongbao.module.order.FillProjectInfoActivity;
import com.selvivex.shigongbao.module.order.LiveActivity;
import com.selvivex.shigongbao.module.order.NewOrderDetailActivity;
import com.selvivex.shigongbao.module.order.OrderFragment;
import com.selvivex.shigongbao.module.order.adapter.OrderTabAdapter;
import com.selvivex.shigongbao.module.order.model.Order;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.OrderActions;
import com.selvivex.stubs.backend.Profiles;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order tab's lists, an order's detail and the actions on it, contract signing, live view, web pages. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * Shared with the app for the whole test; OrderActions seeds go into its order store, so a put
     * on a seeded map changes what the app reads on its next load.
     */
    private Backend backend;
    /**
     * The account signed in for every test; orders seeded for it appear in the lists, and its id
     * and token are what the signing and web checks compare against.
     */
    private Accounts.User user;
    /**
     * Set only by orderTab, so any helper or test that reads intents started from it needs
     * orderTab to have run first.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        // Emptied first because rows compares the exact list of ids, so an order left by an
        // earlier test would make every list wait in vain.
        backend.orders.byId.clear();
        user = Screens.loggedIn(backend, "13900000006");
        // Cleared per test, as the orders are, so nothing the default factory holds carries over
        // from one test into the next.
        FragmentFactory.getDefault().clear();
        // Granted up front: the call-service checks expect the dial intent to be the next started
        // activity, with no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /** The app started by a logged-in user, on the order tab. */
    private ViewPager orderTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Time passes before the main screen is built from whatever intent the splash started.
        pass(2600);
        main = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup();
        // Switches the main screen to the order tab; the pass afterwards gives the tab's lists
        // time to start loading.
        main.get().findViewById(R.id.rbOrder).performClick();
        pass(500);
        return main.get().findViewById(R.id.vpOrderList);
    }

    private static OrderFragment tab(ViewPager pager, int tab) {
        // Position 0 is the list of every status. In the first test, orders seeded with statuses
        // 6, 1 and 30 show 6 on position 2, 1 on position 1, and none on position 3.
        return (OrderFragment) ((OrderTabAdapter) pager.getAdapter()).getItem(tab);
    }

    /** The rows a status tab shows once its list has the given orders (by id, in order), laid out. */
    private List<View> rows(ViewPager pager, int tab, Object... orderIds) {
        OrderFragment fragment = tab(pager, tab);
        // Waits for an exact, ordered match, so an extra order, a missing one or a different order
        // keeps it waiting; with no ids it waits for an empty list.
        waitUntil(() -> {
            List<String> ids = new ArrayList<>();
            for (Order order : fragment.getAdapter().getData()) ids.add(order.getOrderId());
            return ids.equals(Arrays.asList(orderIds));
        });
        RecyclerView list = fragment.getRecyclerView();
        // A fixed width with a very tall AT_MOST height lets the RecyclerView lay out every row
        // rather than only those that fit a screen, so child i is row i for these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView; findViewById on a view also
        // matches the view itself, which is why a TextView can be passed with its own id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int... ids) {
        // Checks only each view's own visibility, not its parents'; with no ids it returns true,
        // and !shown(row, a, b) means at least one of them is hidden.
        for (int id : ids) if (row.findViewById(id).getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** Every text shown under a view (lists laid out first). */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so texts under a gone layout never count as
        // shown.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof RecyclerView) {
            // Lists get laid out here so their rows exist as children; the height is then the
            // measured one rather than the 100000 bound.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        // Buttons and EditTexts extend TextView, so their labels count too; texts come out depth
        // first, in child order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The latest dialog: checks its message, then presses the button with the given label. */
    private static void answer(String message, String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The newest dialog has to be showing, so a dialog that was already dismissed fails here
        // rather than being pressed.
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the positive and negative buttons are compared; a label that matches neither
        // presses nothing, and the failure shows up in the next wait instead.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (button.equals(dialog.getButton(which).getText().toString())) dialog.getButton(which).performClick();
        }
        // Gives the work started by the button time to run before the test goes on.
        pass(100);
    }

    /** The detail screen that a row's tap opened, loaded. */
    private NewOrderDetailActivity openDetail(View row, String orderId) {
        row.performClick();
        // The tap has to start the detail screen for that same order, passed as the order_id
        // extra.
        Intent intent = started(main.get(), NewOrderDetailActivity.class);
        assertEquals(orderId, intent.getStringExtra("order_id"));
        NewOrderDetailActivity detail = Robolectric.buildActivity(NewOrderDetailActivity.class, intent).setup().get();
        // The screen counts as loaded once its order info has arrived; until then its views may
        // not hold the order yet.
        waitUntil(() -> detail.getOrderDetailInfo() != null);
        return detail;
    }

    private static View option(Activity detail, String label) {
        // Only direct children of the options row are searched, and each one is read as a
        // TextView.
        ViewGroup options = detail.findViewById(R.id.layoutOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (label.equals(((TextView) options.getChildAt(i)).getText().toString())) return options.getChildAt(i);
        }
        // On a miss the message lists the labels that are there, which makes a renamed option easy
        // to spot.
        throw new AssertionError("no option " + label + " in " + texts(options));
    }

    @Test
    public void orderTabListsTheUsersOrdersByStatusWithTheButtonsOfEach() {
        // Statuses 6, 30 and 1 show as a payable order, an order to sign and one still being
        // matched.
        Map<String, Object> paying = OrderActions.seed(backend, user, 6);
        Map<String, Object> signing = OrderActions.seed(backend, user, 30);
        Map<String, Object> matching = OrderActions.seed(backend, user, 1);
        // An order for another account; the exact three-id match below shows that it stays out of
        // this user's list.
        OrderActions.seed(backend, backend.accounts.signIn("13900000009", "abc123456"), 6);
        ViewPager pager = orderTab();

        // The latest seed comes first: seeded as 6, 30, 1, the rows read 1, 30, 6.
        List<View> all = rows(pager, 0, matching.get("orderId"), signing.get("orderId"), paying.get("orderId"));
        assertEquals("匹配中", text(all.get(0), R.id.orderStatus));
        assertEquals("待签约", text(all.get(1), R.id.orderStatus));
        assertEquals("SY75C 小型挖掘机", text(all.get(2), R.id.productModel));
        assertEquals("2130.00", text(all.get(2), R.id.orderAmount));
        assertEquals("共1件", text(all.get(2), R.id.orderNum));
        assertTrue(shown(all.get(0), R.id.btnCancel) && !shown(all.get(0), R.id.btnPay));
        assertTrue(shown(all.get(1), R.id.btnCancel, R.id.btnCallService, R.id.btnSign) && !shown(all.get(1), R.id.btnPay));
        assertTrue(shown(all.get(2), R.id.btnPay, R.id.btnCancel) && !shown(all.get(2), R.id.btnSign));

        // Each status tab holds only its status: the payable order, the matching one, and an empty
        // list.
        rows(pager, 2, paying.get("orderId"));
        rows(pager, 1, matching.get("orderId"));
        rows(pager, 3);

        // Fetched again after switching tabs, so the clicks below go to rows bound now rather than
        // views from before.
        all = rows(pager, 0, matching.get("orderId"), signing.get("orderId"), paying.get("orderId"));
        all.get(1).findViewById(R.id.btnCallService).performClick();
        // getNextStartedActivity takes the dial intent off the queue, so the wait below sees only
        // what the pay button starts.
        assertEquals("tel:4000000000", shadowOf(main.get()).getNextStartedActivity().getDataString());
        all.get(2).findViewById(R.id.btnPay).performClick();
        // The pay button starts its screen later, not during the click, hence the wait.
        waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent checkout = started(main.get(), com.selvivex.shigongbao.module.wallet.CheckoutActivity.class);
        assertEquals(paying.get("orderId"), checkout.getStringExtra("intent_extra_id"));
        // The checkout gets the same amount the row shows as "2130.00".
        assertEquals(2130.0, checkout.getDoubleExtra("intent_extra_money", 0), 0.001);

        // a finished, paid order is ordered again
        paying.put("orderStatus", 4);
        paying.put("paid", true);
        // The restart makes the app load the list again, now with the changed map.
        main.pause().stop().restart().start().resume();
        // Waits on the data first; the rows are then taken from the reloaded list.
        waitUntil(() -> tab(pager, 0).getAdapter().getData().get(2).getOrderStatus() == 4);
        View done = rows(pager, 0, matching.get("orderId"), signing.get("orderId"), paying.get("orderId")).get(2);
        assertTrue(shown(done, R.id.btnBuyAgain, R.id.btnCallService) && !shown(done, R.id.btnPay));
        done.findViewById(R.id.btnBuyAgain).performClick();
        started(main.get(), com.selvivex.shigongbao.module.order.OrderConfirmActivity.class);
    }

    private static List<String> ids(OrderFragment fragment) {
        List<String> ids = new ArrayList<>();
        for (Order order : fragment.getAdapter().getData()) ids.add(order.getOrderId());
        return ids;
    }

    /** The second page is appended, a reload then shows the first page again; the names of the other statuses. */
    @Test
    public void aReloadAfterTheSecondPageShowsTheFirstPageAgain() {
        // 3 + 13 = 16 orders, and the first page holds 15, so exactly one order is left for the
        // second page.
        for (int status : new int[]{10, 20, 40}) OrderActions.seed(backend, user, status);
        for (int i = 0; i < 13; i++) OrderActions.seed(backend, user, 1);
        OrderFragment all = tab(orderTab(), 0);
        waitUntil(() -> all.getAdapter().getData().size() == 15);
        long settled = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > settled); // the first page is asked for twice at the start
        // The refresh layout is passed as the view that asked for more.
        all.onLoadMore(all.getView().findViewById(R.id.layout_refresh));
        waitUntil(() -> all.getAdapter().getData().size() == 16);
        List<String> pages = ids(all);
        // 16 distinct ids means the second page was appended without repeating any order from the
        // first.
        assertEquals(16, new java.util.HashSet<>(pages).size());
        // The three statuses seeded first are checked together on the list spread across both
        // pages.
        assertTrue(texts(all.getRecyclerView()).containsAll(Arrays.asList("暂停中", "待确认", "待商户签合同")));

        // A refresh posted under this tag replaces the list; the wait needs the first 15 ids in
        // their old order, not 16.
        EventBus.getDefault().post("", "refreshOrder");
        waitUntil(() -> ids(all).equals(pages.subList(0, 15)));
    }

    @Test
    public void cancellingAndConfirmingFromTheListChangeTheOrderAndTheListShowsIt() {
        Map<String, Object> paying = OrderActions.seed(backend, user, 6);
        Map<String, Object> proposed = OrderActions.seed(backend, user, 21);
        ViewPager pager = orderTab();
        List<View> all = rows(pager, 0, proposed.get("orderId"), paying.get("orderId"));
        // Status 21 offers confirm and cancel buttons on its row.
        assertTrue(shown(all.get(0), R.id.btnWaitConfirm, R.id.btnCancel));

        all.get(1).findViewById(R.id.btnCancel).performClick();
        answer("是否确定取消本次订单？", "确认取消");
        waitUntil(() -> tab(pager, 0).getAdapter().getData().get(1).getOrderStatus() == 5);
        // The cancel reached the backend too: the seeded map now holds status 5.
        assertEquals(5, paying.get("orderStatus"));
        assertEquals("已取消", text(rows(pager, 0, proposed.get("orderId"), paying.get("orderId")).get(1), R.id.orderStatus));

        // The row views from before are still used here, because the row's cancel did not change
        // row 0.
        all.get(0).findViewById(R.id.btnWaitConfirm).performClick();
        answer("确认此订单?", "确认订单");
        // Once confirmed, status 21 becomes 6 and the row shows the waiting-for-payment label.
        waitUntil(() -> tab(pager, 0).getAdapter().getData().get(0).getOrderStatus() == 6);
        assertEquals("待支付", text(rows(pager, 0, proposed.get("orderId"), paying.get("orderId")).get(0), R.id.orderStatus));
    }

    @Test
    public void detailShowsTheOrderAndTogglesTheFavouriteProviderAndOpensTheLog() {
        Map<String, Object> order = OrderActions.seed(backend, user, 4);
        // Set before the app loads the order, so the detail screen reads these values on its first
        // load.
        order.put("paid", true);
        order.put("remark", "早上八点进场");
        order.put("paidTime", "2026-12-19 10:00:00");
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("allTime", "8小时");
        log.put("authStatus", true);
        log.put("model", "SY75C");
        log.put("name", "王师傅");
        log.put("number", 1);
        log.put("phone", "13800000002");
        log.put("suspendTime", "0小时");
        log.put("totalTime", "8小时");
        log.put("url", "");
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("context", "进场施工");
        record.put("operationTime", "2026-12-20 08:00");
        record.put("type", 1);
        record.put("typeDesc", "开始");
        log.put("record", Collections.singletonList(record));
        // The construction log is nested in the order under this key, with a list of records, as
        // the log screen expects.
        order.put("constructionDesc", log);
        ViewPager pager = orderTab();
        NewOrderDetailActivity detail = openDetail(rows(pager, 0, order.get("orderId")).get(0), (String) order.get("orderId"));

        List<String> shown = texts(detail.findViewById(android.R.id.content));
        for (String expected : new String[]{"已完成", "蓉城机械租赁", "未收藏", "项目地址: 四川省成都市武侯区天府大道北段1700号",
                "入场时间: 2026-12-20      退场时间: 2026-12-21", "斗容0.28m³", "260元/小时", "使用时长", "8小时", "备注", "早上八点进场",
                "合计", "2130.00", "订单号", (String) order.get("orderId"), "付款时间", "联系客服", "再来一单"}) {
            assertTrue(expected + " not in " + shown, shown.contains(expected));
        }
        // A paid, finished order offers no pay button.
        assertFalse(shown.contains("立即支付"));

        // tap waits out the click throttle; two plain clicks on the same view within a second
        // would count only once.
        tap(detail.findViewById(R.id.tvCollect));
        waitUntil(() -> "已收藏".equals(text(detail.findViewById(R.id.tvCollect), R.id.tvCollect)));
        // Adding a favourite asks nothing, but removing one asks for confirmation first.
        assertTrue(Profiles.get().isFavourite(user.id, (String) order.get("businessId")));
        tap(detail.findViewById(R.id.tvCollect));
        answer("取消收藏服务商？", "确认取消");
        waitUntil(() -> "未收藏".equals(text(detail.findViewById(R.id.tvCollect), R.id.tvCollect)));
        assertFalse(Profiles.get().isFavourite(user.id, (String) order.get("businessId")));

        detail.findViewById(R.id.layoutCallBus).performClick();
        assertEquals("tel:13800000001", shadowOf(detail).getNextStartedActivity().getDataString());

        // Granted just before the message button, whose chat screen is expected to start right
        // after the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        detail.findViewById(R.id.layoutMsg).performClick();
        android.os.Bundle chat = started(detail, com.hyphenate.easeui.ui.ChatActivity.class).getBundleExtra("conversation");
        // The chat is opened with the provider's chat user name and its display name, joined here
        // with a slash to compare both at once.
        assertEquals(order.get("businessEasemobUserName") + "/蓉城机械租赁", chat.getString("userId") + "/" + chat.getString("nickName"));

        detail.findViewById(R.id.layoutConstructionLog).performClick();
        ConstructionLogActivity logScreen = Robolectric.buildActivity(ConstructionLogActivity.class, started(detail, ConstructionLogActivity.class)).setup().get();
        List<String> logTexts = texts(logScreen.findViewById(android.R.id.content));
        assertTrue(logTexts.toString(), logTexts.contains("王师傅") && logTexts.contains("有效总时长：8小时") && logTexts.contains("进场施工"));

        order.put("orderStatus", 3);
        order.put("orderStatusDesc", "进行中");
        // Changing the map alone shows nothing; the refresh event makes the open detail screen
        // load the order again.
        EventBus.getDefault().post("", "refreshOrder");
        waitUntil(() -> texts(detail.findViewById(R.id.layoutStatus)).contains("进行中"));

        // waiting for payment, with two seconds left: a countdown, and the screen closes when it ends
        order.put("orderStatus", 6);
        order.put("orderStatusFullDesc", "请在倒计时结束前完成支付");
        // expireTime is in seconds: now / 1000 + 2 leaves two seconds on the countdown.
        order.put("expireTime", System.currentTimeMillis() / 1000 + 2);
        // This event carries a message and uses a different tag from refreshOrder; the detail
        // screen reacts to it as well.
        EventBus.getDefault().post("订单待支付", "orderStatus");
        waitUntil(() -> texts(detail.findViewById(R.id.layoutStatus)).contains("请在倒计时结束前完成支付"));
        waitUntil(() -> {
            // Time moves on by 100 ms between checks, so the two-second countdown can run out
            // while the test waits.
            pass(100);
            return detail.isFinishing();
        });
    }

    @Test
    public void cancelAndDeleteFromTheDetailAndTheListShowsItOnReturn() {
        Map<String, Object> order = OrderActions.seed(backend, user, 2);
        String id = (String) order.get("orderId");
        ViewPager pager = orderTab();
        NewOrderDetailActivity detail = openDetail(rows(pager, 0, id).get(0), id);

        option(detail, "取消订单").performClick();
        // A status-2 order gets this cancel warning; status 5 in the map shows the cancel reached
        // the backend.
        answer("服务商正在赶来的路上，是否确认取消？", "确认取消");
        waitUntil(() -> texts(detail.findViewById(R.id.layoutStatus)).contains("已取消"));
        assertEquals(5, order.get("orderStatus"));

        option(detail, "删除").performClick();
        // The delete dialog's message is compared as it stands before its button is pressed.
        answer("", "确认");
        waitUntil(detail::isFinishing);
        // Deleting removes the order from the backend's store, not only from the screen.
        assertNull(backend.orders.byId.get(id));

        main.pause().stop().restart().start().resume();
        // With no ids, rows waits until the reloaded list is empty.
        rows(pager, 0);
    }

    @Test
    public void signingChecksTheConditionsAndLeadsToIdentityProjectAndTheSigningPage() {
        Map<String, Object> order = OrderActions.seed(backend, user, 30);
        String id = (String) order.get("orderId");
        ViewPager pager = orderTab();

        // no e-sign account yet: identity first
        rows(pager, 0, id).get(0).findViewById(R.id.btnSign).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answer("请先进行实名认证", "确认");
        IdentityInfoActivity identity = Robolectric.buildActivity(IdentityInfoActivity.class, started(main.get(), IdentityInfoActivity.class)).setup().get();
        tap(identity.findViewById(R.id.verifyButton));
        // An empty form stops at the first check, before any request is made.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) identity.findViewById(R.id.realName)).setText("张三");
        ((EditText) identity.findViewById(R.id.idNo)).setText("51010719900101");
        tap(identity.findViewById(R.id.verifyButton));
        // A 14-digit number fails the format check; the 18-character one below passes.
        waitUntil(() -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) identity.findViewById(R.id.idNo)).setText("510107199001011234");
        tap(identity.findViewById(R.id.verifyButton));
        waitUntil(() -> shadowOf(identity).peekNextStartedActivity() != null);
        Intent realName = started(identity, WebViewActivity.class);
        assertEquals(backend.url() + "esign/realname?userId=" + user.id, realName.getStringExtra("url"));
        // A valid identity is stored with the backend's sign accounts under the user's id.
        assertEquals("510107199001011234", OrderActions.signAccounts.get(user.id).get("idNo"));

        // the e-sign page's real-name check passed (the provider's part): the project is asked for, then the signing page
        Profiles.get().signed.add(user.id);
        NewOrderDetailActivity detail = openDetail(rows(pager, 0, id).get(0), id);
        option(detail, "立即签约").performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        FillProjectInfoActivity project = Robolectric.buildActivity(FillProjectInfoActivity.class, started(detail, FillProjectInfoActivity.class)).setup().get();
        tap(project.findViewById(R.id.confirmButton));
        // The project name is required before the confirm button does anything.
        assertEquals("工程信息必须填写", ShadowToast.getTextOfLatestToast());
        ((EditText) project.findViewById(R.id.projectName)).setText("天府大道管网改造");
        tap(project.findViewById(R.id.confirmButton));
        waitUntil(() -> shadowOf(project).peekNextStartedActivity() != null);
        assertEquals(backend.url() + "esign/sign?orderId=" + id, started(project, WebViewActivity.class).getStringExtra("url"));
        // Confirming writes the project name into the order on the backend before the signing page
        // opens.
        assertEquals("天府大道管网改造", order.get("projectName"));

        // the real-name check on the e-sign side no longer holds: only the real-name page opens, not the signing page as well
        Profiles.get().signed.remove(user.id);
        tap(project.findViewById(R.id.confirmButton));
        waitUntil(() -> shadowOf(project).peekNextStartedActivity() != null);
        assertEquals(backend.url() + "esign/realname?userId=" + user.id, started(project, WebViewActivity.class).getStringExtra("url"));
        // Nothing else is queued after the real-name page, so the signing page was not opened as
        // well.
        assertNull(shadowOf(project).getNextStartedActivity());
    }

    @Test
    public void signingPageLoadsItsUrlAndItsBridgeAndLinksReachTheApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", backend.url() + "esign/sign?orderId=1").putExtra("title", "");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals(backend.url() + "esign/sign?orderId=1", shadowOf(view).getLastLoadedUrl());
        // The page's JavaScript can read the signed-in user's token through the kb interface.
        assertEquals(user.token, call(shadowOf(view).getJavascriptInterface("kb"), "getToken"));

        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "电子签约");
        assertTrue(texts(web.findViewById(R.id.titleBar)).contains("电子签约"));

        // The link is taken over (true) and handed to the system as an intent carrying the same
        // URI.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("alipays://platformapi/startapp?appId=20000067")));
        assertEquals("alipays://platformapi/startapp?appId=20000067", shadowOf(web).getNextStartedActivity().getDataString());
        // a phone without the payment app: the link is taken and the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("alipays://platformapi/startapp?appId=20000067")));
        assertFalse(web.isFinishing());
        // Turned off again so the activities started below are not rejected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Uri[][] picked = new Uri[1][];
        // The chooser starts a video capture for result; the callback gets the picked URIs once
        // the result comes back.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> picked[0] = value, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(10000, capture.requestCode);
        // Feeding the result back with that request code delivers the returned data URI to the
        // page's callback.
        shadowOf(web).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/1")));
        assertEquals("content://media/external/video/1", picked[0][0].toString());

        // An app link back to home shows a toast, starts the main screen in a new task and closes
        // this page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("kb://page/home?status=1")));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue((started(web, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(web.isFinishing());

        // a link followed to another site: that page gets no token
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://sign.example/realname?id=7", null);
        assertEquals("", call(shadowOf(view).getJavascriptInterface("kb"), "getToken"));
    }

    @Test
    public void plainWebPageShowsItsUrlAndTitleAndGoesBackThroughItsHistory() {
        // the agreement's link on the first start's dialog
        com.selvivex.shigongbao.manager.AccountManager.getDefault().setReadUserAgreement(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView agreement = ShadowDialog.getLatestDialog().findViewById(R.id.act_login_tv_useragreement);
        ((android.text.Spanned) agreement.getText()).getSpans(0, agreement.length(), android.text.style.ClickableSpan.class)[0].onClick(agreement);
        Intent intent = started(splash, com.selvivex.library.WebActivity.class);
        String url = intent.getStringExtra("url");
        assertTrue(url.endsWith("/protocol/customerService"));
        ActivityController<com.selvivex.library.WebActivity> page = Robolectric.buildActivity(com.selvivex.library.WebActivity.class, intent).setup();
        ViewGroup content = page.get().findViewById(com.selvivex.library.R.id.layoutWebContent);
        // The WebView is added in code as the first child of the content layout, not declared in
        // it.
        WebView view = (WebView) content.getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(texts(page.get().findViewById(com.selvivex.library.R.id.tbWeb)).contains(intent.getStringExtra("title")));

        // Two history entries give the first back press a page to go back to.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(url + "#rules");
        pressBack(page.get());
        // The first back goes back in the page instead of closing the screen.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.get().isFinishing());
        // After going back one step there is no history left, so the next back closes the screen.
        assertFalse(view.canGoBack());
        pressBack(page.get());
        assertTrue(page.get().isFinishing());

        // closing the page destroys its WebView and takes it out of the layout
        page.pause().stop().destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void liveShowsTheProvidersStreamOrSaysThereIsNoLive() {
        Map<String, Object> order = OrderActions.seed(backend, user, 3);
        // Status 3 with a live stream available; the detail screen's live button looks for this.
        order.put("live", true);
        // the provider goes live on its own app: signs in to the chat service, opens a conference and publishes
        String provider = (String) order.get("businessEasemobUserName");
        EMClient chat = EMClient.getInstance();
        // Logged out first so the provider can log in; the app logs in as the user later.
        chat.logout(false, null);
        EMConference[] conference = new EMConference[1];
        // Each step starts in the callback of the one before: log in, create and join a
        // conference, publish a named stream, then log out.
        chat.login(provider, "pw" + provider, callback(() -> chat.conferenceManager().createAndJoinConference("pw", value(c -> {
            conference[0] = c;
            EMStreamParam stream = new EMStreamParam();
            stream.setStreamName("施工现场");
            chat.conferenceManager().publish(stream, value(s -> chat.logout(false, null)));
        }))));
        // The conference exists and the provider has logged out, so the app is free to log in.
        waitUntil(() -> conference[0] != null && !chat.isLoggedInBefore());
        // The conference id and password are stored on the order, where the app looks them up.
        OrderActions.live(order, conference[0].getConferenceId(), "pw");

        String id = (String) order.get("orderId");
        ViewPager pager = orderTab();
        // The app has to be logged in to the chat service before the live screen can join.
        waitUntil(chat::isLoggedInBefore);
        NewOrderDetailActivity detail = openDetail(rows(pager, 0, id).get(0), id);
        tap(detail.findViewById(R.id.layoutLive));
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, started(detail, LiveActivity.class)).setup().get();
        ViewGroup screen = live.findViewById(R.id.rlLive);
        // The live view is ready once its last child is a surface view bound to a stream.
        waitUntil(() -> screen.getChildCount() > 0 && ((EMCallSurfaceView) screen.getChildAt(screen.getChildCount() - 1)).getStreamId() != null);

        // Any conference id that cannot be joined stands for an ended stream, and the screen says
        // there is no live.
        OrderActions.live(order, "ended", "pw");
        // tap again, since the same view was tapped moments ago and the throttle would swallow a
        // plain click.
        tap(detail.findViewById(R.id.layoutLive));
        waitUntil(() -> "对方尚未开启直播！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap after the app's click throttle (1 s per view) has passed. */
    private static void tap(View view) {
        // 1100 ms leaves 100 ms of margin over the one-second throttle.
        pass(1100);
        view.performClick();
    }

    private static void pressBack(Activity activity) {
        // Both key events are sent: an activity acts on back when the key goes up, after seeing it
        // go down.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    private static Object call(Object target, String method) {
        try {
            // The method is looked up by name on the object's own class, with no arguments; any
            // reflection failure becomes a test failure.
            return target.getClass().getMethod(method).invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static android.webkit.WebResourceRequest request(String url) {
        // A minimal request: a main-frame GET with a user gesture, no redirect and no headers,
        // enough for shouldOverrideUrlLoading.
        return new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static EMCallBack callback(Runnable onSuccess) {
        return new EMCallBack() {
            public void onSuccess() { onSuccess.run(); }
            // An SDK error becomes an AssertionError carrying the SDK's message; progress reports
            // are ignored.
            public void onError(int code, String error) { throw new AssertionError(error); }
            public void onProgress(int progress, String status) { }
        };
    }

    private static <T> EMValueCallBack<T> value(java.util.function.Consumer<T> onSuccess) {
        return new EMValueCallBack<T>() {
            // Like callback, but passes on the SDK's result, such as the conference or the
            // published stream.
            public void onSuccess(T value) { onSuccess.accept(value); }
            public void onError(int code, String error) { throw new AssertionError(error); }
        };
    }
}
