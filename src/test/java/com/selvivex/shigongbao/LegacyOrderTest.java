/*
 * Robolectric tests drive the older order form fragments, the order detail screens, the provider
 * homepage and the chat popup against one shared backend object. The tests check toasts, view
 * text, the intents each screen starts and the orders the backend stores. setUp seeds home and
 * legacy data, logs a user in with personal auth set and gives that user a wallet record. The
 * helpers host a fragment and wait for its startup requests, pick an address through the map
 * result, and press 呼叫 to fetch the created order. The app lets through one click per real second,
 * so tests sleep with realSecond before a repeated click; pass and waitUntil handle the timed and
 * asynchronous steps.
 */
package com.selvivex.shigongbao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.hyphenate.easeui.ui.MapActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.ChatActivity;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.installment.IdentityInfoActivity;
import com.selvivex.shigongbao.module.main.product.MaterialsFragment;
import com.selvivex.shigongbao.module.main.product.MechanicalFragment;
import com.selvivex.shigongbao.module.order.LiveActivity;
import com.selvivex.stubs.backend.OrderActions;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.module.main.CalendarActivity;
import com.selvivex.shigongbao.module.main.MainFragment;
import com.selvivex.shigongbao.module.order.MatchingOrderDetailActivity;
import com.selvivex.shigongbao.module.business.ServiceHomepageActivity;
import com.selvivex.shigongbao.module.order.EstimateOrderDetailActivity;
import com.selvivex.shigongbao.module.order.OrderDetailActivity;
import com.selvivex.shigongbao.module.order.UserCancelOrderDetailActivity;
import com.selvivex.shigongbao.module.picture.ShowPictureActivity;
import com.selvivex.shigongbao.module.wallet.CheckoutActivity;
import org.robolectric.shadows.ShadowDialog;
import androidx.appcompat.app.AlertDialog;
import org.simple.eventbus.EventBus;
import com.selvivex.shigongbao.module.device.LeaseMachineActivity;
import com.selvivex.shigongbao.module.main.MainOrderDetailActivity;
import com.selvivex.shigongbao.module.wallet.BankCardActivity;
import com.selvivex.shigongbao.protocol.AmountProtocol;
import com.selvivex.shigongbao.protocol.OrderProtocol;
import com.selvivex.shigongbao.widget.MoreOptionPopup;
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView;
import com.selvivex.shigongbao.widget.product.cs_price.CustomerPriceModel;
import com.selvivex.shigongbao.widget.product.cs_price.MechanicalCustomerPriceView;
import com.selvivex.shigongbao.widget.product.machine_team.MachineTeamView;
import com.selvivex.stubs.backend.OrderCreation;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collections;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Home;
import com.selvivex.stubs.backend.Legacy;
import com.selvivex.stubs.backend.Profiles;
import com.sunyuan.calendarlibrary.model.CalendarDay;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order form and order detail chain of an older version, started by the host. */
@RunWith(RobolectricTestRunner.class)
public class LegacyOrderTest {
    /**
     * Fetched anew in each setUp. Tests read backend.callsTo(path) to see which requests a screen
     * made, and backend.orders.byId to find the order a screen created.
     */
    private Backend backend;
    /**
     * The logged-in account. Its id is checked against an order's userId, and it names the chat
     * account as "u" plus the id.
     */
    private Accounts.User user;

    @Before
    public void setUp() throws Exception {
        // The backend is fetched before the seeds and the login, and every later step in setUp
        // uses it.
        backend = Screens.backend();
        Home.seed();
        Legacy.seed();
        // Coarse location is granted for every test. The chat tests grant CHAT_PERMISSIONS on top
        // of this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        user = Screens.loggedIn(backend, "13800000120");
        // Auth is set in two places, on the backend's user record and in AccountManager.
        // addressNeedsAuthAndWallet sets only the AccountManager state to 0 and gets the real-name
        // prompt, so the form's address check reads that state.
        user.authStatus = 1;
        AccountManager.getDefault().setPersonalAuthState(1);
        // A wallet record with authStatus 1 and a contract number, stored under the user's id.
        // With it present, the wallet check that follows the auth check on the address click
        // passes.
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("authStatus", 1);
        wallet.put("contractNo", "HT2026012");
        Profiles.get().thirdPlatformUsers.put(user.id, wallet);
    }

    /** The fragment in a plain FragmentActivity, once its categories, goods, rate, user and the other given calls arrived. */
    private FragmentActivity host(Fragment fragment, String... more) {
        // A bare FragmentActivity that is already set up. The fragment under test is its only
        // content.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its startup requests have begun before the
        // wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Arrays.asList returns a fixed-size list, and addAll on it would throw
        // UnsupportedOperationException. That is why the paths are copied into an ArrayList first.
        java.util.List<String> calls = new ArrayList<>(java.util.Arrays.asList(more));
        // These three paths are awaited for every hosted fragment. The varargs add the
        // fragment-specific ones, for example "/order/transport/fee" or "/order/typeInfo".
        calls.addAll(java.util.Arrays.asList("/goods/list", "/wallet/rate/fee", "/member/getPersonalInformation"));
        // Waits until each listed path has at least one recorded call. A path the fragment never
        // requests keeps this wait from ending.
        waitUntil(() -> calls.stream().noneMatch(path -> backend.callsTo(path).isEmpty()));
        // A further 100 ms pass after the last request is recorded, before the caller starts
        // clicking.
        pass(100);
        return host;
    }

