/*
 * Lists OneUpResult entries in a RecyclerView; each item_one_up_health row shows a name, an
 * optional logo loaded with Picasso and a connect label. Linked entries read as connected on a
 * light grey background, and others read as connect on white. Both colors are resolved once, in
 * the constructor. Only the connect label is clickable: its tag holds the row position set at bind
 * time, and taps on linked entries are dropped before the listener is called.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.OneUpResult;

public class OneUpAdapter extends RecyclerView.Adapter<OneUpAdapter.ViewHolder> {

    private Context context;
    private ArrayList<OneUpResult> mList;
    private OnItemClickListener mListener;

    /**
     * Resolved once from the context in the constructor, so each bind only has to set an int
     * color.
     */
    private int whiteColor;
    private int greyColor;

    public OneUpAdapter(Context context, ArrayList<OneUpResult> list, OnItemClickListener listener) {
        this.context = context;
        this.mList = list;
        this.mListener = listener;

        whiteColor = ContextCompat.getColor(context, R.color.white);
        greyColor = ContextCompat.getColor(context, R.color.lightGrey);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView nameTextView;
        ImageView icon;
        TextView txtConnect;

        public ViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.relative_container);
            nameTextView = view.findViewById(R.id.tv_name_one_up);
            icon = view.findViewById(R.id.iv_icon);

            txtConnect = view.findViewById(R.id.tv_connect);
            // The position comes from the tag written in onBindViewHolder. The list is looked up
            // again at click time, so an entry that became linked after binding is still ignored.
            txtConnect.setOnClickListener(view1 -> {
                int position = Integer.parseInt(view1.getTag().toString());
                if (mList.get(position).isLinked()) {
                    return;
                }

                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_up_health, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTextView.setText(mList.get(position).getName());
        // The logo is loaded only when its URL is non-empty. Otherwise any pending load is cancelled
        // and the icon is cleared.
        if (!TextUtils.isEmpty(mList.get(position).getLogo())) {
            Picasso.with(context).load(mList.get(position).getLogo()).placeholder(null).into(holder.icon);
        } else {
            Picasso.with(context).cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
        }

        // Both branches set the text and the background because a recycled row keeps whatever the
        // previous entry left. Without the else branch, an unlinked entry could keep the grey
        // connected look of an earlier row.
        if (mList.get(position).isLinked()) {
            holder.txtConnect.setText(context.getString(R.string.connected_text));
            holder.rootView.setBackgroundColor(greyColor);
        }else{
            holder.txtConnect.setText(context.getString(R.string.connect));
            holder.rootView.setBackgroundColor(whiteColor);
        }

        holder.txtConnect.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
