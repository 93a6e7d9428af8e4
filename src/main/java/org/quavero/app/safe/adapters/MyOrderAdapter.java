/*
 * Shows a list of MyOrder items in a RecyclerView, one item_my_order row per order, with the
 * facility name, the encounter status text and the date text. When a row is bound, its position is
 * stored as the row view's tag. The click handler, set up once per holder, reads that tag back and
 * passes the position to the OnItemClickListener given to the constructor, if that listener is not
 * null.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.models.MyOrder;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {

    private static final String TAG = MyOrderAdapter.class.getSimpleName();
    private Context context;
    /**
     * The list is kept by reference rather than copied, so getItemCount and onBindViewHolder
     * always read its current contents.
     */
    private List<MyOrder> list;

    private OnItemClickListener onItemClickListener;

    public MyOrderAdapter(Context context, List<MyOrder> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View v;
        TextView orderLabel;
        TextView appointmentDate;
        TextView tvUserName, tvOrderStatus;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            orderLabel = v.findViewById(R.id.order_label);
            appointmentDate = v.findViewById(R.id.order_date);
            tvUserName = v.findViewById(R.id.tv_name);
            tvOrderStatus = v.findViewById(R.id.tv_order_status);

            // The listener is attached once, when the holder is created, so it cannot capture a
            // position. It relies on onBindViewHolder having set the tag, which means a view
            // rebound to a new position reports that new position.
            this.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }

        /**
         * bind replaces the tag-based click listener from the constructor with one that reports
         * getLayoutPosition() at the moment of the tap. After this runs, the tag is no longer read
         * on click.
         */
        public void bind(final MyOrder myOrder, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getLayoutPosition());
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_order, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyOrder orderItem = list.get(position);

        holder.tvUserName.setText(orderItem.getFacility().getName());
        holder.tvOrderStatus.setText(orderItem.getEncounterStatusString());
        holder.appointmentDate.setText(orderItem.getDateText());

        // Storing the position as the tag is what lets the constructor's click handler find the
        // row. For position 3 the tag is the Integer 3, and the click turns its string "3" back
        // into 3.
        holder.v.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
