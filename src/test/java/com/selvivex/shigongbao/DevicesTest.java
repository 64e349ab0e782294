/*
 * Robolectric tests drive the device screens of the app against a Backend whose Devices records
 * the tests read and change directly. Each test signs in a fresh user in setUp, then either sets
 * up links in Devices beforehand or creates them through the UI, and opens the device tab through
 * the splash and main screens. Backend answers arrive on the main looper, so every step that waits
 * on the server goes through Screens.waitUntil. The view-tree helpers at the end read visible
 * texts so assertions do not depend on view ids inside list items. Pushes are replayed by handing
 * a payload to PushManager and then running GTPushService by hand.
 */
package com.selvivex.shigongbao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMStreamParam;
import com.hyphenate.media.EMCallSurfaceView;
import com.igexin.sdk.PushManager;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.device.SelectDeviceActivity;
import com.selvivex.shigongbao.module.device.WorkDetailActivity;
import com.selvivex.shigongbao.module.device.WorkRecordActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.order.WatchLiveActivity;
import com.selvivex.shigongbao.service.GTPushService;
import com.selvivex.shigongbao.utils.ChatUtils;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Link a device to its owner, watch it live, its work records. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * An 11-digit number the link form accepts, unlike the 7-digit one in
     * theLinkFormChecksTypeAndPhone.
     */
    private static final String OWNER_PHONE = "13900000022";
    /**
     * Incremented on each setUp, so successive tests sign in with different phone numbers, e.g.
     * 13700001000 and then 13700001001.
     */
    private static int users;

    private Backend backend;
    private Accounts.User user;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        // Clears singletons that survive between tests in the same process, so an earlier test's
        // chat login and cached fragments do not leak into this one.
        ChatUtils.getInstance().logout(true, null);
        FragmentFactory.getDefault().clear();
        user = Screens.loggedIn(backend, "1370000" + (1000 + users++));
    }

    /** From the app's start (splash, main screen) to the device tab with its list loaded. */
    private void openDeviceTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash screen's delay run out so that it has started MainActivity, whose intent
        // is then taken with started().
        pass(2600);
        main = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup().get();
        main.findViewById(R.id.rbTimer).performClick();
        pass(200);
        // The tab asks for the linked-device list once. Waiting for exactly one call confirms that
        // the list was loaded before the test looks at it.
        waitUntil(() -> backend.callsTo("/device/associate/list").size() == 1);
        pass(10);
        // Drops services started so far, so runPushService only sees those queued after the tab
        // opened.
        shadowOf(app).clearStartedServices();
    }

    /** Runs the push service for the last push handed over, as the system does. */
    private void runPushService() {
        Intent intent;
        // Takes started services in order, discarding any that are not GTPushService, until the
        // push service's intent is reached.
        do intent = shadowOf(app).getNextStartedService(); while (!GTPushService.class.getName().equals(intent.getComponent().getClassName()));
        // Creates the service and delivers one start command (flags 0, start id 1), which is what
        // makes it handle the queued push.
        Robolectric.buildService(GTPushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void linkingADeviceThenUnlinkingAndDeletingIt() {
        openDeviceTab();
        // With no linked devices the first-time group shows and the add row stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_first_time).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_add).getVisibility());

        main.findViewById(R.id.tvSelectDevice).performClick();
        Intent select = started(main, SelectDeviceActivity.class);
        SelectDeviceActivity picker = Robolectric.buildActivity(SelectDeviceActivity.class, select).setup().get();
        findText(picker, "装载机").performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the main screen as the activity result for the intent
        // it started.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("装载机", ((TextView) main.findViewById(R.id.tvSelectDevice)).getText().toString());

        ((EditText) main.findViewById(R.id.etContract)).setText(OWNER_PHONE);
        main.findViewById(R.id.btnBindDevice).performClick();
        waitUntil(() -> "设备关联申请已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Finds the link that the bind request created in Devices.byId by this test's user id. The
        // category is filled in from the type chosen in the picker.
        Devices.Link link = Devices.byId.values().stream().filter(l -> l.userId.equals(user.id)).findFirst().get();
        assertEquals("土方机械", link.deviceCategory);
        assertEquals("装载机", link.deviceTag);
        assertEquals(OWNER_PHONE, link.phone);
        waitUntil(() -> texts(main).contains(OWNER_PHONE) && texts(main).contains("装载机"));

        // the owner accepts on the owner's app; the push tells this app
        Devices.confirm(link.associateId, "李师傅");
        // The delivered payload makes the app queue GTPushService, and runPushService then runs it
        // so the list is reloaded.
        PushManager.deliverPayload(app, "{\"type\":16,\"payload\":\"\"}".getBytes(StandardCharsets.UTF_8));
        runPushService();
        waitUntil(() -> texts(main).contains("李师傅"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnWorkRecord).getVisibility());

        // Unlinking goes through the popup menu's item and then the confirm dialog's right button.
        main.findViewById(R.id.iv_unbind_pop).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // Waits until the stored link's status has changed and the owner's name has left the
        // linked list.
        waitUntil(() -> link.status == 3 && !texts(main).contains("李师傅"));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing()); // DeleteDeviceSucPop

        // The unlinked entry appears again under the other tab, where it can be deleted.
        main.findViewById(R.id.rb_not_bind).performClick();
        pass(10);
        assertTrue(texts(main).contains("李师傅"));
        main.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitUntil(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting removes the record from the backend's map entirely.
        assertNull(Devices.byId.get(link.associateId));
    }

    @Test
    public void theLinkFormChecksTypeAndPhone() {
        openDeviceTab();
        // The bind button starts out disabled, yet performClick still reaches its listener, which
        // reports the missing device type.
        assertFalse(main.findViewById(R.id.btnBindDevice).isEnabled());
        ((EditText) main.findViewById(R.id.etContract)).setText(OWNER_PHONE);
        main.findViewById(R.id.btnBindDevice).performClick();
        pass(10);
        assertEquals("请选择关联设备类型", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.tvSelectDevice).performClick();
        Intent select = started(main, SelectDeviceActivity.class);
        SelectDeviceActivity picker = Robolectric.buildActivity(SelectDeviceActivity.class, select).setup().get();
        findText(picker, "装载机").performClick();
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((EditText) main.findViewById(R.id.etContract)).setText("1390000");
        // Waits out the one-tap-a-second throttle; without it the second tap on the bind button
        // would be dropped.
        Screens.nextTap();
        main.findViewById(R.id.btnBindDevice).performClick();
        pass(10);
        assertEquals("手机号输入不合法", ShadowToast.getTextOfLatestToast());
        // Both rejected taps stop before any request to add the link is made.
        assertTrue(backend.callsTo("/device/associate/add").isEmpty());
    }

    @Test
    public void watchingALinkedDeviceLive() {
        String id = Devices.link(user, OWNER_PHONE, "土方机械", "装载机");
        Devices.confirm(id, "李师傅");
        // the owner starts the live on the owner's phone: a conference with its camera stream
        String[] conference = new String[1];
        // Signs in as the owner so that the conference and its stream belong to the owner's
        // account.
        EMClient.getInstance().login("u_owner22", "pw22", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        // The conference id comes back through the callback and is kept in the one-element array
        // for the Devices.live call.
        EMClient.getInstance().conferenceManager().createAndJoinConference("live-pw", new Callback<EMConference>(c -> conference[0] = c.getConferenceId()));
        pass(10);
        EMClient.getInstance().conferenceManager().publish(new EMStreamParam(), new Callback<String>(s -> { }));
        pass(10);
        // Logs the owner out so the app under test can sign in its own user.
        EMClient.getInstance().logout(true, null);
        // The live started 3700 s ago, that is 1 h 1 min 40 s, which the watch screen shows as
        // 01:01.
        Devices.live(id, conference[0], "live-pw", System.currentTimeMillis() / 1000 - 3700);

        openDeviceTab();
        waitUntil(() -> texts(main).contains("李师傅"));
        main.findViewById(R.id.btnWatch).performClick();
        // The watch button fetches the live first, so the activity starts only after that answer
        // arrives.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent watch = started(main, WatchLiveActivity.class);
        WatchLiveActivity live = Robolectric.buildActivity(WatchLiveActivity.class, watch).setup().get();
        waitUntil(() -> "01:01".equals(((TextView) live.findViewById(R.id.tvHasWorkTime)).getText().toString()));
        ViewGroup screen = live.findViewById(R.id.rlLive);
        // The last child of the live layout is the surface view bound to the owner's stream,
        // centred in its frame.
        assertNotNull(((EMCallSurfaceView) screen.getChildAt(screen.getChildCount() - 1)).getStreamId());
        assertEquals(android.view.Gravity.CENTER,
                ((android.widget.FrameLayout.LayoutParams) screen.getChildAt(screen.getChildCount() - 1).getLayoutParams()).gravity);

        // the owner ends the live before the next tap
        Devices.work(id, 4, System.currentTimeMillis() / 1000);
        // The same tap after the live has ended gets a toast instead of a new watch screen.
        main.findViewById(R.id.btnWatch).performClick();
        waitUntil(() -> "对方尚未开启直播！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The live has two camera streams and then one with its video off: the work time stops counting. */
    @Test
    public void aLiveWithTwoStreamsStopsCountingWhenPaused() throws Exception {
        // Built without an intent: the test feeds streams straight into the activity instead of
        // joining a conference.
        WatchLiveActivity live = Robolectric.buildActivity(WatchLiveActivity.class).setup().get();
        // the streams as the conference hands them to a joining watcher, in publish order, on the main thread
        Constructor<EMConferenceStream> stream = EMConferenceStream.class.getDeclaredConstructor(String.class, String.class, String.class, boolean.class, boolean.class);
        stream.setAccessible(true);
        for (boolean videoOff : new boolean[]{false, false, true}) live.onStreamAdded(stream.newInstance("s" + videoOff, "u_owner22", "", videoOff, false));
        // Read by reflection because the on-screen text changes only once a minute, while the
        // field changes sooner.
        Field worked = WatchLiveActivity.class.getDeclaredField("workHour"); // the screen shows only hours and minutes
        worked.setAccessible(true);
        long paused = worked.getLong(live);
        // Over 2 s of real time plus 100 ms of looper time pass, and the field must not move while
        // the last stream has its video off.
        Thread.sleep(2200);
        pass(100);
        assertEquals(paused, worked.getLong(live));
    }

    /**
     * The taller screen keeps the whole timeline laid out and visible, so texts() can find all of
     * it.
     */
    @Test
    @Config(qualifiers = "h2000dp") // the whole timeline on one screen
    public void workRecordsShowTheOwnerTheDaysAndTheTimeline() {
        String id = Devices.link(user, OWNER_PHONE, "土方机械", "装载机");
        Devices.confirm(id, "李师傅");
        // The start is in the local time zone so that dates and times show as they were set. Work
        // runs 08:00–10:00, is paused until 10:30 and ends at 12:00. That gives 4 h in total, 2 h
        // + 1.5 h = 3.5 h of work, and one 30-minute pause.
        long start = LocalDateTime.of(2026, 12, 10, 8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        Devices.live(id, "conf-1", "pw", start);
        Devices.work(id, 2, start + 2 * 3600);
        Devices.work(id, 3, start + 2 * 3600 + 1800);
        Devices.work(id, 4, start + 4 * 3600);

        openDeviceTab();
        waitUntil(() -> texts(main).contains("李师傅"));
        main.findViewById(R.id.btnWorkRecord).performClick();
        WorkRecordActivity records = Robolectric.buildActivity(WorkRecordActivity.class, started(main, WorkRecordActivity.class)).setup().get();
        pass(200);
        waitUntil(() -> texts(records).contains("2026-12-10") && texts(records).contains("03:30:00"));
        assertTrue(texts(records).contains("李师傅"));
        assertTrue(texts(records).contains("04:00:00"));

        // Opens the detail of the first record row found by id.
        records.findViewById(R.id.cl_item).performClick();
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, started(records, WorkDetailActivity.class)).setup().get();
        waitUntil(() -> texts(detail).contains("结束施工") && "03:30:00".equals(((TextView) detail.findViewById(R.id.tvHours)).getText().toString()));
        assertEquals("04:00:00", ((TextView) detail.findViewById(R.id.tvWorkHour)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tvPauseTime)).getText().toString());
        assertEquals("00:30:00", ((TextView) detail.findViewById(R.id.tvPauseHour)).getText().toString());
        assertTrue(texts(detail).contains("作业了02:00:00"));
        assertTrue(texts(detail).contains("暂停了00:30:00"));
        assertTrue(texts(detail).contains("作业了01:30:00"));
    }

    /**
     * Adapts a lambda to the SDK's value callback. An error throws AssertionError with the SDK's
     * message.
     */
    private static class Callback<T> implements EMValueCallBack<T> {
        private final java.util.function.Consumer<T> onSuccess;

        Callback(java.util.function.Consumer<T> onSuccess) {
            this.onSuccess = onSuccess;
        }

        @Override
        public void onSuccess(T value) {
            onSuccess.accept(value);
        }

        @Override
        public void onError(int error, String errorMsg) {
            throw new AssertionError(errorMsg);
        }
    }

    /**
     * The texts of all shown TextViews in the activity's window, depth-first in child order.
     */
    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown skips views that are hidden themselves or have a hidden ancestor, so texts from
        // other tabs or collapsed groups are not counted.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Returns the first shown TextView whose whole text matches, searching depth-first, or null if
     * none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
