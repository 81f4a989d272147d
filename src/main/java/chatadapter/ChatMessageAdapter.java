/*
 * Keeps two parallel lists, message text and row type, which only grow together at the end, so one
 * position indexes both. Each addition tells the RecyclerView about exactly one inserted row. Sent
 * rows use the sent layout and every other type uses the received one.
 */
package chatadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.chat.adapter.MessageChatImpl;

import java.util.ArrayList;

/**
 * The chat rows: the greeting (always the first row), the user's questions and the answers, and
 * the limit notice. Adding a row also drives the chat page through MessageChatImpl: a question
 * locks the input until its answer arrives, the limit notice locks it for good.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {
    private static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;

    /**
     * messages and types must stay the same length; no method removes rows.
     */
    private ArrayList<String> messages = new ArrayList<>();
    private ArrayList<Integer> types = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private MessageChatImpl chatImpl;

    public ChatMessageAdapter(Context context, MessageChatImpl chatImpl) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.chatImpl = chatImpl;
        // Added here, so the row count starts at 1.
        add(context.getString(R.string.chat_greeting), TYPE_RECEIVED);
    }

    private void add(String message, int type) {
        messages.add(message);
        types.add(type);
        // Notifies the index just appended, e.g. after the greeting and one question the inserted
        // position is 1.
        notifyItemInserted(messages.size() - 1);
    }

    public void addSentMessage(String message) {
        add(message, TYPE_SENT);
        chatImpl.loading();
    }

    public void addReplyMessage(String message) {
        add(message, TYPE_RECEIVED);
        chatImpl.unloading();
        // Scrolls only after the row is inserted, so the new last row exists to scroll to.
        chatImpl.moveLast();
    }

    public void showLimitReached() {
        String notice = context.getString(R.string.chat_limit_reached);
        add(notice, TYPE_RECEIVED);
        // The same text goes both into the row and to the chat page's error state.
        chatImpl.error(notice);
        chatImpl.moveLast();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TYPE_SENT falls through to the received layout.
        int layout = viewType == TYPE_SENT ? R.layout.item_chat_sent : R.layout.item_chat_received;
        return new MessageViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        holder.message.setText(messages.get(position));
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView message;

        MessageViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets the text.
            message = itemView.findViewById(R.id.item_chat_txt_message);
        }
    }
}
