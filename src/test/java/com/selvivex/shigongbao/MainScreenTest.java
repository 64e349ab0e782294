/*
 * These tests drive the main screen under Robolectric: the app is launched through the splash,
 * then tabs, the home page, the goods tab, the city picker, deep links and the update dialog are
 * exercised. Screens are read by walking the visible TextViews of a fragment, which is found again
 * through FragmentFactory.create(tag), so lists must be laid out first. That is why the text
 * helpers let a frame pass. setUp reseeds the Home data, clears the factory, logs chat out and
 * grants location. Each test then places a GPS fix or stores a city, and checks the shown texts
 * and the backend's recorded call parameters. Tests that replace a backend route restore the Home
 * routes afterwards.
 */
package com.selvivex.shigongbao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.hyphenate.chat.EMClient;
import com.selvivex.shigongbao.bean.CityBean;
import com.selvivex.shigongbao.bean.CityComparator;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.WebViewActivity;
import com.selvivex.shigongbao.module.login.LoginActivity;
import com.selvivex.shigongbao.module.main.CityPickerActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.main.home.HomeFragment;
import com.selvivex.shigongbao.module.message.MessageActivity;
import com.selvivex.shigongbao.module.order.OrderConfirmActivity;
import com.selvivex.shigongbao.module.main.product.model.GoodsBean;
import com.selvivex.shigongbao.utils.LocalAddressHelper;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Home;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its tabs, the home page, choosing the city, goods by category; a start when logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp") // a tall screen, so whole lists are laid out at once
public class MainScreenTest {
    /**
     * One account number shared by every test; each test registers it anew through
     * Screens.loggedIn.
     */
    private static final String PHONE = "13800138004";
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        // Reseeded before each test, because tests add goods and publish versions that would
        // otherwise leak into the next one.
        Home.seed();
        // The tests read the shown fragment back through create(tag), so the factory is cleared
        // here to make this test's MainActivity get new fragments, not the last test's.
        FragmentFactory.getDefault().clear();
        // Logs chat out, so the start-up sync check has to see a chat login made in this test.
        EMClient.getInstance().logout(true, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's last position (the location stand-in reads it). */
    private void locatedAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Launcher -> splash -> (2.6 s) the main screen, as the app goes. */
    private ActivityController<MainActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2600);
        // Robolectric does not launch the started activity; MainActivity is built from the
        // captured intent, as the app would start it.
        Intent intent = started(splash, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static View fragmentView(String tag) {
        // Runs pending main-thread work, so the fragment transaction has committed before its view
        // is read.
        pass(0);
        return FragmentFactory.getDefault().create(tag).getView();
    }

    /** The texts shown under a view (visible views only), after letting a frame pass so lists lay out. */
    private static List<String> texts(View view) {
        // A 20 ms pass lets RecyclerViews bind their rows; on the tall screen set in @Config,
        // whole lists fit at once.
        pass(20);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are GONE or INVISIBLE are skipped with all their children, so hidden tabs and
        // empty views add no text. A null root gives an empty list.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // Buttons, RadioButtons and EditTexts are TextViews too, so their text is collected.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View withText(View root, String text) {
        // Depth-first; the first view whose text equals the string exactly is returned.
        // contentEquals compares the characters of any CharSequence, spans included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the list row (or chip) that shows the text. */
    private static void click(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void loggedInStartOpensMainWithHomeGoodsForTheLocatedCityAndSyncs() {
        Accounts.User user = Screens.loggedIn(backend, PHONE);
        AccountManager.getDefault().setChatId(""); // this device kept no chat account
        AccountManager.getDefault().setChatPassword("");
        // This push client id is expected to reach the backend once, as the user's machineId.
        AccountManager.getDefault().setGtClientId("gt-client-7");
        locatedAt(30.60, 104.10); // in 成都
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        assertTrue(((RadioButton) main.findViewById(R.id.rbHome)).isChecked());
        View home = fragmentView(FragmentFactory.HOME);
        waitUntil(() -> texts(home).contains("卡特320挖掘机"));
        List<String> shown = texts(home);
        assertTrue(shown.contains("柳工ZL50装载机"));
        assertTrue(shown.contains("300元/小时"));
        assertFalse(shown.contains("三一SY75挖掘机")); // not recommended
        assertFalse(shown.contains("小松PC200挖掘机")); // another city
        assertEquals("0", backend.callsTo("/app/v1/banner").get(0).param("source"));
        // The city code the city lookup gave for the fix; the order form below carries the same
        // code with the name "成都市".
        assertEquals("510100", backend.callsTo("/app/v1/index").get(0).param("cityCode"));
        // The lookup receives the latitude as text, so it is parsed and compared within 1e-6.
        assertEquals(30.60, Double.parseDouble(backend.callsTo("/city/code").get(0).param("lat")), 1e-6);

        // start-up sync: chat account -> chat login with it, user info, push id once, version log
        waitUntil(() -> ("u" + user.id).equals(EMClient.getInstance().getCurrentUser()));
        assertEquals(1, backend.callsTo("/member/account/easemob").size());
        assertEquals(1, backend.callsTo("/member/getPersonalInformation").size());
        waitUntil(() -> "gt-client-7".equals(user.machineId));
        assertTrue(AccountManager.getDefault().isGtIdUploaded());
        assertEquals("20101", backend.callsTo("/app/v1/index/log").get(0).param("version"));
        assertEquals("0", backend.callsTo("/version/get").get(0).param("appType"));
        // Leaving and coming back must not upload the push id again, because the first upload set
        // the isGtIdUploaded flag.
        controller.pause().stop().start();
        pass(100);
        assertEquals(1, backend.callsTo("/member/account/upload/machine-id").size());

        // a product opens the order form with the goods and the city
        click(home, "卡特320挖掘机");
        Intent order = started(main, OrderConfirmActivity.class);
        assertEquals("卡特320挖掘机", ((GoodsBean) order.getParcelableExtra(OrderConfirmActivity.PARAM_GOODS)).getGoodsModel());
        assertEquals("成都市", order.getStringExtra(OrderConfirmActivity.PARAM_CITY_NAME));
        assertEquals("510100", order.getStringExtra(OrderConfirmActivity.PARAM_CITY_CODE));

        // the message icon, once the permissions are given, opens the messages
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // The messages screen opens only after the permissions above are granted; the pass lets
        // the permission check finish.
        home.findViewById(R.id.bar_option).performClick();
        pass(100);
        started(main, MessageActivity.class);

        // pull to refresh asks again
        int before = backend.callsTo("/app/v1/index").size();
        // Adds a goods entry for the same city code, which the next index reply includes.
        Home.addGoods("510100", "1-2-22", "徐工LW500装载机", 280, 2100, 52000, 1, true);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = home.findViewById(R.id.layoutRefresh);
        pull(refresh);
        waitUntil(() -> texts(home).contains("徐工LW500装载机"));
        assertEquals(before + 1, backend.callsTo("/app/v1/index").size());

        // a reload that fails ends the refresh too, so the next pull asks again
        pass(300);
        AtomicBoolean refused = new AtomicBoolean();
        // Every index call now throws an API error; refused records that the failing call was
        // actually made.
        backend.route("GET", "/app/v1/index", call -> {
            refused.set(true);
            throw new Backend.ApiError(1, "服务繁忙");
        });
        try {
            pull(refresh);
            waitUntil(refused::get);
        } finally {
            restoreHomeRoutes();
        }
        // The refused call is counted too, which shows the pull reached the backend.
        assertEquals(before + 2, backend.callsTo("/app/v1/index").size());
        Home.addGoods("510100", "1-2-22", "临工L956F装载机", 250, 1900, 48000, 1, true);
        // The loop pulls again every 300 ms until the new goods show; it proves the failed reload
        // ended the refresh and did not block later pulls.
        waitUntil(() -> {
            pass(300);
            pull(refresh);
            return texts(home).contains("临工L956F装载机");
        });
    }

    /** Puts the stand-in's home routes back after a test replaced one (Home.register is package-private). */
    private void restoreHomeRoutes() {
        try {
            // register is package-private, so it is called by reflection; it puts back all Home
            // routes on this backend, replacing any a test swapped out.
            java.lang.reflect.Method register = Home.class.getDeclaredMethod("register", Backend.class);
            register.setAccessible(true);
            register.invoke(null, backend);
        } catch (ReflectiveOperationException e) {
            // A failed reflective call fails the test, not silently.
            throw new AssertionError(e);
        }
    }

    /** A finger pulling the list down and letting go. */
    private static void pull(View layout) {
        // The events share one down time and step 50 ms apart, so the layout sees a continuous
        // gesture.
        long t = android.os.SystemClock.uptimeMillis();
        // Down at 400, moving to 700 and then 1600, and lifting at 1600: a 1200-pixel drag at x =
        // 100, then the release.
        float[] ys = {400, 700, 1600, 1600};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void locationOutsideTheServiceCitiesFallsBackToChengdu() {
        Screens.loggedIn(backend, PHONE);
        locatedAt(23.13, 113.26); // 广州: no service there
        launch();
        View home = fragmentView(FragmentFactory.HOME);
        waitUntil(() -> texts(home).contains("卡特320挖掘机"));
        // The unserved location ends on the same code, 510100, that the Chengdu tests expect.
        assertEquals("510100", backend.callsTo("/app/v1/index").get(0).param("cityCode"));
    }

    /** A pull on the home list while the city lookup is still under way does nothing; the goods come once the city is known. */
    @Test
    public void pullBeforeTheCityIsKnownWaitsForTheLookup() {
        Screens.loggedIn(backend, PHONE);
        locatedAt(30.60, 104.10);
        HomeFragment fragment = new HomeFragment();
        // Work given to this scheduler waits until triggerActions, so the city lookup can be held
        // at a chosen moment.
        TestScheduler held = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held); // the city lookup waits until the test lets it go
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // A plain FragmentActivity hosts the fragment, so only HomeFragment's own loading
            // runs, without MainActivity's start-up.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            pass(100); // the position is reported; its city lookup is held
            pull(fragment.getView().findViewById(R.id.layoutRefresh));
        } finally {
            // The handler is reset in finally for later code; work already queued on held stays
            // there.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Releases the held city lookup; the goods request follows with the found code.
        held.triggerActions();
        waitUntil(() -> texts(fragment.getView()).contains("卡特320挖掘机"));
        assertEquals("510100", backend.callsTo("/app/v1/index").get(0).param("cityCode"));
    }

    @Test
    public void afterTheSessionEndsTabsGoToLoginAndBackTwiceExits() {
        Screens.loggedIn(backend, PHONE).token = null; // the stand-in no longer knows the stored token
        locatedAt(30.60, 104.10);
        MainActivity main = launch().get();
        waitUntil(() -> !AccountManager.getDefault().isLogin());
        // The first refused call opens the login screen, and the session is cleared.
        started(main, LoginActivity.class);
        pass(100);
        // Drains every start still recorded, so that each tab's check below sees only the login
        // start that the tab caused.
        while (shadowOf(main).getNextStartedActivity() != null || shadowOf(app).getNextStartedActivity() != null) {
            // the other calls that the stand-in refused open the login too
        }
        // Each of these tabs needs a session: the click opens the login screen and falls back to
        // the product tab, whose goods fragment is shown.
        for (int tab : new int[]{R.id.rbTimer, R.id.rbOrder, R.id.rbUser}) {
            main.findViewById(tab).performClick();
            pass(0);
            started(main, LoginActivity.class);
            assertTrue(((RadioButton) main.findViewById(R.id.rbProduct)).isChecked());
            assertTrue(FragmentFactory.getDefault().create(FragmentFactory.GOODS).isVisible());
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // No time passes between the two presses: the first only shows the toast, and the second
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInTabsOpenTheirFragmentsAndTheDeepLinkSwitchesTabOrOpensTheWebPage() {
        Screens.loggedIn(backend, PHONE);
        locatedAt(30.60, 104.10);
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        int[] tabs = {R.id.rbProduct, R.id.rbTimer, R.id.rbOrder, R.id.rbUser};
        // Paired with tabs by index: clicking tabs[i] must show the fragment created for tags[i],
        // with the home fragment hidden.
        String[] tags = {FragmentFactory.GOODS, FragmentFactory.DEVICE, FragmentFactory.ORDER, FragmentFactory.USER_CENTER};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            pass(100);
            Fragment fragment = FragmentFactory.getDefault().create(tags[i]);
            assertTrue(tags[i], fragment.isVisible());
            assertFalse(FragmentFactory.getDefault().create(FragmentFactory.HOME).isVisible());
        }

        // newIntent gives the deep link to the running activity; tabName=order selects the order
        // tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("selvivex://page/main?tabName=order")));
        pass(100);
        assertTrue(((RadioButton) main.findViewById(R.id.rbOrder)).isChecked());
        assertTrue(FragmentFactory.getDefault().create(FragmentFactory.ORDER).isVisible());

        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("selvivex://page/main?realnameUrl=" + Uri.encode("https://sign.example/realname?id=7"))));
        Intent web = started(main, WebViewActivity.class);
        assertEquals("https://sign.example/realname?id=7", web.getStringExtra("url"));
        waitUntil(() -> backend.callsTo("/vais/authority").size() == 2);
    }

    @Test
    public void goodsTabShowsCategoriesAndGoodsOfTheCity() {
        Screens.loggedIn(backend, PHONE);
        // A stored city stands in for location here; no fix is set in this test.
        LocalAddressHelper.INSTANCE.setLastSelectCity(new CityBean("510100", "成都市", "C"));
        MainActivity main = launch().get();
        main.findViewById(R.id.rbProduct).performClick();
        View goods = fragmentView(FragmentFactory.GOODS);
        waitUntil(() -> texts(goods).contains("三一SY75挖掘机"));
        TabLayout tabs = goods.findViewById(R.id.tbFirstTypeMachine);
        // Two first-level categories, one tab each. The first second-level entry, with path
        // 1-2-21, is the one whose goods load first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("机械", tabs.getTabAt(0).getText().toString());
        assertEquals("材料", tabs.getTabAt(1).getText().toString());
        List<String> shown = texts(goods);
        assertTrue(shown.contains("挖掘机"));
        assertTrue(shown.contains("装载机"));
        assertTrue(shown.contains("三一SY75挖掘机"));
        assertFalse(shown.contains("柳工ZL50装载机"));
        assertEquals("1-2-21", backend.callsTo("/app/v1/goods").get(0).param("categoryPath"));
        assertEquals("510100", backend.callsTo("/app/v1/goods").get(0).param("cityCode"));

        // Clicking a second-level category reloads the goods for it, replacing the previous
        // category's goods.
        click(goods, "装载机");
        waitUntil(() -> texts(goods).contains("柳工ZL50装载机"));
        assertFalse(texts(goods).contains("卡特320挖掘机"));

        // The second first-level tab loads its own second level and its goods.
        tabs.getTabAt(1).select();
        waitUntil(() -> texts(goods).contains("脚手架钢管"));
        assertTrue(texts(goods).contains("钢管"));

        click(goods, "脚手架钢管");
        Intent order = started(main, OrderConfirmActivity.class);
        assertEquals("脚手架钢管", ((GoodsBean) order.getParcelableExtra(OrderConfirmActivity.PARAM_GOODS)).getGoodsModel());
        assertEquals("510100", order.getStringExtra(OrderConfirmActivity.PARAM_CITY_CODE));
    }

    /** A tab whose second level comes back without data shows the empty view and none of the tab before's entries. */
    @Test
    public void secondLevelWithoutDataLeavesNoEntriesOfThePreviousTab() {
        Screens.loggedIn(backend, PHONE);
        LocalAddressHelper.INSTANCE.setLastSelectCity(new CityBean("510100", "成都市", "C"));
        MainActivity main = launch().get();
        main.findViewById(R.id.rbProduct).performClick();
        View goods = fragmentView(FragmentFactory.GOODS);
        waitUntil(() -> texts(goods).contains("三一SY75挖掘机"));
        assertTrue(texts(goods).contains("挖掘机"));
        // The category route now returns null, so the reply for the second tab's children has no
        // data.
        backend.route("POST", "/category/get", call -> null); // 材料's children come back without data
        try {
            ((TabLayout) goods.findViewById(R.id.tbFirstTypeMachine)).getTabAt(1).select();
            waitUntil(() -> texts(goods).contains("暂无设备"));
            assertFalse(texts(goods).contains("挖掘机"));
            assertFalse(texts(goods).contains("装载机"));
        } finally {
            restoreHomeRoutes();
        }
    }

    @Test
    public void choosingACityStoresItAndReloadsGoodsThenHome() {
        Screens.loggedIn(backend, PHONE);
        locatedAt(30.60, 104.10);
        MainActivity main = launch().get();
        View home = fragmentView(FragmentFactory.HOME);
        waitUntil(() -> texts(home).contains("卡特320挖掘机"));
        main.findViewById(R.id.rbProduct).performClick();
        View goods = fragmentView(FragmentFactory.GOODS);
        // The goods tab shows the city found from the fix.
        waitUntil(() -> "成都市".contentEquals(((TextView) goods.findViewById(R.id.tvCity)).getText()));

        goods.findViewById(R.id.tvCity).performClick();
        // The picker is started for result; its captured intent is reused below to deliver the
        // result back.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CityPickerActivity.class.getName(), pick.getComponent().getClassName());
        // A saved selection before the picker opens makes 绵阳市 appear under "最近访问".
        LocalAddressHelper.INSTANCE.saveLocalSelectCity(new CityBean("510700", "绵阳市", "M"));
        Activity picker = Robolectric.buildActivity(CityPickerActivity.class, pick).setup().get();
        View list = picker.findViewById(R.id.rvCity);
        waitUntil(() -> texts(list).contains("热门城市"));
        List<String> rows = texts(list);
        // Rows in order: the recent heading, the recent city, the hot heading, then the hot cities
        // in the order checked.
        assertEquals("最近访问", rows.get(0));
        assertEquals("绵阳市", rows.get(1));
        assertEquals("热门城市", rows.get(2));
        assertEquals("成都市", rows.get(3));
        assertEquals("北京市", rows.get(4));
        click(list, "北京市");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen city is saved first in the local selection list, ahead of the earlier 绵阳市.
        assertEquals("北京市", LocalAddressHelper.INSTANCE.getLocalSelectCity().get(0).getName());

        // Hands the picker's result back to MainActivity, which reloads the goods for 北京市.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> texts(goods).contains("小松PC200挖掘机"));
        assertEquals("北京市", ((TextView) goods.findViewById(R.id.tvCity)).getText().toString());
        assertFalse(texts(goods).contains("卡特320挖掘机"));
        // The last selected city becomes the chosen city's code, 110100; the home page reads it
        // next.
        assertEquals("110100", LocalAddressHelper.INSTANCE.getLastSelectCity().getCode());

        // back on the home page the goods follow the stored city
        main.findViewById(R.id.rbHome).performClick();
        // Lets the tab switch and the home reload start before the wait.
        pass(300);
        waitUntil(() -> texts(home).contains("小松PC200挖掘机"));
        assertFalse(texts(home).contains("卡特320挖掘机"));

        // a city whose initial is empty (the field's default) sorts like one without an initial: last
        List<CityBean> cities = new ArrayList<>(Arrays.asList(new CityBean("110100", "北京市", "B"), new CityBean("999999", "新城市", ""), new CityBean("510100", "成都市", "C")));
        // Of the three cities, the one with the empty initial sorts last, after "B" and "C".
        Collections.sort(cities, new CityComparator());
        assertEquals("999999", cities.get(2).getCode());
    }

    @Test
    public void newerVersionOffersTheUpdateDownloadsItAndHandsItToTheInstaller() throws Exception {
        Screens.loggedIn(backend, PHONE);
        locatedAt(30.60, 104.10);
        int installed = com.blankj.utilcode.util.AppUtils.getAppVersionCode();
        byte[] apk = new byte[50_000];
        new java.util.Random(7).nextBytes(apk);
        // One above the installed code, so the version counts as newer. The text holds a backslash
        // followed by n, which the dialog shows as a real line break.
        Home.publishVersion(installed + 1, 0, 0, "1.新增城市\\n2.修复问题", apk);
        MainActivity main = launch().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("1.新增城市\n2.修复问题", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("暂不更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // the file that will arrive is this app's package, signed like the installed one (Robolectric reads no APK)
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/download", "ShiGongBao_c.apk");
        android.content.pm.PackageManager pm = app.getPackageManager();
        // Robolectric reads no APK, so the installed package and the archive at the download path
        // get the same signature and package name for the app's check.
        android.content.pm.Signature key = new android.content.pm.Signature(new byte[]{1, 2, 3});
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new android.content.pm.Signature[]{key};
        android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new android.content.pm.Signature[]{key};
        shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), archive);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download finishes before the unknown-sources request is started; the saved file must
        // equal the served bytes.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(file.toPath())));
        // first the permission to install unknown apps, then (given) the installer
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(pm).setCanRequestPackageInstalls(true);
        // Install permission is granted, then the settings screen returns OK; the app then starts
        // the installer with the downloaded file.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/ShiGongBao_c.apk"));
    }

    @Test
    public void aDownloadThatIsNotThisAppIsNotInstalledAndAForcedUpdateCannotBeDismissed() throws Exception {
        Screens.loggedIn(backend, PHONE);
        locatedAt(30.60, 104.10);
        int installed = com.blankj.utilcode.util.AppUtils.getAppVersionCode();
        // The second argument, installed + 1, makes the dialog forced in this test. The payload is
        // plain text, and no archive info is registered for it.
        Home.publishVersion(installed + 2, installed + 1, 0, "必须更新", "not an apk".getBytes("UTF-8"));
        MainActivity main = launch().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // storage refused first: the forced update stays open for another try
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(10);
        // The permission library's fragment receives a denied result directly, as if the user had
        // refused both permissions.
        main.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});
        pass(100);
        assertEquals("请打开文件读取权限", ShadowToast.getTextOfLatestToast());
        // A forced update stays open after the refusal, so the button can be pressed again.
        assertTrue(dialog.isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Drains every start the activity recorded; none may be the ACTION_VIEW installer.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction())); // the permission requests only, no installer
        }
    }

    @Test
    public void settingsSaysUpToDateWhenTheVersionIsNotNewer() throws Exception {
        Screens.loggedIn(backend, PHONE);
        locatedAt(30.60, 104.10);
        // The published code equals the installed one, so start-up shows no update dialog.
        Home.publishVersion(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), 0, 0, "同一版本", new byte[0]);
        MainActivity main = launch().get();
        waitUntil(() -> !backend.callsTo("/version/get").isEmpty());
        pass(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        main.findViewById(R.id.rbUser).performClick();
        pass(100);
        // Clears earlier starts, so started finds the settings screen opened by tv_setting.
        shadowOf(main).clearNextStartedActivities();
        FragmentFactory.getDefault().create(FragmentFactory.USER_CENTER).getView().findViewById(R.id.tv_setting).performClick();
        Intent intent = started(main, com.selvivex.shigongbao.module.setting.SettingActivity.class);
        Activity settings = Robolectric.buildActivity(com.selvivex.shigongbao.module.setting.SettingActivity.class, intent).setup().get();
        pass(1100);
        settings.findViewById(R.id.stvCheckVersion).performClick();
        // Asking from settings with no newer version only shows this toast.
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
