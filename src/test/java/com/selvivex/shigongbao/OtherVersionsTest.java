/*
 * Robolectric tests that tap through several app screens and then check what the backend recorded
 * and which screen was started next. setUp gives each test a fresh Backend from Screens.backend,
 * and most tests log a user in with Screens.loggedIn. Each following screen is built from the
 * Intent its predecessor actually started, read through Screens.started, so every step fails if
 * the previous click launched a different activity. Asynchronous answers are awaited with
 * waitUntil, which idles the main looper. After that the Backend's recorded calls are checked for
 * the parameters that were sent.
 */
package com.selvivex.shigongbao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.EditText;

import com.hyphenate.easeui.ui.MapActivity;
import android.widget.RadioButton;

import com.donkingliang.labels.LabelsView;
import com.selvivex.shigongbao.module.CrashInfoActivity;
import com.selvivex.shigongbao.module.evaluate.CheckEvaluateActivity;
import com.selvivex.shigongbao.module.evaluate.EvaluateActivity;
import com.selvivex.shigongbao.module.evaluate.EvaluateSuccessActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.project.CreateProjectActivity;
import com.selvivex.shigongbao.module.project.ProjectListActivity;
import com.selvivex.shigongbao.module.auth.CompanyAuthActivity;
import com.selvivex.shigongbao.module.order.OrderDetailActivity;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Home;
import com.selvivex.stubs.backend.Legacy;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens from other versions that the host starts by intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    /**
     * Replaced in setUp for every test; callsTo on it lists the requests a path received, in
     * order, with their parameters.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Screens.backend also moves the device clock on and points utilcodex at this test's App,
        // so it has to run before any activity is built.
        backend = Screens.backend();
    }

    /** Create a project with its address from the map; it is listed; set it as the default. */
    @Test
    public void projectsAreCreatedListedAndMadeDefault() {
        Screens.loggedIn(backend, "13800000012");
        // setup() runs create, start and resume, so the list asks for its projects straight away
        // and stays alive to be refreshed later.
        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        list.findViewById(R.id.project_list_create).performClick();
        CreateProjectActivity create = Robolectric.buildActivity(CreateProjectActivity.class,
                started(list, CreateProjectActivity.class)).setup().get();
        // Tapped before a name is entered: validation must answer with a toast and create nothing.
        create.findViewById(R.id.btnCreate).performClick();
        assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.etProjectName)).setText("滨江二期");
        create.findViewById(R.id.tvProjectAddress).performClick();
        // Tapping the address starts MapActivity; its result is handed back below as if the map
        // had returned a pick.
        Intent map = started(create, MapActivity.class);
        Intent picked = new Intent().putExtra("address", "杭州市滨江区江南大道1号").putExtra("city", "杭州市")
                .putExtra("latitude", 30.2).putExtra("longitude", 120.2);
        // receiveResult pairs the result with that started intent, so the create screen's
        // onActivityResult sees RESULT_OK with the address, city and coordinates extras.
        shadowOf(create).receiveResult(map, Activity.RESULT_OK, picked);
        create.findViewById(R.id.btnCreate).performClick();
        // Creation answers asynchronously; the create screen finishing is the sign that the
        // backend accepted it.
        waitUntil(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        RecyclerView rows = list.findViewById(R.id.project_list_rv);
        // The still-open list reloads after the create; waiting for exactly one item rules out a
        // stale or duplicated row.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // A RecyclerView makes no child views until it is measured and laid out; 480 by 800 leaves
        // room for the first row, so getChildAt(0) exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("杭州市滨江区江南大道1号", ((TextView) rows.getChildAt(0).findViewById(R.id.item_project_address)).getText().toString());
        // The row's default control sends the update and closes the list once the answer is a
        // success.
        rows.getChildAt(0).findViewById(R.id.item_project_range).performClick();
        waitUntil(list::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The request must carry the id the backend assigned to the project created above.
        assertEquals("p1000", backend.callsTo("/project/updateDefaultStatus").get(0).param("projectId"));
    }

    /** The older detail of a finished, paid order, once it has asked whether the order can be evaluated. */
    private static OrderDetailActivity finished(Map<String, Object> order) {
        // Opened the way an order list would open it, with the order id and status 4 as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderId", (String) order.get("orderId")).putExtra("orderStatus", 4);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Both 去评价 and 查看评价 may show until the backend answers whether the order can be evaluated,
        // so the wait ends only when the evaluate area is shown and at most one of the two buttons
        // is.
        waitUntil(() -> detail.findViewById(R.id.rlEvaluate).isShown() && !(detail.findViewById(R.id.btnGoEvaluate).isShown()
                && detail.findViewById(R.id.btnCheckEvaluate).isShown())); // the answer hides one of them
        return detail;
    }

    /** A finished order offers 去评价 (neither 取消 nor 支付): evaluate it, then its detail offers 查看评价. */
    @Test
    public void evaluationIsSubmittedAndShown() throws Exception {
        Accounts.User user = Screens.loggedIn(backend, "13800000013");
        Home.seed();
        Legacy.seed();
        // Order 1001, taken with status 4 and marked paid, gives the finished, paid order that the
        // detail should treat as ready for evaluation.
        Map<String, Object> order = Legacy.order(backend, user, "1001", 3);
        Legacy.take(order, "p2001", 4);
        order.put("payStatus", 1);
        OrderDetailActivity detail = finished(order);
        assertFalse(detail.findViewById(R.id.btnCancel).isShown() || detail.findViewById(R.id.btnPay).isShown());
        assertFalse(detail.findViewById(R.id.btnCheckEvaluate).isShown());
        detail.findViewById(R.id.btnGoEvaluate).performClick();
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, started(detail, EvaluateActivity.class)).setup().get();
        // The label list request must have gone out before any label can be picked.
        waitUntil(() -> !backend.callsTo("/comment/message/list").isEmpty());
        // Runs 10 ms of delayed main-looper work so the label answer is bound into the LabelsView.
        Screens.pass(10);
        ((RadioButton) evaluate.findViewById(R.id.rbNotSatisfaction)).setChecked(true);
        LabelsView labels = evaluate.findViewById(R.id.lvReason);
        // The label at index 1 is checked by its text before it is picked, so the id sent below
        // belongs to a known label.
        assertEquals("设备故障", ((TextView) labels.getChildAt(1)).getText().toString());
        labels.getChildAt(1).performClick();
        evaluate.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> !backend.callsTo("/comment/add").isEmpty());
        // The success screen starts only after /comment/add answers, so the test waits for the
        // started intent before reading it.
        Screens.waitUntil(() -> shadowOf(evaluate).peekNextStartedActivity() != null);
        EvaluateSuccessActivity success = Robolectric.buildActivity(EvaluateSuccessActivity.class,
                started(evaluate, EvaluateSuccessActivity.class)).setup().get();
        success.findViewById(R.id.btnGoHome).performClick();
        // 返回首页 brings back the open main screen rather than a second one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, success.getPackageManager()
                .getActivityInfo(started(success, MainActivity.class).getComponent(), 0).launchMode);
        Backend.Call add = backend.callsTo("/comment/add").get(0);
        // Not satisfied is sent as labelType 1; the satisfied case in a later test sends 0.
        assertEquals("1", add.param("labelType"));
        assertEquals("[12]", add.param("messageIds"));

        // A new detail for the same order, which now has an evaluation, should offer only 查看评价.
        OrderDetailActivity again = finished(order);
        assertFalse(again.findViewById(R.id.btnGoEvaluate).isShown());
        again.findViewById(R.id.btnCheckEvaluate).performClick();
        CheckEvaluateActivity check = Robolectric.buildActivity(CheckEvaluateActivity.class, started(again, CheckEvaluateActivity.class)).setup().get();
        LabelsView shown = check.findViewById(R.id.lvReason);
        // The check screen fetches its labels asynchronously; three children means they are bound.
        waitUntil(() -> shown.getChildCount() == 3);
        // For a not-satisfied evaluation the satisfaction checkbox is hidden.
        assertEquals(android.view.View.GONE, check.findViewById(R.id.cbSatisfaction).getVisibility());
        // Only the label picked at index 1 is marked, not its neighbour at index 0.
        assertTrue(shown.getChildAt(1).isSelected());
        assertFalse(shown.getChildAt(0).isSelected());
    }

    /** Submitting without a rating shows the code's message. */
    @Test
    public void evaluationNeedsARating() {
        Screens.loggedIn(backend, "13800000014");
        // Built without extras, because validation of the rating happens before anything is sent.
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        evaluate.findViewById(R.id.btnSubmit).performClick();
        assertEquals("您还未选择任何评价哟！", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.callsTo("/comment/add").isEmpty());
    }

    /** 提交 tapped before the label list came sends nothing, and 提交 works once the list is there. */
    @Test
    public void evaluationTappedBeforeTheLabelsCameIsSentOnceTheyCame() {
        Screens.loggedIn(backend, "13800000015");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class)
                .putExtra("intent_extra_order_id", "o-before-labels");
        TestScheduler held = new TestScheduler();
        // Work scheduled on RxJava's io scheduler is parked in the TestScheduler until
        // triggerActions, so the label list cannot arrive early.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held); // the label list waits until the test lets it go
        EvaluateActivity evaluate;
        try {
            // The handler must already be installed here, since the screen subscribes to the label
            // request while it is being created.
            evaluate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
            ((RadioButton) evaluate.findViewById(R.id.rbSatisfaction)).setChecked(true);
            evaluate.findViewById(R.id.btnSubmit).performClick();
        } finally {
            // Reset in finally so later tests get the real io scheduler even if building the
            // screen throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The tap came before the labels were there, so no evaluation may have been sent.
        assertTrue(backend.callsTo("/comment/add").isEmpty());
        // Releases the held label request; its answer is then delivered on the main looper.
        held.triggerActions();
        waitUntil(() -> !backend.callsTo("/comment/message/list").isEmpty());
        Screens.pass(10);
        // Without waiting out the one-tap-a-second throttle, the second tap on 提交 would be
        // swallowed.
        Screens.nextTap();
        evaluate.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> !backend.callsTo("/comment/add").isEmpty());
        // The satisfied rating chosen before the labels came is still the one sent, as labelType
        // 0.
        assertEquals("0", backend.callsTo("/comment/add").get(0).param("labelType"));
    }

    /** App registers CrashHandler; an uncaught exception writes the crash log and opens CrashInfoActivity with it. */
    @Test
    public void uncaughtExceptionOpensTheCrashReport() {
        // External storage is reported as mounted so the crash handler has a place to write its
        // log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread worker = new Thread(() -> { });
        // Calls the process-wide handler the app installed directly, just as the runtime would for
        // an uncaught throwable; the thread itself is never started.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new IllegalStateException("boom in worker"));
        // The report screen is started from the application context, not from an activity, so the
        // intent is read from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashInfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity crash = Robolectric.buildActivity(CrashInfoActivity.class, intent).setup().get();
        String report = ((TextView) crash.findViewById(R.id.tvCrashInfo)).getText().toString();
        // The report is passed as the assertion message, so a failure prints what was actually
        // shown.
        assertTrue(report, report.contains("boom in worker"));
    }

    /** The debug screen lists its entry, which opens company authentication. */
    @Test
    public void debugScreenOpensCompanyAuth() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        RecyclerView list = debug.findViewById(R.id.rv);
        // Measured and laid out so the first entry's view exists.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView entry = list.getChildAt(0).findViewById(R.id.debug_name);
        assertEquals("实名认证页面", entry.getText().toString());
        list.getChildAt(0).performClick();
        // The entry starts its screen through the application, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CompanyAuthActivity.class.getName(), intent.getComponent().getClassName());
    }
}
