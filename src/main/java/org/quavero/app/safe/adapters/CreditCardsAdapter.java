/*
 * Lists saved payment cards with a brand icon and display text, and reports taps by position. Each
 * bind maps the card's brand string to an icon and attaches the click listener. The holder also
 * exposes its foreground and background layouts publicly so code outside the adapter can reach
 * them.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.models.CreditCard;

public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.ViewHolder> {
    private static final String TAG = "CreditCardsAdapter";
    /**
     * Kept by reference from the constructor, so the caller's list is the one displayed.
     */
    private List<CreditCard> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public CreditCardsAdapter(Context mContext, ArrayList<CreditCard> pickupRequests, OnItemClickListener listener) {
        context = mContext;
        list = pickupRequests;
        onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_card_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CreditCard creditCard = list.get(position);
        // The string switch matches exactly and is case-sensitive. Any brand other than Visa,
        // Amex, JCB and DinersClub, including unknown ones, gets the Mastercard icon, and a null
        // brand throws a NullPointerException.
        switch (creditCard.getBrand()) {
            case "Visa":
                // Drawables are loaded through the context passed to the constructor, not the
                // parent's.
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.stp_card_visa));
                break;
            case "Amex":
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.stp_card_amex));
                break;
            case "JCB":
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.stp_card_jcb));
                break;
            case "DinersClub":
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.stp_card_diners));
                break;
            default:
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.stp_card_mastercard));
                break;
        }

        // The label comes from getBrandText; the brand itself only picks the icon.
        holder.number.setText(creditCard.getBrandText());

        holder.bind(creditCard, onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout viewForeground, viewBackground;
        TextView number;
        ImageView icon;

        public ViewHolder(View v) {
            super(v);
            number = v.findViewById(R.id.card_num);
            icon = v.findViewById(R.id.card_type);
            viewForeground = v.findViewById(R.id.msg_forground);
            viewBackground = v.findViewById(R.id.view_background);
        }

        public void bind(final CreditCard bookedCard, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is evaluated when tapped, so the index matches the current
                    // layout even after items shift. The bound card itself is not passed on.
                    listener.onItemClick(getLayoutPosition());
                }
            });
        }

    }
}
