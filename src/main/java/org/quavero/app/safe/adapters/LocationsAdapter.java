/*
 * Displays SearchedLocation entries in one of two row layouts, chosen by isFromInsurance. With the
 * flag set, rows use the insurance layout and show both the place name and the location name.
 * Without it, rows show only the place name. The flag is read when inflating, in the ViewHolder
 * constructor and in onBindViewHolder, so these three must agree for the location field to be
 * present when it is written. Taps read the tag position and call onLocationItemClick.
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
import org.quavero.app.safe.models.SearchedLocation;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, so the caller's list is the one that
     * gets displayed.
     */
    private ArrayList<SearchedLocation> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    boolean isFromInsurance;

    public LocationsAdapter(Context context, ArrayList<SearchedLocation> list,
                            OnItemClickListener onItemClickListener, boolean isFromInsurance) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        // The inflater comes from the constructor's context, not from the parent view passed to
        // onCreateViewHolder.
        inflater = LayoutInflater.from(context);
        this.isFromInsurance = isFromInsurance;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(isFromInsurance ?
                R.layout.item_my_insurance_location : R.layout.location_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SearchedLocation model = list.get(position);
        holder.title.setText(model.getPlaceName());
        // location is only looked up for the insurance layout, so it is null otherwise and must
        // not be touched.
        if (isFromInsurance) holder.location.setText(model.getLocationName());
        holder.v.setTag(position);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View v;
        TextView title;
        TextView location;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            title = v.findViewById(R.id.subject);
            if (isFromInsurance) location = v.findViewById(R.id.location_name);
            v.setOnClickListener(view -> {
                // The cast works because onBindViewHolder stores the position as an Integer tag.
                int position = (int) view.getTag();
                onItemClickListener.onLocationItemClick(position);
            });
        }
    }

    public interface OnItemClickListener {
        void onLocationItemClick(int position);
    }
}
