/*
 * Robolectric tests that drive the order form, the map address picker and the address book against
 * the backend that Screens returns, whose recorded calls and stored orders the asserts read. setUp
 * seeds home and order data and resets the geocoder's places to three fixed points. It also logs
 * the same user in with auth and wallet cleared and fixes 成都 as the last chosen city. Tests that
 * need a fully authorised user call verified first. Each tap that opens a screen is read back with
 * started; the test builds that activity from the recorded intent, acts on it, takes the result it
 * finished with and hands it to the caller through answer. pass and waitUntil sit between steps so
 * that answers arriving after a call are in place before the checks.
 */
package com.selvivex.shigongbao;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol;
import com.hyphenate.easeui.ui.MapActivity;
import com.selvivex.shigongbao.adapter.AddressManagerAdapter;
import com.selvivex.shigongbao.bean.CityBean;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.main.product.model.GoodsBean;
import com.google.gson.Gson;
import com.selvivex.shigongbao.module.address.AddAddressActivity;
import com.selvivex.shigongbao.module.address.AddressManagerActivity;
import com.selvivex.shigongbao.module.address.EditAddressActivity;
import com.selvivex.shigongbao.module.auth.PersonalAuthActivity;
import com.selvivex.shigongbao.module.auth.WalletAuthActivity;
import com.selvivex.shigongbao.module.main.CalendarActivity;
import com.selvivex.shigongbao.module.order.BusinessListActivity;
import com.selvivex.shigongbao.module.order.NewOrderDetailActivity;
import com.selvivex.shigongbao.module.order.OrderConfirmActivity;
import com.selvivex.shigongbao.module.setting.SettingActivity;
import com.selvivex.shigongbao.module.wallet.SignActivity;
import com.selvivex.shigongbao.utils.LocalAddressHelper;
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Home;
import com.selvivex.stubs.backend.OrderActions;
import com.selvivex.stubs.backend.OrderCreation;
import com.selvivex.stubs.backend.Profiles;
import com.sunyuan.calendarlibrary.model.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order form, the map picker, the address book. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderingTest.Places.class)
public class OrderingTest {
    /**
     * Login number for Screens.loggedIn. The same user comes back in every test, so setUp resets
     * its auth status and wallet each time.
     */
    private static final String PHONE = "13800138005";
    /**
     * Equals province, city, area and street of the 天府软件园 place joined with no separators. The
     * tests expect this exact text in the form's address row, in the order's fullAddress and in
     * the map's picked address.
     */
    private static final String PARK = "四川省成都市高新区天府大道中段1268号";
    /**
     * Both fields are reassigned in setUp before every test.
     */
    private Backend backend;
    private Accounts.User user;

    /** The places the device's geocoder knows (the AMap search stand-ins ask android.location.Geocoder). */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Shared by every Geocoder instance because it is static. setUp clears and refills it, so
         * the insertion order set there is the order in which name searches list their matches.
         */
        static final List<Address> places = new ArrayList<>();

        /**
         * Fills only the fields the tests later read back: feature name as the place name, admin
         * area, locality, sublocality, a single address line holding the street, and the
         * coordinates.
         */
        static void add(String name, String province, String city, String area, String street, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName(name);
            a.setAdminArea(province);
            a.setLocality(city);
            a.setSubLocality(area);
            a.setAddressLine(0, street);
            a.setLatitude(lat);
            a.setLongitude(lng);
            places.add(a);
        }

