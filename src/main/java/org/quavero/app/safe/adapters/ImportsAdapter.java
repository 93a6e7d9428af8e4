/*
 * Shows Import records using the item_my_order row layout. Each row shows the physician name,
 * encounter status, date text and a fixed label. Each holder installs its click listener once, in
 * its constructor. Binding stores the row position as the view's tag, and a tap parses that tag
 * and forwards it to onImportItemClick. ViewHolder is an inner class, so its listener reads the
 * adapter's listener field directly.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.models.Import;

public class ImportsAdapter extends RecyclerView.Adapter<ImportsAdapter.ViewHolder> {

    private static final String TAG = ImportsAdapter.class.getSimpleName();
    private Context context;
    private List<Import> list;
    private OnItemClickListener onImportItemClickListener;

    public ImportsAdapter(Context context, List<Import> list, OnItemClickListener onImportItemClickListener) {
        this.context = context;
        this.list = list;
        this.onImportItemClickListener = onImportItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Import imp = list.get(position);
        holder.tvUserName.setText(imp.getPhysicianName());
        holder.tvImportStatus.setText(imp.getEncounterStatusString());
        holder.tvDate.setText(imp.getDateText());
        // The label is set on every bind, replacing whatever text the order layout's label holds.
        holder.importLabel.setText("Import Test Results");
        holder.view.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onImportItemClick(int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvUserName;
        TextView tvImportStatus;
        TextView tvDate;
        View view;
        TextView importLabel;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            importLabel = view.findViewById(R.id.order_label);
            tvDate = view.findViewById(R.id.order_date);
            tvUserName = view.findViewById(R.id.tv_name);
            tvImportStatus = view.findViewById(R.id.tv_order_status);
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the tag written in the latest onBindViewHolder for
                    // this view.
                    int position = Integer.parseInt(view.getTag().toString());
                    // A null listener is accepted, and taps are then ignored.
                    if (onImportItemClickListener != null)
                        onImportItemClickListener.onImportItemClick(position);
                }
            });
        }
    }
}
