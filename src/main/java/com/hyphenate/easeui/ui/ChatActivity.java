/*
 * Loads the partner's conversation from the chat SDK into a list and shows it as plain text rows,
 * with sent messages right-aligned. The title name is resolved once in onCreate, and a given name
 * is saved to the contact store. refresh rebuilds the list and marks everything read; it runs at
 * start, on each received message and after a successful send. The message listener is added in
 * onCreate and removed in onDestroy.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.SharedPreferencesUtils;
import com.hyphenate.easeui.dao.EaseContractDBManager;
import com.hyphenate.easeui.dao.EaseContractEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat. Extra "conversation" (Bundle): userId = the partner's chat id, nickName = the partner's name
 * (may be empty; then the contact store's name, else the name the partner's messages carry, else the chat id is shown). Sent messages carry the own nick name
 * and avatar as the "username" / "headImageUrl" attributes.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * Filled only by refresh, which clears and reloads it; the adapter reads it directly.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new MessageAdapter();
    /**
     * The received messages are not inspected: any incoming message, from any partner, reloads
     * this conversation.
     */
    private final EMMessageListener messageListener = received -> refresh();
    private String userId;
    private RecyclerView rvMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle conversation = getIntent().getBundleExtra("conversation");
        userId = conversation != null ? conversation.getString("userId") : null;
        String nickName = conversation != null ? conversation.getString("nickName") : null;
        // Without a partner chat id the screen closes, and the return keeps the rest of onCreate
        // from running on a finishing activity.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        // A given name replaces any stored contact for this id, which clears its user id and
        // avatar.
        if (!TextUtils.isEmpty(nickName)) {
            EaseContractEntity contact = new EaseContractEntity();
            contact.setContractId(userId);
            contact.setNickName(nickName);
            EaseContractDBManager.getInstance().insertContract(this, contact);
        } else {
            EaseContractEntity contact = EaseContractDBManager.getInstance().getContract(this, userId);
            // Uses the stored name first, else the chat id. Names from messages are searched only
            // when no contact is stored.
            nickName = contact != null && !TextUtils.isEmpty(contact.getNickName()) ? contact.getNickName() : userId;
            EMConversation received = contact == null ? EMClient.getInstance().chatManager().getConversation(userId) : null;
            // With a stored contact, received is null and the loop walks the messages field, which
            // refresh has not filled yet, so it finds nothing. Otherwise the last received message
            // in the list that carries a username wins: names "A" then "B" give the title "B".
            for (EMMessage message : received != null ? received.getAllMessages() : messages) {
                if (message.direct() == EMMessage.Direct.RECEIVE && !message.getStringAttribute("username", "").isEmpty()) {
                    nickName = message.getStringAttribute("username", "");
                }
            }
        }
        ((TextView) findViewById(R.id.tvChatTitle)).setText(nickName);
        rvMessages = findViewById(R.id.rvMessages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        rvMessages.setAdapter(adapter);
        findViewById(R.id.btnSend).setOnClickListener(v -> send());
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    private void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(userId, EMConversation.EMConversationType.Chat, false);
        messages.clear();
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
            // Marking read on every refresh keeps this partner's unread count at zero while the
            // screen is open.
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            rvMessages.scrollToPosition(messages.size() - 1);
        }
    }

    private void send() {
        EditText etMessage = findViewById(R.id.etMessage);
        // The text is trimmed, so blank or whitespace-only input sends nothing.
        String content = etMessage.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, userId);
        // Settings that were never set send empty strings for both attributes.
        message.setAttribute("username", SharedPreferencesUtils.getParam(this, "nickName", ""));
        message.setAttribute("headImageUrl", SharedPreferencesUtils.getParam(this, "userAvatar", ""));
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // The list reloads once the SDK reports success; on failure only a toast shows.
                refresh();
            }

            @Override
            public void onError(int code, String error) {
                Toast.makeText(ChatActivity.this, "发送失败：" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // The input clears at once, before the outcome of the send is known.
        etMessage.setText("");
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return messages.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Converts 10 dp to pixels: with density 3.0 the padding is 30 px.
            int padding = (int) (10 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EMMessage message = messages.get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            // Only text bodies show; any other body type gives an empty row.
            textView.setText(message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
        }
    }
}