    /** The user picks the address on the map (the form's checks passed): its result goes back to the form. */
    private static void pickAddress(FragmentActivity host) {
        // The address click may come within a second of an earlier click, so the real second is
        // waited out first.
        realSecond();
        host.findViewById(R.id.lease_merchine_project_address).performClick();
        // started returns the intent that the click launched, here the map screen, so that the
        // result can be answered against it.
        Intent map = started(host, MapActivity.class);
        // The result carries the full address, its province, city and area, and coordinates. The
        // form reads these as the project address.
        shadowOf(host).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("address", "四川省成都市高新区天府大道中段1268号")
                .putExtra("province", "四川省").putExtra("city", "成都市").putExtra("area", "高新区")
                .putExtra("latitude", 30.548).putExtra("longitude", 104.066));
        // The address field shows the full address string, which confirms the form accepted the
        // result.
        assertEquals("四川省成都市高新区天府大道中段1268号", text(host, R.id.lease_merchine_project_address));
    }

    /** 呼叫: the order is created, and 800 ms after "下单成功" the matching screen opens; returns the stored order. */
    private Map<String, Object> call(FragmentActivity host) {
        // 呼叫 usually follows other clicks on the form, so the real second is waited out first.
        realSecond();
        host.findViewById(R.id.lease_merchine_call).performClick();
        // The toast appears only after the order request returns, so the helper waits for it.
        waitUntil(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the 800 ms the form waits after the toast before it starts the matching screen.
        pass(800);
        // The orderId extra passed to the matching screen is used to look up the order the backend
        // stored. The result is null if the backend holds no order under that id.
        return backend.orders.byId.get(started(host, MatchingOrderDetailActivity.class).getStringExtra("orderId"));
    }

    private static String text(Activity activity, int id) {
        // Casts the view to TextView, so the id must point at a TextView or a subclass such as
        // EditText.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under the given one that shows exactly the given text, or null. */
    private static View findText(View view, String text) {
        // The search is depth-first and checks a view before its children, so a matching parent
        // wins. Only an exact match of the whole text counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // Children are searched in index order, and the first non-null hit ends the loop.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app's clicks let one through per second of real time. */
    private static void realSecond() {
        try {
            // Sleeps 1100 ms of wall-clock time, which is 100 ms more than the one-second click
            // window, because that window runs on real time.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting the next click arrive early and be
            // swallowed.
            throw new AssertionError(e);
        }
    }

    /** The user swipes the carousel on by one machine. */
    private static void swipe(DiscreteScrollView carousel) {
        // Under Robolectric the carousel has no size of its own. A fixed 480 by 300 measure and
        // layout give its first child a real width to scroll by.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 480, 300);
        // Scrolling by one child's width moves the selection to the next item.
        carousel.smoothScrollBy(carousel.getChildAt(0).getWidth(), 0);
        // Two seconds pass so the smooth scroll settles and the form picks up the new selection.
        pass(2000);
    }

    private static CalendarDay day(int plus) {
        // Counts from today, so day(1) is tomorrow and day(3) is two days after that.
        java.time.LocalDate d = java.time.LocalDate.now().plusDays(plus);
        // The month is passed zero-based (getMonthValue is 1 to 12), as the CalendarDay
        // constructor takes it.
        return new CalendarDay(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    /** Categories, the carousel, dates, hours with the client's price, the address, 呼叫 -> the matching screen. */
    @Test
    public void olderFormCallsAMachineAndOpensMatching() {
        // MainFragment also needs the transport fee before any price can be checked, so that path
        // is added to the wait.
        FragmentActivity host = host(new MainFragment(), "/order/transport/fee");
        TabLayout tabs = host.findViewById(R.id.tbFirstTypeMachine);
        assertEquals("机械", tabs.getTabAt(0).getText().toString());
        // The first machine in the carousel is priced at 300 per hour. After the swipe the second
        // machine sets it to 200.
        waitUntil(() -> "300.00元/小时".equals(text(host, R.id.tvPrice)));
        swipe(host.findViewById(R.id.pickerView)); // the next machine in the carousel becomes the selection
        assertEquals("200.00元/小时", text(host, R.id.tvPrice));

        // The address is checked before the entry time: a bare 呼叫 reports the address first.
        host.findViewById(R.id.lease_merchine_call).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        pickAddress(host);
        // The previous click fell within the same second. Without this sleep the second 呼叫 would
        // be ignored and no new toast would appear.
        realSecond();
        host.findViewById(R.id.lease_merchine_call).performClick();
        assertEquals("请选择入场时间", ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.llInTime).performClick();
        // The entry click starts the calendar screen. Its result goes back to the form with a
        // first and last day.
        Intent calendar = started(host, CalendarActivity.class);
        shadowOf(host).receiveResult(calendar, Activity.RESULT_OK,
                new Intent().putExtra("first_select_day", day(1)).putExtra("last_select_day", day(3)));
        // day(1) to day(3) is shown as 2 days, the difference between the two days.
        assertEquals("2", text(host, R.id.tvDay));

        // 3 hours of 200: lease 600, fee (600 + 50) x 10 % = 65, total 600 + 65 + 50
        ((EditText) host.findViewById(R.id.lease_merchine_hours)).setText("3");
        assertEquals("715.00", text(host, R.id.tvLeaseSum));
        // The plus button raises the hours from 3 to 4: lease 800, fee (800 + 50) x 10 % = 85,
        // total 800 + 85 + 50 = 935.
        host.findViewById(R.id.ivPlus).performClick();
        assertEquals("935.00", text(host, R.id.tvLeaseSum));

        // 订单明细: the breakdown shows the transport and the total the form worked out
        realSecond();
        // Another click within a second of the plus button would be swallowed, hence the real
        // second above.
        host.findViewById(R.id.rlOrderDetail).performClick();
        // The breakdown screen is built from the intent the form started, so it receives the
        // form's own extras.
        MainOrderDetailActivity breakdown = Robolectric.buildActivity(MainOrderDetailActivity.class,
                started(host, MainOrderDetailActivity.class)).setup().get();
        RecyclerView rows = breakdown.findViewById(R.id.recyclerView);
        // With no parent to size it, the list is measured and laid out by hand so that its rows
        // exist. Row 0 is the price, 1 the hours, 3 the transport and 4 the total.
        // orderBreakdownCreatesTheOrder shows the fee in row 2.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("200.00元/小时", ((TextView) rows.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("4小时", ((TextView) rows.getChildAt(1).findViewById(R.id.value)).getText().toString());
        assertEquals("¥50.00", ((TextView) rows.getChildAt(3).findViewById(R.id.value)).getText().toString());
        assertEquals("¥935.00", ((TextView) rows.getChildAt(4).findViewById(R.id.value)).getText().toString());

        Map<String, Object> order = call(host);
        // The stored amount equals the total the form showed, 935.
        assertEquals(935.0, (Double) order.get("orderAmount"), 0);
        assertEquals(user.id, order.get("userId"));
        // The backend keeps rentHours in seconds: 4 hours is 14400.
        assertEquals(4 * 3600L, order.get("rentHours"));
    }

    private static <T extends Activity> T open(Class<T> screen, Map<String, Object> order, int status) {
        // Opens a detail screen directly with the two extras the screens read, the order id and a
        // status code. Codes used here: 1 matching, 3 under way, 5 cancelled, 6 waiting for
        // payment, 30 waiting for the contract.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("orderId", (String) order.get("orderId")).putExtra("orderStatus", status);
        // Returns the set-up activity, so the caller can wait on its views.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Matching (amount, countdown, cancel) -> the cancelled detail; a matched order: pay, provider homepage and photo, settlement. */
    @Test
    public void olderDetailChainFromMatchingToSettlement() {
        // 3 hours of 300: lease 900, fee (900 + 50) x 10 %, total 1045
        Map<String, Object> order = Legacy.order(backend, user, "1001", 3);
        // Status 1 opens the matching view of the order.
        MatchingOrderDetailActivity matching = open(MatchingOrderDetailActivity.class, order, 1);
        // The detail screens show the amount with one decimal, "¥1045.0", while the form shows
        // two.
        waitUntil(() -> text(matching, R.id.tvPay).equals("¥1045.0"));
        // A non-empty timer shows that the matching countdown has started.
        waitUntil(() -> !text(matching, R.id.tvTimer).isEmpty());
        assertEquals("卡特320挖掘机", text(matching, R.id.tvDeviceType));
        matching.findViewById(R.id.btnCancel).performClick();
        // The cancel button asks first, and the latest dialog is that question.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确认取消
        waitUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled detail is started 800 ms after the toast.
        pass(800);
        Intent cancelled = started(matching, OrderDetailActivity.class);
        // The cancel reached the backend: the order's status is now 5.
        assertEquals(5, order.get("orderStatus"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, cancelled).setup().get();
        // The detail page shows a cancel by the user as the "订单" line above the reason.
        waitUntil(() -> text(detail, R.id.tvOrderStatus).equals("订单\n用户主动取消匹配"));
        // The dedicated cancel screen shows the same reason without the leading line.
        UserCancelOrderDetailActivity userCancel = open(UserCancelOrderDetailActivity.class, order, 5);
        waitUntil(() -> text(userCancel, R.id.tvOrderStatus).equals("用户主动取消匹配"));

        // matched by a provider, waiting for payment
        Map<String, Object> matched = Legacy.order(backend, user, "1001", 3);
        // Assigns provider p2001 to the new order and sets its status to 6, waiting for payment.
        Legacy.take(matched, "p2001", 6);
        OrderDetailActivity pay = open(OrderDetailActivity.class, matched, 6);
        waitUntil(() -> text(pay, R.id.tvOrderStatus).startsWith("待付款"));
        assertEquals("王师傅", text(pay, R.id.tvBusinessName));
        assertEquals("¥1045.0", text(pay, R.id.tvPay));
        pay.findViewById(R.id.btnPay).performClick();
        Intent checkout = started(pay, CheckoutActivity.class);
        // Checkout receives the order's id under intent_extra_id.
        assertEquals(matched.get("orderId"), checkout.getStringExtra("intent_extra_id"));
        // The pay click came less than a second earlier, so the provider click waits it out.
        realSecond();
        pay.findViewById(R.id.tvCollect).performClick();
        ServiceHomepageActivity provider = Robolectric.buildActivity(ServiceHomepageActivity.class,
                started(pay, ServiceHomepageActivity.class)).setup().get();
        waitUntil(() -> text(provider, R.id.tvDeviceType).equals("驾驶设备:卡特320挖掘机"));
        provider.findViewById(R.id.ivCer).performClick();
        // The certificate picture opens with the provider's licence path as its uri extra.
        assertEquals("/provider/p2001/licence.png", started(provider, ShowPictureActivity.class).getStringExtra("uri"));

        // under way: the worked time is billed by the minute; the push "订单结算中" opens the settlement
        matched.put("orderStatus", 3);
        // The worked time is 3601 seconds, which bills as 61 minutes at 300 per hour, that is 5
        // per minute: 61 x 5 = 305.
        matched.put("actualWorkHours", 3601);
        // paytime and the trade record's createTime are epoch seconds, as the other times here
        // are.
        matched.put("paytime", System.currentTimeMillis() / 1000);
        matched.put("tradeRecord", java.util.Collections.singletonMap("createTime", System.currentTimeMillis() / 1000));
        OrderDetailActivity underway = open(OrderDetailActivity.class, matched, 3);
        waitUntil(() -> text(underway, R.id.tvHasUsedMoney).equals("¥305.00"));
        // The status push is sent on the EventBus tag "orderStatus". The under-way screen answers
        // it by starting the settlement screen.
        EventBus.getDefault().post("订单结算中", "orderStatus");
        EstimateOrderDetailActivity estimate = Robolectric.buildActivity(EstimateOrderDetailActivity.class,
                started(underway, EstimateOrderDetailActivity.class)).setup().get();
        waitUntil(() -> text(estimate, R.id.tvHasUsedMoney).equals("305.00"));
        // The settlement shows the amount paid, 1045.0, next to the 305.00 used.
        assertEquals("1045.0", text(estimate, R.id.tvPayMoney));
    }

    /** The provider's photos tapped before its info came still open their pictures once it has come. */
    @Test
    public void providerPhotosTappedBeforeTheInfoCameOpenAfterIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceHomepageActivity.class)
                .putExtra("intent_extra_user_id", "p2001").putExtra("intent_extra_name", "王师傅");
        TestScheduler held = new TestScheduler();
        // Work on the io scheduler is queued on the TestScheduler, so the provider info does not
        // arrive until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held); // the provider info waits until the test lets it go
        ServiceHomepageActivity provider;
        try {
            provider = Robolectric.buildActivity(ServiceHomepageActivity.class, intent).setup().get();
            provider.findViewById(R.id.ivCer).performClick();
            // Both photos are tapped while the provider info is still held.
            provider.findViewById(R.id.ivDevice).performClick();
        } finally {
            // The handler is reset in finally so other tests get the normal io scheduler. Work
            // already queued on the held scheduler stays there.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Drains every intent that the early taps started, so the checks below see only intents
        // started after the info came.
        while (shadowOf(provider).getNextStartedActivity() != null) {
            // a tap before the info came opens the picture screen without a picture
        }
        // Runs the held provider request, and the screen fills in its info.
        held.triggerActions();
        waitUntil(() -> text(provider, R.id.tvDeviceType).equals("驾驶设备:卡特320挖掘机"));
        // The early taps fell in the current second, so the next tap waits it out.
        realSecond();
        provider.findViewById(R.id.ivCer).performClick();
        assertEquals("/provider/p2001/licence.png", started(provider, ShowPictureActivity.class).getStringExtra("uri"));
        provider.findViewById(R.id.ivDevice).performClick();
        // The device photo gets its own picture path, in the same way as the licence.
        assertEquals("/provider/p2001/device.png", started(provider, ShowPictureActivity.class).getStringExtra("uri"));
    }

    /** The detail, while shown, is relaunched for another order: it shows that order and drops the first one's countdown. */
    @Test
    public void detailRelaunchedForAnotherOrderShowsThatOrder() {
        // Two orders by the same provider. The first waits for payment with status 6, the second
        // for the contract with status 30.
        Map<String, Object> paying = Legacy.order(backend, user, "1001", 3);
        Legacy.take(paying, "p2001", 6);
        Map<String, Object> signing = Legacy.order(backend, user, "1001", 3);
        Legacy.take(signing, "p2001", 30);
        // The controller is kept, not just the activity, so that a new intent can be delivered to
        // the same instance.
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                        .putExtra("orderId", (String) paying.get("orderId")).putExtra("orderStatus", 6)).setup();
        waitUntil(() -> text(detail.get(), R.id.tvOrderStatus).startsWith("待付款"));
        // Delivers the second order to the running screen through newIntent, the path a relaunch
        // of a shown screen takes.
        detail.newIntent(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderId", (String) signing.get("orderId")).putExtra("orderStatus", 30));
        waitUntil(() -> "待签合同".equals(text(detail.get(), R.id.tvOrderStatus)));
        // Waiting a real second gives the first order's countdown time to write its own status
        // over the text if it were still running.
        realSecond(); // the first order's countdown would have ticked by now
        pass(100);
        assertEquals("待签合同", text(detail.get(), R.id.tvOrderStatus));
        // The order id field confirms the screen now shows the second order.
        assertEquals(signing.get("orderId"), text(detail.get(), R.id.tvOrderId));
    }

    /** The matching countdown runs out: the screen says so and the detail shows the stand-in's cancel. */
    @Test
    public void matchingTimesOut() {
        Map<String, Object> order = Legacy.order(backend, user, "1001", 3);
        // The match timeout is one second ahead, in epoch seconds, so the countdown runs out
        // almost at once.
        order.put("matchTimeout", System.currentTimeMillis() / 1000 + 1);
        MatchingOrderDetailActivity matching = open(MatchingOrderDetailActivity.class, order, 1);
        // peek leaves the started intent in place, so that started can still take it below.
        waitUntil(() -> shadowOf(matching).peekNextStartedActivity() != null);
        assertEquals("订单已超时取消！", ShadowToast.getTextOfLatestToast());
        Intent detail = started(matching, OrderDetailActivity.class);
        // The screen passes status 5 to the detail it starts.
        assertEquals(5, detail.getIntExtra("orderStatus", 0));
        OrderDetailActivity cancelled = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitUntil(() -> text(cancelled, R.id.tvOrderStatus).equals("订单\n暂无人接单，订单自动取消"));
    }

    /** A goods attribute with a single value shows that value on the matching screen, which goes on counting down. */
    @Test
    public void matchingShowsAnAttributeWithOneValue() {
        Map<String, Object> order = Legacy.order(backend, user, "1001", 3);
        // goodsDesc is a JSON string holding one attribute with a title, a unit and a single
        // value, 1.2.
        order.put("orderGoodsRespList", Collections.singletonList(Collections.singletonMap("goodsDesc",
                "[{\"attrTitle\":\"斗容\",\"attrUnit\":\"m³\",\"attrValueList\":[{\"attrValue\":\"1.2\"}]}]")));
        MatchingOrderDetailActivity matching = open(MatchingOrderDetailActivity.class, order, 1);
        // A non-empty timer shows that the countdown still runs once the attribute has been shown.
        waitUntil(() -> !text(matching, R.id.tvTimer).isEmpty());
        RecyclerView rows = matching.findViewById(R.id.rvAttr);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // The first attribute row shows the single value itself.
        assertEquals("1.2", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDeviceAttr)).getText().toString());
    }

    /** The address checks of the form: real-name auth first, then the wallet. */
    @Test
    public void addressNeedsAuthAndWallet() {
        // Auth is switched off before hosting, so the form starts with the user not yet
        // authenticated.
        AccountManager.getDefault().setPersonalAuthState(0);
        FragmentActivity host = host(new MainFragment(), "/order/transport/fee");
        host.findViewById(R.id.lease_merchine_project_address).performClick();
        AlertDialog auth = (AlertDialog) ShadowDialog.getLatestDialog();
        // The address click stops at the real-name question, and no map is opened.
        assertEquals("您还未实名认证，是否现在去认证？", ((TextView) auth.findViewById(android.R.id.message)).getText().toString());
        auth.dismiss();
        AccountManager.getDefault().setPersonalAuthState(1);
        // The earlier address click fell within the same second, so the click is delayed to count.
        realSecond();
        host.findViewById(R.id.lease_merchine_project_address).performClick();
        shadowOf(host).getNextStartedActivity(); // the map opens once the checks pass
        ((EditText) host.findViewById(R.id.lease_merchine_hours)).setText("301");
        assertEquals("300", text(host, R.id.lease_merchine_hours));
        assertEquals("超过最长使用时长", ShadowToast.getTextOfLatestToast());
    }

    /** The order breakdown screen as the form starts it, priced from its extras; 确认 creates the order. */
    @Test
    public void orderBreakdownCreatesTheOrder() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OrderProtocol order = new OrderProtocol();
        order.addOrderAddressReq = new OrderProtocol.OrderAddress();
        order.addOrderAddressReq.fullAddress = "四川省成都市高新区天府大道中段1268号";
        // Entry is tomorrow and exit a day later, both in epoch seconds.
        order.rentStartTime = System.currentTimeMillis() / 1000 + 86400;
        order.rentEndTime = order.rentStartTime + 86400;
        // rentHours is given in seconds, as the backend stores it: 4 hours is 14400.
        order.rentHours = 4 * 3600;
        order.goodsIdList = new ArrayList<>(Collections.singletonList("1002"));
        order.valuationMethodName = "小时";
        order.amountProtocol = new AmountProtocol("935.00", "0", "", "0", "", "50.00", null);
        // Price 200, hours "4", rate 0.1 and transport 50 give the fee row (200 x 4 + 50) x 0.1 =
        // 85.
        MainOrderDetailActivity.Companion.start(from, order, 200.0, "4", 0.1, 50.0);
        MainOrderDetailActivity detail = Robolectric.buildActivity(MainOrderDetailActivity.class,
                started(from, MainOrderDetailActivity.class)).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Row 2 of the breakdown is the fee worked out from the extras.
        assertEquals("¥85.00", ((TextView) rows.getChildAt(2).findViewById(R.id.value)).getText().toString());
        detail.findViewById(R.id.btnDone).performClick();
        // The order request is asynchronous, so the test waits until a screen has been started.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent matching = started(detail, MatchingOrderDetailActivity.class);
        // The stored order carries the amount from amountProtocol, 935.
        assertEquals(935.0, (Double) backend.orders.byId.get(matching.getStringExtra("orderId")).get("orderAmount"), 0);
    }

    /** The lease screen, started with a common address: price with fee and transport; dates are checked. */
    @Test
    public void leaseScreenPricesTheMachine() {
        // Stores a common address for the user and returns it as a map with its addressId.
        Map<String, Object> address = OrderCreation.addAddress(user, "软件园项目", "四川省", "成都市", "高新区", "四川省成都市高新区天府大道中段1268号", 30.548, 104.066);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The lease screen is started with that address's id and its project name.
        LeaseMachineActivity.Companion.startMachineActivity(from, (String) address.get("addressId"), "软件园项目");
        LeaseMachineActivity lease = Robolectric.buildActivity(LeaseMachineActivity.class,
                started(from, LeaseMachineActivity.class)).setup().get();
        DiscreteScrollView machines = lease.findViewById(R.id.pickerView);
        // Pricing needs the machine list, the transport fee and the rate. The wait ends only when
        // all three have arrived.
        waitUntil(() -> machines.getAdapter() != null && machines.getAdapter().getItemCount() > 0
                && !backend.callsTo("/order/transport/fee").isEmpty() && !backend.callsTo("/wallet/rate/fee").isEmpty());
        pass(100);
        // The address field shows the project name, not the full address.
        assertEquals("软件园项目", text(lease, R.id.lease_merchine_project_address));
        swipe(lease.findViewById(R.id.pickerView));
        // 3 hours of 200: lease 600, fee (600 + 50) x 10 % = 65, total 600 + 65 + 50
        ((EditText) lease.findViewById(R.id.lease_merchine_hours)).setText("3");
        // This screen prefixes the total with "￥", unlike the bare figure in the main form.
        assertEquals("￥715.00", text(lease, R.id.tvLeaseSum));
        // 装载机: its first machine, 260 an hour, is priced for the same 3 hours:
        // lease 780, fee (780 + 50) x 10 % = 83, total 780 + 83 + 50
        ((ViewGroup) lease.findViewById(R.id.myoptions_content)).getChildAt(1).performClick();
        waitUntil(() -> "￥913.00".equals(text(lease, R.id.tvLeaseSum)));
        lease.findViewById(R.id.lease_merchine_call).performClick();
        // The dates are still empty, so 呼叫 stops at the entry time.
        assertEquals("请选择入场时间", ShadowToast.getTextOfLatestToast());

        // entry five days ahead (as the entry picker fills it): the exit picker opens on that day, not on tomorrow
        String entry = java.time.LocalDate.now().plusDays(5).toString();
        ((TextView) lease.findViewById(R.id.tvLeaseStartTime)).setText(entry);
        lease.findViewById(R.id.tvLeaseEndTime).performClick();
        // The date dialog's button is found by its text "确定", since the test holds no id for it.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The exit picker opened on the entry day, so confirming it at once copies that day.
        assertEquals(entry, text(lease, R.id.tvLeaseEndTime));
    }

    /** The wallet's more-options popup opens and leads to the bank cards. */
    @Test
    public void moreOptionPopupOpensBankCards() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new MoreOptionPopup(from).showPopupWindow();
        // The popup is read back from the application shadow, which records the latest popup
        // window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tvBankCardEntry).performClick();
        // The bank card screen is told it was entered from here with enterFrom 1.
        assertEquals(1, started(from, BankCardActivity.class).getIntExtra("enterFrom", 0));
    }

    /** The machine form of the older version: a lease by hours, its amount asked of the server, 呼叫 with the hours in seconds. */
    @Test
    public void mechanicalFormLeasesByTheHour() {
        // Seeds the data the machine form needs, among it the lease type info.
        OrderCreation.seed();
        // The machine form also needs the lease type info before it can be used.
        FragmentActivity host = host(new MechanicalFragment(), "/order/transport/fee", "/order/typeInfo");
        host.findViewById(R.id.mechanicalLeaseView).findViewById(R.id.tvLeaseStartTime).performClick(); // the lease by hours' dates
        shadowOf(host).receiveResult(started(host, CalendarActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("first_select_day", day(1)).putExtra("last_select_day", day(3)));
        // two days of at most 10 hours fill in the longest length; the amount is asked for the first machine
        assertEquals("20", text(host, R.id.leaseLength));
        waitUntil(() -> !backend.callsTo("/app/v1/order/amountCal").isEmpty());
        // The first amount request's first item describes the first machine's lease.
        com.google.gson.JsonObject item = backend.callsTo("/app/v1/order/amountCal").get(0).json.getAsJsonArray("items").get(0).getAsJsonObject();
        // Goods id, quantity and type are joined into one string so a single assert checks all
        // three: 1001, 20.0 and type 0.
        assertEquals("1001/20.0/0", item.get("goodsId").getAsString() + "/" + item.get("quantity").getAsDouble() + "/" + item.get("type").getAsInt());

        host.findViewById(R.id.lease_merchine_call).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        pickAddress(host);
        Map<String, Object> order = call(host);
        // 20 hours is stored as 72000 seconds.
        assertEquals(20 * 3600L, order.get("rentHours"));
        // lease 6000, fee (6000 + 50) x 10 %, transport 50
        assertEquals(6655.0, (Double) order.get("orderAmount"), 0);
    }

    /** A lease by hours with its length cleared, or a machine team taken down to no shifts, is refused and no order goes out. */
    @Test
    public void mechanicalFormRefusesALeaseWithoutLength() {
        OrderCreation.seed();
        FragmentActivity host = host(new MechanicalFragment(), "/order/transport/fee", "/order/typeInfo");
        // The lease view holds the mode choice as its child 0 and the machine-team part as its
        // child 2.
        ViewGroup lease = host.findViewById(R.id.mechanicalLeaseView);
        lease.findViewById(R.id.tvLeaseStartTime).performClick(); // the lease by hours' dates
        shadowOf(host).receiveResult(started(host, CalendarActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("first_select_day", day(1)).putExtra("last_select_day", day(3)));
        waitUntil(() -> !backend.callsTo("/app/v1/order/amountCal").isEmpty());
        pickAddress(host);

        // by hours: the user clears the 20 hours the dates filled in
        ((EditText) host.findViewById(R.id.leaseLength)).setText("");
        realSecond();
        host.findViewById(R.id.lease_merchine_call).performClick();
        assertEquals("请输入使用时长", ShadowToast.getTextOfLatestToast());
        // The real second and the 100 ms give a late order request time to be recorded before the
        // check.
        realSecond();
        pass(100);
        assertTrue("lease by hours", backend.callsTo("/order/add").isEmpty());

        // 机队承包: two days give 2.0 shifts, taken down half a shift at a time to none
        ((RadioButton) ((ViewGroup) lease.getChildAt(0)).getChildAt(1)).performClick();
        View team = lease.getChildAt(2);
        team.findViewById(R.id.tvLeaseStartTime).performClick();
        shadowOf(host).receiveResult(started(host, CalendarActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("first_select_day", day(1)).putExtra("last_select_day", day(3)));
        // Two days give 2.0 shifts.
        assertEquals("2.0", ((TextView) team.findViewById(R.id.leaseLength)).getText().toString());
        // Four taps of half a shift each: 2.0, 1.5, 1.0, 0.5, 0.0.
        for (int i = 0; i < 4; i++) {
            pass(1100); // the buttons take one tap a second
            team.findViewById(R.id.ivSubtract).performClick();
        }
        assertEquals("0.0", ((TextView) team.findViewById(R.id.leaseLength)).getText().toString());
        realSecond();
        host.findViewById(R.id.lease_merchine_call).performClick();
        assertEquals("请输入使用时长", ShadowToast.getTextOfLatestToast());
        realSecond();
        pass(100);
        assertTrue("machine team", backend.callsTo("/order/add").isEmpty());
    }

    /** When the lease types' info cannot be loaded, the machine form says so. */
    @Test
    public void mechanicalFormReportsTypeInfoItCouldNotLoad() {
        OrderCreation.seed();
        // With the type info cleared, the request that fails is the one the form loads at start.
        OrderCreation.typeInfo.clear(); // no lease type info for 成都: the stand-in answers "该城市暂未开通服务"
        try {
            // host still returns, because "/order/typeInfo" is recorded as called even when its
            // answer is an error.
            host(new MechanicalFragment(), "/order/transport/fee", "/order/typeInfo");
            waitUntil(() -> ShadowToast.showedToast("该城市暂未开通服务"));
        } finally {
            // Reseeding in finally restores the type info whether or not the toast appeared.
            OrderCreation.seed();
        }
    }

    /** The machine-team part tells the length it shows; a cleared form sends no old dates and the first price. */
    @Test
    public void machineTeamTellsTheShownLengthAndClearingDropsOldDatesAndPrice() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The team view is built on its own, outside any form, and is driven through its public
        // methods.
        MachineTeamView team = new MachineTeamView(from);
        java.util.List<Float> told = new ArrayList<>();
        // The listener records each length the view reports. The other callbacks are not needed
        // here.
        team.setListener(new MachineTeamView.MachineTeamListener() {
            public void onSelectDateClick() {
            }

            public void onTeamHelperClick() {
            }

            public void onOrderDetailClick() {
            }

            public void onLeaseTimeLengthChange(float value) {
                told.add(value);
            }
        });
        // Entry tomorrow and exit two days later give 2.0 shifts.
        team.setSelectDate(day(1), day(3));
        TextView length = team.findViewById(R.id.leaseLength);
        // Passing 1100 ms opens the one-tap-per-second window before the first button.
        pass(1100);
        team.findViewById(R.id.ivSubtract).performClick();
        // Each check compares the shown length with the last reported one, so it holds whether or
        // not the tap changed the length.
        assertEquals(Float.parseFloat(length.getText().toString()), told.get(told.size() - 1), 0);
        team.findViewById(R.id.ivPlus).performClick();
        assertEquals(Float.parseFloat(length.getText().toString()), told.get(told.size() - 1), 0);
        // cleanUi empties the dates that getValue returns under the start and end keys.
        team.cleanUi();
        assertEquals("", team.getValue().get(MechanicalLeaseView.KEY_LEASE_START_DATE));
        assertEquals("", team.getValue().get(MechanicalLeaseView.KEY_LEASE_END_DATE));

        // customer price: the second price chosen, then the form cleared: the first price is the one sent
        MechanicalCustomerPriceView price = new MechanicalCustomerPriceView(from);
        java.util.List<CustomerPriceModel> options = new ArrayList<>();
        // Three options, 300, 350 and 0. The 0 entry is the custom price.
        for (int p : new int[]{300, 350, 0}) {
            CustomerPriceModel option = new CustomerPriceModel();
            option.setPrice(p);
            option.setCustom(p == 0);
            options.add(option);
        }
        // The first price starts selected. cleanUi goes back to this one.
        options.get(0).setSelected(true);
        // The price view becomes the activity's content so that its list is laid out and its
        // holders exist.
        from.setContentView(price);
        price.setData(options);
        RecyclerView grid = price.findViewById(R.id.recyclerView);
        // The second option's holder appears only after layout, so the test waits for it.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(350, price.getValue().get(MechanicalLeaseView.KEY_CS_PRICE));
        price.cleanUi();
        // After cleanUi the first price is sent again, not the 350 that was picked.
        assertEquals(300, price.getValue().get(MechanicalLeaseView.KEY_CS_PRICE));
    }

    /** The materials form: a material of the older category tree, a quantity priced by the server, the arrival day, 呼叫. */
    @Test
    public void materialsFormOrdersAQuantity() {
        // The materials form needs no path beyond the three that host always awaits.
        FragmentActivity host = host(new MaterialsFragment());
        // The first material costs 15 per 根.
        waitUntil(() -> "15.00元/根".equals(text(host, R.id.tvPrice)));
        EditText quantity = host.findViewById(R.id.lease_merchine_hours);
        // A leading zero is dropped with a toast: "05" becomes "5".
        quantity.setText("05");
        assertEquals("使用时长不能以0开头", ShadowToast.getTextOfLatestToast());
        assertEquals("5", quantity.getText().toString());
        host.findViewById(R.id.ivPlus).performClick();
        // 6 x 15, fee (90 + 50) x 10 %, transport 50
        waitUntil(() -> "154.00".equals(text(host, R.id.tvLeaseSum)));

        host.findViewById(R.id.llInTime).performClick();
        // An arrival has one day, so only first_select_day is returned.
        shadowOf(host).receiveResult(started(host, CalendarActivity.class), Activity.RESULT_OK, new Intent().putExtra("first_select_day", day(1)));
        pickAddress(host);
        Map<String, Object> order = call(host);
        assertEquals("Φ48脚手架钢管", order.get("orderName"));
        // For materials, rentHours holds the quantity, 6, not a time in seconds.
        assertEquals(6L, order.get("rentHours"));
        // The stored order carries topCategoryId 3.
        assertEquals(3, order.get("topCategoryId"));
        assertEquals(154.0, (Double) order.get("orderAmount"), 0); // the amount the form showed

        // the form is cleared for the next order, its address with it: a second 呼叫 asks for the address again
        assertEquals("", text(host, R.id.lease_merchine_project_address));
        realSecond();
        host.findViewById(R.id.lease_merchine_call).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
    }

    /** A provider's chat message arrives while the older form is shown: the popup names the sender and opens the chat. */
    @Test
    public void newMessagePopupNamesTheSenderAndOpensTheChat() {
        // The chat screens need the chat permission set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CHAT_PERMISSIONS);
        // Setting up the splash screen starts the chat client for a user who agreed before.
        Robolectric.buildActivity(SplashActivity.class).setup(); // the start of a user who agreed before: the chat client starts
        MainFragment form = new MainFragment();
        FragmentActivity host = host(form, "/order/transport/fee");
        EMClient chat = EMClient.getInstance();
        // The test signs out of chat, signs in as provider up2001 and sends to "u" plus the user's
        // id, acting as that provider.
        chat.logout(true, null);
        chat.login("up2001", "pw2001", NO_CALLBACK); // the provider, on its own phone
        EMMessage message = EMMessage.createTxtSendMessage("明早八点进场", "u" + user.id);
        // The sender's name travels as the "username" attribute, which the popup shows.
        message.setAttribute("username", "王师傅");
        chat.chatManager().sendMessage(message);
        chat.logout(true, null);
        // Signing back in as the user is when the sent message arrives.
        chat.login("u" + user.id, user.id, NO_CALLBACK); // the app signs in to chat: the message arrives
        // The popup exists and is showing only once the message has been handled.
        waitUntil(() -> form.getNewMessagePopup() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("王师傅", ((TextView) form.getNewMessagePopup().getContentView().findViewById(R.id.tvNewMsgNickName)).getText().toString());
        // A tap on the popup opens the chat with the sender, up2001, as the conversation's userId.
        form.getNewMessagePopup().getContentView().performClick();
        assertEquals("up2001", started(host, ChatActivity.class).getBundleExtra("conversation").getString("userId"));

        // a later message while another screen is in front: the popup shows over that screen
        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        chat.logout(true, null);
        chat.login("up2001", "pw2001", NO_CALLBACK);
        EMMessage later = EMMessage.createTxtSendMessage("已到场", "u" + user.id);
        later.setAttribute("username", "王师傅");
        chat.chatManager().sendMessage(later);
        chat.logout(true, null);
        chat.login("u" + user.id, user.id, NO_CALLBACK);
        // The later popup is built on the activity in front, which is why its content's context is
        // the new one.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext() == next);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** An order under way: call and chat with its provider, watch the live; an order waiting for the contract: sign. */
    @Test
    public void detailReachesTheProviderTheLiveAndTheContract() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CHAT_PERMISSIONS);
        // The call button needs CALL_PHONE to dial straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Map<String, Object> order = Legacy.order(backend, user, "1001", 3);
        // The order is taken by p2001 with status 3, under way.
        Legacy.take(order, "p2001", 3);
        order.put("paytime", System.currentTimeMillis() / 1000);
        order.put("tradeRecord", Collections.singletonMap("createTime", System.currentTimeMillis() / 1000));
        // the provider goes live on its own phone
        EMClient chat = EMClient.getInstance();
        chat.logout(true, null);
        chat.login("up2001", "pw2001", NO_CALLBACK);
        // A one-slot array lets the callback store the conference, since a lambda or inner class
        // may only capture effectively final locals.
        EMConference[] conference = new EMConference[1];
        chat.conferenceManager().createAndJoinConference("live", new EMValueCallBack<EMConference>() {
            public void onSuccess(EMConference value) {
                conference[0] = value;
            }

            public void onError(int code, String error) {
                // A failure to create the conference fails the test.
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> conference[0] != null);
        // The provider is signed out after joining, so the app can use the chat client.
        chat.logout(false, null);
        // Attaches the conference's id to the order, so that the detail can open the live view.
        OrderActions.live(order, conference[0].getConferenceId(), "live");

        OrderDetailActivity detail = open(OrderDetailActivity.class, order, 3);
        waitUntil(() -> "王师傅".equals(text(detail, R.id.tvBusinessName)));
        detail.findViewById(R.id.ivCall).performClick();
        // The call starts a dial intent for the provider's phone number.
        assertEquals("tel:13900002001", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.ivMsg).performClick();
        assertEquals("up2001", started(detail, ChatActivity.class).getBundleExtra("conversation").getString("userId"));
        detail.findViewById(R.id.ivLive).performClick();
        // The live screen is started only after an asynchronous step, so the test waits for it.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(order.get("orderId"), started(detail, LiveActivity.class).getStringExtra("intent_extra_order_id"));

        // Status 30 is the order waiting for the contract.
        order.put("orderStatus", 30);
        OrderDetailActivity contract = open(OrderDetailActivity.class, order, 30);
        waitUntil(() -> "待签合同".equals(text(contract, R.id.tvOrderStatus)));
        contract.findViewById(R.id.btnSign).performClick();
        // The sign button shows its question after an asynchronous step, so the test waits for an
        // AlertDialog that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先进行实名认证", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Confirming leads to the identity screen, which receives the order's id under
        // key_order_id.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        assertEquals(order.get("orderId"), started(contract, IdentityInfoActivity.class).getStringExtra("key_order_id"));
    }

    /**
     * Everything the chat screens ask for, coarse location included, granted together by the chat
     * tests.
     */
    private static final String[] CHAT_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    /**
     * Login callback shared by the chat tests. An error fails the test by throwing, and progress
     * is ignored.
     */
    private static final EMCallBack NO_CALLBACK = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String error) {
            throw new AssertionError(error);
        }

        public void onProgress(int progress, String status) {
        }
    };
}