        /**
         * Answers a reverse lookup with the nearest places first, at most max of them. From
         * 30.5485, 104.0665, 天府软件园 is about 70 m away, 环球中心 about 2.4 km and 国贸大厦 over 1500 km, so
         * max 1 gives only 天府软件园.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Sorts a copy so the shared list keeps its insertion order for getFromLocationName.
            List<Address> out = new ArrayList<>(places);
            out.sort(Comparator.comparingDouble(a -> distance(a, lat, lng)));
            // The min keeps subList in range when max exceeds the three places; max 0 gives an
            // empty list.
            return out.subList(0, Math.min(max, out.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            List<Address> out = new ArrayList<>();
            for (Address a : places) {
                if (a.getFeatureName().contains(name) && out.size() < max) out.add(a); // the map's searches ask no bounds
            }
            return out;
        }

        /**
         * Location.distanceBetween writes the distance in metres into the first slot of the array;
         * only that slot is read.
         */
        private static float distance(Address a, double lat, double lng) {
            float[] d = new float[1];
            Location.distanceBetween(lat, lng, a.getLatitude(), a.getLongitude(), d);
            return d[0];
        }
    }

    /**
     * Runs before each test. Seeding and the place list come before the login, and the login comes
     * before the auth and wallet reset, which needs user.id.
     */
    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        Home.seed();
        OrderCreation.seed();
        FragmentFactory.getDefault().clear();
        Places.places.clear();
        Places.add("天府软件园", "四川省", "成都市", "高新区", "天府大道中段1268号", 30.5480, 104.0660);
        Places.add("环球中心", "四川省", "成都市", "高新区", "天府大道北段1700号", 30.5700, 104.0640);
        Places.add("国贸大厦", "北京市", "北京市", "朝阳区", "建国门外大街1号", 39.9090, 116.4590);
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front; tests that need a position set it with
        // locatedAt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        user = Screens.loggedIn(backend, PHONE);
        user.authStatus = 0; // the stand-in outlives a test: no auth, no wallet
        // With authStatus 0 and no wallet entry the user fails the first address check, which is
        // where addressChecksRunInTheCodesOrderAndEachFailureShowsItsDialog begins.
        Profiles.get().thirdPlatformUsers.remove(user.id);
        // Matches the city name and code that orderForm puts in the form's intent.
        LocalAddressHelper.INSTANCE.setLastSelectCity(new CityBean("510100", "成都市", "C"));
    }

    /** A user who passed real-name auth and opened and signed the wallet. */
    private void verified() {
        // The address-check test shows the form wants each of these before the map opens. With
        // auth and an authorised wallet but no contract number it still asks to sign.
        user.authStatus = 1;
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("authStatus", 1);
        wallet.put("contractNo", "HT2026001");
        Profiles.get().thirdPlatformUsers.put(user.id, wallet);
    }

    /**
     * The order form as a product on the home page opens it (MainScreenTest follows the launcher to that tap):
     * the goods as the stand-in lists them, in 成都; once the form's data has loaded.
     */
    private OrderConfirmActivity orderForm(String goodsId) {
        // Set before the activity is built, so a change to user.authStatus reaches the form only
        // through the next orderForm call, as in the address-check loop.
        AccountManager.getDefault().setPersonalAuthState(user.authStatus); // as LoginManager keeps it from the login
        // The Gson round trip turns whatever Home.goods holds for the id into a GoodsBean by field
        // names, giving each form its own copy.
        GoodsBean goods = new Gson().fromJson(new Gson().toJson(Home.goods.get(goodsId)), GoodsBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra(OrderConfirmActivity.PARAM_GOODS, goods)
                .putExtra(OrderConfirmActivity.PARAM_CITY_NAME, "成都市")
                .putExtra(OrderConfirmActivity.PARAM_CITY_CODE, "510100");
        OrderConfirmActivity form = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
        // All three loads must have answered before any tap, or the clicks that follow could run
        // against a form that is still missing data.
        waitUntil(() -> kept(form, "orderTypeInfo") && kept(form, "commonAddressList") && kept(form, "userInfo"));
        pass(100);
        return form;
    }

    /** Whether the form keeps the answer of its load in the field (the answer may come after the call is made). */
    private static boolean kept(OrderConfirmActivity form, String field) {
        try {
            java.lang.reflect.Field f = OrderConfirmActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(form) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first, first match wins. A view that is not VISIBLE hides itself and its whole
     * subtree, and the text must match the whole content exactly, so "60200.00" does not match
     * "600.00". Returns null when nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the text shows under the view, after a frame has passed so lists lay out. */
    private static boolean shows(View root, String text) {
        // The frame is passed first, so rows a list has not yet bound can be found.
        pass(20);
        return withText(root, text) != null;
    }

    /**
     * Climbs from the found text view to the nearest ancestor with a click listener, for labels
     * that sit inside a clickable item such as the 自定义 cell. Some ancestor must have a listener.
     */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        pass(100);
    }

    /**
     * Unlike withText this ignores visibility. It collects, in layout order, every enabled
     * TextView with a click listener, which the calendar test takes as the selectable days, so
     * index 0 and 2 are the first and third such day.
     */
    private static List<TextView> enabledDays(View root, List<TextView> out) {
        if (root instanceof TextView && root.isEnabled() && root.hasOnClickListeners()) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) enabledDays(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /** The result a picker screen finished with. */
    private static Intent result(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /**
     * Delivers the data to the screen that started the request as if the picker had returned. The
     * request must be the intent that screen started, then 100 ms pass so the screen handles it.
     */
    private static void answer(Activity from, Intent request, Intent data) {
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, data);
        pass(100);
    }

    /**
     * Casts to the androidx AlertDialog; the map and custom-price steps use their own dialogs and
     * read them as plain Dialog instead.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void timeLeaseOrderWithDatesPriceProviderAddressAndTipsOpensItsDetail() {
        verified();
        // Coupon CP500 takes 500 off and needs an amount over 3000, which the hours priced below
        // reach.
        OrderCreation.addCoupon(user, "CP500", 500, 3000);
        OrderCreation.addAddress(user, "软件园项目", "四川省", "成都市", "高新区", PARK, 30.548, 104.066);
        // The past order supplies the businessId that is made a favourite and later shows in the
        // business list as 蓉城机械租赁.
        Map<String, Object> past = OrderActions.seed(backend, user, 4);
        Profiles.get().addFavourite(user, (String) past.get("businessId"));
        // This content comes back in the dialog that 呼叫 opens before the order is placed.
        OrderCreation.priceTips.put("1001:0", new Gson().fromJson("{title:'价格说明',content:'按实际使用小时结算'}", Map.class));
        OrderConfirmActivity form = orderForm("1001");

        // the help icon shows the time lease's rule
        form.findViewById(R.id.ivLeaseRule).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("按时租赁规则", ((TextView) pop.getContentView().findViewById(R.id.tvRuleTitle)).getText().toString());

        // dates from the calendar: the first and the third selectable day
        form.findViewById(R.id.tvLeaseStartTime).performClick();
        // started checks the form launched CalendarActivity and returns that intent, which doubles
        // as the request later passed to answer.
        Intent calendarRequest = started(form, CalendarActivity.class);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, calendarRequest).setup().get();
        List<TextView> days = enabledDays(calendar.getWindow().getDecorView(), new ArrayList<>());
        days.get(0).performClick();
        days.get(2).performClick();
        // Time for the calendar to finish after the second tap, since result asserts it is
        // finishing.
        pass(500);
        Intent dates = result(calendar);
        // Kept for the rent start check: the month in CalendarDay counts from 0, so month 0 and
        // day 5 must be stored as -01-05.
        CalendarDay first = (CalendarDay) dates.getSerializableExtra("first_select_day");
        answer(form, calendarRequest, dates);
        // ten hours a day: the length is filled with the maximum and priced by the stand-in
        EditText length = form.findViewById(R.id.leaseLength);
        assertEquals("20", length.getText().toString());
        length.requestFocus();
        length.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD)); // the keyboard gives whole hours only
        // The period key was refused, so the length is still the whole number.
        assertEquals("20", length.getText().toString());
        // 5700.00 sits beside the 200.00 shipping row and the -500.00 coupon row, so the hours
        // themselves come to 6000.00, above the coupon's 3000 threshold.
        waitUntil(() -> form.findViewById(R.id.layoutOrderDesc).getVisibility() == View.VISIBLE
                && shows(form.findViewById(R.id.orderAmountDescRecyclerView), "5700.00"));
        View rows = form.findViewById(R.id.orderAmountDescRecyclerView);
        assertNotNull(withText(rows, "200.00")); // shipping
        assertNotNull(withText(rows, "-500.00")); // coupon over 3000
        // The last amountCal request is checked because the date and length changes may each send
        // one. The request must carry the 20 hours as the first item's quantity.
        Backend.Call calc = backend.callsTo("/app/v1/order/amountCal").get(backend.callsTo("/app/v1/order/amountCal").size() - 1);
        assertEquals(20.0, calc.json.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);

        // a favourite provider
        form.findViewById(R.id.tvSelectBusiness).performClick();
        Intent businessRequest = started(form, BusinessListActivity.class);
        BusinessListActivity business = Robolectric.buildActivity(BusinessListActivity.class, businessRequest).setup().get();
        waitUntil(() -> shows(business.getWindow().getDecorView(), "蓉城机械租赁"));
        business.findViewById(R.id.tv_select).performClick();
        answer(form, businessRequest, result(business));
        assertEquals("蓉城机械租赁", ((TextView) form.findViewById(R.id.businessName)).getText().toString());

        // the address: checks pass, the map picker lists the common address
        form.findViewById(R.id.layoutAddress).performClick();
        Intent mapRequest = started(form, MapActivity.class);
        // The picker is told the form's city, which is what lets it ask when the picked place lies
        // elsewhere.
        assertEquals("成都市", mapRequest.getStringExtra(MapActivity.INTENT_USER_SEL_CITY));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapRequest).setup().get();
        ListView list = map.findViewById(R.id.listView);
        // Row 0 is the common address added above, carrying PARK.
        shadowOf(list).performItemClick(0);
        answer(form, mapRequest, result(map));
        assertEquals(PARK, ((TextView) form.findViewById(R.id.tvProjectAddress)).getText().toString());

        ((EditText) form.findViewById(R.id.etRemark)).setText("请带两名司机");
        // The pay-type row shows for this verified user; laterPay is stored below as payType 1.
        assertEquals(View.VISIBLE, form.findViewById(R.id.llPayType).getVisibility());
        form.findViewById(R.id.laterPay).performClick();

        // 呼叫: the price tip first, then the order
        form.findViewById(R.id.createOrder).performClick();
        // The price tip opens on 呼叫 before any order is created; its positive button is what goes
        // on to place the order.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog tip = latestAlert();
        assertEquals("按实际使用小时结算", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls in 100 ms steps until the detail screen is started.
        waitUntil(() -> {
            pass(100); // created, the detail opens after 800 ms
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        Intent detail = started(form, NewOrderDetailActivity.class);
        // The order is looked up in the backend's store by the id passed to the detail screen, so
        // every field below is what the form sent.
        Map<String, Object> order = backend.orders.byId.get(detail.getStringExtra(NewOrderDetailActivity.PARAM_ORDER_ID));
        assertEquals(user.id, order.get("userId"));
        assertEquals(1, order.get("orderStatus"));
        assertEquals("5700.00", order.get("orderAmount"));
        assertEquals("CP500", order.get("couponGainId"));
        assertEquals(1, order.get("payType"));
        assertEquals("请带两名司机", order.get("remark"));
        assertEquals(past.get("businessId"), order.get("businessId"));
        assertEquals(PARK, order.get("fullAddress"));
        assertEquals(String.format("%d-%02d-%02d", first.getYear(), first.getMonth() + 1, first.getDay()), order.get("rentStartDate"));
        // Placing the order uses up CP500, leaving the user's coupon list empty.
        assertTrue(OrderCreation.coupons.get(user.id).isEmpty());
        assertTrue(form.isFinishing());
        NewOrderDetailActivity opened = Robolectric.buildActivity(NewOrderDetailActivity.class, detail).setup().get();
        waitUntil(() -> shows(opened.getWindow().getDecorView(), "卡特320挖掘机"));
    }

    @Test
    public void addressChecksRunInTheCodesOrderAndEachFailureShowsItsDialog() {
        // Each row holds the dialog message's start and the screen its positive button opens. The
        // rows follow the order in which the form checks: real-name auth, wallet present, wallet
        // authorised, contract signed.
        Object[][] steps = {
                {"您还未实名认证", PersonalAuthActivity.class},
                {"您尚未开通钱包账户", WalletAuthActivity.class},
                {"您尚未开通钱包账户", WalletAuthActivity.class}, // opened, not authorised
                {"您尚未签约电子钱包", SignActivity.class},
        };
        // One map object is shared by steps 2 and 3: step 2 stores it empty, and step 3 adds
        // authStatus to the same stored entry.
        Map<String, Object> wallet = new LinkedHashMap<>();
        for (int step = 0; step < steps.length; step++) {
            // Each step fixes exactly one condition on top of the previous ones, so the next check
            // in line is the one that fails.
            if (step == 1) user.authStatus = 1;
            if (step == 2) Profiles.get().thirdPlatformUsers.put(user.id, wallet);
            if (step == 3) wallet.put("authStatus", 1);
            // Cleared so each step's form starts with no recorded calls from earlier steps.
            backend.calls.clear();
            OrderConfirmActivity form = orderForm("1001");
            // Waits past the one-second throttle on address-row taps before tapping.
            pass(1100);
            form.findViewById(R.id.layoutAddress).performClick();
            AlertDialog dialog = latestAlert();
            assertTrue("step " + step, dialog != null && dialog.isShowing());
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith((String) steps[step][0]));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            pass(100);
            Intent next = started(form, (Class<? extends Activity>) steps[step][1]);
            // For step 1 the default is true, so the extra must be present and false; for step 2
            // the default is false, so it must be present and true. Steps 0 and 3 do not check it.
            if (step == 1 || step == 2) assertEquals(step == 2, next.getBooleanExtra("intent_extra_is_open_wallet", step != 2));
        }
    }

    @Test
    public void missingAddressOrDateStopsTheOrder() {
        verified();
        OrderCreation.addAddress(user, "软件园项目", "四川省", "成都市", "高新区", PARK, 30.548, 104.066);
        OrderConfirmActivity form = orderForm("1001");
        form.findViewById(R.id.createOrder).performClick();
        // The missing address is reported before the missing date, since this first tap has
        // neither.
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        Intent[] request = new Intent[1];
        MapActivity map = mapFrom(form, request);
        waitUntil(() -> ((ListView) map.findViewById(R.id.listView)).getCount() > 0); // the common addresses
        shadowOf((ListView) map.findViewById(R.id.listView)).performItemClick(0);
        answer(form, request[0], result(map));
        // A second passes between the taps on the order button.
        pass(1100);
        form.findViewById(R.id.createOrder).performClick();
        assertEquals("请选择入场时间", ShadowToast.getTextOfLatestToast());
        pass(1100);
        // Neither the price tip nor the order request was sent, so both checks stop the order
        // before any call is made.
        assertTrue(backend.callsTo("/app/v1/order/priceDesc").isEmpty());
        assertTrue(backend.callsTo("/app/v1/order/add").isEmpty());
    }

    /** The form for a city where the service has not opened says so (its order types fail to load). */
    @Test
    public void orderFormInACityWithoutServiceSaysSo() {
        // Built by hand because orderForm would wait for orderTypeInfo, which stays unset when the
        // order types fail to load for 广州市.
        GoodsBean goods = new Gson().fromJson(new Gson().toJson(Home.goods.get("1001")), GoodsBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra(OrderConfirmActivity.PARAM_GOODS, goods)
                .putExtra(OrderConfirmActivity.PARAM_CITY_NAME, "广州市")
                .putExtra(OrderConfirmActivity.PARAM_CITY_CODE, "440100");
        Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup();
        waitUntil(() -> "该城市暂未开通服务".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A month lease is priced once its start day is chosen, as one month at the month price, and ordered at that amount. */
    @Test
    public void monthLeaseIsPricedFromItsStartDayAndOrdered() {
        verified();
        OrderCreation.addAddress(user, "软件园项目", "四川省", "成都市", "高新区", PARK, 30.548, 104.066);
        OrderConfirmActivity form = orderForm("1001");
        // Switches the lease view to the month tab; the month card is then found through the
        // parent of its price text.
        withText(form.findViewById(R.id.mechanicalLeaseView), "月租").performClick();
        pass(100);
        ViewGroup month = (ViewGroup) withText(form.findViewById(R.id.mechanicalLeaseView), "60000元/月").getParent();
        month.findViewById(R.id.tvLeaseStartTime).performClick();
        Intent calendarRequest = started(form, CalendarActivity.class);
        // Tomorrow is answered straight to the form instead of through the calendar screen, with
        // the month made zero-based to match CalendarDay.
        java.time.LocalDate start = java.time.LocalDate.now().plusDays(1);
        answer(form, calendarRequest, new Intent().putExtra("first_select_day",
                new CalendarDay(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth())));
        // one month of 60000 and the shipping of 200
        waitUntil(() -> shows(form.findViewById(R.id.orderAmountDescRecyclerView), "60200.00"));
        Backend.Call calc = backend.callsTo("/app/v1/order/amountCal").get(0);
        // The first priced item is sent with type 3 for the month lease.
        assertEquals(3, calc.json.getAsJsonArray("items").get(0).getAsJsonObject().get("type").getAsInt());

        Intent[] request = new Intent[1];
        MapActivity map = mapFrom(form, request);
        waitUntil(() -> ((ListView) map.findViewById(R.id.listView)).getCount() > 0); // the common addresses
        shadowOf((ListView) map.findViewById(R.id.listView)).performItemClick(0);
        answer(form, request[0], result(map));
        form.findViewById(R.id.createOrder).performClick();
        waitUntil(() -> {
            pass(100);
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        Map<String, Object> order = backend.orders.byId.get(started(form, NewOrderDetailActivity.class).getStringExtra(NewOrderDetailActivity.PARAM_ORDER_ID));
        assertEquals("60200.00", order.get("orderAmount"));
        // The end date is 30 days after the start, not the same day of the next month.
        assertEquals(start.plusDays(30).toString(), order.get("rentEndDate"));
    }

    @Test
    public void customerPriceBelowTheMinimumIsRefused() {
        verified();
        OrderConfirmActivity form = orderForm("1001");
        withText(form.findViewById(R.id.mechanicalLeaseView), "客户指定单价").performClick();
        pass(100);
        View grid = form.findViewById(R.id.recyclerView);
        // The grid offers the fixed prices 180 and 240; 180 is the floor that the custom price is
        // checked against.
        assertTrue(shows(grid, "180") && shows(grid, "240"));
        click(withText(grid, "自定义"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText price = dialog.findViewById(R.id.editTextNumberDecimal);
        price.setText("150");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals("不能小于最低价格：180", ShadowToast.getTextOfLatestToast());
        // A refused price leaves the dialog open with the typed text, so the next attempt just
        // edits it.
        assertTrue(dialog.isShowing());
        price.setText("260");
        // A second passes between the two taps on the dialog's confirm button.
        pass(1100);
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shows(grid, "260"));
        // The value must be an Integer, since the expected 260 is boxed as one; a Double or String
        // in KEY_CS_PRICE would fail.
        assertEquals(260, ((MechanicalLeaseView) form.findViewById(R.id.mechanicalLeaseView)).getValue().get(MechanicalLeaseView.KEY_CS_PRICE));
    }

    /** The device's last known position, which the location stand-in reports. */
    private static void locatedAt(double lat, double lng) {
        // Set as the GPS provider's last known position, stamped with the current time, on the
        // LocationManager shadow.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Opens the picker from the form's address row and builds it. The request it started is
     * written to request[0] so the caller can later answer the form with it.
     */
    private MapActivity mapFrom(OrderConfirmActivity form, Intent[] request) {
        pass(1100); // clicks on the address row are throttled to one a second
        form.findViewById(R.id.layoutAddress).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        request[0] = started(form, MapActivity.class);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, request[0]).setup().get();
        pass(100);
        return map;
    }

    @Test
    public void mapPicksTheLocatedPlaceFindsATypedNameAndAsksOnAnotherCity() {
        verified();
        OrderConfirmActivity form = orderForm("1001");
        Intent[] request = new Intent[1];

        // located in 成都: the nearby place is chosen; 确定 returns it
        locatedAt(30.5485, 104.0665);
        // After the 1100 ms wait in mapFrom the picker reverse-geocodes this point; the nearest
        // place, 天府软件园, is the one it lists.
        MapActivity map = mapFrom(form, request);
        waitUntil(() -> shows(map.findViewById(R.id.listView), "天府软件园"));
        assertEquals(1, ((ListView) map.findViewById(R.id.listView)).getAdapter().getCount()); // 环球中心 is beyond 1 km
        map.findViewById(R.id.btnSure).performClick();
        Intent picked = result(map);
        // The picked address is the place's province, city, area and street joined, which equals
        // PARK.
        assertEquals(PARK, picked.getStringExtra("address"));
        assertEquals("成都市", picked.getStringExtra("city"));
        assertEquals("高新区", picked.getStringExtra("area"));
        assertEquals(30.548, picked.getDoubleExtra("latitude", 0), 1e-9);

        // typing a name finds the place
        MapActivity search = mapFrom(form, request);
        ((EditText) search.findViewById(R.id.searchView)).setText("环球");
        waitUntil(() -> shows(search.findViewById(R.id.listView), "环球中心"));
        ListView list = search.findViewById(R.id.listView);
        // The last row is taken because the search result comes after any rows already listed.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        assertEquals(30.57, result(search).getDoubleExtra("latitude", 0), 1e-9);

        // located in 北京 while ordering in 成都: 确定 asks, and confirming closes the order form
        locatedAt(39.9091, 116.4591);
        MapActivity far = mapFrom(form, request);
        waitUntil(() -> shows(far.findViewById(R.id.listView), "国贸大厦"));
        far.findViewById(R.id.btnSure).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您已选择:北京市", ((TextView) ask.findViewById(R.id.tvDialogTitle)).getText().toString());
        ask.findViewById(R.id.btnRight).performClick();
        pass(100);
        // Confirming the other city finishes both the picker and the order form.
        assertTrue(far.isFinishing());
        assertTrue(form.isFinishing());
    }

    /** A tip without a point (a bus line, a district) is left out; the other tips still list and pick. */
    @Test
    public void mapLeavesOutATipWithoutAPoint() throws Exception {
        // Built with no intent, so no city or form is involved; the test feeds tips straight into
        // the picker's listener.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Tip's constructor is not public, so reflection builds the two tips.
        Constructor<Tip> tip = Tip.class.getDeclaredConstructor(String.class, String.class, String.class, LatLonPoint.class);
        tip.setAccessible(true);
        List<Tip> tips = new ArrayList<>(Arrays.asList(tip.newInstance("地铁1号线", "四川省成都市", "", null),
                tip.newInstance("环球中心", "四川省成都市高新区", "天府大道北段1700号", new LatLonPoint(30.57, 104.064))));
        map.getInputTipsListener().onGetInputtips(tips, 1000);
        ListView list = map.findViewById(R.id.listView);
        // The tip with a null point is dropped, leaving only 环球中心 as row 0.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(30.57, result(map).getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void addressBookListsAddsEditsAndDeletesAndHidesAddAtFive() {
        for (int i = 1; i <= 3; i++) {
            // The division by 100.0 is floating point, so the latitudes are 30.61, 30.62 and
            // 30.63.
            OrderCreation.addAddress(user, "项目" + i, "四川省", "成都市", "武侯区", "四川省成都市武侯区" + i + "号", 30.6 + i / 100.0, 104.0);
        }
        // The book is reached as a user would, from the settings screen's address row.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_address).performClick();
        ActivityController<AddressManagerActivity> controller =
                Robolectric.buildActivity(AddressManagerActivity.class, started(settings, AddressManagerActivity.class)).setup();
        AddressManagerActivity book = controller.get();
        View rows = book.findViewById(R.id.rvAddress);
        waitUntil(() -> shows(rows, "项目3"));

        // add: the place from the map plus a project name
        RecyclerView list = (RecyclerView) rows;
        // The add row follows the addresses, so it must be scrolled into view before it is laid
        // out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // down to the add row
        assertTrue(shows(rows, "+ 新增地址"));
        withText(rows, "+ 新增地址").performClick();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, started(book, AddAddressActivity.class)).setup().get();
        // save waits for a name and a picked address
        assertFalse(add.findViewById(R.id.btnSave).isEnabled());
        ((EditText) add.findViewById(R.id.etProjectName)).setText("软件园项目");
        // A project name alone is not enough; save enables only once an address has also been
        // picked.
        assertFalse(add.findViewById(R.id.btnSave).isEnabled());
        add.findViewById(R.id.tvAddress).performClick();
        // Time for the address tap to start the map picker before it is read back.
        pass(600);
        Intent mapRequest = started(add, MapActivity.class);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapRequest).setup().get();
        ((EditText) map.findViewById(R.id.searchView)).setText("软件园");
        waitUntil(() -> shows(map.findViewById(R.id.listView), "天府软件园"));
        shadowOf((ListView) map.findViewById(R.id.listView)).performItemClick(0);
        answer(add, mapRequest, result(map));
        assertTrue(add.findViewById(R.id.btnSave).isEnabled());
        add.findViewById(R.id.btnSave).performClick();
        waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> stored = OrderCreation.addresses.get(user.id);
        assertEquals(4, stored.size());
        assertEquals("软件园项目", stored.get(3).get("projectName"));
        // The latitude is stored as the string "30.548" taken from the picked place.
        assertEquals("30.548", stored.get(3).get("latitude"));

        // a fifth: the add row goes
        OrderCreation.addAddress(user, "项目5", "四川省", "成都市", "武侯区", "四川省成都市武侯区5号", 30.65, 104.0);
        // Cycling the book through stop and restart makes it reload its list from the backend,
        // which is how the fifth address appears.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> names(list).contains("项目5"));
        assertEquals(Arrays.asList("项目1", "项目2", "项目3", "软件园项目", "项目5"), names(list));
        // With five addresses the adapter holds no add row, so five is where adding stops.
        assertEquals(5, list.getAdapter().getItemCount()); // no add row

        // edit: rename and save
        list.scrollToPosition(3);
        pass(100);
        // Position 3 is 软件园项目; it is scrolled to first because findViewHolderForAdapterPosition
        // returns null for an unbound row.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_edit).performClick();
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, started(book, EditAddressActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.etProjectName)).setText("软件园二期");
        edit.findViewById(R.id.btnSave).performClick();
        pass(600);
        waitUntil(edit::isFinishing);
        assertEquals("软件园二期", stored.get(3).get("projectName"));

        // delete with confirm
        EditAddressActivity again = Robolectric.buildActivity(EditAddressActivity.class, new Intent(book, EditAddressActivity.class)
                .putExtra(EditAddressActivity.INTENT_ADDRESS, new Gson().fromJson(new Gson().toJson(stored.get(0)),
                        EaseCommonAddressProtocol.class))).setup().get();
        again.findViewById(R.id.tv_page_right_opt).performClick();
        AlertDialog confirm = latestAlert();
        assertEquals("确认删除？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(again::isFinishing);
        // Deleting removes the entry from the backend's list, leaving four.
        assertEquals(4, stored.size());
        assertFalse(stored.stream().anyMatch(a -> "项目1".equals(a.get("projectName"))));
        controller.pause().stop().restart().start().resume();
        // After another reload the list shows the remaining four in their stored order, with the
        // renamed entry in third place.
        waitUntil(() -> names(list).equals(Arrays.asList("项目2", "项目3", "软件园二期", "项目5")));
    }

    /**
     * Reads the adapter's data instead of the views, so rows scrolled out of sight still count.
     * The adapter must be an AddressManagerAdapter whose rows are EaseCommonAddressProtocol.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object row : ((AddressManagerAdapter) list.getAdapter()).getData()) {
            out.add(((EaseCommonAddressProtocol) row).getProjectName());
        }
        return out;
    }
}
