/*
 * Robolectric tests that drive the user tab of the main screen and the screens it opens. They work
 * against backend objects whose fields the tests set before a screen loads and read back after it
 * submits. Each test logs a user in through Screens and usually reaches the tab through userTab().
 * That helper builds the splash, then builds the main activity from the intent the splash started,
 * and waits for both auth badges to fill. Results are awaited with waitUntil rather than fixed
 * sleeps, except where the one-second click throttle needs a real sleep. Shared helpers pick a
 * picture through the gallery sheet, walk a view tree for views of one type, and find the newest
 * upload.
 */
package com.selvivex.shigongbao;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.Utils;
import com.selvivex.library.WebActivity;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.auth.CommonResultActivity;
import com.selvivex.shigongbao.module.address.AddressManagerActivity;
import com.selvivex.shigongbao.module.auth.CompanyAuthActivity;
import com.selvivex.shigongbao.module.auth.CompanyAuthResultActivity;
import com.selvivex.shigongbao.module.auth.CompanyListActivity;
import com.selvivex.shigongbao.module.auth.PersonalAuthActivity;
import com.selvivex.shigongbao.module.auth.WalletAuthActivity;
import com.selvivex.shigongbao.module.collect.CollectActivity;
import com.selvivex.shigongbao.module.installment.MyInstallmentActivity;
import com.selvivex.shigongbao.module.invitation.InvitationActivity;
import com.selvivex.shigongbao.module.invoice.InvoiceManageActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.setting.AccountSafetyActivity;
import com.selvivex.shigongbao.module.setting.SettingActivity;
import com.selvivex.shigongbao.module.setting.SuggestionActivity;
import com.selvivex.shigongbao.module.user.UserInfoActivity;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.List;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * Backend handle from Screens: its accounts and orders hold the state the app's requests read,
     * and callsTo lists the requests it received by path, with their params.
     */
    private Backend backend;
    /**
     * Profile-side server state (profiles, companies, attachments, feedback, share codes,
     * favourites) that tests seed before a screen loads and inspect after it submits.
     */
    private Profiles profiles;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        profiles = Profiles.get();
        app = RuntimeEnvironment.getApplication();
        // Robolectric makes a new Application per test, while blankj's Utils keeps the first one it saw
        // and tracks the activities (its "top activity" starts some screens) only there.
        Utils.init(app);
        // FragmentFactory's default instance is shared beyond a single test, so it is emptied
        // before anything builds a main screen.
        FragmentFactory.getDefault().clear();
        // Granted up front so that screens checking the camera, storage or location permissions
        // find them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Launcher -> splash -> the main screen on the user tab, after the profile and the company state came back. */
    private ActivityController<MainActivity> userTab() {
        // Cleared here too, so each main screen this helper builds starts from an empty factory.
        FragmentFactory.getDefault().clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // pass(2600) runs before the splash's started intent is read, and the main screen is then
        // built from that same intent.
        pass(2600);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup();
        MainActivity main = controller.get();
        ((RadioButton) main.findViewById(R.id.rbUser)).performClick();
        // Both badges start empty, and "".contentEquals(x) is true only while x is empty, so this
        // waits until the personal status and the company status have each set their text.
        waitUntil(() -> !"".contentEquals(text(main, R.id.tv_company_auth)) && !"".contentEquals(text(main, R.id.tv_user_auth)));
        return controller;
    }

    /** Back on the user tab: the user centre reloads when the main screen resumes. */
    private static void resume(ActivityController<MainActivity> controller, int id, String expected) {
        // pause().resume() runs onResume again, which makes the user centre reload. The wait then
        // polls the given view, for example R.id.tv_company_auth until it reads "认证中" after a
        // submit.
        controller.pause().resume();
        waitUntil(() -> expected.contentEquals(text(controller.get(), id)));
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** RxClick lets one click a second through, counted on the wall clock. */
    private static void afterClickThrottle() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so equals and startsWith checks
     * on the result never throw.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Picks a picture in the gallery the screen opened: the picker hands back a file with these bytes. */
    private void pickPicture(Activity screen, byte[] bytes) throws IOException {
        // The screen's own click has already shown the photo source sheet, and its gallery entry
        // starts the picker for a result.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvChoiceFromGallery).performClick();
        pass(100);
        // Taken from the shadow's queue, so this exact intent can be handed back to receiveResult
        // below.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Written to a real file because the screen reads the picked Uri's content: the upload's
        // bytes are compared with these later.
        File picture = new File(app.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        // Counted before the result is delivered: the upload can land as soon as receiveResult
        // returns, and a count taken after that could leave the wait below hanging.
        int before = profiles.attachments.size();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> profiles.attachments.size() > before);
    }

    /**
     * Newest upload by numeric id. Parsing matters: as strings "9" sorts after "10", while as
     * longs 10 wins. Returns null when nothing has been uploaded.
     */
    private Profiles.Attachment lastAttachment() {
        Profiles.Attachment last = null;
        for (Profiles.Attachment a : profiles.attachments.values()) {
            if (last == null || Long.parseLong(a.id) > Long.parseLong(last.id)) last = a;
        }
        return last;
    }

    /**
     * Depth-first, parent before children, so the result follows layout order; in the date dialog
     * index 0 is the first wheel, read as the year. The root itself is included when it matches,
     * and the list passed in is filled and returned.
     */
    private static List<View> all(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    @Test
    public void userCentreShowsTheProfileOffersTheInvitationOnceAndOpensEachEntry() {
        // A user with no real name, no company and no invitation code, so each status below shows
        // its not-done text.
        Screens.loggedIn(backend, "13800001234");
        ActivityController<MainActivity> controller = userTab();
        MainActivity main = controller.get();
        assertEquals("示例用户1234", text(main, R.id.tvUserName).toString());
        assertEquals("未实名", text(main, R.id.tv_user_auth).toString());
        assertEquals("未认证", text(main, R.id.tv_company_auth).toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_user_auth).getVisibility());
        // On the first visit to the tab the invitation prompt is the newest dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().startsWith("您尚未填写邀请码"));
        // Its positive button leads to the invitation screen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(10);
        started(main, InvitationActivity.class);

        main.findViewById(R.id.tvUserName).performClick();
        started(main, UserInfoActivity.class);
        main.findViewById(R.id.tv_feedback).performClick();
        started(main, SuggestionActivity.class);
        main.findViewById(R.id.tv_setting).performClick();
        started(main, SettingActivity.class);
        main.findViewById(R.id.btn_company_auth).performClick();
        started(main, CompanyAuthActivity.class);
        main.findViewById(R.id.btn_user_auth).performClick();
        started(main, PersonalAuthActivity.class);
        main.findViewById(R.id.tv_collect).performClick();
        started(main, CollectActivity.class);
        // Without a real name, the wallet entry only asks the user to authenticate first. This
        // dialog is kept and dismissed further down.
        main.findViewById(R.id.tv_wallet).performClick();
        AlertDialog auth = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还未实名认证，是否现在去认证？", ((TextView) auth.findViewById(android.R.id.message)).getText().toString());

        // The prompt comes once: the next visit of the user centre does not offer it again.
        main.findViewById(R.id.tv_bill).performClick();
        started(main, InvoiceManageActivity.class);
        main.findViewById(R.id.tv_installment).performClick();
        started(main, MyInstallmentActivity.class);

        // Real name, an approved company and e-sign done: back on the tab, the combined badge; no second prompt.
        auth.dismiss();
        // Server state is changed behind the open screen: real-name status 1, a company with
        // auditStatus 2, and an e-sign record. None of it shows until the tab reloads.
        Accounts.User user = backend.accounts.user("13800001234");
        user.authStatus = 1;
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("companyId", "7002");
        company.put("companyName", "某某机械租赁有限公司");
        company.put("auditStatus", 2);
        profiles.companies.put(user.id, company);
        profiles.signed.add(user.id);
        // On reload, tv_company_auth switches to "企业认证", and the same reload hides tv_user_auth
        // and shows the combined tv_user_auth2.
        resume(controller, R.id.tv_company_auth, "企业认证");
        waitUntil(() -> main.findViewById(R.id.tv_user_auth2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.tv_user_auth).getVisibility());
        // auth was dismissed above, so a hidden latest dialog shows that the reload raised no new
        // invitation prompt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void realNameAuthWithAValidIdNumberStoresItAndOpensTheWalletAuth() {
        Accounts.User user = Screens.loggedIn(backend, "13800002001");
        PersonalAuthActivity auth = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
        type(auth, R.id.et_real_name, "张三");
        type(auth, R.id.et_personal_id, "11010519491231002X");
        auth.findViewById(R.id.btn_personal_auth).performClick();
        // Success is awaited through its toast. After that, the server user, the server profile
        // and the local AccountManager are each checked for the stored data.
        waitUntil(() -> "认证通过".equals(toast()));
        assertEquals(1, user.authStatus);
        assertEquals("张三", profiles.profile(user).realName);
        assertEquals("11010519491231002X", AccountManager.getDefault().getIdCard());
        pass(900);
        Intent wallet = started(auth, WalletAuthActivity.class);
        // The default is true, so this passes only if the extra was put and is false.
        assertFalse(wallet.getBooleanExtra("intent_extra_is_open_wallet", true));
        assertTrue(auth.isFinishing());

        // A fresh splash and main screen show the name and state now kept on the server.
        MainActivity main = userTab().get();
        assertEquals("张三", text(main, R.id.tvUserName).toString());
        assertEquals("已实名", text(main, R.id.tv_user_auth).toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_user_auth).getVisibility());
    }

    @Test
    public void realNameAuthRefusesAnEmptyNameAndAWrongCheckDigit() {
        Accounts.User user = Screens.loggedIn(backend, "13800002002");
        PersonalAuthActivity auth = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
        type(auth, R.id.et_real_name, "  ");
        // Same as the number accepted in the other test except for its last character.
        type(auth, R.id.et_personal_id, "110105194912310021");
        auth.findViewById(R.id.btn_personal_auth).performClick();
        assertEquals("请输入真实姓名", toast());

        type(auth, R.id.et_real_name, "李四");
        // Without this real sleep, the second click would fall inside the throttle window and be
        // dropped.
        afterClickThrottle();
        auth.findViewById(R.id.btn_personal_auth).performClick();
        // Waits for the server check to have been called as well as for its failure toast, so the
        // unchanged authStatus is checked after the answer.
        waitUntil(() -> !backend.callsTo("/member/idCardCheck").isEmpty() && toast().startsWith("身份证号码校验失败"));
        assertEquals(0, user.authStatus);
        assertFalse(auth.isFinishing());
    }

    @Test
    public void companyAuthUploadsTheLicenceAndTheUserCentreShowsItInReview() throws IOException {
        Accounts.User user = Screens.loggedIn(backend, "13800003001");
        ActivityController<MainActivity> controller = userTab();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_company_auth).performClick();
        // Built from the intent the main screen started, so the form gets whatever extras the user
        // centre passes.
        CompanyAuthActivity form = Robolectric.buildActivity(CompanyAuthActivity.class, started(main, CompanyAuthActivity.class)).setup().get();
        type(form, R.id.etEnterpriseName, "某某建设工程有限公司");
        type(form, R.id.etLegalPerson, "王五");
        type(form, R.id.etEnterpriseAddress, "江苏省南京市建邺区1号");
        type(form, R.id.etEnterpriseCode, "91320105MA1XXXXX0Q");
        type(form, R.id.etEnterpriseCapital, "500");
        // Every text field is filled but no licence picture is chosen, so the submit is refused.
        form.findViewById(R.id.btn_submit_enterprise_auth).performClick();
        assertEquals("请上传营业执照", toast());

        // Opens the photo source sheet that pickPicture works on.
        form.findViewById(R.id.ivSelectBusinessLicense).performClick();
        byte[] licence = "licence-scan".getBytes(StandardCharsets.UTF_8);
        pickPicture(form, licence);
        Profiles.Attachment uploaded = lastAttachment();
        assertArrayEquals(licence, uploaded.bytes);
        afterClickThrottle();
        form.findViewById(R.id.btn_submit_enterprise_auth).performClick();
        waitUntil(() -> profiles.companies.containsKey(user.id));
        assertEquals("某某建设工程有限公司", profiles.companies.get(user.id).get("companyName"));
        // The company record refers to the upload by its id, which ties the submit to the picked
        // picture.
        assertEquals(uploaded.id, profiles.companies.get(user.id).get("urlId"));
        waitUntil(form::isFinishing);
        assertEquals("提交成功", started(form, CommonResultActivity.class).getStringExtra("title"));

        // After resume the status reads "认证中", and the auth button is hidden while the company is
        // in review.
        resume(controller, R.id.tv_company_auth, "认证中");
        assertEquals(View.GONE, main.findViewById(R.id.btn_company_auth).getVisibility());
        // A new form started without extras loads the submitted company back into its fields.
        CompanyAuthActivity reopened = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        waitUntil(() -> "王五".contentEquals(text(reopened, R.id.etLegalPerson)));
        assertEquals("500", text(reopened, R.id.etEnterpriseCapital).toString());
    }

    @Test
    public void companyListAndAuthResultWorkWhenTheHostStartsThem() {
        Accounts.User user = Screens.loggedIn(backend, "13800003002");
        // The user's company has only an id and a name, and is set before the list loads.
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("companyId", "7001");
        company.put("companyName", "某某路桥有限公司");
        profiles.companies.put(user.id, company);
        CompanyListActivity list = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
        pass(200);
        // Waits on the adapter data, then passes a little time so the RecyclerView has laid out a
        // row to read.
        waitUntil(() -> list.getAdapter().getData().size() == 1);
        pass(20);
        View row = list.getRecyclerView().getChildAt(0);
        assertEquals("某某路桥有限公司", ((TextView) row.findViewById(R.id.item_company_name_tv)).getText().toString());
        // the user's company changed: a pull-down refresh shows the new one, and a tap picks it
        company.put("companyId", "7002");
        company.put("companyName", "某某建工集团");
        // autoRefresh(0) starts the pull-down refresh with no delay, and the list reloads from the
        // changed map.
        list.getSmartRefreshLayout().autoRefresh(0);
        waitUntil(() -> "7002".equals(list.getAdapter().getData().get(0).companyId));
        pass(20);
        row = list.getRecyclerView().getChildAt(0);
        assertEquals("某某建工集团", ((TextView) row.findViewById(R.id.item_company_name_tv)).getText().toString());
        row.findViewById(R.id.item_single_company).performClick();
        // The tap returns result code 1 (not RESULT_OK) with the picked companyId, and closes the
        // list.
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals("7002", shadowOf(list).getResultIntent().getStringExtra("companyId"));
        assertTrue(list.isFinishing());

        // Started without extras, as a host would start it; its finish button closes it.
        CompanyAuthResultActivity result = Robolectric.buildActivity(CompanyAuthResultActivity.class).setup().get();
        result.findViewById(R.id.btnCompanyAuthFinish).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void profileSavesTheAvatarSexAndBirthdayAndShowsThemAgain() throws IOException {
        Accounts.User user = Screens.loggedIn(backend, "13800004001");
        // This is the same object the backend updates, so the fields waited on below change as the
        // screen saves.
        Profiles.Profile profile = profiles.profile(user);
        MainActivity main = userTab().get();
        main.findViewById(R.id.ivUserAvatar).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, started(main, UserInfoActivity.class)).setup().get();
        waitUntil(() -> "13800004001".contentEquals(text(info, R.id.tv_phone)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnPersonAuth).getVisibility());

        info.findViewById(R.id.layoutUserAvatar).performClick();
        pickPicture(info, "avatar".getBytes(StandardCharsets.UTF_8));
        waitUntil(() -> profile.headUrl != null);
        // The saved avatar is the url of the newest upload.
        assertEquals(lastAttachment().url, profile.headUrl);

        info.findViewById(R.id.tv_sex).performClick();
        Dialog sexPicker = ShadowDialog.getLatestDialog();
        // Found by walking the sex dialog's decor view. Value 1 is the second entry, so a saved
        // sex of 1 is shown as "女".
        NumberPicker sex = (NumberPicker) all(sexPicker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>()).get(0);
        assertEquals(Arrays.asList("男", "女"), Arrays.asList(sex.getDisplayedValues()));
        sex.setValue(1);
        sexPicker.findViewById(R.id.tv_finish).performClick();
        waitUntil(() -> Integer.valueOf(1).equals(profile.sex));

        // Kept so it can be restored at the end, because the default zone is shared across the
        // whole process.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // a phone in China: the picker's dates are UTC+8
        info.findViewById(R.id.tv_birthday).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        List<View> wheels = all(datePicker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        // The picker opens on the year 1990 before any change.
        assertEquals(1990, ((NumberPicker) wheels.get(0)).getValue());
        int[] chosen = {1983, 5, 21}; // year, month from 0, day
        for (int i = 0; i < chosen.length; i++) {
            NumberPicker wheel = (NumberPicker) wheels.get(i);
            int old = wheel.getValue();
            // NumberPicker.setValue does not fire the change listener, so the next line calls it
            // with the old and new value as a scroll would.
            wheel.setValue(chosen[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, chosen[i]);
        }
        // The confirm button is found by its text, "确定", among every TextView in the dialog.
        for (View v : all(datePicker.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if ("确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        // Year 1983, month 5 counted from 0 (June) and day 21 give "1983-06-21", both on the
        // server and in the row.
        waitUntil(() -> "1983-06-21".equals(profile.birthday) && "1983-06-21".contentEquals(text(info, R.id.tv_birthday)));
        assertEquals("女", text(info, R.id.tv_sex).toString());
        TimeZone.setDefault(zone);
    }

    @Test
    public void settingsSaveThePushSwitchesClearTheCacheAndOpenTheirPages() throws IOException {
        Accounts.User user = Screens.loggedIn(backend, "13800005001");
        // 2048 zero bytes in a subfolder of the cache dir, shown before cleaning as 2048 / 1024 =
        // "2.00KB".
        File cached = new File(app.getCacheDir(), "img/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        MainActivity main = userTab().get();
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
        // Version label of the build under test.
        assertEquals("2.01.01", text(settings, R.id.tv_version).toString());
        Switch news = settings.findViewById(R.id.switchNews);
        assertTrue(news.isChecked());
        // Unchecking the news switch saves infoNotify=false both locally and on the server, and
        // leaves allNotify as it was.
        news.setChecked(false);
        waitUntil(() -> !AccountManager.getDefault().infoNotify());
        assertFalse(profiles.profile(user).infoNotify);
        assertTrue(profiles.profile(user).allNotify);

        assertEquals("2.00KB", text(settings, R.id.tv_clean).toString());
        // Cleaning is immediate: the label reads "0K" and the file is gone as soon as the click
        // returns.
        settings.findViewById(R.id.stvCleanCache).performClick();
        assertEquals("0K", text(settings, R.id.tv_clean).toString());
        assertFalse(cached.exists());

        settings.findViewById(R.id.stvAboutUs).performClick();
        // The about and privacy pages open in WebActivity; only the end of each url's path is
        // checked.
        assertTrue(started(settings, WebActivity.class).getStringExtra("url").endsWith("/others/aboutUsC"));
        settings.findViewById(R.id.stvYszc).performClick();
        assertTrue(started(settings, WebActivity.class).getStringExtra("url").endsWith("/protocol/secret"));
        settings.findViewById(R.id.tv_address).performClick();
        started(settings, AddressManagerActivity.class);
        settings.findViewById(R.id.stvAccountSafety).performClick();
        started(settings, AccountSafetyActivity.class);
    }

    @Test
    public void feedbackWithAPictureIsSentAndAnEmptyDescriptionRefused() throws IOException {
        Accounts.User user = Screens.loggedIn(backend, "13800006001");
        MainActivity main = userTab().get();
        main.findViewById(R.id.tv_feedback).performClick();
        SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class, started(main, SuggestionActivity.class)).setup().get();
        // A description of spaces only counts as empty.
        type(form, R.id.etSuggestion, "   ");
        form.findViewById(R.id.btnSubmitSug).performClick();
        assertEquals("请描述您遇到的问题", toast());

        form.findViewById(R.id.flSuggestion).performClick();
        type(form, R.id.etSuggestion, "下单页面地图加载很慢");
        form.findViewById(R.id.ivAddPicture).performClick();
        pickPicture(form, "screenshot".getBytes(StandardCharsets.UTF_8));
        // The count label changes once the picture is uploaded and shown. Waiting for it makes
        // sure the submit carries the picture's url.
        waitUntil(() -> "（最多2张）".contentEquals(text(form, R.id.tv_count)));
        afterClickThrottle();
        form.findViewById(R.id.btnSubmitSug).performClick();
        waitUntil(form::isFinishing);
        // Newest feedback record: user id, problemType 2, the text, and a one-entry list with the
        // picture url.
        Map<String, Object> sent = profiles.feedback.get(profiles.feedback.size() - 1);
        assertEquals(user.id, sent.get("userId"));
        assertEquals(2, sent.get("problemType"));
        assertEquals("下单页面地图加载很慢", sent.get("problemDescribe"));
        assertEquals(Collections.singletonList(lastAttachment().url), sent.get("images"));
        assertEquals("提交成功", started(form, CommonResultActivity.class).getStringExtra("title"));
    }

    @Test
    public void invitationCodeIsCheckedAndTheUserCentreThenSaysItWasFilled() {
        // K8M2 is registered as an existing share code before login; K8M1, typed first, is not.
        profiles.shareCodes.add("K8M2");
        Accounts.User user = Screens.loggedIn(backend, "13800007001");
        MainActivity main = userTab().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        main.findViewById(R.id.tv_yaoqing).performClick();
        InvitationActivity form = Robolectric.buildActivity(InvitationActivity.class, started(main, InvitationActivity.class)).setup().get();
        type(form, R.id.input_view, "K8M1");
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "邀请码不存在".equals(toast()));
        assertFalse(form.isFinishing());

        type(form, R.id.input_view, "K8M2");
        // Lets the click throttle pass before the second submit.
        pass(1100);
        AccountManager.getDefault().setRealName(""); // written again when the user centre has reloaded the profile
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil(form::isFinishing);
        assertEquals("K8M2", profiles.profile(user).shareCode);
        // realName was cleared above and becomes non-empty again only when the profile is
        // reloaded, which marks that the reload after the fill has happened.
        waitUntil(() -> !AccountManager.getDefault().getRealName().isEmpty());
        // the user centre reloads the profile after the code is filled; its entry then only says so
        for (int i = 0; i < 5 && !"您已填写过邀请码!".equals(toast()); i++) {
            Screens.nextTap();
            main.findViewById(R.id.tv_yaoqing).performClick();
        }
        assertEquals("您已填写过邀请码!", toast());
    }

    @Test
    public void favouritesListTheSavedProvidersAndRemoveOneAfterConfirming() {
        Accounts.User user = Screens.loggedIn(backend, "13800008001");
        // Two providers, each given an order carrying its businessId, name and phone and then
        // added to the favourites. The list shows them in this order.
        for (String[] provider : new String[][]{{"B7701", "赵师傅", "13900007701"}, {"B7702", "钱师傅", "13900007702"}}) {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderId", backend.orders.newId());
            order.put("businessId", provider[0]);
            order.put("name", provider[1]);
            order.put("businessPhone", provider[2]);
            backend.orders.byId.put((String) order.get("orderId"), order);
            profiles.addFavourite(user, provider[0]);
        }
        MainActivity main = userTab().get();
        main.findViewById(R.id.tv_collect).performClick();
        CollectActivity list = Robolectric.buildActivity(CollectActivity.class, started(main, CollectActivity.class)).setup().get();
        pass(200);
        waitUntil(() -> list.getAdapter().getData().size() == 2);
        pass(20);
        View first = list.getRecyclerView().getChildAt(0);
        assertEquals("赵师傅", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // The phone is shown with its label prefix.
        assertEquals("联系电话：13900007701", ((TextView) first.findViewById(R.id.tv_mobile)).getText().toString());
        first.findViewById(R.id.view_click).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("取消收藏服务商？", ((TextView) confirm.findViewById(R.id.tvDialogTitle)).getText().toString());
        // btnRight confirms the removal. The list then drops to the remaining provider, and the
        // server favourite is gone.
        confirm.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> list.getAdapter().getData().size() == 1);
        assertEquals("钱师傅", list.getAdapter().getData().get(0).getRealName());
        assertFalse(profiles.isFavourite(user.id, "B7701"));
    }
}
