/*
 * Binds each Resource to a row with its title and a thumbnail that Picasso loads from the
 * resource's URL, and passes taps to the listener as adapter positions. The list is held by
 * reference, so the caller changes it and then notifies the adapter. mContext is the context
 * Picasso loads with.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.Resource;

/**
 * Education videos with their thumbnail and title; a tap reports the row position.
 */
public class ResourcesAdapter extends RecyclerView.Adapter<ResourcesAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Resource> mList;
    private OnItemClickListener mListener;

    public ResourcesAdapter(Context context, ArrayList<Resource> list, OnItemClickListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mThumbnail;
        TextView mTvTitle;

        public ViewHolder(View v) {
            super(v);
            mThumbnail = v.findViewById(R.id.iv_resource_thumbnail);
            mTvTitle = v.findViewById(R.id.tv_resource_title);
            v.setOnClickListener(view -> {
                // NO_POSITION means the row's data changed or was removed before layout, and that
                // tap is ignored. A null listener also ignores taps.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resource, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Resource resource = mList.get(position);
        holder.mTvTitle.setText(resource.getTitle());
        // TextUtils.isEmpty treats both null and "" as having no thumbnail.
        if (!TextUtils.isEmpty(resource.getThumbnailURL())) {
            // into() cancels any earlier request on the same ImageView, so a recycled row is not
            // later filled with the image of the item it showed before.
            Picasso.with(mContext).load(resource.getThumbnailURL()).placeholder(null).into(holder.mThumbnail);
        } else {
            // A recycled row keeps no earlier thumbnail when this one has none.
            Picasso.with(mContext).cancelRequest(holder.mThumbnail);
            // cancelRequest only stops a pending load, and this line also removes an image that is
            // already on screen.
            holder.mThumbnail.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
