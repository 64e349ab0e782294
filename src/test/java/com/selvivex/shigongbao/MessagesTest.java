/*
 * Robolectric tests that take a freshly logged-in user from the splash screen to the main screen,
 * then into the message list, a chat with a provider, and the push service, checking what reaches
 * the backend from Screens.backend() and the chat client. setUp resets the singletons and makes
 * the user. launch() must run before any screen is opened, because it supplies the push client id
 * and waits for the chat sign-in. providerSays() is only called before launch(), since it logs the
 * chat client out when it is done. texts, collect and findText read what a screen shows by walking
 * its shown TextViews.
 */
package com.selvivex.shigongbao;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.ChatActivity;
import com.igexin.sdk.PushManager;
import com.selvivex.shigongbao.manager.AccountManager;
import com.selvivex.shigongbao.manager.FragmentFactory;
import com.selvivex.shigongbao.module.order.NewOrderDetailActivity;
import com.selvivex.shigongbao.service.GTPushService;
import com.selvivex.shigongbao.service.PlayerService;
import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.shigongbao.module.main.MainActivity;
import com.selvivex.shigongbao.module.message.MessageActivity;
import com.selvivex.shigongbao.utils.ChatUtils;
import com.selvivex.stubs.backend.Accounts;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Messages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.selvivex.shigongbao.Screens.pass;
import static com.selvivex.shigongbao.Screens.started;
import static com.selvivex.shigongbao.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MSG1-MSG3: messages (conversations and notices), chat with a provider, push messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * These are granted on the shadow application before the message list or a chat opens, so the
     * screens' permission checks pass without a dialog.
     */
    private static final String[] CHAT_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    /**
     * The chat account of the provider's phone. App users appear in chat as "u" plus their id, and
     * a conversation opened from the user's side is keyed by this id.
     */
    private static final String PROVIDER = "u900001";

    private Backend backend;
    private Accounts.User user;
    private Application app;
    /**
     * Static because JUnit makes a new instance for each test. The counter gives phone numbers
     * "13800001000", then "13800001001", and so on.
     */
    private static int users;
    /**
     * Kept so the push test can send the same main screen through pause, stop, start and resume.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        // The chat client and FragmentFactory outlive each test, so the previous test's chat
        // session and the factory's contents are cleared here.
        ChatUtils.getInstance().logout(true, null);
        FragmentFactory.getDefault().clear();
        // a new user per test: the chat service keeps its conversations for the whole run
        user = Screens.loggedIn(backend, "1380000" + (1000 + users++));
    }

    /** The app's start for a user who logged in before: splash, then the main screen, signed in to chat. */
    private MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runPushService(); // the push SDK hands over this install's client id
        // Waits until the push SDK's client id has reached AccountManager, before the main screen
        // needs it.
        waitUntil(() -> AccountManager.getDefault().getGtClientId() != null);
        // Drops the services queued so far, so later getNextStartedService calls see only what
        // pushes start.
        shadowOf(app).clearStartedServices();
        // Lets the splash delay run out, so the splash has already started MainActivity when
        // started() reads its intent.
        pass(2600);
        mainController = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup();
        MainActivity main = mainController.get();
        // The main screen is ready only once the chat client is signed in as "u" plus the user's
        // id.
        waitUntil(() -> ("u" + user.id).equals(EMClient.getInstance().getCurrentUser()));
        return main;
    }

    /** Runs the push service the way the system does for the service intent the push SDK started last. */
    private void runPushService() {
        Intent intent;
        // Skips other queued service intents until the first one for GTPushService. It needs such
        // an intent in the queue; with none left, getNextStartedService returns null and
        // getComponent throws a NullPointerException.
        do intent = shadowOf(app).getNextStartedService(); while (!GTPushService.class.getName().equals(intent.getComponent().getClassName()));
        // startCommand with flags 0 and start id 1 delivers the intent the same way a first start
        // would.
        Robolectric.buildService(GTPushService.class, intent).create().startCommand(0, 1);
    }

    /** The provider, on its own phone, sends the user a chat message. */
    private void providerSays(String text) {
        // Switches the shared chat client to the provider's account, so the message goes out from
        // PROVIDER.
        EMClient.getInstance().login(PROVIDER, "900001", new NoCallBack());
        EMMessage message = EMMessage.createTxtSendMessage(text, "u" + user.id);
        // The app shows this attribute as the conversation's name and as the chat title.
        message.setAttribute("username", "张师傅");
        EMClient.getInstance().chatManager().sendMessage(message);
        EMClient.getInstance().logout(true, null);
    }

    /** Taps the home tab's message icon; the permissions the code asks are granted. */
    private ActivityController<MessageActivity> openMessages(MainActivity main) {
        shadowOf(app).grantPermissions(CHAT_PERMISSIONS);
        // bar_option is the message icon on the home tab. MessageActivity is then built from the
        // intent that this click started.
        main.findViewById(R.id.bar_option).performClick();
        return Robolectric.buildActivity(MessageActivity.class, started(main, MessageActivity.class)).setup();
    }

    @Test
    public void messagesShowConversationsAndNoticesAndMarkUnreadNoticesRead() {
        // Two notices are created, and the first in the user's list is marked read. Only the
        // second should be sent to /message/updateReadStatus.
        Messages.notice(user, "您的订单已完成");
        String unread = Messages.notice(user, "设备关联申请已通过");
        Messages.noticesByUser.get(user.id).get(0).put("readStatus", 1);
        providerSays("明天几点进场？");
        MainActivity main = launch();
        MessageActivity messages = openMessages(main).get();

        // A conversation row reads as the name, the unread count in brackets, then a newline and
        // the last message.
        waitUntil(() -> texts(messages).contains("张师傅 (1)\n明天几点进场？"));

        ((TabLayout) messages.findViewById(R.id.tbOrderType)).getTabAt(1).select();
        pass(200);
        waitUntil(() -> texts(messages).contains("设备关联申请已通过") && !backend.callsTo("/message/updateReadStatus").isEmpty());
        assertTrue(texts(messages).contains("您的订单已完成"));
        Backend.Call read = backend.callsTo("/message/updateReadStatus").get(0);
        // messageIdList is a JSON array that holds only the id of the unread notice.
        assertEquals("[\"" + unread + "\"]", read.param("messageIdList"));
        for (Map<String, Object> notice : Messages.noticesByUser.get(user.id)) assertEquals(1, notice.get("readStatus"));

        ((TabLayout) messages.findViewById(R.id.tbOrderType)).getTabAt(0).select();
        // Back on the conversations tab, tapping the row opens the chat. Its "conversation" bundle
        // carries the provider's id.
        findText(messages.getWindow().getDecorView(), "张师傅 (1)\n明天几点进场？").performClick();
        Intent chat = started(messages, ChatActivity.class);
        assertEquals(PROVIDER, chat.getBundleExtra("conversation").getString("userId"));
    }

    @Test
    public void aMessageSentInTheChatReachesTheProviderAndTheConversationList() {
        providerSays("明天几点进场？");
        MainActivity main = launch();
        ActivityController<MessageActivity> controller = openMessages(main);
        MessageActivity messages = controller.get();
        waitUntil(() -> texts(messages).contains("张师傅 (1)\n明天几点进场？"));
        findText(messages.getWindow().getDecorView(), "张师傅 (1)\n明天几点进场？").performClick();
        ActivityController<ChatActivity> chatController = Robolectric.buildActivity(ChatActivity.class, started(messages, ChatActivity.class)).setup();
        ChatActivity chat = chatController.get();
        // The title comes from the "username" attribute that providerSays set on the incoming
        // message.
        assertEquals("张师傅", ((TextView) chat.findViewById(R.id.tvChatTitle)).getText().toString());

        ((EditText) chat.findViewById(R.id.etMessage)).setText("早上八点");
        chat.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> texts(chat).contains("早上八点"));
        assertTrue(texts(chat).contains("明天几点进场？"));

        // Closing the chat and resuming the list makes the list reload. The row now shows no
        // unread count and ends with the reply.
        chatController.pause().stop().destroy(); // leaving the chat
        controller.pause().resume();
        waitUntil(() -> texts(messages).contains("张师傅\n早上八点"));

        // Logs in as the provider to check, from the other side, that the reply arrived and came
        // from the user.
        EMClient.getInstance().logout(true, null);
        EMClient.getInstance().login(PROVIDER, "900001", new NoCallBack());
        EMMessage last = EMClient.getInstance().chatManager().getConversation("u" + user.id).getLastMessage();
        assertEquals("早上八点", ((EMTextMessageBody) last.getBody()).getMessage());
        assertEquals("u" + user.id, last.getFrom());
    }

    @Test
    public void anEmptyChatMessageIsNotSent() {
        MainActivity main = launch();
        shadowOf(app).grantPermissions(CHAT_PERMISSIONS);
        // Opens a chat straight through ChatUtils with a provider who has sent nothing, so no
        // conversation exists yet.
        ChatUtils.getInstance().chat(main, "王师傅", "u900003");
        ActivityController<ChatActivity> chatController = Robolectric.buildActivity(ChatActivity.class, started(main, ChatActivity.class)).setup();
        ChatActivity chat = chatController.get();
        chat.findViewById(R.id.btnSend).performClick();
        pass(100);
        // Tapping send with an empty field creates no conversation. The title still shows the
        // provider's name.
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
        assertTrue(texts(chat).contains("王师傅"));
        chatController.pause().stop().destroy();
    }

    @Test
    public void pushesUploadTheClientIdOnceOpenTheOrderPlayTheVoiceAndPostTheStatus() {
        MainActivity main = launch();
        // The push client id has to be uploaded as the user's machineId before the count below
        // means anything.
        waitUntil(() -> user.machineId != null && AccountManager.getDefault().isGtIdUploaded());
        assertEquals(AccountManager.getDefault().getGtClientId(), user.machineId);
        // Going through the lifecycle again must not upload the id a second time, so exactly one
        // call is expected.
        mainController.pause().stop().start().resume(); // back to the app later
        pass(500);
        assertEquals(1, backend.callsTo("/member/account/upload/machine-id").size());

        // A type 1 payload with messageType 1 opens the order's detail screen and starts
        // PlayerService with voiceUrl.
        PushManager.deliverPayload(app, ("{\"type\":1,\"payload\":{\"messageType\":1,\"orderId\":\"202600000042\"},"
                + "\"voiceUrl\":\"https://voice.example/order.mp3\"}").getBytes(StandardCharsets.UTF_8));
        runPushService();
        Intent order = started(main, NewOrderDetailActivity.class);
        assertEquals("202600000042", order.getStringExtra("order_id"));
        // runPushService consumed the queue up to and including GTPushService, so the next started
        // service is the voice player.
        Intent voice = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), voice.getComponent().getClassName());
        assertEquals("https://voice.example/order.mp3", voice.getStringExtra("voiceUrl"));

        List<String> titles = new ArrayList<>();
        // This subscriber records every title that is posted on the EventBus tag "orderStatus"
        // while it is registered.
        Object listener = new Object() {
            @Subscriber(tag = "orderStatus")
            public void onOrderStatus(String title) {
                titles.add(title);
            }
        };
        EventBus.getDefault().register(listener);
        PushManager.deliverNotification(app, "订单已支付");
        runPushService();
        // Gives the notification's event time to reach the subscriber before it is unregistered.
        pass(100);
        EventBus.getDefault().unregister(listener);
        assertEquals(Collections.singletonList("订单已支付"), titles);

        // An empty token counts as signed out. The type 0 order push below must start no activity.
        AccountManager.getDefault().setToken(""); // signed out: order pushes are left alone
        PushManager.deliverPayload(app, "{\"type\":0,\"payload\":\"202600000043\"}".getBytes(StandardCharsets.UTF_8));
        runPushService();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Ignores every result. The tests check outcomes through the chat client's state afterwards.
     */
    private static class NoCallBack implements EMCallBack {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String error) {
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }

    /**
     * Collects the text of every shown TextView, depth first, so content on hidden tabs is left
     * out.
     */
    private static List<String> texts(android.app.Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Returns the first shown TextView, depth first, whose whole text equals the given text, or
     * null when none does.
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
