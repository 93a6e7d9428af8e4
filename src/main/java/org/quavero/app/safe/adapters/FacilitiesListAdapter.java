/*
 * Binds a list of Facility objects into facility_item rows, each showing a name, a two-line
 * address and an optional distance with an "mi" suffix. Whether the distance shows depends on two
 * things: the isToShowDistance flag, which callers can change after construction, and the
 * facility's distance being positive. Each row's clickable container carries its adapter position
 * as a tag, and the click handler reads that tag back and passes it to the supplied
 * OnItemClickListener.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.models.facility.Facility;

public class FacilitiesListAdapter extends RecyclerView.Adapter<FacilitiesListAdapter.ViewHolder> {

    private String TAG = FacilitiesListAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Facility> facilities;
    private OnItemClickListener onItemClickListener;
    private boolean isToShowDistance = true;
    private DecimalFormat decimalFormat;

    public FacilitiesListAdapter(Context context, ArrayList<Facility> facilities,
                                 OnItemClickListener onItemClickListener) {
        // "#.#" keeps at most one fraction digit and drops a trailing zero, so 3.0 prints as "3"
        // and 2.46 prints as "2.5".
        decimalFormat = new DecimalFormat("#.#");
        this.context = context;
        this.facilities = facilities;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.facility_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Facility facility = facilities.get(position);

        holder.name.setText(facility.getName());

        if (isToShowDistance){
            // A zero or negative distance hides the label, so "0mi" is never printed.
            if(facility.getLatitudeLongitudeDistance() > 0){
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(decimalFormat.format(facility.getLatitudeLongitudeDistance()) + "mi");
            }else{
                holder.distance.setVisibility(View.GONE);
            }

        } else {
            // Every branch sets visibility explicitly, because a recycled holder may still be
            // VISIBLE from an earlier bind.
            holder.distance.setVisibility(View.GONE);
        }

        holder.facilityAddress.setText(facility.getAddress1() + "\n" + facility.getCity() + ", " + facility.getState());

        // The tag is overwritten on every bind, so a tap always reports the position of the item
        // this holder currently shows.
        holder.parent.setTag(position);
        holder.parent.setOnClickListener(view -> {
            int intPosition = (int) view.getTag();
            onItemClickListener.onItemClick(intPosition);
        });
    }

    @Override
    public int getItemCount() {
        return facilities.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView distance;
        TextView facilityAddress;
        View v;
        View parent;
        TextView tvAptmntAccept;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            parent = v.findViewById(R.id.linear_parent_container);
            name = this.v.findViewById(R.id.name);
            distance = this.v.findViewById(R.id.distance);
            facilityAddress = this.v.findViewById(R.id.facility_address);
            tvAptmntAccept = this.v.findViewById(R.id.accept_apntmnt);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This only stores the flag. Rows already on screen keep their current distance visibility
     * until they are bound again.
     */
    public void isToShowDistance(boolean isToShowDistance){
        this.isToShowDistance = isToShowDistance;
    }

    public boolean getIsToShowDistance(){
        return this.isToShowDistance;
    }

}
