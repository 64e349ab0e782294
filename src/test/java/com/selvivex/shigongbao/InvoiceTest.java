/*
 * Exercises the invoice screens end to end on Robolectric: choosing finished orders and applying
 * with a saved head, managing heads, following a rejected invoice through history, detail and
 * resubmission, and the taxpayer record through its audit states. Test data is put straight into
 * the Invoices stub and read back from it after each flow. Each screen is opened from the intent
 * the previous screen started, so every step follows the app's own navigation. Lists are read
 * through rowOrNull and texts, which scroll each row into view and collect visible TextView text.
 * click waits out the click throttle so the same button can be pressed again.
 */
package com.selvivex.shigongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.invoice.AddOrEditInvoiceActivity;
import com.selvivex.shigongbao.module.invoice.AddOrEditInvoiceHeadActivity;
import com.selvivex.shigongbao.module.invoice.InvoiceDetailActivity;
import com.selvivex.shigongbao.module.invoice.InvoiceHeadManageActivity;
import com.selvivex.shigongbao.module.invoice.InvoiceHistoryActivity;
import com.selvivex.shigongbao.module.invoice.InvoiceManageActivity;
import com.selvivex.shigongbao.module.invoice.InvoiceOrderActivity;
import com.selvivex.shigongbao.module.invoice.InvoicedSuccessActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.setting.TaxActivity;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Invoices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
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

