package com.selvivex.shigongbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.selvivex.library.utils.SharePreferenceUtils;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: let the main looper run until a backend answer has arrived, read the started screen. */
final class Screens {
    private Screens() {
    }

    /**
     * Starts the backend stand-in for a test. The device clock is moved on from Robolectric's 100 ms
     * after boot, as on a phone that has been on for a while (the app's click throttles count from 0),
     * and the device has its ANDROID_ID, which Robolectric leaves unset. Robolectric makes a new App for each
     * test in the same process, so utilcodex is pointed at it.
     */
    static Backend backend() throws IOException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4068");
        // utilcodex tracks the app and its activities from its file provider, which a phone starts once per process
        Utils.init(RuntimeEnvironment.getApplication());
        Backend backend = Backend.start();
        backend.calls.clear();
        return backend;
    }

    /**
     * A user who logged in on this device before: the stand-in holds the session, and the app keeps
     * what LoginManager stores after a login (agreement read, guide seen).
     */
    static Accounts.User loggedIn(Backend backend, String phone) {
        Accounts.User user = backend.accounts.signIn(phone, "abc123456");
        AccountManager account = AccountManager.getDefault();
        account.setReadUserAgreement(true);
        account.setMobile(phone);
        account.setToken(user.token);
        account.setUserId(user.id);
        account.setChatId("u" + user.id);
        account.setChatPassword(user.id);
        SharePreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirstOpen", false);
        return user;
    }

    /** Runs the main looper until the condition holds (backend calls come back on it), or fails after 10 s. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Waits out the app's one-tap-a-second click throttles (RxClick counts real time, ThrottleClickListener the device clock). */
    static void nextTap() {
        pass(1100);
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the given time pass on the main looper (delayed starts, count-downs). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity that the given one started, checked to be of the expected class. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
