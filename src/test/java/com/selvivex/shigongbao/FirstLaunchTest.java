/*
 * Drives the splash screen through Robolectric on a fresh install and on a repeat start, checking
 * the user-agreement dialog, the init request recorded by the backend stub, the guide pager and
 * the hand-off to login. Each first-launch test builds its own SplashActivity through launch,
 * which returns the agreement dialog and hands the activity back in a one-slot array. The backend
 * stub from setUp records requests, so tests can assert on their parameters or on their absence.
 * Screens that start after a delay are checked only after pass has let that time go by.
 */
package com.selvivex.shigongbao;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selvivex.library.WebActivity;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.module.GuideActivity;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.login.LoginActivity;
import com.selvivex.stubs.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** First launch: agreement, SDK start with device registration, guide, login through the router. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    /**
     * Obtained from Screens before each test; callsTo(path) lists the requests the app made to
     * that path.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
    }

    /**
     * Returns the agreement dialog and writes the built activity into splash[0], so a caller gets
     * both from one call; fails at once if no dialog is showing, since every first-launch test
     * starts from it.
     */
    private Dialog launch(SplashActivity[] splash) {
        splash[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingStartsTheSdksRegistersTheDeviceAndTheGuideLeadsToLogin() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog dialog = launch(splash);
        dialog.findViewById(R.id.act_login_confirm).performClick();
        assertTrue(AccountManager.getDefault().isReadUserAgreement());

        // The init request is awaited by polling rather than read at once, so the check holds even
        // if the call is made after the click returns.
        waitUntil(() -> !backend.callsTo("/app/v1/index/init").isEmpty());
        Backend.Call init = backend.callsTo("/app/v1/index/init").get(0);
        // The expected id is read from the test application's secure settings, so the assertion
        // does not depend on a fixed value.
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId, init.param("androidId"));
        assertEquals("0", init.param("userSource"));

        // Lets 2600 ms go by so the splash screen's delayed start of the next screen has run
        // before started looks for it.
        pass(2600);
        Intent guideIntent = started(splash[0], GuideActivity.class);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        View entry = guide.findViewById(R.id.layoutEntry);
        // The entry stays invisible until the pager reaches index 2; setCurrentItem without smooth
        // scrolling switches page at once, so visibility can be checked on the next line.
        assertEquals(View.INVISIBLE, entry.getVisibility());
        // findPager accepts the view with this id or any descendant, so the check works whether
        // the pager is that view or nested inside it.
        ViewPager pager = findPager(guide.findViewById(R.id.bga_welcome));
        pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        started(guide, LoginActivity.class);
    }

    @Test
    public void agreementLinkOpensTheWebPage() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog dialog = launch(splash);
        TextView text = dialog.findViewById(R.id.act_login_tv_useragreement);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly two clickable spans are expected; the first one is the link expected to open the
        // customer-service protocol page.
        assertEquals(2, links.length);
        links[0].onClick(text);
        text.performClick();
        Intent web = started(splash[0], WebActivity.class);
        assertTrue(web.getStringExtra("url").endsWith("/protocol/customerService"));
    }

    @Test
    public void disagreeingExits() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog dialog = launch(splash);
        dialog.findViewById(R.id.act_login_cancel).performClick();
        assertTrue(splash[0].isFinishing());
        // Declining must finish the splash before anything is started, so no init request may have
        // been recorded.
        assertTrue(backend.callsTo("/app/v1/index/init").isEmpty());
    }

    @Test
    public void secondStartSkipsAgreementAndGuide() {
        // Both first-run flags are set beforehand, so the splash should neither show the agreement
        // dialog nor route through the guide.
        AccountManager.getDefault().setReadUserAgreement(true);
        com.selvivex.library.utils.SharePreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirstOpen", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Passes whether no dialog was created at all or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        pass(2600);
        started(splash, LoginActivity.class);
    }

    /**
     * Depth-first search that returns the first ViewPager found, the given view included; returns
     * null when the subtree has none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
