/*
 * Holds one channel's messages for a RecyclerView and binds each as a bubble aligned by sender,
 * with text, file name, image or link preview and a status line. The list is newest first:
 * loadLatestMessages starts a fresh previous-message query and must run before
 * loadPreviousMessages, which appends older pages from that same query. Temporary messages (id 0)
 * sit in the same list and are keyed by request id into three side tables: failed ids, local file
 * uris and upload percents. markMessageSent swaps a temporary entry for the server copy and clears
 * its entries. save and load copy sent messages through a process-wide cache keyed by channel url.
 */
package cca.mychaplain.ui.adapters.message;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cca.mychaplain.R;
import cca.mychaplain.util.message.UrlPreviewInfo;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.FileMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.PreviousMessageListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The messages of one chat, newest first (position 0), with messages being sent (temporary, with
 * upload percent), failed ones (tap to retry or delete) and link previews.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageHolder> {

    /**
     * Called from a row tap with the bound message, by its concrete type; a message of any other
     * type gets no callback.
     */
    public interface OnItemClickListener {
        void onUserMessageItemClick(UserMessage message);

        void onFileMessageItemClick(FileMessage message);
    }

    /** Sent messages of the chats seen in this process, by channel url (save/load). */
    private static final Map<String, List<BaseMessage>> sCache = new HashMap<>();

    /**
     * Only used to give Picasso a context; setContext replaces it.
     */
    private Context mContext;
    private GroupChannel mChannel;
    private String mChannelUrl;
    /**
     * Position 0 is the newest message; load and loadLatestMessages replace the whole list, and
     * the other methods change it in place.
     */
    private List<BaseMessage> mMessageList = new ArrayList<>();
    /**
     * Request ids of temporary messages whose send failed; an id only counts while its message is
     * still temporary (see isFailedMessage).
     */
    private final Set<String> mFailedRequestIds = new HashSet<>();
    /**
     * Local file uri per request id of a file message being sent, read back by
     * getTempFileMessageUri.
     */
    private final Map<String, Uri> mTempFileUris = new HashMap<>();
    /**
     * Upload percent per request id; with no entry, a temporary row says Sending... instead.
     */
    private final Map<String, Integer> mFileProgress = new HashMap<>();
    /**
     * Created by loadLatestMessages and reused for every older page; null until then.
     */
    private PreviousMessageListQuery mPrevQuery;
    private OnItemClickListener mItemClickListener;

    public ChatAdapter(Context context) {
        mContext = context;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Also sets the cache key, so a later save stores under this channel's url.
     */
    public void setChannel(GroupChannel channel) {
        mChannel = channel;
        mChannelUrl = channel.getUrl();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Copies the cached list so later edits here leave the cached list unchanged; with no entry,
     * the current list stays as it is.
     */
    public void load(String channelUrl) {
        mChannelUrl = channelUrl;
        List<BaseMessage> cached = sCache.get(channelUrl);
        if (cached != null) {
            mMessageList = new ArrayList<>(cached);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores only messages with a server id, so a later load shows no pending or failed rows.
     * Nothing is stored while the channel url is still null.
     */
    public void save() {
        List<BaseMessage> sent = new ArrayList<>();
        for (BaseMessage m : mMessageList) {
            if (!isTempMessage(m)) {
                sent.add(m);
            }
        }
        if (mChannelUrl != null) {
            sCache.put(mChannelUrl, sent);
        }
    }

    /** Replaces the list with the newest messages, keeping the ones still being sent or failed. */
    public void loadLatestMessages(int limit, final BaseChannel.GetMessagesHandler handler) {
        // No channel yet: returns without calling handler.
        if (mChannel == null) {
            return;
        }
        // A new query restarts paging from the newest message, so later loadPreviousMessages calls
        // continue below this page.
        mPrevQuery = mChannel.createPreviousMessageListQuery();
        mPrevQuery.load(limit, true, (list, e) -> {
            if (e == null) {
                // Temporary messages whose request id came back in the page now have server
                // copies, so only the other temporary ones are kept, placed before the page as
                // newest. For example, with temporary A and B where A is in the page, the new list
                // is B followed by the page.
                Set<String> loaded = new HashSet<>();
                for (BaseMessage m : list) {
                    loaded.add(m.getRequestId());
                }
                List<BaseMessage> messages = new ArrayList<>();
                for (BaseMessage m : mMessageList) {
                    if (isTempMessage(m) && !loaded.contains(m.getRequestId())) {
                        messages.add(m);
                    }
                }
                messages.addAll(list);
                mMessageList = messages;
                notifyDataSetChanged();
            }
            // The handler runs on success and on error alike, after the list has been updated.
            if (handler != null) {
                handler.onResult(list, e);
            }
        });
    }

    /** Adds the next older page at the end. */
    public void loadPreviousMessages(int limit, final BaseChannel.GetMessagesHandler handler) {
        // Without an earlier loadLatestMessages there is no query to continue, and handler is not
        // called.
        if (mPrevQuery == null) {
            return;
        }
        mPrevQuery.load(limit, true, (list, e) -> {
            // An empty page means there are no older messages; the list is left unchanged.
            if (e == null && !list.isEmpty()) {
                // Older messages go to the end because position 0 is the newest.
                mMessageList.addAll(list);
                notifyDataSetChanged();
            }
            if (handler != null) {
                handler.onResult(list, e);
            }
        });
    }

    public void markAllMessagesAsRead() {
        if (mChannel != null) {
            mChannel.markAsRead();
        }
    }

    /**
     * The message becomes the newest row.
     */
    public void addFirst(BaseMessage message) {
        mMessageList.add(0, message);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first message with this id; with no match the list is unchanged.
     */
    public void delete(long msgId) {
        for (int i = 0; i < mMessageList.size(); i++) {
            if (mMessageList.get(i).getMessageId() == msgId) {
                mMessageList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Replaces the first message with the same id; a message not in the list is ignored, not
     * added.
     */
    public void update(BaseMessage message) {
        for (int i = 0; i < mMessageList.size(); i++) {
            if (mMessageList.get(i).getMessageId() == message.getMessageId()) {
                mMessageList.set(i, message);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** Not sent yet (or failed): such a message has no id. */
    public boolean isTempMessage(BaseMessage message) {
        return message.getMessageId() == 0;
    }

    public boolean isFailedMessage(BaseMessage message) {
        // A request id left in the failed set after its message was replaced by the sent copy has
        // no effect, because the sent copy is not temporary.
        return isTempMessage(message) && mFailedRequestIds.contains(message.getRequestId());
    }

    public void markMessageFailed(String requestId) {
        mFailedRequestIds.add(requestId);
        notifyDataSetChanged();
    }

    /** The sent message takes the place of its temporary one (same request id). */
    public void markMessageSent(BaseMessage message) {
        // The loop does not stop at the first match, so every temporary entry with that request id
        // is replaced.
        for (int i = 0; i < mMessageList.size(); i++) {
            BaseMessage m = mMessageList.get(i);
            if (isTempMessage(m) && m.getRequestId().equals(message.getRequestId())) {
                mMessageList.set(i, message);
            }
        }
        // Progress and uri are dropped even when no temporary message matched.
        mFileProgress.remove(message.getRequestId());
        mTempFileUris.remove(message.getRequestId());
        notifyDataSetChanged();
    }

    public void removeFailedMessage(BaseMessage message) {
        // Also forgets the failure and file uri, so the request id leaves those two tables.
        mMessageList.remove(message);
        mFailedRequestIds.remove(message.getRequestId());
        mTempFileUris.remove(message.getRequestId());
        notifyDataSetChanged();
    }

    public void addTempFileMessageInfo(FileMessage message, Uri uri) {
        mTempFileUris.put(message.getRequestId(), uri);
    }

    public Uri getTempFileMessageUri(BaseMessage message) {
        return mTempFileUris.get(message.getRequestId());
    }

    /**
     * Each update rebinds the whole list; the row shows Uploading N% until markMessageSent clears
     * the entry.
     */
    public void setFileProgressPercent(FileMessage message, int percent) {
        mFileProgress.put(message.getRequestId(), percent);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        BaseMessage message = mMessageList.get(position);
        // A message counts as mine only when the current user and its sender are both known and
        // their user ids match; otherwise it is aligned to the start.
        User me = SendBird.getCurrentUser();
        boolean mine = me != null && message.getSender() != null && me.getUserId().equals(message.getSender().getUserId());
        ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);

        String body = "";
        String preview = null;
        String imageUrl = null;
        if (message instanceof UserMessage) {
            body = ((UserMessage) message).getMessage();
            // A text message with custom type url_preview carries its preview in data, which
            // UrlPreviewInfo splits into title, description and image url.
            if ("url_preview".equals(message.getCustomType())) {
                UrlPreviewInfo info = new UrlPreviewInfo(message.getData());
                preview = info.getTitle() + "\n" + info.getDescription();
                imageUrl = info.getImageUrl();
            }
        } else if (message instanceof FileMessage) {
            FileMessage file = (FileMessage) message;
            body = file.getName();
            // The file type is lower-cased first, so image/png and Image/PNG both show the image.
            if (file.getType().toLowerCase().startsWith("image")) {
                imageUrl = file.getUrl();
            }
        }
        holder.body.setText(body);
        holder.body.setBackgroundColor(mine ? 0xFFD6E4F0 : 0xFFEEEEEE);
        holder.preview.setText(preview);
        // Visibility is set on every bind, so a recycled row that last showed a preview does not
        // keep showing it.
        holder.preview.setVisibility(preview == null ? View.GONE : View.VISIBLE);
        // A null or empty url hides the image, and Picasso loads only into a visible image view.
        holder.image.setVisibility(imageUrl == null || imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        if (holder.image.getVisibility() == View.VISIBLE) {
            Picasso.with(mContext).load(imageUrl).into(holder.image);
        }

        // Clock time of createdAt in the device's default time zone, for example 14:05; Locale.US
        // keeps the format independent of the device language.
        String status = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(message.getCreatedAt()));
        // Status precedence: failed, then still sending, then read state for my own sent messages;
        // other people's messages keep the bare time.
        if (isFailedMessage(message)) {
            status = "Failed. Tap to retry";
        } else if (isTempMessage(message)) {
            Integer percent = mFileProgress.get(message.getRequestId());
            status = percent == null ? "Sending..." : "Uploading " + percent + "%";
        } else if (mine && mChannel != null) {
            // A read receipt count of 0 is shown as read: 14:05 becomes 14:05 Read, and any other
            // count gives 14:05 Sent.
            status += mChannel.getReadReceipt(message) == 0 ? " Read" : " Sent";
        }
        holder.status.setText(status);

        // The listener is read at tap time, so one set after binding still gets the tap; the
        // message is the one bound here.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener == null) {
                return;
            }
            if (message instanceof UserMessage) {
                mItemClickListener.onUserMessageItemClick((UserMessage) message);
            } else if (message instanceof FileMessage) {
                mItemClickListener.onFileMessageItemClick((FileMessage) message);
            }
        });
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView body;
        final TextView preview;
        final TextView status;
        final ImageView image;

        /**
         * All four views must exist in item_chat_message, and its root must be a LinearLayout for
         * the gravity cast in onBindViewHolder.
         */
        MessageHolder(View itemView) {
            super(itemView);
            body = itemView.findViewById(R.id.message_text);
            preview = itemView.findViewById(R.id.message_url_preview);
            status = itemView.findViewById(R.id.message_status);
            image = itemView.findViewById(R.id.message_image);
        }
    }
}
