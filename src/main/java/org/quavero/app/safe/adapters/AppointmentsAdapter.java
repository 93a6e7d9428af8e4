/*
 * Lists appointment time slots as tappable 12-hour labels and highlights the selected one. Each
 * bind formats the slot's hour and minute, then picks the selected or plain style from the slot's
 * own flag. It also wires the row to report its position to the listener. The adapter never
 * changes selection itself, so the highlight follows whatever isSelected returned at the last
 * bind.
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
import org.quavero.app.safe.models.appointment.Slot;
import org.quavero.app.safe.utils.AppUtil;

public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so edits to the caller's list show up after the adapter is
     * notified.
     */
    private List<Slot> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public AppointmentsAdapter(Context context, List<Slot> list,
                               OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = inflater.inflate(R.layout.slot_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Slot slot = list.get(position);
        String slotText = "";
        // Hours 12 and up are PM; 12 stays 12 and 13 to 23 are reduced by 12. For example, hour 15
        // and minute 5 give "3:" plus getTwoDigitNumber(5) plus " PM". Hours below 12 are printed
        // unchanged with AM.
        if ((slot.getHour()) >= 12) {
            slotText += "" + String.valueOf(slot.getHour() == 12 ? 12 : slot.getHour() - 12) + ":";
            slotText += String.valueOf(AppUtil.getTwoDigitNumber(slot.getMin()) + " PM");
        } else {
            slotText += "" + String.valueOf(slot.getHour()) + ":";
            slotText += String.valueOf(AppUtil.getTwoDigitNumber(slot.getMin()) + " AM");
        }
        holder.timeSlot.setText(slotText);
        if (slot.isSelected()) {
            holder.timeSlot.setBackground(context.getResources().getDrawable(R.drawable.bg_button));
            holder.timeSlot.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.timeSlot.setBackground(context.getResources().getDrawable(R.drawable.btn_grey_rounded));
            holder.timeSlot.setTextColor(context.getResources().getColor(R.color.questionare_text_color));
        }
        holder.bind(slot, onItemClickListener);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView timeSlot;

        public ViewHolder(View view) {
            super(view);
            timeSlot = view.findViewById(R.id.time_slot);


        }

        public void bind(final Slot slot, final OnItemClickListener listener) {
            // getLayoutPosition is read at click time, so the reported position reflects the
            // current layout rather than the position when bound.
            itemView.setOnClickListener(v -> listener.onItemClick(getLayoutPosition()));
        }

    }
}