/** Applying for invoices, invoice heads, history and detail with re-submitting, the taxpayer record. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    /**
     * Phone used to log the test user in; user holds the account returned for it.
     */
    private static final String PHONE = "13800138009";
    private Backend backend;
    private Accounts.User user;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        // Invoice stub data and factory fragments are cleared before each test, so nothing created
        // by an earlier test is reused here.
        Invoices.clear();
        FragmentFactory.getDefault().clear();
        user = Screens.loggedIn(backend, PHONE);
        // removeIf on the values view deletes matching entries from byId itself, leaving this user
        // with only the orders each test adds.
        backend.orders.byId.values().removeIf(order -> user.id.equals(order.get("userId")));
    }

    /** Launcher -> main -> the user tab's "发票" entry -> the invoice screen, as the app goes. */
    private InvoiceManageActivity openInvoices() {
        // Goes through the splash first, so after the 2600 ms delay the logged-in start lands on
        // MainActivity, then through the user tab as a user would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2600);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup().get();
        main.findViewById(R.id.rbUser).performClick();
        pass(100);
        // The user tab's fragment is obtained from FragmentFactory and its invoice entry clicked;
        // the pass(100) before it lets the tab switch run.
        FragmentFactory.getDefault().create(FragmentFactory.USER_CENTER).getView().findViewById(R.id.tv_bill).performClick();
        return open(InvoiceManageActivity.class, started(main, InvoiceManageActivity.class));
    }

    /** Starts a screen and lets its first (delayed) list refresh run. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        pass(200);
        return activity;
    }

    /**
     * Builds a head map as the stub stores it. For type 0 every extra field is empty; otherwise
     * uscc gets the given code and each other field becomes its own name, a dash and the company
     * name, so bankNo turns into "bankNo-" plus the name, which the first test reads back from the
     * filled form.
     */
    private static Map<String, Object> head(int headType, String name, String uscc) {
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("headType", headType);
        head.put("companyName", name);
        for (String field : Arrays.asList("uscc", "companyAddress", "telephone", "bankName", "bankNo")) head.put(field, headType == 0 ? "" : field.equals("uscc") ? uscc : field + "-" + name);
        return head;
    }

    /**
     * Waits 20 ms so pending layout has run, then gathers the text of visible TextViews
     * depth-first, in child order.
     */
    private static List<String> texts(View view) {
        pass(20);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE cuts off its whole subtree, so text in hidden sections never
        // appears in the result.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The list row that shows the text (scrolled into view), or null. */
    private static View rowOrNull(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Each position is scrolled to before lookup because a RecyclerView binds holders only for
        // rows it lays out; findViewHolderForAdapterPosition gives null for the others.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            pass(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row matches only when one of its TextViews equals the text exactly, not when it
            // merely contains it.
            if (holder != null && texts(holder.itemView).contains(text)) return holder.itemView;
        }
        return null;
    }

    private static View row(Activity activity, String text) {
        View row = rowOrNull(activity, text);
        // Throws instead of returning null, so a missing row fails with the text that was looked
        // for.
        if (row == null) throw new AssertionError("no row shows " + text);
        return row;
    }

    private static boolean shows(Activity activity, String text) {
        return rowOrNull(activity, text) != null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * The 20 ms pause gives the dialog's click handler time to run before the caller checks the
     * result.
     */
    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        pass(20);
    }

    /** Clicks, then lets the throttle window pass (RxClick's runs on the wall clock) so the view can be clicked again. */
    private static void click(View view) {
        view.performClick();
        pass(1100);
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitToast(String text) {
        // Polls because the toast appears after asynchronous work; only the latest toast is
        // compared.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void finishedOrdersAreAppliedForWithASavedCompanyHeadAndLeaveTheList() {
        // Three finished orders priced 1200.00, 800.50 and 300, summing to 2300.50; one personal
        // and one company head are saved.
        String excavator = Invoices.addFinishedOrder(user.id, "卡特320挖掘机", "2400元/台班", "1200.00", "成都市高新区天府三街", "2026-03-01", "2026-03-05");
        String loader = Invoices.addFinishedOrder(user.id, "柳工ZL50装载机", "2000元/台班", "800.50", "成都市武侯区", "2026-03-02", "2026-03-03");
        Invoices.addFinishedOrder(user.id, "脚手架钢管", "3000元/月", "300", "成都市金牛区", "2026-02-01", "2026-02-28");
        Invoices.addHead(user.id, head(0, "张三", ""));
        Invoices.addHead(user.id, head(1, "成都建工有限公司", "91510100MA61234567"));

        InvoiceManageActivity manage = openInvoices();
        waitUntil(() -> shows(manage, "卡特320挖掘机"));
        click(manage.findViewById(R.id.btn_next));
        // Next with no order selected only shows a toast; click waits out the throttle so next can
        // be pressed again.
        assertEquals("请选择至少一个订单", ShadowToast.getTextOfLatestToast());
        // Tracing the counter: that single row gives 1 order and 300.00; select-all gives 3 and
        // 2300.50; clicking the same row again deselects it, leaving 2 and 2300.50 - 300 =
        // 2000.50, the amount carried to the apply form.
        click(row(manage, "脚手架钢管"));
        assertEquals("1个订单，共300.00元", text(manage, R.id.tvCount));
        manage.findViewById(R.id.rb_select_all).performClick();
        assertEquals("3个订单，共2300.50元", text(manage, R.id.tvCount));
        click(row(manage, "脚手架钢管"));
        assertEquals("2个订单，共2000.50元", text(manage, R.id.tvCount));
        manage.findViewById(R.id.btn_next).performClick();
        AddOrEditInvoiceActivity add = open(AddOrEditInvoiceActivity.class, started(manage, AddOrEditInvoiceActivity.class));
        assertEquals("2000.50元", text(add, R.id.tv_invoice_amount));

        // company head (the default): the picker offers the saved company heads, its detail fills the form
        Dialog before = ShadowDialog.getLatestDialog();
        // The picker counts as open once the latest dialog differs from the one captured just
        // above.
        add.findViewById(R.id.iv_choose_head2).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog heads = ShadowDialog.getLatestDialog();
        // Under the default company type, the picker lists only the company head, so the personal
        // head never appears among its rows.
        assertEquals(Arrays.asList("成都建工有限公司", "91510100MA61234567"), texts(heads.findViewById(R.id.recyclerView)));
        clickIn(heads, R.id.btn_confirm);
        // Confirming without tapping takes the only row; the wait lasts until the form is filled
        // from that head's detail.
        waitUntil(() -> "91510100MA61234567".equals(text(add, R.id.et_company_uscc)));
        assertEquals("bankNo-成都建工有限公司", text(add, R.id.et_company_bank_number));
        // Clearing the phone that came from the head shows that validation reads the current field
        // text, reporting one missing field at a time: phone first, then receive address.
        type(add, R.id.et_company_phone, "");
        click(add.findViewById(R.id.btn_add));
        assertEquals("公司电话不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_company_phone, "028-86000000");
        click(add.findViewById(R.id.btn_add));
        assertEquals("接收地址不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_receive_address, "finance@jiangong.example");
        type(add, R.id.et_invoice_remark, "三月租金");
        // With every required field filled, submitting opens a confirm dialog that echoes type,
        // name, tax code and address instead of submitting at once.
        add.findViewById(R.id.btn_add).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tv_head_type, R.id.tv_name_title, R.id.tv_company_name, R.id.tv_company_uscc, R.id.tv_receive_address}) {
            shown.add(((TextView) confirm.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("企业单位", "公司名称", "成都建工有限公司", "91510100MA61234567", "finance@jiangong.example"), shown);
        clickIn(confirm, R.id.btn_confirm);
        waitToast("提交成功");
        // Submitting opens the success screen and finishes the order list, so the list opened
        // later is a new InvoiceManageActivity.
        InvoicedSuccessActivity success = open(InvoicedSuccessActivity.class, started(add, InvoicedSuccessActivity.class));
        assertTrue(manage.isFinishing());

        // The stub holds only the one invoice just filed, so its first value is that invoice.
        Map<String, Object> invoice = Invoices.invoices.values().iterator().next();
        assertEquals(Arrays.asList(loader, excavator), invoice.get("orderList")); // newest first, as listed
        assertEquals("2000.50", invoice.get("amount"));
        assertEquals("028-86000000", invoice.get("telephone"));
        assertEquals("三月租金", invoice.get("remark"));
        assertEquals(Invoices.PENDING, invoice.get("status"));
        success.findViewById(R.id.btn_invoice_home).performClick();
        InvoiceManageActivity again = open(InvoiceManageActivity.class, started(success, InvoiceManageActivity.class));
        waitUntil(() -> shows(again, "脚手架钢管"));
        // The two invoiced orders have left the list while the unselected one remains.
        assertFalse(shows(again, "卡特320挖掘机") || shows(again, "柳工ZL50装载机"));
    }

    /** The head picker, reopened for a shorter list, takes that list's first row when confirmed untouched. */
    @Test
    public void theHeadPickerReopenedForAShorterListTakesItsFirstRow() {
        // Two company heads and one personal head: the company picker gets two rows, the personal
        // picker one.
        Invoices.addFinishedOrder(user.id, "卡特320挖掘机", "2400元/台班", "1200.00", "成都市高新区天府三街", "2026-03-01", "2026-03-05");
        Invoices.addHead(user.id, head(1, "成都建工有限公司", "91510100MA61234567"));
        Invoices.addHead(user.id, head(1, "四川路桥有限公司", "91510100MA69876543"));
        Invoices.addHead(user.id, head(0, "张三", ""));
        InvoiceManageActivity manage = openInvoices();
        waitUntil(() -> shows(manage, "卡特320挖掘机"));
        click(row(manage, "卡特320挖掘机"));
        manage.findViewById(R.id.btn_next).performClick();
        AddOrEditInvoiceActivity add = open(AddOrEditInvoiceActivity.class, started(manage, AddOrEditInvoiceActivity.class));

        // two company heads: the second row is tapped and confirmed
        Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.iv_choose_head2).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog heads = ShadowDialog.getLatestDialog();
        RecyclerView rows = heads.findViewById(R.id.recyclerView);
        // Waits until position 1 is bound and takes the name from that row, so the check does not
        // depend on the stub's order.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        String name = texts(second).get(0);
        second.performClick();
        // click waits out the throttle so the same confirm button can be pressed again when this
        // dialog is reopened below.
        click(heads.findViewById(R.id.btn_confirm));
        waitUntil(() -> name.equals(text(add, R.id.et_company_name)));

        // the one personal head, confirmed without a tap, is the one taken
        add.findViewById(R.id.rb_type_personal).performClick();
        add.findViewById(R.id.iv_choose_head1).performClick();
        // The same dialog object shows again, now for the single personal head; confirming without
        // a tap must take that row, not the position chosen in the two-row list.
        waitUntil(heads::isShowing);
        clickIn(heads, R.id.btn_confirm);
        waitUntil(() -> "张三".equals(text(add, R.id.et_head_name)));
    }

    @Test
    public void headsAreAddedEditedAndDeletedAndTheListFollows() {
        InvoiceManageActivity manage = openInvoices();
        // Clicking the title bar opens a popup menu, which is reached through the activity's
        // popupWindow field.
        manage.findViewById(R.id.title_bar).performClick();
        PopupWindow menu = ReflectionHelpers.getField(manage, "popupWindow");
        menu.getContentView().findViewById(R.id.tv_invoice_head).performClick();
        InvoiceHeadManageActivity list = open(InvoiceHeadManageActivity.class, started(manage, InvoiceHeadManageActivity.class));
        list.findViewById(R.id.btn_add_head).performClick();

        AddOrEditInvoiceHeadActivity add = open(AddOrEditInvoiceHeadActivity.class, started(list, AddOrEditInvoiceHeadActivity.class));
        add.findViewById(R.id.rb_type_company).performClick();
        type(add, R.id.et_company_name, "成都建工有限公司");
        // A company head needs a tax code; leaving it empty shows that toast instead of saving.
        click(add.findViewById(R.id.btn_add));
        assertEquals("公司税号不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_company_uscc, "91510100MA61234567");
        type(add, R.id.et_company_address, "成都市高新区");
        type(add, R.id.et_company_phone, "028-86000000");
        type(add, R.id.et_company_bank_name, "工商银行成都分行");
        type(add, R.id.et_company_bank_number, "6222000011112222");
        add.findViewById(R.id.btn_add).performClick();
        waitToast("提交成功");
        // Saving finishes the editor, and the head list is expected to refresh with the new tax
        // code.
        assertTrue(add.isFinishing());
        waitUntil(() -> texts(list.findViewById(R.id.recyclerView)).contains("91510100MA61234567"));

        row(list, "成都建工有限公司").findViewById(R.id.rl_edit).performClick();
        // The edit intent is kept so the same head can be opened a second time, later, to delete
        // it.
        Intent edit = started(list, AddOrEditInvoiceHeadActivity.class);
        AddOrEditInvoiceHeadActivity editor = open(AddOrEditInvoiceHeadActivity.class, edit);
        waitUntil(() -> "6222000011112222".equals(text(editor, R.id.et_company_bank_number)));
        // When editing an existing head, the personal option is disabled, so the head type cannot
        // change.
        assertFalse(editor.findViewById(R.id.rb_type_personal).isEnabled());
        type(editor, R.id.et_company_name, "成都建工集团有限公司");
        editor.findViewById(R.id.btn_submit).performClick();
        waitToast("修改成功");
        waitUntil(() -> texts(list.findViewById(R.id.recyclerView)).contains("成都建工集团有限公司"));
        // Only one head exists in the stub, so its first value is the edited one.
        assertEquals("成都建工集团有限公司", Invoices.heads.values().iterator().next().get("companyName"));

        AddOrEditInvoiceHeadActivity again = open(AddOrEditInvoiceHeadActivity.class, edit);
        again.findViewById(R.id.btn_delete).performClick();
        waitToast("删除成功");
        // Deleting from a second editor also refreshes the list, here down to zero rows.
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 0);
        assertTrue(Invoices.heads.isEmpty());
    }

    @Test
    public void aRejectedInvoiceShowsItsReasonAndOrdersAndIsResubmitted() {
        Invoices.addFinishedOrder(user.id, "卡特320挖掘机", "2400元/台班", "1200.00", "成都市高新区天府三街", "2026-03-01", "2026-03-05");
        InvoiceManageActivity manage = openInvoices();
        waitUntil(() -> shows(manage, "卡特320挖掘机"));
        manage.findViewById(R.id.rb_select_all).performClick();
        manage.findViewById(R.id.btn_next).performClick();
        AddOrEditInvoiceActivity apply = open(AddOrEditInvoiceActivity.class, started(manage, AddOrEditInvoiceActivity.class));
        apply.findViewById(R.id.rb_type_personal).performClick();
        // With the personal type, the empty head name is the first field rejected.
        click(apply.findViewById(R.id.btn_add));
        assertEquals("抬头名称不能为空", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_head_name, "张三");
        type(apply, R.id.et_receive_address, "成都市武侯区人民南路4段");
        apply.findViewById(R.id.btn_add).performClick();
        clickIn(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        waitToast("提交成功");
        String invoiceId = Invoices.invoices.keySet().iterator().next();
        // The rejection is applied in the stub after submitting, so every screen opened afterwards
        // loads the invoice as rejected.
        Invoices.reject(invoiceId, "抬头与付款人不一致");

        InvoicedSuccessActivity success = open(InvoicedSuccessActivity.class, started(apply, InvoicedSuccessActivity.class));
        success.findViewById(R.id.btn_invoice_history).performClick();
        InvoiceHistoryActivity history = open(InvoiceHistoryActivity.class, started(success, InvoiceHistoryActivity.class));
        // The history row shows the rejected status, head name, invoice kind and the resubmit
        // action.
        waitUntil(() -> texts(history.findViewById(R.id.recyclerView)).contains(Invoices.REJECTED));
        assertTrue(texts(history.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("张三", "纸质发票", "修改后重新提交")));
        row(history, "张三").findViewById(R.id.rl_top).performClick();
        InvoiceDetailActivity detail = open(InvoiceDetailActivity.class, started(history, InvoiceDetailActivity.class));
        waitUntil(() -> "抬头与付款人不一致".equals(text(detail, R.id.tv_refuse_reason)));
        // The edit button is visible for this rejected invoice, alongside the refusal reason.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(Arrays.asList("个人", "抬头名称", "张三"), Arrays.asList(text(detail, R.id.tv_head_type), text(detail, R.id.tv_head_name_title), text(detail, R.id.tv_head_name)));
        assertEquals("1200.00元", text(detail, R.id.tv_invoice_amount));
        assertEquals("成都市武侯区人民南路4段", text(detail, R.id.tv_receive_address));

        // The included-orders entry opens the orders on this invoice, with the project address and
        // the entry and exit times joined as shown.
        detail.findViewById(R.id.rl_contain_orders).performClick();
        InvoiceOrderActivity orders = open(InvoiceOrderActivity.class, started(detail, InvoiceOrderActivity.class));
        assertTrue(texts(orders.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("卡特320挖掘机", "项目地址：成都市高新区天府三街", "入场时间：2026-03-01-退场时间：2026-03-05")));

        detail.findViewById(R.id.btn_edit).performClick();
        AddOrEditInvoiceActivity edit = open(AddOrEditInvoiceActivity.class, started(detail, AddOrEditInvoiceActivity.class));
        assertEquals("张三", text(edit, R.id.et_head_name));
        // On resubmission the company option is disabled, so the personal head type stays fixed.
        assertFalse(edit.findViewById(R.id.rb_type_company).isEnabled());
        type(edit, R.id.et_head_name, "张三（个体工商户）");
        edit.findViewById(R.id.btn_add).performClick();
        clickIn(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        waitToast("修改成功");
        InvoicedSuccessActivity resubmitted = open(InvoicedSuccessActivity.class, started(edit, InvoicedSuccessActivity.class));
        // Success after resubmitting finishes both history and detail, and the same invoice id is
        // back to pending.
        assertTrue(history.isFinishing() && detail.isFinishing());
        assertEquals(Invoices.PENDING, Invoices.invoices.get(invoiceId).get("status"));

        resubmitted.findViewById(R.id.btn_invoice_history).performClick();
        InvoiceHistoryActivity after = open(InvoiceHistoryActivity.class, started(resubmitted, InvoiceHistoryActivity.class));
        waitUntil(() -> texts(after.findViewById(R.id.recyclerView)).contains("张三（个体工商户）"));
        assertTrue(texts(after.findViewById(R.id.recyclerView)).contains(Invoices.PENDING));
        // The resubmitted row no longer offers the view-reason entry.
        assertFalse(texts(after.findViewById(R.id.recyclerView)).contains("查看原因"));
    }

    @Test
    public void theTaxpayerRecordIsAddedAuditedUpdatedAndDeleted() {
        // Opened directly with an empty intent; the test waits for the record query before typing
        // into the form.
        TaxActivity tax = open(TaxActivity.class, new Intent());
        waitUntil(() -> !backend.callsTo("/invoice/all/get/").isEmpty());
        type(tax, R.id.etTaxCompanyName, "成都建工有限公司");
        click(tax.findViewById(R.id.btnAddTax));
        // Filling only the company name makes the taxpayer-code check fail first.
        assertEquals("请填写纳税人识别码", ShadowToast.getTextOfLatestToast());
        type(tax, R.id.etTaxCompanyCode, "91510100MA61234567");
        type(tax, R.id.etTaxAddress, "成都市高新区");
        type(tax, R.id.etTaxPhone, "028-86000000");
        type(tax, R.id.etTaxBankType, "工商银行");
        type(tax, R.id.etTaxBankAccount, "6222000011112222");
        tax.findViewById(R.id.btnAddTax).performClick();
        waitToast("开票信息已提交，请等待审核");
        // Lets 800 ms go by so the screen has finished itself after the toast.
        pass(800);
        assertTrue(tax.isFinishing());
        // auditStatus 0 is what the stub stores right after a submit, the resubmission below
        // included.
        assertEquals(0, Invoices.taxRecords.get(user.id).get("auditStatus"));

        TaxActivity checking = open(TaxActivity.class, new Intent());
        waitUntil(() -> "成都建工有限公司".equals(text(checking, R.id.etTaxCompanyName)));
        // With auditStatus 0 the form is read-only: the submit button is gone and the fields take
        // no focus.
        assertEquals(View.GONE, checking.findViewById(R.id.btnAddTax).getVisibility());
        assertFalse(checking.findViewById(R.id.etTaxPhone).isFocusable());

        Invoices.auditTax(user.id, 3);
        // With auditStatus 3 set through auditTax, the screen shows the failed label and the
        // button's text changes, which resubmits the edited record.
        TaxActivity failed = open(TaxActivity.class, new Intent());
        waitUntil(() -> "审核失败".equals(text(failed, R.id.tvTaxState)));
        assertEquals("修改", text(failed, R.id.btnAddTax));
        type(failed, R.id.etTaxPhone, "028-86111111");
        failed.findViewById(R.id.btnAddTax).performClick();
        // Waits on the stub's phone value, because the toast text matches the first submit's and
        // cannot tell the two apart.
        waitUntil(() -> "028-86111111".equals(Invoices.taxRecords.get(user.id).get("phone")));
        waitToast("开票信息已提交，请等待审核");
        assertEquals(0, Invoices.taxRecords.get(user.id).get("auditStatus"));

        Invoices.auditTax(user.id, 2);
        // With auditStatus 2 the approved label shows and the delete button removes the whole
        // record from the stub.
        TaxActivity approved = open(TaxActivity.class, new Intent());
        waitUntil(() -> "审核通过".equals(text(approved, R.id.tvTaxState)));
        approved.findViewById(R.id.btnDeleteTax).performClick();
        waitToast("删除成功");
        assertNull(Invoices.taxRecords.get(user.id));
    }
}
