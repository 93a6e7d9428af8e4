/*
 * Shows one row per Insurance with only its name, and passes taps to the OnItemClickListener as
 * adapter positions. The adapter holds the caller's list rather than a copy, so once the adapter
 * is notified, changes to that list appear through getItemCount and onBindViewHolder.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.insurance.Insurance;

/**
 * Insurance payers found for the chosen state, by name; a tap reports the row position.
 */
public class InsurancesAdapter extends RecyclerView.Adapter<InsurancesAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Insurance> mList;
    private OnItemClickListener mListener;

    public InsurancesAdapter(Context context, ArrayList<Insurance> list, OnItemClickListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        public ViewHolder(View v) {
            super(v);
            mTvName = v.findViewById(R.id.tv_insurance_name);
            // The position is read at tap time, so it stays right as pages are appended.
            v.setOnClickListener(view -> {
                int position = getAdapterPosition();
                // NO_POSITION occurs when the row was removed or the data changed before the next
                // layout. A null listener makes taps do nothing.
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row takes its layout params from the RecyclerView, and
        // attachToRoot is false because the RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_insurance, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes mList directly, so the list must not shrink without notifying the
        // adapter, or get throws IndexOutOfBoundsException.
        holder.mTvName.setText(mList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
