/*
 * Shows one row per ThumbnailItem in the list it is given, binding that entry's preview image and
 * name. The adapter keeps the caller's list itself, not a copy, so a caller that changes the list
 * must notify the adapter before the next layout.
 */
package org.quavero.app.safe.utils.imagefilters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quavero.app.safe.R;

/**
 * The horizontal strip of filter previews; a tap hands that entry's filter to the callback.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ViewHolder> {
    private final List<ThumbnailItem> mList;
    private final ThumbnailCallback mCallback;

    public ThumbnailsAdapter(List<ThumbnailItem> list, ThumbnailCallback callback) {
        this.mList = list;
        this.mCallback = callback;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mThumbnail;
        TextView mName;

        public ViewHolder(View v) {
            super(v);
            mThumbnail = v.findViewById(R.id.thumbnail);
            mName = v.findViewById(R.id.filter_name);
            // The position is read at tap time, so it stays right after the list changes.
            v.setOnClickListener(view -> {
                int position = getAdapterPosition();
                // Position is NO_POSITION when the row's entry was removed or an update is not yet
                // laid out; skipping then avoids mList.get(-1). A null callback simply ignores
                // taps.
                if (position != RecyclerView.NO_POSITION && mCallback != null) {
                    mCallback.onThumbnailClick(mList.get(position).filter);
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for its layout params; attachToRoot is false because
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_thumbnail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ThumbnailItem item = mList.get(position);
        holder.mThumbnail.setImageBitmap(item.image);
        holder.mName.setText(item.name);
    }

    @Override
    public int getItemCount() {
        // Read on each layout, so the row count follows the shared list once the adapter is
        // notified.
        return mList.size();
    }
}
