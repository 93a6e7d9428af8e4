/*
 * Binds MessageData conversations into message_item rows. Each row shows subject, sender, date,
 * message count, an unread marker and an HTML body rendered in a WebView. Taps on the inner tap
 * layout are forwarded to the row's parent view. The parent's listener reads the holder's adapter
 * position at tap time and skips NO_POSITION, so positions stay right after removeItem shifts
 * rows. The public foreground and background layouts are exposed for code outside the adapter.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.Message;
import org.quavero.app.safe.models.MessageData;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private Context context;
    private String TAG = MessagesAdapter.class.getSimpleName();
    private ArrayList<MessageData> messages;
    private final OnItemClickListener onItemClickListener;

    public MessagesAdapter(Context context, ArrayList<MessageData> messages, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.messages = messages;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageData message = messages.get(position);
        // Null fields are written as empty strings, so a recycled row never keeps text from a
        // previous message.
        if (message.getSubject() != null)
            holder.title.setText(message.getSubject());
        else
            holder.title.setText("");

        if (message.getConversationFrom() != null)
            holder.sender.setText(message.getConversationFrom());
        else
            holder.sender.setText("");

        holder.date.setText(message.getDateText());

        // A count of zero is shown as blank instead of "0".
        if (message.getTotalMessageCount() != 0)
            holder.count.setText(Integer.toString(message.getTotalMessageCount()));
        else
            holder.count.setText("");

        if (message.getHtmlText() != null) {
            // Settings are applied on every bind before loading. With JavaScript disabled, scripts
            // in the message HTML do not run.
            WebSettings settings = holder.content.getSettings();
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(false);
            // The HTML is loaded with an empty base URL and a null history URL, as UTF-8
            // text/html.
            holder.content.loadDataWithBaseURL("", message.getHtmlText(), "text/html", "UTF-8", null);
        } else {
            // Loading empty content clears a body left in a recycled WebView.
            holder.content.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
        }

        // INVISIBLE hides the icon but keeps its space, so read and unread rows line up the same.
        holder.unread.setVisibility(message.isConversationRead() ? View.INVISIBLE : View.VISIBLE);


        holder.mTap.setOnClickListener(view -> {
            // Forwarding with performClick routes both tap areas through the single listener
            // below.
            holder.v.performClick();
        });

        // The listener is replaced on every bind and reads the holder's current position on each tap.
        holder.v.setOnClickListener(view -> {
            int currentPosition = holder.getAdapterPosition();
            if (this.onItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                this.onItemClickListener.onItemClick(currentPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        WebView content;
        TextView date;
        TextView sender;
        View v;
        TextView count;
        ImageView unread;
        public RelativeLayout viewBackground, viewForeground;
        public RelativeLayout mTap;

        public ViewHolder(View view) {
            super(view);
            v = view.findViewById(R.id.parent);
            viewForeground = view.findViewById(R.id.msg_forground);
            viewBackground = view.findViewById(R.id.view_background);

            title = view.findViewById(R.id.subject);
            content = view.findViewById(R.id.body);
            date = view.findViewById(R.id.message_date);
            sender = view.findViewById(R.id.sender_name);
            unread = view.findViewById(R.id.unread_icon);
            count = view.findViewById(R.id.message_count);
            mTap = view.findViewById(R.id.tap);
        }
    }

    /**
     * The position must be a valid index. The list is changed before notifyItemRemoved so that
     * getItemCount already reflects the removal when RecyclerView reacts.
     */
    public void removeItem(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(Message item, int position) {
        notifyItemInserted(position);
    }

}
