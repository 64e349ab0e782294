/*
 * Lists every conversation the chat SDK holds, one text row each: the partner name, the unread
 * count in brackets, then the last text message. refresh replaces the list wholesale and runs on
 * each resume and whenever a message arrives. partnerName looks in the contact store, then in
 * received messages, then falls back to the chat id. Taps go to the listener set through
 * setConversationListItemClickListener.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.dao.EaseContractDBManager;
import com.hyphenate.easeui.dao.EaseContractEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations (partner, last message, unread count), refreshed on resume and on new
 * messages; a tap goes to the item click listener.
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private final List<EMConversation> conversations = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new ConversationAdapter();
    /**
     * Any received message reloads the whole list, not just the affected row.
     */
    private final EMMessageListener messageListener = messages -> refresh();
    private EaseConversationListItemClickListener listItemClickListener;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        this.listItemClickListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        // The listener is added here and removed in onDestroyView, so the registration lasts as
        // long as the view.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up unread counts that were cleared while a chat screen was
        // open.
        refresh();
    }

    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroyView();
    }

    private void refresh() {
        conversations.clear();
        // Rows follow the map's iteration order; no sort is applied.
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        adapter.notifyDataSetChanged();
    }

    /** The partner's name: the contact store, else the name a received message carried, else the chat id. */
    private String partnerName(EMConversation conversation) {
        // A detached fragment has no context. The store is then skipped and the name comes from
        // the messages or the id.
        EaseContractEntity contact = getContext() == null ? null
                : EaseContractDBManager.getInstance().getContract(getContext(), conversation.conversationId());
        if (contact != null && contact.getNickName() != null && !contact.getNickName().isEmpty()) {
            return contact.getNickName();
        }
        // The first received message in the list with a username wins, whereas ChatActivity keeps
        // the last one.
        for (EMMessage message : conversation.getAllMessages()) {
            String name = message.getStringAttribute("username", "");
            if (message.direct() == EMMessage.Direct.RECEIVE && !name.isEmpty()) {
                return name;
            }
        }
        return conversation.conversationId();
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return conversations.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Converts 12 dp to pixels: with density 2.0 the padding is 24 px.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EMConversation conversation = conversations.get(position);
            EMMessage last = conversation.getLastMessage();
            String text = partnerName(conversation);
            // Example: partner "Li" with 3 unread and a last text of "ok" shows as "Li (3)" over
            // "ok".
            if (conversation.getUnreadMsgCount() > 0) {
                text += " (" + conversation.getUnreadMsgCount() + ")";
            }
            // A non-text last message leaves only the name line.
            if (last != null && last.getBody() instanceof EMTextMessageBody) {
                text += "\n" + ((EMTextMessageBody) last.getBody()).getMessage();
            }
            ((TextView) holder.itemView).setText(text);
            // The listener is read at click time, so one set after binding still receives the tap.
            // Each bind captures the conversation at its position.
            holder.itemView.setOnClickListener(v -> {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(conversation);
                }
            });
        }
    }
}
